/*
 * Round-trips a ClaimedRole XML sample. XMLDecoder parses the file into a DOM document,
 * ClaimedRole.decode reads the document's first child, and encodeXML with an empty string turns
 * the object back into bytes. Those bytes are printed as UTF-8 text.
 */
package pl.com.galmelix.xml.xades.tests;

import java.io.FileInputStream;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xades.ClaimedRole;

public class ClaimedRole_Test extends TestCase{
    
	public ClaimedRole_Test() {
		super();
	}
	
	public void testDecoder() {
		XMLDecoder xmlDecoder = new XMLDecoder();
		
		try {
			Document doc = xmlDecoder.parseSignatures(new FileInputStream("c:/work/asn.1/xmls/tests/ClaimedRole.xml"));
            try{            
            	ClaimedRole cr = ClaimedRole.decode(doc.getFirstChild());
            	byte[] xml = cr.encodeXML("");
            	System.out.println(new String(xml,"UTF-8"));
            }
            catch(Exception E){
            	// Any exception from decoding or encoding fails the test with its message.
            	fail("Should NO raise Exception => " + E.getMessage());
            	E.printStackTrace();
            }
           
		}
		catch(Exception E){
			fail("Should NO raise Exception => " + E.getMessage());
			E.printStackTrace();
		}
	}
}
