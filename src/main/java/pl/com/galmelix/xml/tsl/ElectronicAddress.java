package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Electronic Address Node value.
 *
 */
public class ElectronicAddress extends XMLComplexElement {
    
	public static final String name = "ElectronicAddress";



	private ArrayList<String> uris = new ArrayList();
	
	/**
	 * @return the electronicAdresses
	 */
	public ArrayList<String> getElectronicAddresses() {
		// Returns the stored list itself, so changes made by the caller change this object.
		return uris;
	}

	/**
	 * @param electronicAdresses the electronicAdresses to set
	 */
	public void setElectronicAdresses(ArrayList<String> electronicAdresses) {
		// Keeps a reference to the given list rather than a copy.
		this.uris = electronicAdresses;
	}

	/**
	 * ElectronicAddress decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as ElectronicAddress object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static ElectronicAddress decode(Node node) throws Exception {

		if (node.getLocalName().equals("ElectronicAddress")) {
			ElectronicAddress electronicAddress = new ElectronicAddress();
			// A fresh list replaces the default one. With no URI children, the result is an empty
			// list, never null.
			ArrayList<String> uris = new ArrayList<String>();
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getLocalName() != null) {
					if (list.item(i).getLocalName().equals("URI")) {
						// Each URI element must have at least one child node. The value of its
						// first child is taken, in document order.
						uris.add(list.item(i)
								.getChildNodes().item(0).getNodeValue());
				
					}
				}
			}
			electronicAddress.setElectronicAdresses(uris);
			return electronicAddress;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No ElectronicAddress node");
	}
}
