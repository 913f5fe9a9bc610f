/*
 * Converts a DataTimeStampingItem element to and from XML. decode reads the element's children and
 * fills the DataToStamp, TimeStampToCreate and optional TimeStampingResult fields. encodeXML
 * writes those fields back in that fixed order, inside a start tag that carries the Id attribute.
 * The id and timeStampingResult fields, and setNode and setId, are inherited and shared by both
 * paths.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Time-stamps data: the token of DataToStamp is written to TimeStampToCreate.
 */
public class DataTimeStampingItem extends AbstractTimeStampingItem {

	public final static String name = "DataTimeStampingItem";

	private DataToStamp dataToStamp = null;

	private TimeStampToCreate timeStampToCreate = null;

	public DataToStamp getDataToStamp() {
		return dataToStamp;
	}

	public void setDataToStamp(DataToStamp dataToStamp) {
		this.dataToStamp = dataToStamp;
	}

	public TimeStampToCreate getTimeStampToCreate() {
		return timeStampToCreate;
	}

	public void setTimeStampToCreate(TimeStampToCreate timeStampToCreate) {
		this.timeStampToCreate = timeStampToCreate;
	}

	/**
	 * DataToStamp and TimeStampToCreate must be set; the result is written once the item has run.
	 */
	public byte[] encodeXML(String spaces, String tag) {
		XMLCreator xml = new XMLCreator(spaces, tag);
		xml.openTag(name);
		xml.addAttribute("Id", id);
		xml.closeTag(ENCODINGE_END_LINE);
		// A null dataToStamp or timeStampToCreate throws NullPointerException here, because
		// neither field is checked before encodeXML is called on it.
		xml.addXML(dataToStamp.encodeXML(spaces, tag));
		xml.addXML(timeStampToCreate.encodeXML(spaces, tag));
		if (timeStampingResult != null)
			xml.addXML(timeStampingResult.encodeXML(spaces, tag));
		xml.closeCreatedTag(name);
		return xml.toXMLString();
	}

	/**
	 * Reads the optional Id attribute and the children in any order.
	 */
	public static DataTimeStampingItem decode(Node node) throws Exception {
		DataTimeStampingItem item = new DataTimeStampingItem();
		item.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs.getNamedItem("Id") != null)
			item.setId(attrs.getNamedItem("Id").getNodeValue());
		NodeList nodes = node.getChildNodes();
		// Children are matched by local name, so namespace prefixes do not matter. Text and
		// comment nodes have a null local name and are skipped. Unknown names are ignored, and a
		// repeated element replaces the earlier one.
		for (int i = 0; i < nodes.getLength(); i++) {
			String lName = nodes.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(DataToStamp.name))
				item.setDataToStamp(DataToStamp.decode(nodes.item(i)));
			else if (lName.equals(TimeStampToCreate.name))
				item.setTimeStampToCreate(TimeStampToCreate.decode(nodes.item(i)));
			else if (lName.equals(TimeStampingResult.name))
				item.setTimeStampingResult(TimeStampingResult.decode(nodes.item(i)));
		}
		// Only a node with no child nodes at all is rejected. Whitespace text counts as a child,
		// so an element holding only whitespace returns an item whose child fields are all still
		// null.
		if (nodes.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		return item;
	}
}
