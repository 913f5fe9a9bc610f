/*
 * Maps the XML canonicalization algorithm URIs this code accepts to enum members, with toString()
 * giving back each URI. Lookups by string, by CanonicalizationMethod and the isSupported test all
 * go through getFromString. A new member therefore needs its own branch there to become
 * recognisable.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;

public enum SupportedCanonAlgorithm {
	C14N_OMMIT_COMMENTS			("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), 
	C14N_WITH_COMMENTS			("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"), 
	C14N_EXC_OMMIT_COMMENTS		("http://www.w3.org/TR/2001/REC-xml-exc-c14n-20010315"), 
	C14N_EXC_WITH_COMMENTS		("http://www.w3.org/TR/2001/REC-xml-exc-c14n-20010315#WithComments"), 
	C14N_EXC_OLD_OMMIT_COMMENTS	("http://www.w3.org/2001/10/xml-exc-c14n#"),
	C14N_EXC_OLD_WITH_COMMENTS	("http://www.w3.org/2001/10/xml-exc-c14n#WithComments"),
	C14N11_OMMIT_COMMENTS		("http://www.w3.org/2006/12/xml-c14n11"),
	C14N11_WITH_COMMENTS		("http://www.w3.org/2006/12/xml-c14n11#WithComments");
	
	/**
	 * The algorithm URI, returned verbatim by toString() and matched against input in
	 * getFromString.
	 */
	private String name;
	
	private SupportedCanonAlgorithm(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Trims the input and then compares it ignoring case, so the C14N11 URI in upper case or with
	 * surrounding spaces still yields C14N11_OMMIT_COMMENTS. Both a null input and an unrecognised
	 * URI give null.
	 */
	public static SupportedCanonAlgorithm getFromString(String constant) {
		if (constant == null) {
			return null;
		}
		constant = constant.trim();
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N_WITH_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N_WITH_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N_EXC_OMMIT_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N_EXC_OMMIT_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N_EXC_WITH_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N_EXC_WITH_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N_EXC_OLD_OMMIT_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N_EXC_OLD_OMMIT_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N_EXC_OLD_WITH_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N_EXC_OLD_WITH_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N11_OMMIT_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N11_OMMIT_COMMENTS;
		}
		if (constant.equalsIgnoreCase(SupportedCanonAlgorithm.C14N11_WITH_COMMENTS.toString())) {
			return SupportedCanonAlgorithm.C14N11_WITH_COMMENTS;
		}
		return null;
	}
	
	/**
	 * A null method gives null. Otherwise its algorithm string is looked up, so a null algorithm
	 * also gives null.
	 */
	public static SupportedCanonAlgorithm getFromCanonicalizationMethod(CanonicalizationMethod cm) {
		if (cm == null) {
			return null;
		}
		return SupportedCanonAlgorithm.getFromString(cm.getAlgorithm());
	}

	/**
	 * True exactly when getFromString finds a member, so case differences and surrounding spaces
	 * still count as supported.
	 */
	public static boolean isSupported(String constant) {
		if (SupportedCanonAlgorithm.getFromString(constant) != null) {
			return true;
		}
		return false;
	}
	
}
