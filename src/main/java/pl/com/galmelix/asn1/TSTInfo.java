package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * Time-stamp token info. It holds five required components, then optional accuracy, ordering,
 * nonce, [0] tsa and [1] extensions, encoded and decoded in that order.
 */
public class TSTInfo implements ASN1Value {

    static final Tag TAG = SEQUENCE.TAG;
    /**
     * Default for ordering. The template supplies it when the field is absent, so a decoded object
     * always has a non-null ordering.
     */
    private static final BOOLEAN ORDERING = new BOOLEAN(false);

    /**
     * Starts at 1; decoding replaces it with the encoded version.
     */
    private INTEGER         version    = new INTEGER(1);

    private OBJECT_IDENTIFIER       policy;             // required
    private MessageImprint          messageImprint;     // required
    private INTEGER         serialNumber;       // required
    private GeneralizedTime genTime;            // required

    private Accuracy        accuracy;           // optional
    private BOOLEAN         ordering;           // default[False]
    private INTEGER         nonce;              // optional
    private ANY             tsa;                // optional

    //optional extensions
    private SEQUENCE        extensions;

    /**
     * Takes only the required components. The optional ones stay null until set, and null ones are
     * left out of the encoding.
     */
    public TSTInfo(OBJECT_IDENTIFIER policy, MessageImprint messageImprint, INTEGER serialNumber, GeneralizedTime genTime)   {
        this.policy = policy;
        this.messageImprint = messageImprint;
        this.serialNumber = serialNumber;
        this.genTime = genTime;
    }

    /**
     * @return Returns the version.
     */
    public INTEGER getVersion() {
        return version;
    }
 
    /**
     * @param version The version to set.
     */
    public void setVersion(INTEGER version)    {
        // Null is rejected because version is always encoded.
        verifyNotNull(version);
        this.version = version;
    }

    /**
     * @param policy The policy to set.
     */
    public void setPolicy(OBJECT_IDENTIFIER policy) {
        this.policy = policy;
    }
 
    /**
     * @return Returns the policy.
     */
    public OBJECT_IDENTIFIER getPolicy()    {
        return this.policy;
    }

    /**
     * @return Returns the messageImprint.
     */
    public MessageImprint getMessageImprint() {
        return messageImprint;
    }

    /**
     * @param messageImprint The messageImprint to set.
     */
    public void setMessageImprint(MessageImprint messageImprint)    {
        this.messageImprint = messageImprint;
    }

    /**
     * @return Returns the serialNumber.
     */
    public INTEGER getSerialNumber() {
        return serialNumber;
    }
 
    /**
     * @param serialNumber The serialNumber to set.
     */
    public void setSerialNumber(INTEGER serialNumber)    {
        this.serialNumber = serialNumber;
    }

    /**
     * @return Returns the genTime.
     */
    public GeneralizedTime getGenTime() {
        return genTime;
    }
 
    /**
     * @param genTime The genTime to set.
     */
    public void setGenTime(GeneralizedTime genTime)    {
        this.genTime = genTime;
    }

    /**
     * @return Returns the accuracy.
     */
    public Accuracy getAccuracy() {
        return accuracy;
    }
 
    /**
     * @param accuracy The accuracy to set.
     */
    public void setAccuracy(Accuracy accuracy)    {
        this.accuracy = accuracy;
    }

    /**
     * @return Returns the ordering.
     */
    public BOOLEAN getOrdering() {
        return ordering;
    }
 
    /**
     * @param ordering The ordering to set.
     */
    public void setOrdering(BOOLEAN ordering)    {
        // Null is rejected here. A false value is left out of the encoding anyway, just like one
        // never set.
        verifyNotNull(ordering);
        this.ordering = ordering;
    }

    /**
     * @return Returns the nonce.
     */
    public INTEGER getNonce() {
        return nonce;
    }
 
    /**
     * @param nonce The nonce to set.
     */
    public void setNonce(INTEGER nonce)    {
        this.nonce = nonce;
    }

    /**
     * @return true if there is a nonce in this object.
     */
    public boolean hasNonce()   {
        if (this.nonce != null)
            return true;
        else
            return false;
    }

    public boolean hasTSA()   {
        if (this.tsa != null)
            return true;
        else
            return false;
    }
    /**
     * @param tsa The tsa to set.
     */
    public void setTsa(ANY tsa)    {
        this.tsa = tsa;
    }

    /**
     * @return Returns the tsa.
     */
    public ANY getTsa() {
        return tsa;
    }

    /**
     * @return true if there is a set or sequence of extensions.
     */
    public boolean hasExtensions()    {
        // An empty sequence counts as no extensions, matching encode, which leaves it out.
        if (extensions != null && extensions.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * @return the extensions
     */
    public SEQUENCE getExtensions()    {
        return extensions;
    }

    public boolean isExtensionPresent(OBJECT_IDENTIFIER oid)    {
        if (extensions == null)
            return false;
        Extension ext = getExtension(oid);
        if (ext != null)
        return true;
        else
        return false;
    }

    /**
     * extensions must be set first, or size() throws. Returns the first extension whose extnId
     * equals oid, or null if none matches.
     */
    public Extension getExtension(OBJECT_IDENTIFIER oid)    {
        int len = extensions.size();
        for (int i=0; i < len; i++)       {
            Extension ext = (Extension)
                                extensions.elementAt(i);
            if (oid.equals (ext.getExtnId()))
                return ext;
        }
        return null;
    }

    /**
     * @param extensions The extensions to set.
     */
    public void setExtensions(SEQUENCE extensions)    {
        verifyNotNull(extensions);
        this.extensions = extensions;
    }

    /**
     * @param ext extensions to add to this object.
     */
    public void addExtension(Extension ext)    {
        // extensions must already be set through setExtensions or decode. Duplicates are not
        // checked.
        extensions.addElement(ext);
    }


///////////////////////////////////////////
// ASN1Value methods
///////////////////////////////////////////

    /**
     * Returns ASN.1 tag of this object.
     */
    public Tag getTag()    {
        return TAG;
    }

    /**
     * Encodes this object onto the given stream.
     *
     * @param ostream The stream to encode this object onto.
     * @exception IOException If there is a problem with IO.
     */
    public void encode(OutputStream ostream) throws IOException    {
        encode(TAG, ostream);
    }

    /**
     * Encodes this object onto the given stream using the given Tag.
     *
     * @param implicitTag The implict Tag to encode this object with.
     * This does not completely replace the universal tag for this class,
     * which is a SEQUENCE.
     * @param ostream The stream to encode this object onto.
     * @exception IOException If there is a problem with IO.
     */
    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException      {

        // Component order must match Template, which decodes by fixed index. ordering is written
        // only when true: false is the DEFAULT, and DER leaves defaults out, so an unset ordering
        // and a false one give the same bytes.
        SEQUENCE seq = new SEQUENCE();

        //required - version
        seq.addElement(version);

        //required - policy - OID
        seq.addElement(policy);

        //required - MessageImprint
        seq.addElement(messageImprint);

        //required serialNumber - INTEGER
        seq.addElement(serialNumber);

        //required genTime - GeneralizedTime
        seq.addElement(genTime);

        //optional - accuracy
        if(accuracy != null)
        seq.addElement(accuracy);

        // only encode nondefault values.
        if( ordering != null && ordering.toBoolean() )
            seq.addElement(new BOOLEAN(true));

        //optional
        if(nonce != null)
        seq.addElement(nonce);

        //optional [0]
        if (tsa != null)    {
            // tsa is wrapped in an explicit [0] and keeps its own tag inside it.
            seq.addElement(new EXPLICIT(new Tag(0), tsa));
        }

        //optional [1]
        if (extensions != null && extensions.size() > 0)    {
            // The [1] tag replaces the SEQUENCE tag of the extensions list. An empty list is left
            // out, so it decodes as absent.
            seq.addElement(new Tag(1), extensions);
        }

        seq.encode(implicitTag, ostream);
    }

    private void verifyNotNull(Object val)    {
        if (val == null)    {
            throw new NullPointerException();
        }
    }


///////////////////////////////////////////
// Template
///////////////////////////////////////////

    private static final Template templateInstance = new Template();
    public static Template getTemplate()    {
        return templateInstance;
    }

    /**
     * A class which is able to decode a DER-encoded TSTInfo. Will be
     * returned if you call <code>TSTInfo.getTemplate()</code>. Will return
     * a TSTInfo.
     */
    public static class Template implements ASN1Template    {
        SEQUENCE.Template seqt = new SEQUENCE.Template();

        public Template()    {
            seqt.addElement(INTEGER.getTemplate());
            seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
            seqt.addElement(MessageImprint.getTemplate());
            seqt.addElement(INTEGER.getTemplate());
            seqt.addElement(GeneralizedTime.getTemplate());
            seqt.addOptionalElement(Accuracy.getTemplate());
            // Registered with ORDERING as its default, so an absent field decodes as false rather
            // than null.
            seqt.addElement(BOOLEAN.getTemplate(), ORDERING);
            seqt.addOptionalElement(INTEGER.getTemplate());

            //tag [0]
            ASN1Template anyt = ANY.getTemplate();
            EXPLICIT.Template exptt = new EXPLICIT.Template(new Tag(0), anyt);
            seqt.addOptionalElement(exptt);

            //tag [1]
            ASN1Template ext = Extension.getTemplate();
            SEQUENCE.OF_Template extst = new SEQUENCE.OF_Template(ext);
            // Implicit [1] around SEQUENCE OF Extension, matching encode.
            seqt.addOptionalElement(new Tag(1), extst);
        }

        public boolean tagMatch(Tag tag)   {
            return TAG.equals(tag);
        }

        public ASN1Value decode(InputStream istream) throws
            InvalidBERException, IOException {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException {
            // Every template slot keeps its index, and absent optional components come back as
            // null, so positions 0 to 9 stay fixed.
            SEQUENCE s = (SEQUENCE) seqt.decode(implicitTag, istream);

            TSTInfo info = new TSTInfo((OBJECT_IDENTIFIER)s.elementAt(1),
                                   (MessageImprint)s.elementAt(2),
                                   (INTEGER)s.elementAt(3),
                                   (GeneralizedTime)s.elementAt(4));
            // version is set after construction because the constructor takes only policy,
            // messageImprint, serialNumber and genTime.
            info.setVersion((INTEGER)s.elementAt(0));

            if (s.elementAt(5) != null)
                info.setAccuracy((Accuracy)s.elementAt(5));

            // No null check is needed here: slot 6 always holds a value, the default when the
            // field is absent.
            info.setOrdering((BOOLEAN)s.elementAt(6));

            if (s.elementAt(7) != null)
                info.setNonce((INTEGER)s.elementAt(7));

            if (s.elementAt(8) != null)  {
                EXPLICIT ex = (EXPLICIT)s.elementAt(8);
                // What is stored is the content inside the [0] wrapper, which encode wraps again.
                info.setTsa((ANY)ex.getContent());
            }

            if (s.elementAt(9) != null)  {
                SEQUENCE extensions = (SEQUENCE)s.elementAt(9);

                info.setExtensions(extensions);
            }

            return info;
        }
    }
}
