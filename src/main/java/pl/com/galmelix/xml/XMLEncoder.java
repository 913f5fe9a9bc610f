/*
 * Turns XML into byte arrays in three ways. An XMLDocument is written as the header constant, a
 * newline, then its own encodeXML output. A whole DOM Document goes through Santuario's outputDOM,
 * which relies on the static initializer having run at class load. Any DOM Node goes through a
 * JAXP Transformer.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.xmldsig.XMLDocument;

public class XMLEncoder {
	static {
		// outputDOM serializes through Santuario's canonicalizer registry, which is empty (and the
		// output silently empty) until the library is initialized.
		org.apache.xml.security.Init.init();
	}

	/**
	 * Returns its argument unchanged and never actually throws the declared exception.
	 */
	public static String reEncodeValue(String value) throws XMLDecoderException {
		return value;
	}

	/**
	 * On error an unchecked exception wrapping the cause is thrown; no partial output is returned.
	 */
	public static byte[] encodeXMLDocument(XMLDocument document){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	try
        {
            bos.write(XMLConstants.XMLHeader.getBytes());
            bos.write("\n".getBytes());
        	bos.write(document.encodeXML(""));
        }
        catch (Exception E)
        {
            throw new IllegalStateException("Unable to encode XML document", E);
        }
        // Only reached when all three writes succeed.
        return bos.toByteArray();
	}
        
    public static byte[] encodeDocumentToXML(Document doc) throws UnsupportedEncodingException{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        org.apache.xml.security.utils.XMLUtils.outputDOM(doc, bos, true);
        return bos.toByteArray();
    }
    
    public static byte[] encodeNodeToXML(Node node) throws Exception{
        DOMSource dom = new DOMSource(node);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StreamResult res = new StreamResult(bos);
        // A Transformer created without a stylesheet copies the source node unchanged into the
        // stream.
        Transformer trans =  TransformerFactory.newInstance().newTransformer();
        trans.transform(dom,res);
        return bos.toByteArray();
    }
        
}
