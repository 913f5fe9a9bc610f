/*
 * Models one SigningTaskItem element. It holds an Id attribute, the DataToSign and
 * SignatureToCreate children, the optional Attachments, CommitmentTypeIndication,
 * DataTimeStampToAttach and PDFDescription, and the SigningResult held by the AbstractSigningItem
 * superclass. decode fills these from a DOM node child by child. encodeXML writes them back in a
 * fixed order, regardless of the order in which they were decoded or set.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.tasks.padesserialsignature.PDFDescription;

/**
 * <pre>
 * Klasa SigningTaskItem:
 * Pole Id jest identyfikatorem elementu.
 * Podklasa SignatureToCreate zawiera pojedynczy element, wybrany spośród elementów URI lub Base64Binary przekazujący w postaci, odpowiednio,
 * identyfikatora bądź dokumentu Base64 dokument elektroniczny, którego podpis zostanie złożony.
 * Podklasa SigningResult zawiera informacje dotyczące wyniku złożenia podpisu.
 * Pole SigningTaskItem moze zawierac podelementy Attachments, CommitmentTypeIndication,
 * DataTimeStampToAttach oraz PDFDescription.</pre>
 *
 */

public class SigningTaskItem extends AbstractSigningItem{

	/**
	 * A fixed serialization id keeps serialized instances compatible across recompilations.
	 */
	private static final long serialVersionUID = -8665411621654089573L;

	public final static String name = "SigningTaskItem";

	/**
	 * Written as the Id attribute of the element; decode leaves it null when the attribute is
	 * absent.
	 */
	private String id = null;
	/**
	 * encodeXML has no null guard for DataToSign or SignatureToCreate, so both must be set before
	 * it is called. The other child fields below are emitted only when non-null.
	 */
	private DataToSign dataToSign = null;
	private SignatureToCreate signatureToCreate = null;
	private DataTimeStampToAttach dataTimeStampToAttach = null;
	/**
	 * Comes from the padesserialsignature package and is written last, after the signing result.
	 */
	private PDFDescription pdfDescription = null;
	private CommitmentTypeIndication commitmentTypeIndication = null;
	private Attachments attachments = null;



 
    
    public DataTimeStampToAttach getDataTimeStampToAttach() {
		return dataTimeStampToAttach;
	}
	public void setDataTimeStampToAttach(DataTimeStampToAttach dataTimeStampToAttach) {
		this.dataTimeStampToAttach = dataTimeStampToAttach;
	}
	public DataToSign getDataToSign() {
		return dataToSign;
	}
	public void setDataToSign(DataToSign dataToSign) {
		this.dataToSign = dataToSign;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}
	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}
    /**
     * Ustawia opis dokumentu PDF
     */
    public void setPDFDescription(PDFDescription pdfDescription)
    {
        this.pdfDescription = pdfDescription;
    }

    /**
     * Zwraca opis dokumentu PDF
     */
    public PDFDescription getPDFDescription()
    {
        return pdfDescription;
    }
    
    /**
     * Ustawia indykator zamierzen
     */
    public void setCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication)
    {
        this.commitmentTypeIndication = commitmentTypeIndication;
    }
    
    /**
     * Zwraca indykator zamierzen
     */
    public CommitmentTypeIndication getCommitmentTypeIndication()
    {
        return commitmentTypeIndication;
    }
    
    /**
     * Ustawia dane elementu Attachments - zalaczniki
     */
    public void setAttachments(Attachments attachments)
    {
        this.attachments = attachments;
    }
    
    /**
     * Zwraca dane  elementu Attachments - zalaczniki
     */
    public Attachments getAttachments()
    {
        return attachments;
    }

    /**
     * Writes the opening tag with its Id attribute, then the children in this order: DataToSign,
     * Attachments, CommitmentTypeIndication, DataTimeStampToAttach, SignatureToCreate,
     * SigningResult, PDFDescription. Absent optional parts are left out; for example, an item with
     * only DataToSign and SignatureToCreate produces exactly those two children.
     */
    public byte[] encodeXML(String spaces, String tag)
    {
        XMLCreator xml = new XMLCreator(spaces,tag);
        xml.openTag(name);
        xml.addAttribute("Id",id);
        xml.closeTag(ENCODINGE_END_LINE);
        
        xml.addXML(dataToSign.encodeXML(spaces,tag));
        if (attachments != null)  xml.addXML(attachments.encodeXML(spaces,tag)); 
        if (commitmentTypeIndication != null)  xml.addXML(commitmentTypeIndication.encodeXML(spaces,tag)); 
        if (dataTimeStampToAttach != null) xml.addXML(dataTimeStampToAttach.encodeXML(spaces,tag));
        xml.addXML(signatureToCreate.encodeXML(spaces,tag));
        
        // signingResult is the field inherited from AbstractSigningItem, which decode fills from a
        // SigningResult child.
        if (signingResult != null) xml.addXML(signingResult.encodeXML(spaces,tag));
        
        if (pdfDescription != null)
            xml.addXML(pdfDescription.encodeXML( spaces, tag ) );
        
        xml.closeCreatedTag(name);
        return xml.toXMLString();
    }

    /**
     * Reads the optional Id attribute, then visits every child element without breaking. Each
     * recognised name is passed to that type's decoder and stored, a repeated element overwrites
     * the earlier one, and unrecognised elements and text nodes are ignored. Nothing checks that
     * DataToSign or SignatureToCreate were found, so an item lacking them decodes with those
     * fields null.
     */
    public static SigningTaskItem decode( Node node ) throws Exception
    {
        SigningTaskItem signingTaskItem = new SigningTaskItem();
        signingTaskItem.setNode(node);

        NamedNodeMap attrs = node.getAttributes();
        if (attrs.getNamedItem("Id") != null) signingTaskItem.setId(attrs.getNamedItem("Id").getNodeValue());

        NodeList nodes = node.getChildNodes();

        for (int i=0;i<nodes.getLength();i++)
        {
            if (nodes.item(i).getLocalName() != null)
            {
                if (nodes.item(i).getLocalName().equals("DataToSign"))
                {
                    DataToSign dataToSign = null;
                    dataToSign = DataToSign.decode(nodes.item(i));
                    signingTaskItem.setDataToSign(dataToSign);
               }
                else if (nodes.item(i).getLocalName().equals("Attachments"))
                {
                    Attachments attachments = null;
                    attachments = Attachments.decode(nodes.item(i));
                    signingTaskItem.setAttachments(attachments);
                }
                else if (nodes.item(i).getLocalName().equals("CommitmentTypeIndication"))
                {
                	CommitmentTypeIndication commitmentTypeIndication = null;
                	commitmentTypeIndication = CommitmentTypeIndication.decode(nodes.item(i));
                    signingTaskItem.setCommitmentTypeIndication(commitmentTypeIndication);
                }
                else if (nodes.item(i).getLocalName().equals("DataTimeStampToAttach"))
                {
                    DataTimeStampToAttach dataTimeStampToAttach = null;
                    dataTimeStampToAttach = DataTimeStampToAttach.decode(nodes.item(i));
                    signingTaskItem.setDataTimeStampToAttach(dataTimeStampToAttach);
               }
                else if (nodes.item(i).getLocalName().equals(SignatureToCreate.name))
                {
                    SignatureToCreate signatureToCreate = null;
                    signatureToCreate = SignatureToCreate.decode(nodes.item(i));
                    signingTaskItem.setSignatureToCreate(signatureToCreate);
               }
                else if (nodes.item(i).getLocalName().equals(SigningResult.name))
                {
                    SigningResult signingResult = null;
                    signingResult = SigningResult.decode(nodes.item(i));
                    signingTaskItem.setSigningResult(signingResult);
                }
                else if (nodes.item(i).getLocalName().equals("PDFDescription"))
                {
                    PDFDescription pdfDescription = null;
                    pdfDescription = PDFDescription.decode(nodes.item(i));
                    signingTaskItem.setPDFDescription(pdfDescription);
                }
                
            }
        }

        // Only a node with no child nodes is rejected, so an element with just an Id attribute
        // fails even though the Id was read.
        if (nodes.getLength() == 0)
            throw new Exception("XML Decoding Error =>No " + name + " node");
        
        return signingTaskItem;
    }



}
