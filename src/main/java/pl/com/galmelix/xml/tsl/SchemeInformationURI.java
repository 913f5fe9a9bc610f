/*
 * Decodes a SchemeInformationURI element into a map from language to text, built from its children
 * named Name, each read through Name.decode_2 and keyed by its language.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class SchemeInformationURI extends XMLComplexElement {
    public static final String name="SchemeInformationURI";
    private HashMap<String, String> schemeInformationURI;

    public HashMap<String, String> getSchemeInformationURIs() {
        return schemeInformationURI;
    }

    public void setSchemeInformationURI(HashMap<String, String> schemeInformationURI) {
        this.schemeInformationURI = schemeInformationURI;
    }

    public SchemeInformationURI() {
        // The map starts empty, so a freshly constructed instance returns an empty map rather than
        // null from the getter.
        schemeInformationURI= new HashMap<String, String>();

    }
    /**
     * Throws XMLDecoderException for any other local name; non-element children and children with
     * other names are skipped.
     */
    public static SchemeInformationURI decode(Node node) throws Exception {
        if(node.getLocalName().equals(name)) {
            SchemeInformationURI schemeInformationURI=new SchemeInformationURI();
            HashMap<String, String> schemeNames=new HashMap<String, String>();
            NodeList elements=node.getChildNodes();
            for(int i=0; i<elements.getLength(); i++) {
                Node node1=elements.item(i);
                if (node1.getLocalName() != null) {
                    if (node1.getLocalName().equals("Name")) {
                        Name name=Name.decode_2(node1);
                        // A repeated language overwrites, so only the last Name per language
                        // survives.
                        schemeNames.put(name.getLanguage(), name.getValue());
                    }
                }
            }
            // Replaces the constructor's empty map with the one just built.
            schemeInformationURI.setSchemeInformationURI(schemeNames);
            return schemeInformationURI;
        }
        else
        {
            throw new XMLDecoderException("XML Decoding Error =>No SchemeInformationURI node");
        }
    }
}
