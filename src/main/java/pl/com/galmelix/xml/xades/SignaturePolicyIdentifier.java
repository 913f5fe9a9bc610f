/*
 * Holds the choice between an explicit SignaturePolicyId and a SignaturePolicyImplied marker, and
 * converts it to and from XML. encodeXML writes only one of the two and prefers the explicit id
 * when it is set. decode takes the first child that matches either name and stops there.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignaturePolicyIdentifier extends XMLComplexElement {
	final static public String name="SignaturePolicyIdentifier";
	private SignaturePolicyId signaturePolicyId=null;
	private SignaturePolicyImplied signaturePolicyImplied=null;
	
	public SignaturePolicyId getSignaturePolicyId() {
		return signaturePolicyId;
	}
	public void setSignaturePolicyId(SignaturePolicyId signaturePolicyId) {
		this.signaturePolicyId = signaturePolicyId;
	}
	public SignaturePolicyImplied getSignaturePolicyImplied() {
		return signaturePolicyImplied;
	}
	public void setSignaturePolicyImplied(SignaturePolicyImplied signaturePolicyImplied) {
		this.signaturePolicyImplied = signaturePolicyImplied;
	}
	public byte[] encodeXML(String tagprefix,String neamspace,String codepage)
	{
		XMLCreator creator=new XMLCreator(neamspace,codepage);
		creator.createTag(tagprefix+"SignaturePolicyIdentifier",ENCODINGE_END_LINE);
		// When signaturePolicyId is null the implied branch is taken, so one of the two fields
		// must be non-null before encoding; if both are set, only the id is written.
		if (this.signaturePolicyId!=null)
			creator.addXML(signaturePolicyId.encodeXML(tagprefix,neamspace+"",codepage));
		else	
			creator.addXML(signaturePolicyImplied.encodeXML(tagprefix,neamspace+"",codepage));		
		creator.closeCreatedTag(tagprefix+"SignaturePolicyIdentifier");
		return creator.toXMLString();
	}
	/**
	 * Convenience overload that decodes with data version 0.
	 */
	public static SignaturePolicyIdentifier decode(Node root) throws XMLDecoderException, DOMException, URISyntaxException
	{
		return decode(root, 0);
	}

	public static SignaturePolicyIdentifier decode(Node root, int dataversion) throws XMLDecoderException, DOMException, URISyntaxException
	{
		SignaturePolicyIdentifier spi=new SignaturePolicyIdentifier();
		spi.setNode(root);
		spi.setVersion(dataversion);
		NodeList list = root.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i).getLocalName()!=null)
			{
				if(list.item(i).getLocalName().equals(SignaturePolicyId.name))
				{
					SignaturePolicyId newsignaturePolicyId=null;
					newsignaturePolicyId=SignaturePolicyId.decode(list.item(i),dataversion);
					spi.setSignaturePolicyId(newsignaturePolicyId);
					// The break ends the scan at the first match, so only one alternative is ever
					// filled in and later siblings are not examined. A node with neither child
					// yields an object with both fields null.
					break;
				}
				if(list.item(i).getLocalName().equals(SignaturePolicyImplied.name))
				{
					SignaturePolicyImplied newsignPolicy=null;
					newsignPolicy=SignaturePolicyImplied.decode(list.item(i),dataversion);
					spi.setSignaturePolicyImplied(newsignPolicy);
					break;
				}
			}
		}
		return spi;
	}
}
