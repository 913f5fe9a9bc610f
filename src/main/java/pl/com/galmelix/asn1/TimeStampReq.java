/*
 * Models an RFC 3161 time-stamp request as a JSS ASN.1 value, with each field kept in a mutable
 * member that is encoded into a DER SEQUENCE and rebuilt from one by the nested Template. The
 * constructor sets certReq to false and extensions to an empty list, so a new request needs only
 * its imprint before encoding. Encoding writes version and messageImprint, then only the optional
 * fields that are set. Decoding reads the six template slots by position and passes each through
 * its setter.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * <code>
 * TimeStampReq ::= SEQUENCE {  
 *   version                  INTEGER  { v1(1) },
 *   messageImprint           MessageImprint,
 *     --a hash algorithm OID and the hash value of the data to be
 *     --time-stamped
 *   reqPolicy                TSAPolicyId                OPTIONAL,
 *   nonce                    INTEGER                    OPTIONAL,     
 *   certReq                  BOOLEAN                    DEFAULT FALSE,
 *   extensions               [0] IMPLICIT Extensions    OPTIONAL }
 * </code> 
 */
public class TimeStampReq implements ASN1Value {

	
	/**
	 * Shared v1 value. New requests use it as their version, and the decoder copies it as its
	 * default version.
	 */
	private static final INTEGER VERSION = new INTEGER(1);

	/**
	 * Starts at v1. Decoding overwrites it with whatever version the input carried.
	 */
	private INTEGER version = VERSION;
	private MessageImprint messageImprint;
	private OBJECT_IDENTIFIER reqPolicy;
	private INTEGER nonce;
	private BOOLEAN certReq;
	/**
	 * Holds Extension elements. The constructor and setExtensions keep it non-null, and
	 * getExtension and encode rely on that.
	 */
	private SEQUENCE extensions;


	public static INTEGER getVERSION() {
		return VERSION;
	}


	public BOOLEAN getCertReq() {
		return certReq;
	}


	public void setCertReq(BOOLEAN certReq) {
		this.certReq = certReq;
	}


	public MessageImprint getMessageImprint() {
		return messageImprint;
	}


	public void setMessageImprint(MessageImprint messageImprint) {
		this.messageImprint = messageImprint;
	}


	public INTEGER getNonce() {
		return nonce;
	}


	public void setNonce(INTEGER nonce) {
		this.nonce = nonce;
	}


	public OBJECT_IDENTIFIER getReqPolicy() {
		return reqPolicy;
	}


	public void setReqPolicy(OBJECT_IDENTIFIER reqPolicy) {
		this.reqPolicy = reqPolicy;
	}


	public INTEGER getVersion() {
		return version;
	}


	public void setVersion(INTEGER version) {
		this.version = version;
	}


	public SEQUENCE getExtensions() {
		return extensions;
	}


	/**
	 * True only when getExtension finds a match, so the same first-match scan applies.
	 */
	public boolean isExtensionPresent(OBJECT_IDENTIFIER type) {
        if (getExtension(type) != null) {
            return true;
        }

        return false;
    }


    /**
     * Scans in order and returns the first extension whose OID equals type, or null when nothing
     * matches or the list is empty. Every element must be an Extension, or the cast fails.
     */
    public Extension getExtension(OBJECT_IDENTIFIER type) {
        
    	for(int i=0; i<extensions.size(); i++) {
        	Extension ext = (Extension)extensions.elementAt(i);
            if (type.equals(ext.getExtnId())) {
                return ext;
            }
        } 

        return null;
    }


	public void setExtensions(SEQUENCE extensions) {
		// Throws NullPointerException on null so the field never becomes null through this setter.
		this.verifyNotNull(extensions);
		this.extensions = extensions;
	}


	/**
	 * Appends without looking for an existing extension with the same OID, so duplicates are kept
	 * and getExtension returns the earliest one.
	 */
	public void addExtension(Extension extension) {
    	 extensions.addElement(extension);
	}


	/**
	 * Stores the imprint as given and applies the grammar's DEFAULT FALSE for certReq and an empty
	 * list for the OPTIONAL extensions.
	 */
	public TimeStampReq(MessageImprint messageImprint) {
		this.setMessageImprint(messageImprint);
		this.certReq = new BOOLEAN(false);
		this.extensions = new SEQUENCE();
	}


	private void verifyNotNull(Object obj) {
        if( obj == null ) {
            throw new NullPointerException();
        }
    }


	/**
	 * The universal SEQUENCE tag serves as the default outer tag when encoding and as the only tag
	 * the template accepts.
	 */
	static final Tag TAG = SEQUENCE.TAG;
	
	
	@Override
	public Tag getTag() {
		return TAG;
	}


	@Override
	public void encode(OutputStream ostream) throws IOException {
		this.encode(TAG, ostream);
		
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream)
			throws IOException {
		// Elements follow grammar order because the decoder reads them back by position.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(version);
		seq.addElement(messageImprint);
		if(reqPolicy != null)
			seq.addElement(reqPolicy);
		if(nonce != null)
			seq.addElement(nonce);
		// DER leaves out a component equal to its DEFAULT, so certReq is written only when true.
		if(certReq.toBoolean())
			seq.addElement(new BOOLEAN(true));
		
		// An empty list is omitted entirely. A non-empty list is written under context tag [0]
		// instead of its SEQUENCE tag, as IMPLICIT requires.
		if(extensions.size() > 0 ) {
			Tag ext = new Tag(0);
			seq.addElement(ext, extensions);
		}
        	
		seq.encode(implicitTag, ostream);
	}
	
	private static final Template templateInstance = new Template();


	public static Template getTemplate() {
		return templateInstance;
	}
	
	public static class Template implements ASN1Template {

        /**
         * Six slots in grammar order, which the decode indexes 0 to 5 depend on.
         */
        SEQUENCE.Template seqt = new SEQUENCE.Template();

        public Template() {
            INTEGER.Template tempInteger = (INTEGER.Template) INTEGER.getTemplate();
			INTEGER defVer = new INTEGER(VERSION);
            // A missing version decodes as 1 instead of failing.
            seqt.addElement(tempInteger, defVer);
            seqt.addElement(MessageImprint.getTemplate());
            seqt.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
            seqt.addOptionalElement(INTEGER.getTemplate());
           
            BOOLEAN.Template tempBool = BOOLEAN.getTemplate();
            BOOLEAN def = new BOOLEAN(false);
            // An absent certReq decodes as a false BOOLEAN rather than null.
            seqt.addElement(tempBool, def);
            
            SEQUENCE.OF_Template tempSeq = new SEQUENCE.OF_Template(Extension.getTemplate());
            // Reads SEQUENCE OF Extension under implicit [0], mirroring the encoder.
            seqt.addOptionalElement(new Tag(0), tempSeq);
            
            
        }

        public boolean tagMatch(Tag tag) {
            if( TAG.equals(tag) ) {
                return true;
            } else {
                return false;
            }
        }

        public ASN1Value decode(InputStream istream) throws InvalidBERException,
                IOException {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicitTag, InputStream istream)
                throws InvalidBERException, IOException {
        	// Slot 1 is read first because the constructor needs the imprint. The other slots then
        	// replace the constructor's defaults.
        	SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
            MessageImprint messageImprint = (MessageImprint)seq.elementAt(1);
        	
        	TimeStampReq tst = new TimeStampReq( messageImprint );
            tst.setVersion((INTEGER)seq.elementAt(0));
            // Absent optional slots come back null, so their setters are skipped and the fields
            // keep their defaults.
            if(seq.elementAt(2) != null) 
            	tst.setReqPolicy((OBJECT_IDENTIFIER)seq.elementAt(2));
            if(seq.elementAt(3) != null) 
            	tst.setNonce((INTEGER)seq.elementAt(3));

            tst.setCertReq((BOOLEAN)seq.elementAt(4));
          
            // When the slot is absent, the empty list from the constructor stays in place.
            if(seq.elementAt(5) != null) 
            	tst.setExtensions((SEQUENCE)seq.elementAt(5));
            
            return tst;
        }
        
    }
}
