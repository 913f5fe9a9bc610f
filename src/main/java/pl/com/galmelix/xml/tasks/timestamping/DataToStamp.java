/*
 * Reads and writes the DataToStamp element. Its content is a single URI or Base64Binary child,
 * kept in the inherited DataObject fields, and encoding is passed to DataObject with this
 * element's name.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;

/**
 * Data to be time-stamped, given by URI or as Base64Binary.
 */
public class DataToStamp extends DataObject {

	public static final String name = "DataToStamp";

	public byte[] encodeXML(String prefix, String nameSpace) {
		return this.encodeXML(DataToStamp.name, prefix, nameSpace);
	}

	/**
	 * The first URI or Base64Binary child wins.
	 */
	public static DataToStamp decode(Node node) throws XMLDecoderException {
		DataToStamp value = new DataToStamp();
		value.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// Nodes with a null local name, such as whitespace text, are skipped. The loop stops at
		// the first URI or Base64Binary, so at most one of the two fields is set.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getLocalName() == null) {
				continue;
			}
			if (nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)) {
				value.setURI(pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i)));
				break;
			}
			if (nodeList.item(i).getLocalName().equals(Base64Binary.name)) {
				value.setBase64Binary(Base64Binary.decode(nodeList.item(i)));
				break;
			}
		}
		// The raw child count is tested, so whitespace-only content passes and yields an object
		// with neither field set.
		if (nodeList.getLength() == 0) {
			throw new XMLDecoderException("XML Decoding Error =>" + "No " + DataToStamp.name + " node");
		}
		return value;
	}
}
