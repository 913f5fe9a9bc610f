/*
 * Models a verification request: XAdESForm, PKCS7Form and optional SMIMEForm settings plus a list
 * of VerifyingTaskItem entries, each encoded or decoded by its own class. encodeXML writes the
 * children inside one VerifyingTask tag in a fixed order, and decode rebuilds the object from a
 * DOM node, accepting the children in any order.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Form;

/**
 *
 * XML Encoding Utilities
 */
public class VerifyingTask extends XMLComplexElement {

  private static final long serialVersionUID = 1L;
  public static final String name="VerifyingTask";

  private XAdESForm xAdESForm=null;
  private PKCS7Form pKCS7Form=null;
  private SMIMEForm sMIMEForm=null;
  
  /**
   * Raw list of VerifyingTaskItem objects, kept in insertion or document order.
   * getVerifyingTaskItemList returns this same list, so changes made through it affect encoding.
   */
  private ArrayList verifyingTaskItems=new ArrayList();
  public ArrayList getVerifyingTaskItemList() {
    return verifyingTaskItems;
  }

  public PKCS7Form getPKCS7Form() {
    return pKCS7Form;
  }

  public void setPKCS7Form(PKCS7Form pKCS7Form) {
    this.pKCS7Form = pKCS7Form;
  }

  public XAdESForm getXAdESForm() {
    return xAdESForm;
  }

  public void setXAdESForm(XAdESForm xAdESForm) {
    this.xAdESForm = xAdESForm;
  }

  public VerifyingTaskItem[] getVerifyingTaskItems() {
    // Copies the list into a new typed array of the same size, keeping the order.
    VerifyingTaskItem[] items=new VerifyingTaskItem[verifyingTaskItems.size()];
    return (VerifyingTaskItem[])verifyingTaskItems.toArray(items);
  }

  public void addVerifyingTaskItem(VerifyingTaskItem item) {
    verifyingTaskItems.add(item);
  }

  public byte[] encodeXML(String prefix,String encoding) {
    XMLCreator creator=new XMLCreator(prefix,encoding);
    creator.createTag(VerifyingTask.name,ENCODINGE_END_LINE);
    // xAdESForm and pKCS7Form are written without a null check, so both must be set before
    // encoding; sMIMEForm is optional. The output order is XAdESForm, PKCS7Form, SMIMEForm, then
    // every item.
    creator.addXML(xAdESForm.encodeXML(prefix+"",encoding));
    creator.addXML(pKCS7Form.encodeXML(prefix+"",encoding));
    if (sMIMEForm!=null) {
      creator.addXML(this.sMIMEForm.encodeXML(prefix+"",encoding));
    }
    VerifyingTaskItem[] items=getVerifyingTaskItems();
    for (int i=0;i<items.length;i++) {
      creator.addXML(items[i].encodeXML(prefix+"",encoding));
    }
    creator.closeCreatedTag(VerifyingTask.name);
    return creator.toXMLString();
  }
  
  public static VerifyingTask decode(Node node) throws Exception {
    VerifyingTask result;
    NodeList items;
    result=new VerifyingTask();
    result.setNode(node);
    items=node.getChildNodes();
    for (int i=0;i<items.getLength();i++) {
      if (items.item(i).getLocalName()!=null) {
        if (items.item(i).getLocalName().equals(VerifyingTaskItem.name)) {
          VerifyingTaskItem vti=null;
          vti=VerifyingTaskItem.decode(items.item(i));
          // Items are appended, so all VerifyingTaskItem children are kept, while a repeated form
          // element overwrites the earlier one.
          result.verifyingTaskItems.add(vti);
        } else if (items.item(i).getLocalName().equals(XAdESForm.name)) {
          result.setXAdESForm(XAdESForm.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals("PKCS7Form")) {
          result.setPKCS7Form(PKCS7Form.decode(items.item(i)));
        } else if (items.item(i).getLocalName().equals("SMIMEForm")) {
          result.setSMIMEForm(SMIMEForm.decode(items.item(i)));
        }
      }
    }
    // A task needs at least one item. A node with no children at all also fails here, with this
    // message.
    if (result.verifyingTaskItems.size()==0) {
      throw new Exception("XML Decoding Error =>No verifyingTaskItems inside");
    }
    if (items.getLength()==0) {
      throw new Exception("XML Decoding Error =>No "+VerifyingTask.name+" node");
    }
    return result;
  }
  public SMIMEForm getSMIMEForm() {
    return sMIMEForm;
  }
  public void setSMIMEForm(SMIMEForm smimeForm) {
    sMIMEForm = smimeForm;
  }

}
