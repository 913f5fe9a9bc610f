/*
 * Models a root element holding a list of Signature children and three optional namespace and
 * schema attributes, and converts it to XML bytes and back from a DOM node. encodeXML writes the
 * opening tag with the attributes that are set, then appends each signature's own encoding in list
 * order before closing the tag. decode checks the node's local name, copies whichever attributes
 * are present, and decodes each child element named "Signature", ignoring all other children.
 * getSignatures and setSignature share the list by reference, so adding to the returned list
 * changes what is encoded.
 */
package pl.com.galmelix.xml.xmldsig;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class SignetDocument extends XMLComplexElement
{
	public static final String name = "SignetDocument";

	private String xmlnsetsi = null;

	private String xmlnsxsi = null;

	private String xsinoNamespaceSchemaLocation = null;

	/**
	 * This is a raw list, and encodeXML casts every element to Signature, so adding any other type
	 * fails with a ClassCastException at encoding time.
	 */
	private ArrayList signatures = new ArrayList();

	public ArrayList getSignatures()
	{
		return signatures;
	}

	/**
	 * @param signatures
	 */
	public void setSignature(ArrayList signatures)
	{
		this.signatures = signatures;
	}

	public String getXmlnsetsi()
	{
		return xmlnsetsi;
	}

	/**
	 * @param xmlnsetsi
	 */
	public void setXmlnsetsi(String xmlnsetsi)
	{
		this.xmlnsetsi = xmlnsetsi;
	}

	public String getXmlnsxsi()
	{
		return xmlnsxsi;
	}

	/**
	 * @param xmlnsxsi
	 */
	public void setXmlnsxsi(String xmlnsxsi)
	{
		this.xmlnsxsi = xmlnsxsi;
	}
	
	public String getXsinoNamespaceSchemaLocation()
	{
		return xsinoNamespaceSchemaLocation;
	}

	/**
	 * @param xsinoNamespaceSchemaLocation
	 */
	public void setXsinoNamespaceSchemaLocation(String xsinoNamespaceSchemaLocation){
		this.xsinoNamespaceSchemaLocation = xsinoNamespaceSchemaLocation;
	}

	/**
	 * @param st
	 */
	public byte[] encodeXML(String st)
	{

		XMLCreator xMLCreator = new XMLCreator(st);
		xMLCreator.openTag(Namespace.getNamespace() + name);
		// Each attribute is written only when it is non-null, so a node decoded without it
		// re-encodes without it.
		if (xmlnsetsi != null)
			xMLCreator.addAttribute("xmlns:etsi", xmlnsetsi);
		if (xmlnsxsi != null)
			xMLCreator.addAttribute("xmlns:xsi", xmlnsxsi);
		if (xsinoNamespaceSchemaLocation != null)
			xMLCreator.addAttribute("xsi:noNamespaceSchemaLocation",xsinoNamespaceSchemaLocation);  
		xMLCreator.closeTag(ENCODINGE_END_LINE);

		// An empty list yields just the opening and closing tags.
		for (int i = 0; i < signatures.size(); i++)
		{

			xMLCreator.addXML(((Signature) signatures.get(i)).encodeXML(st + ""));
		}
		xMLCreator.closeCreatedTag(Namespace.getNamespace() + name);

		return xMLCreator.toXMLString();
	}

	/**
	 * @param node
	 * @throws Exception
	 */
	public static SignetDocument decode(Node node) throws Exception
	{
		SignetDocument signetDocument = null;

		// The check uses the local name, so the element is accepted under any namespace prefix.
		if (!node.getLocalName().equals(name))
			throw new Exception("XML Decoding Error =>No " + name + " node");
		signetDocument = new SignetDocument();

		signetDocument.setNode(node);

		NamedNodeMap attr = node.getAttributes();
		Node attrNode = null;
		attrNode = attr.getNamedItem("xmlns:etsi");
		if (attrNode != null)
			signetDocument.setXmlnsetsi(attr.getNamedItem("xmlns:etsi").getNodeValue());
		attrNode = attr.getNamedItem("xmlns:xsi");
		if (attrNode != null)
			signetDocument.setXmlnsxsi(attr.getNamedItem("xmlns:xsi").getNodeValue());
		attrNode = attr.getNamedItem("xsi:noNamespaceSchemaLocation");
		if (attrNode != null)
			signetDocument.setXsinoNamespaceSchemaLocation(attr.getNamedItem("xsi:noNamespaceSchemaLocation").getNodeValue());
		
		NodeList childNodeList = node.getChildNodes();

		for (int i = 0; i < childNodeList.getLength(); i++)
		{
			// Text, whitespace and comment nodes have a null local name and are skipped by this
			// check.
			if (childNodeList.item(i).getLocalName() != null)
				if (childNodeList.item(i).getLocalName().equals("Signature"))
				{

					Signature signature = null;
					signature = Signature.decode(childNodeList.item(i));
					signetDocument.getSignatures().add(signature);
				}
		}

		return signetDocument;

	}

}
