/*
 * Holds the string constants shared by the XML signing code. These are attribute and element
 * names, the XML-DSig namespace and three XAdES namespace versions, MIME types, and the algorithm
 * URIs written into Algorithm attributes for canonicalization, transforms, signatures and digests.
 * Nothing here is computed, and every member is a public static final String.
 */
package pl.com.galmelix.xml;

@SuppressWarnings("deprecation")
public class XMLConstants {

	/**
	 * These are attribute and prefix names together with namespace URIs. The xmldsig namespace is
	 * shared by the base64 encoding URI.
	 */
	public static final String
		Algorithm = "Algorithm",
		Id = "Id",
		XMLLang = "xml:lang",
		TSLTag = "TSLTag",
		URI = "URI",
		uri = "uri",
		name = "name",
		Type = "Type",
		Target = "Target",
		SignatureValueId = "SignatureValueId",
		Authorisation = "Authorisation",
		xades141 = "xadesv141:",
		xmlnamespace = "xmlns",
		xmlnamespace_value = "http://www.w3.org/2000/09/xmldsig#",
		xmlnamespace_value_xades1_1_1 = "http://uri.etsi.org/01903/v1.1.1#",
		xmlnamespace_value_xades1_3_2 = "http://uri.etsi.org/01903/v1.3.2#",
		xmlnamespace_value_xades1_4_1 = "http://uri.etsi.org/01903/v1.4.1#",
		xmlnsetsi = "xmlns:etsi",
		xmlnsxsi = "xmlns:xsi",
		xmlnsds = "xmlns:ds",
		xsinoNamespaceSchemaLocation = "xsi:noNamespaceSchemaLocation",
		Encoding = "Encoding",
		MimeType = "MimeType",
		XMLHeader = "<?xml version=\"1.0\" encoding=\"ENCODING_FORMAT\"?>",
		XML_ENVELOPING_SIGNATURE_OBJECT_ID   = "object",
		XML_ENCODING_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64",
		MIME_TYPE_TEXT_PLAIN = "text/plain",
		MIME_TYPE_APPLICATION_OCTETSTREAM = "application/octet-stream",
		MIME_TYPE_TEXT_XML = "text/xml";

	/**
	 * These are canonicalization method URIs from the W3C specifications, each in a form that
	 * omits or keeps comments, where the "#WithComments" suffix marks the form that keeps them.
	 * The C14N 1.1 URIs appear twice, under the CANONICALIZATION_METHOD11 names and the C14N11
	 * names, and both pairs hold identical strings. The exclusive form is given in both its
	 * recommendation URI and its older 2001/10 URI.
	 */
	public static final String
		CANONICALIZATION_METHOD_ALGORITHM_OMMIT_COMMENTS =
			"http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
		CANONICALIZATION_METHOD_ALGORITHM_WITH_COMMENTS =
			"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
		CANONICALIZATION_METHOD11_ALGORITHM_OMMIT_COMMENTS =
			"http://www.w3.org/2006/12/xml-c14n11",
		CANONICALIZATION_METHOD11_ALGORITHM_WITH_COMMENTS =
			"http://www.w3.org/2006/12/xml-c14n11#WithComments",
		CANONICALIZATION_METHOD_ALGORITHM_EXCLUDE_OMMIT_COMMENTS =
			"http://www.w3.org/TR/2001/REC-xml-exc-c14n-20010315",
		CANONICALIZATION_METHOD_ALGORITHM_EXCLUDE_WITH_COMMENTS =
			"http://www.w3.org/TR/2001/REC-xml-exc-c14n-20010315#WithComments",
		CANONICALIZATION_METHOD_ALGORITHM_EXCLUDE_OMMIT_COMMENTS_OLD =
			"http://www.w3.org/2001/10/xml-exc-c14n#",
		CANONICALIZATION_METHOD_ALGORITHM_EXCLUDE_WITH_COMMENTS_OLD =
			"http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
		CANONICALIZATION_METHOD_ALGORITHM_C14N11_OMIT_COMMENTS =
			"http://www.w3.org/2006/12/xml-c14n11",
		CANONICALIZATION_METHOD_ALGORITHM_C14N11_WITH_COMMENTS =
			"http://www.w3.org/2006/12/xml-c14n11#WithComments";

	/**
	 * These are transform URIs. XPATH_ENVELOPED_EXPRESSION keeps every node that neither is nor
	 * lies inside a ds:Signature element, which relies on the ds prefix being bound to the
	 * XML-DSig namespace.
	 */
	public static final String
		ENVELOPED_SIGNATURE_TRANSFORM_ALGORITHM =
			"http://www.w3.org/2000/09/xmldsig#enveloped-signature",
		XPATH_FILTERING_TRANSFORM_ALGORITHM =
			"http://www.w3.org/TR/1999/REC-xpath-19991116",
		XPATH_ENVELOPED_EXPRESSION =
			"not(ancestor-or-self::ds:Signature)";

	/**
	 * These are signature method URIs. Most come from the xmldsig-more namespace, while RSA-SHA1
	 * and DSA-SHA1 use the original xmldsig namespace and DSA-SHA256 uses xmldsig11.
	 */
	public static final String
		SIGNATURE_METHOD_ALGORITHM_RSASHA1 =
			"http://www.w3.org/2000/09/xmldsig#rsa-sha1",
		SIGNATURE_METHOD_ALGORITHM_RSASHA256 =
			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
		SIGNATURE_METHOD_ALGORITHM_RSASHA384 =
			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha384",
		SIGNATURE_METHOD_ALGORITHM_RSASHA512 =
			"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512",
		SIGNATURE_METHOD_ALGORITHM_DSA_SHA1 =
			"http://www.w3.org/2000/09/xmldsig#dsa-sha1",
		SIGNATURE_METHOD_ALGORITHM_DSA_SHA256 =
			"http://www.w3.org/2009/xmldsig11#dsa-sha256",
		SIGNATURE_METHOD_ALGORITHM_ECDSA_SHA1 =
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1",
		SIGNATURE_METHOD_ALGORITHM_ECDSA_SHA256 =
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256",
		SIGNATURE_METHOD_ALGORITHM_ECDSA_SHA384 =
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384",
		SIGNATURE_METHOD_ALGORITHM_ECDSA_SHA512 =
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";

	public final static String DIGEST_METHOD_ALGORITHM_SHA1 =
		"http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * SHA-256 and SHA-512 use the xmlenc namespace, but SHA-384 uses xmldsig-more.
	 */
	public final static String
		DIGEST_METHOD_ALGORITHM_SHA256 =
			"http://www.w3.org/2001/04/xmlenc#sha256",
		DIGEST_METHOD_ALGORITHM_SHA384 =
			"http://www.w3.org/2001/04/xmldsig-more#sha384",
		DIGEST_METHOD_ALGORITHM_SHA512 =
			"http://www.w3.org/2001/04/xmlenc#sha512";

	/**
	 * These are fixed Id values for the three signature layouts: detached, enveloping and
	 * enveloped.
	 */
	public static final String
		SIGNATURE_DETACHED_ID = "KIR_Signature_Detached",
		SIGNATURE_ENVELOPING_ID = "KIR_Signature_Enveloping",
		SIGNATURE_ENVELOPED_ID = "KIR_Signature_Enveloped";

	/**
	 * These are names for qualifying properties and references. CounterSignatureURI is the XAdES
	 * Type value for a reference that points at a countersigned signature.
	 */
	public static final String
		FileName = "FileName",
		FileDate = "FileDate",
		CounterSignatureURI = "http://uri.etsi.org/01903#CountersignedSignature",
		ObjectReference = "ObjectReference",
		Qualifier = "Qualifier",
		Hardware = "Hardware",
		code = "code",
		certificateType = "certificateType",
		// przekształcanie podpisu
		fragment = "Fragment",
		// reprezentacja obiektu podpisanego
		referencedData = "referencedData";

	public static final String
		SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

}
