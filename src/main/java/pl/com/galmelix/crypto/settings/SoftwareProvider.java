/*
 * Represents a SoftwareProvider XML element with an optional Name and any number of URI children.
 * decode builds it from a DOM node and encodeXML writes it back. decode also keeps the source node
 * through setNode and collects the URIs in document order.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.URI;

public class SoftwareProvider extends XMLComplexElement {
	public static String name = "SoftwareProvider";
	private Name _name = null;
	private URI[] uRI = null;

	public Name getName() {
		return _name;
	}

	public void setName(Name name) {
		this._name = name;
	}

	public URI[] getURI() {
		return uRI;
	}

	public void setURI(URI[] uri) {
		this.uRI = uri;
	}

	/**
	 * Needs uRI to be set; the Name element is written only when _name is set. decode always sets
	 * uRI, but leaves _name null when there is no Name child.
	 */
	public byte[] encodeXML(String ns, String xMLencoding) {
		XMLCreator xmlCreator = new XMLCreator(ns, xMLencoding);

		xmlCreator.addXMLString("<?xml version=\"1.0\" encoding=\"ENCODING_FORMAT\"?>", true);

		xmlCreator.createTag(name, ENCODINGE_END_LINE);

		if (_name != null)
			xmlCreator.addXML(_name.encodeXML(String.valueOf(ns), xMLencoding));

		// Writes URIs in array order, so a decoded provider keeps its document order; an empty
		// array writes none.
		for (int i = 0; i < uRI.length; i++)
			xmlCreator.addXML(uRI[i].encodeXML(String.valueOf(ns), xMLencoding));

		xmlCreator.closeCreatedTag(name);

		return xmlCreator.toXMLString();
	}

	public static SoftwareProvider decode(Node nodeElement)
			throws XMLDecoderException {
		SoftwareProvider softwareProvider = new SoftwareProvider();
		softwareProvider.setNode(nodeElement);

		Name subjectName = null;
		URI subjectURI = null;
		ArrayList<URI> subjectURIs = new ArrayList<URI>();

		NodeList nodes = nodeElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null)
				continue;
			// A repeated Name child replaces the earlier one, so the last one wins.
			if (nodes.item(i).getLocalName().equals(Name.name)) {
				subjectName = null;
				subjectName = Name.decode(nodes.item(i));
				softwareProvider.setName(subjectName);

			}

			else if (nodes.item(i).getLocalName().equals("URI")) {
				subjectURI = null;
				// Every URI child is kept, including duplicates.
				subjectURI = URI.decode(nodes.item(i));
				subjectURIs.add(subjectURI);
			}
		}
		// An element with no URI children yields an empty array, not null, so the loop in
		// encodeXML can run on any decoded object.
		softwareProvider.setURI(subjectURIs.toArray(new URI[subjectURIs
				.size()]));
		return softwareProvider;
	}
}
