package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.MultiLangStringType;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Object representing XML Name Node.
 * 
 */
public class Name extends MultiLangStringType {
	public static final String name = "Name";
			
	
	
	/**
	 * Name decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as Name object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static Name decode_2(Node node) throws Exception {
		if (node.getLocalName().equals("Name")) {
			MultiLangStringType mlst = MultiLangStringType.decode(node);
			Name name = new Name();
			name.setNode(node);
			// The language code is lowercased, so "EN" is stored as "en".
			name.setLanguage(mlst.getLanguage().toLowerCase());
			name.setValue(mlst.getValue());
			return name;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No Name node");
	}

	/**
	 * @see pl.com.galmelix.xml.MultiLangStringType#decode(org.w3c.dom.Node)
	 */
	public static MultiLangStringType decode(Node node) throws Exception {
		// This hides the static decode of MultiLangStringType rather than overriding it. Only
		// calls made through Name reach this version with its element-name check.
		return decode_2(node);
	}
}
