/*
 * Holds the parts of a certificate element and writes them out as XML bytes through XMLCreator.
 * Callers fill the fields with the setters, then call encodeXML, which opens the element, adds the
 * certificateType attribute, appends each child's own encoding in a fixed order and closes the
 * element. Subject, Issuer and Serial are dereferenced without a null check, so they must be set
 * before encoding; ValidFrom, ValidTo and Base64Binary are skipped when null.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public abstract class AbstractCertificateType extends XMLComplexElement{

		private Subject subject = null;
		private Issuer issuer = null;
		private Serial serial = null;
		private Base64Binary base64Binary = null;//optional
		private String certificateType = null;//optional attribute
		private ValidFrom validFrom = null;//optional
		private ValidTo validTo = null;//optional

		public String getCertificateType() {
			return certificateType;
		}
		public void setCertificateType(String certificateType) {
			this.certificateType = certificateType;
		}
		public ValidFrom getValidFrom() {
			return validFrom;
		}
		public void setValidFrom(ValidFrom validFrom) {
			this.validFrom = validFrom;
		}
		public ValidTo getValidTo() {
			return validTo;
		}
		public void setValidTo(ValidTo validTo) {
			this.validTo = validTo;
		}
		
		public Base64Binary getBase64Binary() {
			return base64Binary;
		}
		public void setBase64Binary(Base64Binary base64Binary) {
			this.base64Binary = base64Binary;
		}
		public Issuer getIssuer() {
			return issuer;
		}
		public void setIssuer(Issuer issuer) {
			this.issuer = issuer;
		}
		public Serial getSerial() {
			return serial;
		}
		public void setSerial(Serial serial) {
			this.serial = serial;
		}
		public Subject getSubject() {
			return subject;
		}
		public void setSubject(Subject subject) {
			this.subject = subject;
		}
		/**
		 * The three-argument form in UTF-8.
		 */
		public byte[] encodeXML(String tagName, String identation) {
			return encodeXML(tagName, identation, null);
		}

		/**
		 * Writes the certificateType attribute when set, then Subject, Issuer and Serial, then
		 * ValidFrom, ValidTo and Base64Binary, each only when set.
		 */
		public byte[] encodeXML(String tagName, String identation, String encoding) {
			XMLCreator encoder = new XMLCreator(identation, encoding);
			encoder.openTag(tagName);
			// The attribute goes between openTag and closeTag, while the start tag is still open.
			encoder.addAttribute("certificateType", certificateType);
			encoder.closeTag(ENCODINGE_END_LINE);
			// Each child encodes itself with the same indent and encoding, and its bytes are
			// appended unchanged, so the order of these calls is the child order in the output.
			encoder.addXML(subject.encodeXML(identation, encoding));
			encoder.addXML(issuer.encodeXML(identation, encoding));
			encoder.addXML(serial.encodeXML(identation, encoding));
			if(validFrom != null)
				encoder.addXML(validFrom.encodeXML(identation, encoding));
			if(validTo != null)
				encoder.addXML(validTo.encodeXML(identation, encoding));
			if(base64Binary != null)
				encoder.addXML(base64Binary.encodeXML(identation, encoding));
			// Ends the element with the same tagName passed to openTag.
			encoder.closeCreatedTag(tagName);
			return (encoder.toXMLString());
		}

}
