/*
 * Builds and parses the OCSPRefs container. Encoding opens one tag, appends the encoding of each
 * held OCSPRef in list order and closes the tag. Decoding walks the DOM children and hands every
 * OCSPRef element to OCSPRef.decode. Both directions share the element list inherited from
 * XMLBaseArrayElements.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * List of OCSPRef elements.
 */
public class OCSPRefs extends XMLBaseArrayElements {
	public static final String	name	= "OCSPRefs";

	public OCSPRefs () {
	}


	public byte[] encodeXML(String ID_B64) {
		XMLCreator xmlenc = new XMLCreator(ID_B64);
		xmlenc.createTag(name, ENCODINGE_END_LINE);
		// Every entry is cast to OCSPRef, so any other type in the list fails with a
		// ClassCastException.
		for(int i = 0; i < this.elements.size(); i++){
			xmlenc.addXML(((OCSPRef) elements.get(i)).encodeXML(""
			+ ID_B64));
		}
		xmlenc.closeCreatedTag(name);
		return xmlenc.toXMLString();
	}


	public static OCSPRefs decode(Node node) throws XMLDecoderException{
		OCSPRefs retVal = new OCSPRefs();
		retVal.setNode(node);

		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// DOM gives a null local name for text and comment nodes and for namespace-unaware
			// nodes, so those are skipped here.
			if(nl.item(i).getLocalName() != null){
				if(nl.item(i).getLocalName().equals("OCSPRef"))
				{
					OCSPRef value = null;
					value = OCSPRef.decode(nl.item(i));
					retVal.elements.add(value);
				}
			}
		}

		// This counts all child nodes, so whitespace text alone passes the check and yields an
		// empty list.
		if(nl.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");

		return retVal;
		}

	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator xmlenc = new XMLCreator(space, end);
		xmlenc.createTag(prefix + name, ENCODINGE_END_LINE);
		for(int i = 0; i < this.elements.size(); i++){
			xmlenc.addXML(((OCSPRef) elements.get(i)).encodeXML(prefix, space + "", end));
		}
		xmlenc.closeCreatedTag(prefix + name);
		return xmlenc.toXMLString();
	}

	public static OCSPRefs decode(Node node, int version) throws XMLDecoderException{
		OCSPRefs retVal = decode(node);
		retVal.setVersion(version);
		return retVal;
	}
}
