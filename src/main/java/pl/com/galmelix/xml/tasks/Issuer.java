/*
 * Carries the text of an Issuer element. It can be built directly from a string or decoded from a
 * node, in which case the first child's text is re-encoded through XMLReEncoder before it is
 * stored. encodeXML writes the value under the Issuer tag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class Issuer extends XSDString {
    
    public final static String name = "Issuer";
    
    public byte[] encodeXML(String tabLevel, String encoding) {
        return super.encodeXML(name, tabLevel, encoding);
    }
    
    public Issuer(){
    }
    
    public Issuer(String value){
        this.value = value;
    }
    
    /**
     * Unlike its sibling wrappers, this reports a wrong node with the narrower
     * XMLDecoderException.
     */
    public static Issuer decode(Node node) throws XMLDecoderException{
        if (node.getLocalName().equals(name)) {
            Issuer n = new Issuer();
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
            throw new XMLDecoderException("XML Decoding Error =>No "+Issuer.name+" node");
        }
    }
}
