/*
 * Decodes a TSPName element into a map from language to name text by passing each Name child to
 * Name.decode_2 and storing its value under its language. Non-Name children are ignored, an
 * element with any other name raises XMLDecoderException, and no node is recorded through setNode.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPName extends XMLComplexElement{
    
    public static final String name = "TSPName";
    
    private HashMap<String, String> tspNames = new HashMap<String, String>();

    public HashMap<String, String> getTspNames() {
        return tspNames;
    }

    public void setTspNames(HashMap<String, String> tspNames) {
        this.tspNames = tspNames;
    }
    
    public static TSPName decode(Node node) throws Exception {
        TSPName tSPName = new TSPName();
        if(node.getLocalName().equals(name)) {
            HashMap<String, String> tspNameList = new HashMap<String, String>();
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
                Node node1 = nodeList.item(i);
                if(node1.getLocalName() != null && node1.getLocalName().equals("Name")){
                    Name nn = Name.decode_2(node1);
                    // HashMap.put replaces the value for a repeated language, so the last Name in
                    // document order wins for that language.
                    tspNameList.put(nn.getLanguage(), nn.getValue());
                }
            }
            tSPName.setTspNames(tspNameList);
        } else throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
    return tSPName;
    }

}
