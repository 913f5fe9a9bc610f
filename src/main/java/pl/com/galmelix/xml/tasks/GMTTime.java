/*
 * Carries the text of a GMTTime element. decode takes the first child's value, re-encodes it with
 * XMLReEncoder and keeps the source node. encodeXML writes the value back under the GMTTime tag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class GMTTime extends XSDString {
    
    public final static String name = "GMTTime";

    public byte[] encodeXML(String tabLevel, String encoding) {
        return super.encodeXML(name, tabLevel, encoding);
    }
    
    public static GMTTime decode(Node node) throws Exception{
        // A node with any other local name is rejected with an exception, not skipped.
        if (node.getLocalName().equals(name)) {
            GMTTime n = new GMTTime();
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
            throw new Exception("XML Decoding Error =>No "+GMTTime.name+" node");
        }
    }
}
