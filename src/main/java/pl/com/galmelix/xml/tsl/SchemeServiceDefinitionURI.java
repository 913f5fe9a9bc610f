/*
 * Decodes a SchemeServiceDefinitionURI element into a map from language to text, read from its
 * children named Name through Name.decode_2, following the same pattern as the SchemeName and
 * SchemeOperatorName decoders.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeServiceDefinitionURI extends XMLComplexElement {
    public static final String name="SchemeServiceDefinitionURI";
    /**
     * Maps language to text; the constructor sets an empty map so the getter returns a map before
     * decode runs.
     */
    private HashMap<String, String> schemeServiceDefinitionURIs;

    public HashMap<String, String> getSchemeServiceDefinitionURIs() {
        return schemeServiceDefinitionURIs;
    }

    public void setSchemeServiceDefinitionURIs(HashMap<String, String> schemeServiceDefinitionURIs) {
        this.schemeServiceDefinitionURIs = schemeServiceDefinitionURIs;
    }

    public SchemeServiceDefinitionURI() {
        schemeServiceDefinitionURIs=new HashMap<String, String>();
    }
    /**
     * Any other local name raises XMLDecoderException; only direct Name children are read, and
     * nodes without a local name are skipped.
     */
    public static SchemeServiceDefinitionURI decode(Node node) throws Exception{
        if(node.getLocalName().equals(name)) {
            SchemeServiceDefinitionURI schemeServiceDefinitionURI=new SchemeServiceDefinitionURI();
            HashMap<String, String> schemeNames=new HashMap<String, String>();
            NodeList elements=node.getChildNodes();
            for(int i=0; i<elements.getLength(); i++) {
                Node node1=elements.item(i);
                if (node1.getLocalName() != null) {
                    if (node1.getLocalName().equals("Name")) {
                        Name name = Name.decode_2(node1);
                        // HashMap.put overwrites, so for a repeated language the last Name in
                        // document order wins.
                        schemeNames.put(name.getLanguage(), name.getValue());
                    }
                }
            }
            schemeServiceDefinitionURI.setSchemeServiceDefinitionURIs(schemeNames);
            return schemeServiceDefinitionURI;
        }
        else
        {
            throw new XMLDecoderException("XML Decoding Error =>No SchemeServiceDefinitionURI node");
        }
    }

}
