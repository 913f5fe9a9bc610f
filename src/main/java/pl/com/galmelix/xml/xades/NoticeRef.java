/*
 * Models a notice reference: an Organisation plus a list of notice numbers held as strings. decode
 * reads both from a DOM element. encodeXML writes the organisation and then a NoticeNumbers
 * element with one int child per list entry, in list order.
 */
package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * NoticeRef of an SPUserNotice: the organisation and the numbers of its notices (kept as the
 * decimal strings of the int elements).
 */
public class NoticeRef extends XMLComplexElement {
	public static final String name = "NoticeRef";

	private Organisation organisation = null;

	/**
	 * This raw list must hold only String values, because encodeXML casts each entry. The getter
	 * returns this same list, so changes made through it show up in later encoding.
	 */
	private ArrayList noticeNumbers = new ArrayList();

	public Organisation getOrganisation() {
		return organisation;
	}

	public void setOrganisation(Organisation organisation) {
		this.organisation = organisation;
	}

	public ArrayList getNoticeNumbers() {
		return noticeNumbers;
	}

	public void setNoticeNumbers(ArrayList noticeNumbers) {
		this.noticeNumbers = noticeNumbers;
	}

	/**
	 * Organisation must be set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.createTag(prefix + name, ENCODINGE_END_LINE);
		// Throws NullPointerException if no Organisation was set or decoded.
		creator.addXML(organisation.encodeXML(prefix, space + "", end));
		XMLCreator numbers = new XMLCreator(space, end);
		numbers.createTag(prefix + "NoticeNumbers", ENCODINGE_END_LINE);
		// An empty list still writes an empty NoticeNumbers element. For example, the entries "3"
		// and "7" give two int children in that order.
		for (int i = 0; i < noticeNumbers.size(); i++) {
			XMLCreator number = new XMLCreator(space, end);
			number.createTag(prefix + "int", false);
			number.addXMLValue((String) noticeNumbers.get(i));
			number.closeCreatedTag(prefix + "int");
			numbers.addXML(number.toXMLString());
		}
		numbers.closeCreatedTag(prefix + "NoticeNumbers");
		creator.addXML(numbers.toXMLString());
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static NoticeRef decode(Node node, int version) throws XMLDecoderException {
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		NoticeRef ref = new NoticeRef();
		ref.setNode(node);
		ref.setVersion(version);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(Organisation.name))
				ref.setOrganisation(Organisation.decode(nl.item(i), version));
			// Each NoticeNumbers element found appends to the same list, so two such elements
			// merge their numbers. A repeated Organisation replaces the earlier one.
			if (lName.equals("NoticeNumbers")) {
				NodeList numbers = nl.item(i).getChildNodes();
				for (int j = 0; j < numbers.getLength(); j++) {
					if ("int".equals(numbers.item(j).getLocalName()))
						ref.noticeNumbers.add(XMLReEncoder.reEncodeValue(XSDString.decodeValue(numbers.item(j).getFirstChild())));
				}
			}
		}
		return ref;
	}
}
