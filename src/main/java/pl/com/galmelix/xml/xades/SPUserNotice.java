/*
 * Models an SPUserNotice element with an optional NoticeRef child and an optional ExplicitText
 * child. decode scans the children and passes each recognised one, with the caller's version, to
 * its own decoder. encodeXML writes an attribute-free start tag, then NoticeRef before
 * ExplicitText whatever their order in the source, then the closing tag, all with one prefix.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SPUserNotice extends XMLComplexElement {

	public static final String name = "SPUserNotice";

	protected NoticeRef noticeRef = null;

	protected ExplicitText explicitText = null;

	public ExplicitText getExplicitText() {
		return explicitText;
	}

	public void setExplicitText(ExplicitText explicitText) {
		this.explicitText = explicitText;
	}

	public NoticeRef getNoticeRef() {
		return noticeRef;
	}

	public void setNoticeRef(NoticeRef noticeRef) {
		this.noticeRef = noticeRef;
	}

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		// The tag carries no attributes, so it is opened in a single createTag call.
		creator.createTag(nameSpace + name, ENCODINGE_END_LINE);

		// Either child may be null. A notice with neither child is written as an empty element.
		if (noticeRef != null)
			creator.addXML(noticeRef.encodeXML(nameSpace, encodingEndl,
					encoding));

		if (explicitText != null)
			creator.addXML(explicitText.encodeXML(nameSpace, encodingEndl,
					encoding));

		
		creator.closeCreatedTag(nameSpace + name);

		return creator.toXMLString();
	}

	public static SPUserNotice decode(Node node, int version)
			throws XMLDecoderException {

		SPUserNotice thisNode = new SPUserNotice();
		thisNode.setNode(node);
		thisNode.setVersion(version);
		NodeList nList = node.getChildNodes();
		String lName;
		for (int i = 0; i < nList.getLength(); i++) {
			lName = nList.item(i).getLocalName();

			// Nodes without a local name are skipped, and a repeated child name keeps the last
			// decoded value.
			if (lName != null) {

				if (lName.equals("NoticeRef")) {
					Node nodeToDecode = null;
					NoticeRef noticeRef = null;
					nodeToDecode = nList.item(i);
					noticeRef = NoticeRef.decode(nodeToDecode, version);
					thisNode.setNoticeRef(noticeRef);
				}

				if (lName.equals("ExplicitText")) {

					Node nodeToDecode = null;
					ExplicitText candidateType = null;
					nodeToDecode = nList.item(i);
					candidateType = ExplicitText.decode(nodeToDecode, version);
					thisNode.setExplicitText(candidateType);

				}

			}
		}

		return thisNode;
	}

}
