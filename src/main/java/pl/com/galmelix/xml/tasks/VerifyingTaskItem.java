/*
 * Groups one signature container with the signatures to be checked against it, and converts the
 * group to and from XML. encodeXML writes the container followed by each signature inside a
 * VerifyingTaskItem tag, and decode fills both from the child elements of a DOM node.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 *
 * XML Encoding Utilities
 */
public class VerifyingTaskItem extends XMLComplexElement {

  private static final long serialVersionUID = -3621910850605219451L;
  public static final String name="VerifyingTaskItem";

  private SignatureContainer signatureContainer=null;
  /**
   * Signatures are kept in insertion or document order; getSignatureList exposes this same list
   * rather than a copy.
   */
  private ArrayList signatures=new ArrayList();
  public ArrayList getSignatureList() {
    return signatures;
  }
  public SignatureContainer getSignatureContainer() {
    return signatureContainer;
  }

  public void setSignatureContainer(SignatureContainer signatureContainer) {
    this.signatureContainer = signatureContainer;
  }

  public Signature[] getSignatures() {
    Signature[] signatures=new Signature[this.signatures.size()];
    return (Signature[])this.signatures.toArray(signatures);
  }

  public void addSignature(Signature signature) {
    signatures.add(signature);
  }

  public byte[] encodeXML(String prefix,String encoding) {
    XMLCreator creator=new XMLCreator(prefix,encoding);
    creator.createTag(VerifyingTaskItem.name,ENCODINGE_END_LINE);
    // signatureContainer is encoded without a null check, so it must be set first; an empty
    // signature list simply produces no Signature children.
    creator.addXML(signatureContainer.encodeXML(prefix+"",encoding));
    Signature[] signatures=getSignatures();
    for (int i=0;i<signatures.length;i++) {
      creator.addXML(signatures[i].encodeXML(prefix+"",encoding));
    }
    creator.closeCreatedTag(VerifyingTaskItem.name);
    return creator.toXMLString();
  }
  
  public static VerifyingTaskItem decode(Node node) throws Exception {
    VerifyingTaskItem result;
    NodeList items;
    result=new VerifyingTaskItem();
    result.setNode(node);
    items=node.getChildNodes();
    for (int i=0;i<items.getLength();i++) {
      if (items.item(i).getLocalName()!=null) {
        if (items.item(i).getLocalName().equals("Signature")) {
          Signature s=null;
          // Each Signature child is appended, so all of them are kept, while a second
          // SignatureContainer replaces the first.
          s=Signature.decode(items.item(i));
          result.signatures.add(s);
        } else if (items.item(i).getLocalName().equals("SignatureContainer")) {
          result.setSignatureContainer(SignatureContainer.decode(items.item(i)));
        }
      }
    }
    // Zero signatures is accepted; only a node with no child nodes is rejected.
    if (items.getLength()==0) {
      throw new Exception("XML Decoding Error =>No "+VerifyingTaskItem.name+" node");
    }
    return result;
  }
}
