/*
 * Checks XMLFragmentFilter, which wraps a namespace-aware SAX reader and passes on only the events
 * of the named element, here ds:Signature inside a larger document. The filtered source goes to an
 * identity transform to show what comes through. It also goes to a schema validator to show that
 * the fragment stands on its own as a document.
 */
package pl.com.galmelix.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLFragmentFilterTest {

    private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * The signature sits between a sibling before it and one after it, so the test shows that
     * content on both sides is dropped.
     */
    private static final String DOCUMENT = "<root xmlns:ds=\"" + DS + "\"><data>tekst</data>"
            + "<ds:Signature><ds:SignedInfo>x</ds:SignedInfo></ds:Signature><tail/></root>";

    private static XMLReader reader() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newSAXParser().getXMLReader();
    }

    private static SAXSource filtered() throws Exception {
        return new SAXSource(new XMLFragmentFilter(reader(), "ds:Signature", null),
                new InputSource(new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8"))));
    }

    @Test
    public void passesOnlyTheSignatureElement() throws Exception {
        Transformer identity = TransformerFactory.newInstance().newTransformer();
        identity.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        identity.transform(filtered(), new StreamResult(out));

        // The namespace declared on root reappears on ds:Signature, because the fragment is
        // serialized without its ancestor.
        assertEquals("<ds:Signature xmlns:ds=\"" + DS + "\"><ds:SignedInfo>x</ds:SignedInfo></ds:Signature>",
                out.toString());
    }

    @Test
    public void fragmentValidatesAgainstSignatureSchemaWhereWholeDocumentDoesNot() throws Exception {
        String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + DS
                + "\" elementFormDefault=\"qualified\"><xs:element name=\"Signature\"><xs:complexType>"
                + "<xs:sequence><xs:element name=\"SignedInfo\" type=\"xs:string\"/></xs:sequence>"
                + "</xs:complexType></xs:element></xs:schema>";
        Validator validator = javax.xml.validation.SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new StreamSource(new StringReader(xsd))).newValidator();

        // Passing without an exception shows that the filtered events form a document whose root
        // is the schema's Signature element.
        validator.validate(filtered());

        try {
            // Unfiltered, the root is an unqualified root element that the schema does not
            // declare, so validation throws.
            validator.validate(new StreamSource(new StringReader(DOCUMENT)));
            fail("the whole document is not a ds:Signature");
        } catch (SAXException expected) {
        }
    }
}
