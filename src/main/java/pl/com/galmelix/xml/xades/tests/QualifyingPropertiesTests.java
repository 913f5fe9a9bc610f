/*
 * Round-trips a QualifyingProperties sample. The parsed document's first child is decoded and
 * re-encoded with encodeXML(""). The bytes are then written to a second file beside the input and
 * also printed as UTF-8 text.
 */
package pl.com.galmelix.xml.xades.tests;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.rmi.server.UID;
import java.util.HashMap;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xades.QualifyingProperties;

public class QualifyingPropertiesTests extends TestCase {

	public QualifyingPropertiesTests() {
		super();
	}
	
	public void testDecoder() throws Exception {
		HashMap hashMap = new HashMap();
		// Stores one million UID strings, each mapped to its own UID, then prints the map's size;
		// nothing later in the test reads the map.
		for(int i=0;i<1000000;i++){
			UID uid = new UID();
			hashMap.put(uid.toString(),uid);
		}
		System.out.println(hashMap.size());
		
		XMLDecoder xmlDecoder = new XMLDecoder();
		
		try {
			Document doc = xmlDecoder.parseSignatures(new FileInputStream("c:/work/asn.1/xmls/tests/QP_S.xml"));
            try{            
            	QualifyingProperties qp = QualifyingProperties.decode(doc.getFirstChild());
            	byte[] xml = qp.encodeXML(""); 
            	// The encoded bytes go to a separate output file, so the input sample is left
            	// unchanged.
            	FileOutputStream fos = new FileOutputStream("c:/work/asn.1/xmls/tests/QP_S1.xml");
            	fos.write(xml);
            	fos.close();
            	System.out.println(new String(xml,"UTF-8"));
            }
            catch(Exception E){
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
