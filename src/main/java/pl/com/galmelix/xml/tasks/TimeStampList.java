/*
 * Collects TimeStamp elements, kept in the inherited elements list, and ArchiveTimeStamp elements,
 * kept in a separate list, under one TimeStampList element. encodeXML writes all time stamps first
 * and all archive time stamps after them, so decoding and re-encoding regroups the two kinds. For
 * example, the input TimeStamp, ArchiveTimeStamp, TimeStamp comes out as TimeStamp, TimeStamp,
 * ArchiveTimeStamp.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.signatureinfo.ArchiveTimeStamp;

public class TimeStampList extends XMLBaseArrayElements {

	public static final String name = "TimeStampList";

	/** Archive time stamps, written after the TimeStamp elements. */
	private java.util.ArrayList archiveTimeStamps = new java.util.ArrayList();

	/**
	 * Returns a new array on each call, so changing its slots leaves the list untouched; the
	 * objects themselves are shared.
	 */
	public ArchiveTimeStamp[] getArchiveTimeStamps() {
		ArchiveTimeStamp[] tmp = new ArchiveTimeStamp[archiveTimeStamps.size()];
		return (ArchiveTimeStamp[]) archiveTimeStamps.toArray(tmp);
	}

	public void addArchiveTimeStamp(ArchiveTimeStamp item) {
		archiveTimeStamps.add(item);
	}

	/**
	 * The typed toArray needs every entry in elements to be a TimeStamp; decode adds only
	 * TimeStamp objects there.
	 */
	public TimeStamp[] getTimeStamps() {

		TimeStamp[] timeStamps = new TimeStamp[this.elements.size()];
		return (TimeStamp[]) this.elements.toArray(timeStamps);

	}

	public byte[] encodeXML(String name_space) {
		XMLCreator encoder = new XMLCreator(name_space);

		encoder.createTag("TimeStampList",ENCODINGE_END_LINE);

		TimeStamp[] timeStamps = getTimeStamps();
		for (int i = 0; i < timeStamps.length; i++) {

			encoder.addXML(timeStamps[i].encodeXML(new StringBuffer().append(
					name_space).toString()));

		}
		ArchiveTimeStamp[] archive = getArchiveTimeStamps();
		for (int i = 0; i < archive.length; i++) {
			encoder.addXML(archive[i].encodeXML(name_space, null));
		}

		encoder.closeCreatedTag("TimeStampList");
		return encoder.toXMLString();
	}

	/**
	 * Decodes a TimeStampList element from a DOM node.
	 * 
	 * @param node
	 *            the TimeStampList node
	 * @return decoded TimeStampList object
	 * @exception Exception
	 *                if the node has no children
	 */
	public static TimeStampList decode(org.w3c.dom.Node node) throws Exception {

		TimeStampList timeStampList = new TimeStampList();
		timeStampList.setNode(node);
		/* Get the children org.w3c.dom.Nodes */
		org.w3c.dom.NodeList nodeList = node.getChildNodes();
		/* Parse nodesNodeList */
		for (int i = 0; i < nodeList.getLength(); i++) {

			// Children are matched by local name and decoded in document order, which keeps the
			// order within each kind; unknown names and text nodes are skipped.
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals("TimeStamp")) {

					pl.com.galmelix.xml.tasks.TimeStamp value = null;
					value = pl.com.galmelix.xml.tasks.TimeStamp.decode(nodeList
							.item(i));
					timeStampList.addElement(value);

				} else if (nodeList.item(i).getLocalName().equals(ArchiveTimeStamp.name)) {
					timeStampList.addArchiveTimeStamp(ArchiveTimeStamp.decode(nodeList.item(i)));
				}
			}

		}
		if (nodeList.getLength() == 0) {

			throw new Exception("XML Decoding Error =>No TimeStampList node");

		}

		return timeStampList;

	}

}
