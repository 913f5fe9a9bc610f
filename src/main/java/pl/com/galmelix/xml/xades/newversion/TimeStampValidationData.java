/*
 * Represents a TimeStampValidationData element holding optional certificate values, revocation
 * values, an Id and a URI. encodeXML always writes the element itself under the xadesv141 prefix
 * with its namespace declaration, and passes the caller's elementPrefix only to the nested
 * CertificateValues and RevocationValues. decode reads the Id and URI attributes, parses the URI,
 * and fills the two value fields from children matched by local name.
 */
package pl.com.galmelix.xml.xades.newversion;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.RevocationValues;

/**
 * <p>Reprezentuje element XML TimeStampValidationData</p>
 * 
 * <code><xadesv141:TimeStampValidationData><br>
 *   ...<br>
 * </xadesv141:TimeStampValidationData></code>
 */
public class TimeStampValidationData extends
		XMLComplexElement {

	public static final String name = "TimeStampValidationData";
	public static String nameSpace141 = "xadesv141:"; 
	
	private RevocationValues revocationValues = null;
	
	private CertificateValues certificateValues = null;
	
	/**
	 * Held as a parsed URI; decode builds it from the URI attribute, and encoding writes it back
	 * in ASCII form.
	 */
	private URI uri = null;
	
	private String id = null;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public URI getURI(){
		return uri;
	}
	
	public void setURI(URI uri){
		this.uri = uri;
	}

	public CertificateValues getCertificateValues() {
		return certificateValues;
	}

	public void setCertificateValues(
			CertificateValues certificateValues) {
		this.certificateValues = certificateValues;
	}

	public RevocationValues getRevocationValues() {
		return revocationValues;
	}

	public void setRevocationValues(RevocationValues revocationValues) {
		this.revocationValues = revocationValues;
	}

	/**
	 * Fixes the element name; the elementPrefix argument does not affect the prefix of the wrapper
	 * element.
	 */
	public byte[] encodeXML(String elementPrefix, String prefix,
			String newLine) {
		return encodeXML(elementPrefix, "TimeStampValidationData", prefix, newLine);
	}

	/**
	 * metoda zwracajaca bufor bajtow z postacia calego elementu jako XML
	 * 
	 * @param elementPrefix -  prefiks elementu
	 * @param elementName -  nazwa elementu
	 * @param prefix  - wciecie elementu
	 * @param newLine  - nowa linia
	 * 
	 * @return bufor bajtow zawierajacy zawartosc elementu XML
	 */
	public byte[] encodeXML(String elementPrefix, String elementName, String prefix,
			String newLine) {
		XMLCreator smb = new XMLCreator(prefix, newLine);
		String sufix = "xadesv141:";
		smb.openTag(sufix + elementName);
		// Strips the trailing colon for the declaration: "xadesv141:" without its last character
		// gives xmlns:xadesv141.
		smb.addAttribute("xmlns" + ":" + sufix.substring(0, sufix.length() - 1), "http://uri.etsi.org/01903/v1.4.1#");
		// Id atrybut
		if (this.getId() != null) {
			smb.addAttribute("Id", this.getId());
		}
		if (this.getURI() != null) {
			// toASCIIString percent-encodes any non-ASCII characters, so the written attribute may
			// differ from the decoded text.
			smb.addAttribute("URI", this.getURI().toASCIIString());
		}
		smb.closeTag(true);
		// Certificate values are always written before revocation values, whatever their order in
		// the decoded source.
		if(certificateValues != null){
			smb.addXML(this.certificateValues.encodeXML(elementPrefix, prefix, newLine));
		}
		
		if(revocationValues != null){
			smb.addXML(this.revocationValues.encodeXML(elementPrefix, prefix, newLine));
		}
		
		// The closing name uses the same fixed prefix as the opening tag.
		smb.closeCreatedTag(sufix + elementName);
		return smb.toXMLString();
	}
	
	/**
	 * Tworzy element TimeStampValidationData z drzewa
	 * 
	 * @param domNode - element TimeStampValidationData @see org.w3c.dom.Node
	 * 
	 * @return element @see TimeStampValidationData
	 * 
	 * @throws XMLDecoderException
	 * @throws DOMException
	 * @throws URISyntaxException
	 */
	public static TimeStampValidationData decode(Node domNode, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		TimeStampValidationData tsvd = new TimeStampValidationData();
		tsvd.setNode(domNode);
		tsvd.setVersion(version);
		NamedNodeMap namedMap = domNode.getAttributes();
		Node node = null;
		if ((node = namedMap.getNamedItem("Id")) != null) {
			tsvd.setId(node.getNodeValue());
		}
		if ((node = namedMap.getNamedItem("URI")) != null) {
			// A malformed URI value makes the URI constructor throw URISyntaxException, which ends
			// decoding and is passed to the caller.
			tsvd.setURI(new URI(node.getNodeValue()));
		}
		NodeList nl = domNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// Only RevocationValues and CertificateValues children are kept. Text nodes and other
			// elements are skipped, and a repeated child replaces the earlier one.
			if (nl.item(i).getLocalName() == null) {
			} else if (nl.item(i).getLocalName().equals("RevocationValues")) {
				RevocationValues revocationValues = null;
				revocationValues = RevocationValues.decode(nl.item(i), version);
				tsvd.setRevocationValues(revocationValues);
			} else if (nl.item(i).getLocalName().equals("CertificateValues")) {
				CertificateValues certificateValues = null;
				certificateValues = CertificateValues.decode(nl.item(i), version);
				tsvd.setCertificateValues(certificateValues);
			}
		}
		// Evaluated after the loop; any child node, whitespace text included, is enough to pass.
		if (nl.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>No TimeStampValidationData node");
		}

		return tsvd;
	}
	
	
}
