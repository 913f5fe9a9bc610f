/*
 * Holds a ReferenceURI element as a string and adds two readings of it: toURI parses the value
 * with java.net.URI, and toPathString turns that URI into a path-like string. decode and encodeXML
 * follow the shared XSDString pattern keyed on this element's name.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Implementation for ReferenceURI XML elementType
 * Additional methods toURI() and toPathString() for interpreting values 
 * 
 */
public class ReferenceURI extends XSDString {
	
	public static final String name = "ReferenceURI";	
	
	public ReferenceURI() {
		super();		
	}
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}

	public java.net.URI toURI() throws URISyntaxException{
		return new java.net.URI(this.getValue());
	}
	
	/**
	 * For an http or https scheme, matched ignoring case, the result keeps the scheme, "://" and
	 * the authority before the path. For any other scheme, or none, only the path remains, with a
	 * single leading slash dropped, so a value of /dir/a.xml gives dir/a.xml. Percent-escapes come
	 * back decoded because getPath returns the decoded component, and an unparsable value throws
	 * URISyntaxException.
	 */
	public String toPathString() throws URISyntaxException{
		String fileName="";
		java.net.URI uri=toURI();
		if (uri.getScheme()!=null && 
				(uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https"))){
			fileName=uri.getScheme()+"://"+uri.getAuthority();
		}
		fileName+=toURI().getPath();
		if (fileName.startsWith("/")){
			fileName=fileName.substring(1,fileName.length());
		}
		return fileName;
	}
	
	/**
	 * Throws XMLDecoderException when the local name differs. Otherwise it takes the first child's
	 * re-encoded value, or an empty string if the element is empty.
	 */
	public static ReferenceURI decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			ReferenceURI obj = new ReferenceURI();
			obj.setNode(node);
			Node scion=node.getChildNodes().item(0);
			if (scion!=null) {
				obj.setValue(XMLReEncoder.reEncodeValue(scion.getNodeValue()));
			}
			else {
				obj.setValue("");
			}
			return obj;
		}
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
	}
}
