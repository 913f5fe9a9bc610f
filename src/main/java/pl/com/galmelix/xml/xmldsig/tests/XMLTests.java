/*
 * Parses the XML file at a fixed path into a DOM document, decodes it into a Signatures
 * collection, and prints each signature re-encoded as XML to standard output.
 */
package pl.com.galmelix.xml.xmldsig.tests;

import java.io.FileInputStream;

import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Signatures;

public class XMLTests {

  public static void main (String [] args) throws Exception {
    XMLDecoder dec = new XMLDecoder();
    Document doc = dec.parseSignatures(new FileInputStream("c:/work/asn.1/xmls/tests/signet.xml"));
    Signatures sigs = dec.decode(doc);
    for (int i=0; i < sigs.getSignatures().size(); i++) {
      // The list is read untyped, so each element is cast; any element that is not a Signature
      // throws ClassCastException.
      System.out.println(((Signature)sigs.getSignatures().get(i)).encodeXML(""));
    }
  }

}
