package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * 
 * <p>
 * Description: Definition of PolicySetType as a list of policy identifiers.
 * <PolicySet>
 * <PolicyIdentifier>PolicyIdentifierType</PolicyIdentifier>+
 * </PolicySet>
 * 
 * </p>
 * 
 * 
 */

public class PolicySet extends XMLComplexElement {
	public final static String name = "PolicySet";
	
	/**
	 * Stays null until decode or the setter assigns a list.
	 */
	ArrayList<PolicyIdentifier> policySetList; 
	
	public ArrayList<PolicyIdentifier> getPolicySetList() {
		return policySetList;
	}
	
	public void setPolicySetList(ArrayList<PolicyIdentifier> policySetList) {
		this.policySetList = policySetList;
	}
	
	/**
	 * Build a PolicySet decoding the data from a XML document tree
	 * 
	 * @param n
	 * - Node. The node of the parsed XML document to decode.
	 * @return PolicySet
	 * @throws XMLDecoderException
	 */
	public static PolicySet decode( Node n ) throws Exception {
		// Only checks that the node has a local name, not that it is PolicySet.
		if ( n.getLocalName() != null  ) {
			PolicySet lstPlcSt = new PolicySet();
			// After decoding the list is never null. It may be empty, because the one-or-more rule
			// is not enforced.
			ArrayList<PolicyIdentifier> al = new ArrayList<PolicyIdentifier>();
			NodeList elementList = n.getChildNodes();
			for (int i = 0; i < elementList.getLength(); i++) {
				if ( elementList.item(i).getLocalName() != null ) {
					// PolicyIdentifier children are kept in document order; all other children are
					// ignored.
					if ( elementList.item(i).getLocalName().equals( PolicyIdentifier.name ) ) {
						PolicyIdentifier polId = PolicyIdentifier.decode( elementList.item(i) ); 
						al.add(polId);
					} 
				}

			}
			lstPlcSt.setPolicySetList(al);
			return lstPlcSt;
		} else
			throw new XMLDecoderException( "XML Decoding Error =>No node" );
	}

}
