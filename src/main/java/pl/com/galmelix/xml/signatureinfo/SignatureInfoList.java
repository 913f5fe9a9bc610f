/*
 * Models the root SignatureInfoList document, made of a list of SignedData entries and a list of
 * SignatureInfo entries. encodeXML writes a full document that starts with an XML declaration, and
 * it delegates each entry to that entry's own encodeXML. decode rebuilds both lists from the
 * children of a DOM node, matching them by element name. Both lists are plain ArrayLists that the
 * getters hand out directly, so callers can add entries to them before encoding.
 */
package pl.com.galmelix.xml.signatureinfo;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignatureInfoList extends XMLComplexElement {

   public static String name = "SignatureInfoList";

   /**
    * Holds SignedData objects. getSignedDatas copies this list into a SignedData array, so any
    * element of another type makes that call fail with ArrayStoreException.
    */
   private ArrayList signedData = new ArrayList();
   
   private ArrayList signatureInfo = new ArrayList();

   public ArrayList getSignatureInfoList() {
       return signatureInfo;
   }

   public SignatureInfo[] getSignatureInfos() {
       SignatureInfo[] tmp = new SignatureInfo[signatureInfo.size()];
       tmp = (SignatureInfo[]) signatureInfo.toArray(tmp);
       return tmp;
   }

   public void setSignatureInfo(ArrayList arrayList) {
       signatureInfo = arrayList;
   }

   
   /**
    * @return Returns the signedData list.
    */
   public ArrayList getSignedDataList() {
       return this.signedData;
   }

   /**
    * @return Returns the signedData entries.
    */
   public SignedData[] getSignedDatas() {
       SignedData[] tmp = new SignedData[signedData.size()];
       tmp = (SignedData[]) signedData.toArray(tmp);
       return tmp;
   }

   /**
    * @param signedData
    *            The signedData list to set.
    */
   public void setSignedData(ArrayList signedData) {
       this.signedData = signedData;
   }

   public byte[] encodeXML(String encoding, String encodeFormat) {
       XMLCreator xc = new XMLCreator(encoding, encodeFormat);
       
       // The encodeFormat value replaces the ENCODING_FORMAT placeholder. For example, UTF-8 gives
       // <?xml version="1.0" encoding="UTF-8"?>.
       String f = StringUtil.replace(
               "<?xml version=\"1.0\" encoding=\"ENCODING_FORMAT\"?>", "ENCODING_FORMAT",
               encodeFormat);
       
       xc.addXMLString(f, true);
       xc.createTag(name, ENCODINGE_END_LINE);
       // All SignedData entries are written before all SignatureInfo entries, whatever order they
       // were decoded in. Each loop step builds a fresh array copy through the getter.
       for (int k=0; k < getSignedDatas().length; k++){
    	   xc.addXML(getSignedDatas()[k].encodeXML(encoding + "", encodeFormat));
       }
       for (int i = 0; i < getSignatureInfos().length; i++) {
           xc.addXML(getSignatureInfos()[i].encodeXML(encoding + "",
                   encodeFormat));
       }
       xc.closeCreatedTag(SignatureInfoList.name);
       return xc.toXMLString();
   }

   public static SignatureInfoList decode(Node node) throws XMLDecoderException {
       try {
           SignatureInfoList signatures = new SignatureInfoList();
           signatures.setNode(node);
           NodeList childs = node.getChildNodes();
           for (int k = 0; k < childs.getLength(); k++) {
               // Elements with other names fall through both checks below and are dropped.
               if(childs.item(k).getLocalName()==null) continue; // for tabs etc
               if (childs.item(k).getLocalName().equals(SignatureInfo.name)) {
                   SignatureInfo signature = null;
                   signature = SignatureInfo.decode(childs.item(k));
                   signatures.getSignatureInfoList().add(signature);
               }
               if (childs.item(k).getLocalName().equals(SignedData.name)) {
            	   SignedData signedData = null;
            	   signedData = SignedData.decode(childs.item(k));
            	   signatures.getSignedDataList().add(signedData);
               }
           }
           return signatures;
       } catch (Exception e) {
           throw new XMLDecoderException("XML Decoding Error =>No " + name
                   + " node");
       }
   }

}
