/*
 * Decodes a SchemeName element into a map from language to name text, collected from its Name
 * children via Name.decode_2.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeName extends XMLComplexElement {
    public static final String name="SchemeName";
    private HashMap<String, String> schemeNames;

    public HashMap<String, String> getSchemeNames() {
        return schemeNames;
    }

    public void setSchemeNames(HashMap<String, String> schemeNames) {
        this.schemeNames = schemeNames;
    }

    public SchemeName() {
        // Starts empty so the getter returns a map even before decode or a setter runs.
        schemeNames=new HashMap<String, String>();
    }
    /**
     * Fails with XMLDecoderException when the local name is not SchemeName; only direct children
     * named Name contribute.
     */
    public static SchemeName decode(Node node) throws Exception {
        if(node.getLocalName().equals(name)) {
            SchemeName schemeName=new SchemeName();
            HashMap<String, String> schemeNames=new HashMap<String, String>();
            NodeList elements=node.getChildNodes();
            for(int i=0; i<elements.getLength(); i++) {
                Node node1=elements.item(i);
                if (node1.getLocalName() != null) {
                    if (node1.getLocalName().equals("Name")) {
                        Name name = Name.decode_2(node1);
                        // The same language twice keeps the later value; e.g. Name(en,"X") then
                        // Name(en,"Y") yields {en=Y}.
                        schemeNames.put(name.getLanguage(), name.getValue());
                    }
                }
            }
            schemeName.setSchemeNames(schemeNames);
            return schemeName;
        }
        else
        {
            throw new XMLDecoderException("XML Decoding Error =>No SchemeName node");
        }
    }
}
