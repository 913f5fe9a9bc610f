/*
 * Decodes an OtherTSLPointer DOM element into a holder for its service digital identities, its TSL
 * location, and the textual and other information found under AdditionalInformation. The static
 * decode walks the element's direct children once and branches on each child's local name. For
 * each recognised child it builds fresh collections and installs them through the setters, so a
 * later child with the same name replaces the earlier result. Children with no local name, such as
 * text and comments, and children with unrecognised names are skipped.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.MultiLangStringType;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <p>
 * Description: OtherTSLPointerType definition
 * <OtherTSLPointer>
 *   <ServiceDigitalIdentities>...</ServiceDigitalIdentities>
 *   <TSLLocation>varchar</TSLLocation>
 *   [<AdditionalInformation>
 *     [<TextualInformation xml:lang="string">varchar</TextualInformation>]*
 *     [<OtherInformation>anyType</OtherInformation>]*
 *   </AdditionalInformation>]
 * </OtherTSLPointer>
 * </p>
 */
public class OtherTSLPointer extends XMLComplexElement {
	/**
	 * Compared with the local name, so a namespace prefix on the element does not affect the
	 * match.
	 */
	public final static String name = "OtherTSLPointer";
	private static final String serviceDigitalidentitiesName = "ServiceDigitalIdentities";
	private static final String tslLocationName = "TSLLocation";
	private static final String tslAdditionalInformationName = "AdditionalInformation";
	private static final String tslTextualInformationName = "TextualInformation";

	/**
	 * Starts empty so that an object decoded without AdditionalInformation still returns a usable
	 * list.
	 */
	private ArrayList<OtherInformation> otherInformations = new ArrayList<OtherInformation>();

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object.
	 */
	public ArrayList<OtherInformation> getOtherInformations() {
		return otherInformations;
	}

	public void setOtherInformations(ArrayList<OtherInformation> otherInformations) {
		this.otherInformations = otherInformations;
	}

	/**
	 * Keyed by the xml:lang value of each TextualInformation; a second entry with the same
	 * language overwrites the first.
	 */
	private HashMap<String, String> textualInformations = new HashMap<String, String>();




	public HashMap<String, String> getTextualInformations() {
		return textualInformations;
	}




	public void setTextualInformations(HashMap<String, String> textualInformations) {
		this.textualInformations = textualInformations;
	}



	/**
	 * Stays "" when no TSLLocation child is decoded.
	 */
	private String tslLocation = "";
	/**
	 * @return the tslLocation
	 */
	public String getTslLocation() {
		return tslLocation;
	}




	/**
	 * @param tslLocation
	 *            the tslLocation to set
	 */
	public void setTslLocation(String tslLocation) {
		this.tslLocation = tslLocation;
	}


	private ArrayList<ServiceDigitalIdentity> servicedigitalIdentitiesList = new ArrayList<ServiceDigitalIdentity>();
	
	public ArrayList<ServiceDigitalIdentity> getServicedigitalIdentitiesList() {
		return servicedigitalIdentitiesList;
	}


	public void setServicedigitalIdentitiesList(
			ArrayList<ServiceDigitalIdentity> servicedigitalIdentitiesList) {
		this.servicedigitalIdentitiesList = servicedigitalIdentitiesList;
	}

	/**
	 * Build an OtherTSLPointer decoding the data from a XML document tree
	 * 
	 * @param n
	 * - Node. The node of the parsed XML document to decode.
	 * @return OtherTSLPointer
	 * @throws XMLDecoderException
	 */
	public static OtherTSLPointer decode( Node n ) throws Exception {
		// Only an element whose local name is exactly OtherTSLPointer is decoded; any other name
		// ends in XMLDecoderException.
		if ( n.getLocalName().equals(name) ) {
			OtherTSLPointer polId = new OtherTSLPointer();
			/* get the ElementsList tree */
			NodeList elementList = n.getChildNodes();
			for (int k = 0; k < elementList.getLength(); k++) {
				// Text, comment and other non-element children have a null local name and are
				// passed over here.
				if ( elementList.item(k).getLocalName() != null ) {
					if ( elementList.item(k).getLocalName().equals( serviceDigitalidentitiesName ) ) {
						NodeList elementList3 = elementList.item(k).getChildNodes();
						ArrayList<ServiceDigitalIdentity> digitalIdentities = new ArrayList<ServiceDigitalIdentity>();
						for (int l = 0; l < elementList3.getLength(); l++) {
							// Only ServiceDigitalIdentity children are decoded, in document order;
							// an empty ServiceDigitalIdentities element gives an empty list.
							if ( elementList3.item(l).getLocalName() != null && elementList3.item(l).getLocalName().equals("ServiceDigitalIdentity")) {
								digitalIdentities.add(ServiceDigitalIdentity.decode(elementList3.item(l)));
							}
						}
						polId.setServicedigitalIdentitiesList( digitalIdentities);
					} else if ( elementList.item(k).getLocalName().equals( tslLocationName ) ) {
						// Takes the value of the element's first child node; for plain text
						// content that node is the text node, so its value is the location string.
						polId.setTslLocation( elementList.item(k).getChildNodes().item(0).getNodeValue());
					} else if ( elementList.item(k).getLocalName().equals( tslAdditionalInformationName ) ) {
						NodeList elementList3 = elementList.item(k).getChildNodes();
						ArrayList<OtherInformation> otherInformationsTmp = new ArrayList<OtherInformation>();
						// Both collections are built locally and set together after the loop, so a
						// single AdditionalInformation element defines both fields at once.
						HashMap<String, String> textualInformationsTmp = new HashMap<String, String>();
						for (int l = 0; l < elementList3.getLength(); l++) {
							if ( elementList3.item(l).getLocalName() != null ) {
								if ( elementList3.item(l).getLocalName().equals( tslTextualInformationName ) ) {
									MultiLangStringType multiname =MultiLangStringType.decode(elementList3.item(l)) ;
									// Example: entries for en and then pl give a two-entry map,
									// while two en entries leave only the later value.
									textualInformationsTmp.put(multiname.getLanguage(), multiname.getValue());
								} else if ( elementList3.item(l).getLocalName().equals("OtherInformation")) {
									otherInformationsTmp.add(OtherInformation.decode(elementList3.item(l)));
								}
							}
						}
						polId.setOtherInformations(otherInformationsTmp);
						polId.setTextualInformations(textualInformationsTmp);

					}

				}
			}
			return polId;
		} else
			throw new XMLDecoderException( "XML Decoding Error =>No " + name + " node" );
	}

}
