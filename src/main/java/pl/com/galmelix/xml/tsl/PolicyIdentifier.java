/*
 * Decodes a PolicyIdentifier element into its identifier, description and documentation
 * references. These are kept in its own fields, which override the accessors of
 * ObjectIdentifierAbstractType. decode records the source node, fixes the version at 1 and passes
 * that version to each child decoder. A child that is absent leaves its field null.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.DocumentationReferences;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.ObjectIdentifierAbstractType;

public class PolicyIdentifier extends ObjectIdentifierAbstractType {

	
	public static final String name = "PolicyIdentifier";
	
	/**
	 * These fields back the overridden accessors below; each starts null until decode or a setter
	 * fills it.
	 */
	private Identifier identifier = null;
	private Description description = null;
	private DocumentationReferences documentationReferences =null;
	
	
	@Override
	public Description getDescription() {
		return description;
	}
	@Override
	public void setDescription(Description description) {
		this.description = description;
	}
	@Override
	public DocumentationReferences getDocumentationReferences() {
		return documentationReferences;
	}
	@Override
	public void setDocumentationReferences(
			DocumentationReferences documentationReferences) {
		this.documentationReferences = documentationReferences;
	}
	/**
	 * @return the identifier
	 */
	@Override
	public Identifier getIdentifier() {
		return identifier;
	}
	/**
	 * @param identifier the identifier to set
	 */
	@Override
	public void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Build a PolicyIdentifier decoding the data from a XML document tree
	 * 
	 * @param n
	 * - Node. The node of the parsed XML document to decode.
	 * @return PolicyIdentifier
	 * @throws XMLDecoderException
	 */
	public static PolicyIdentifier decode( Node n ) throws XMLDecoderException{

		// The node's own name is not checked, so the caller must pass a PolicyIdentifier element.
		PolicyIdentifier polId = new PolicyIdentifier();
		
		polId.setNode(n);
		// The same version, 1, is passed to every child decoder below.
		polId.setVersion( 1 );
		NodeList elementList = n.getChildNodes();
		
		for( int k=0; k<elementList.getLength(); k++ ) {
			if ( elementList.item(k).getLocalName() != null ){
				// The three tests are independent and each match replaces its field, so a repeated
				// child keeps the last one in document order.
				if ( elementList.item(k).getLocalName().equals( "Identifier" ) ){
					Identifier identifier =null;
					identifier = Identifier.decode( elementList.item(k), 1 );
					polId.setIdentifier(identifier);
				}
				if ( elementList.item(k).getLocalName().equals( "Description" ) ){
					Description description = null;
					description = Description.decode( elementList.item(k), 1);
					polId.setDescription(description);
				}
				if ( elementList.item(k).getLocalName().equals( "DocumentationReferences" ) ){
					DocumentationReferences docRef = null; 
					docRef = DocumentationReferences.decode( elementList.item(k), 1);
					polId.setDocumentationReferences(docRef);
				}
			}
		}
		
		return polId;
		 
	}
	
}
