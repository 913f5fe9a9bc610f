/*
 * Represents a GeneralName CHOICE for six of its nine alternatives: three IA5String forms, a
 * directory Name, an IP address octet string and a registered OID. The type code set in the
 * constructor decides which field holds the value and which context tag getTag and encode use.
 * Other-name, X.400 and EDI-party names store nothing and encode to no bytes. The nested Template
 * decodes through a CHOICE template and turns the found tag back into a type code, and main
 * exercises decoding and re-encoding from local files.
 */
package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/*
 * GeneralName ::= CHOICE {
otherName                       [0]     OtherName,
rfc822Name                      [1]     IA5String,
dNSName                         [2]     IA5String,
x400Address                     [3]     ORAddress,
directoryName                   [4]     Name,
ediPartyName                    [5]     EDIPartyName,
uniformResourceIdentifier       [6]     IA5String,
iPAddress                       [7]     OCTET STRING,
registeredID                    [8]     OBJECT IDENTIFIER }
------------    OtherName ::= SEQUENCE {
type-id OBJECT IDENTIFIER,
value [0] EXPLICIT ANY DEFINED BY type-id }
-------------    EDIPartyName ::= SEQUENCE {
nameAssigner [0] DirectoryString OPTIONAL,
partyName [1] DirectoryString }

 */
public class GeneralName  implements ASN1Value
{

    
    /**
     * One of the nine constants below, each equal to its alternative's tag number, so type 4 pairs
     * with tag [4].
     */
    private int type;
    public static final int OTHER_NAME      = 0;
    public static final int RFC822NAME      = 1;
    public static final int DNSNAME         = 2;
    public static final int X400ADDRESS     = 3;
    public static final int DIRECTORYNAME   = 4;
    public static final int EDIPARTYNAME            = 5;
    public static final int UNIFORMRESOURCEIDENTIFIER   = 6;
    public static final int IPADDRESS                   = 7;
    public static final int REGISTEREDID                = 8;
    
    
    /**
     * Shared by the three IA5String alternatives; type tells them apart.
     */
    private IA5String str;
    private Name  directoryName;
    private OCTET_STRING ipAddress;
    private OBJECT_IDENTIFIER registeredID;
    
  /**
   * The value is cast according to type. For OTHER_NAME, X400ADDRESS, EDIPARTYNAME and any unknown
   * code the value is dropped and every field stays null.
   */
  public GeneralName(int type, ASN1Value value)  {
    
    this.type = type;
    
    if (type==RFC822NAME | type==DNSNAME | type==UNIFORMRESOURCEIDENTIFIER) {
          str = (IA5String) value;
    }
    else if (type==DIRECTORYNAME)  {
          directoryName = (Name) value;
    }
    else if (type==IPADDRESS) {
         ipAddress = (OCTET_STRING) value;
    }
    else if (type==REGISTEREDID) {
         registeredID = (OBJECT_IDENTIFIER) value;
    }
  
  }
  
  public int getType() {
      return type;
  }

  /**
   * Returns the field the constructor filled for this type, or null for the alternatives that
   * store nothing.
   */
  public ASN1Value getValue() {
    if (type==RFC822NAME | type==DNSNAME | type==UNIFORMRESOURCEIDENTIFIER) {
          return (ASN1Value) str;
    }
    else if (type==DIRECTORYNAME)  {
          return  (ASN1Value) directoryName;
    }
    else if (type==IPADDRESS) {
         return  (ASN1Value) ipAddress;
    }
    else if (type==REGISTEREDID) {
          return (ASN1Value) registeredID;
    }
    return null;
  }
    
      
  /**
   * The tag number equals the type code for 0 to 7. The else branch returns [8] for REGISTEREDID
   * and also for any code outside 0 to 8.
   */
  public Tag getTag()
  {
    if (type==OTHER_NAME) { 
        return new Tag(0);
    }
    else if (type==RFC822NAME) {
        return new Tag(1);
    }
    else if (type==DNSNAME) {
        return new Tag(2);

    }
    else if (type==X400ADDRESS) {
        return new Tag(3);

    }
    else if (type==DIRECTORYNAME)  {
        return new Tag(4);

    }
    else if (type==EDIPARTYNAME)  {
        return new Tag(5);

    }
    else if (type==UNIFORMRESOURCEIDENTIFIER)  {
        return new Tag(6);

    }
    else if (type==IPADDRESS)  {
        return new Tag(7);

    }
    else { // REGISTEREDID
        return new Tag(8);
    }
}

    public void encode(OutputStream ostream) throws IOException 
    {
       
        if (type==OTHER_NAME) {
            // not supported, nothing is written
        }
        else if (type==RFC822NAME) {
             // IA5String alternatives are written with an implicit context tag that replaces the
             // universal string tag.
             str.encode(TAG_RFC822, ostream);
        }
        else if (type==DNSNAME) {
             str.encode(TAG_DNS, ostream);
        }
        else if (type==X400ADDRESS) {
            // not supported, nothing is written
        }
        else if (type==DIRECTORYNAME)  {

           // The directory name is wrapped in EXPLICIT [4], so the Name keeps its own tag inside
           // the wrapper; decode strips the same layer.
           new EXPLICIT(TAG_DIRECTORY, directoryName).encode(ostream);
        }
        else if (type==EDIPARTYNAME)  {
            // not supported, nothing is written
        }
        else if (type==UNIFORMRESOURCEIDENTIFIER)  {
              str.encode(TAG_URI, ostream);
        }
        else if (type==IPADDRESS)  {
              ipAddress.encode(TAG_IP, ostream);
        }
        else { // REGISTEREDID
              registeredID.encode(TAG_REGISTEREDID, ostream);
        }
    }
    
    /**
     * The implicit tag is ignored because each alternative already carries its own context tag.
     */
    public void encode(Tag implictTag, OutputStream ostream) throws IOException {
        encode(ostream);
    }
    
    /**
     * Tag numbers in schema order. The template registers only six of these, while decode compares
     * the found tag against all nine.
     */
    final static Tag TAG_OTHER                  = new Tag(0);
    final static Tag TAG_RFC822                 = new Tag(1);
    final static Tag TAG_DNS                    = new Tag(2);
    final static Tag TAG_X400                   = new Tag(3);//ORAddress,
    final static Tag TAG_DIRECTORY              = new Tag(4); //Name
    final static Tag TAG_EDIPARTYNAME           = new Tag(5);//EDIPartyName,
    final static Tag TAG_URI                    = new Tag(6);//IA5String,
    final static Tag TAG_IP                     = new Tag(7);//OCTET STRING,
    final static Tag TAG_REGISTEREDID           = new Tag(8);//OBJECT IDENTIFIER }
  
    /////////////////////////////////////////////////
    ////////// template
    ///////////////////////////////////////
    
    public static Template getTemplate() {
      return templateInstance;
    }
    
    private static final Template templateInstance = new Template();
    
    public static class Template implements ASN1Template
    {
        private CHOICE.Template choicet;
        
        public Template() {
          
          choicet = new CHOICE.Template();
          // The other-name, X.400 and EDI-party tags are not registered, so the CHOICE template
          // has no alternative for them.
          choicet.addElement(TAG_RFC822, IA5String.getTemplate());
          choicet.addElement(TAG_DNS, IA5String.getTemplate());                                 
          // The directory alternative is explicit rather than implicit, so its decoded value is an
          // EXPLICIT wrapper around the Name.
          EXPLICIT.Template  template = new EXPLICIT.Template(TAG_DIRECTORY, Name.getTemplate());
          choicet.addElement(template);
          choicet.addElement(TAG_URI, IA5String.getTemplate());                                 
          choicet.addElement(TAG_IP, OCTET_STRING.getTemplate());                                 
          choicet.addElement(TAG_REGISTEREDID, OBJECT_IDENTIFIER.getTemplate());                           
          
        }
        
        
        public boolean tagMatch(Tag tag) {
            return choicet.tagMatch(tag);
        }
        
        public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream)
                throws InvalidBERException, IOException {
            
            // The chosen alternative's tag decides the type; for implicit alternatives the decoded
            // value is stored directly.
            CHOICE choice = (CHOICE) choicet.decode(istream);
            Tag tag = choice.getTag();
            
            // Tags 0, 3 and 5 map to null, as does any tag not listed, so callers of decode must
            // handle a null result.
            if (tag.equals(TAG_OTHER)) {
                return null;
            }
            else if (tag.equals(TAG_RFC822)) {
                return new GeneralName(GeneralName.RFC822NAME,choice.getValue());
            }
            else if (tag.equals(TAG_DNS)) {
                return new GeneralName(GeneralName.DNSNAME,choice.getValue());
            }
            else if (tag.equals(TAG_X400)) {
                return null;
            }
            else if (tag.equals(TAG_DIRECTORY)) {
                // Strips the EXPLICIT wrapper so the stored value is the Name itself, which encode
                // wraps again.
                EXPLICIT ex = (EXPLICIT) choice.getValue();
                return new GeneralName(GeneralName.DIRECTORYNAME,ex.getContent());
            }
            else if (tag.equals(TAG_EDIPARTYNAME)) {
                return null;
            }
            else if (tag.equals(TAG_URI)) {
                return new GeneralName(GeneralName.UNIFORMRESOURCEIDENTIFIER,choice.getValue());
            }
            else if (tag.equals(TAG_IP)) {
                return new GeneralName(GeneralName.IPADDRESS,choice.getValue());
            }
            else if (tag.equals(TAG_REGISTEREDID)) {
                return new GeneralName(GeneralName.REGISTEREDID,choice.getValue());
            }
            return null;
        }

        public org.mozilla.jss.asn1.ASN1Value decode(Tag implicitTag, java.io.InputStream istream)
                throws InvalidBERException, IOException
        {
            return decode(istream);
        }
        
    }
    
    /**
     * Manual check. It decodes a certificate from a file, decodes the extension with the given OID
     * as an AuthorityKeyIdentifier, and writes each of its general names and the whole identifier
     * to files. It then round-trips a single GeneralName through decode and encode.
     */
    public static void main(String[] args) throws Exception {
        byte [] f = DataReader.readFromFile("c:/work/asn.1/centrast.crt");
        Certificate cer= (Certificate) ASN1Util.decode(Certificate.getTemplate(), f);
        Extension ex = cer.getInfo().getExtension(new OBJECT_IDENTIFIER("2.5.29.35"));
        // The extension value is an OCTET STRING whose bytes are the DER of the identifier, which
        // is why they are decoded again below.
        byte b[] = ex.getExtnValue().toByteArray();

        
        DataWriter.writeData("file:///c:/work/asn.1/aki_real", b);
        AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) ASN1Util.decode(AuthorityKeyIdentifier.getTemplate(),b);
        
        // Each element is cast, so the identifier's general names must have been decoded as
        // GeneralName objects.
        for(int i=0; i<aki.getGeneralNames().size();i++) {
            GeneralName g =  (GeneralName)aki.getGeneralNames().elementAt(i);
           
            OutputStream  out = new java.io.FileOutputStream("c:/work/asn.1/genName_"+i); 
            g.encode(out);
            out.close();
        }
        
        OutputStream  out = new java.io.FileOutputStream("c:/work/asn.1/aki"); 
        aki.encode(out);
        out.close();
        
        // Decodes and then re-encodes, so comparing the input file with the output file shows
        // whether encode reproduces the original bytes.
        b = DataReader.readFromFile("c:/work/asn.1/generalname");
        GeneralName name = (GeneralName) ASN1Util.decode(GeneralName.getTemplate(),b);
        OutputStream nameOut = new FileOutputStream("c:/work/asn.1/generalname_enc");
        name.encode(nameOut);
        nameOut.close();
    }
    
}
