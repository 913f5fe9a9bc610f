/*
 * Decodes a TSPServiceDefinitionURI element into a map from language to URI. Each URI child is
 * decoded by URI.decode_2 and its value is stored under its language, so a repeated language keeps
 * only the last URI. Other children are skipped, and an element with any other local name raises
 * XMLDecoderException.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class TSPServiceDefinitionURI  extends XMLComplexElement {
    
    public static final String name = "TSPServiceDefinitionURI";
    
    private HashMap<String, String> tspServiceDefinitionURIs = new HashMap<String, String>();

    /**
     * Read through this plural getter and written through the singular setter below; both use the
     * same field.
     */
    public HashMap<String, String> getTSPServiceDefinitionURIs() {
        return tspServiceDefinitionURIs;
    }

    public void setTSPServiceDefinitionURI(HashMap<String, String> tSPServiceDefinitionURI) {
        this.tspServiceDefinitionURIs = tSPServiceDefinitionURI;
    }
    
    public static TSPServiceDefinitionURI decode(Node node) throws Exception {
        TSPServiceDefinitionURI tSPServiceDefinitionURI = new TSPServiceDefinitionURI();
        // Filled before the object is updated and installed only after the loop has read every
        // child; with no URI children the object ends with an empty map.
        HashMap<String, String> uriList = new HashMap<String, String>();
        if(node.getLocalName().equals(name)) {
            NodeList nodeList = node.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {
                Node node1 = nodeList.item(i);
                if(node1.getLocalName() != null && node1.getLocalName().equals(URI.name)){
                    URI uri = URI.decode_2(node1);
                    uriList.put(uri.getLanguage(), uri.getValue());
                }
            }
            tSPServiceDefinitionURI.setTSPServiceDefinitionURI(uriList);
        } else  throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
        return tSPServiceDefinitionURI;
    }
}
