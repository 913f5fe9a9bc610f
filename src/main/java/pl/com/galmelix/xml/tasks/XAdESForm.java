/*
 * Carries the text of an XAdESForm element as an XSDString, encoded under the fixed XAdESForm tag
 * and decoded from a DOM node whose name must match.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class XAdESForm extends XSDString {

  public static final String name="XAdESForm";
  
  public byte[] encodeXML(String prefix,String encoding) {
    return encodeXML(name,prefix,encoding);
  }
  public XAdESForm(String value) {
    super();
    this.value=value;
  }
  
  public XAdESForm() {
    super();
  }
  
  public static XAdESForm decode(final Node node) throws Exception {
    XAdESForm result;
    Node valueNode;
    if (node.getLocalName().equals(XAdESForm.name)) {
      result=new XAdESForm();
      result.setNode(node);
      // Only the first child node's value is used. An empty element yields an empty string, and a
      // node with another name throws.
      valueNode=node.getChildNodes().item(0);
      if (valueNode!=null) {
        result.setValue(XMLReEncoder.reEncodeValue(valueNode.getNodeValue()));
      } else {
        result.setValue("");
      }
      return result;
    } else {
      throw new Exception("XML Decoding Error =>No "+name+" node");
    }
  }
}
