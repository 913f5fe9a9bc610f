/*
 * Carries the text of a PreferredSMIMEFormat element. decode takes the first child's value,
 * re-encodes it through XMLReEncoder and keeps the source node. encodeXML writes the value back
 * under the element's name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class PreferredSMIMEFormat extends XSDString {
    
    public final static String name = "PreferredSMIMEFormat";

    public byte[] encodeXML(String tabLevel, String encoding) {
        return super.encodeXML(name, tabLevel, encoding);
    }
    
    public static PreferredSMIMEFormat decode(Node node) throws Exception {
        // A node with any other local name throws instead of being skipped.
        if (node.getLocalName().equals(name)) {
           PreferredSMIMEFormat n = new PreferredSMIMEFormat();
           n.setNode(node);
           Node child = node.getChildNodes().item(0);
           if (child != null) {
               String value = XMLReEncoder.reEncodeValue(child.getNodeValue());
               n.setValue(value);
           } else {
               n.setValue("");
           }
           return n;
       } else {
           throw new Exception("XML Decoding Error =>No "+PreferredSMIMEFormat.name+" node");
       }
    }
}
