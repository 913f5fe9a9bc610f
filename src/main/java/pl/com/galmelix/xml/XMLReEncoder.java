/*
 * Serializes DOM content back to bytes. Whole documents go through the XML Security library's
 * XMLUtils.outputDOM, and single nodes go through a default JAXP Transformer. The static
 * initializer runs that library's Init when the class loads, before any method here can serialize.
 * reEncodeValue performs no conversion.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLReEncoder {
	static {
		// outputDOM serializes through Santuario's canonicalizer registry, which is empty (and the
		// output silently empty) until the library is initialized.
		org.apache.xml.security.Init.init();
	}

	/**
	 * Zwraca podana wartosc bez zmian.
	 */
	public static String reEncodeValue(String encodedValue) throws XMLDecoderException {
		return encodedValue;
	}

	public static byte[] encodeDocumentToXML(Document doc) throws UnsupportedEncodingException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
                
                // The true argument makes outputDOM write an XML declaration before the document
                // content.
                org.apache.xml.security.utils.XMLUtils.outputDOM(doc,bao,true);

		return (bao.toByteArray());
	}

        
    public static byte[] encodeNodeToXML(Node node) throws TransformerFactoryConfigurationError,
                                                                     TransformerException {
        
        Source source = new DOMSource(node);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Result result = new StreamResult(baos);
        
        // A Transformer created without a stylesheet copies the node unchanged. Its output
        // properties stay at the JAXP defaults, so encoding and the XML declaration follow the
        // default XML output method.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.transform(source, result);
        return baos.toByteArray();
    }

}
