/*
 * Holds an ordered list of xmldsig Transform objects and converts it to and from XML. decode
 * appends one decoded Transform per Transform child, in document order. encodeXML writes them back
 * in list order inside a Transforms element.
 */
package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.Transform;

public class Transforms extends XMLComplexElement
{
	public static final String name="Transforms";
	
	private ArrayList transforms=new ArrayList();

    public ArrayList getTransforms() {
		return transforms;
	}

	/**
	 * The given list is stored, not copied, so later changes by the caller show up when encoding.
	 */
	public void setTransforms(ArrayList transforms) {
		this.transforms=transforms;
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<transforms.size(); x++) {
			xmlc.addXML(((Transform)transforms.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);

		return xmlc.toXMLString();
	}
	
	public static Transforms decode(Node n, int version)
		throws XMLDecoderException {
		Transforms t=new Transforms();
		t.setNode(n);
		t.setVersion(version);

		Transform b;
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(!(nl.item(x).getLocalName()==null)) {
				if(nl.item(x).getLocalName().equals("Transform")) {
					b=null;
					b=Transform.decode(nl.item(x));
					t.transforms.add(b);
				}
			}
		}
		// Only a node with no child nodes at all is rejected; whitespace-only content gives an
		// empty list.
		if(nl.getLength()==0) {
			throw new XMLDecoderException("XML Decoding Error =>No Transforms node");
		}
		return t;
	}
}
