/*
 * Maps an X509Data element to its certificate list, issuer-serial pair and subject name. decode
 * sorts the children by local name into those three fields, appending every certificate. encodeXML
 * writes only one kind: all the certificates when there are any, otherwise the issuer-serial,
 * otherwise the subject name. Other kinds held at the same time are left out of the output. Other
 * kinds in the content model, such as X509SKI, are not read by decode.
 */
package pl.com.galmelix.xml.xmldsig;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <!ELEMENT  X509Data  ((X509IssuerSerial | X509SKI | X509SubjectName  | X509Certificate | X509CRL)+)
 * 
 */
public class X509Data extends XMLComplexElement {
	public final static String name = "X509Data";
	
	/**
	 * X509Certificate element<br>
	 * 
	 * <br>Zmienna przechowywuje zawartosc wszystkich X509Certificatr elementow.*/
	private ArrayList<X509Certificate> x509CertificateList;
	
	/**
	 * X509IssuerSerial element<br>
	 * 
	 * <br>Zmienna przechowywuje zawartosc elementu X509IssuerSerial.*/
	private X509IssuerSerial x509IssuerSerial;
	
	/**
	 * X509SubjectName element<br>
	 * 
	 * <br>Zmienna przechowywuje zawartosc elementu X509SubjectName.*/
	private X509SubjectName x509SubjectName;
	
	//***************************************************************************************************************
	//**** CONSTRUCTORS    ******************************************************************************************
	//***************************************************************************************************************	
	public X509Data() {
		super();
		x509CertificateList = new ArrayList<X509Certificate>();
		x509IssuerSerial=null;
		x509SubjectName =null;
	}
	//***************************************************************************************************************
	//**** GETTERS AND SETTERS    ***********************************************************************************
	//***************************************************************************************************************
	public X509SubjectName getX509SubjectName() {
		return x509SubjectName;
	}
	
	public void setX509SubjectName(X509SubjectName subjectName) {
		x509SubjectName = subjectName;
	}

	public X509IssuerSerial getX509IssuerSerial() {
		return x509IssuerSerial;
	}

	public void setX509IssuerSerial(X509IssuerSerial x509IssuerSerial) {
		this.x509IssuerSerial = x509IssuerSerial;
	}

	/**
	 * Returns the live list, which decode itself adds to, so changes made by a caller change this
	 * object.
	 */
	public ArrayList<X509Certificate> getX509CertificateList() {
		return x509CertificateList;
	}
	public void setX509CertificateList(ArrayList<X509Certificate> list) {
		x509CertificateList = list;
	}
	/**
	 * The first X509Certificate (the signer's in a KeyInfo), or null when there is none.
	 */
	public X509Certificate getX509Certificate() {
		// A null or empty list gives null; with three certificates decoded, the first in document
		// order is returned.
		return x509CertificateList == null || x509CertificateList.isEmpty() ? null : x509CertificateList.get(0);
	}
	public void addX509Certificate(X509Certificate x509Certificate) {
		x509CertificateList.add(x509Certificate);
	}
	
	//***************************************************************************************************************
	//**** METHODS    ************************************************************************************************
	//***************************************************************************************************************	
	public byte[] encodeXML(String start, String encoding) {
		XMLCreator creator = new XMLCreator(start,encoding);
		creator.createTag(Namespace.getNamespace()+name, ENCODINGE_END_LINE);
		// Precedence is certificates, then X509IssuerSerial, then X509SubjectName; with one
		// certificate and a subject name both set, only the certificate is written.
		if (x509CertificateList!=null && x509CertificateList.size()>0) {
			for(X509Certificate x509Certificate: x509CertificateList)
				creator.addXML(x509Certificate.encodeXML(start+"",encoding));
		}else if (x509IssuerSerial!=null)
			creator.addXML(x509IssuerSerial.encodeXML(start+"",encoding));
		else if (x509SubjectName!=null)
			creator.addXML(x509SubjectName.encodeXML(start+"", encoding));

	
		creator.closeCreatedTag(Namespace.getNamespace()+name);
		
		return creator.toXMLString();
	}
	
	/**
	 * Metoda konstruuje X509Data na podstawie parametru.
	 * 
	 * @param node
	 * @return X509Data
	 * @throws XMLDecoderException
	 */
	public static X509Data decode(Node node) throws XMLDecoderException {
		X509Data x509d = new X509Data();
		x509d.setNode(node);
		NodeList nl = node.getChildNodes();
		X509Certificate x509Certificate;
		// A repeated X509IssuerSerial or X509SubjectName child overwrites the one before it, so
		// the last one found is kept, while every certificate is kept.
		for (int i=0;i<nl.getLength();i++) {
			if (nl.item(i).getLocalName()!=null) {
				if (nl.item(i).getLocalName().equals(X509Certificate.name)) {
					x509Certificate=null;
					x509Certificate = X509Certificate.decode(nl.item(i));
					x509d.getX509CertificateList().add(x509Certificate);
				}
				if (nl.item(i).getLocalName().equals(X509IssuerSerial.name)) {
					x509d.setX509IssuerSerial(X509IssuerSerial.decode(nl.item(i)));
				}
				if (nl.item(i).getLocalName().equals(X509SubjectName.name)) {
					x509d.setX509SubjectName(X509SubjectName.decode(nl.item(i)));
				}
			}
		}
		
		// Throws only when the node has no child nodes of any kind; whitespace text counts as a
		// child.
		if (nl.getLength()==0)
			throw new XMLDecoderException("XML Decoding Error =>No X509Data node");
		return x509d;
	}
}
