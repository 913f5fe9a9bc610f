/*
 * Describes which signing certificates are accepted, as an int type code plus an optional Hardware
 * flag kept as its raw string, and writes that choice out as XML. Callers either set a type code
 * directly or call setOneCertificate, which stores one certificate and switches the type to the
 * single-certificate code. toXML then emits an element named by the caller, holding either an
 * empty marker child or the nested OneCertificate XML.
 */
package pl.com.galmelix.crypto.settings;

import pl.com.galmelix.xml.XMLCreator;

public abstract class ApprovedCertificate {

  public static final int ANY_CERTIFICATE_TYPE=0;
  public static final int ANY_QUALIFIED_TYPE=1;
  public static final int ANY_NONQUALIFIED_TYPE=2;
  public static final int ONECERTIFICATE_TYPE=3;
  
  private OneCertificate oneCertificate=null;
    
  protected static final String xmlAnyCertificate = "AnyCertificate";
  protected static final String xmlAnyQualifiedCertificate = "AnyQualifiedCertificate";
  protected static final String xmlAnyNonQualifiedCertificate = "AnyNonQualifiedCertificate";
  protected static final String xmlOneCertificate = "OneCertificate";  
  
  /**
   * -1 matches none of the four codes, so until a type is set toXML writes only the outer element
   * with no child.
   */
  private int type=-1;
  protected String hardware=null;
    
  public void setHardware(String hardware){
    this.hardware=hardware;
  }

  // an unset attribute counts as hardware
  public boolean isHardware(){
    if(hardware==null){
      return true;
    }else{
      // Any other non-null value, such as "yes" or "1", reads as not hardware.
      if(hardware.equalsIgnoreCase("TRUE")){
        return true;
      }else{
        return false;
      }                  
    }    
  }
  
  public void setOneCertificate(OneCertificate oneCertificate){
    this.oneCertificate=oneCertificate;
    type=3;
  }
  
  public int getType(){
    return type;
  }
  
  public void setType(int type){
    this.type=type;
  }  
  
  public byte[] toXML(String name, String encoding) throws Exception{
    XMLCreator creator=new XMLCreator("",encoding);
    creator.openTag(name);
    if(hardware!=null){
      creator.addAttribute("Hardware",hardware);
    }
    creator.closeTag(true);
    if(getType()==ANY_CERTIFICATE_TYPE){
      creator.createTag(xmlAnyCertificate,false);
      creator.closeCreatedTag(xmlAnyCertificate); 
    }else if(getType()==ANY_QUALIFIED_TYPE){
      creator.createTag(xmlAnyQualifiedCertificate,false);
      creator.closeCreatedTag(xmlAnyQualifiedCertificate);
    }else if(getType()==ANY_NONQUALIFIED_TYPE){
      creator.createTag(xmlAnyNonQualifiedCertificate,false);
      creator.closeCreatedTag(xmlAnyNonQualifiedCertificate);
    }else if(getType()==ONECERTIFICATE_TYPE){
      // Setting type 3 through setType without calling setOneCertificate leaves oneCertificate
      // null, and this line then throws NullPointerException.
      creator.addXML(oneCertificate.toXML());
    }
    creator.closeCreatedTag(name);
    return creator.toXMLString();    
  } 
  
  public OneCertificate getOneCertificate(){
    return oneCertificate;
  }

}
