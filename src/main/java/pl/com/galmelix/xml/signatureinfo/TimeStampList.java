/*
 * Holds the TimeStamp and ArchiveTimeStamp entries of a TimeStampList element in two separate
 * lists. decode sorts each child into one of the lists by its element name. encodeXML writes the
 * list element back with all TimeStamps first and all ArchiveTimeStamps after, so the order in
 * which the two kinds were mixed is not kept. When both lists are empty, encodeXML writes no tag.
 */
package pl.com.galmelix.xml.signatureinfo;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class TimeStampList extends XMLComplexElement {

	public static String name = "TimeStampList";

	/**
	 * Raw list of TimeStamp objects. setTimeStamps replaces it wholesale, and getTimeStamps copies
	 * it into a TimeStamp array, which fails with ArrayStoreException if the list holds anything
	 * else.
	 */
	private ArrayList timeStamps = new ArrayList();
	private ArrayList<ArchiveTimeStamp> archivTs = new ArrayList<>();

	/**
	 * @return Returns the timeStamps.
	 */
	public TimeStamp[] getTimeStamps() {
		TimeStamp[] tmp = new TimeStamp[timeStamps.size()];
		tmp = (TimeStamp[]) timeStamps.toArray(tmp);
		return tmp;
	}

	/**
	 * @param timeStamps
	 *            The timeStamps to set.
	 */
	public void setTimeStamps(ArrayList timeStamps) {
		this.timeStamps = timeStamps;
	}

	/**
	 * @return Returns the archiveTimeStamps.
	 */
	public ArchiveTimeStamp[] getArchiveTimeStamps() {
		ArchiveTimeStamp[] tmp = new ArchiveTimeStamp[archivTs.size()];
		tmp = archivTs.toArray(tmp);
		return tmp;
	}

	public void addArchiveTimeStamp(ArchiveTimeStamp item) {
		archivTs.add(item);
	}

    public void addTimeStamp(TimeStamp item) {
        timeStamps.add(item);
    }
    
	public byte[] encodeXML(String encoding, String encodeFormat) {
		XMLCreator xc = new XMLCreator(encoding, encodeFormat);
		// With no TimeStamps and one ArchiveTimeStamp, for example, the tag is still written. Only
		// when both counts are zero is no element written, so an enclosing SignatureInfo then gets
		// no TimeStampList tag from it.
		if (timeStamps.size() > 0 || archivTs.size() > 0) {
			xc.createTag(TimeStampList.name, ENCODINGE_END_LINE);
			for (int k = 0; k < getTimeStamps().length; k++) {
			    xc.addXML(getTimeStamps()[k].encodeXML(encoding+"", encodeFormat));
			}
			ArchiveTimeStamp[] archiveTimeStamps = getArchiveTimeStamps();
			for (int k = 0; k < archiveTimeStamps.length; k++) {
				xc.addXML(archiveTimeStamps[k].encodeXML(encoding + "",
						encodeFormat));
			}
			xc.closeCreatedTag(TimeStampList.name);
		}
		return xc.toXMLString();
	}

	public static TimeStampList decode(Node node) throws XMLDecoderException {
		try {
			TimeStampList timeStampList = new TimeStampList();
			timeStampList.setNode(node);

			NodeList childs = node.getChildNodes();
			for (int k = 0; k < childs.getLength(); k++) {
				if (childs.item(k).getLocalName() != null) {
					if (childs.item(k).getLocalName().equals(
							TimeStamp.name)) {
						TimeStamp ts = null;
						ts = TimeStamp.decode(childs.item(k));
						// decode adds straight to the private field rather than calling
						// addTimeStamp, which works because this static method is inside the
						// class.
						timeStampList.timeStamps.add(ts);
					}

					if (childs.item(k).getLocalName().equals(
							ArchiveTimeStamp.name)) {
						ArchiveTimeStamp ts = null;
						ts = ArchiveTimeStamp.decode(childs.item(k));
						timeStampList.addArchiveTimeStamp(ts);
					}
				}
			}
			return timeStampList;
		} catch (Exception e) {
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}

	}
}
