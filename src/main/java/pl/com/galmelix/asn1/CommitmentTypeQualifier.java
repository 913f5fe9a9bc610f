/*
 * Models CommitmentTypeQualifier as a SEQUENCE of an object identifier and a qualifier held as an
 * undecoded ANY. The constructor stores the two values and also builds the SEQUENCE that encode
 * writes, so the object is fixed after construction. The nested Template decodes both elements and
 * passes them straight to the constructor. Interpreting the qualifier, whose meaning depends on
 * the identifier, is left to the caller.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/*  
    CommitmentTypeQualifier ::= SEQUENCE {
      commitmentTypeIdentifier   OBJECT IDENTIFIER,
      qualifier CHOICE {
           CPSuri    IA5String,                    not supported
           UserNotice  UserNotice,              not supported
           any              ANY DEFINED BY commitmentTypeIdentifier  }
}
*/
public class CommitmentTypeQualifier implements ASN1Value {

    private SEQUENCE sequence;

    private OBJECT_IDENTIFIER commitmentTypeIdentifier;
    /**
     * Kept as ANY for every qualifier form, so CPS URIs and user notices are not parsed into their
     * own types.
     */
    private ANY qualifier;

    /**
     * Both elements are added in schema order, and this order, not the field order, determines the
     * encoding.
     */
    public CommitmentTypeQualifier(OBJECT_IDENTIFIER commitmentTypeIdentifier, ANY qualifier) {

        sequence = new SEQUENCE();
        sequence.addElement(commitmentTypeIdentifier);
        sequence.addElement(qualifier);
        
        this.commitmentTypeIdentifier = commitmentTypeIdentifier;
        this.qualifier = qualifier;
    }


    public OBJECT_IDENTIFIER getCommitmentTypeIdentifier() {
        return commitmentTypeIdentifier;
    }

    public ANY getQualifier() {
        return qualifier;
    }
   
    
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////     helper methods    /////////////////////////////////////////
    private static final Tag TAG = SEQUENCE.TAG;
    public Tag getTag()
    {
      return TAG;
    }
     
    public void encode(OutputStream ostream) throws IOException
    {
      sequence.encode(ostream);
    }
    
    public void encode(Tag implictTag, OutputStream ostream) throws IOException
    {
      sequence.encode(implictTag, ostream);
    }
    
    /////////////////////////////////////////////////
    ////////// template
    ///////////////////////////////////////
      
    private static final Template templateInstance = new Template();
    
    public static Template getTemplate()
    {
        return templateInstance;
    }
     
    
    public static class Template implements ASN1Template
    {
        private SEQUENCE.Template  seqt; //sequence template
        
        /**
         * Constructs a template for this type.
         */
        public Template() {
            
          seqt = new SEQUENCE.Template();
          seqt.addElement(OBJECT_IDENTIFIER.getTemplate()); //commitmentTypeIdentifier   OBJECT IDENTIFIER,
          // The qualifier is a required element in this template, not an optional one, unlike the
          // qualifier list in CommitmentTypeIndication.
          seqt.addElement(ANY.getTemplate());                            //qualifier  ANY
        }

        public boolean tagMatch(Tag tag) {
            return TAG.equals(tag);
        }
    
        /**
         * Reads an encoded CommitmentTypeQualifier from an input stream.
         *
         * @param istream The stream to read from.
         * @return A CommitmentTypeQualifier constructed from an input stream.
         * @exception InvalidBERException If the encoded
         *              object is prepresented improperly.
         */
        public ASN1Value decode(InputStream istream)
                throws InvalidBERException, IOException
        {
            return decode(TAG, istream);
        }
        
        public ASN1Value decode(Tag implicitTag,
                InputStream istream)
                throws InvalidBERException, IOException
        {
            
            SEQUENCE seq = (SEQUENCE)seqt.decode(implicitTag, istream);
            
            // The casts follow the template order: index 0 is the OBJECT IDENTIFIER and index 1
            // the ANY.
            return new CommitmentTypeQualifier( (OBJECT_IDENTIFIER)seq.elementAt(0), 
                                    (ANY)seq.elementAt(1) );
        }
    }
}
