/*
 * Decodes a TSPTradeName element into a map from language to trade name, using Name.decode_2 on
 * each Name child. It works the same way as TSPName and differs only in the expected element name
 * and the accessor names.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPTradeName extends XMLComplexElement{
    
    public static final String name = "TSPTradeName";
    
    /**
     * Exposed as trade names through getTspTradeNames and setTspTradeNames, whatever the field is
     * called.
     */
    private HashMap<String, String> tspNames = new HashMap<String, String>();

    public HashMap<String, String> getTspTradeNames() {
        return tspNames;
    }

    public void setTspTradeNames(HashMap<String, String> tspNames) {
        this.tspNames = tspNames;
    }
    
    public static TSPTradeName decode(Node node) throws Exception {
        TSPTradeName tSPTradeName = new TSPTradeName();
        if(node.getLocalName().equals(name)) {
            HashMap<String, String> tspNameList = new HashMap<String, String>();
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
                Node node1 = nodeList.item(i);
                if(node1.getLocalName() != null && node1.getLocalName().equals("Name")){
                    Name nn = Name.decode_2(node1);
                    // When a language repeats, the later Name overwrites the earlier one in the
                    // map.
                    tspNameList.put(nn.getLanguage(), nn.getValue());
                }
            }
            tSPTradeName.setTspTradeNames(tspNameList);
        } else throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
    return tSPTradeName;
    }

}
