/*
 * Resolves the data that an XML signature Reference points at, and either returns its digest or
 * feeds it into a caller's MessageDigest. The two entry points,
 * getDataFromReferenceDigested(Signature, ...) and updateDigestByDataFromURI, route on the URI. An
 * empty URI or a "#id" URI is handled on a copy of the signature's own document. Any other URI is
 * read as a stream from a file, an attachment or an HTTP connection, or taken from caller-supplied
 * bytes. Three sibling methods walk the Reference's transform list in the same way before falling
 * back to plain canonicalization. All methods are static and share no state.
 */
package pl.com.galmelix.xml.engine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.MessageDigestUpdaterOutputStream;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;
import pl.com.galmelix.xml.xmldsig.CanonicalizationTransform;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Transform;
import pl.com.galmelix.xml.xmldsig.XPathTransform;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;

/**
 * Reference processor
 * 
 */
public class ReferenceProcessor {

	/**
	 * Produce data from the reference resolved element as binary stream and
	 * digest it. (<ds:Reference> element)
	 * 
	 * @param reference
	 * @param document
	 * @param canonicalizationMethod
	 * @return
	 * @throws ProviderException
	 * @throws ParserConfigurationException
	 * @throws NoSuchAlgorithmException
	 * @throws CanonicalizationException
	 */
	public static byte[] getDataFromReferenceDigested(Reference reference, Node document, CanonicalizationMethod canonicalizationMethod)
			throws ProviderException, ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException {
		PublicProvider provider = new PublicProvider();
		// The digest algorithm comes from the Reference's own DigestMethod; only the
		// canonicalization algorithm comes from the canonicalizationMethod argument.
		SupportedDigestAlgorithm supportedDigestAlg = SupportedDigestAlgorithm.getFromXMLDSIGConstant(reference.getDigestMethod().getAlgorithm());
		URI uri = reference.getURI();

		// Transforms run in list order, and each one works on the node left by the previous one;
		// with no transforms the code goes straight to the fallback canonicalization at the end of
		// the method.
		if ((reference.getTransforms() != null) && (reference.getTransforms().getTransforms().size() > 0)) {
			Transform[] transformArray = reference.getTransforms().getTransformList();
			for (int i = 0; i < transformArray.length; i++) {
				// For a base64 transform, the first child without a local name is decoded and
				// hashed, and nothing else is processed; if no such child exists, the loop moves
				// on to the next transform.
				if (transformArray[i].getAlgorithm().equals("http://www.w3.org/2000/09/xmldsig#base64")) {
					//jesli w referncja i transformaty base64 nie bylo przdwidzianych transformat - dokument traktowany jest jak plik binarny
					// base64
					NodeList nodeList = document.getChildNodes();
					for (int n = 0; n < nodeList.getLength(); n++) {
						Node node = nodeList.item(n);
						// Under DOM, getLocalName is null for any node that is not an element or
						// attribute (for example a text node), so this picks out the encoded text
						// beneath the referenced element.
						if (node.getLocalName() == null) {
							return provider.hashMessage(provider.b64ToBin(node.getNodeValue()), supportedDigestAlg);
						}
					}
				} else if (transformArray[i] instanceof XPathTransform) {
					XPathTransform xpathTransform = (XPathTransform) transformArray[i];
					try {
						// The XPath result replaces the working node, so later transforms and the
						// fallback canonicalization apply to the filtered node rather than the
						// original.
						document = xpathTransform.processTransform(document);
					} catch (XPathExpressionException e) {
						throw new IllegalStateException(e);
					}
				} else if (transformArray[i] instanceof CanonicalizationTransform) {
					CanonicalizationTransform canonTransform = (CanonicalizationTransform) transformArray[i];
					try {
						// A canonicalization transform ends the chain: any transforms after it are
						// never applied. For an empty URI the owner document is canonicalized
						// instead of the node, and any failure is rethrown as
						// IllegalStateException.
						return canonTransform.processTransformAndDigest(uri.toString().equals("") ? document.getOwnerDocument() : document, supportedDigestAlg);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}

		// Fallback when no transform returned early; canonicalizationMethod must be non-null here
		// because its algorithm is read without a check.
		return XMLUtils.toCanonVersionDigested(SupportedCanonAlgorithm.getFromString(canonicalizationMethod.getAlgorithm()), uri.toString().equals("") ? document.getOwnerDocument()
				: document, supportedDigestAlg);

	}

	/**
	 * Pobiera dane wskazywane przez referencje (bez tworzenia skrotu).
	 * 
	 * Dla base64 i XPATH przeprowadzane sa odpowiednie operacje (rozkodowanie dla base64 i wykorzystanie XPATH)
	 * 
	 * @param reference
	 * @param document
	 * @param canonicalizationMethod
	 * @return
	 * @throws ProviderException
	 * @throws ParserConfigurationException
	 */
	public static byte[] getDataFromReference(Reference reference, Node document, CanonicalizationMethod canonicalizationMethod) throws ProviderException,
			ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException {
		PublicProvider provider = new PublicProvider();
		// Unlike the digesting variant, a null canonicalization method is accepted and selects the
		// C14N path at the end of the method.
		String algorithm = canonicalizationMethod != null ? canonicalizationMethod.getAlgorithm() : null;
		URI uri = reference.getURI();

		if ((reference.getTransforms() != null) && (reference.getTransforms().getTransforms().size() > 0)) {
			Transform[] transformArray = reference.getTransforms().getTransformList();
			for (int i = 0; i < transformArray.length; i++) {
				if (transformArray[i].getAlgorithm().equals("http://www.w3.org/2000/09/xmldsig#base64")) {
					//jesli nie bylo przdwidzianych transformat - dokument traktowany jest jak plik binarny
					// base64
					NodeList nodeList = document.getChildNodes();
					for (int n = 0; n < nodeList.getLength(); n++) {
						Node node = nodeList.item(n);
						if (node.getLocalName() == null) {
							// The decoded base64 bytes are returned as is, without any
							// canonicalization.
							return provider.b64ToBin(node.getNodeValue());
						}
					}
				} else if (transformArray[i] instanceof XPathTransform) {
					XPathTransform xpathTransform = (XPathTransform) transformArray[i];
					try {
						document = xpathTransform.processTransform(document);
					} catch (XPathExpressionException e) {
						throw new IllegalStateException(e);
					}
				} else if (transformArray[i] instanceof CanonicalizationTransform) {
					CanonicalizationTransform canonTransform = (CanonicalizationTransform) transformArray[i];
					try {
						// Returns the canonical bytes as produced by the transform; any transforms
						// listed after this one are skipped.
						return canonTransform.processTransform(uri.toString().equals("") ? document.getOwnerDocument() : document);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}

		// An empty URI means the whole document, so the owner document is canonicalized rather
		// than the node that was passed in.
		Node document2check = uri.toString().equals("") ? document.getOwnerDocument() : document;

		// With an explicit algorithm, the canonical form is built as a String and encoded as
		// UTF-8; without one, the C14N helper supplies bytes directly.
		if (algorithm != null)
			return XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.getFromString(algorithm), document2check).getBytes("UTF-8");
		else
			return XMLUtils.toCanonVersionBytesC14N(document2check);
		

	}

	/**
	 * Funkcja przeznaczone tworzenia skrotu danych nawiazywanych z uri
	 * 
	 * @param signature
	 *            - podpis
	 * @param reference
	 *            - odnosnik
	 * @return - skrot danych, do ktorych odnosilo sie URI
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransportException
	 */
	public static byte[] getDataFromReferenceDigested(Signature signature, Reference reference, byte[] filedata,
			VerifyingResultWrapper validityReasonWrapper, VerifyingProperties parameters) throws CanonicalizationException, ParserConfigurationException,
			SAXException, NoSuchFieldException, URISyntaxException, TransportException, IOException, ProviderException, TransformerFactoryConfigurationError,
			TransformerException, NoSuchAlgorithmException {
		PublicProvider provider = new PublicProvider();
		// Resolved before routing, although the same-document branch resolves the algorithm again
		// on its own.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getFromXMLDSIGConstant(reference.getDigestMethod().getAlgorithm());

		CanonicalizationMethod canonicalizationMethod = signature.getSignedInfo().getCanonicalizationMethod();

		URI uri = reference.getURI();

		// "" and "#id" both refer to the signature's own document; for example "#obj1" selects the
		// element with id obj1, and no external data or filedata is consulted.
		if (uri.toString().startsWith("#") || uri.toString().equals("")) {
			return getDataFromTheSameDocumentDigested(signature, reference, null);
		} else {
			if ((uri.toString() != "") && (filedata == null)) {
				byte[] datagesumykontrolna = null;
				// Opens either a file or an HTTP connection, chosen from the URI and the verifying
				// properties; parameters must be non-null because it is read right away.
				InputStreamWrapper inputStreamWrapper = getInputStream(uri, parameters);

				datagesumykontrolna = tranformReferenceDataAndDigest(inputStreamWrapper.getInputStream(), reference, uri, canonicalizationMethod, null);

				// Closes both the stream and any HTTP connection; this is reached only if
				// digesting did not throw.
				if (inputStreamWrapper != null)
					inputStreamWrapper.close();

				// Records which external URI supplied the signed data, so the caller's result can
				// report it.
				if (validityReasonWrapper != null) {
					validityReasonWrapper.setSignedData(uri);
				}
				return datagesumykontrolna;
			} else if (filedata != null) {
				InputStream inputStream = null;
				HttpURLConnection httpConnection = null;
				byte[] datagesumykontrolna = null;
				try {
					if (uri.toString().equals("")) {
						Document document = new XMLDecoder().parseDocument(filedata);
						String wartoscKanoniczna = XMLUtils
								.toCanonVersionString(SupportedCanonAlgorithm.getFromString(canonicalizationMethod.getAlgorithm()), document);
						return new PublicProvider().hashMessage(wartoscKanoniczna.getBytes("UTF-8"), digestAlgorithm);
					} else if (uri.toString() != "") {
						// When filedata is given, an absolute file URI is still read from disk, a
						// relative file URI uses the supplied bytes, and any non-file URI is
						// fetched over HTTP.
						if (CommonUtils.isURIFile(uri)) {
							if (uri.isAbsolute()) {
								inputStream = new FileInputStream(new File(uri));
							} else {

								inputStream = new ByteArrayInputStream(filedata);
							}
						} else {

							httpConnection = DataReader.getReaderURLConnection(uri);
							inputStream = httpConnection.getInputStream();
						}
						// The stream goes through the same transform and digest logic as the
						// branch without filedata, so XML transforms and a URI fragment still
						// apply.
						datagesumykontrolna = tranformReferenceDataAndDigest(inputStream, reference, uri, canonicalizationMethod, null);
						return datagesumykontrolna;
					} else {
						return provider.hashMessage(filedata, digestAlgorithm);
					}
				} catch (Exception e) {
					// Every failure in this branch, including I/O and parsing errors, reaches the
					// caller as IllegalStateException.
					throw new IllegalStateException(e);
				} finally {
					// Runs on both success and failure, so the opened file or connection is
					// released even when digesting throws.
					if (inputStream != null)
						inputStream.close();
					if (httpConnection != null)
						httpConnection.disconnect();
				}

			}
			return null;
		}
	}

	/**
	 * Pairs an input stream with the HTTP connection it came from, if any, so that one close call
	 * releases both.
	 */
	private static class InputStreamWrapper {
		private InputStream inputStream;

		private HttpURLConnection connection;

		public InputStream getInputStream() {
			return inputStream;
		}

		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public HttpURLConnection getConnection() {
			return connection;
		}

		public void setConnection(HttpURLConnection connection) {
			this.connection = connection;
		}

		/**
		 * Disconnects first and then closes the stream; either field may be null when the stream
		 * came from a file.
		 */
		public void close() throws IOException {
			if (connection != null)
				connection.disconnect();
			if (inputStream != null)
				inputStream.close();
		}

	}

	/**
	 * Picks the data source in this order: an XAdESDataFileName that is not a file URI, fetched
	 * over HTTP; a non-file reference URI, fetched over HTTP; an absolute file URI, opened from
	 * its path; and for a relative file URI, the attachments map, then the signature file's
	 * directory or the XAdESDataFileName file.
	 */
	private static InputStreamWrapper getInputStream(URI uri, VerifyingProperties propertiesParameters) throws FileNotFoundException, URISyntaxException,
			TransportException, IOException {
		InputStreamWrapper inputStreamWraper = new InputStreamWrapper();

		InputStream inputStream = null;
		HttpURLConnection httpConnection = null;

		// jezeli plik jest w sieci i XADESDataFile jest wypelnione - to pobierz go z innego miejsca

		if ((propertiesParameters.getXAdESDataFileName() != null) && !CommonUtils.isURIFile(propertiesParameters.getXAdESDataFileName())) {
			httpConnection = DataReader.getReaderURLConnection(propertiesParameters.getXAdESDataFileName());
			inputStream = httpConnection.getInputStream();
		} else if (!CommonUtils.isURIFile(uri)) {
			httpConnection = DataReader.getReaderURLConnection(uri);
			inputStream = httpConnection.getInputStream();
		} else if (CommonUtils.isURIFile(uri)) {
			// The later relative-URI branches never use XAdESDataFileName when it is a network
			// URI, because that case was already taken by the first branch.
			if (uri.isAbsolute()) {
				inputStream = new FileInputStream(new File(uri.getPath()));
			} else {
				if ((propertiesParameters.getAttachments() != null) && (propertiesParameters.getAttachments().size() > 0)) {
					// Attachments are keyed by the raw path of the reference URI, so for
					// "data/a.xml" the key is a URI built from "data/a.xml".
					URI getURI = propertiesParameters.getAttachments().get(new URI(uri.getRawPath()));
					if (getURI != null) {
						if (CommonUtils.isURIFile(getURI))
							inputStream = new FileInputStream(getURI.getPath());
						else {
							httpConnection = DataReader.getReaderURLConnection(getURI);
							inputStream = httpConnection.getInputStream();
						}

						// znajdz plik o tej nazwie w nazwie pliku podpisywanego
					} else {

						// No attachment matched, so the file is looked for relative to the
						// signature file's location.
						inputStream = getInputStream(uri, propertiesParameters.getSignatureFileLocation());
					}
				} else {
					if (propertiesParameters.getXAdESDataFileName() == null)
						inputStream = getInputStream(uri, propertiesParameters.getSignatureFileLocation());
					else {
						// With no attachments and a file-type XAdESDataFileName, that file
						// replaces the relative reference whatever its name.
						URI getURI = propertiesParameters.getXAdESDataFileName();

						inputStream = new FileInputStream(new File(getURI.getPath()));
					}

				}

			}

		}

		inputStreamWraper.setConnection(httpConnection);
		inputStreamWraper.setInputStream(inputStream);

		return inputStreamWraper;
	}

	/**
	 * Builds the path from the URI path alone; for example "data/a.xml" with location "/tmp/sig"
	 * opens "/tmp/sig/data/a.xml" on a system whose separator is '/'. A null location resolves
	 * against the working directory.
	 */
	private static InputStream getInputStream(URI uri, String signatureFileLocation) throws FileNotFoundException {
		if (signatureFileLocation == null) {
			return new FileInputStream(new File(uri.getPath()));
		}
		return new FileInputStream(new File(signatureFileLocation + File.separatorChar + uri.getPath()));
	}

	/**
	 * Two modes: with a null messageDigest it returns the digest, and otherwise it feeds data into
	 * messageDigest and returns null. The stream is not closed here; callers close it.
	 */
	private static byte[] tranformReferenceDataAndDigest(InputStream inputStream, Reference reference, URI uri, CanonicalizationMethod canonicalizationMethod,
			MessageDigest messageDigest) {

		byte[] result = null;
		byte[] c14nCanonicalizationFileData = null;

		// The digest algorithm is taken from the Reference even in streaming mode, where only the
		// hashMessage branch uses it.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getFromXMLDSIGConstant(reference.getDigestMethod().getAlgorithm());

		// The condition below groups as (transforms present) or (URI has a fragment), so a
		// fragment alone is enough to make the stream be parsed as XML.
		try {
			//tranformuj dane z pliku (obslugiwane odpowiednio C14N i XPATH - z oryginalnego dokumentu XML
			if ((reference.getTransforms() != null) && (reference.getTransforms().getTransforms().size() > 0) || (uri.getFragment() != null)) {
				// The whole stream is parsed into a DOM, so this path needs well-formed XML; raw
				// binary data only works on the non-XML path.
				Document document = XMLUtils.getDocumentBuilder().parse(inputStream);
				if (document != null) {
					Node node = null;
					// For "doc.xml#obj1" the fragment is "obj1"; if no element has that id, the
					// whole document is used instead.
					if (uri.getFragment() != null)
						node = XMLUtils.getNodeById(uri.getFragment(), document);
					if (node != null) {
						if (messageDigest == null)
							result = getDataFromReferenceDigested(reference, node, canonicalizationMethod);
						else {
							c14nCanonicalizationFileData = getDataFromReference(reference, node, canonicalizationMethod);
						}
					} else {
						if (messageDigest == null)
							result = getDataFromReferenceDigested(reference, document, canonicalizationMethod);
						else {
							c14nCanonicalizationFileData = getDataFromReference(reference, document, canonicalizationMethod);
						}
					}
					// In update mode the bytes are the transformed,
					// uncanonicalized-or-canonicalized data from getDataFromReference, not a
					// digest.
					if (messageDigest != null) {
						messageDigest.update(c14nCanonicalizationFileData);
					}
					return result;
				}
			}
			//digestowanie odbywa sie bezposrednio ze strumienia
			else {
				// Without transforms or a fragment the data is hashed exactly as stored, with no
				// XML parsing.
				if (messageDigest != null) {
					// Reads in fixed chunks and updates the digest with only the count actually
					// read, so the whole file is never held in memory here.
					byte[] b = new byte[1024 * 1024 * 4]; // 4MB buffer
					int count;
					while ((count = inputStream.read(b)) != -1) {
						messageDigest.update(b, 0, count);
					}
					return result;
				} else {
					result = new PublicProvider().hashMessage(inputStream, digestAlgorithm);
					return result;
				}
			}

		} catch (Exception e) {
			// Parse, transform and read errors all surface as IllegalStateException.
			throw new IllegalStateException(e);
		}
		// Reached only if parsing returned a null document, in which case null is returned.
		return result;
	}

	/**
	 * Wyznaczenie danych do tworzenia skrotu dla danych nawigowanych poprzez uri
	 * 
	 * @param messageDigest
	 *            - skrot, do ktorego nalezy uzupelnic dane
	 * @param signature
	 *            - podpis
	 * @param reference
	 *            - odnosnik
	 * @param filedata
	 *            - dane z pliku
	 * @param validityReasonWrapper
	 *            - w tym miejscu moze zostac uzupelnione miejsce dla przechowywania danych podpisywanych XML
	 * @param propertiesParameters
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 * @throws ProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws TransportException
	 */
	public static void updateDigestByDataFromURI(MessageDigest messageDigest, Signature signature, Reference reference, byte[] filedata,
			VerifyingResultWrapper validityReasonWrapper, VerifyingProperties propertiesParameters) throws CanonicalizationException,
			ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, TransportException, IOException, ProviderException,
			TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException {

		URI uri = reference.getURI();

		CanonicalizationMethod canonicalizationMethod = signature.getSignedInfo().getCanonicalizationMethod();
		// Same routing as the digest-returning entry point; here the result goes into
		// messageDigest and nothing is returned.
		if (uri.toString().startsWith("#") || (uri.toString().equals(""))) {
			getDataFromTheSameDocumentDigested(signature, reference, messageDigest);
		} else {
			if ((uri.toString() != "") && (filedata == null)) {
				// Properties must be non-null; the wrapper is closed only after the digest has
				// been updated without an exception.
				InputStreamWrapper inputStreamWrapper = getInputStream(uri, propertiesParameters);

				tranformReferenceDataAndDigest(inputStreamWrapper.getInputStream(), reference, uri, canonicalizationMethod, messageDigest);

				if (inputStreamWrapper != null)
					inputStreamWrapper.close();

				if (validityReasonWrapper != null) {
					validityReasonWrapper.setSignedData(uri);
				}

			} else if (filedata != null) {
				// Supplied filedata is fed in raw: no transforms, no parsing and no fragment
				// handling are applied, unlike the filedata branch of
				// getDataFromReferenceDigested.
				messageDigest.update(filedata);
			}
		}

	}

	/**
	 * Returns the digest when messageDigest is null; otherwise it updates messageDigest and
	 * returns null. It throws NoSuchFieldException when the URI target is missing.
	 */
	private static byte[] getDataFromTheSameDocumentDigested(Signature signature, Reference reference, MessageDigest messageDigest)
			throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ProviderException, ParserConfigurationException,
			IOException {
		Node node = null;
		URI uri = reference.getURI();
		byte[] digestedReferenceData = null;

		CanonicalizationMethod canonicalizationMethod = signature.getSignedInfo().getCanonicalizationMethod();

		// przetwarzana jest kopia dokumentu zawartego w obiekcie Signature.getNode.getOwnerDocument
		Document document = XMLUtils.cloneDocument(signature.getNode().getOwnerDocument());

		if (uri.toString().equals("")) {
			// An empty URI selects the element found by the local name of the element enclosing
			// the signature, searched for in the copy.
			node = XMLUtils.getNodeByLocalName(signature.getNode().getParentNode().getLocalName(), document);
		} else {
			String uriString = uri.toString();
			// Strips the leading '#': "#obj-1" looks up id "obj-1" in the copy.
			node = XMLUtils.getNodeById(uriString.substring(1, uriString.length()), document);
		}

		if (node != null) {
			// In a transformed signature (XAdESTransformer.transform2simple) the data Object holds a data
			// link in place of its text; the copy gets that text back from the link's file.
			if (signature.isTransformed() && node.getTextContent().startsWith(XAdESTransformerDataLink.DATA_LINK_PREFIX))
				node.setTextContent(new String(Files.readAllBytes(new XAdESTransformerDataLink(node.getTextContent()).getDataFile().toPath())));
			// Both paths get the node from the copied document, so the data-link replacement above
			// never touches the caller's DOM.
			if (messageDigest == null)
				digestedReferenceData = getDataFromReferenceDigested(reference, node, canonicalizationMethod);
			else
				updateDigestByDataFromReference(messageDigest, reference, node, canonicalizationMethod);

			return digestedReferenceData;

		} else
			throw new NoSuchFieldException("Brak elementu wskazywanego przez URI: " + uri);

	}

	/**
	 * Pobieranie danych do przekazania ich do dalszego przetwarzania.
	 * 
	 * @param messageDigest
	 *            - skrot, do ktorego dane maja byc przekazane
	 * @param reference
	 *            - odnosnik
	 * @param document
	 *            - dokument XML
	 * @param canonicalizationMethod
	 *            - metoda kanonizacji
	 * @throws ParserConfigurationException
	 * @throws ProviderException
	 * @throws CanonicalizationException
	 */
	public static void updateDigestByDataFromReference(MessageDigest messageDigest, Reference reference, Node document, CanonicalizationMethod canonicalizationMethod)
			throws ProviderException, ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
		PublicProvider provider = new PublicProvider();

		// A null method gives a null algorithm, and that null is still passed to getFromString on
		// the next line.
		String algorithm = canonicalizationMethod != null ? canonicalizationMethod.getAlgorithm() : null;
		SupportedCanonAlgorithm supportedCanonAlgorithm = SupportedCanonAlgorithm.getFromString(algorithm);

		URI uri = reference.getURI();

		// Same transform walk as getDataFromReference, but every result is written into
		// messageDigest rather than returned.
		if ((reference.getTransforms() != null) && (reference.getTransforms().getTransforms().size() > 0)) {
			Transform[] transformArray = reference.getTransforms().getTransformList();
			for (int i = 0; i < transformArray.length; i++) {
				if (transformArray[i].getAlgorithm().equals("http://www.w3.org/2000/09/xmldsig#base64")) {
					//jesli nie bylo przdwidzianych transformat i bylo wskazywane binarne uri - dokument traktowany jest jak plik binarny
					NodeList nodeList = document.getChildNodes();
					for (int n = 0; n < nodeList.getLength(); n++) {
						Node node = nodeList.item(n);
						if (node.getLocalName() == null) {
							// Only the first non-element child is decoded and digested; the method
							// returns right after, so later transforms are ignored.
							messageDigest.update(provider.b64ToBin(node.getNodeValue()));
							return;
						}
					}
				} else if (transformArray[i] instanceof XPathTransform) {
					XPathTransform xpathTransform = (XPathTransform) transformArray[i];
					try {
						document = xpathTransform.processTransform(document);
					} catch (XPathExpressionException e) {
						throw new IllegalStateException(e);
					}
				} else if (transformArray[i] instanceof CanonicalizationTransform) {
					CanonicalizationTransform canonTransform = (CanonicalizationTransform) transformArray[i];
					try {
						// The canonical bytes go into the digest and the method returns, so the
						// fallback below does not add them a second time.
						byte[] bytes = canonTransform.processTransform(uri.toString().equals("") ? document.getOwnerDocument() : document);
						messageDigest.update(bytes);
						return;
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}

		// For a non-empty URI the canonical form is streamed into the digest; for an empty URI it
		// is built in memory first, as a UTF-8 string or as C14N bytes.
		if (!uri.toString().equals("")) {
			updateDigestWithCanonVersion(messageDigest, supportedCanonAlgorithm, document);
		} else {
			if (algorithm != null)
				messageDigest.update(XMLUtils.toCanonVersionString(supportedCanonAlgorithm, document).getBytes("UTF-8"));
			else
				messageDigest.update(XMLUtils.toCanonVersionBytesC14N(document));
		}

	}

	/**
	 * Canonicalizes the subtree of document and writes the output into the stream built around
	 * messageDigest, without building a byte array in this method.
	 */
	static public void updateDigestWithCanonVersion(MessageDigest messageDigest, SupportedCanonAlgorithm supportedCanonAlgorithm, Node document)
			throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigestUpdaterOutputStream messageDigestUpdaterOutputStream = new MessageDigestUpdaterOutputStream(messageDigest);

		CanonicalizerBase canonicalizer = XMLUtils.getCanonicalizer(supportedCanonAlgorithm);
		// If no canonicalizer exists for the algorithm, the method returns without adding anything
		// to the digest and without raising an error.
		if (canonicalizer != null) {
			canonicalizer.setWriter(messageDigestUpdaterOutputStream);
			canonicalizer.engineCanonicalizeSubTree(document);
		}
	}
}
