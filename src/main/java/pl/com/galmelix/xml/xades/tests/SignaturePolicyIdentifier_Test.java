/*
 * Round-trips a SignaturePolicyIdentifier sample. XMLDecoder parses the file, and the document's
 * first child is decoded, re-encoded with encodeXML("") and printed as UTF-8 text.
 */
package pl.com.galmelix.xml.xades.tests;

import java.io.FileInputStream;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;

public class SignaturePolicyIdentifier_Test extends TestCase{

	public SignaturePolicyIdentifier_Test() {
		super();
	}
	
	public void testDecoder(){
		XMLDecoder xmlDecoder = new XMLDecoder();
		
		try {
			Document doc = xmlDecoder.parseSignatures(new FileInputStream("c:/work/asn.1/xmls/tests/spi.xml"));
            try{  
            	// Prints the node's qualified name, local name and namespace URI before decoding,
            	// showing which element decode is given.
            	System.out.println(doc.getFirstChild().getNodeName());
            	System.out.println(doc.getFirstChild().getLocalName());
            	System.out.println(doc.getFirstChild().getNamespaceURI());
            	SignaturePolicyIdentifier spi = SignaturePolicyIdentifier.decode(doc.getFirstChild());
            	byte[] xml = spi.encodeXML(""); 
            	System.out.println(new String(xml,"UTF-8"));
            }
            catch(Exception E){
            	fail("Should NO raise Exception => " + E.getMessage());
            	E.printStackTrace();
            }
           
		}
		catch(Exception E){
			// Exceptions from opening or parsing the file land here and fail the test; the inner
			// block handles those from decoding and encoding.
			fail("Should NO raise Exception => " + E.getMessage());
			E.printStackTrace();
		}
		
		
	}
	
}
