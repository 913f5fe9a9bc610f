/*
 * Writes a document element that carries a text value, optional Id, FileName and FileDate
 * attributes, and an optional embedded Signature. There is only an encoding path, so every field
 * comes through the setters.
 */
package pl.com.galmelix.xml.xmldsig;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class XMLDocument extends XMLComplexElement{
	/**
	 * Written without any namespace prefix, unlike the signature elements, which use
	 * Namespace.getNamespace().
	 */
	public static final String name = "document";
	
	private String id 		 = null;
	private String fileName  = null;
	private String fileDate  = null;
	private String value	 = null;
	
	private Signature signature = null;

	//***************************************************************************************************************
	//**** GETTERS AND SETTERS    ***********************************************************************************
	//***************************************************************************************************************
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	//***************************************************************************************************************
	//**** METHODS    ************************************************************************************************
	//***************************************************************************************************************	
	public byte[] encodeXML(String start, String encoding) {
		XMLCreator creator = new XMLCreator(start,encoding);
		// A null value suppresses the whole element, so with no value none of the attributes or
		// the signature are written either.
		if (value!=null) {
			creator.openTag(name);
			// Each attribute whose field is null is left out of the opening tag.
			if (id!=null)
				creator.addAttribute("Id", id);
			if (fileName!=null)
				creator.addAttribute("FileName", fileName);
			if (fileDate!=null)
				creator.addAttribute("FileDate", fileDate);
			creator.closeTag(ENCODINGE_END_LINE);
			// The text value is added before the signature, so an embedded Signature follows the
			// content inside the same element.
			creator.addXMLValue(value);
			if (signature!=null) 
				creator.addXML(signature.encodeXML(start+"", encoding));
			creator.closeCreatedTag(name);
		}
		return creator.toXMLString();
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}
	
}
