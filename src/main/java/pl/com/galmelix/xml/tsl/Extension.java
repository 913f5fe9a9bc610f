package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Extension Node.
 *
 */
public class Extension extends XMLComplexElement {
	
	public static final String name = "Extension";
	public static final String criticalName = "critical";
	

	/**
	 * @return the critical attribute
	 */
	public boolean isCritical() {
		return critical;
	}

	/**
	 * @param critical
	 *            the critical to set
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}



	/** Node critical attribute */
	private boolean critical = false;

	/**
	 * getNode and setNode are overridden so the node is kept in this field.
	 */
	private Node node;

	
	@Override
	public Node getNode() {
		return node;
	}

	@Override
	public void setNode(Node node) {
		this.node = node;
	}

	/**
	 * Extension decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as Extension object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static Extension decode(Node node) throws Exception {

		if (node.getLocalName().equals("Extension")) {
			Extension extension = new Extension();
			extension.setNode(node);
			Node crit = node.getAttributes().getNamedItem("critical");

			// A missing critical attribute leaves critical at false.
			if (crit != null) {
				String crita = crit.getNodeValue();
				// new Boolean(String) is true only for "true", ignoring case. So "TRUE" gives
				// true, while "1" or "yes" gives false.
				boolean critb = (new Boolean(crita)).booleanValue();
				extension.setCritical(critb);
			}
			extension.setNode(node);
			return extension;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No Extension node");
	}
}
