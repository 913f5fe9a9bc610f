package pl.com.galmelix.xml.xmldsig;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLSimpleElement;

/**
 * <!ELEMENT Transform (#PCDATA | ds:XPath)* >
 * <!ATTLIST Transform  Algorithm CDATA #REQUIRED>
 * <p/>
 * Przetwarza obiekt do przetworzenia przedstawiajac 
 * obiekt do haszowania.
 */
public abstract class Transform extends XMLSimpleElement {
    public final static String name = "Transform";

    protected String algorithm = null;

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Maps an Algorithm URI, compared case-insensitively, to a Transform subclass. Unknown URIs
     * give null, and so does an exception from an XPathTransform constructor, because it is
     * swallowed. A null URI throws NullPointerException.
     */
    public static Transform getTransformObject(String algorithmURL) {
        Transform t = null;
        if (algorithmURL.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
            try {
                // Enveloped-signature is expressed as an XPath that drops every node inside a
                // ds:Signature, including the Signature element itself. decode narrows it to the
                // Signature that holds the transform.
                t = new XPathTransform("not(ancestor-or-self::ds:Signature)");
                t.setAlgorithm(algorithmURL);
            } catch (Exception e) {
            }
        } else if (algorithmURL.equalsIgnoreCase("http://www.w3.org/TR/1999/REC-xpath-19991116")) {
            try {
                t = new XPathTransform(null);
                t.setAlgorithm(algorithmURL);
            } catch (Exception e) {
            }
        } else if (SupportedCanonAlgorithm.isSupported(algorithmURL)) {
            t = new CanonicalizationTransform();
            t.setAlgorithm(algorithmURL);
        } else if (algorithmURL.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#base64")) {
            t = new Base64Transform();
            t.setAlgorithm(algorithmURL);
        }

        return t;
    }

    public abstract byte[] encodeXML(String start, String encoding);

    public abstract byte[] encodeXML(String namespace, String start, String encoding);

    /**
     * Metoda decoduje Transform na podstawie argumentu.
     *
     * @param node
     * @return Transform
     * @throws XMLDecoderException
     */
    public static Transform decode(Node node) throws XMLDecoderException {
        // Algorithm is required. If it is missing, getNamedItem returns null and this throws
        // NullPointerException.
        String algorithmURL = node.getAttributes().getNamedItem("Algorithm").getNodeValue();
        Transform t = getTransformObject(algorithmURL);
        if (t instanceof XPathTransform && algorithmURL.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
            // Only the enclosing Signature is dropped. It is named by the number of Signature
            // elements before it or around it, so the test also holds in a copy of the document.
            try {
                XPath place = XPathFactory.newInstance().newXPath();
                place.setNamespaceContext(new XPathTransform.XadesContext());
                t = new XPathTransform("not(ancestor-or-self::ds:Signature[count(preceding::ds:Signature | ancestor::ds:Signature) = "
                        + place.evaluate("count(ancestor::ds:Signature[1]/preceding::ds:Signature | ancestor::ds:Signature[1]/ancestor::ds:Signature)", node) + "])");
                t.setAlgorithm(algorithmURL);
            } catch (XPathExpressionException e) {
                throw new XMLDecoderException("XML Decoding Error =>" + e.getMessage());
            }
        }
        // Throws NullPointerException when getTransformObject returned null for an unsupported
        // algorithm.
        t.setNode(node);
        NodeList nl = node.getChildNodes();
        Transform xpath;
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getLocalName() != null) {
                // The first XPath child replaces the object built above. It keeps the outer
                // Algorithm and the outer Transform node, not the XPath child node.
                if (nl.item(i).getLocalName().equals(XPathTransform.getName())) {
                    xpath = null;
                    xpath = XPathTransform.decode(nl.item(i));
                    xpath.setAlgorithm(algorithmURL);
                    xpath.setNode(node);
                    return xpath;
                }
            }
        }
        return t;
    }
}
