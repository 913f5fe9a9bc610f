package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Object representing XML OtherInformation Node.
 * 
 * 
 */
public class OtherInformation extends XMLComplexElement {

	public static final String name = "OtherInformation";

	/**
	 * Each field holds one optional child element. A null field means that child was absent from
	 * the decoded node.
	 */
	private TSLType tslType;

	private SchemeOperatorName schemeOperatorName;

	private SchemeName schemeName;

	
	private SchemeTypeCommunityRules schemeTypeCommunityRules;
	private SchemeTerritory schemeTerritory;
	/**
	 * MimeType.decode requires the MimeType element to have a child node, or decoding fails.
	 */
	private MimeType mimeType;
	/**
	 * @return Returns the mimeType.
	 */
	
	public MimeType getMimeType() {
		return mimeType;
	}

	/**
	 * @param mimeType
	 *            The mimeType to set.
	 */

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}
	
	
	/**
	 * @return Returns the schemeTerritory.
	 */
	public SchemeTerritory getSchemeTerritory() {
		return schemeTerritory;
	}

	/**
	 * @param schemeTerritory
	 *            The schemeTerritory to set.
	 */

	public void setSchemeTerritory(SchemeTerritory schemeTerritory) {
		this.schemeTerritory = schemeTerritory;
	}

	
	
	/**
	 * @return Returns the schemeTypeCommunityRules.
	 */
	public SchemeTypeCommunityRules getSchemeTypeCommunityRules() {
		return schemeTypeCommunityRules;
	}

	/**
	 * @param schemeTypeCommunityRules
	 *            The schemeTypeCommunityRules to set.
	 */

	public void setSchemeTypeCommunityRules(
			SchemeTypeCommunityRules schemeTypeCommunityRules) {
		this.schemeTypeCommunityRules = schemeTypeCommunityRules;
	}
	
	/**
	 * @return Returns the schemeName.
	 */
	public SchemeName getSchemeName() {
		return schemeName;
	}

	/**
	 * @param schemeName
	 *            The schemeName to set.
	 */

	public void setSchemeName(SchemeName schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * @return Returns the schemeOperatorName.
	 */
	public SchemeOperatorName getSchemeOperatorName() {
		return schemeOperatorName;
	}

	/**
	 * @param schemeOperatorName
	 *            The schemeOperatorName to set.
	 */

	public void setSchemeOperatorName(SchemeOperatorName schemeOperatorName) {
		this.schemeOperatorName = schemeOperatorName;
	}

	/**
	 * @return Returns the tslType.
	 */
	public TSLType getTslType() {
		return tslType;
	}

	/**
	 * @param tslType
	 *            The tslType to set.
	 */

	public void setTslType(TSLType tslType) {
		this.tslType = tslType;
	}

	/**
	 * OtherInformation decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as OtherInformation object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static OtherInformation decode(Node node) throws Exception {
		// Expects a namespace-aware DOM with a non-null local name. Any other element name throws
		// XMLDecoderException.
		if (node.getLocalName().equals("OtherInformation")) {
			OtherInformation otherInformation = new OtherInformation();

			// Each child is handed to the decoder matching its local name. Unknown elements and
			// text nodes are ignored, and a repeated element replaces the earlier one.
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getLocalName() != null) {
					if (list.item(i).getLocalName().equals("TSLType"))
						otherInformation.setTslType(TSLType.decode(list
								.item(i)));
					else if (list.item(i).getLocalName().equals(
							"SchemeOperatorName"))
						otherInformation
								.setSchemeOperatorName(SchemeOperatorName
										.decode(list.item(i)));
					else if (list.item(i).getLocalName().equals("SchemeName"))
						otherInformation.setSchemeName(SchemeName.decode(list
								.item(i)));
					else if (list.item(i).getLocalName().equals("SchemeTypeCommunityRules"))
						otherInformation.setSchemeTypeCommunityRules(SchemeTypeCommunityRules.decode(list
								.item(i)));
					else if (list.item(i).getLocalName().equals("SchemeTerritory"))
						otherInformation.setSchemeTerritory(SchemeTerritory.decode(list
								.item(i)));
					else if (list.item(i).getLocalName().equals("MimeType"))
						otherInformation.setMimeType(MimeType.decode(list
								.item(i)));
				}
			}

			// Returned even when no child matched, in which case every field is null.
			return otherInformation;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No OtherInformation node");
	}
}
