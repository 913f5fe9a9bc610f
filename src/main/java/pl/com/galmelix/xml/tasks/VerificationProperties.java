/*
 * Holds the verification settings of a task: a time source, an optional verifying certificate and
 * an optional CRL flag. encodeXML nests each child's own encoding inside a VerificationProperties
 * tag, and decode walks the node's children and hands each recognised one to that type's decode
 * method.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 *
 * XML Encoding Utilities
 */
public class VerificationProperties extends XMLComplexElement {

  public static final String name="VerificationProperties";
  private TimeSource timeSource=null;
  private VerifyingCertificate verifyingCertificate=null;
  private VerifyOnCRL  verifyOnCRL=null;
  
  public TimeSource getTimeSource() {
    return timeSource;
  }
  public void setTimeSource(TimeSource timeSource) {
    this.timeSource=timeSource;
  }
  
  public byte[] encodeXML(String prefix,String encoding) {
    XMLCreator creator=new XMLCreator(prefix,encoding);
    creator.createTag(VerificationProperties.name,ENCODINGE_END_LINE);
    // timeSource is written without a null check, so it must be set before encoding; the other two
    // children are written only when present.
    creator.addXML(timeSource.encodeXML(prefix+"",encoding));
    if (verifyingCertificate!=null) {
      creator.addXML(verifyingCertificate.encodeXML(prefix+"",encoding));
    }
    if (verifyOnCRL!=null) {
      creator.addXML(verifyOnCRL.encodeXML(prefix+"",encoding));
    }
    creator.closeCreatedTag(VerificationProperties.name);
    return creator.toXMLString();
  }
  
  public static VerificationProperties decode(Node node) throws Exception {
    VerificationProperties result;
    NodeList items;
    result=new VerificationProperties();
    result.setNode(node);
    items=node.getChildNodes();
    // Children may come in any order; unrecognised names are skipped, and a repeated name
    // overwrites the earlier value.
    for (int i=0;i<items.getLength();i++) {
      // Text, whitespace and comment nodes have a null local name in DOM, so they are skipped
      // here.
      if (items.item(i).getLocalName()!=null) {
        if (items.item(i).getLocalName().equals("TimeSource")) {
          result.setTimeSource(TimeSource.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals(VerifyingCertificate.name)) {
          result.setVerifyingCertificate(VerifyingCertificate.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals(VerifyOnCRL.name)) {
          result.setVerifyOnCRL(VerifyOnCRL.decode(items.item(i)));
        }
      }
    }
    // This check runs after the loop. A node with no child nodes at all fails, but one with only
    // unrecognised children returns an object whose fields stay null.
    if (items.getLength()==0) {
      throw new Exception("XML Decoding Error =>No "+VerificationProperties.name+" node");
    }
    return result;
  }
  public VerifyingCertificate getVerifyingCertificate() {
    return verifyingCertificate;
  }
  public void setVerifyingCertificate(VerifyingCertificate verifyingCertificate) {
    this.verifyingCertificate = verifyingCertificate;
  }
  public VerifyOnCRL getVerifyOnCRL() {
    return verifyOnCRL;
  }
  public void setVerifyOnCRL(VerifyOnCRL verifyOnCRL) {
    this.verifyOnCRL = verifyOnCRL;
  }
}
