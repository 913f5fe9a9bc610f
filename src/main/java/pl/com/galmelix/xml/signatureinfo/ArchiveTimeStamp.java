/*
 * Maps an ArchiveTimeStamp XML element to and from an object that holds an optional URI attribute,
 * a GMTTime child and a TimeStampingCertificate child. encodeXML writes the start tag with the
 * attribute, then the two children in a fixed order, then the end tag. decode walks a DOM node's
 * children and fills the same fields through the setters. After a decode and encode, the children
 * always come out time first and certificate second, whatever order the input had.
 */
package pl.com.galmelix.xml.signatureinfo;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;

public class ArchiveTimeStamp extends XMLComplexElement {

	public static String name = "ArchiveTimeStamp";

	private URI uri = null;

	private GMTTime gmtTime = null;

	private TimeStampingCertificate timeStampingCertificate = null;

	/**
	 * @return Returns the gmtTime.
	 */
	public GMTTime getGMTTime() {
		return this.gmtTime;
	}

	/**
	 * @param gmtTime
	 *            The gmtTime to set.
	 */
	public void setGMTTime(GMTTime gmtTime) {
		this.gmtTime = gmtTime;
	}

	/**
	 * @return Returns the timeStampingCertificate.
	 */
	public TimeStampingCertificate getTimeStampingCertificate() {
		return this.timeStampingCertificate;
	}

	/**
	 * @param timeStampingCertificate
	 *            The timeStampingCertificate to set.
	 */
	public void setTimeStampingCertificate(
			TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}

	/**
	 * @return Returns the uri.
	 */
	public URI getURI() {
		return this.uri;
	}

	/**
	 * @param uri
	 *            The uri to set.
	 */
	public void setURI(URI uri) {
		this.uri = uri;
	}

	/**
	 * Both gmtTime and timeStampingCertificate must be set before this is called, because each is
	 * encoded without a null check. Only the URI attribute is optional. It is written through
	 * toASCIIString, so any non-ASCII characters come out percent-escaped.
	 */
	public byte[] encodeXML(String encoding, String encodeFormat) {
		XMLCreator xc = new XMLCreator(encoding, encodeFormat);
		xc.openTag(this.name);
		if (this.uri != null) {
			xc.addAttribute("URI", uri.toASCIIString());
		}
		xc.closeTag(XMLComplexElement.ENCODINGE_END_LINE);

		xc.addXML(this.gmtTime.encodeXML(encoding + "", encodeFormat));
		xc.addXML(this.timeStampingCertificate.encodeXML(encoding + "",
				encodeFormat));
		xc.closeCreatedTag(ArchiveTimeStamp.name);
		return xc.toXMLString();
	}

	public static ArchiveTimeStamp decode(Node node) throws XMLDecoderException {
		try {
			ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
			archiveTimeStamp.setNode(node);

			NamedNodeMap map = node.getAttributes();
			Node tempNode = null;
			// A URI attribute that java.net.URI cannot parse throws URISyntaxException, which the
			// catch below turns into an XMLDecoderException.
			if (map.getNamedItem("URI") != null) {
				archiveTimeStamp.setURI( new URI(map.getNamedItem("URI").getNodeValue()) );
			}

			NodeList childs = node.getChildNodes();
			// Text and comment nodes have no local name and are skipped, and elements with other
			// names are ignored. If a GMTTime or certificate child appears twice, the later one
			// overwrites the earlier one.
			for (int k = 0; k < childs.getLength(); k++) {
				if (childs.item(k).getLocalName() != null) {
					if (childs.item(k).getLocalName().equals("GMTTime")) {
						tempNode = childs.item(k);
						archiveTimeStamp.setGMTTime(GMTTime
								.decode(tempNode));
						tempNode = null;
						continue;
					}
					if (childs.item(k).getLocalName().equals(
							TimeStampingCertificate.name)) {
						tempNode = childs.item(k);
						archiveTimeStamp
								.setTimeStampingCertificate(TimeStampingCertificate
										.decode(tempNode));
						tempNode = null;
						continue;
					}
				}
			}
			return archiveTimeStamp;
		} catch (Exception e) {
			// Any failure, including one from a child decoder, becomes this same fixed message
			// naming the element.
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}

	}

}
