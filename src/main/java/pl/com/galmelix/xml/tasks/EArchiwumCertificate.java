/*
 * Decodes an EArchiwumCertificate element into the fields inherited from AbstractCertificateType
 * and encodes it back under this element name. decode reads the certificateType attribute, then
 * walks the child elements and hands each of six recognised child names to that type's own
 * decoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

public class EArchiwumCertificate extends AbstractCertificateType {

	public static final String name = "EArchiwumCertificate";
	 
	public byte[] encodeXML(String prefix, String nameSpace){
		return encodeXML(EArchiwumCertificate.name,prefix,nameSpace);
	}
	public static EArchiwumCertificate decode(Node node) throws XMLDecoderException{
		EArchiwumCertificate eArchiwumCertificate = new EArchiwumCertificate();
		eArchiwumCertificate.setNode(node);
		NamedNodeMap namedNodeMap = node.getAttributes();
		Node n = null;
		// The attribute is optional; without it the certificate type is not set.
		n = namedNodeMap.getNamedItem("certificateType");
		if(n != null){
			eArchiwumCertificate.setCertificateType(n.getNodeValue());
		}
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			// There is no break, so every child is examined. If a child name repeats, the later
			// one replaces the earlier value, and unknown names are ignored.
			if(nodeList.item(i).getLocalName().equals(Subject.name)){
				Subject s = null;
				s = Subject.decode(nodeList.item(i));
				eArchiwumCertificate.setSubject(s);
			} else if(nodeList.item(i).getLocalName().equals(Issuer.name)){
				Issuer i1 = null;
				i1 = Issuer.decode(nodeList.item(i));
				eArchiwumCertificate.setIssuer(i1);
			} else if(nodeList.item(i).getLocalName().equals(Serial.name)){
				Serial s = null;
				s = Serial.decode(nodeList.item(i));
				eArchiwumCertificate.setSerial(s);
			} else if(nodeList.item(i).getLocalName().equals(ValidFrom.name)){
				ValidFrom vf = null;
				vf = ValidFrom.decode(nodeList.item(i));
				eArchiwumCertificate.setValidFrom(vf);
			} else if(nodeList.item(i).getLocalName().equals(ValidTo.name)){
				ValidTo vt = null;
				vt = ValidTo.decode(nodeList.item(i));
				eArchiwumCertificate.setValidTo(vt);
			} else if(nodeList.item(i).getLocalName().equals(Base64Binary.name)){
				Base64Binary b64 = null;
				b64 = Base64Binary.decode(nodeList.item(i));
				eArchiwumCertificate.setBase64Binary(b64);
			}
		}
		// Only a node with no children throws; missing individual parts leave their fields null.
		if(nodeList.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>"+"No "+EArchiwumCertificate.name+" node");
		}
		return eArchiwumCertificate;
	}
}
