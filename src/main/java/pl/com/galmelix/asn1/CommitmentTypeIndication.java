/*
 * Models CommitmentTypeIndication as a SEQUENCE of an object identifier followed by an optional
 * SEQUENCE OF CommitmentTypeQualifier. Each constructor fills both the typed fields and a SEQUENCE
 * that encode writes out, so the fields and the encoding are fixed once the object is built. The
 * nested Template decodes the SEQUENCE, checks the optional second element and calls whichever
 * constructor matches whether qualifiers were present. As a result, a decoded value encodes the
 * same shape it was read from.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/*  
    CommitmentTypeIndication ::= SEQUENCE {
      commitmentTypeId   CommitmentTypeIdentifier,
      commitmentTypeQualifier   SEQUENCE SIZE (1..MAX) OF
             CommitmentTypeQualifier OPTIONAL
}
*/
public class CommitmentTypeIndication implements ASN1Value {

    /**
     * Holds the elements in encoding order. It is built once in a constructor and not changed
     * afterward.
     */
    private SEQUENCE sequence;

    private OBJECT_IDENTIFIER commitmentTypeId;
    private SEQUENCE commitmentTypeQualifiers;

    public CommitmentTypeIndication(OBJECT_IDENTIFIER commitmentTypeId, SEQUENCE commitmentTypeQualifiers) {

        sequence = new SEQUENCE();
        sequence.addElement(commitmentTypeId);
        sequence.addElement(commitmentTypeQualifiers);

        this.commitmentTypeId = commitmentTypeId;
        this.commitmentTypeQualifiers = commitmentTypeQualifiers;
    }
    
    /**
     * Leaves commitmentTypeQualifiers null and adds only the identifier, so the encoding omits the
     * optional qualifier part.
     */
    public CommitmentTypeIndication(OBJECT_IDENTIFIER commitmentTypeId) {

        sequence = new SEQUENCE();
        sequence.addElement(commitmentTypeId);

        this.commitmentTypeId = commitmentTypeId;
    }

    public OBJECT_IDENTIFIER getCommitmentTypeId() {
        return commitmentTypeId;
    }

    public SEQUENCE getCommitmentTypeQualifiers() {        
        return commitmentTypeQualifiers;           
    }
    
    /**
     * Returns an empty array rather than null when no qualifiers are present. Each element is
     * cast, so every entry must be a CommitmentTypeQualifier. A SEQUENCE decoded by the template
     * satisfies this; a caller-built SEQUENCE holding other types throws ClassCastException here.
     */
    public CommitmentTypeQualifier[] getCommitmentTypeQualifierList() {
        if(commitmentTypeQualifiers == null) {
            return new CommitmentTypeQualifier[0];
        }
        
        CommitmentTypeQualifier[] commitmentTypeQualifierList = new CommitmentTypeQualifier[commitmentTypeQualifiers.size()];

        for (int i = 0; i < commitmentTypeQualifierList.length; i++) {
            commitmentTypeQualifierList[i] = (CommitmentTypeQualifier) commitmentTypeQualifiers.elementAt(i);
        }

        return commitmentTypeQualifierList;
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
      // Writes under the caller's tag instead of the SEQUENCE tag, for use as an implicitly tagged
      // field.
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
            seqt.addElement(OBJECT_IDENTIFIER.getTemplate());
            
            // Each qualifier is decoded through CommitmentTypeQualifier's template, so the
            // optional SEQUENCE OF comes back holding CommitmentTypeQualifier objects, as
            // getCommitmentTypeQualifierList expects.
            SEQUENCE.OF_Template  optionalPart = new SEQUENCE.OF_Template (CommitmentTypeQualifier.getTemplate());
            seqt.addOptionalElement(optionalPart);
        }

        public boolean tagMatch(Tag tag) {
            // Only the universal SEQUENCE tag matches, even though decode with an implicit tag can
            // read other tags.
            return TAG.equals(tag);
        }
    
        /**
         * Reads an encoded CommitmentTypeIndication from an input stream.
         *
         * @param istream The stream to read from.
         * @return A CommitmentTypeIndication constructed from an input stream.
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
            
            CommitmentTypeIndication  commitmentTypeIndication = null;
            
            // An absent optional element decodes as null at index 1, and the one-argument
            // constructor then keeps the rebuilt SEQUENCE to a single element. For example, input
            // holding only an OID yields a value whose qualifier list is empty and whose encoding
            // again holds only the OID.
            if(seq.elementAt(1) != null) {
                commitmentTypeIndication = new CommitmentTypeIndication( (OBJECT_IDENTIFIER)seq.elementAt(0), 
                                    (SEQUENCE)seq.elementAt(1) );
            } else {
                commitmentTypeIndication = new CommitmentTypeIndication( (OBJECT_IDENTIFIER)seq.elementAt(0) );
            }
            
            return commitmentTypeIndication;          
        }
    }
    
}
