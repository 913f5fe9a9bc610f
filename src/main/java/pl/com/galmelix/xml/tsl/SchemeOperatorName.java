/*
 * Decodes a SchemeOperatorName element into a map from language to operator name, taken from its
 * Name children through Name.decode_2.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeOperatorName extends XMLComplexElement {

    /**
     * Public so SchemeInformation.decode can match the child by this constant.
     */
    public static final String name="SchemeOperatorName";
    private HashMap<String, String> schemeOperatorNames;

    public HashMap<String, String> getSchemeOperatorNames() {
        return schemeOperatorNames;
    }

    public void setSchemeOperatorNames(HashMap<String, String> schemeOperatorNames) {
        this.schemeOperatorNames = schemeOperatorNames;
    }

    public SchemeOperatorName() {
        // Starts empty so the getter returns a map before decode or a setter runs.
        schemeOperatorNames=new HashMap<String, String>();
    }
    /**
     * Throws XMLDecoderException when the local name is not SchemeOperatorName; whitespace and
     * other children are skipped.
     */
    public static SchemeOperatorName decode(Node node) throws Exception {
        if(node.getLocalName().equals(name)) {
            SchemeOperatorName schemeOperatorName=new SchemeOperatorName();
            HashMap<String, String> schemeNames=new HashMap<String, String>();
            NodeList elements=node.getChildNodes();
            for(int i=0; i<elements.getLength(); i++) {
                Node node1=elements.item(i);
                if (node1.getLocalName() != null) {
                    if (node1.getLocalName().equals("Name")) {
                        Name name = Name.decode_2(node1);
                        // A later Name with the same language replaces the earlier value in the
                        // map.
                        schemeNames.put(name.getLanguage(), name.getValue());
                    }
                }
            }
            schemeOperatorName.setSchemeOperatorNames(schemeNames);
            return schemeOperatorName;
        }
        else
        {
            throw new XMLDecoderException("XML Decoding Error =>No SchemeOperatorName node");
        }
    }
}
