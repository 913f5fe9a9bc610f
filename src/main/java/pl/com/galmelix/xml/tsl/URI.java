/*
 * Represents a language-tagged URI string, decoded from a URI element through the shared
 * MultiLangStringType parser.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.MultiLangStringType;
import pl.com.galmelix.xml.XMLDecoderException;

public class URI extends MultiLangStringType{
    
    public static final String name = "URI";
    
    public static URI decode_2(Node node) throws Exception {
        if(node.getLocalName().equals(name)) {
            URI uri = new URI();
            uri.setNode(node);
            // The superclass is named explicitly: an unqualified decode here would resolve to
            // URI.decode, which calls decode_2 again and would recurse without end.
            MultiLangStringType multiLangStringType = MultiLangStringType.decode(node);
            uri.setValue(multiLangStringType.getValue());
            uri.setLanguage(multiLangStringType.getLanguage());
            return uri;
        } else throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
    }
    
    /**
     * Hides the superclass's static decode, so calls made through URI get a URI instance, returned
     * under the superclass type.
     */
    public static MultiLangStringType decode(Node node) throws Exception {
        return decode_2(node);
    }
}
