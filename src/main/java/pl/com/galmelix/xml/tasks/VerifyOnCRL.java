/*
 * Reads a VerifyOnCRL element as a string and also records whether it means true, which isTrue
 * reports. Encoding writes the stored string back under the VerifyOnCRL tag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 *
 * XML Encoding Utilities
 */
public class VerifyOnCRL extends XSDString {

  public static final String name="VerifyOnCRL";

  private boolean trueValue=false;
  public boolean isTrue() {
    return trueValue;
  }

  public byte[] encodeXML(String prefix, String encoding) {
    return encodeXML(name, prefix, encoding);
  }
  public static VerifyOnCRL decode(Node node) throws Exception {
    VerifyOnCRL result;
    Node valueNode;
    if (node.getLocalName().equals(name)) {
      result=new VerifyOnCRL();
      result.setNode(node);
      valueNode=node.getChildNodes().item(0);
      if (valueNode!=null) {
        String value=XMLReEncoder.reEncodeValue(valueNode.getNodeValue());
        result.setValue(value);
        // The match ignores case, so "TRUE" or "True" sets the flag; any other text, such as
        // "yes", leaves it false.
        if (value.equalsIgnoreCase("true")) {
          result.trueValue=true;
        } else {
          result.trueValue=false;
        }
      } else {
        // An empty element stores the text "false", and trueValue keeps its default of false.
        result.setValue("false");
      }
      return result;
    } else {
      throw new Exception("XML Decoding Error =>No "+name+" node");
    }
  }
}
