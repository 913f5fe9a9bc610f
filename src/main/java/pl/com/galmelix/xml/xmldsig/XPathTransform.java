package pl.com.galmelix.xml.xmldsig;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

/**
 * Transform carrying an XPath filter. The expression is compiled once at construction and
 * evaluated against DOM nodes in processTransform.
 */
public class XPathTransform extends Transform {
	
	/**
	 * Resolves the ds, xades and xml prefixes used in expressions, and any other prefix maps to
	 * the empty namespace URI. Only prefix-to-URI lookup is supported; reverse lookups throw.
	 */
	public static class XadesContext implements NamespaceContext {
		public XadesContext() {
			super();
		}
		
		public String getNamespaceURI(String prefix) {
			if (prefix == null) {
				throw new NullPointerException("Null prefix");
			} else if ("ds".equals(prefix)) {
				return "http://www.w3.org/2000/09/xmldsig#";
			} else if ("xades".equals(prefix)) {
				return "http://uri.etsi.org/01903/v1.3.2#";
			} else if ("xml".equals(prefix)) {
				return "http://www.w3.org/XML/1998/namespace";
			}
			return "";
		}
		
		public String getPrefix(String namespace) {
			throw new UnsupportedOperationException();
		}
		
		public Iterator getPrefixes(String namespace) {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Instance field that starts null, so every instance creates its own factory.
	 */
	private XPathFactory xPathFactory = null;
	private static final String xPathTransformName = "XPath";
	
	/**
	 * Get the tag name.
	 *
	 * @return the tag name
	 */
	public static String getName() {
		return xPathTransformName;
	}
	
	private XPath internalXpath = null;
	private XPathExpression xPathExpression = null;
	private String xpath = "";
	
	/**
	 * Create a XPath Transform object.
	 *
	 * @param xpath the XPath for the transformation
	 * @throws XPathExpressionException the x path expression exception
	 */
	public XPathTransform(String xpath) throws XPathExpressionException {
		this.xpath = xpath;
		if(xPathFactory==null){
			xPathFactory = XPathFactory.newInstance();
		}
		internalXpath = xPathFactory.newXPath();
		// For a null or blank expression nothing is compiled and xPathExpression stays null, so
		// processTransform must not be called on such an instance.
		if(xpath !=null && xpath.trim().length()>0){
			internalXpath.setNamespaceContext(new XadesContext());
			xPathExpression = internalXpath.compile(xpath);
		}
	}
	
	/**
	 * Encodes XPath Transform Object and transform algorithm to XML.
	 *
	 * @param namespace the namespace
	 * @param encoding the character encoding in use
	 * @return the object encoded in XML
	 */
	@Override
	public byte[] encodeXML(String namespace, String encoding) {
		XMLCreator creator = new XMLCreator(namespace, encoding);
		creator.openTag(Namespace.getNamespace() + "Transform");
		if(algorithm != null) {
			creator.addAttribute("Algorithm", algorithm);
		}
		creator.closeTag(ENCODING_END_LINE);

		// The XPath child is skipped for the enveloped-signature algorithm and for a null
		// expression. An empty string still produces an empty XPath element.
		if(xpath!=null && !"http://www.w3.org/2000/09/xmldsig#enveloped-signature".equals(algorithm)) {
			creator.openTag(Namespace.getNamespace()+xPathTransformName);
			// Declares the XAdES namespace as the default namespace of the XPath element.
			creator.addAttribute("xmlns", "http://uri.etsi.org/01903/v1.3.2#");
			creator.closeTag(ENCODING_END_LINE);
			creator.addXMLValue(xpath);
			creator.closeCreatedTag(Namespace.getNamespace()+xPathTransformName);
		}
		
		creator.closeCreatedTag(Namespace.getNamespace() + "Transform");
		return creator.toXMLString();
	
	}
	
	/**
	 * Encode to XML this object.
	 *
	 * @param namespace the namespace prefix
	 * @param isDefault the if this is the default namespace return "" else return "dsig:"
	 * @param encoding the encoding to use
	 * @return the object encoded into the XML format
	 */
	@Override
	public byte[] encodeXML(String namespace, String isDefault, String encoding) {
		// isDefault configures the creator, while namespace is prepended only to the opening
		// and closing Transform tags.
		XMLCreator creator = new XMLCreator(isDefault, encoding);
		
		creator.openTag(namespace + "Transform");

		if(algorithm != null) {
			creator.addAttribute("Algorithm", algorithm);
		}
		creator.closeTag(ENCODING_END_LINE);

		if(xpath!=null && !"http://www.w3.org/2000/09/xmldsig#enveloped-signature".equals(algorithm)) {
			creator.openTag(Namespace.getNamespace() + XPathTransform.xPathTransformName);
			creator.addAttribute("xmlns", "http://uri.etsi.org/01903/v1.3.2#");
			creator.closeTag(ENCODING_END_LINE);
			creator.addXMLValue(xpath);
			creator.closeCreatedTag(Namespace.getNamespace() + XPathTransform.xPathTransformName);
		}
		
		creator.closeCreatedTag(namespace + "Transform");
		return creator.toXMLString();
	}


	/**
	 * Creates a XPath Transform object instance from an XML Node.
	 *
	 * @param node the XPath node
	 * @return the new XPath transform object
	 * @throws XMLDecoderException the xML decoder exception
	 */
	public static  Transform decode(Node node) throws XMLDecoderException {
		if(node.getLocalName().equals(xPathTransformName)) {
			String xpath = null;
			// Only the first child node is read, so the expression must be a single text node
			// directly inside the element.
			xpath = node.getChildNodes().item(0).getNodeValue();
			xpath = XMLReEncoder.reEncodeValue(xpath);
			try {
				return new XPathTransform(xpath);
			} catch (XPathExpressionException e) {
				throw new XMLDecoderException("XML Decoding Error =>No XPath node: " + e.getMessage());
			}
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No XPath node");
		}
	}
	
	/**
	 * Process transformation for a node.
	 *
	 * @param node the node to process
	 * @return the result of the XPath processing
	 * @throws XPathExpressionException the x path expression exception
	 * @throws ParserConfigurationException the parser configuration exception
	 */
	public Node processTransform(Node node) throws XPathExpressionException, ParserConfigurationException {
		// A node with at most one child is tested as a whole. The result is compared by its string
		// form, and "false" in any case returns null to drop the node.
		if(node.getChildNodes() == null || node.getChildNodes().getLength()<=1) {
			Object result = xPathExpression.evaluate(node);
			if(result.toString().equalsIgnoreCase("false")) {
				node = null;
			}
		}else{
			// Otherwise each child is tested as a boolean and removed in place when false. The
			// loop runs backwards because the child NodeList is live: removing item i shifts later
			// items down, so a forward loop would skip siblings.
			for (int i=node.getChildNodes().getLength()-1; i>=0;i--){
				Node child = node.getChildNodes().item(i);
				Object result = xPathExpression.evaluate(child,XPathConstants.BOOLEAN);
				if(false==((Boolean) result)){
					Node parent = child.getParentNode();
					parent.removeChild(child);
				}
			}
		}
		// Returns the argument itself, possibly with children removed, or null.
		return node;
	}
}
