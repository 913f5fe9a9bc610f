/*
 * Static DOM helpers for XML signature work. They parse bytes, streams or files into
 * namespace-aware, non-validating documents with external entity and DTD loading switched off.
 * They find an element by its "Id" attribute or its local name, and copy parsed fragments into
 * another document by import and append. The canonicalization helpers map a
 * SupportedCanonAlgorithm to a canonicalizer and either collect its output in memory or stream it
 * into a MessageDigest. getDataByURI ties these together: a "#id" reference goes through
 * getNodeById and toCanonVersionBytes, and any other reference falls back to supplied bytes or a
 * URI read. The only shared state is the Random that pads generated identifiers.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.server.UID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.MessageDigestUpdaterOutputStream;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.xmldsig.XMLObject;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;

public class XMLUtils {

    /**
     * Shared by every generateUUID call and used only to pad identifiers to length.
     */
    private static Random random = new Random();

	/**
	 * Wyłącza ładowanie zewnętrznych encji i DTD; cechy nieobsługiwane przez parser są pomijane.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// The first two are SAX feature names for general and parameter entities; the third is a
		// Xerces switch that stops external DTDs from being fetched in non-validating mode.
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (int i = 0; i < features.length; i++) {
			// Each feature is set in its own try, so a parser that rejects one still gets the
			// others. A rejected feature keeps that parser's default.
			try {
				factory.setFeature(features[i], false);
			} catch (ParserConfigurationException e) {
			}
		}
	}

	/**
	 * <p> 
	 * Rekursywnie szuka Elementu o zdanym atrybucie  Id=ID
	 * </p>
	 * 
	 * @param wartoscID - wartość atrybutu - id
	 * @param node - wezeł, w którym ma być poprzukiwany atrybut
	 * 
	 * @return zwraca znaleziony węzeł albo null.
	 */
	public static Node getNodeById(final String wartoscID, Node node) {
		// Nodes without attributes, such as a Document, comment or DOCTYPE, return null at once
		// and their children are never searched. So a Document passed here finds nothing, and
		// callers start from the root element. Matching is by
		// the exact attribute name "Id", and the first match in depth-first document order wins.
		NamedNodeMap nnm = node.getAttributes();
		if (nnm == null) {
			return null;
		}
		// getNamedItem matches the attribute's full node name, so a prefixed x:Id or a lowercase
		// id attribute does not match.
		if (nnm.getNamedItem("Id") != null)
			if (nnm.getNamedItem("Id").getNodeValue().equals(wartoscID)) {
				return node;
			}
		// Children are visited in order and the first non-null result is returned at once. Text
		// nodes have no attributes, so each one ends its branch immediately.
		NodeList nl = node.getChildNodes();
		if (nl != null) {
			for (int a = 0; a < nl.getLength(); a++) {
				Node tmpNode = getNodeById(wartoscID, nl.item(a));
				if (tmpNode != null) return tmpNode;
			}
		}
		else return null;
		return null;
	}	
	/**
	 * Depth-first search that returns the first node, node itself included, whose local name
	 * equals localName, in any namespace. Unlike getNodeById, it does walk a Document's children.
	 * Nodes built without namespace awareness have a null local name and never match.
	 */
	public static Node getNodeByLocalName(final String localName, Node node) {
		String lname = node.getLocalName();
		if (lname != null) {
		if (lname.equals(localName)) {
			return node;
		}
		}
		NodeList nl = node.getChildNodes();
		if (nl != null) {
			for (int a = 0; a < nl.getLength(); a++) {
				Node tmpNode = getNodeByLocalName(localName, nl.item(a));
				if (tmpNode != null) return tmpNode;
			}
		}
		else return null;
		return null;
	}	
	
	/**
	 * <p> 
	 * To samo co getNodeById, tylko że najpierw pomija początkowe instrukcje przetwarzania
	 * </p>
	 * 
	 * @param wartoscID - wartość atrybutu - id
	 * @param document - dokument
	 * 
	 * @return zwraca znaleziony węzeł albo null.
	 */
	public static Node getNodeById(final String wartoscID, Document document) {
		// Processing instructions, comments and a DOCTYPE before the root element are skipped, so
		// the search starts on the root element.
		Node node = document.getFirstChild();
		// Stops at the first element child, so leading processing instructions, comments and a
		// DOCTYPE are all passed over.
		while(node.getNodeType() != Node.ELEMENT_NODE){
			node = node.getNextSibling();
		}
		return getNodeById(wartoscID, node);
	}	
	
	/**
	 * Only processing instructions are skipped, so a leading comment or DOCTYPE node is returned
	 * as it is. getNodeById(String, Document) instead skips to the first element.
	 */
	public static Node getFirstChildOmitProcessing(Document doc) {
		Node node = doc.getFirstChild();
		while(node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE){
			node = node.getNextSibling();
		}
		return node;
	}

	/**
	 * <p>
	 * Zwraca Element posiadający konkretnie ID (Id=ID).
	 * </p>
	 * 
	 * @param ID - wartosc atrybutu.
	 * @param xml - tablica bajtów zawierajaca dokument xml
	 * @return zwraca wezeł albo wyjątek.
	 * @throws NoSuchFieldException 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public static Node getNodeById(final String ID, byte[] xml)
			throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		// Same parser setup as getRootNode and getDocumentBuilder. Namespace awareness gives nodes
		// the local names that the three-argument overload compares.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		ByteArrayInputStream xmlv = null;

		try {
			xmlv = new ByteArrayInputStream(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Document myDoc = builder.parse(xmlv);
		Node node = myDoc.getFirstChild();
		while(node.getNodeType() != Node.ELEMENT_NODE){
			node = node.getNextSibling();
		}

		// Unlike the Node and Document overloads, a miss here becomes NoSuchFieldException rather
		// than null. Parse and I/O errors propagate unchanged.
		Node node3 = getNodeById(ID, node);
		if (node3 == null) {
			throw new NoSuchFieldException("Nie można odnaleźć elementu o identyfikatorze Id=\""+ID+"\"");
		}
		return node3;

	}

	/**
	 * Accepts only an element whose local name is nodeName, in any namespace. Only the first
	 * element carrying that Id is checked. For example, id "S1" with nodeName "Signature" succeeds
	 * only if that element is a Signature. A missing id and a name mismatch end in the same
	 * exception.
	 */
	public static Node getNodeById(final String id, byte[] xml,
			final String nodeName) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		Node xmlSignatureNode1 = null;
		try {
			xmlSignatureNode1 = getNodeById(id, xml);
			if (!(xmlSignatureNode1.getLocalName().equals(nodeName))) {
				xmlSignatureNode1 = null;
			}
		} catch (NoSuchFieldException e) {
		}

		if (xmlSignatureNode1 != null)
			return xmlSignatureNode1;
		throw new NoSuchFieldException("Nie można odnaleźć elementu \""
				+ nodeName + "\" o identyfikatorze Id=\"" + id + "\"");
	}
	
	
	/**
	 * Parses the file with the hardened settings and searches for the Id from the root element.
	 * The match is serialized with XMLReEncoder and decoded as UTF-8; no match returns null rather
	 * than throwing.
	 */
	public static String getFragmentAsXML(String ID, File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document myDoc = builder.parse(file);
		Node node = getNodeById(ID, myDoc);

		if (node != null) {
			byte[] xml = XMLReEncoder.encodeNodeToXML(node);
			return new String(xml, "UTF-8");
		} else
			return null; 
			
		
	}
	

	/**
	 * <p>
	 * Pobiera RootNode z strumienia wejściowego, jesli nie można - zwraca wyjątek.
	 * </p>
	 * 
	 * @param xmlv - strumień zawierajacy dokument xml.
	 * @return RootNode jako Document albo wyjątek xml.
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public static Document getRootNode(InputStream xmlv)
			throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		// A new factory and builder are made on every call, so concurrent callers never share a
		// parser.
		return builder.parse(xmlv);

	}
	
	

	/**
	 * <p>
	 * Pobiera RootNode z tablicy bajtów, jesli nie można - zwraca wyjątek.
	 * </p>
	 * @param xml - tablica bajtów zawierajaca dokument xml.
	 * @return RootNode jako Document albo wyjątek xml.
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public static Document getRootNode(byte[] xml)
			throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		
		// getXMLData also calls this as a well-formedness probe: any exception there selects
		// Base64 decoding.
		return getRootNode(new ByteArrayInputStream(xml));
		

	}
	
	
	
	/**
	 * When toWhere has a namespace, the fragment is wrapped in a temp element that declares
	 * toWhere's prefix, so a fragment using that prefix undeclared still parses. For example,
	 * under ds:Signature the fragment "<ds:Object/>" becomes <temp
	 * xmlns:ds="..."><ds:Object/></temp>. Without a namespace, the bytes must form a whole
	 * document.
	 */
	public static Node addXMLChildToNode(Node toWhere,  byte[] xml) throws UnsupportedEncodingException, XMLDecoderException{
		XMLDecoder decoder = new XMLDecoder();
		String namespaceURI = toWhere.getNamespaceURI();
		String prefix = toWhere.getPrefix();
		Node child = null;
		if(namespaceURI != null){
			ByteArrayOutputStream baos= new  ByteArrayOutputStream();
			try{
				baos.write(("<temp xmlns:"+prefix+"=\""+namespaceURI+"\">").getBytes("UTF-8"));
				baos.write(xml);
				baos.write("</temp>".getBytes());
			} 
			catch(Exception e) {e.printStackTrace();}
			Document doc = decoder.parseDocument(new ByteArrayInputStream(baos.toByteArray()));
			// The wrapper's first child is taken, which is a text node if the fragment begins with
			// whitespace. The deep clone and import copy it into toWhere's document.
			child = toWhere.getOwnerDocument().importNode(doc.getFirstChild().getFirstChild().cloneNode(true), true);
			
		}
		else {
			Document doc = decoder.parseDocument(new ByteArrayInputStream(xml));
			
			child = toWhere.getOwnerDocument().importNode(doc.getFirstChild().cloneNode(true), true);
			
		}
		
		// The returned node belongs to toWhere's document, not to the temporary parsed one.
		return toWhere.appendChild(child);
	}
	
	/**
	 * The wrapper always declares ds for the XML-DSig namespace, so fragments written with ds:
	 * parse whatever toWhere's own namespace is. The wrapper's first child is the node imported.
	 */
	public static Node addXMLChildToNodeWithNamespace(Node toWhere, String xml) throws UnsupportedEncodingException, XMLDecoderException{
		String forParse = "<temp xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"+xml+"</temp>";
		XMLDecoder decoder = new XMLDecoder();
		Document doc = decoder.parseDocument(forParse.getBytes("UTF-8"));
		return toWhere.appendChild(toWhere.getOwnerDocument().importNode(doc.getFirstChild().getFirstChild().cloneNode(true), true));
	}
	
	/**
	 * Uses two wrappers: the outer one declares ds, and the inner temp1 declares toWhere's prefix
	 * and namespace, so the fragment may use both. For toWhere p:X this gives <temp
	 * xmlns:ds=...><temp1 xmlns:p=...>xml</temp1></temp>, and the node taken sits three levels
	 * down.
	 */
	public static Node addXMLChildToNodeWithNamespace132(Node toWhere, String xml) throws UnsupportedEncodingException, XMLDecoderException{
		String forParse = "<temp xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">";
		String namespaceURI = toWhere.getNamespaceURI();
		String prefix = toWhere.getPrefix();
		forParse = forParse+"<temp1 xmlns:"+prefix+"=\""+namespaceURI+"\">"+xml+"</temp1>";
		forParse = forParse+"</temp>";
		XMLDecoder decoder = new XMLDecoder();
		Document doc = decoder.parseDocument(forParse.getBytes("UTF-8"));
		return toWhere.appendChild(toWhere.getOwnerDocument().importNode(doc.getFirstChild().getFirstChild().getFirstChild().cloneNode(true), true));
	}
	
	
	
	/**
	 * The bytes are parsed as a whole document and a deep copy of its first child is appended. A
	 * leading processing instruction or comment would be that first child instead of the root
	 * element.
	 */
	public static Node createAdoptedNode(Node toWhere,  byte[] tobeAdopted) throws Exception{
		XMLDecoder decoder = new XMLDecoder();
		Document doc = decoder.parseDocument(tobeAdopted);
		Node child1 = null;
		child1 = toWhere.getOwnerDocument().importNode(doc.getFirstChild().cloneNode(true), true);
		return toWhere.appendChild(child1);
	}
	
	/**
	 * Appends straight to a Document. DOM accepts this only while the document has no root element
	 * yet.
	 */
	public static Node createAdoptedNodeToRoot(Document toWhere,  byte[] tobeAdopted) throws Exception{
		XMLDecoder decoder = new XMLDecoder();
		Document doc = decoder.parseDocument(tobeAdopted);
		Node child1 = null;
		child1 = toWhere.importNode(doc.getFirstChild().cloneNode(true), true);
		return toWhere.appendChild(child1);
	}	
	/**
	 * Clone and import leave tobeAdopted untouched in its own document.
	 */
	public static Node createAdoptedNode(Node toWhere,  Node tobeAdopted) throws Exception{
		Node child1 = toWhere.getOwnerDocument().importNode(tobeAdopted.cloneNode(true), true);
		return toWhere.appendChild(child1);
	}
	
	/**
	 * node must be a direct child of toWhere, or DOM removeChild throws NOT_FOUND_ERR.
	 */
	public static void removeAdoptedNode(Node toWhere, Node node) throws Exception{
		toWhere.removeChild(node);
	}
	
	
	/**
	 * <p>
	 * Tworzy Document z tablicy bajtów.
	 * </p>
	 * 
	 * @param xml - tablica bajtów zawierajaca dokument xml.
	 * @return dokument albo null przy błędzie odczytu.
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public static Document createTempDoc(byte[] xml) throws ParserConfigurationException, SAXException
			{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		ByteArrayInputStream xmlv = null;
		Document  tempDoc = null;
		// Unlike getRootNode, an IOException is only printed and null is returned. Parse errors
		// still throw SAXException.
		try {
			xmlv = new ByteArrayInputStream(xml);
			tempDoc = builder.parse(xmlv);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return tempDoc;

	}
	
	public static String generateUUID() {

        UID uid;
        uid = new UID();
 
        // Worked example: UID text "5a3f:18b2c:-7ffe" becomes "1" + "5a3f" + "1" + "18b2c" + "0" +
        // "7ffe" = "15a3f118b2c07ffe". The second colon adds nothing because a minus follows it,
        // and that minus then adds "0".
        String uuid = "";
        String cad = uid.toString();
 
        for (int i = 0; i < cad.length(); i++) {
            //wstawiamy "1" na początku, jeśli pierwszy znak nie jest minusem
            if (i==0 && cad.toCharArray()[i]!='-')
                uuid = uuid + '1';
                //dwukropek zamieniamy na "1", o ile nie następuje po nim minus; minus zamieniamy na "0"
                if(cad.toCharArray()[i]==':'){
                    if (cad.toCharArray()[i+1]!='-')    uuid = uuid + '1';
                }else
                    if(cad.toCharArray()[i]=='-')
                        uuid = uuid + '0';
                    else
                        uuid = uuid + cad.toCharArray()[i];
        }
 
        //dopełniamy losowymi cyframi szesnastkowymi do co najmniej 38 znaków
        while (uuid.length()<38)
            uuid += Long.toHexString(random.nextLong());
        // Only the first 32 characters are used, in groups of 8-4-4-4-12 after "ID-". The example
        // gives "ID-15a3f118-b2c0-7ffe-" followed by random hex. Starting with a letter keeps the
        // value usable as an XML Id.
        uuid = "ID-" + uuid.substring(0,8) + "-" + uuid.substring(8,12) + "-" + uuid.substring(12,16) + "-" + uuid.substring(16,20) + "-" + uuid.substring(20, 32);
        return uuid;
    }


	
	/**
	 * Searches descendants only, never toTest itself, depth first. The local name is compared
	 * ignoring case and namespace, so any "signature" element below counts.
	 */
	public static boolean isSignatureInside(Node toTest){
		NodeList nl = toTest.getChildNodes();
		for(int i=0; i< nl.getLength() ; i++){
			Node kid = nl.item(i);
			if(kid.hasChildNodes()==true){
				if(isSignatureInside(kid)) return true;
			}
			if(kid.getLocalName()!=null){
				if(kid.getLocalName().equalsIgnoreCase("Signature")) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Each older exclusive variant shares a canonicalizer class with its newer counterpart. Null
	 * gives null, and so does any value not listed.
	 */
	public static CanonicalizerBase getCanonicalizer(SupportedCanonAlgorithm algorithm) {
		if (algorithm != null) {
			switch (algorithm) {
				case C14N_OMMIT_COMMENTS: return new Canonicalizer20010315OmitComments();
				case C14N_WITH_COMMENTS: return new Canonicalizer20010315WithComments();
				case C14N_EXC_OMMIT_COMMENTS:
				case C14N_EXC_OLD_OMMIT_COMMENTS: return new Canonicalizer20010315ExclOmitComments();
				case C14N_EXC_WITH_COMMENTS:
				case C14N_EXC_OLD_WITH_COMMENTS: return new Canonicalizer20010315ExclWithComments();
				case C14N11_OMMIT_COMMENTS: return new Canonicalizer11_OmitComments();
				case C14N11_WITH_COMMENTS: return new Canonicalizer11_WithComments();
			}
		}		
		return null;
	}	
		
	
	public static byte[] toCanonVersionBytesC14N(Node node) throws CanonicalizationException{
		return toCanonVersionBytes(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,node);
	}
	
	public static byte[] toCanonVersionBytes(SupportedCanonAlgorithm algorithm, Node node) throws CanonicalizationException {
		
		
		// If no canonicalizer matches, the stream stays empty and an empty array is returned
		// rather than an error.
		ByteArrayOutputStream baos= new  ByteArrayOutputStream();
		CanonicalizerBase canon = getCanonicalizer(algorithm);
		if (canon != null) {
			canon.setWriter(baos);
			// The canonicalizer is created for this call, so its writer is never shared. The
			// subtree of node is written into baos.
			canon.engineCanonicalizeSubTree(node);
		}
	
		return baos.toByteArray();
	}
	
	public static String toCanonVersionString(SupportedCanonAlgorithm algorithm, Node node) throws CanonicalizationException, UnsupportedEncodingException{
		// Canonical XML output is UTF-8, so decoding it as UTF-8 gives back the exact text.
		return new String(toCanonVersionBytes(algorithm,node),"UTF-8");
	}
	public static byte[] toCanonVersionDigestedC14N(Node node, SupportedDigestAlgorithm digestAlgorithm ) throws
	NoSuchAlgorithmException, CanonicalizationException{
		return toCanonVersionDigested(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, node,digestAlgorithm);
	}
	public static byte[] toCanonVersionDigested(SupportedCanonAlgorithm algorithm, Node node, SupportedDigestAlgorithm digestAlgorithm ) throws
	NoSuchAlgorithmException, CanonicalizationException{



		MessageDigest md = null;
		MessageDigestUpdaterOutputStream stream = null;

		// The digest is looked up by the enum's toString, so MessageDigest must know that name;
		// otherwise NoSuchAlgorithmException is thrown.
		md = MessageDigest.getInstance(digestAlgorithm.toString());
		// Canonical bytes flow straight into the digest through this stream instead of being held
		// in memory first.
		stream = new MessageDigestUpdaterOutputStream(md);

		CanonicalizerBase canon = getCanonicalizer(algorithm);
		canon.setWriter(stream);
		canon.engineCanonicalizeSubTree(node);


		stream.flush();
		stream.close();

		return stream.getHash();
	}
/**
 * Decides whether an Object's content is raw XML or Base64, with the MIME type checked first, then
 * the Encoding, then a parse test. Any MIME type other than exactly "text/xml", such as
 * "application/pdf", means the value is Base64-decoded.
 */
public static byte[] getXMLData(
			XMLObject xo) throws ProviderException {
		byte[] paczka;
		
		if(xo.getMimeType()!=null){
			if(xo.getMimeType().equals("text/xml")){
				
				paczka = xo.getValue();			
			}
			else
				{
				PublicProvider p = new PublicProvider();
				// The value is read as US-ASCII text because Base64 text is ASCII.
				paczka = p.b64ToBin(new String(xo.getValue(), java.nio.charset.StandardCharsets.US_ASCII));			
			
				}
			;
			
		}
		
		else if(xo.getEncoding()!=null){


			// With no MIME type, only the xmldsig base64 encoding URI triggers decoding; any other
			// encoding returns the bytes raw.
			if(xo.getEncoding().equals("http://www.w3.org/2000/09/xmldsig#base64")){
				PublicProvider p = new PublicProvider();
				paczka = p.b64ToBin(new String(xo.getValue(), java.nio.charset.StandardCharsets.US_ASCII));			
			}
			else paczka = xo.getValue();
			
		}
		
		else{

			PublicProvider p = new PublicProvider();

			// jeśli zawartość nie jest poprawnym XML, traktujemy ją jako Base64
			try {
				// With neither a MIME type nor an Encoding, bytes that parse as XML are returned
				// raw. Any parse failure selects Base64 decoding instead.
				XMLUtils.getRootNode(xo.getValue());
				paczka = xo.getValue();
			} catch (Exception e) {
				paczka = p.b64ToBin(new String(xo.getValue(), java.nio.charset.StandardCharsets.US_ASCII));
			}

			
		}
		


		return paczka;
	}
	

	
	
public static byte[] getXMLDataPlainText(
	XMLObject xo) throws ProviderException {

// The Object's bytes are returned unchanged, with no MIME type or encoding checks.
return xo.getValue();



}

		public static DocumentBuilder getDocumentBuilder()
					throws ParserConfigurationException {
				// Gives callers that parse or build documents themselves the same hardening and
				// namespace settings as the parsing methods here.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				dbf.setValidating(false);
				disableExternalEntities(dbf);
				return dbf.newDocumentBuilder();
		}


		public static Document cloneDocument(Document doc)
		{
			DOMResult newDoc = new DOMResult(); 
			try {
				// An identity Transformer copies doc into a new DOMResult, giving an independent
				// Document. On failure the error is only printed, and the method returns whatever
				// node the DOMResult holds.
				Transformer t = TransformerFactory.newInstance().newTransformer();			
				t.transform(new DOMSource(doc), newDoc);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return (Document) newDoc.getNode();
			
		}

    

	/** See XAdESHelper.getQualifyingProperties. */
	public static pl.com.galmelix.xml.xades.QualifyingProperties getQualifyingProperties(pl.com.galmelix.xml.xmldsig.Signature signature) throws NoSuchFieldException {
		return pl.com.galmelix.xml.engine.XAdESHelper.getQualifyingProperties(signature);
	}

	/** See XAdESHelper.isDataAttached. */
	public static boolean isDataAttached(pl.com.galmelix.xml.xmldsig.Signature signature) {
		return pl.com.galmelix.xml.engine.XAdESHelper.isDataAttached(signature);
	}

	/** See XAdESHelper.getDataFileName. */
	public static String getDataFileName(pl.com.galmelix.xml.xmldsig.Signature signature) throws java.net.URISyntaxException {
		return pl.com.galmelix.xml.engine.XAdESHelper.getDataFileName(signature);
	}

	/** See XAdESHelper.getSignedAttributes. */
	public static pl.com.galmelix.crypto.library.wrappers.AttributesWrapper[] getSignedAttributes(pl.com.galmelix.xml.xades.SignedProperties signedProperties) {
		return pl.com.galmelix.xml.engine.XAdESHelper.getSignedAttributes(signedProperties);
	}

	/** A Cert with a SHA-1 CertDigest; see XAdESHelper.createCert. */
	public static pl.com.galmelix.xml.xades.Cert createCert(org.mozilla.jss.pkix.cert.Certificate certificate, pl.com.galmelix.crypto.provider.interfaces.IPublicProvider provider)
			throws ProviderException, org.mozilla.jss.asn1.InvalidBERException {
		return pl.com.galmelix.xml.engine.XAdESHelper.createCert(certificate, provider, SupportedDigestAlgorithm.SHA1);
	}

	/** A CRLRef with a SHA-1 digest pointing at crlUri; see XAdESHelper.createCRLRef. */
	public static pl.com.galmelix.xml.xades.CRLRef createCRLRef(pl.com.galmelix.asn1.X509CRL crl, pl.com.galmelix.crypto.provider.interfaces.IPublicProvider provider, String crlUri)
			throws ProviderException, org.mozilla.jss.asn1.InvalidBERException, java.security.cert.CRLException {
		try {
			// A malformed crlUri becomes an unchecked IllegalArgumentException, so callers need
			// not declare URISyntaxException.
			return pl.com.galmelix.xml.engine.XAdESHelper.createCRLRef(crl, provider, new java.net.URI(crlUri), SupportedDigestAlgorithm.SHA1);
		} catch (java.net.URISyntaxException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * The canonical form of node under the algorithm given by its URI, as UTF-8 text.
	 */
	public static String toCanonVersion(String algorithm, Node node) throws CanonicalizationException, UnsupportedEncodingException {
		return toCanonVersionString(SupportedCanonAlgorithm.getFromString(algorithm), node);
	}

	/**
	 * The data a URI of the signature points at: an element of the signature's document for "#id"
	 * (canonicalized under the signature's method), else signedData when given, else the content
	 * read from the URI; a relative URI is taken as the XAdES data file of the properties or as a
	 * file beside the signature.
	 */
	public static byte[] getDataByURI(pl.com.galmelix.xml.xmldsig.Signature signature, String uri, byte[] signedData,
			pl.com.galmelix.crypto.library.properties.VerifyingProperties properties) throws NoSuchFieldException, CanonicalizationException,
			java.net.URISyntaxException, pl.com.galmelix.transport.TransportException {
		// A same-document reference searches the signature's whole document from its root element,
		// so the target may sit outside the Signature. Its bytes are canonicalized with the
		// SignedInfo's CanonicalizationMethod algorithm.
		if (uri.startsWith("#")) {
			Node node = getNodeById(uri.substring(1), signature.getNode().getOwnerDocument());
			if (node == null)
				throw new NoSuchFieldException("Brak elementu wskazywanego przez URI: " + uri);
			return toCanonVersionBytes(SupportedCanonAlgorithm.getFromString(
					signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm()), node);
		}
		// Caller-supplied bytes take precedence over any URI that is not a "#id" reference, so the
		// data is then never fetched.
		if (signedData != null)
			return signedData;
		java.net.URI location = new java.net.URI(uri);
		// For a relative URI, a XAdES data file name in properties replaces it entirely. Otherwise
		// it is resolved against the signature file location, so "doc.pdf" beside a signature in
		// dir becomes dir/doc.pdf.
		if (!location.isAbsolute() && properties != null) {
			if (properties.getXAdESDataFileName() != null)
				location = properties.getXAdESDataFileName();
			else if (properties.getSignatureFileLocation() != null)
				location = new File(properties.getSignatureFileLocation(), location.getPath()).toURI();
		}
		// A URI that is still relative, including when properties is null, is resolved against the
		// working directory as a file URI before reading.
		if (!location.isAbsolute())
			location = new File(location.getPath()).toURI();
		return pl.com.galmelix.transport.DataReader.readData(location);
	}
}
