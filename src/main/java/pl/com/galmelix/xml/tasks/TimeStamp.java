/*
 * Models a TimeStamp element with an optional URI attribute and two child elements, a GMTTime and
 * a TimeStampingCertificate, and converts it to and from XML. encodeXML writes the URI attribute
 * only when it is set, then the GMT time followed by the certificate; both children must be set
 * before encoding. decode reads the attribute first, then assigns children by local name in any
 * order.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class TimeStamp extends XMLComplexElement {

	public static final String name = "TimeStamp";
        /**
         * Stored as a String in every case; the java.net.URI overload converts to the ASCII form,
         * so non-ASCII characters end up percent-encoded.
         */
        private String uRI = null;
	private GMTTime gMTTime = null;
        

	private TimeStampingCertificate timeStampingCertificate = null;

	/**
	 * Getter
	 * 
	 * @return GMTTime
	 */
	public GMTTime getGMTTime() {

		return this.gMTTime;

	}

	/**
	 * Setter
	 * 
	 * @param gMTTime
	 */
	public void setGMTTime(GMTTime gMTTime) {

		this.gMTTime = gMTTime;

	}

	/**
	 * Getter
	 * 
	 * @return TimeStampingCertificate
	 */
	public TimeStampingCertificate getTimeStampingCertificate() {

		return this.timeStampingCertificate;

	}

	/**
	 * Setter
	 * 
	 * @param timeStampingCertificate
	 */
	public void setTimeStampingCertificate(
			TimeStampingCertificate timeStampingCertificate) {

		this.timeStampingCertificate = timeStampingCertificate;

	}
        public String getURI() {

		return this.uRI;

	}
        public void setURI(String uRI) {

		this.uRI = uRI;

	}

	/**
	 * Kept in its ASCII form; null leaves the URI unset.
	 */
	public void setURI(java.net.URI uRI) {
		this.uRI = uRI == null ? null : uRI.toASCIIString();
	}

	public byte[] encodeXML(String name_space) {

		XMLCreator encoder = new XMLCreator(name_space);
		encoder.openTag("TimeStamp");
                if (this.uRI!=null){
                    encoder.addAttribute("URI", this.uRI);
                }
                encoder.closeTag(ENCODINGE_END_LINE);

		// Children are written in this fixed order, whatever order decode saw them in.
		encoder.addXML(this.gMTTime.encodeXML(new StringBuffer().append(
				name_space).toString()));
		encoder.addXML(this.timeStampingCertificate.encodeXML(new StringBuffer(
				).append(name_space).toString()));

		encoder.closeCreatedTag("TimeStamp");
		return encoder.toXMLString();
	}

	/**
	 * Decodes a TimeStamp element from a DOM node.
	 * 
	 * @param node
	 *            the TimeStamp node
	 * @return decoded TimeStamp object
	 * @exception Exception
	 *                if the node has no children
	 */
	public static TimeStamp decode(org.w3c.dom.Node node) throws Exception {

		TimeStamp timeStamp = new TimeStamp();
		timeStamp.setNode(node);
		 /*Get Attribute named URI*/
                org.w3c.dom.NamedNodeMap map=node.getAttributes();
                org.w3c.dom.Node tmp_node=null;
                // The attribute is looked up by URI.name, which is "URI", the same name encodeXML
                // writes, so an encoded URI survives a round trip.
                tmp_node=map.getNamedItem(URI.name);
                if (tmp_node!=null){
                    timeStamp.setURI(map.getNamedItem(URI.name).getNodeValue());
                }
                
		/* Get the children org.w3c.dom.Nodes */
		org.w3c.dom.NodeList nodeList = node.getChildNodes();
		/* Parse nodesNodeList */
		for (int i = 0; i < nodeList.getLength(); i++) {

			// There is no break here, unlike TimeSource: every child is examined, and a repeated
			// GMTTime or TimeStampingCertificate replaces the one decoded before it; other names
			// are ignored.
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals("GMTTime")) {

					pl.com.galmelix.xml.tasks.GMTTime value = null;
					value = pl.com.galmelix.xml.tasks.GMTTime.decode(nodeList
							.item(i));
					timeStamp.setGMTTime(value);

				} else if (nodeList.item(i).getLocalName().equals(
						"TimeStampingCertificate")) {

					pl.com.galmelix.xml.tasks.TimeStampingCertificate value = null;
					value = pl.com.galmelix.xml.tasks.TimeStampingCertificate
							.decode(nodeList.item(i));
					timeStamp.setTimeStampingCertificate(value);

				}
			}

		}
		// Only a node with no children at all is rejected; one holding only text passes and leaves
		// both children null.
		if (nodeList.getLength() == 0) {

			throw new Exception("XML Decoding Error =>No TimeStamp node");

		}

		return timeStamp;

	}

}
