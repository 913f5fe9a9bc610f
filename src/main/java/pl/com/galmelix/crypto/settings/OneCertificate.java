/*
 * Identifies a single certificate by issuer, serial number and subject, and converts it to and
 * from a OneCertificate XML element. Values come from the setters, from a KeyCertInfo's basic
 * issuer, basic subject and serial, or from decode, which reads the child elements of a DOM node.
 * toXML writes each non-null field as a child element in issuer, serial, subject order.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLEncoder;

public class OneCertificate {
  
  public static final String name="OneCertificate";

  private String xmlSubject="Subject";  
  private String xmlIssuer="Issuer";
  private String xmlSerial="Serial";
  
  private String subject=null;
  private String issuer=null;
  private String serial=null;
  
    
  public String getIssuer() {
    return issuer;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  
  public byte[] toXML() throws Exception{
    XMLCreator creator=new XMLCreator("");
    // Null fields are left out rather than written as empty elements, so an object with no field
    // set gives an element with no children.
    creator.createTag(name,true);
    if(issuer!=null){
      creator.createTag(xmlIssuer,false);
      creator.addXMLValue(issuer);
      creator.closeCreatedTag(xmlIssuer);
    }
    if(serial!=null){
      creator.createTag(xmlSerial,false);
      creator.addXMLValue(serial);
      creator.closeCreatedTag(xmlSerial);
    }    
    if(subject!=null){
      creator.createTag(xmlSubject,false);
      creator.addXMLValue(subject);
      creator.closeCreatedTag(xmlSubject);
    }
    creator.closeCreatedTag(name);
    return creator.toXMLString();  
  }
 
  public OneCertificate(){
  }
  
  public OneCertificate(KeyCertInfo keyCertInfo){
    setIssuer(keyCertInfo.getBasicIssuer());
    setSubject(keyCertInfo.getBasicSubject());
    setSerial(keyCertInfo.getSerial());  
  }
  
  /**
   * Children are matched by local name alone, so namespace prefixes are ignored and nodes with no
   * local name, such as text nodes, are skipped; a repeated element overwrites the earlier value,
   * and a missing one leaves its field null.
   */
  public static OneCertificate decode(Node node) throws Exception{
    OneCertificate oneCertificate=new OneCertificate();
    NodeList nodeList=node.getChildNodes();
    for(int i=0;i<nodeList.getLength();i++){
      if(nodeList.item(i).getLocalName()!=null){
        if(nodeList.item(i).getLocalName().equals(oneCertificate.xmlSubject)){        
          // The first child node is taken as the text. An empty element has no child, so item(0)
          // gives null and the value is read as an empty string.
          Node newNode=nodeList.item(i).getChildNodes().item(0);
          String value=newNode==null?"":XMLEncoder.reEncodeValue(newNode.getNodeValue());
          oneCertificate.setSubject(value);
        }
        if(nodeList.item(i).getLocalName().equals(oneCertificate.xmlSerial)){        
          // Only the first child is read, so text split across several child nodes, for example
          // around an XML comment, keeps just its first piece.
          Node newNode=nodeList.item(i).getChildNodes().item(0);
          String value=newNode==null?"":XMLEncoder.reEncodeValue(newNode.getNodeValue());
          oneCertificate.setSerial(value);
        }
        if(nodeList.item(i).getLocalName().equals(oneCertificate.xmlIssuer)){    
          Node newNode=nodeList.item(i).getChildNodes().item(0);
          String value=newNode==null?"":XMLEncoder.reEncodeValue(newNode.getNodeValue());
          oneCertificate.setIssuer(value);
        }
      }
    }
    return oneCertificate;
  }
  
}
