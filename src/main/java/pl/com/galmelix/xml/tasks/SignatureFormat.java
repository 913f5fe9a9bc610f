/*
 * Holds a SignatureFormat element as a string and defines the known format names as constants.
 * Three static predicates classify a format name by comparing it, ignoring case, against those
 * constants. They take plain strings, so they can test a decoded value or any other name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Implementation for SignatureFormat XML elementType
 * 
 */
public class SignatureFormat extends XSDString {
	
	public static final String name = "SignatureFormat";	
	/**
	 * The predicates below compare against these strings ignoring case, so changing one changes
	 * which names they accept.
	 */
	public static final String XAdES_A="XAdES-A";
	public static final String XAdES_A_REFRESH="XAdES-A-REFRESH";
	public static final String XAdES_C="XAdES-C";
	public static final String XAdES_T="XAdES-T";//signature with time-stamp
	public static final String XAdES_BES="XAdES-BES";
	public static final String PKCS7_TIMESTAMP="PKCS#7 with Time";
	public static final String PKCS7="PKCS#7";
	public static final String SMIME="SMIME";
	public static final String SMIME_TIMESTAMP="SMIME with Time";
	public static final String CERBER="Cerber";
	public static final String ELS="ELS";
	public static final String EPO="EPO";
	public static final String PADES="PAdES";
	public static final String PADES_T="PAdES with Time";
	
	public static final String EPO_XADES_BES="EPO-XAdES-BES";
	public static final String EPO_XADES_T="EPO-XAdES-T";//signature with time-stamp for EPO
	public static final String EPO_XADES_C="EPO-XAdES-C";
	public static final String EPO_XADES_A="EPO-XAdES-A";
	public static final String EPO_XADES_A_REFRESH="EPO-XAdES-A-REFRESH";
			
	public static final String XMLDSIG="XMLDSIG";
	
	public static final String EPO_XMLDSIG="EPO_XMLDSIG";
			
	public SignatureFormat() {
		super();		
	}
	
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}
	
	public static SignatureFormat decode(Node node) throws Exception  {
		if (node.getLocalName().equals(name)) {
			SignatureFormat obj = new SignatureFormat();
			obj.setNode(node);
			Node scion=node.getChildNodes().item(0);
			if (scion!=null) {
				obj.setValue(XMLReEncoder.reEncodeValue(scion.getNodeValue()));
			}
			else {
				obj.setValue("");
			}
			return obj;
		}

		throw new Exception("XML Decoding Error =>No "+name+" node");
	}
	
	/**
	 * Returns true for the XAdES levels BES, T, C, A and A-REFRESH, their EPO-XAdES counterparts,
	 * and plain EPO. For example "xades-t" matches, while the XMLDSIG, EPO_XMLDSIG, PKCS#7 and
	 * PAdES names do not. formatName must be non-null, since equalsIgnoreCase is called on it.
	 */
	public static boolean isXAdes(String formatName) {
		if (
				formatName.equalsIgnoreCase(XAdES_T) || 
				formatName.equalsIgnoreCase(XAdES_C) || 
				formatName.equalsIgnoreCase(XAdES_BES) || 
				formatName.equalsIgnoreCase(XAdES_A) || 
				formatName.equalsIgnoreCase(EPO) || 
				formatName.equalsIgnoreCase(EPO_XADES_BES) || 
				formatName.equalsIgnoreCase(EPO_XADES_T) || 
				formatName.equalsIgnoreCase(EPO_XADES_C) || 
				formatName.equalsIgnoreCase(EPO_XADES_A) || 
				formatName.equalsIgnoreCase(EPO_XADES_A_REFRESH) || 
				formatName.equalsIgnoreCase(XAdES_A_REFRESH)
				
		) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Matches only "PKCS#7" and "PKCS#7 with Time", ignoring case; the SMIME names are not
	 * counted.
	 */
	public static boolean isPkcs7(String formatName) {
		if (formatName.equalsIgnoreCase(PKCS7) || 
				formatName.equalsIgnoreCase(PKCS7_TIMESTAMP)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Matches only "PAdES" and "PAdES with Time", ignoring case, and needs a non-null formatName.
	 */
	public static boolean isPAdES(String formatName) {
		if (formatName.equalsIgnoreCase(PADES) || 
				formatName.equalsIgnoreCase(PADES_T)) {
			return true;
		}
		else {
			return false;
		}
	}
}
