/*
 * Holds one certificate together with the token slot, session and key handle it was found with,
 * plus values read from the decoded certificate. The Certificate constructor does the work: it
 * reads issuer and subject in two text forms, serial number and validity dates, stores encoded
 * bytes in cert and checks the key-usage extension. The byte-array constructors decode raw or PEM
 * input and delegate to it. Qualification is a tri-state Boolean filled from an
 * IQualifyingCertificate, at construction or after unLock, and toXMLString renders the stored
 * values with a SHA-1 fingerprint of cert.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.util.base64.Base64Helper;

public class KeyCertInfo {
	
	// private fields	
	private byte[] cert = null;
	private byte[] certID = null;
	private long slotID = 0;
	private String slotName = null;
	/**
	 * Stays -1 until setSession stores a value; signatureKey below follows the same convention.
	 */
	private long session = -1;
	private long signatureKey = -1;
	private String moduleSerialNumber = null;
	private String sha1fingerPrint = null;
	
	
	private IPrivateProvider privateProvider;		
	/**
	 * Optional; when null, unLock treats the key as having nothing to unlock and reports success.
	 */
	private ILockedPrivateProvider lockedPrivateProvider=null;
	/**
	 * Set only through SetIQualifyingCertificate; the three-argument constructor uses its own
	 * argument without storing it, so unLock sees null unless that setter was called.
	 */
	private IQualifyingCertificate qualifyingCertificate=null;
	private Certificate certDecoded;
	private String basicIssuer ="";
	private String basicSubject ="";
	private String serial = "";	
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	
	private String extendedIssuer = null;
	private String extendedSubject = null;
	
	
	/**
	 * Tri-state: null means qualification was not determined or the check threw; TRUE or FALSE
	 * come from IQualifyingCertificate.
	 */
	private Boolean qualified=null;
	
	/**
	 * Changed only by unLock and setLocked; a successful unlock clears it, a rejected PIN sets it.
	 */
	private boolean locked=false;
	
	private boolean keyEncipherment = false;
	
	
	
	/**
	 * @return the basicIssuer
	 */
	public String getBasicIssuer() {
		return basicIssuer;
	}
	/**
	 * @param basicIssuer the basicIssuer to set
	 */
	public void setBasicIssuer(String basicIssuer) {
		this.basicIssuer = basicIssuer;
	}
	/**
	 * @return the serial
	 */
	public String getSerial() {
		return serial;
	}
	/**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}
	/**
	 * @return the basicSubject
	 */
	public String getBasicSubject() {
		return basicSubject;
	}
	/**
	 * @param basicSubject the basicSubject to set
	 */
	public void setBasicSubject(String basicSubject) {
		this.basicSubject = basicSubject;
	}
	/**
	 * @return the validityNotAfter
	 */
	public Date getValidityNotAfter() {
		return validityNotAfter;
	}
	/**
	 * @param validityNotAfter the validityNotAfter to set
	 */
	public void setValidityNotAfter(Date validityNotAfter) {
		this.validityNotAfter = validityNotAfter;
	}
	/**
	 * @return the validityNotBefore
	 */
	public Date getValidityNotBefore() {
		return validityNotBefore;
	}
	/**
	 * @param validityNotBefore the validityNotBefore to set
	 */
	public void setValidityNotBefore(Date validityNotBefore) {
		this.validityNotBefore = validityNotBefore;
	}
	/**
	 * @return the privateProvider
	 */
	public IPrivateProvider getPrivateProvider() {
		return privateProvider;
	}
	/**
	 * @param privateProvider the privateProvider to set
	 */
	public void setPrivateProvider(IPrivateProvider privateProvider) {
		this.privateProvider = privateProvider;
	}
	
	public void setLockedPrivateProvider(ILockedPrivateProvider lockedPrivateProvider) {
		this.lockedPrivateProvider = lockedPrivateProvider;
	}
	
	public boolean hasLockedPrivateprovider(){
		if(lockedPrivateProvider!=null)
			return true;
		return false;
	}	

	/**
	 * @return the slotName
	 */
	public String getSlotName() {
		return slotName;
	}
	/**
	 * @param slotName the slotName to set
	 */
	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}
	/**
	 * @return the signatureKey
	 */
	public long getSignatureKey() {
		return signatureKey;
	}
	/**
	 * @param signatureKey the signatureKey to set
	 */
	public void setSignatureKey(long signatureKey) {
		this.signatureKey = signatureKey;
	}
	/**
	 * @return the session
	 */
	public long getSession() {
		return session;
	}
	/**
	 * @param session the session to set
	 */
	public void setSession(long session) {
		this.session = session;
	}
	/**
	 * @return the cert
	 */
	public byte[] getCert() {
		return cert;
	}
	/**
	 * @param cert the cert to set
	 */
	public void setCert(byte[] cert) {
		this.cert = cert;
	}
	/**
	 * @return the certID
	 */
	public byte[] getCertID() {
		return certID;
	}
	/**
	 * @param certID the certID to set
	 */
	public void setCertID(byte[] certID) {
		this.certID = certID;
	}
	/**
	 * @return the slotID
	 */
	public long getSlotID() {
		return slotID;
	}
	/**
	 * @param slotID the slotID to set
	 */
	public void setSlotID(long slotID) {
		this.slotID = slotID;
	}
	/**
	 * @return the certDecoded
	 */
	public Certificate getCertDecoded() {
		return certDecoded;
	}
	/**
	 * @param certDecoded the certDecoded to set
	 */
	public void setCertDecoded(Certificate certDecoded) {
		this.certDecoded = certDecoded;
	}
	/**
	 * @return the qualified
	 */
	public Boolean getQualified() {
		return qualified;
	}
	/**
	 * @param qualified the qualified to set
	 */
	public void setQualified(Boolean qualified) {
		this.qualified = qualified;
	}
	
	public KeyCertInfo(){
		this.qualified=null;
	}
	
	/*
	 * Zwraca true jesli bufory sa takie same
	 */
	private boolean compareBuffers(byte[] a, byte[] b)
	{
		// Either array missing counts as different, so two objects without certificate bytes never
		// compare equal.
		if(a == null) return false;
		if(b == null) return false;
		if(a.length != b.length) return false;
		
		for(int i=0; i < a.length; i++)
			if(a[i] != b[i]) return false;
		
		return true;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections and Object-typed calls do not
	 * use it; PasswordContainer calls it directly. Certificate bytes, slot ID and slot name must
	 * all agree, and both key and this object's slotName must be non-null because they are
	 * dereferenced.
	 */
	public boolean equals(KeyCertInfo key)
	{
		if(!compareBuffers(cert,key.getCert())) return false;
		if(slotID != key.getSlotID()) return false;
		if(!slotName.equals(key.getSlotName())) return false;
		return true;
	}
	
	
	
	/**
	 * Input without the BEGIN CERTIFICATE marker is returned unchanged, so DER bytes pass through
	 * even when base64 is requested. For "-----BEGIN CERTIFICATE-----\nMIIB...\n-----END
	 * CERTIFICATE-----" the first replace removes the header with its trailing dashes, the second
	 * removes the trailer from its leading dashes to the end of that line, and dropping CR/LF
	 * leaves "MIIB..." for Base64 decoding. Bytes become text with the platform default charset.
	 */
	private static byte[] decodePEM(byte[] cert) throws Exception{
		String certificate=new String(cert);
		if (certificate.indexOf("BEGIN CERTIFICATE")>=0){						
			certificate=certificate.replaceFirst(".*BEGIN CERTIFICATE\\s*-*","");
			certificate=certificate.replaceFirst("-*\\s*END CERTIFICATE.*","");
			certificate=certificate.replaceAll("[\r\n]","");						
			certificate=certificate.trim();
			cert= Base64Helper.decode(certificate);
		}
		return cert;
	}
	
	
	public static boolean checkCertKeyEncipherment(Certificate certDecoded) throws InvalidBERException{
		Extension extension = certDecoded.getInfo().getExtension(new OBJECT_IDENTIFIER("2.5.29.15"));
		if(extension==null)
			return false;
		OCTET_STRING extensionData = extension.getExtnValue();
		BIT_STRING bit = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), extensionData.toByteArray());
		boolean[] bits = bit.toBooleanArray();
		if(bits.length>2 && bits[2] == true)
			return true;
		return false;
	}
	
	/**
	 * Any exception from the qualification check, including one from a null checker, is swallowed
	 * and leaves qualified null; decoding errors still propagate.
	 */
	public KeyCertInfo(byte[] cert, boolean base64, 
			IQualifyingCertificate qualifyingCertificate) throws Exception {	
		this((Certificate)ASN1Utils.decode(Certificate.getTemplate(), base64?decodePEM(cert):cert));
		try{
			this.setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(this)));
		}catch(Exception e){}
		
	}
	
	/**
	 * Expects DER bytes; PEM input has to go through the three-argument constructor with base64
	 * set.
	 */
	public KeyCertInfo(byte[] cert) throws Exception {
		this((Certificate)ASN1Utils.decode(Certificate.getTemplate(), cert));
	}
	
	public KeyCertInfo(Certificate cert) throws InvalidBERException{
		this.certDecoded = cert;
		
		basicIssuer = this.certDecoded.getInfo().getIssuer().getRFC2253();
		basicSubject = this.certDecoded.getInfo().getSubject().getRFC2253();
		extendedIssuer = this.certDecoded.getInfo().getIssuer().getExtendedInterpretedRFC2253();
		extendedSubject = this.certDecoded.getInfo().getSubject().getExtendedInterpretedRFC2253();
		serial = this.certDecoded.getInfo().getSerialNumber().toString();
		validityNotAfter = this.certDecoded.getInfo().getNotAfter();
		validityNotBefore = this.certDecoded.getInfo().getNotBefore();
		// cert holds what ASN1Utils.encode returns for the decoded certificate, not the bytes
		// passed in; equals, the fingerprint and the Base64 output all use these bytes.
		this.cert = ASN1Utils.encode(cert);	
		setKeyEncipherment(checkCertKeyEncipherment(cert));
	}	
	public String getExtendedIssuer() {
		return extendedIssuer;
	}
	public void setExtendedIssuer(String extendedIssuer) {
		this.extendedIssuer = extendedIssuer;
	}
	public String getExtendedSubject() {
		return extendedSubject;
	}
	public void setExtendedSubject(String extendedSubject) {
		this.extendedSubject = extendedSubject;
	}
	/**
	 * @return the moduleSerialNumber
	 */
	public String getModuleSerialNumber() {
		return moduleSerialNumber;
	}
	/**
	 * @param moduleSerialNumber the moduleSerialNumber to set
	 */
	public void setModuleSerialNumber(String moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}
	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}
	/**
	 * @param locked the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Without a locked provider there is nothing to unlock, so the key is marked unlocked and true
	 * returned. Otherwise the provider checks the PIN against this object; on success
	 * qualification is re-evaluated with the checker from SetIQualifyingCertificate (null if that
	 * throws) and the key unlocked, on failure it is marked locked and false returned.
	 */
	public boolean unLock(char[] pin){
		if(lockedPrivateProvider!=null) {
			if(lockedPrivateProvider.unlock(pin, this)){
				try{
					this.setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(this)));
				}catch(Exception e){
					this.setQualified(null);
				}
				locked = false;
				return true;
			} else{
				locked = true;
				return false;
			}
		} else {
			locked = false;
			return true;
		}
	}
		
	
	public void SetIQualifyingCertificate(IQualifyingCertificate qc){
		this.qualifyingCertificate=qc;
	}
	
	/**
	 * Subject and issuer are escaped, while serial, dates (in Date.toString form) and qualified
	 * are appended as they are, so any unset value prints as "null".
	 */
	public String toXMLString(){
		StringBuilder sb = new StringBuilder();
		sb.append("<Certificate>");
		sb.append("<Subject>");
		sb.append(escapeXml(this.extendedSubject));
		sb.append("</Subject>\n");
		
		sb.append("<Issuer>");
		sb.append(escapeXml(this.extendedIssuer));
		sb.append("</Issuer>\n");
		
		sb.append("<SerialNumber>");
		sb.append(this.serial);
		sb.append("</SerialNumber>\n");
		
		sb.append("<ValidFrom>");
		sb.append(this.validityNotBefore);
		sb.append("</ValidFrom>\n");
		
		sb.append("<ValidTo>");
		sb.append(this.validityNotAfter);
		sb.append("</ValidTo>\n");		
		
		
		
		sb.append("<SHA1FingerPrint>");
		try{
			// The fingerprint is recomputed from cert on each call; a ProviderException puts an
			// error text inside the element instead of failing the whole string.
			PublicProvider pp = new PublicProvider();
			byte[] sha1 = pp.hashMessage(cert, SupportedDigestAlgorithm.SHA1);
			sb.append(CommonUtils.binToHex(sha1));
		}catch(ProviderException e){
			sb.append("Error in SHA-1 Processing");
		}
		
		sb.append("</SHA1FingerPrint>\n");
		
		sb.append("<Qualified>");
		sb.append(this.qualified);
		sb.append("</Qualified>\n");
		
		
		
		sb.append("<Base64Value>");
		// A failure here leaves an error text in place of the Base64 value.
		try{
			String imcert = CommonUtils.binToB64(this.cert);		
			sb.append(imcert);
		}catch(Exception e){
			sb.append("Error in decoding");
		}
		
		
		sb.append("</Base64Value>\n");
		
		sb.append("</Certificate>");
		return sb.toString();
	}
	
	public void setKeyEncipherment(boolean keyEncipherment) {
		this.keyEncipherment = keyEncipherment;
	}
	
	/**
	 * Replaces & first so the entities added afterwards are not escaped again; null passes
	 * through.
	 */
	private static String escapeXml(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	public boolean isKeyEncipherment() {
		return keyEncipherment;
	}
	

	
}
