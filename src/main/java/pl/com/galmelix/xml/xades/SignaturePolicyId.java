/*
 * Maps the XAdES SignaturePolicyId element to an object and back. encodeXML writes the children in
 * a fixed order: SigPolicyId, optional Transforms, SigPolicyHash, then optional
 * SigPolicyQualifiers. Each child is written by its own encodeXML, and the bytes are appended
 * between the opening and closing tags. decode walks the DOM children, hands each one to the
 * matching child decoder by local name, and stores the result through the setters, so a decoded
 * object can be encoded again directly.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignaturePolicyId extends XMLComplexElement {
	public final static String name="SignaturePolicyId";
	/**
	 * Required for encoding, as is sigPolicyHash: encodeXML calls both with no null check, so they
	 * must be set before it runs.
	 */
	private SigPolicyId sigPolicyId=null;
	private pl.com.galmelix.xml.xmldsig.Transforms transforms=null;
	private SigPolicyHash sigPolicyHash=null;
	private SigPolicyQualifiers sigPolicyQualifiers=null;
	
	public SigPolicyQualifiers getSigPolicyQualifiers() {
		return sigPolicyQualifiers;
	}
	public void setSigPolicyQualifiers(SigPolicyQualifiers sigPolicyQualifiers) {
		this.sigPolicyQualifiers = sigPolicyQualifiers;
	}
	public SigPolicyHash getSigPolicyHash() {
		return sigPolicyHash;
	}
	
	public void setSigPolicyHash(SigPolicyHash sigPolicyHash) {
		this.sigPolicyHash = sigPolicyHash;
	}
	
	public SigPolicyId getSigPolicyId() {
		return sigPolicyId;
	}
	
	public void setSigPolicyId(SigPolicyId sigPolicyId) {
		this.sigPolicyId = sigPolicyId;
	}
	
	public pl.com.galmelix.xml.xmldsig.Transforms getTransforms() {
		return transforms;
	}
	
	public void setTransforms(pl.com.galmelix.xml.xmldsig.Transforms transforms) {
		this.transforms = transforms;
	}
	/**
	 * The output order comes from the order of these calls, not from the order the fields were set
	 * or decoded in.
	 */
	public byte[] encodeXML(String tagprefix,String neamspace,String codepage)
	{
		XMLCreator creator=new XMLCreator(neamspace,codepage);
		creator.createTag(tagprefix+"SignaturePolicyId", ENCODINGE_END_LINE);
		creator.addXML(sigPolicyId.encodeXML(tagprefix,neamspace+"",codepage));
		if (this.transforms!=null)
			creator.addXML(transforms.encodeXML(tagprefix,neamspace+"",codepage));
		creator.addXML(sigPolicyHash.encodeXML(tagprefix,neamspace+"",codepage));
		if (this.sigPolicyQualifiers!=null)
			creator.addXML(sigPolicyQualifiers.encodeXML(tagprefix,neamspace+"",codepage));
		creator.closeCreatedTag(tagprefix+"SignaturePolicyId");
		return creator.toXMLString();
	}
	public static SignaturePolicyId decode(Node root, int dataversion) throws XMLDecoderException, DOMException, URISyntaxException
	{
		SignaturePolicyId spi=new SignaturePolicyId();
		spi.setNode(root);
		spi.setVersion(dataversion);
		// Children with a null local name, such as text and whitespace nodes between elements, are
		// skipped, and unknown element names fail all four tests and are ignored. A repeated
		// element overwrites the earlier one, so the last occurrence wins.
		NodeList list = root.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i).getLocalName()!=null)
			{
				if(list.item(i).getLocalName().equals("SigPolicyId"))
				{
					SigPolicyId newsp_id= null;
					newsp_id=SigPolicyId.decode(list.item(i),dataversion);
					spi.setSigPolicyId(newsp_id);
				}
				if(list.item(i).getLocalName().equals("Transforms"))
				{
					pl.com.galmelix.xml.xmldsig.Transforms t=null;
					t=pl.com.galmelix.xml.xmldsig.Transforms.decode(list.item(i));
					spi.setTransforms(t);
				}
				if(list.item(i).getLocalName().equals("SigPolicyHash"))
				{
					SigPolicyHash newsp_hash= null;
					newsp_hash=SigPolicyHash.decode(list.item(i),dataversion);
					spi.setSigPolicyHash(newsp_hash);
				}
				if (list.item(i).getLocalName().equals("SigPolicyQualifiers"))
				{
					SigPolicyQualifiers spquals=null;
					spquals=SigPolicyQualifiers.decode(list.item(i),dataversion);
					spi.setSigPolicyQualifiers(spquals);
				}
		
			}
		}
		return spi;
	}
}
