/*
 * Decodes a VerificationResult element into the result fields inherited from AbstractResultType,
 * and encodes it back under the VerificationResult tag through the inherited encoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingCertificate;

/**
 *
 * XML Encoding Utilities
 */
public class VerificationResult extends AbstractResultType {

  public static final String name="VerificationResult";
  
  public byte[] encodeXML(String prefix, String encoding) {
    return encodeXML(name,prefix,encoding);
  }
  public static VerificationResult decode(Node node) throws Exception {
    VerificationResult result;
    NodeList items;
    result=new VerificationResult();
    result.setNode(node);
    items=node.getChildNodes();
    // Each child element is matched by local name to one of five fields (Result, Description,
    // SigningCertificate, TimeStampingCertificate, DataTimeStampingCertificate). Non-element nodes
    // and unknown names are ignored, and a repeated name keeps the last one.
    for (int i=0;i<items.getLength();i++) {
      if (items.item(i).getLocalName()!=null) {
        if (items.item(i).getLocalName().equals("Result")) {
          result.setResult(Result.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals("Description")) {
          result.setDescription(Description.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals("SigningCertificate")) {
          result.setSigningCertificate(SigningCertificate.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals("TimeStampingCertificate")) {
          result.setTimeStampingCertificate(TimeStampingCertificate.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals("DataTimeStampingCertificate")) {
          result.setDataTimeStampingCertificate(DataTimeStampingCertificate.decode(items.item(i)));
        }
      }
    }
    // Only an entirely childless node is rejected; any missing field is simply left unset.
    if (items.getLength()==0) {
      throw new Exception("XML Decoding Error =>No "+VerificationResult.name+" node");
    }
    return result;
  }
}
