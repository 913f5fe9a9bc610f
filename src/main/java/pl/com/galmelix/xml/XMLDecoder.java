/*
 * Turns XML text into DOM documents and, from those, into signature and configuration objects,
 * checking them against XSD schemas that ResourceLoader finds by name. Every entry point parses
 * through parseDocument, which builds a namespace-aware DocumentBuilder with external entities
 * turned off and maps parser failures to XMLDecoderException. The signature paths collect the
 * ds:Signature elements. When schemaValidity is on, decode, decodeSingleSignature and validate
 * check each of those elements against the XAdES schema, falling back once to the 1.3.2 schema,
 * and only then hand the nodes to Signature.decode. The configuration decoders parse a string as
 * UTF-8, validate the whole document against its own schema and decode its first child.
 * schemaValidity is fixed per instance, while the error handler is shared by all instances.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.xml.XMLFragmentFilter;
import pl.com.galmelix.xml.els.SELSInfo;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Signatures;
import pl.com.galmelix.xml.xmldsig.XMLObject;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XMLDecoder {
	public final static String ErrorMessageDescription="XML Decoding Error =>";
	/**
	 * Schema file names that ResourceLoader.getSchemaURL resolves to URLs. For DOM validation of
	 * signatures, XADES_SCHEMA is tried first and XADES_SCHEMA_132 is the single fallback.
	 */
	private final static String XADES_SCHEMA = "XAdES_redefinition.xsd";
	private final static String XADES_SCHEMA_132 = "XAdES-1.3.2_redefinition.xsd";
	private final static String SETTINGS_SCHEMA = "Settings.xsd";
	private final static String TASKLIST_SCHEMA = "TaskList.xsd";
	private final static String MAKETASKLIST_SCHEMA = "MakeTaskList.xsd";
	private final static String ELS_SCHEMA = "ixsalor_els.xsd";
	
	/**
	 * Static, so every instance and every DocumentBuilder they create report to the same
	 * XMLErrorHandle, which getErrorHandler creates on first use.
	 */
	private static ErrorHandler errorHandler = null;
	
	/**
	 * Starting attempt counter for validateSignaturesNodes. At 0 a failure triggers the fallback
	 * schema, and at 1 the failure is rethrown.
	 */
	private static final int BASE_VERSION = 0;
        
        /**
         * When false, validateSignaturesNodes and getValidatedDocument skip schema checks and only
         * well-formedness is enforced. validateSAX does not read this flag.
         */
        private boolean schemaValidity = false;
        
        public static synchronized void setSchemaFactory(SchemaFactory factory){
        }
        
        public XMLDecoder(){
            // Schema validation is on unless CommonUtils.isJava14 reports true.
            schemaValidity = !CommonUtils.isJava14();
        }
        
	public XMLDecoder( boolean schemaValidity){
		this.schemaValidity = schemaValidity;
	}
	
	private ErrorHandler getErrorHandler(){
		if(errorHandler == null)
		{	
			errorHandler = new XMLErrorHandle();	
		}
		return errorHandler;	
	}
	
	/**
	 * A new parser is built on every call. Namespace awareness lets the XSD validators see the
	 * namespaces of the DOM elements, and DTD validation stays off because schema checks run
	 * separately.
	 */
	private DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	 	dbFactory.setNamespaceAware(true);
	 	dbFactory.setIgnoringElementContentWhitespace(true);
	 	dbFactory.setValidating(false);
	 	// Zewnetrzne encje nie sa wczytywane
	 	dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	 	dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	 	DocumentBuilder db = dbFactory.newDocumentBuilder();
	 	// Parse errors and warnings go to the shared handler before parse throws.
	 	db.setErrorHandler(getErrorHandler());
	 	return db;
	}

	/**
	 * Builds a new W3C XML Schema validator for the named schema on each call. Any failure to
	 * locate the schema is wrapped in SAXException, which validateSignaturesNodes treats like an
	 * invalid signature and answers with the fallback schema.
	 */
	private synchronized Validator createValidator(String schemaName) throws MalformedURLException, URISyntaxException, SAXException {
		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		URL schemaURL;
		try {
			schemaURL = ResourceLoader.getSchemaURL(schemaName);
		} catch (Exception e) {
			throw new SAXException(e);
		}
		Schema schema = schemaFactory.newSchema(schemaURL);
		return schema.newValidator();
	}
	
	public Document parseDocument( InputStream inputStream ) throws XMLDecoderException  {
	 	try{
		 	DocumentBuilder db = createDocumentBuilder();
		 	return db.parse(inputStream);
	 	}
	 	catch(SAXParseException x){
	 		throw new XMLDecoderException("SAXParseException: " + x.getMessage()+ "  Wiersz: "+x.getLineNumber()+
	 				"  Pozycja: "+x.getColumnNumber());	 	
	 	}
	 	catch(ParserConfigurationException x){
	 		throw new XMLDecoderException("Parser exception: " + x.getMessage());
	 	}
	 	catch(SAXException x){
	 		throw new XMLDecoderException("SAX exception: " + x.getMessage());
	 	}
	 	catch(IOException x){
	 		throw new XMLDecoderException("IO exception: " + x.getMessage());
	 	}
	}
	 	
	/**
	 * Parses a document holding signatures; validation is left to decode.
	 */
	public Document parseSignatures( InputStream inputStream ) throws XMLDecoderException {
	 	return parseDocument(inputStream);
	}

	public Document parseDocument( byte[] xmlSource ) throws XMLDecoderException {
	 	// The bytes are wrapped unchanged, so the parser works out the encoding from the bytes and
	 	// any XML declaration.
	 	return parseDocument(new ByteArrayInputStream(xmlSource));
	}

    /**
     * Validates the raw bytes as a SAX stream passed through an XMLFragmentFilter built with the
     * name ds:Signature, first against the XAdES 1.3.2 schema. This is the reverse of the order
     * used by validateSignaturesNodes. Any exception from that attempt, from schema loading or
     * from validation, starts a second full pass against XADES_SCHEMA, and exceptions from that
     * pass propagate. Unlike the DOM paths, it runs whatever schemaValidity says.
     */
    public void validateSAX(byte[] xmlSource) throws Exception {
        try
        {
            URL xades132=ResourceLoader.getSchemaURL(XADES_SCHEMA_132);
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = schemaFactory.newSchema(xades132);

            Validator validator = schema.newValidator();
            // The default SAX reader gets the same external-entity features turned off as
            // createDocumentBuilder.
            XMLReader parentReader = XMLReaderFactory.createXMLReader();
            parentReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parentReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLFragmentFilter xmlFragmentFilter = new XMLFragmentFilter(parentReader, "ds:Signature", null);
            SAXSource source = new SAXSource(xmlFragmentFilter, new InputSource(new ByteArrayInputStream(xmlSource)));
            validator.validate(source);
        }
        catch (Exception e)
        {
            URL xades=ResourceLoader.getSchemaURL(XADES_SCHEMA);
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = schemaFactory.newSchema(xades);

            Validator validator = schema.newValidator();
            XMLReader parentReader = XMLReaderFactory.createXMLReader();
            parentReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parentReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLFragmentFilter xmlFragmentFilter = new XMLFragmentFilter(parentReader, "ds:Signature", null);
            // A fresh stream over the bytes is needed because the first pass may already have
            // consumed its stream.
            SAXSource source = new SAXSource(xmlFragmentFilter, new InputSource(new ByteArrayInputStream(xmlSource)));
            validator.validate(source);
        }
    }
        
	/**
	 * Validates each ds:Signature node on its own through DOMSource and stops at the first invalid
	 * one. version counts attempts. At 0 any SAXException sends the whole list again to
	 * XADES_SCHEMA_132 with version 1, and at 1 the exception is rethrown. So after a fallback
	 * every signature must satisfy the 1.3.2 schema, even those that passed the first schema.
	 * Example: one signature valid only under 1.3.2 fails at version 0, passes at version 1, and
	 * the method returns normally. IOException from validate propagates without a fallback.
	 */
	private void validateSignaturesNodes(NodeList signaturesNodes, String schemaName, int version) throws URISyntaxException, IOException, SAXException {
            try {
                if(schemaValidity) {
                    // One validator is created and reused for every node in the list.
                    Validator validator = createValidator(schemaName);
                    for(int i = 0; i < signaturesNodes.getLength(); i ++) {
                            // Nodes are visited in document order, so nested signatures are
                            // validated after the signature that contains them.
                            if(signaturesNodes.item(i).getNodeName().equals("ds:Signature")) {
                                    validator.validate(new DOMSource(signaturesNodes.item(i)));
                            }
                    }
                }
            }
            catch (SAXParseException e)
            {
                // Only parse errors are printed and logged. Other SAXExceptions, including a
                // schema that could not be loaded, go to the fallback without a log entry.
                String stError = "Problem w trakcie parsowania dokumentu XML: "+e.getMessage();
                System.err.println(stError);
                ApplicationLogger.writeToLog(stError);
                if (version==1)           //Jesli walidacja rowniez blednie przeszla pod XAdES-1.3.2_redefinition.xsd
                {
                    throw e;
                }
                version++;
                validateSignaturesNodes(signaturesNodes,XADES_SCHEMA_132,version);
            }
            catch (SAXException ex) {
                if (version==1)           //Jesli walidacja rowniez blednie przeszla pod XAdES-1.3.2_redefinition.xsd
                {
                    throw ex;
                }
                version++;
                validateSignaturesNodes(signaturesNodes,XADES_SCHEMA_132,version);
            }
	}
		
	/**
	 * Validates the signatures, then decodes each ds:Signature. A signature is kept only if none
	 * of the references in its SignedInfo has the CountersignedSignature type, so
	 * countersignatures in the document are left out of the result. Throws a plain Exception when
	 * nothing is left, which also happens when every signature found was a countersignature.
	 */
	public Signatures decode(Document document) throws Exception {
         NodeList signaturesNodes = document.getElementsByTagName("ds:Signature");

         validateSignaturesNodes(signaturesNodes, XADES_SCHEMA ,BASE_VERSION);

		 Signatures signatures = new Signatures();

         for(int i = 0; i < signaturesNodes.getLength(); i ++) {
                 if(signaturesNodes.item(i).getNodeName().equals("ds:Signature")) {
                         Signature signature = Signature.decode(signaturesNodes.item(i));
                         // Kasowanie kontrasygnatur ze zbioru
                         boolean isCounterSig = false;
                         // The scan stops at the first reference that marks a countersignature. A
                         // signature with no references is always kept.
                         for(int j = 0; j < signature.getSignedInfo().getReferences().size(); j++) {
                             Reference sigRef = (Reference)signature.getSignedInfo().getReferences().get(j);
                             // References without a Type attribute return null and are treated as
                             // ordinary references.
                             if(sigRef.getType() != null && sigRef.getType().equals("http://uri.etsi.org/01903#CountersignedSignature")) {
                                 isCounterSig = true;
                                 break;
                             }
                         }
                         // Jesli to nie byla kontrasygnatura, to ja dodaj
                         if(!isCounterSig) {
                        	 signatures.getSignatures().add(signature);
                         }
                 }
         }

         if(signatures.getSignatures().size() == 0) {
                 throw new Exception("XML decoding error! Unknown Format! No Signatures inside!");
         }

         return signatures;
 	}

    /**
     * Validates all signatures in the document but decodes only the first ds:Signature in document
     * order. Unlike decode, it does not skip a countersignature. NoSuchFieldException signals that
     * the document has none.
     */
    public Signature decodeSingleSignature(Document document)
        throws NoSuchFieldException,SAXException, IOException, XMLDecoderException,
               URISyntaxException, CanonicalizationException, org.w3c.dom.DOMException,
               javax.xml.transform.TransformerFactoryConfigurationError, javax.xml.transform.TransformerException {
         NodeList signaturesNodes = document.getElementsByTagName("ds:Signature");
         validateSignaturesNodes(signaturesNodes, XADES_SCHEMA, BASE_VERSION);
         
         for (int i = 0; i < signaturesNodes.getLength(); i ++) {
                 if(signaturesNodes.item(i).getNodeName().equals("ds:Signature")) {
                         return Signature.decode(signaturesNodes.item(i));
                 }
         }
         throw new NoSuchFieldException("No signatures to decode!");
    }
    
    /**
     * Parses the document and validates its ds:Signature elements as decode does.
     */
    public Document validate(byte[] xmlSource) throws XMLDecoderException, URISyntaxException, IOException, SAXException {
         Document document = parseDocument(xmlSource);
         // The parsed document is returned so the caller can decode it without parsing again.
         validateSignaturesNodes(document.getElementsByTagName("ds:Signature"), XADES_SCHEMA, BASE_VERSION);
         return document;
    }

    /**
     * decodeAllSignatures(document, false).
     */
    public Signatures decodeAllSignatures(Document document)
		        throws URISyntaxException, SAXException, IOException, XMLDecoderException,
		               org.w3c.dom.DOMException, CanonicalizationException,
		               TransformerFactoryConfigurationError, TransformerException {
         return decodeAllSignatures(document, false);
    }

    /**
     * Decodes every ds:Signature without schema validation and keeps countersignatures. For each
     * text/plain object whose UTF-8 value starts with the XAdESTransformerDataLink-BEGIN marker,
     * the signature's transformed flag is set to the argument. With transformed false, such
     * signatures are therefore set to false explicitly, while other signatures keep whatever
     * Signature.decode gave them. Throws XMLDecoderException when the document holds no
     * ds:Signature.
     */
    public Signatures decodeAllSignatures(Document document, boolean transformed)
		        throws URISyntaxException, SAXException, IOException, XMLDecoderException,
		               org.w3c.dom.DOMException, 
		               CanonicalizationException, 
		               TransformerFactoryConfigurationError, 
		               TransformerException 
	{
         NodeList signaturesNodes = document.getElementsByTagName("ds:Signature");

         //nie walidacja podpisu

		 Signatures signatures = new Signatures();

         for(int i = 0; i < signaturesNodes.getLength(); i ++) {
                 if(signaturesNodes.item(i).getNodeName().equals("ds:Signature")) {
                         Signature signature = Signature.decode(signaturesNodes.item(i));
                         // Signatures without any ds:Object return null here and are added
                         // unchanged.
                         if(signature.getObjects() != null) {
                        	 for(int j = 0; j < signature.getObjects().size(); j++) {
                        		 XMLObject object = signature.getObjects().get(j);
                        		 if(object.getMimeType() != null && object.getMimeType().equalsIgnoreCase("text/plain")) {
                        			 // Sprawdzenie, czy aby na pewno mamy do czynienia ze string t. zawierajacym dane archiwosc
                        			 String dataToCheck = new String(object.getValue(), "UTF-8");
                        			 if(dataToCheck.startsWith("XAdESTransformerDataLink-BEGIN")) {
                        				 signature.setTransformed(transformed);
                        			 }
                        		 }
                        	 }
                         }

                     signatures.getSignatures().add(signature);
                 }
         }

         if(signatures.getSignatures().size() == 0) {
                 throw new XMLDecoderException("XML decoding error! Unknown Format! No Signatures inside!");
         }

         return signatures;
 	}
    
    
    /**
     * Parses the string after encoding it to UTF-8 bytes and, when schemaValidity is on, validates
     * the whole document against the named schema. Checked failures are rewrapped as plain
     * Exception with a prefixed message. An XMLDecoderException from parseDocument is not among
     * the caught types and propagates as it is.
     */
    public Document getValidatedDocument(String document,String schemaName) throws Exception{
    	try {
			Document doc=parseDocument(new ByteArrayInputStream(document.getBytes("UTF-8")));
			if(schemaValidity){
			Validator validator=createValidator(schemaName);
			validator.validate(new DOMSource(doc));
			}
			return doc;
		} catch (UnsupportedEncodingException x){
			throw new Exception("Unsupported Encoding exception: "+x.getMessage());
		} catch (SAXException x){
			throw new Exception("SAX exception: "+x.getMessage());
		} catch (IOException x){
			throw new Exception("IO exception: "+x.getMessage());
		} catch (URISyntaxException x) {
			throw new Exception("URI Syntax exception: "+x.getMessage());
		}
    }
        
    public TaskList decodeTaskList(String document) throws Exception {
    	// getFirstChild is the document's first child node. It is the root element only when no
    	// comment or processing instruction comes before that element.
    	return TaskList.decode(getValidatedDocument(document,TASKLIST_SCHEMA).getFirstChild());
    }
    
    public Settings decodeSettings(String document) throws Exception {
    	return Settings.decode(getValidatedDocument(document,SETTINGS_SCHEMA).getFirstChild());
    }
        
    public MakeTaskList decodeMakeTaskList(String document) throws Exception {
    	return MakeTaskList.decode(getValidatedDocument(document,MAKETASKLIST_SCHEMA).getFirstChild());
    }
    
    public SELSInfo decodeELS(String document) throws Exception {
    	return SELSInfo.decode(getValidatedDocument(document,ELS_SCHEMA).getFirstChild());
    }
        
}
