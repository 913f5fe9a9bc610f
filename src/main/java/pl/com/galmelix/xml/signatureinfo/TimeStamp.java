/*
 * Maps a TimeStamp element to an object with an optional URI attribute and with GMTTime and
 * TimeStampingCertificate children. Its structure matches ArchiveTimeStamp element for element,
 * and only the element name differs. TimeStampList uses that name to tell the two apart. encodeXML
 * writes the attribute, then the time, then the certificate, and decode fills the same fields from
 * a DOM node.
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

public class TimeStamp extends XMLComplexElement {

	public static String name = "TimeStamp";

	private GMTTime gmtTime = null;

	private TimeStampingCertificate timeStampingCertificate = null;

	/**
	 * Optional URI attribute of the TimeStamp element.
	 */
	private URI uri = null;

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
	 * gmtTime and timeStampingCertificate must both be set, since neither is null-checked here.
	 * The URI attribute is written through toASCIIString, so any non-ASCII characters are
	 * percent-escaped.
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
		xc.closeCreatedTag(name);
		return xc.toXMLString();
	}

	public static TimeStamp decode(Node node) throws XMLDecoderException {
		try {
			TimeStamp timeStamp = new TimeStamp();
			timeStamp.setNode(node);

			NamedNodeMap map = node.getAttributes();
			Node tempNode = null;
			// An attribute that java.net.URI cannot parse raises URISyntaxException, which is
			// caught below and reported as a decoding error.
			if (map.getNamedItem("URI") != null) {
				timeStamp.setURI( new URI(map.getNamedItem("URI").getNodeValue()) );
			}

			NodeList childs = node.getChildNodes();
			// Children without a local name are skipped and unrelated elements are ignored. For a
			// repeated child, the last one decoded is kept.
			for (int k = 0; k < childs.getLength(); k++) {
				if (childs.item(k).getLocalName() != null) {
					if (childs.item(k).getLocalName().equals("GMTTime")) {
						tempNode = childs.item(k);
						timeStamp.setGMTTime(GMTTime
								.decode(tempNode));
						tempNode = null;
						continue;
					}
					if (childs.item(k).getLocalName().equals(
							TimeStampingCertificate.name)) {
						tempNode = childs.item(k);
						timeStamp
								.setTimeStampingCertificate(TimeStampingCertificate
										.decode(tempNode));
						tempNode = null;
						continue;
					}
				}
			}
			return timeStamp;
		} catch (Exception e) {
			// Every failure, whatever its cause, yields this same message naming the TimeStamp
			// element.
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}

	}

}
