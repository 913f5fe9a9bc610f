package pl.com.galmelix.xml.xmldsig;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * XMLDSIG Reference element. Encoding writes the optional Id, URI and Type attributes, then the
 * children in a fixed order: Transforms (if set), DigestMethod, DigestValue.
 */
public class Reference extends XMLComplexElement
{
   public static final String name = "Reference";
   
   private String id = null;
   private URI uRI = null;
   private String type = null;
   private Transforms transforms = null;
   private DigestMethod digestMethod = null;
   private DigestValue digestValue = null;

   /**
    * Returns the transforms.
    * @return Transforms
    */
   public Transforms getTransforms()
   {
      return this.transforms;
   }

   /**
    * Sets the transforms.
    * @param transforms The transforms to set
    */
   public void setTransforms(Transforms transforms)
   {
      this.transforms = transforms;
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
    * Returns the digestMethod.
    * @return DigestMethod
    */
   public DigestMethod getDigestMethod()
   {
      return this.digestMethod;
   }

   /**
    * Sets the digestMethod.
    * @param digestMethod The digestMethod to set
    */
   public void setDigestMethod(DigestMethod digestMethod)
   {
      this.digestMethod = digestMethod;
   }

   /**
    * Returns the digestValue.
    * @return DigestValue
    */
   public DigestValue getDigestValue()
   {
      return this.digestValue;
   }

   /**
    * Sets the digestValue.
    * @param digestValue The digestValue to set
    */
   public void setDigestValue(DigestValue digestValue)
   {
      this.digestValue = digestValue;
   }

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
    * Returns the URI.
    * @return URI
    */
   public URI getURI()
   {
      return this.uRI;
   }

   /**
    * Sets the URI.
    * @param uRI The URI to set
    */
   public void setURI(URI uRI)
   {
      this.uRI = uRI;
   }
   
   public byte[] encodeXML(String encoding, String lineEnd)
   {
      XMLCreator creator = new XMLCreator(encoding, lineEnd);
      creator.openTag(Namespace.getNamespace()+this.name);
      
      if(this.id != null) 
         creator.addAttribute("Id", this.id);
      
      if(this.uRI != null)
      {
         //konwersja & --> &amp;
         if(this.uRI.toASCIIString().contains("&") && !this.uRI.toASCIIString().contains("&amp;"))
         {
            String tmp = this.uRI.toASCIIString().replace("&", "&amp;");
            
            try
            {
               // The escaped form replaces this.uRI itself, so the object keeps "&amp;" after
               // encoding. If parsing fails, the stack trace is printed and the unescaped URI is
               // written.
               this.uRI = new URI(tmp);
            } catch (URISyntaxException e)
            {
               e.printStackTrace();
            }
         }
         creator.addAttribute("URI", this.uRI.toASCIIString());
      }
      
      if(this.type != null)
         creator.addAttribute("Type", this.type);
      
      creator.closeTag(XMLComplexElement.ENCODINGE_END_LINE);
      
      if(this.transforms != null)
         creator.addXML(this.transforms.encodeXML(""+encoding, lineEnd));
         
      // DigestMethod and DigestValue are written without a null check, so both must be set before
      // encoding or this throws NullPointerException.
      creator.addXML(this.digestMethod.encodeXML(""+encoding, lineEnd));
      
      creator.addXML(this.digestValue.encodeXML(""+encoding, lineEnd));

      creator.closeCreatedTag(Namespace.getNamespace()+this.name);
      
      return creator.toXMLString();
   }

   public static Reference decode(Node nd) throws XMLDecoderException, DOMException, URISyntaxException
   {
      Reference reference = new Reference();
      reference.setNode(nd);
      
      NamedNodeMap map = nd.getAttributes();
      Node node = null;
         
      if((node = map.getNamedItem("Id")) != null)
         reference.setId(map.getNamedItem("Id").getNodeValue());
      
      if((node = map.getNamedItem("URI")) != null)
      {
         try
         {
            String nodeValue = map.getNamedItem("URI").getNodeValue();
            
            //konwersja &amp; --> &
            if(nodeValue.contains("&amp;"))
               nodeValue = nodeValue.replace("&amp;", "&");
            
            reference.setURI(new URI(nodeValue));
         }catch(URISyntaxException e)
         {
            // Fallback builds a path-only URI from the raw attribute value, which still holds
            // "&amp;"; the constructor quotes illegal characters. A failure here still propagates
            // as URISyntaxException.
            reference.setURI(new URI(null, null, map.getNamedItem("URI").getNodeValue(), null));
         }
      }
      
      if((node = map.getNamedItem("Type")) != null)
         reference.setType(map.getNamedItem("Type").getNodeValue());
      
      NodeList nodes = nd.getChildNodes();
      // Children are matched by local name in any namespace. Text nodes have a null local name and
      // are skipped. A repeated child overwrites the earlier one.
      for(int i=0; i<nodes.getLength(); i++)
      {
         if(nodes.item(i).getLocalName() != null)
         {
            if(nodes.item(i).getLocalName().equals("DigestMethod"))
               reference.setDigestMethod(DigestMethod.decode(nodes.item(i)));
            else if(nodes.item(i).getLocalName().equals("DigestValue"))
               reference.setDigestValue(DigestValue.decode(nodes.item(i)));
            else if(nodes.item(i).getLocalName().equals("Transforms"))
               reference.setTransforms(Transforms.decode(nodes.item(i)));
         }
      }

      // Fails only when there are no child nodes at all. A Reference holding only whitespace
      // decodes with null digest fields.
      if(nodes.getLength() == 0)
         throw new XMLDecoderException("XML Decoding Error =>No Reference node");
      
      return reference;
   }
}
