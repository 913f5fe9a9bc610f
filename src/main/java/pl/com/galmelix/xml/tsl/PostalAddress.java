package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * 
 * <p>
 * Description: PostalAddressType definition
 * <PostalAddress xml:lang="string">
 * <StreetAddress>varchar</StreetAddress>
 * <Locality>varchar</Locality>
 * <StateOrProvince>varchar</StateOrProvince>
 * <PostalCode>varchar</PostalCode>
 * <CountryName>varchar</CountryName>
 * </PostalAddress>
 * </p>
 */

public class PostalAddress extends XMLComplexElement {
	public final static String name = "PostalAddress";
	private static final String streetAddressName = "StreetAddress";
	private static final String localityName = "Locality";
	private static final String stateorProvinceName = "StateOrProvince";
	private static final String postalCodeName = "PostalCode";
	private static final String countryNameName = "CountryName";

	private String streetAddress = "";
	private String locality = "";
	private String stateOrProvince = "";
	private String postalCode = "";
	private String countryName = "";
	/**
	 * Fields default to empty strings, so a missing child element reads as "" rather than null.
	 */
	private String language = "";

	public PostalAddress() {

	}



	/**
	 * @return the streetAddress
	 */
	public String getStreetAddress() {
		return streetAddress;
	}



	/**
	 * @param streetAddress
	 *            the streetAddress to set
	 */
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}



	/**
	 * @return the locality
	 */
	public String getLocality() {
		return locality;
	}



	/**
	 * @param locality
	 *            the locality to set
	 */
	public void setLocality(String locality) {
		this.locality = locality;
	}



	/**
	 * @return the stateOrProvince
	 */
	public String getStateOrProvince() {
		return stateOrProvince;
	}



	/**
	 * @param stateOrProvince
	 *            the stateOrProvince to set
	 */
	public void setStateOrProvince(String stateOrProvince) {
		this.stateOrProvince = stateOrProvince;
	}



	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}



	/**
	 * @param postalCode
	 *            the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}



	/**
	 * @return the countryName
	 */
	public String getCountryName() {
		return countryName;
	}



	/**
	 * @param countryName
	 *            the countryName to set
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}



	/**
	 * @return the language
	 */
	public String getLanguage() {
		// Language is lowercased on both set and get, e.g. "PL" is stored and returned as "pl".
		return language.toLowerCase();
	}



	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(String language) {
		// A null argument throws NullPointerException from toLowerCase.
		this.language = language.toLowerCase();
	}



	/**
	 * Build a PostalAddress decoding the data from a XML document tree
	 * 
	 * @param n
	 * - Node. The node of the parsed XML document to decode.
	 * @return PostalAddress
	 * @throws XMLDecoderException
	 */
	public static PostalAddress decode( Node n ) throws Exception {
		// The node must be a PostalAddress element. Any other name throws XMLDecoderException.
		if ( n.getLocalName().equals(name) ) {
			PostalAddress psAdd = new PostalAddress();
			psAdd.setNode(n);
			// get the xml:lang attribute from the node n
			Node langNode = n.getAttributes().getNamedItem("xml:lang");
			if ( langNode != null )
				psAdd.setLanguage(langNode.getNodeValue());
			/* get the ElementsList tree */
			NodeList elementList = n.getChildNodes();

			// Each child overwrites its field, so a repeated element keeps the last value. Only
			// the first child's value is used; an element with no child node reads as "".
			for ( int k = 0; k < elementList.getLength(); k++ ) {
				if ( elementList.item(k).getLocalName() != null ) {
					if ( elementList.item(k).getLocalName().equals( countryNameName ) ) {
						psAdd.setCountryName( firstChildValue( elementList.item(k) ));
					} else if ( elementList.item(k).getLocalName().equals( localityName ) ) {
						psAdd.setLocality( firstChildValue( elementList.item(k) ));
					} else if ( elementList.item(k).getLocalName().equals( postalCodeName ) ) {
						psAdd.setPostalCode( firstChildValue( elementList.item(k) ));
					} else if ( elementList.item(k).getLocalName().equals( stateorProvinceName ) ) {
						psAdd.setStateOrProvince( firstChildValue( elementList.item(k) ));
					} else if ( elementList.item(k).getLocalName().equals( streetAddressName ) ) {
						psAdd.setStreetAddress( firstChildValue( elementList.item(k) ));
					}

				}
			}
			return psAdd;
		} else
			throw new XMLDecoderException( "XML Decoding Error =>No " + name + " node" );
	}

	private static String firstChildValue( Node e ) {
		Node c = e.getFirstChild();
		return c == null ? "" : c.getNodeValue();
	}

}
