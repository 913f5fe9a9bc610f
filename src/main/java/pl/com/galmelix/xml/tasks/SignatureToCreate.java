/*
 * Models the SignatureToCreate element, whose content is either a URI or a Base64Binary child.
 * decode fills an instance from a DOM node through the inherited DataObject setters. encodeXML
 * writes it back by passing the value of the name constant to the inherited three-argument
 * encoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Klasa SignatureToCreate.
 * Podklasa SignatureToCreate zawiera pojedynczy element, wybrany spośród elementów URI lub Base64Binary przekazujący w postaci, odpowiednio,
 * identyfikatora bądź dokumentu Base64 dokument elektroniczny, którego podpis zostanie złożony.
 *
 */
public class SignatureToCreate extends DataObject
{

    public final static String name = "SignatureToCreate";

	public SignatureToCreate(){}

    public byte[] encodeXML( String spaces, String tag ) 
    {
        return encodeXML(name, spaces, tag);
    }

    public static SignatureToCreate decode( Node node ) throws Exception
    {
        SignatureToCreate signatureToCreate = new SignatureToCreate();
        signatureToCreate.setNode(node);

        NodeList nodes = node.getChildNodes();

        for (int i=0;i<nodes.getLength();i++)
        {
            // Non-element children such as whitespace text return a null local name and are
            // skipped, so indentation between tags does not matter.
            if (nodes.item(i).getLocalName() != null)
            {
                if (nodes.item(i).getLocalName().equals("URI"))
                {
                    URI uri = null;
                    uri = URI.decode(nodes.item(i));
                    signatureToCreate.setURI(uri);
                    // The scan stops at the first match, so if both URI and Base64Binary appear,
                    // only the earlier one in document order is kept.
                    break;
                }
                else if (nodes.item(i).getLocalName().equals("Base64Binary"))
                {
                    Base64Binary base64Binary = null;
                    base64Binary = Base64Binary.decode(nodes.item(i));
                    signatureToCreate.setBase64Binary(base64Binary);
                    break;
                }

            }
        }

        // Only an element with no child nodes at all is rejected; a whitespace-only body still
        // counts as a child and passes.
        if (nodes.getLength() == 0)
            throw new Exception("XML Decoding Error =>No " + name + " node");
        
        return signatureToCreate;
    }
}
