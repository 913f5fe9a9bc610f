package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/*  
 * 
    ESSCertID ::=  SEQUENCE {
    certHash Hash,
    issuerSerial IssuerSerial OPTIONAL}
    Hash ::= OCTET STRING -- SHA1 hash of entire certificate
*/
public class ESSCertID implements ASN1Value {

    /**
     * The sequence is built when the object is built and rebuilt by the setters, so
     * encode writes the current values.
     */
    private SEQUENCE sequence;
    private OCTET_STRING certHash = null;
    private IssuerSerial issuerSerial = null;
    
    public ESSCertID(OCTET_STRING certHash, IssuerSerial issuerSerial) {
        this.certHash = certHash;
        this.issuerSerial = issuerSerial; 
        
        buildSequence();
    }

    private void buildSequence() {
        sequence = new SEQUENCE();
        sequence.addElement(certHash);
        if (issuerSerial != null) {
            sequence.addElement(issuerSerial);
        }
    }
    
    /**
     * Leaves issuerSerial out of the encoding, and getIssuerSerial returns null.
     */
    public ESSCertID(OCTET_STRING certHash) {
        this.certHash = certHash;
              
        sequence = new SEQUENCE();
        sequence.addElement(certHash);
    }

    public OCTET_STRING getCertHash() {
        return certHash;
    }

    public void setCertHash(OCTET_STRING certHash) {
        this.certHash = certHash;
        buildSequence();
    }

    public IssuerSerial getIssuerSerial() {
        return issuerSerial;
    }

    public void setIssuerSerial(IssuerSerial issuerSerial) {
        this.issuerSerial = issuerSerial;
        buildSequence();
    }

    
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////     helper methods    /////////////////////////////////////////
    private static final Tag TAG = SEQUENCE.TAG;
    public Tag getTag() {
      return TAG;
    }
     
    public void encode(OutputStream ostream) throws IOException {
      sequence.encode(ostream);
    }
    
    /**
     * The given tag replaces the SEQUENCE tag.
     */
    public void encode(Tag implictTag, OutputStream ostream) throws IOException {
      sequence.encode(implictTag, ostream);
    }
    
    /////////////////////////////////////////////////
    ////////// template
    ///////////////////////////////////////
      
    private static final Template templateInstance = new Template();
    
    public static Template getTemplate() {
        return templateInstance;
    }
     
    
    public static class Template implements ASN1Template {
        
        private SEQUENCE.Template  seqt; //sequence template
        
        /**
         * Constructs a template for this type.
         */
        public Template() {
            
          seqt = new SEQUENCE.Template();
          seqt.addElement(OCTET_STRING.getTemplate());
          // When the issuerSerial is absent, element 1 of the decoded sequence is null.
          seqt.addOptionalElement(IssuerSerial.getTemplate());//issuerSerial IssuerSerial OPTIONAL}
        }

        /**
         * Only the plain SEQUENCE tag matches, even though decode accepts an implicit tag.
         */
        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }
    
        /**
         * Reads an encoded ESSCertID from an input stream.
         *
         * @param istream The stream to read from.
         * @return An ESSCertID constructed from an input stream.
         * @exception InvalidBERException If the encoded
         *              object is prepresented improperly.
         */
        public ASN1Value decode(InputStream istream)
                throws InvalidBERException, IOException {
            
            return decode(TAG, istream);
        }
        
        public ASN1Value decode(Tag implicitTag,
                InputStream istream)
                throws InvalidBERException, IOException {
            
            SEQUENCE seq = (SEQUENCE)seqt.decode(implicitTag, istream);
      
            // Always uses the two-argument constructor, so issuerSerial may be null here when the
            // input has none.
            ESSCertID  certID = new ESSCertID( (OCTET_STRING)seq.elementAt(0), 
                                                      (IssuerSerial)seq.elementAt(1) );
            return certID;          
        }
    }
}
