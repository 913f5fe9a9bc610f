/*
 * Decodes a Qualifiers element into an XMLBaseArrayElements list that holds each decoded Qualifier
 * child in document order.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Qualifiers of a QualificationElement: a list of Qualifier elements in document order.
 */
public class Qualifiers extends XMLBaseArrayElements {

	public final static String name = "Qualifiers";

	public static Qualifiers decode(Node n) throws Exception {
		// Only the presence of a local name is checked, not its value. Any element is accepted,
		// and one without Qualifier children gives an empty list.
		if (n.getLocalName() != null) {
			Qualifiers qualifiers = new Qualifiers();
			qualifiers.setNode(n);
			NodeList elementList = n.getChildNodes();
			for (int i = 0; i < elementList.getLength(); i++) {
				// Comparing from the constant side keeps the null local names of text nodes from
				// throwing.
				if (Qualifier.name.equals(elementList.item(i).getLocalName()))
					qualifiers.addElement(Qualifier.decode(elementList.item(i)));
			}
			return qualifiers;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No node");
	}
}
