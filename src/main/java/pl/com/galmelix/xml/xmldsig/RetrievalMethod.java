package pl.com.galmelix.xml.xmldsig;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLSimpleElement;

/**
 * Empty RetrievalMethod element with optional URI and Type attributes.
 */
public class RetrievalMethod extends XMLSimpleElement
{
   public static final String name = "RetrievalMethod";
   
   private URI uRI = null;
   private String type = null;
   
   /**
    * Returns the type.
    * @return String
    */
   public String getType()
   {
      return this.type;
   }

   /**
    * Sets the type.
    * @param type The type to set
    */
   public void setType(String type)
   {
      this.type = type;
   }

   /**
    * Returns the uRI.
    * @return URI
    */
   public URI getURI()
   {
      return this.uRI;
   }

   /**
    * Sets the uRI.
    * @param uRI The uRI to set
    */
   public void setURI(URI uRI)
   {
      this.uRI = uRI;
   }
   
   public byte[] encodeXML(String encoding, String lineEnd)
   {
      XMLCreator creator = new XMLCreator(encoding, lineEnd);
      creator.openTag(Namespace.getNamespace()+this.name);
      // The URI is written in its ASCII form with no "&amp;" conversion, unlike Reference.
      if(this.uRI != null) creator.addAttribute("URI", this.uRI.toASCIIString());
      if(this.type != null) creator.addAttribute("Type", this.type);  
      creator.closeOpenTag();
      return creator.toXMLString();  
   }
   
   public static RetrievalMethod decode(Node nd) throws XMLDecoderException, DOMException, URISyntaxException
   {
      RetrievalMethod retrievalMethod = new RetrievalMethod();
      retrievalMethod.setNode(nd);
      
      NamedNodeMap map = nd.getAttributes();
      Node node = null;
      // An invalid URI attribute is not given a fallback here: URISyntaxException goes to the
      // caller.
      if((node = map.getNamedItem("URI")) != null)
         retrievalMethod.setURI(new URI(map.getNamedItem("URI").getNodeValue()));
      if((node = map.getNamedItem("Type")) != null)
         retrievalMethod.setType(map.getNamedItem("Type").getNodeValue());
      
      return retrievalMethod;
   }
}
