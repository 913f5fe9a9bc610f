/*
 * Decodes a TSPInformationURI element into a map from language to URI text. Each URI child is
 * parsed by URI.decode_2 and stored under its language, other children are skipped, and a wrong
 * element name raises XMLDecoderException.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPInformationURI extends XMLComplexElement {

    public static final String name = "TSPInformationURI";
    
    /**
     * Keys are languages and values are URI strings; an element with no URI children yields an
     * empty map.
     */
    private HashMap<String, String> tSPInformationURI = new HashMap<String, String>();

    public HashMap<String, String> getTSPInformationURI() {
        return tSPInformationURI;
    }

    public void setTSPInformationURI(HashMap<String, String> tSPInformationURI) {
        this.tSPInformationURI = tSPInformationURI;
    }
    
    public static TSPInformationURI decode(Node node) throws Exception {
        TSPInformationURI tSPInformationURI = new TSPInformationURI();
        HashMap<String, String> uriList = new HashMap<String, String>();
        if(node.getLocalName().equals(name)) {
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
                Node node1 = nodeList.item(i);
                if(node1.getLocalName() != null && node1.getLocalName().equals(URI.name)){
                    URI uri = URI.decode_2(node1);
                    // A second URI with the same language replaces the first, so two children
                    // tagged with one language leave a single entry holding the later URI.
                    uriList.put(uri.getLanguage(), uri.getValue());
                }
            }
            tSPInformationURI.setTSPInformationURI(uriList);
        } else  throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
        return tSPInformationURI;
    }
}
