/*
 * Holds a PKCS7Format string value, encoding it to XML bytes under that element name and decoding
 * it from a DOM node whose first child gives the text.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class PKCS7Format extends XSDString
{
  public static final String name = "PKCS7Format";

  public byte[] encodeXML(String prefix)
  {
    return encodeXML(name,prefix);
  }

  public PKCS7Format(String value)
  {
    this.value = value;
  }

  public PKCS7Format()
  {
    super();
  }
  
  /**
   * Any other local name is rejected with an exception.
   */
  public static PKCS7Format decode(Node node) throws Exception
  {
    if (node.getLocalName().equals(name))
    {
      PKCS7Format value = new PKCS7Format();
      value.setNode(node);
      
      NodeList list = node.getChildNodes();
      node = list.item(0);
      
      if (node != null)
      {
        value.setValue(XMLEncoder.reEncodeValue(node.getNodeValue()));
      }
      else
      {
        // An element with no child nodes decodes to an empty string rather than null.
        value.setValue("");
      }
      return value;
    }
    else throw new Exception("XML Decoding Error =>No " + name + " node");
  }
}
