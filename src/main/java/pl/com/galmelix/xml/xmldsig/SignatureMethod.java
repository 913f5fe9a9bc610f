/*
 * Holds the algorithm identifier of a signature method and moves it between XML and the object:
 * encodeXML writes it as the Algorithm attribute of an element closed with no content, and decode
 * reads that attribute back from a DOM node.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLSimpleElement;

public class SignatureMethod extends XMLSimpleElement
{
   public static final String name = "SignatureMethod";
   
   private String algorithm = null;

   /**
    * Returns the algorithm.
    * @return String
    */
   public String getAlgorithm()
   {
      return this.algorithm;
   }

   /**
    * Sets the algorithm.
    * @param algorithm The algorithm to set
    */
   public void setAlgorithm(String algorithm)
   {
      this.algorithm = algorithm;
   }
   
   public byte[] encodeXML(String encoding, String lineEnd)
   {
      XMLCreator creator = new XMLCreator(encoding, lineEnd);
      creator.openTag(Namespace.getNamespace()+this.name);
      creator.addAttribute("Algorithm", this.algorithm);
      creator.closeOpenTag();
      return creator.toXMLString();
   }

   public static SignatureMethod decode(Node nd) throws XMLDecoderException
   {
      SignatureMethod signatureMethod = new SignatureMethod();
      signatureMethod.setNode(nd);
      
      NamedNodeMap map = nd.getAttributes();
      Node node = null;
      
      // A missing Algorithm attribute leaves the field null, and the element name is not checked
      // here.
      if((node = map.getNamedItem("Algorithm")) != null)
         signatureMethod.setAlgorithm(map.getNamedItem("Algorithm").getNodeValue());
      
      return signatureMethod;
   }
}
