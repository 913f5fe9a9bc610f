/*
 * Represents a SignatureInfo element that groups a SignedDataReference, a Format, a SigningTime,
 * an optional TimeStampList and a SigningCertificate. encodeXML emits the children in that fixed
 * order between the start and end tags. decode accepts them in any order and routes each one by
 * its local name to the matching child decoder and setter. Each child class does its own encoding
 * and decoding, and this class only nests their output.
 */
package pl.com.galmelix.xml.signatureinfo;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;

public class SignatureInfo extends XMLComplexElement {

	public static String name = "SignatureInfo";
	
	/*(1)*/ private SignedDataReference signedDataReference = null;
	
	/*(2)*/ private Format format = null;
	
	/*(3)*/ private SigningTime signingTime = null;
	
	/* This element is optional */
	/*(4)*/ private TimeStampList timeStampList = null;
	
	/*(5)*/ private SigningCertificate signingCertificate = null;

	
	public Format getFormat()
	{
		return this.format;
	}
	
	public void setFormat(Format format)
	{
		this.format = format;
	}
	
	/**
	 * @return Returnes the signedDataReference.
	 */
	public SignedDataReference getSignedDataReference() {
		return this.signedDataReference;
	}

	/**
	 * @param signedDataReference
	 *            The signedDataReference to set.
	 */
	public void setSignedDataReference(SignedDataReference signedDataReference) {
		this.signedDataReference = signedDataReference;
	}
	
	/**
	 * @return Returnes the signingTime.
	 */
	public SigningTime getSigningTime() {
		return this.signingTime;
	}

	/**
	 * @param signingTime
	 *            The signingTime to set.
	 */
	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}
	
	/**
	 * @return Returnes the signingCertificate.
	 */
	public SigningCertificate getSigningCertificate() {
		return this.signingCertificate;
	}

	/**
	 * @param signingCertificate
	 *            The signingCertificate to set.
	 */
	public void setSigningCertificate(SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}
	
	
	/**
	 * Every child except timeStampList must be set, since each is encoded without a null check.
	 * decode leaves a field null when its element is missing, so such an object cannot be encoded
	 * again until that field is filled.
	 */
	public byte[] encodeXML(String encoding, String encodeFormat) {
		XMLCreator xc = new XMLCreator(encoding, encodeFormat);
		xc.createTag(name, XMLComplexElement.ENCODINGE_END_LINE);
		xc.addXML(this.signedDataReference.encodeXML(encoding + "", encodeFormat));
		xc.addXML(this.format.encodeXML(encoding + "", encodeFormat));
		xc.addXML(this.signingTime.encodeXML(encoding + "", encodeFormat));
		// A null list is skipped. A list with no entries adds nothing either, because
		// TimeStampList.encodeXML then writes no TimeStampList tag.
		if (this.timeStampList != null) xc.addXML(this.timeStampList.encodeXML(encoding + "", encodeFormat));
		xc.addXML(this.signingCertificate.encodeXML(encoding + "", encodeFormat));
		xc.closeCreatedTag(SignatureInfo.name);
		return xc.toXMLString();
	}

	public static SignatureInfo decode(Node node) throws XMLDecoderException {
		try {
			SignatureInfo signatureInfo = new SignatureInfo();
			signatureInfo.setNode(node);
			
			NodeList childs=node.getChildNodes();
			// Nodes without a local name, such as whitespace text between elements, are skipped,
			// and elements with other names are ignored. If a child name appears twice, the later
			// element replaces the earlier value.
			for(int k=0;k<childs.getLength();k++){
			if(childs.item(k).getLocalName()!=null){	
				Node tempNode=null;
				// SignedDataReference.decode checks the name again and reads the element's first
				// child as its value.
				if (childs.item(k).getLocalName().equals(SignedDataReference.name)) {
					tempNode = childs.item(k);
					signatureInfo.setSignedDataReference(SignedDataReference.decode(tempNode));
					tempNode = null;
					continue;
				}
				if (childs.item(k).getLocalName().equals("Format")) {
					tempNode = childs.item(k);
					signatureInfo.setFormat(Format.decode(tempNode));
					tempNode = null;	
					continue;
				}
				if (childs.item(k).getLocalName().equals("SigningTime")) {
					tempNode = childs.item(k);
					signatureInfo.setSigningTime(SigningTime.decode(tempNode));
					tempNode = null;
					continue;
				}
				// TimeStampList is the only child that may be absent on encode, but decode handles
				// all five children the same way.
				if (childs.item(k).getLocalName().equals(TimeStampList.name)) {
					tempNode = childs.item(k);
					signatureInfo.setTimeStampList(TimeStampList.decode(tempNode));
					tempNode = null;
					continue;
				}
				if (childs.item(k).getLocalName().equals("SigningCertificate")) {
					tempNode = childs.item(k);
					signatureInfo.setSigningCertificate(SigningCertificate.decode(tempNode));
					tempNode = null;
					continue;
				}
			}
		}
			return signatureInfo;
		} catch (Exception e) {
			// An exception thrown while decoding any child is reported with this single message,
			// so the message does not show which child failed.
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}
	}

	/**
	 * @return Returns the timeStampList.
	 */
	public TimeStampList getTimeStampList() {
		return this.timeStampList;
	}

	/**
	 * @param timeStampList
	 *            The timeStampList to set.
	 */
	public void setTimeStampList(TimeStampList timeStampList) {
		this.timeStampList = timeStampList;
	}

}
