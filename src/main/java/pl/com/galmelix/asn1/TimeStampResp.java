/*
 * Represents an RFC 3161 time-stamp response: a status plus an optional token held as a CMS
 * ContentInfo. Encoding writes the status, and the token if set, inside a SEQUENCE. The nested
 * Template decodes the same layout and keeps the token only for granted statuses. The TSTInfo
 * accessors unpack the token in stages: the ContentInfo content is decoded as SignedData, its
 * encapsulated content as an OCTET STRING, and those octets as a TSTInfo.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

/*
 * TimeStampResp ::= SEQUENCE {
 *  status                  PKIStatusInfo,
 *  timeStampToken          TimeStampToken     OPTIONAL
 * }
 */
public class TimeStampResp implements ASN1Value {

	private PKIStatusInfo status;
	/**
	 * Null when no token was received or kept. hasTimeStampToken, getTSTInfo and getSignedData all
	 * test for this.
	 */
	private ContentInfo timeStampToken; 
	
	public void setStatus(PKIStatusInfo status) {
		this.status = status;
	}
	
	public PKIStatusInfo getStatus() {
		return status;
	}
	
	public void setTimeStampToken(ContentInfo timeStampToken) {
		// Throws NullPointerException on null. Use the one-argument constructor to build a
		// response with no token.
		verifyNotNull(timeStampToken);
		this.timeStampToken = timeStampToken;
	}
	
	public ContentInfo getTimeStampToken() {
		return timeStampToken;
	}
	
	public boolean hasTimeStampToken() {
		if(timeStampToken != null) 
			return true;
		return false;
	}
	
	/**
	 * Returns null when there is no token. Otherwise it decodes in three steps, and any step whose
	 * bytes don't fit its template throws InvalidBERException.
	 */
	public TSTInfo getTSTInfo() throws InvalidBERException {
		if(timeStampToken == null)
			return null;
		SignedData signedData = (SignedData)timeStampToken.getContent().decodeWith(new SignedData.Template());
		
		ContentInfo contInfo =signedData.getContentInfo();
		OCTET_STRING octet = (OCTET_STRING) contInfo.getContent().decodeWith(new OCTET_STRING.Template());
		// The octets hold the DER encoding of a TSTInfo, so they are re-read as a raw ANY before
		// decoding with the TSTInfo template.
		ANY any = new ANY(octet.toByteArray());
		TSTInfo tstInfo = (TSTInfo)any.decodeWith(new TSTInfo.Template());
		return tstInfo;
	}
	
	/**
	 * Unpacks like getTSTInfo but starts from an already decoded SignedData, skipping the first
	 * step.
	 */
	public static TSTInfo getTSTInfo(SignedData signedData) throws InvalidBERException {
		ContentInfo contInfo = signedData.getContentInfo();
		OCTET_STRING octet = (OCTET_STRING) contInfo.getContent().decodeWith(new OCTET_STRING.Template());
		ANY any = new ANY(octet.toByteArray());
		TSTInfo tstInfo = (TSTInfo)any.decodeWith(new TSTInfo.Template());
		return tstInfo;
	}
	
	/**
	 * Decodes the token again on every call. Nothing is cached.
	 */
	public SignedData getSignedData() throws InvalidBERException {
		if(timeStampToken == null)
			return null;
		return (SignedData)timeStampToken.getContent().decodeWith(new SignedData.Template());
	}

	public TimeStampResp(PKIStatusInfo status) {
		this.status = status;
		this.timeStampToken = null;
	}

	public TimeStampResp(PKIStatusInfo status,ContentInfo timeStampToken ) {
		this.status = status;
		this.timeStampToken = timeStampToken;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		this.encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream)
			throws IOException {

		SEQUENCE seq = new SEQUENCE();
		seq.addElement(status);
		// The token is OPTIONAL in the grammar, so a null token is left out.
		if(timeStampToken != null)
			seq.addElement(timeStampToken);
        	
		seq.encode(implicitTag, ostream);
	}
	
	static final Tag TAG = SEQUENCE.TAG;
	
	@Override
	public Tag getTag() {
		return TAG;
	}
	
	private void verifyNotNull(Object obj) {
        if( obj == null )
            throw new NullPointerException();
    }
	
	private static final Template templateInstance = new Template();


	public static Template getTemplate() {
		return templateInstance;
	}
	
	public static class Template implements ASN1Template {

        SEQUENCE.Template seqt = new SEQUENCE.Template();

        public Template() {
            seqt.addElement(PKIStatusInfo.getTemplate());
          
            // The status is required. The token is optional, so slot 1 comes back null when it is
            // absent.
            seqt.addOptionalElement(ContentInfo.getTemplate());
            
        }

        public boolean tagMatch(Tag tag) {
            if( TAG.equals(tag) ) 
                return true;
             else 
                return false;
        }

        public ASN1Value decode(InputStream istream) throws InvalidBERException,
                IOException {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicitTag, InputStream istream)
                throws InvalidBERException, IOException {
        	SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
            
        	PKIStatusInfo status = (PKIStatusInfo)seq.elementAt(0);
        	// With any status other than 0 or 1, slot 1 is ignored and the response keeps a null
        	// token.
        	TimeStampResp resp = new TimeStampResp( status );
            
            // status 0 = granted, 1 = grantedWithMods: only then a token is carried
            if(status.getStatus().intValue() == 0 || status.getStatus().intValue() == 1 ) {
            	resp.setTimeStampToken((ContentInfo)seq.elementAt(1));
            }
           
            return resp;
        }
        
    }
	
	
}
