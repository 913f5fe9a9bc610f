/*
 * Decodes a SchemeTypeCommunityRules element into an ordered list of strings, one per URI child,
 * each taken from the value of URI.decode_2's result.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeTypeCommunityRules extends XMLComplexElement {
    public static final String name="SchemeTypeCommunityRules";
    /**
     * No constructor initialises this, so it stays null until decode or the setter assigns it.
     */
    private ArrayList<String> schemeTypeCommunityRules;

    public ArrayList<String> getSchemeTypeCommunityRules() {
        return schemeTypeCommunityRules;
    }

    public void setSchemeTypeCommunityRules(ArrayList<String> schemeTypeCommunityRules) {
        this.schemeTypeCommunityRules = schemeTypeCommunityRules;
    }

    /**
     * Throws XMLDecoderException for any other local name; a rules element with no URI children
     * yields an empty list, not null.
     */
    public static SchemeTypeCommunityRules decode(Node node) throws Exception {
        if(node.getLocalName().equals(name))  {
            SchemeTypeCommunityRules schemeTypeCommunityRules=new SchemeTypeCommunityRules();
            ArrayList<String> uri=new ArrayList<String>();
            NodeList elements=node.getChildNodes();
            for(int i=0; i<elements.getLength(); i++) {
                Node node1=elements.item(i);
                if(node1.getLocalName()!=null) {
                    if(node1.getLocalName().equals("URI")) {
                        // Appended in document order, and duplicates are kept, since a list does
                        // not merge equal entries the way the language maps elsewhere do.
                        uri.add(URI.decode_2(node1).getValue());
                    }
                }
            }
            schemeTypeCommunityRules.setSchemeTypeCommunityRules(uri);
            return schemeTypeCommunityRules;
        } else {
            throw new XMLDecoderException("XML Decoding Error =>No SchemeTypeCommunityRules node");
        }
    }
}
