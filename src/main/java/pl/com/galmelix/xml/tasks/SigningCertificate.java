/*
 * Decodes the SigningCertificate element, which describes the certificate used for a signature,
 * into the fields inherited from AbstractCertificateType, and encodes it back under this element's
 * name. decode reads the optional certificateType attribute. It then dispatches each child element
 * by local name to the matching decoder: Subject, Issuer, Serial, ValidFrom, ValidTo or
 * Base64Binary.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

/**
 * 
 * Atrybut SigningCertificate:
 * pole certificateType określa typ certyfikatu.
 * Klasa SigningCertificate:
 * Podklasa SigningCertificate opisuje certyfikat użyty podczas podpisu.
 *
 */
public class SigningCertificate extends AbstractCertificateType{

    public final static String name = "SigningCertificate";

	public SigningCertificate() { super(); }

    public byte[] encodeXML( String spaces, String tag ) 
    {
        return encodeXML(name, spaces, tag);
    }

    public static SigningCertificate decode( Node node ) throws XMLDecoderException
    {
        SigningCertificate signingCertificate = new SigningCertificate();
        signingCertificate.setNode(node);

        NamedNodeMap attrs = node.getAttributes();

        // The attribute is optional; when it is absent, the certificate type is left unchanged.
        if (attrs.getNamedItem("certificateType") != null)
            signingCertificate.setCertificateType(attrs.getNamedItem("certificateType").getNodeValue());

        NodeList nodes = node.getChildNodes();

        // Unlike the single-choice DataObject decoders, this loop does not break, so every
        // recognised child is decoded. A repeated element overwrites the earlier one, leaving the
        // last in document order, and unknown elements and text nodes are ignored.
        for (int i=0;i<nodes.getLength();i++)
        {
            if (nodes.item(i).getLocalName() != null)
            {
                if (nodes.item(i).getLocalName().equals("Subject"))
                {
                    Subject subject = null;
                    subject = Subject.decode(nodes.item(i));
                    signingCertificate.setSubject(subject);
               }
                else if (nodes.item(i).getLocalName().equals("Issuer"))
                {
                    Issuer issuer = null;
                    issuer = Issuer.decode(nodes.item(i));
                    signingCertificate.setIssuer(issuer);
                }
                else if (nodes.item(i).getLocalName().equals("Serial"))
                {
                    Serial serial = null;
                    serial = Serial.decode(nodes.item(i));
                    signingCertificate.setSerial(serial);
                }
                else if (nodes.item(i).getLocalName().equals("ValidFrom"))
                {
                    ValidFrom validFrom = null;
                    validFrom = ValidFrom.decode(nodes.item(i));
                    signingCertificate.setValidFrom(validFrom);
                }
                else if (nodes.item(i).getLocalName().equals("ValidTo"))
                {
                    ValidTo validTo = null;
                    validTo = ValidTo.decode(nodes.item(i));
                    signingCertificate.setValidTo(validTo);
                }
                else if (nodes.item(i).getLocalName().equals("Base64Binary"))
                {
                    Base64Binary base64Binary = null;
                    base64Binary = Base64Binary.decode(nodes.item(i));
                    signingCertificate.setBase64Binary(base64Binary);
               }
            }
        }

        // Only a node without any children is rejected, so an element carrying just the
        // certificateType attribute fails to decode even though the attribute was read.
        if (nodes.getLength() == 0)
            throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
        
        return signingCertificate;
    }
}
