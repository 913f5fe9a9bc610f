/*
 * Converts the XAdES SignatureProductionPlace element (an optional city, state or province, postal
 * code and country name) between objects and XML. Each part is its own element type with its own
 * encoder and decoder. This class only wraps them in the parent tag on output and hands each child
 * to its decoder by local name on input. All four parts are optional in both directions.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignatureProductionPlace extends XMLComplexElement {
	public final static String name="SignatureProductionPlace";
	private City city=null;
	private StateOrProvince stateOrProvince=null;
	private PostalCode postalCode=null;
	private CountryName countryName=null;

	public City getCity() {
		return city;
	}
	public void setCity(City city) {
		this.city = city;
	}
	public CountryName getCountryName() {
		return countryName;
	}
	public void setCountryName(CountryName countryName) {
		this.countryName = countryName;
	}
	public PostalCode getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(PostalCode postalCode) {
		this.postalCode = postalCode;
	}
	public StateOrProvince getStateOrProvince() {
		return stateOrProvince;
	}
	public void setStateOrProvince(StateOrProvince stateOrProvince) {
		this.stateOrProvince = stateOrProvince;
	}
	
	/**
	 * Null parts are left out. The parts that are present are written in the fixed order city,
	 * state or province, postal code, country name, whatever order they had when decoded.
	 */
	public byte[] encodeXML(String tagprefix,String neamspace,String codepage)
	{
		XMLCreator creator=new XMLCreator(neamspace,codepage);
		creator.createTag(tagprefix+"SignatureProductionPlace", ENCODINGE_END_LINE);
		if(city!=null)
			creator.addXML(city.encodeXML(tagprefix,neamspace+"",codepage));
		if (stateOrProvince!=null)
			creator.addXML(stateOrProvince.encodeXML(tagprefix,neamspace+"",codepage));
		if(postalCode!=null)		
			creator.addXML(postalCode.encodeXML(tagprefix,neamspace+"",codepage));
		if (countryName!=null)		
			creator.addXML(countryName.encodeXML(tagprefix,neamspace+"",codepage));
		
		creator.closeCreatedTag(tagprefix+"SignatureProductionPlace");
		return creator.toXMLString();
	}
	public static SignatureProductionPlace decode(Node root, int dataversion) throws XMLDecoderException
	{
		SignatureProductionPlace spp = new SignatureProductionPlace();
		spp.setNode(root);
		spp.setVersion(dataversion);
		// Non-element children have a null local name and are skipped, unknown names are ignored,
		// and a repeated part replaces the earlier one. An element with no recognised children
		// decodes to an object with all four fields null rather than raising an error.
		NodeList list = root.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i).getLocalName()!=null)
			{
				if(list.item(i).getLocalName().equals("City"))
				{
					City newcity=null;
					newcity=City.decode(list.item(i),dataversion);
					spp.setCity(newcity);
				}
				if(list.item(i).getLocalName().equals("StateOrProvince"))
				{
					StateOrProvince state=null;
					state=StateOrProvince.decode(list.item(i),dataversion);
					spp.setStateOrProvince(state);
				}
				if(list.item(i).getLocalName().equals("PostalCode"))
				{
					PostalCode post=null;
					post=PostalCode.decode(list.item(i),dataversion);
					spp.setPostalCode(post);
				}
				if(list.item(i).getLocalName().equals("CountryName"))
				{
					CountryName cn=null;
					cn=CountryName.decode(list.item(i),dataversion);
					spp.setCountryName(cn);
				}
									
			}
		}
		return spp;
	}
}
