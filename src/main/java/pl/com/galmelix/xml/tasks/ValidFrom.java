package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 *
 * XML Encoding Utilities
 */
public class ValidFrom extends XSDString {

  public static final String name="ValidFrom";
  
  public ValidFrom(String value) {
    super();
    this.value=value;
  }
  
  public ValidFrom() {
    super();
  }
  
  public byte[] encodeXML(String prefix, String encoding) {
    return encodeXML(name, prefix, encoding);
  }
  /**
   * Accepts only an element whose local name is ValidFrom. The value comes from the first child node
   * only; with no children the value is the empty string.
   */
  public static ValidFrom decode(Node node) throws XMLDecoderException {
    ValidFrom result;
    Node valueNode;
    if (node.getLocalName().equals(name)) {
      result=new ValidFrom();
      result.setNode(node);
      valueNode=node.getChildNodes().item(0);
      if (valueNode!=null) {
        result.setValue(XMLReEncoder.reEncodeValue(valueNode.getNodeValue()));
      } else {
        result.setValue("");
      }
      return result;
    } else {
      throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
    }
  }
}
