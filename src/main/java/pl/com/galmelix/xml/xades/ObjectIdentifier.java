/*
 * Models an ObjectIdentifier element that holds a required Identifier and an optional Description
 * and DocumentationReferences. decode fills the three fields from matching DOM children. Both
 * encodeXML forms write the fields back inside one ObjectIdentifier tag in the fixed order
 * Identifier, Description, DocumentationReferences. The decode that takes a version delegates to
 * the plain one and then records the version.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * ObjectIdentifier element: an Identifier with optional Description
 * and DocumentationReferences.
 */
public class ObjectIdentifier extends ObjectIdentifierAbstractType {
	public static final String	name	= "ObjectIdentifier";
	
	/**
	 * These private fields hide the protected fields of the same names in
	 * ObjectIdentifierAbstractType. The accessors below override the base ones, so they read and
	 * write these copies while the inherited fields stay null.
	 */
	private Identifier identifier = null;
	private Description description = null;
	private DocumentationReferences documentationReferences = null;


	
	/**
	 * Get the value of description
	 * @return Description
	 */
	public Description getDescription() {
	   	return description;
	}

		/**
		 * Set the value of description
		 * @param description
		 */
	public void setDescription(Description description) {
	   	this.description = description;
	}
	

	/**
	  * Get the value of documentationReferences
	  * @return DocumentationReferences
	  */
	public DocumentationReferences getDocumentationReferences() {
	   	return documentationReferences;
	}
	
		/**
		 * Set the value of documentationReferences
		 * @param documentationReferences
		 */
	public void setDocumentationReferences(DocumentationReferences documentationReferences) {
	   	this.documentationReferences = documentationReferences;
	}
	
		/**
		  * Get the value of identifier
		  * @return Identifier
		  */
	public Identifier getIdentifier() {
	   	return identifier;
	}
	
		/**
		 * Set the value of identifier
		 * @param identifier
		 */
	public void setIdentifier(Identifier identifier) {
	   	this.identifier = identifier;
	}

	/**
	 * encode Object Identifier obj to XML string
	 * @param ID_B64
	 *
	 */
	public byte[] encodeXML (String ID_B64) {
		XMLCreator xmlenc = new XMLCreator(ID_B64);
		xmlenc.createTag(name, ENCODINGE_END_LINE);
		// Identifier is written unconditionally, so it must be set before encoding or a
		// NullPointerException results.
		xmlenc.addXML(identifier.encodeXML(""
		+ ID_B64));
		if(description != null)
			xmlenc.addXML(description.encodeXML(""
			+ ID_B64));
		if(documentationReferences != null)
			xmlenc.addXML(documentationReferences.encodeXML(""
				+ ID_B64));
		xmlenc.closeCreatedTag(name);
		return xmlenc.toXMLString();
		}

	
	public static ObjectIdentifier decode(Node node) throws XMLDecoderException{
		ObjectIdentifier retVal = new ObjectIdentifier();
		retVal.setNode(node);

		NodeList nl = node.getChildNodes();
		// The order of children in the input does not matter, and unknown children are ignored. A
		// repeated child replaces the earlier one, so the last wins. A missing Identifier leaves
		// the field null.
		for (int i = 0; i < nl.getLength(); i++) {
			if(nl.item(i).getLocalName() != null){
				if(nl.item(i).getLocalName().equals("Identifier"))
				{
					Identifier value = null;
					value = Identifier.decode(nl.item(i));
					retVal.setIdentifier(value);
				}
				if(nl.item(i).getLocalName().equals("Description"))
				{
					Description value = null;
					value = Description.decode(nl.item(i));
					retVal.setDescription(value);
				}
				if(nl.item(i).getLocalName().equals("DocumentationReferences"))
				{
					DocumentationReferences value = null;
					value = DocumentationReferences.decode(nl.item(i));
					retVal.setDocumentationReferences(value);
				}
			}
		}
		return retVal;
	}

	

	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator xmlenc = new XMLCreator(space, end);
		// The prefix is prepended to every tag name, so prefix "xades:" gives
		// "xades:ObjectIdentifier". It is also passed on, so the children use it too.
		xmlenc.createTag(prefix + name, ENCODINGE_END_LINE);
		xmlenc.addXML(identifier.encodeXML(prefix, space + "", end));
		if(description != null)
			xmlenc.addXML(description.encodeXML(prefix, space + "", end));
		if(documentationReferences != null)
			xmlenc.addXML(documentationReferences.encodeXML(prefix, space + "", end));
		xmlenc.closeCreatedTag(prefix + name);
		return xmlenc.toXMLString();
	}

	public static ObjectIdentifier decode(Node node, int version) throws XMLDecoderException{
		ObjectIdentifier retVal = decode(node);
		retVal.setVersion(version);
		return retVal;
	}
}
