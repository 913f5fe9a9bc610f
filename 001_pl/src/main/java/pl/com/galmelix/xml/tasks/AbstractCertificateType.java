package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public abstract class AbstractCertificateType extends XMLComplexElement{

		private Subject subject = null;
		private Issuer issuer = null;
		private Serial serial = null;
		private Base64Binary base64Binary = null;//optional
		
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
		 * Writes Subject, Issuer and Serial in that fixed order, then Base64Binary only when it is
		 * set. The three required parts must be set before encoding, because each is dereferenced
		 * without a null check.
		 */
		public byte[] encodeXML(String tagName, String identation) {
			XMLCreator encoder = new XMLCreator(identation);
			encoder.createTag(tagName,ENCODINGE_END_LINE);
			encoder.addXML(subject.encodeXML(identation));
			encoder.addXML(issuer.encodeXML(identation));
			encoder.addXML(serial.encodeXML(identation));
			if(base64Binary!= null)
				encoder.addXML(base64Binary.encodeXML(identation));
			encoder.closeCreatedTag(tagName);
			return (encoder.toXMLString());
		}

}
