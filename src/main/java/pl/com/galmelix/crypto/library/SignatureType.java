package pl.com.galmelix.crypto.library;

import pl.com.galmelix.xml.tasks.Format;

/**
 * para ciągu tekstowego przypisanemu do każdej możliwej wartości swego rodzaju. 
 * 
 *	XAdES_BES - Form XAdES BES: Podpis XAdES.
 *	XAdES_T - Form XAdES T: Podpis XAdES z elementem znacznika czasu 
 *			(<xades:SignatureTimeStamp> ) przechowywany wewnątrz elementu <xades:UnsignedProperties>.
 *	XAdES_C - Form XAdES C: XAdES T z wartościami referencyjnymi (<xades:CompleteCertificateRefs> orazy <xades:CompleteRevocationRefs>)
 *			wewnątrz <xades:UnsignedProperties>.
 *	XAdES_A - Form XAdES A: XAdES C z elementem <xades:ArchiveTimeStamp> wewnątrz <xades:UnsignedProperties>.
 *	XAdES_A_REFRESH - Form XAdES A: Dodatkowy <xades:ArchiveTimeStamp> wewnątrz <xades:UnsignedProperties>. Przewidywany do użycia przy "odświeżaniu"
 *			podpisu XAdES-A.
 *	PKCS7 - Form PKCS#7.
 *	PKCS7_T - Form PKCS#7 z elementem znacznika czasu(zawierającym przynajmniej jedeni signing-time lub SignatureTimeStamp) wewnątrz unauthenticatedAttributes.
 *	ELS - Ujednolicony format podpisu elektronicznego .
 *	CERBER - CERBER.
 *	SMIME - podpis SMime zawierający klucz publiczny
 *	SMIME_T - podpis SMime zawierający klucz z wypełnionym elementem unauthenticatedAttributes z signing-time lub SignatureTimeStamp
 *	PAdES - PAdES form.
 *	PAdES_T - PAdES Form B-T: PAdES podpis z obecnością znacznika czasu
 *	EPO - Format EPO.
 *	EPO_XAdES_BES - Form XAdES BES PKCS#7 / EPO " Enveloped XAdES.
 *	EPO_XAdES_T - Form XAdES T PKCS#7 / EPO " Enveloped XAdES T.
 *	EPO_XAdES_C - Form XAdES C PKCS#7 / EPO " Enveloped XAdES C.
 *	EPO_XAdES_A - Form XAdES A PKCS#7 / EPO " Enveloped XAdES A.
 *	EPO_XAdES_A_REFRESH - Form XAdES A PKCS#7/ EPO " Enveloped XAdES A.
 *	TIMESTAMP_P7 - podpis o postaci znacznika czasu PKCS#7
 *
 *
 */
public enum SignatureType {
	
	/**
	 * These strings are returned by toString() and matched by getFromName(). SMIME_T, TIMESTAMP_P7
	 * and EPO_XMLDSIG use underscores instead of hyphens.
	 */
	XAdES_BES			("XAdES-BES"),
    XAdES_T				("XAdES-T"),
    XAdES_C				("XAdES-C"),
    XAdES_A				("XAdES-A"),
    XAdES_A_REFRESH		("XAdES-A-REFRESH"),
    PKCS7				("PKCS7"),
    PKCS7_T				("PKCS7-T"),
    ELS					("ELS"),
	CERBER				("CERBER"), 
    SMIME				("SMIME"),
    SMIME_T				("SMIME_T"),
    PAdES				("PAdES"),
    PAdES_T				("PAdES-T"),
    EPO					("EPO"),
    EPO_XAdES_BES		("EPO-XAdES-BES"),
	EPO_XAdES_T			("EPO-XAdES-T"),
	EPO_XAdES_C			("EPO-XAdES-C"),
	EPO_XAdES_A			("EPO-XAdES-A"),
	EPO_XAdES_A_REFRESH	("EPO-XAdES-A-REFRESH"),
    TIMESTAMP_P7		("TIMESTAMP_P7"),
    XMLDSIG				("XMLDSIG"),
	EPO_XMLDSIG			("EPO_XMLDSIG");
       
    
	/**
	 * Every is* check below compares this string, not the constant itself.
	 */
	private String name;
	
	@Override
	public String toString() {
		return this.name;
	}
	
	private SignatureType(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	/**
	 * The names differ even when case is ignored, so these comparisons act as identity checks. The
	 * set is the same as in isEPO().
	 */
	public boolean isEnveloped() {
		if (	this.name.equalsIgnoreCase(EPO.toString())
		||		this.name.equalsIgnoreCase(EPO_XAdES_BES.toString()) 
		||		this.name.equalsIgnoreCase(EPO_XAdES_T.toString())
		||		this.name.equalsIgnoreCase(EPO_XAdES_C.toString()) 
		||		this.name.equalsIgnoreCase(EPO_XAdES_A.toString())
		||		this.name.equalsIgnoreCase(EPO_XAdES_A_REFRESH.toString())
		||		this.name.equalsIgnoreCase(EPO_XMLDSIG.toString())
		) {
			return true;
		}
		return false;
	}

	/**
	 * Covers only the plain XAdES forms. The EPO_XAdES_* forms and XMLDSIG are excluded.
	 */
	public boolean isXAdES() {
		if (	this.name.equalsIgnoreCase(SignatureType.XAdES_BES.toString()) 
		||		this.name.equalsIgnoreCase(SignatureType.XAdES_T.toString())
		||		this.name.equalsIgnoreCase(SignatureType.XAdES_C.toString()) 
		||		this.name.equalsIgnoreCase(SignatureType.XAdES_A.toString())
		||		this.name.equalsIgnoreCase(SignatureType.XAdES_A_REFRESH.toString())
		) {
			return true;
		}
		return false;
	}

	/**
	 * TIMESTAMP_P7 is not counted as PKCS7 here.
	 */
	public boolean isPKCS7() {
		if (	this.name.equalsIgnoreCase(SignatureType.PKCS7.toString())
		||		this.name.equalsIgnoreCase(SignatureType.PKCS7_T.toString())
		) {
			return true;
		}
		return false;
	}
	
	public boolean isELS() {
		return this.name.equalsIgnoreCase(SignatureType.ELS.toString());
	}
	
	public boolean isCERBER() {
		return this.name.equalsIgnoreCase(SignatureType.CERBER.toString());
	}
	
	public boolean isEPO() {
		if (	this.name.equalsIgnoreCase(EPO.toString())
				||		this.name.equalsIgnoreCase(EPO_XAdES_BES.toString()) 
				||		this.name.equalsIgnoreCase(EPO_XAdES_T.toString())
				||		this.name.equalsIgnoreCase(EPO_XAdES_C.toString()) 
				||		this.name.equalsIgnoreCase(EPO_XAdES_A.toString())
				||		this.name.equalsIgnoreCase(EPO_XAdES_A_REFRESH.toString())
				||		this.name.equalsIgnoreCase(EPO_XMLDSIG.toString())
			) {
				return true;
			}
			return false;
	}
	
	public boolean isSMIME() {
		if (this.name.equalsIgnoreCase(SignatureType.SMIME.toString()) || 
				this.name.equalsIgnoreCase(SignatureType.SMIME_T.toString()))  {
			return true;
		}
		return false;
	}
	
	public boolean isPADES() {
		if (this == SignatureType.PAdES || this == SignatureType.PAdES_T)  {
			return true;
		}
		return false;
	}
	public boolean isXMLDSIG() {
		if (this == SignatureType.XMLDSIG || this == SignatureType.EPO_XMLDSIG)  {
			return true;
		}
		return false;
	}
	
	/**
	 * TIMESTAMP_P7 itself is not counted. XAdES_BES, PKCS7, SMIME, PAdES, EPO, EPO_XAdES_BES and
	 * both XMLDSIG forms also return false.
	 */
	public boolean hasTimestamp() {
		if (	this == SignatureType.PKCS7_T
		||		this == SignatureType.SMIME_T 
		||		this == SignatureType.XAdES_T
		||		this == SignatureType.XAdES_C
		||		this == SignatureType.XAdES_A
		||		this == SignatureType.XAdES_A_REFRESH
		||		this == SignatureType.PAdES_T
		||		this == SignatureType.EPO_XAdES_T
		||		this == SignatureType.EPO_XAdES_C
		||		this == SignatureType.EPO_XAdES_A
		||		this == SignatureType.EPO_XAdES_A_REFRESH 
		)  {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the A and A-REFRESH forms, with and without EPO, are archival.
	 */
	public boolean isArchivalForm() {
		if (	this == SignatureType.XAdES_A 
		||		this == SignatureType.XAdES_A_REFRESH
		||		this == SignatureType.EPO_XAdES_A
		||		this == SignatureType.EPO_XAdES_A_REFRESH
		)  {
			return true;
		}
		return false;
	}
	
	/**
	 * Matching ignores case. A null name throws NullPointerException, and an unknown name returns
	 * null. The extra aliases are the labels getSignatureFormat() produces, so most labels map
	 * back. "PKCS#7" always maps to PKCS7, even when it came from TIMESTAMP_P7. "UNKNOWN" maps to
	 * null.
	 */
	public static SignatureType getFromName(String name) {
		if (name.equalsIgnoreCase(SignatureType.XAdES_BES.toString())) {
			return SignatureType.XAdES_BES;
		}
		if (name.equalsIgnoreCase(SignatureType.XAdES_T.toString())) {
			return SignatureType.XAdES_T;
		}
		if (name.equalsIgnoreCase(SignatureType.XAdES_C.toString())) {
			return SignatureType.XAdES_C;
		}
		if (name.equalsIgnoreCase(SignatureType.XAdES_A.toString())) {
			return SignatureType.XAdES_A;
		}
		if (name.equalsIgnoreCase(SignatureType.XAdES_A_REFRESH.toString())) {
			return SignatureType.XAdES_A_REFRESH;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO.toString())) {
			return SignatureType.EPO;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO_XAdES_BES.toString())) {
			return SignatureType.EPO_XAdES_BES;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO_XAdES_T.toString())) {
			return SignatureType.EPO_XAdES_T;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO_XAdES_C.toString())) {
			return SignatureType.EPO_XAdES_C;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO_XAdES_A.toString())) {
			return SignatureType.EPO_XAdES_A;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO_XAdES_A_REFRESH.toString())) {
			return SignatureType.EPO_XAdES_A_REFRESH;
		}
		if (name.equalsIgnoreCase(SignatureType.PKCS7.toString()) ||
				name.equalsIgnoreCase("PKCS#7") ) {
			return SignatureType.PKCS7;
		}
		if (name.equalsIgnoreCase(SignatureType.PKCS7_T.toString())||
				name.equalsIgnoreCase("PKCS#7 with Time") ) {
			return SignatureType.PKCS7_T;
		}
		if (name.equalsIgnoreCase(SignatureType.TIMESTAMP_P7.toString())) {
			return SignatureType.TIMESTAMP_P7;
		}
		if (name.equalsIgnoreCase(SignatureType.PAdES.toString())) {
			return SignatureType.PAdES;
		}
		if (name.equalsIgnoreCase(SignatureType.PAdES_T.toString())||
				name.equalsIgnoreCase("PAdES with Time") ) {
			return SignatureType.PAdES_T;
		}
		if (name.equalsIgnoreCase(SignatureType.ELS.toString())) {
			return SignatureType.ELS;
		}
		if (name.equalsIgnoreCase(SignatureType.CERBER.toString())) {
			return SignatureType.CERBER;
		}
		if (name.equalsIgnoreCase(SignatureType.SMIME.toString())) {
			return SignatureType.SMIME;
		}
		if (name.equalsIgnoreCase(SignatureType.SMIME_T.toString()) ||
				name.equalsIgnoreCase("SMIME with Time")) {
			return SignatureType.SMIME_T;
		}
		if (name.equalsIgnoreCase(SignatureType.XMLDSIG.toString())) {
			return SignatureType.XMLDSIG;
		}
		if (name.equalsIgnoreCase(SignatureType.EPO_XMLDSIG.toString())) {
			return SignatureType.EPO_XMLDSIG;
		}
		return null;
	}
	
	/**
	 * Each call returns a new Format. TIMESTAMP_P7 is labelled "PKCS#7". XAdES_A_REFRESH and
	 * EPO_XAdES_A_REFRESH have no branch and get "UNKNOWN".
	 */
	public Format getSignatureFormat() {
		if (this == SignatureType.PKCS7)	{
			return new Format("PKCS#7");
		}
		if (this == SignatureType.PKCS7_T)	{
			return new Format("PKCS#7 with Time");
		}
		if (this == SignatureType.XAdES_BES) {
			return new Format("XAdES-BES");
		}
		if (this == SignatureType.XAdES_T) {
			return new Format("XAdES-T");
		}
		if (this == SignatureType.XAdES_C) {
			return new Format("XAdES-C");
		}
		if (this == SignatureType.XAdES_A) {
			return new Format("XAdES-A");
		}

		if (this == SignatureType.XMLDSIG) {
			return new Format("XMLDSIG");
		}
		
		
		if (this == SignatureType.EPO_XMLDSIG) {
			return new Format("EPO_XMLDSIG");
		}
		if (this == SignatureType.EPO_XAdES_BES) {
			return new Format("EPO-XAdES-BES");
		}
		if (this == SignatureType.EPO_XAdES_T) {
			return new Format("EPO-XAdES-T");
		}
		if (this == SignatureType.EPO_XAdES_C) {
			return new Format("EPO-XAdES-C");
		}
		if (this == SignatureType.EPO_XAdES_A) {
			return new Format("EPO-XAdES-A");
		}
		if (this == SignatureType.EPO) {
			return new Format("EPO");
		}
		if (this == SignatureType.CERBER) {
			return new Format("Cerber");
		}
		if (this == SignatureType.ELS) {
			return new Format("ELS");
		}
		if (this == SignatureType.PAdES) {
			return new Format("PAdES");
		}
		if (this == SignatureType.PAdES_T) {
			return new Format("PAdES with Time");
		}
		if (this == SignatureType.SMIME) {
			return new Format("SMIME");
		}
		if (this == SignatureType.SMIME_T) {
			return new Format("SMIME with Time");
		}
		if (this == SignatureType.TIMESTAMP_P7) {
			return new Format("PKCS#7");
		}
		return new Format("UNKNOWN");
	}
}
