/*
 * Represents the SignedDataExport element, which holds a single URI or Base64Binary child. decode
 * fills the inherited DataObject fields from a DOM node, and encodeXML emits them under this
 * element's name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Klasa SignedDataExport zawiera pojedynczy element, wybrany spośród elementów URI lub Base64Binary.
 *
 */
public class SignedDataExport extends DataObject{

    public final static String name = "SignedDataExport";

	public SignedDataExport(){}
    public byte[] encodeXML( String spaces, String tag ) 
    {
        return encodeXML(name, spaces, tag);
    }

    public static SignedDataExport decode( Node node ) throws Exception
    {
        
        SignedDataExport signedDataExport = new SignedDataExport();
        signedDataExport.setNode(node);

        NodeList nodes = node.getChildNodes();

        // Children are scanned in document order, and the first URI or Base64Binary element ends
        // the scan; any later one is ignored.
        for (int i=0;i<nodes.getLength();i++)
        {
            if (nodes.item(i).getLocalName() != null)
            {
                if (nodes.item(i).getLocalName().equals("URI"))
                {
                    URI uri = null;
                    uri = URI.decode(nodes.item(i));
                    signedDataExport.setURI(uri);
                    break;
                }
                else if (nodes.item(i).getLocalName().equals("Base64Binary"))
                {
                    Base64Binary base64Binary = null;
                    base64Binary = Base64Binary.decode(nodes.item(i));
                    signedDataExport.setBase64Binary(base64Binary);
                    break;
                }

            }
        }

        // Rejects only a node with no children; a body of unrecognised elements or whitespace
        // returns an instance with neither field set.
        if (nodes.getLength() == 0)
            throw new Exception("XML Decoding Error =>No " + name + " node");
        
        return signedDataExport;
    }
}
