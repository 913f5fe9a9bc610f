/*
 * Pairs an issuer name with a certificate serial number for one X509IssuerSerial element. decode
 * picks the two children out by local name and passes each to its own decode. encodeXML writes the
 * issuer name first and the serial number second inside the element, using the namespace prefix
 * from Namespace.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <!ELEMENT X509IssuerSerial (X509IssuerName, X509SerialNumber) >
 * 
 * Zawiera informacje dostawcy certyfikatu oraz numery seryjne Xml signature.
 * specyfikatcji
 */
public class X509IssuerSerial extends XMLComplexElement{
	public final static String name = "X509IssuerSerial";
	
	/**
	 * X509IssuerName element<br>
	 * Element jest wymagany.<br>
	 * 
	 * <br>Zmienna przechowywuje zawartosc elmentu X509IssuerName */
	private X509IssuerName x509IssuerName;
	
	/**
	 * X509SerialNumber element<br>
	 * Element jest wymagany.
	 * 
	 * <br>Zmienna przechowywuje zawartosc elmentu X509SerialNumber*/
	private X509SerialNumber x509SerialNumber;
	
	//***************************************************************************************************************
	//**** CONSTRUCTORS    ******************************************************************************************
	//***************************************************************************************************************
	public X509IssuerSerial() {
		super();	
		x509IssuerName = null;
		x509SerialNumber = null;
	}
	//***************************************************************************************************************
	//**** GETTERS AND SETTERS    ***********************************************************************************
	//***************************************************************************************************************
	public X509IssuerName getX509IssuerName() {
		return x509IssuerName;
	}
	public void setX509IssuerName(X509IssuerName x509IssuerName) {
		this.x509IssuerName = x509IssuerName;
	}
	public X509SerialNumber getX509SerialNumber() {
		return x509SerialNumber;
	}
	public void setX509SerialNumber(X509SerialNumber x509SerialNumber) {
		this.x509SerialNumber = x509SerialNumber;
	}
	//***************************************************************************************************************
	//**** METHODS    ************************************************************************************************
	//***************************************************************************************************************	
	public byte[] encodeXML(String start, String encoding) {
		// The issuer name goes first and the serial number second, matching the element's content
		// model.
		XMLCreator creator = new XMLCreator(start,encoding);
		
		creator.createTag(Namespace.getNamespace() + name, ENCODINGE_END_LINE);
		creator.addXML(x509IssuerName.encodeXML(start+ "",encoding));
		creator.addXML(x509SerialNumber.encodeXML(start + "",encoding));
		creator.closeCreatedTag(Namespace.getNamespace() + name);
		
		return creator.toXMLString();
	}
	
	/**
	 * Metoda konstruuje X509IssuerSerial na podstawie parametru.
	 * 
	 * @param node
	 * @return X509IssuerSerial
	 * @throws XMLDecoderException
	 */
	public static X509IssuerSerial decode(Node node) throws XMLDecoderException {
		X509IssuerSerial iss = new X509IssuerSerial();
		iss.setNode(node);
		
		NodeList nl = node.getChildNodes();
		X509IssuerName x509ISN;
		X509SerialNumber x509SN;
		// Text and comment children have a null local name and are skipped, and a repeated name
		// keeps the last one found. Unlike X509Data, decode here throws nothing when a child is
		// missing, so that field stays null.
		for (int i=0;i<nl.getLength();i++) {
			if (nl.item(i).getLocalName()!=null) {
				if (nl.item(i).getLocalName().equals(X509IssuerName.name)) {
					x509ISN=null;
					x509ISN = X509IssuerName.decode(nl.item(i));
					iss.setX509IssuerName(x509ISN);
				}
				if (nl.item(i).getLocalName().equals(X509SerialNumber.name)) {
					x509SN=null;
					x509SN = X509SerialNumber.decode(nl.item(i));
					iss.setX509SerialNumber(x509SN);
				}
			}
		}
		
		return iss;
	}
}
