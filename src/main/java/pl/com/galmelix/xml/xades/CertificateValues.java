/*
 * Holds an optional Id and an ordered list of EncapsulatedX509Certificate children, and converts
 * them between a DOM element and XML. decode copies the Id attribute and appends each matching
 * child in document order. encodeXML writes the children back in list order with the same
 * namespace prefix. The list is filled through getEncapsulatedX509Certificates, as it has no
 * setter.
 */
package pl.com.galmelix.xml.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * CertificateValues: the certificates of the signer's path.
 */
public class CertificateValues extends XMLComplexElement {

	public static final String name = "CertificateValues";

	private String Id = null;

	/**
	 * This is a raw list, and encodeXML casts each entry to EncapsulatedX509Certificate, so any
	 * other object added here throws ClassCastException on encode.
	 */
	private List encapsulatedX509Certificates = new ArrayList();

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	/**
	 * The live list of EncapsulatedX509Certificate entries.
	 */
	public List getEncapsulatedX509Certificates() {
		return encapsulatedX509Certificates;
	}

	public byte[] encodeXML(String nameSpace, String encodingEndl, String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);
		creator.openTag(nameSpace + name);
		if (Id != null)
			creator.addAttribute("Id", Id);
		creator.closeTag(ENCODINGE_END_LINE);
		for (int i = 0; i < encapsulatedX509Certificates.size(); i++)
			creator.addXML(((EncapsulatedX509Certificate) encapsulatedX509Certificates.get(i)).encodeXML(nameSpace, encodingEndl, encoding));
		creator.closeCreatedTag(nameSpace + name);
		return creator.toXMLString();
	}

	public static CertificateValues decode(Node node, int version) throws XMLDecoderException {
		CertificateValues thisNode = new CertificateValues();
		thisNode.setNode(node);
		thisNode.setVersion(version);
		Node n = node.getAttributes().getNamedItem("Id");
		if (n != null)
			thisNode.setId(n.getNodeValue());
		NodeList nList = node.getChildNodes();
		for (int i = 0; i < nList.getLength(); i++) {
			String lName = nList.item(i).getLocalName();
			// Non-element nodes have a null local name and are skipped. Every matching child is
			// kept, duplicates included.
			if (lName != null && lName.equals(EncapsulatedX509Certificate.name))
				thisNode.encapsulatedX509Certificates.add(EncapsulatedX509Certificate.decode(nList.item(i), version));
		}
		return thisNode;
	}
}
