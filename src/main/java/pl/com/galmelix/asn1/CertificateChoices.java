/*
 * Wraps one alternative of the CertificateChoices CHOICE: a full Certificate, or one of two tagged
 * alternatives kept as undecoded ANY values. The int type chosen at construction decides which of
 * the three fields is set, and it drives getTag and encode, so the type code and the stored value
 * must agree. The nested Template decodes through a CHOICE template and maps the tag it found back
 * to a type code, returning null for any other tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;

/*
 CertificateChoices ::= CHOICE {
    certificate         Certificate,
    extendedCertificate [0] IMPLICIT ExtendedCertificate, --Obsolete
    attrCert           [1] IMPLICIT AttributeCertificateV2
 */
public class CertificateChoices implements ASN1Value{

    /**
     * Selects the alternative and should be one of the three constants below. Any other value
     * leaves all three fields null; encode then writes nothing and getTag falls back to the
     * SEQUENCE tag.
     */
    private int type; 
    public static final int CERTIFICATE          = 0;
    public static final int EXTENDEDCERTIFICATE  = 1;
    public static final int ATTRCERT             = 2;
    
    private Certificate certificate;
    private ANY extendedCertificate;
    private ANY attrCert;
    
    public Tag getTag() { 
        if (type == CERTIFICATE) {
            return SEQUENCE.TAG;
            
        }
        else if (type == EXTENDEDCERTIFICATE) {
            // Implicit [0] tag for the extended-certificate alternative, the same tag encode
            // writes it with.
            return new Tag(0);//IMPLICIT
            
        }
        else if (type==ATTRCERT) {
            return new Tag(1);//IMPLICIT
        }
        
        return TAG;
    }
    
    
    /**
     * The cast is chosen by type, so a value of the wrong class throws ClassCastException. For
     * example, type CERTIFICATE with an ANY fails on the Certificate cast.
     */
    public CertificateChoices(int type, ASN1Value cert)
    {
        this.type = type;
        
        if (type==CERTIFICATE) {
            certificate = (Certificate) cert;
        }
        else if (type==EXTENDEDCERTIFICATE) {
            extendedCertificate = (ANY) cert;
        }
        else if (type==ATTRCERT) {
            attrCert = (ANY) cert;
        }
    }

    
    public int getType()
    {
        return type;
    }
    
    public void encode(OutputStream ostream) throws IOException {
        
        if (type==CERTIFICATE) {
            certificate.encode(ostream);
        }
        else if (type==EXTENDEDCERTIFICATE) {
            // The ANY supplies only the content and is re-emitted under [0], so the tag on the
            // wire comes from here, not from the stored value.
            extendedCertificate.encode(new Tag(0), ostream);
        }
        else if (type==ATTRCERT) {
            attrCert.encode(new Tag(1), ostream);
        }

    }
    
    public void encode(Tag implictTag, OutputStream ostream) throws IOException {
        // The implicit tag is ignored because each alternative is written with its own tag.
        encode(ostream); 
    }

    public static Template getTemplate()  {
        return templateInstance;
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    /////////////////////// helper classes
    /////////////////////////////////////////////////////////////////////////

    private static final Tag TAG = SEQUENCE.TAG;
    
    private static final Template templateInstance = new Template();
    
    public static class Template implements ASN1Template {
        
        private CHOICE.Template choicet;
        
        public Template() {
            
            choicet = new CHOICE.Template();
            
            // Certificate is listed first and the two ANY entries take the tagged alternatives.
            // The order does not set the type code; decode tells the alternatives apart by tag.
            choicet.addElement(Certificate.getTemplate());
            choicet.addElement(ANY.getTemplate());
            choicet.addElement(ANY.getTemplate());

        }
        
        
        public boolean tagMatch(Tag tag) {
            return choicet.tagMatch(tag);
        }
        
        public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream)
            throws InvalidBERException, IOException {
            
            CHOICE choice = (CHOICE) choicet.decode(istream);
            Tag tag = choice.getTag();
            
            // A SEQUENCE tag means a plain Certificate, and [0] and [1] select the extended
            // certificate and the attribute certificate. Any other tag yields null rather than an
            // exception.
            if (tag.equals(SEQUENCE.TAG)) {
                return new CertificateChoices(CERTIFICATE,choice.getValue());
            }
            else if (tag.equals(new Tag(0))) {
                return new CertificateChoices(EXTENDEDCERTIFICATE,choice.getValue());
            }
            else if (tag.equals(new Tag(1))) {
                return new CertificateChoices(ATTRCERT,choice.getValue());
            }
            return null;
        }

        public org.mozilla.jss.asn1.ASN1Value decode(Tag implicitTag, java.io.InputStream istream)
            throws InvalidBERException, IOException {
            // The implicit tag is ignored, as in encode, because the alternative's own tag decides
            // the type.
            return decode(istream);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    ///// test
    ////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) throws Exception {
    }
    
    public ANY getAttrCert() {
        return attrCert;
    }
    
    public Certificate getCertificate() {
        return certificate;
    }
    
    public ANY getExtendedCertificate() {
        return extendedCertificate;
    }
    
}
