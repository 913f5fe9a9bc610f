package pl.com.galmelix.xml.xades.newversion;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStampAbstractType;
import pl.com.galmelix.xml.xades.XMLTimeStamp;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;

/**
 * <p>Reprezentuje abstrakcyjna klase do obslugi typu XAdESTimeStampType
 * 
 * <p>Jej potomkami sa RefsOnlyTimeStamp, ArchiveTimeStamp, SigAndRefsTimeStamp,
 * 	SignatureTimeStamp
 * 
 * */
public abstract class XAdESTimeStampTypeAbstractType extends
		EncapsulatedTimeStampAbstractType {

	private String id = null;
	
	/**
	 * Podelement Include ktory zawiera liste referencji do dostarczonego
	 *  do struktury xades:UnsignedProperties elementu wewnatrz xades:QualifyingProperties.
	 *  Moze zawierac referencje, ktore zgodnie z bazowym standardem umozliwiaja uzycie
	 *  jak i wyszukanie podelementu
	 */
	private Include include = null;
	
	/**
	 * podelement XMLTimeStamp
	 */
	private XMLTimeStamp xmlTimeStamp = null;
	
	/**
	 * Podelement identyfikuje algorytm transformacji, 
	 * ktory zostal uzyty do kanonikalizacji schematu czasowego.
	 */
	private CanonicalizationMethod canonicalizationMethod = null;
	
	public CanonicalizationMethod getCanonicalizationMethod() {
		return canonicalizationMethod;
	}

	public void setCanonicalizationMethod(
			CanonicalizationMethod canonicalizationMethod) {
		this.canonicalizationMethod = canonicalizationMethod;
	}

	public Include getInclude() {
		return include;
	}

	public void setInclude(Include include) {
		this.include = include;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public XMLTimeStamp getXMLTimeStamp() {
		return xmlTimeStamp;
	}

	public void setXMLTimeStamp(XMLTimeStamp xmlTimeStamp) {
		this.xmlTimeStamp = xmlTimeStamp;
	}
	
	/**
	 * metoda zwracajaca bufor bajtow z postacia calego elementu jako XML
	 * 
	 * @param elementPrefix - prefiks elementu
	 * @param elementName - nazwa elementu
	 * @param prefix - wciecie elementu
	 * @param newLine - nowa linia
	 * 
	 * @return bufor bajtow zawierajacy zawartosc elementu XML
	 */
	public byte[] encodeXML(String elementPrefix, String elementName, String prefix,
			String newLine) {
		// Children follow a fixed order: Include, then CanonicalizationMethod, then exactly one
		// time stamp.
		XMLCreator smb = new XMLCreator(prefix, newLine);

		// elementPrefix is used for this element, its closing tag and the children. The exception
		// is CanonicalizationMethod, which takes no prefix argument.
		smb.openTag(elementPrefix + elementName);
		// Id atrybut
		if (this.id != null) {
			smb.addAttribute("Id", this.id);
		}

		smb.closeTag(true);

		if (include != null) {
			smb.addXML(this.include.encodeXML(elementPrefix, prefix, newLine));
		}

		if (canonicalizationMethod != null) {
			smb.addXML(this.canonicalizationMethod.encodeXML(prefix, newLine));
		}

		// encapsulatedTimeStamp comes from the parent class and takes precedence. xmlTimeStamp is
		// written only when it is null, so one of the two must be set or the next call throws
		// NullPointerException.
		if(this.encapsulatedTimeStamp != null){
			smb.addXML(this.encapsulatedTimeStamp.encodeXML(elementPrefix, prefix, newLine));
		} else {
			smb.addXML(this.xmlTimeStamp.encodeXML(elementPrefix, prefix, newLine));
		}
		smb.closeCreatedTag(elementPrefix + elementName);

		return smb.toXMLString();
	}
	
}
