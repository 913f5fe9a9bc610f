/*
 * Holds the text of a Format element as a string value. decode reads the element's first child,
 * passes its text through XMLReEncoder.reEncodeValue and stores it along with the source node.
 * encodeXML writes the value back under the Format tag through the inherited encoder. isXAdES
 * checks the stored value against a fixed set of labels.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class Format extends XSDString {
    
    public final static String name = "Format";
    
    public Format(){
    }
    
    public Format(String value){
        this.value = value;
    }
    
    public byte[] encodeXML(String tabLevel, String encoding) {
        return super.encodeXML(name, tabLevel, encoding);
    }
    
    public static Format decode(Node node) throws Exception{
        if (node.getLocalName().equals(name)) {
            Format n = new Format();
            n.setNode(node);
            Node first = node.getChildNodes().item(0);
            // An element with no child nodes decodes to an empty value instead of failing.
            String value = first == null ? "" : first.getNodeValue();
            value = XMLReEncoder.reEncodeValue(value);
            n.setValue(value);
            return n;
        } else {
            throw new Exception("XML Decoding Error =>No "+Format.name+" node");
        }
    }

    /**
     * The match is exact and case-sensitive, so "XAdES-BES" returns true while "xades-bes" or
     * "XAdES-X" returns false.
     */
    public boolean isXAdES() {
        return value.equals("XAdES-A") ||
               value.equals("XAdES-C") ||
               value.equals("XAdES-T") ||
               value.equals("XAdES-BES");
    }
}
