/*
 * Decodes the SigningResult element, which reports the outcome of creating a signature. It holds a
 * Result, a Description, the signing certificate, and time-stamping certificates for the signature
 * and for the data. Each child element is matched by local name, handed to its type's decoder, and
 * stored through setters inherited from AbstractResultType. encodeXML writes the same content back
 * under this element's name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingCertificate;

/**
 * 
 * Klasa SigningResult zawiera informacje dotyczące wyniku złożenia podpisu:
 * wynik, opis, certyfikat podpisu oraz certyfikaty znaczników czasu.
 *
 */
public class SigningResult extends AbstractResultType
{

    public final static String name = "SigningResult";

	public SigningResult(){}
    public byte[] encodeXML( String spaces, String tag ) 
    {
        return encodeXML(name, spaces, tag);
    }

    public static SigningResult decode( Node node ) throws XMLDecoderException
    {
        SigningResult signingResult = new SigningResult();
        signingResult.setNode(node);

        NodeList nodes = node.getChildNodes();

        // All children are visited without breaking; a repeated element replaces the earlier
        // value, and unrecognised elements are skipped.
        for (int i=0;i<nodes.getLength();i++)
        {
            if (nodes.item(i).getLocalName() != null)
            {
                if (nodes.item(i).getLocalName().equals("Result"))
                {
                    Result result = null;
                    result = Result.decode(nodes.item(i));
                    signingResult.setResult(result);
                }
                else if (nodes.item(i).getLocalName().equals("Description"))
                {
                    Description description = null;
                    description = Description.decode(nodes.item(i));
                    signingResult.setDescription(description);
                }
                else if (nodes.item(i).getLocalName().equals(SigningCertificate.name))
                {
                    SigningCertificate signingCertificate = null;
                    signingCertificate = SigningCertificate.decode(nodes.item(i));
                    signingResult.setSigningCertificate(signingCertificate);
                }
                else if (nodes.item(i).getLocalName().equals("TimeStampingCertificate"))
                {
                    TimeStampingCertificate timeStampingCertificate = null;
                    timeStampingCertificate = TimeStampingCertificate.decode(nodes.item(i));
                    signingResult.setTimeStampingCertificate(timeStampingCertificate);
                }
                else if (nodes.item(i).getLocalName().equals("DataTimeStampingCertificate"))
                {
                	DataTimeStampingCertificate dataTimeStampingCertificate = null;
                	dataTimeStampingCertificate = DataTimeStampingCertificate.decode(nodes.item(i));
                	signingResult.setDataTimeStampingCertificate(dataTimeStampingCertificate);
                }
            }
        }

        // Only an element with no child nodes is rejected; an element with children but no Result
        // still decodes.
        if (nodes.getLength() == 0)
            throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
        return signingResult;
    }
}
