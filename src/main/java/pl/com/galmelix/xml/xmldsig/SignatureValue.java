/*
 * Carries a signature value as element text with an optional Id attribute. encodeXML writes the Id
 * and the inherited value inside the element, and decode checks the element's local name, takes
 * the Id and re-encodes the element's text through XMLReEncoder.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

public class SignatureValue extends XSDString
{
   public static final String name = "SignatureValue";
   
   private String id = null;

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
   public byte[] encodeXML(String encoding, String lineEnd)
   {
      XMLCreator creator = new XMLCreator(encoding, lineEnd);
      creator.openTag(Namespace.getNamespace()+this.name);
      if(this.id != null) creator.addAttribute("Id", this.id);
      creator.closeTag(ENCODING_END_LINE);
      creator.addXMLValue(this.value);
      creator.closeCreatedTag(Namespace.getNamespace()+this.name);
      return creator.toXMLString();
   }

   public static SignatureValue decode(Node nd) throws XMLDecoderException
   {
      // A node with any other local name is rejected before any field is read.
      if (!nd.getLocalName().equals(SignatureValue.name))
         throw new XMLDecoderException("XML Decoding Error =>No " + SignatureValue.name + " node");
         
      SignatureValue signatureValue = new SignatureValue();
      signatureValue.setNode(nd);
      
      NamedNodeMap map = nd.getAttributes();
      Node node = null;
      
      if((node = map.getNamedItem("Id")) != null)
         signatureValue.setId(map.getNamedItem("Id").getNodeValue());
         
      // Expects at least one child node and reads the value of the first one only.
      signatureValue.setValue(XMLReEncoder.reEncodeValue(nd.getChildNodes().item(0).getNodeValue()));
      
      return signatureValue;
   }
}
