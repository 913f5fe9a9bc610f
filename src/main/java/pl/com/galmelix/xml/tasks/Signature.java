/*
 * Models a Signature element: Id and URI attributes plus optional child elements such as format,
 * signed data, attachments, time stamps, verification properties and results. decode reads the
 * attributes, then dispatches each child element by local name to the matching class's decode and
 * stores the result through a setter. encodeXML writes the attributes and children back in a fixed
 * order, whatever order they were read in. The attachment map is either decoded directly or built
 * lazily from the attachment list on first request.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 * Implementacja elementu SignatureType
 */
public class Signature extends XMLComplexElement {

	private static final long serialVersionUID = -3115565775712450887L;

	public static final String name = "Signature";	
	
	/**
	 * Kept as a parsed java.net.URI, so decode throws URISyntaxException, passed on as its
	 * declared Exception, when the URI attribute cannot be parsed.
	 */
	private java.net.URI uRI = null;
	private String id = null;

	private Format format = null;
	private SignedData signedData = null;
	private TimeStampList timeStampList = null;
	private VerificationProperties verificationProperties = null;
	private SignatureToCreate signatureToCreate = null;
	private VerificationResult verificationResult = null;
	private SignedDataExport signedDataExport = null;
	private Attachments attachments = null;

	/**
	 * Cache filled by getAttachmentMap from attachments, or set directly by decode when the XML
	 * carries an AttachmentMap child.
	 */
	private AttachmentMap attachmentMap = null;
	
  /**
   * Zwraca zawartość pola id.
   * @return id typu String 
   */
	
	public String getId() {
		return id;}

  /**
   * Ustawia pole id.
   * @set id typu String 
   */
	
	public void setId(String id) {
		this.id = id;}

	/**
	 * @return uri
	 */
	public java.net.URI getURI() {
		return uRI;}

	/**
	 * @set uri
	 */
	public void setURI(java.net.URI uri) {
		this.uRI = uri;}

	/**
	 * @return format
	 */
	public Format getFormat() {
		return format;}

	/**
	 * @set format
	 */
	public void setFormat(Format format) {
		this.format = format;}

	
	/**
	 * @return signedData
	 */
	public SignedData getSignedData() {
		return signedData;}

	/**
	 * @set signedData
	 */
	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;}

	/**
	 * @return signedDataExport
	 */
	public SignedDataExport getSignedDataExport() {
		return signedDataExport;}

	/**
	 * @set signedDataExport
	 */
	public void setSignedDataExport(SignedDataExport signedDataExport) {
		this.signedDataExport = signedDataExport;}
	
	
	/**
	 * @return timeStampList
	 */
	public TimeStampList getTimeStampList() {
		return timeStampList;}

	/**
	 * @set timeStampList
	 */
	public void setTimeStampList(TimeStampList timeStampList) {
		this.timeStampList = timeStampList;}

	/**
	 * @return verificationProperties
	 */
	public VerificationProperties getVerificationProperties() {
		return verificationProperties;}

	/**
	 * @set verificationProperties
	 */
	public void setVerificationProperties(VerificationProperties verificationProperties) {
		this.verificationProperties = verificationProperties;}

	/**
	 * @return verificationResult
	 */
	public AbstractResultType getVerificationResult() {
		// Declared with the wider AbstractResultType, while the field and the setter accept only
		// VerificationResult.
		return verificationResult;}

	/**
	 * @set verificationResult
	 */
	public void setVerificationResult(VerificationResult verificationResult) {
		this.verificationResult = verificationResult;}

	/**
	 * @return Attachments
	 */
	public Attachments getAttachments() {
		return attachments;}

	/**
	 * @set Attachments
	 */
	public void setAttachments(
			Attachments attachments) {
		this.attachments = attachments;
	}
	
	/**
	 * @return AttachmentMap
	 */
	public AttachmentMap getAttachmentMap() {
		// The map is built only once. When it is already set, whether decoded or cached, it is
		// returned as is, so later changes to attachments are not reflected until setAttachmentMap
		// replaces or clears it. With neither a map nor attachments the result is null.
		if (attachmentMap==null && attachments!=null) {
			attachmentMap=new AttachmentMap();
			for (int i=0;i<attachments.getAttachments().size();i++) {
				// Each list entry is cast to java.net.URI, so the attachment list must hold URIs
				// or a ClassCastException follows.
				java.net.URI attachmentURI=(java.net.URI)attachments.getAttachments().get(i);
				java.net.URI fileURI=null;
				try {
					// The key is a URI built from the file-name form that CommonUtils derives from
					// the attachment URI. If that string cannot be parsed, the stack trace is
					// printed and fileURI stays null for this put.
					fileURI = new java.net.URI(CommonUtils.getURIFileNameFromURI(attachmentURI));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				attachmentMap.getAttachments().put(fileURI,attachmentURI);
			}
		}
		return attachmentMap;
	}

	/**
	 * @set AttachmentMap
	 */
	public void setAttachmentMap(
			AttachmentMap attachmentMap) {
		this.attachmentMap = attachmentMap;
	}


	/*
	 * Konstruktor dla klasy
	 */
	public Signature() {
		super();
	}

	/**
	 * Metoda pozwala zakodować obecny obiekt reprezentujący element Signature do 
	 * postaci kodowej charakterystycznej dla XSD schematu
	 * 
	 * @return postać zakodowana elementu Signature
	 */
	public byte[] encodeXML(String encoding, String lineSeparator) {
		XMLCreator xmlCre= new XMLCreator(encoding,lineSeparator);
		xmlCre.openTag(name);
		xmlCre.addAttribute("Id", id); 
		// uRI, format and verificationProperties are dereferenced without null checks, so all
		// three must be set before encoding; every other child is optional and written only when
		// present.
		xmlCre.addAttribute("URI", uRI.toASCIIString());
		xmlCre.closeTag(ENCODINGE_END_LINE);
		// Children are emitted in this fixed sequence: Format, SignedData, Attachments,
		// TimeStampList, VerificationProperties, SignatureToCreate, VerificationResult,
		// SignedDataExport. The attachment map is not among them.
		xmlCre.addXML(format.encodeXML(encoding+"",lineSeparator));
		if (signedData!=null) {
			xmlCre.addXML(signedData.encodeXML(encoding+"",lineSeparator));}
		if (attachments!=null) {
			xmlCre.addXML(attachments.encodeXML(encoding+"",lineSeparator));}
		if (timeStampList!=null) {
		  xmlCre.addXML(timeStampList.encodeXML(encoding+"",lineSeparator));}
		xmlCre.addXML(verificationProperties.encodeXML(encoding+"",lineSeparator));
		if (signatureToCreate!=null) {
		  xmlCre.addXML(signatureToCreate.encodeXML(encoding+"",lineSeparator));}
		if (verificationResult!=null) {
		   xmlCre.addXML(verificationResult.encodeXML(encoding+"",lineSeparator));}
		if (signedDataExport!=null) {
		  xmlCre.addXML(signedDataExport.encodeXML(encoding+"",lineSeparator));}
		xmlCre.closeCreatedTag(name);
		return xmlCre.toXMLString();
	}

	/**
	 * Metoda pozwala na pozyskanie w formie obiektowej 
	 * elementu Signature z podanej postaci kodowej
	 * XSD schematu
	 * 
	 * @returns element Signature otrzymany z podanego w parametrze 
	 *          kodowego źródła XSD schematu
	 */
	public static Signature decode(Node node) throws Exception {
		Signature obj = new Signature();
		obj.setNode( node);
		// Missing attributes leave uRI and id null. Nothing checks that the node itself is named
		// Signature.
		NamedNodeMap attributes= node.getAttributes();
		if (attributes.getNamedItem("URI")!= null) {
			obj.setURI(new java.net.URI(attributes.getNamedItem("URI").getNodeValue()));}		
		if (attributes.getNamedItem("Id")!= null) {
				obj.setId(attributes.getNamedItem("Id").getNodeValue());}
		NodeList children = node.getChildNodes();
		// Each recognised child overwrites the field it sets, so with duplicates the last one
		// wins; nodes without a local name and unknown names are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getLocalName() == null)
				continue;
			if (children.item(i).getLocalName().equals("Format")) {
				 obj.setFormat(Format.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("SignedData")) {
				 obj.setSignedData(SignedData.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("AttachmentMap")) {
				obj.setAttachmentMap(AttachmentMap.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("Attachments")) {
				 obj.setAttachments(Attachments.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("TimeStampList")) {
				 obj.setTimeStampList(TimeStampList.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("VerificationProperties")) {
				 obj.setVerificationProperties(VerificationProperties.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("VerificationResult")) {
				 obj.setVerificationResult(VerificationResult.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("SignedDataExport")) {
				 obj.setSignedDataExport(SignedDataExport.decode(children.item(i)));
			}
			else if (children.item(i).getLocalName().equals("SignatureToCreate")) {
				 obj.setSignatureToCreate(SignatureToCreate.decode(children.item(i)));
			}
		}
		
		
		// All child nodes count here, whitespace text included, so only a completely empty element
		// is rejected. A Signature lacking Format still decodes, but encodeXML then needs format
		// set.
		if (children.getLength() == 0) {
			throw new Exception("XML Decoding Error =>No "+name+" node");

		}


		return obj;
	}


	/**
	 * @return the signatureToCreate
	 */
	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}


	/**
	 * @param signatureToCreate the signatureToCreate to set
	 */
	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}
}
