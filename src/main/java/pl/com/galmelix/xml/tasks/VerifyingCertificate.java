/*
 * Decodes a VerifyingCertificate element into the URI or Base64Binary field it inherits from
 * DataObject, and encodes it under the VerifyingCertificate tag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * XML Encoding Utilities
 */
public class VerifyingCertificate extends DataObject {

  public static final String name="VerifyingCertificate";
  
  public byte[] encodeXML(String prefix, String encoding) {
    return encodeXML(VerifyingCertificate.name,prefix,encoding);
  }
  public static VerifyingCertificate decode(Node node) throws Exception {
    VerifyingCertificate result;
    NodeList items;
    result=new VerifyingCertificate();
    result.setNode(node);
    items=node.getChildNodes();
    // The loop stops at the first URI or Base64Binary child, so only one of the two is set and
    // later children are not read.
    for (int i=0;i<items.getLength();i++) {
      if (items.item(i).getLocalName()!=null) {
        if (items.item(i).getLocalName().equals("URI")) {
          result.setURI(URI.decode(items.item(i)));
          break;
        } else if (items.item(i).getLocalName().equals("Base64Binary")) {
          result.setBase64Binary(Base64Binary.decode(items.item(i)));
          break;
        }
      }
    }
    if (items.getLength()==0) {
      throw new Exception("XML Decoding Error =>No "+VerifyingCertificate.name+" node");
    }
    return result;
  }
}
