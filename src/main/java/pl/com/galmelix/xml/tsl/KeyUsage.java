package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Object representing XML KeyUsage Node.
 * 
 *
 */
public class KeyUsage extends XMLComplexElement {	
	
	public static final String name = "KeyUsage";

	

	private ArrayList<KeyUsageBit> keyUsageBits;
	
	/**
	 * @return Returns the keyUsageBits.
	 */
	public ArrayList<KeyUsageBit> getKeyUsage() {
		// Null until setKeyUsage or decode supplies a list.
		return keyUsageBits;
	}
	/**
	 * @param keyUsageBits The keyUsageBits to set.
	 */
	public void setKeyUsage(ArrayList<KeyUsageBit> keyUsageBits) {
		this.keyUsageBits = keyUsageBits;
	}
		

	
	/**
	 * KeyUsage decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as KeyUsage object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static KeyUsage decode(Node node) throws Exception {
		// Only a null local name is rejected. Unlike most decoders here, the element name itself
		// is not checked.
		if (node.getLocalName() != null) {
			KeyUsage keyUsage = new KeyUsage();
			ArrayList<KeyUsageBit> keyUsageBits = new ArrayList<KeyUsageBit>();
			
			NodeList list = node.getChildNodes();
			// KeyUsageBit children are kept in document order and other elements are ignored. With
			// none, the list is empty, not null.
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getLocalName() != null) {
					if (list.item(i).getLocalName().equals("KeyUsageBit")) {
						keyUsageBits.add(KeyUsageBit.decode(list
								.item(i)));
					}
				}
			}
			keyUsage.setKeyUsage(keyUsageBits);
			return keyUsage;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No node");
	}
}
