/*
 * Models an XML signature element: it turns the element to and from XML and works out whether a
 * decoded signature is plain XMLDSIG or one of the XAdES levels. decode walks the element's
 * children and builds the SignedInfo, SignatureValue, KeyInfo and Object parts through their own
 * decode methods. It then finds the first object holding QualifyingProperties and ranks the
 * signature from the unsigned properties it finds there. encodeXML writes the parts back in a
 * fixed order, under a namespace declaration derived from the current prefix. The transformed flag
 * can only be set from outside, and it decides whether getRippedDataFile returns the content of
 * the first object without qualifying properties.
 */
package pl.com.galmelix.xml.xmldsig;

import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.CounterSignature;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import org.apache.xml.security.c14n.CanonicalizationException;

public class Signature extends XMLComplexElement
{
   public static final String name = "Signature";
   
   /**
    * Set only through setTransformed; while it is false, getRippedDataFile returns an empty
    * string.
    */
   private boolean transformed = false;
   
   private String id = null;
   /**
    * Filled in by decode: XMLDSIG when no object carries QualifyingProperties, otherwise a XAdES
    * level.
    */
   private SignatureType signatureType;//czy XADES czy XMLDSIG
   private boolean counterSignature = false;//czy współpodpis
   
   private SignedInfo signedInfo = null;
   private SignatureValue signatureValue = null;
   private KeyInfo keyInfo = null;
   /**
    * getObjects returns this live list and decode appends to it; encodeXML writes the entries in
    * two passes, so list order matters only within each pass.
    */
   private ArrayList<XMLObject> objects = new ArrayList<XMLObject>();//Object
   private CommitmentType commitmentType;
   /**
    * Raw list; decode replaces it with the list held by the unsigned signature properties.
    * getCounterSignatures copies it into a CounterSignature array, which throws
    * ArrayStoreException if an element of another type was stored.
    */
   private ArrayList counterSignatures = new ArrayList();

   /**
    * @return Returns the counterSignature.
    */
   public boolean isCounterSignature()
   {
      return this.counterSignature;
   }

   /**
    * @param counterSignature The counterSignature to set.
    */
   public void setCounterSignature(boolean counterSignature)
   {
      this.counterSignature = counterSignature;
   }

   /**
    * @return Returns the counterSignatures.
    */
   public CounterSignature[] getCounterSignatures()
   {
      CounterSignature[] tab = new CounterSignature[this.counterSignatures.size()];
      return (CounterSignature[])this.counterSignatures.toArray(tab);
   }

   /**
    * @param counterSignatures The counterSignatures to set.
    */
   public void setCounterSignatures(ArrayList counterSignatures)
   {
      this.counterSignatures = counterSignatures;
   }
   
   /**
    * Returns the commitmentType.
    * @return CommitmentType
    */
   public CommitmentType getCommitmentType()
   {
      return this.commitmentType;
   }

   /**
    * Sets the commitmentType.
    * @param commitmentType The commitmentType to set
    */
   public void setCommitmentType(CommitmentType commitmentType)
   {
      this.commitmentType = commitmentType;
   }

   /**
    * Returns the keyInfo.
    * @return KeyInfo
    */
   public KeyInfo getKeyInfo()
   {
      return this.keyInfo;
   }

   /**
    * Sets the keyInfo.
    * @param keyInfo The keyInfo to set
    */
   public void setKeyInfo(KeyInfo keyInfo)
   {
      this.keyInfo = keyInfo;
   }

   /**
    * Returns the objects.
    * @return ArrayList
    */
   public ArrayList<XMLObject> getObjects()
   {
      // Returns the list itself rather than a copy, so changes made by callers show up in
      // encodeXML.
      return this.objects;
   }

   /**
    * Sets the objects.
    * @param objects The objects to set
    */
   public void setObjects(ArrayList objects)
   {
      this.objects = objects;
   }

   /**
    * Returns the signatureValue.
    * @return SignatureValue
    */
   public SignatureValue getSignatureValue()
   {
      return this.signatureValue;
   }

   /**
    * Sets the signatureValue.
    * @param signatureValue The signatureValue to set
    */
   public void setSignatureValue(SignatureValue signatureValue)
   {
      this.signatureValue = signatureValue;
   }

   /**
    * Returns the signedInfo.
    * @return SignedInfo
    */
   public SignedInfo getSignedInfo()
   {
      return this.signedInfo;
   }

   /**
    * Sets the signedInfo.
    * @param signedInfo The signedInfo to set
    */
   public void setSignedInfo(SignedInfo signedInfo)
   {
      this.signedInfo = signedInfo;
   }
   
   /**
    * Returns the id.
    * @return String
    */
   public String getId()
   {
      return this.id;
   }

   /**
    * Sets the id.
    * @param id The id to set
    */
   public void setId(String id)
   {
      this.id = id;
   }

   /**
    * @return Returns the signatureType.
    */
   public SignatureType getSignatureType()
   {
      return this.signatureType;
   }
   
   /**
    * @param signatureType The signatureType to set.
    */
   public void setSignatureType(SignatureType signatureType)
   {
      this.signatureType = signatureType;
   }

   public byte[] encodeXML(String encoding, String lineEnd)
   {
      XMLCreator creator = new XMLCreator(encoding, lineEnd);
      creator.openTag(Namespace.getNamespace()+this.name);
      
      if(this.id != null) 
         creator.addAttribute("Id", this.id);
      
      String key = "xmlns", value = "http://www.w3.org/2000/09/xmldsig#";
      // With an empty prefix the default namespace is declared as plain xmlns; otherwise the
      // prefix minus its last character names it, so a prefix "ds:" gives the attribute xmlns:ds.
      if(Namespace.getNamespace().length() > 0)
      {
         key += ":"+Namespace.getNamespace().substring(0, Namespace.getNamespace().length()-1);
      }
      creator.addAttribute(key, value);
      
      creator.closeTag(true);
      
      if(this.signedInfo != null)
         creator.addXML(this.signedInfo.encodeXML(""+encoding, lineEnd));
      if(this.signatureValue != null)
         creator.addXML(this.signatureValue.encodeXML(""+encoding, lineEnd));
      if(this.keyInfo != null)
         creator.addXML(this.keyInfo.encodeXML(""+encoding, lineEnd));
      // Objects carrying QualifyingProperties are written first and the rest after, whatever their
      // order in the list; for a list [data, qp] the output order is qp, then data.
      if(this.objects.size() > 0)
      {
         for(int i=0; i<this.objects.size(); i++)
         {
            if(this.objects.get(i).getQualifyingProperties() != null)
               creator.addXML(this.objects.get(i).encodeXML(""+encoding, lineEnd));
         }
         for(int i=0; i<this.objects.size(); i++)
         {
            if(this.objects.get(i).getQualifyingProperties() == null)
               creator.addXML(this.objects.get(i).encodeXML(""+encoding, lineEnd));
         }
      }

      creator.closeCreatedTag(Namespace.getNamespace()+this.name);
      
      return creator.toXMLString();
   }
   
   public static Signature decode(Node nd) throws XMLDecoderException, DOMException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException
   {
      // Only the local name is compared, so an element named Signature in any namespace passes;
      // the same holds for the child names checked below.
      if (!nd.getLocalName().equals(Signature.name))
         throw new XMLDecoderException("XML Decoding Error =>No " + Signature.name + " node");
         
      Signature signature = new Signature();
      signature.setNode(nd);
      
      NamedNodeMap map = nd.getAttributes();
      Node node = null;
      if((node = map.getNamedItem("Id")) != null)
         signature.setId(map.getNamedItem("Id").getNodeValue());
      
      // Children are matched by local name. Nodes with no local name, such as text, are skipped,
      // as are unknown elements, and a repeated SignedInfo, SignatureValue or KeyInfo overwrites
      // the earlier one.
      NodeList nodes = nd.getChildNodes();
      for(int i=0; i<nodes.getLength(); i++)
      {
         if(nodes.item(i).getLocalName() != null)
         {
            if(nodes.item(i).getLocalName().equals("SignedInfo"))
               signature.setSignedInfo(SignedInfo.decode(nodes.item(i)));
            else if(nodes.item(i).getLocalName().equals("SignatureValue"))
               signature.setSignatureValue(SignatureValue.decode(nodes.item(i)));
            else if(nodes.item(i).getLocalName().equals("KeyInfo"))
               signature.setKeyInfo(KeyInfo.decode(nodes.item(i)));
            else if(nodes.item(i).getLocalName().equals("Object"))
            {
               XMLObject obj = XMLObject.decode(nodes.item(i));
               
               // XMLObject.decode may return null, in which case the object is dropped.
               if(obj != null)
                  signature.getObjects().add(obj);
            }
         }
      }

      //Sprawdzam czy jest to podpis XADES czy XMLDSIG
      QualifyingProperties qp = null;
      // Only the first object with QualifyingProperties is used for the ranking; any later ones
      // are ignored.
      for(int i=0; i<signature.getObjects().size(); i++)
      {
         qp = signature.getObjects().get(i).getQualifyingProperties();
         if(qp != null) break;
      }
      
      //Podpis XMLDSIG
      if(qp == null)
      {
         // Without qualifying properties the signature stays XMLDSIG, and no version, counter
         // signatures or commitment type are set.
         signature.setSignatureType(SignatureType.XMLDSIG);
         return signature;
      }
         
      //Podpis XADES
      signature.setVersion(qp.getVersion());//Ustawiam wersję XADES

      // Replaces the whole counterSignatures list with the one held by the unsigned signature
      // properties.
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         signature.counterSignatures = qp.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignature();
      // Only the first CommitmentTypeIndication counts; its identifier value is mapped through
      // CommitmentType.getFromURI.
      if(qp.getSignedProperties() != null && qp.getSignedProperties().getSignedDataObjectsProperties() != null)
         if(qp.getSignedProperties().getSignedDataObjectsProperties().getCommitmentTypeIndication() != null && qp.getSignedProperties().getSignedDataObjectsProperties().getCommitmentTypeIndication().size() > 0)
            signature.commitmentType = CommitmentType.getFromURI(((CommitmentTypeIndication)qp.getSignedProperties().getSignedDataObjectsProperties().getCommitmentTypeIndication().get(0)).getCommitmentTypeId().getIdentifier().getValue());
      
      // The level rises step by step from BES, and each later check reads the level set by the
      // earlier ones, so the order of these blocks matters. Once unsigned signature properties
      // exist, their timestamp lists must not be null.
      signature.setSignatureType(SignatureType.XAdES_BES);
      
      // One or more SignatureTimeStamp entries make it XAdES-T.
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().size() > 0)
            signature.setSignatureType(SignatureType.XAdES_T);
      
      // When both complete reference sets are present, a T signature becomes C, while a BES one
      // with no signature timestamp is rejected with an exception.
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs() != null)
         {
            if(signature.getSignatureType() == SignatureType.XAdES_T)
               signature.setSignatureType(SignatureType.XAdES_C);
            else
               throw new XMLDecoderException("Niespójna wersja podpisu XAdES -> wykryto XAdES-C bez znacznika czasu (XAdES-T)");
         }
      
      // With both references and both values present, a C level is kept and any other level raises
      // the same exception; after the block above, the level here is already C.
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs() != null)
            if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() != null)
            {
               if(signature.getSignatureType() == SignatureType.XAdES_C)
                  signature.setSignatureType(SignatureType.XAdES_C);
               else
                  throw new XMLDecoderException("Niespójna wersja podpisu XAdES -> wykryto XAdES-C bez znacznika czasu (XAdES-T)");
            }
      
      // These two blocks set C again when both reference sets and a RefsOnlyTimeStamp or
      // SigAndRefsTimeStamp are present; with references present, the level that reaches them is
      // already C.
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs() != null)
            if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamp().size() > 0 || qp.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamp().size()>0)
               signature.setSignatureType(SignatureType.XAdES_C);
      
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs() != null)
            if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamp().size() > 0 || qp.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamp().size()>0)
               if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() != null)
                  signature.setSignatureType(SignatureType.XAdES_C);
            
      // CertificateValues, RevocationValues and a non-empty ArchiveTimeStamp list make it XAdES-A,
      // unless the level is still BES, which throws. References are not checked here, so a T
      // signature with values and an archive timestamp goes straight to A. Example: one
      // SignatureTimeStamp, both reference sets, both value sets and one ArchiveTimeStamp give
      // BES, T, C, C, A in turn.
      if(qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null)
         if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() != null)
            if(qp.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp().size() != 0)
            {
               if(signature.getSignatureType() == SignatureType.XAdES_BES)
                  throw new XMLDecoderException("Niespójna wersja podpisu XAdES -> wykryto XAdES-A bez znacznika czasu (XAdES-T)");
               else
                  signature.setSignatureType(SignatureType.XAdES_A);
            }
      
      return signature;
   }

   /**
    * Reads the Id attribute of the stored node's parent, and returns an empty string when there is
    * no parent or the parent has no Id. The node used on the first line is the inherited field,
    * because the local variable of that name is declared only afterwards.
    */
   public String getParentId()
   {
      Node parent = node.getParentNode();
      NamedNodeMap map;
      Node node;
      if(parent != null)
      {
         map = parent.getAttributes();
         if((node = map.getNamedItem("Id")) != null)
            return map.getNamedItem("Id").getNodeValue();
      }
      return "";
   }
   
   public boolean isTransformed()
   {
      return transformed;
   }
   public void setTransformed(boolean transformed)
   {
      this.transformed = transformed;
   }
   
   /**
    * Only the first object without QualifyingProperties is looked at. Its value becomes a String
    * when transformed is true, otherwise an empty string comes back; the same empty string is
    * returned when every object carries QualifyingProperties.
    */
   public String getRippedDataFile()
   {
      XMLObject o;
      
      for (int i=0; i<getObjects().size(); i++)
      {
         o = getObjects().get(i);
         if (o.getQualifyingProperties() == null)
            return isTransformed() ? new String(o.getValue()) : "";
      }
      
      return "";
   }    
}
