package pl.com.galmelix.xml.xades;

import pl.com.galmelix.xml.XMLComplexElement;

/**
 * Base type holding an Identifier with optional Description
 * and DocumentationReferences.
 */
public abstract class ObjectIdentifierAbstractType extends XMLComplexElement {
	
	/**
	 * Protected so subclasses can reach these fields directly without the accessors. All three
	 * start as null, and nothing here requires any of them to be set.
	 */
	protected Identifier identifier = null;
	protected Description description = null;
	protected DocumentationReferences documentationReferences = null;
	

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
	   	// Setters store the given reference as is, including null.
	   	this.identifier = identifier;
	}

	
}
