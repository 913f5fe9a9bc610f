/*
 * Represents a task that holds two ordered lists of time-stamping items, one for data items and
 * one for signature items. decode sorts each child item into its list by local name. encodeXML
 * writes all data items and then all signature items inside a TimeStampingTask element. Callers
 * add items by mutating the lists returned by the list getters.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 * Task of a task list that time-stamps data and signatures.
 */
public class TimeStampingTask extends XMLComplexElement {

	public final static String name = "TimeStampingTask";

	/**
	 * Raw list. The typed getter copies it with toArray, which throws ArrayStoreException if
	 * anything other than a DataTimeStampingItem has been added through
	 * getDataTimeStampingItemList.
	 */
	private ArrayList dataTimeStampingItems = new ArrayList();

	private ArrayList signatureTimeStampingItems = new ArrayList();

	public TimeStampingTask() {
	}

	public DataTimeStampingItem[] getDataTimeStampingItems() {
		DataTimeStampingItem items[] = new DataTimeStampingItem[dataTimeStampingItems.size()];
		return (DataTimeStampingItem[]) dataTimeStampingItems.toArray(items);
	}

	/**
	 * Returns the list itself, not a copy, so items added here are written by encodeXML.
	 */
	public ArrayList getDataTimeStampingItemList() {
		return dataTimeStampingItems;
	}

	public SignatureTimeStampingItem[] getSignatureTimeStampingItems() {
		SignatureTimeStampingItem items[] = new SignatureTimeStampingItem[signatureTimeStampingItems.size()];
		return (SignatureTimeStampingItem[]) signatureTimeStampingItems.toArray(items);
	}

	public ArrayList getSignatureTimeStampingItemList() {
		return signatureTimeStampingItems;
	}

	/**
	 * Data items are written before signature items.
	 */
	public byte[] encodeXML(String spaces, String tag) {
		XMLCreator xml = new XMLCreator(spaces, tag);
		xml.createTag(name, ENCODINGE_END_LINE);
		// Data items are written first whatever order they were decoded in. For example, children
		// D1, S1, D2 are re-encoded as D1, D2, S1.
		DataTimeStampingItem dataItems[] = getDataTimeStampingItems();
		for (int i = 0; i < dataItems.length; i++)
			xml.addXML(dataItems[i].encodeXML(spaces, tag));
		SignatureTimeStampingItem signatureItems[] = getSignatureTimeStampingItems();
		for (int i = 0; i < signatureItems.length; i++)
			xml.addXML(signatureItems[i].encodeXML(spaces, tag));
		xml.closeCreatedTag(name);
		return xml.toXMLString();
	}

	public static TimeStampingTask decode(Node node) throws Exception {
		TimeStampingTask task = new TimeStampingTask();
		task.setNode(node);
		NodeList nodes = node.getChildNodes();
		// Nodes with a null local name are skipped, and other element names are ignored rather
		// than rejected.
		for (int i = 0; i < nodes.getLength(); i++) {
			String lName = nodes.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(DataTimeStampingItem.name))
				task.dataTimeStampingItems.add(DataTimeStampingItem.decode(nodes.item(i)));
			else if (lName.equals(SignatureTimeStampingItem.name))
				task.signatureTimeStampingItems.add(SignatureTimeStampingItem.decode(nodes.item(i)));
		}
		// The count of decoded items is tested, not the raw child count. Whitespace-only content,
		// or only unknown children, therefore throws here, as a plain Exception rather than
		// XMLDecoderException.
		if (task.dataTimeStampingItems.size() + task.signatureTimeStampingItems.size() == 0)
			throw new Exception("XML Decoding Error =>No timeStampingItems inside");
		return task;
	}
}
