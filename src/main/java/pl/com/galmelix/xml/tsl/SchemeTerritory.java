/*
 * Decodes a SchemeTerritory element into a single string, the value of its first child node.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeTerritory {
    public static final String name="SchemeTerritory";
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static SchemeTerritory decode(Node node) throws Exception {
        if(node.getLocalName().equals(name) ){
            SchemeTerritory schemeTerritory=new SchemeTerritory();
            // An empty element has no first child, so item(0) is null and this throws
            // NullPointerException.
            schemeTerritory.setValue(node.getChildNodes().item(0).getNodeValue());
            return schemeTerritory;
        }
        throw new XMLDecoderException("XML Decoding Error =>No SchemeTerritory node");
    }
}
