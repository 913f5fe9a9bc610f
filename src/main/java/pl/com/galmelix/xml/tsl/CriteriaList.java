package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Object representing XML CriteriaList Node.
 * 
 */
public class CriteriaList extends XMLComplexElement {
	
	public static final String name = "CriteriaList";

	/** assert attribute */
	private String assertion = "";
	private String description;
	private KeyUsage keyUsage;
	private PolicySet policySet;

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the assertion.
	 */
	public String getAssertion() {
		return assertion;
	}

	/**
	 * @param assertion
	 *            The assertion to set.
	 */
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	/**
	 * @return Returns the keyUsage.
	 */
	public KeyUsage getKeyUsage() {
		return keyUsage;
	}

	/**
	 * @param keyUsage
	 *            The keyUsage to set.
	 */
	public void setKeyUsage(KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
	}

	/**
	 * @return Returns the policySet.
	 */
	public PolicySet getPolicySet() {
		return policySet;
	}

	/**
	 * @param policySet
	 *            The policySet to set.
	 */
	public void setPolicySet(PolicySet policySet) {
		this.policySet = policySet;
	}
	
	
	

	/**
	 * CriteriaList decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as CriteriaList object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static CriteriaList decode(Node node) throws Exception {
		// Expects a namespace-aware DOM, so that getLocalName is non-null. Any other element name
		// throws XMLDecoderException.
		if (node.getLocalName().equals("CriteriaList")) {
			CriteriaList criteriaList = new CriteriaList();
			criteriaList.setNode(node);

			// assert is optional. When it is missing, assertion keeps its default of the empty
			// string, not null.
			Node assertNode = node.getAttributes().getNamedItem("assert");
			if (assertNode != null) {
				criteriaList.setAssertion(assertNode.getNodeValue());
			}
			NodeList list = node.getChildNodes();
			// Matched by local name. A repeated KeyUsage, PolicySet or Description replaces the
			// earlier one. Other children and text nodes are ignored, and absent children leave
			// their fields null.
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getLocalName() != null) {
					if (list.item(i).getLocalName().equals("KeyUsage")) {
						criteriaList
								.setKeyUsage(KeyUsage.decode(list.item(i)));
					} else if (list.item(i).getLocalName().equals("PolicySet")) {
						criteriaList
								.setPolicySet(PolicySet.decode(list.item(i)));
					}
					else if (list.item(i).getLocalName().equals("Description")) {
						criteriaList
								.setDescription((list.item(i).getTextContent()));
					}
				}

			}
			return criteriaList;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No CriteriaList node");
	}
}
