/*
 * Decodes a ServiceDigitalIdentity DOM element into one object that holds at most one entry of
 * each identity kind: a certificate, a subject name, a key value, a subject key identifier and an
 * undecoded Other node. decode walks two levels: first the DigitalId children of the element, then
 * the children of each DigitalId. It hands each recognised child to that type's decoder and stores
 * the result through a setter. Every field starts null, so any kind absent from the XML stays
 * null.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.KeyValue;
import pl.com.galmelix.xml.xmldsig.X509Certificate;
import pl.com.galmelix.xml.xmldsig.X509SKI;
import pl.com.galmelix.xml.xmldsig.X509SubjectName;

public class ServiceDigitalIdentity extends XMLComplexElement {
	/**
	 * Local name the decoded element must have; ServiceInformation and ServiceHistoryInstance also
	 * compare against it to pick this element out.
	 */
	public static final String name = "ServiceDigitalIdentity";
	/**
	 * Local name of the wrapper elements; children of the top element with any other name are
	 * skipped.
	 */
	public static final String serviceDigitalIdname = "DigitalId";

	private X509Certificate x509Certificate = null;
	private X509SubjectName x509SubjectName = null;
	private KeyValue keyvalue = null;
	private X509SKI x509SKI = null;
	/**
	 * Stored as the raw DOM node rather than decoded, so callers must read its content themselves.
	 */
	private Node Other = null;

	public ServiceDigitalIdentity() {
	}

	public X509Certificate getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(X509Certificate x509Certificate) {
		this.x509Certificate = x509Certificate;
	}

	public X509SubjectName getX509SubjectName() {
		return x509SubjectName;
	}

	public void setX509SubjectName(X509SubjectName x509SubjectName) {
		this.x509SubjectName = x509SubjectName;
	}

	public KeyValue getKeyvalue() {
		return keyvalue;
	}

	public void setKeyvalue(KeyValue keyvalue) {
		this.keyvalue = keyvalue;
	}

	public X509SKI getX509SKI() {
		return x509SKI;
	}

	public void setX509SKI(X509SKI x509ski) {
		x509SKI = x509ski;
	}

	public Node getOther() {
		return Other;
	}

	public void setOther(Node other) {
		Other = other;
	}

	public static ServiceDigitalIdentity decode(Node element) throws Exception {
		ServiceDigitalIdentity serviceDigitalIdentity;
		X509Certificate x509Certificate;
		X509SubjectName x509SubjectName;
		KeyValue keyvalue;
		X509SKI x509SKI;
		NodeList children;
		NodeList children2;
		// Any other element name raises XMLDecoderException instead of returning an empty object.
		if (element.getLocalName().equals(name)) {
			serviceDigitalIdentity = new ServiceDigitalIdentity();
			children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// Under DOM, text and comment nodes have a null local name, so this test skips
				// them before the name comparison.
				if (children.item(i).getLocalName() != null) {
					if (children.item(i).getLocalName().equals(serviceDigitalIdname)) {
						children2 = children.item(i).getChildNodes();
						for (int j = 0; j < children2.getLength(); j++) {
							if (children2.item(j).getLocalName() != null) {
								// Every DigitalId is searched and each match overwrites its field.
								// With two DigitalId elements that both hold an X509Certificate,
								// the second certificate is the one kept. Names not listed here
								// are ignored.
								if (children2.item(j).getLocalName().equals("X509Certificate")) {
									x509Certificate = X509Certificate.decode(children2.item(j));
									serviceDigitalIdentity.setX509Certificate(x509Certificate);
								} else if (children2.item(j).getLocalName().equals("X509SubjectName")) {
									x509SubjectName = X509SubjectName.decode(children2.item(j));
									serviceDigitalIdentity.setX509SubjectName(x509SubjectName);
								} else if(children2.item(j).getLocalName().equals("X509SKI")) {
									x509SKI = X509SKI.decode(children2.item(j));
									serviceDigitalIdentity.setX509SKI(x509SKI);
								} else if(children2.item(j).getLocalName().equals("KeyValue")) {
									keyvalue = KeyValue.decode(children2.item(j));
									serviceDigitalIdentity.setKeyvalue(keyvalue);
								} else if(children2.item(j).getLocalName().equals("Other")) {
									serviceDigitalIdentity.setOther(children2.item(j));
								} 

							}
						}
					}
				}
			}
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		}
		return serviceDigitalIdentity;
	}
}
