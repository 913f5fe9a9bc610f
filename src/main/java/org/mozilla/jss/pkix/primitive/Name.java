/*
 * Represents an X.500 distinguished name as an ordered SEQUENCE of RDNs held in the single field
 * rdns. Builder methods append single-AVA RDNs, and Template decodes a DER SEQUENCE OF RDN into a
 * new Name that encode can write back unchanged. The formatting methods walk rdns and decode each
 * AVA value as DirectoryString, IA5String or PostalAddress, or print it as '#' plus hex of its DER
 * encoding. The RFC 1485 form keeps encoding order, while the RFC 2253 forms run from the last RDN
 * to the first. parseDN goes the other way: it splits a comma-separated string into type=value
 * pairs, unescapes the values, and maps each type label or dotted OID to an attribute OID.
 */
package org.mozilla.jss.pkix.primitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.asn1.PostalAddress;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * An X.500 distinguished name: a SEQUENCE of RDNs.
 */
public class Name
    implements ASN1Value
{

    // Types of elements in the DistinguishedName

    private static final String string_CN         = "CN";
    /**
     * Labels that typeToString emits for known OIDs. getOIDForType accepts only some of them when
     * parsing, so a label such as Title, street or Description is printed but is rejected on
     * input, where it has to be given as a dotted OID instead.
     */
    private static final String string_C          = "C";
    private static final String string_DC         = "DC";
    private static final String string_givenName  = "givenName";
    private static final String string_L          = "L";
    private static final String string_OU         = "OU";
    private static final String string_O          = "O";
    private static final String string_S          = "S";
    private static final String string_surname    = "surname";
    private static final String string_ST         = "ST";
    private static final String string_pseudonym  = "pseudonym";
    private static final String string_title      = "Title";
    private static final String string_street     = "street";
    private static final String string_initials   = "initials";
    private static final String string_generationQualifier   = "generationQualifier";
    private static final String string_telephoneNumber     = "telephoneNumber";
    private static final String string_postalCode     = "postalCode";
    private static final String string_serialNumber     = "serialNumber";
    private static final String string_postalAddress  = "postalAddress";
    private static final String string_emailAddress   = "emailAddress";
    private static final String string_description = "Description";



    /**
     * Default constructor.
     */
    public Name() {
        // Starts empty, so size() is 0 and every formatter returns an empty string until elements
        // are added.
        rdns = new SEQUENCE();
    }

    /**
     * Keeps the given SEQUENCE itself rather than a copy, so later changes through this Name also
     * change that sequence. Template.decode relies on this to wrap a freshly decoded list.
     */
    Name(SEQUENCE rdns) {
        this.rdns = rdns;
    }

    /**
     * Appends at the end, which is the last position in encoding order and the first position in
     * the reversed RFC 2253 output.
     */
    public void addElement(RDN rdn) {
        rdns.addElement(rdn);
    }

    /**
     * Wraps the AVA in its own RDN, so each added attribute becomes a separate single-valued RDN.
     * The add* helpers and parseDN all build names this way.
     */
    public void addElement(AVA ava) {
        rdns.addElement(new RDN(ava));
    }

    /**
     * The index follows the rules of SEQUENCE.insertElementAt. Index 0 puts the RDN first in the
     * encoding.
     */
    public void insertElementAt(RDN rdn, int i) {
        rdns.insertElementAt(rdn, i);
    }

    /**
     * The cast assumes every element is an RDN, which holds for elements added through this class
     * or decoded by Template.
     */
    public RDN elementAt(int i) {
        return (RDN)rdns.elementAt(i);
    }

    public void removeElementAt(int index) {
        rdns.removeElementAt(index);
    }

    public int size() {
        return rdns.size();
    }

    public Tag getTag() {
        return TAG;
    }

    /**
     * Attribute type OIDs. typeToString, getOIDForType, parseDN and every formatter test AVAs
     * against these constants with equals.
     */
    public final static OBJECT_IDENTIFIER commonName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,3} );
    public final static OBJECT_IDENTIFIER countryName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,6} );
    public final static OBJECT_IDENTIFIER localityName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,7} );
    public final static OBJECT_IDENTIFIER stateOrProvinceName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,8} );
    public final static OBJECT_IDENTIFIER organizationName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,10} );
    public final static OBJECT_IDENTIFIER organizationalUnitName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,11} );
    public final static OBJECT_IDENTIFIER surName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,4} );
    public final static OBJECT_IDENTIFIER serialNumber=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,5} );
    public final static OBJECT_IDENTIFIER streetAddress=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,9} );
    public final static OBJECT_IDENTIFIER title=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,12} );
    public final static OBJECT_IDENTIFIER description=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,13} );
    public final static OBJECT_IDENTIFIER postalAddress=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,16} );
    public final static OBJECT_IDENTIFIER postalCode=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,17} );
    public final static OBJECT_IDENTIFIER telephoneNumber=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,20} );
    public final static OBJECT_IDENTIFIER givenName=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,42} );
    public final static OBJECT_IDENTIFIER initials=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,43} );
    public final static OBJECT_IDENTIFIER generationQualifier=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,44} );
    /**
     * dnQualifier has no label in typeToString, so it is printed in dotted form as 2.5.4.46. No
     * formatter decodes it, so it appears as hex where a method hex-encodes unknown types, and is
     * omitted by the methods that filter on type.
     */
    public final static OBJECT_IDENTIFIER dnQualifier=
        new OBJECT_IDENTIFIER( new long[] {2,5,4,46} );
    public final static OBJECT_IDENTIFIER pseudonym=
            new OBJECT_IDENTIFIER( new long[] {2,5,4,65} );

    public final static OBJECT_IDENTIFIER domainComponent=
        new OBJECT_IDENTIFIER( new long[] {0,9,2342,19200300,100,1,25} );

    public final static OBJECT_IDENTIFIER emailAddress=
        new OBJECT_IDENTIFIER( new long[] {1,2,840,113549,1,9,1} );

    /**
     * The outer tag of a Name is the universal SEQUENCE tag. Template.tagMatch and the no-tag
     * decode both use it.
     */
    public static final Tag TAG = SEQUENCE.TAG;

    public void encode(OutputStream ostream) throws IOException {
        rdns.encode(ostream);
    }

    /**
     * Writes the same contents under implicitTag in place of the SEQUENCE tag. The matching
     * Template.decode(Tag, InputStream) reads that form back.
     */
    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException
    {
        rdns.encode(implicitTag, ostream);
    }

    /**
     * Used to makes a name with a commonName element
     * @param commonName Common Name, generally a person's name but sometimes a
     *          whois name or a Web Site domain name.
     * @throws CharConversionException
     */
    public void addCommonName(String commonName)
        throws java.io.CharConversionException
    {
        // The value is a DirectoryString, so any string that DirectoryString cannot represent
        // raises CharConversionException before anything is added.
        addElement(new AVA(
                    this.commonName, new DirectoryString(commonName) ) );
    }

    /**
     * Used to makes a name with a countryName element
     * @param countryName The name of the country.
     * @throws CharConversionException
     */
    public void addCountryName(String countryName)
        throws java.io.CharConversionException
    {
        // The length is checked before encoding, so for example "GBR" throws
        // IllegalArgumentException and the name is left unchanged.
        if( countryName.length() != 2 ) {
            throw new IllegalArgumentException(
                "Country name must be exactly 2 characters");
        }
        addElement( new AVA(
                    this.countryName, new DirectoryString(countryName) ) );
    }

    /**
     * Used to makes a DN with a locallityName element
     * @param locallityName The name of the locality.
     * @throws CharConversionException
     */
    public void addLocalityName(String locallityName)
        throws java.io.CharConversionException
    {
        addElement( new AVA(
                    this.localityName, new DirectoryString(locallityName) ) );
    }

    /**
     * Used to makes a DN with a stateOrProvinceName element
     * @param stateOrProvinceName The name of the state or province.
     * @throws CharConversionException
     */
    public void addStateOrProvinceName(String stateOrProvinceName)
        throws java.io.CharConversionException
    {
        addElement( new AVA(
                    this.stateOrProvinceName,
                    new DirectoryString(stateOrProvinceName) ) );
    }


    /**
     * Used to makes a DN with a organizationName element
     * @param organizationName The name of the organization.
     * @throws CharConversionException
     */
    public void addOrganizationName(String organizationName)
        throws java.io.CharConversionException
    {
        addElement( new AVA(
                    this.organizationName,
                    new DirectoryString(organizationName) ) );
    }

    /**
     * Used to makes a DN with a organizationUnitName element
     * @param organizationUnitName The name of the organizational unit.
     * @throws CharConversionException
     */
    public void addOrganizationalUnitName(String organizationUnitName)
        throws java.io.CharConversionException
    {
        addElement( new AVA(
                    this.organizationalUnitName,
                    new DirectoryString(organizationUnitName) ) );
    }

    /**
     * Used to makes a DN with a emailAddress element
     * @param emailAddress The e-mail address.
     * @throws CharConversionException
     */
    public void addEmailAddress(String emailAddress)
        throws java.io.CharConversionException
    {
        // Email addresses are stored as IA5String rather than DirectoryString. This matches how
        // parseDN stores them and how getExtendedInterpretedRFC2253 decodes them.
        addElement( new AVA(
                    this.emailAddress,
                    new IA5String(emailAddress) ) );
    }

    /**
     * Maps an attribute OID to its display label by testing the constants in a fixed order. An OID
     * not in the list falls through to its dotted form, so the result is never null.
     */
    private String typeToString(OBJECT_IDENTIFIER type) {
        if ( type.equals( commonName ) )
            return string_CN;
        if ( type.equals( countryName ) )
            return string_C;
        if ( type.equals( domainComponent ) )
            return string_DC;
        if ( type.equals( givenName ) )
            return string_givenName;
        if ( type.equals( localityName ) )
            return string_L;
        if ( type.equals( organizationalUnitName ) )
            return string_OU;
        if ( type.equals( organizationName ) )
            return string_O;
        if ( type.equals( postalAddress ) )
            return string_postalAddress;
        if ( type.equals( pseudonym ) )
            return string_pseudonym;
        if ( type.equals( serialNumber ) )
            return string_serialNumber;
        if ( type.equals( stateOrProvinceName ) )
            return string_ST;
        if ( type.equals( surName ) )
            return string_surname;
        if ( type.equals( title ) )
            return string_title;
        if ( type.equals( initials ) )
            return string_initials;
        if ( type.equals( generationQualifier ) )
            return string_generationQualifier;
        if ( type.equals( streetAddress ) )
            return string_street;
        if ( type.equals( telephoneNumber ) )
            return string_telephoneNumber;
        if ( type.equals( postalCode ) )
            return string_postalCode;
        if ( type.equals( emailAddress ) )
            return string_emailAddress;
        if ( type.equals( description ) )
            return string_description;

        return type.toDottedString();
    }

    /**
     * Renders one AVA as "label=value" only when its value carries a DirectoryString tag. For any
     * other tag, such as the IA5String used for emailAddress, it returns "", and getRFC1485 skips
     * the AVA.
     */
    private String AVAToString(AVA ava) throws InvalidBERException {
        String s="";
        String typString=typeToString(ava.getOID());
        if( typString == null ) return "";
        // The tag is checked first so that decodeWith is only asked to read values it can parse as
        // DirectoryString.
        if( DirectoryString.getTemplate().tagMatch(ava.getValue().getTag()) )
        {
          String valString = ((DirectoryString)ava.getValue().
              decodeWith(DirectoryString.getTemplate())).toString();
          s= typString + "=" + valString;
        }
        return s;
    }

    /**
     * This method returns the name in RFC1485 format. This means that the
     * display order remains like in the ASN.1 encoding (VS2253 below).
     * @return DistinguishedName in RFC1485 format.
     * @throws InvalidBERException
     */
    public String getRFC1485() throws InvalidBERException {
        // Walks RDNs and their AVAs in encoding order and joins them with ", " without escaping. A
        // value containing a comma therefore cannot be told apart from a separator.
        StringBuffer s=new StringBuffer(80);
        for( int i=0; i < rdns.size(); i++ ) {
            RDN rdn=(RDN)rdns.elementAt(i);
            for( int j=0; j < rdn.size(); j++ ) {
                String t=AVAToString(rdn.at(j));
                // Empty results from AVAToString are skipped, so no stray separator appears. A
                // name holding only emailAddress gives "".
                if( t.length() > 0 ) {
                    if( s.length() > 0 ) s.append(", ");
                        s.append(t);
                }
            }
        }
        return s.toString();
    }

    /**
     * Escapes RFC 2253 special characters and leading/trailing spaces.
     */
    public String escapeCharcters(String txt)
    {
      // Builds the result one character at a time, putting a backslash before each RFC 2253
      // special character and before a space in the first or last position. For example, " a#b "
      // becomes "\ a\#b\ ", and an empty string stays empty.
      String retStr = "";
      for( int i=0; i < txt.length(); i++ )
      {
        String secChr = txt.substring(i,i+1);

        // escape space at the begin / end of the string
        if( i == 0 )
        {
          if( secChr.equals(" ")) retStr += "\\";
        }
        else if( i == txt.length()-1 )
        {
          if( secChr.equals(" ")) retStr += "\\";
        }

        // Each listed special character is preceded by a backslash, including the backslash
        // itself, so "a\b" becomes "a\\b". The space check above is separate, so a leading "#"
        // gets a single backslash.
        if(   secChr.equals("#") ||
              secChr.equals("=") ||
              secChr.equals(",") ||
              secChr.equals("+") ||
              secChr.equals("\"")||
              secChr.equals("\\")||
              secChr.equals("<") ||
              secChr.equals(">") ||
              secChr.equals(";")  ) retStr += "\\";
        retStr += secChr;
      }
      return retStr;
    }

    /**
     * This method returns the name in RFC2253 format. This means that the
     * display order is reversed compared with the ASN.1 encoding.
     * E.g. "CN=Example User,O=Example Org,C=GB" would be displayed as
     * "C=GB,O=Example Org,CN=Example User".
     * Only CN, OU, O and C elements are included.
     * @return DistinguishedName in RFC2253 format.
     * @throws InvalidBERException
     */
    public String getRFC2253() throws InvalidBERException {
        // Output runs from the last RDN to the first, separated by ",". Only CN, OU, O and C are
        // kept, and values are written without escaping. For example, the encoding
        // [C=GB][O=Example Org][CN=Example User] gives "CN=Example User,O=Example Org,C=GB".
        String s="";
        StringBuffer ds=new StringBuffer();
        // Counting down reverses the RDN order, while the AVAs inside one RDN keep their own
        // order.
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
           RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    // Each kept value is decoded as DirectoryString. A value of another ASN.1 type
                    // makes decodeWith fail, and that InvalidBERException reaches the caller.
                    if ( oid.equals( commonName ) ||
                         oid.equals( organizationalUnitName ) ||
                         oid.equals( organizationName ) ||
                         oid.equals( countryName ) )
                    {
                        if( ds.length() > 0 ) ds.append(",");
                        ds.append(typeToString(oid));
                        ds.append("=");
                        ds.append( ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString() );
                    }
                }
        }
        s = ds.toString();
        return s;
    }

    /**
     * Works like getRFC2253, also in reverse order and without escaping, but keeps a wider set of
     * types: CN, OU, serialNumber, O, L, ST and C. Every kept value must decode as
     * DirectoryString.
     */
    public String getRFC2253ForXades() throws InvalidBERException {
        String s="";
        StringBuffer ds=new StringBuffer();
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
           RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    if ( oid.equals( commonName ) ||
                         oid.equals( organizationalUnitName ) ||
                         oid.equals(serialNumber) ||
                         oid.equals( organizationName ) ||
                         oid.equals( localityName ) ||
                         oid.equals( stateOrProvinceName ) ||
                         oid.equals( countryName ) )
                    {
                        if( ds.length() > 0 ) ds.append(",");
                        ds.append(typeToString(oid));
                        ds.append("=");
                        ds.append( ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString() );
                    }
                }
        }
        s=ds.toString();
        return s;
    }


    /**
     * This method returns the name in RFC2253 format. This means that the
     * display order is reversed compared with the ASN.1 encoding:
     * E.g. "CN=Example User,O=Example Org,C=GB" would be displayed as
     * "C=GB,O=Example Org,CN=Example User".
     * All elements are included; values of types without a known string
     * form are written as '#' followed by the hex DER encoding.
     * @return DistinguishedName in RFC2253 format.
     * @throws InvalidBERException
     */
    public String getFullRFC2253() throws InvalidBERException {
        return getFullRFC2253( "\n" );
    }

    /**
     * Lists every AVA in reverse RDN order, joined by separator, with its typeToString label.
     * String types are decoded and escaped with escapeCharcters, and any other type is written as
     * '#' plus hex of its DER encoding. For example, [C=GB][CN=A, B] with "\n" gives "CN=A\,
     * B\nC=GB".
     */
    public String getFullRFC2253(String separator) throws InvalidBERException {
        String s="";
        StringBuffer ds=new StringBuffer();
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
           // hex values are written without escaping
           boolean escBit = true;
           RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    escBit = true;
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    // The separator goes before every AVA except the first one written, so there
                    // is none at the start or end.
                    if( ds.length() > 0 ) ds.append(separator);
                    ds.append(typeToString(oid));
                    ds.append("=");
                    String valStr = "";
                    if ( oid.equals( commonName ) ||
                         oid.equals( organizationalUnitName ) ||
                         oid.equals( organizationName )||
                         oid.equals( localityName ) ||
                         oid.equals( stateOrProvinceName ) ||
                         oid.equals( countryName ) ||
                         oid.equals( givenName ) ||
                         oid.equals( surName ) ||
                         oid.equals( pseudonym ) ||
                         oid.equals( serialNumber ))
                    {
                        valStr = ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString();
                    }
                    else if( oid.equals( postalAddress ) )
                    {
                      PostalAddress tmp;
                      tmp = (PostalAddress)ava.getValue().
                        decodeWith( PostalAddress.getTemplate() );

                      valStr = tmp.toString();
                    }
                    else if( oid.equals( domainComponent )  )
                    {
                      valStr = ((IA5String)ava.getValue().
                            decodeWith(IA5String.getTemplate())).toString();
                    }
                    else
                    {
                        // Unrecognised types, such as title or emailAddress here, are re-encoded
                        // in full, tag and length included, so the hex can be decoded back into
                        // the same value. This is the form that parseDN accepts after '#'.
                        byte[] tmp = ASN1Util.encode( ava.getValue() );
                        valStr = "#" + ByteArrayUtil.toHexString( tmp );
                        escBit = false;
                    }
                    // escBit is reset to true for every AVA, so only the hex branch skips
                    // escaping. Otherwise the leading '#' would become "\#".
                    if( escBit ) valStr = escapeCharcters(valStr);
                    ds.append(valStr);
                }
        }
        s=ds.toString();
        return s;

    }

    /**
     * Uses the same reverse walk as getFullRFC2253 with ", " as separator, but decodes more types
     * (title, street, telephoneNumber, initials, description, postalCode and others) and
     * emailAddress as IA5String. No value is escaped.
     */
    public String getExtendedInterpretedRFC2253() throws InvalidBERException {

        String s="";
        StringBuffer ds=new StringBuffer();
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
           // valStr is reset for each AVA
           String valStr = "";
           RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    valStr = "";
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    // Because values are not escaped, a comma inside a value is indistinguishable
                    // from this separator. The output is suited to display rather than to parseDN.
                    if( ds.length() > 0 ) ds.append(", ");
                    ds.append(typeToString(oid));
                    ds.append("=");
                    if( oid.equals(commonName) ||
                         oid.equals( countryName ) ||
                         oid.equals( organizationName ) ||
                         oid.equals( localityName ) ||
                         oid.equals( stateOrProvinceName ) ||
                         oid.equals( organizationalUnitName ) ||
                         oid.equals( givenName ) ||
                         oid.equals( surName ) ||
                         oid.equals( pseudonym ) ||
                         oid.equals( title ) ||
                         oid.equals( generationQualifier ) ||
                         oid.equals( streetAddress ) ||
                         oid.equals( telephoneNumber ) ||
                         oid.equals( initials ) ||
                         oid.equals( description ) ||
                         oid.equals( postalCode ) ||
                         oid.equals( serialNumber ) )
                    {
                      valStr = ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString();
                    }
                    else if( oid.equals( postalAddress ) )
                    {
                      PostalAddress tmp;
                      tmp = (PostalAddress)ava.getValue().
                        decodeWith( PostalAddress.getTemplate() );

                      valStr = tmp.toString();

                    }
                    else if( oid.equals( domainComponent ) )
                    {
                      valStr = ((IA5String)ava.getValue().
                            decodeWith(IA5String.getTemplate())).toString();
                    }
                    else if( oid.equals( emailAddress ) )
                    {
                      valStr = ((IA5String)ava.getValue().
                            decodeWith(IA5String.getTemplate())).toString();
                    }
                    else
                    {
                        // Only types that none of the branches above name reach this point, and
                        // they are written as '#' plus hex of their DER encoding.
                        byte[] tmp = ASN1Util.encode( ava.getValue() );
                        valStr = "#" + ByteArrayUtil.toHexString( tmp );
                    }
                    ds.append(valStr);
                }
        }
        s=ds.toString();
        return s;
    }

    /**
     * Searches from the last RDN back to the first and returns the first CN it meets, so with
     * several CN RDNs the one latest in encoding order wins. Returns null when there is none.
     * getSurName, getGivenName and getCountryName below follow the same pattern for their own
     * type.
     */
    public String getCommonName()
        throws InvalidBERException {
        // Returning from inside the loop stops the search at the first match, so no later CN value
        // is decoded.
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
                RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    if ( oid.equals( commonName ) )
                    {
                        return ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString();

                    }
                }
        }
        return null ;
    }

    /**
     * Returns the last surname in encoding order decoded as DirectoryString, or null if the name
     * has none.
     */
    public String getSurName()
        throws InvalidBERException {
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
                RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    if ( oid.equals( surName ) )
                    {
                        return ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString();
                    }
                }
        }
        return null ;

    }

    /**
     * Returns the last givenName in encoding order decoded as DirectoryString, or null if the name
     * has none.
     */
    public String getGivenName()
        throws InvalidBERException {
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
                RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    if ( oid.equals( givenName ) )
                    {
                        return ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString();
                    }
                }
        }
        return null ;

    }

    /**
     * Decodes C as DirectoryString. A PrintableString value, as produced by parseDN, is accepted
     * only if DirectoryString's template matches that tag.
     */
    public String getCountryName()
        throws InvalidBERException {
        for( int i=rdns.size()-1; i >=0 ; i-- ) {
                RDN rdn=(RDN)rdns.elementAt(i);
                for( int j=0; j < rdn.size(); j++ ) {
                    AVA ava=rdn.at(j);
                    OBJECT_IDENTIFIER oid=ava.getOID();
                    if ( oid.equals( countryName ) )
                    {
                        return ((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate())).toString();
                    }
                }
        }
        return null ;

    }


    /**
     * Same output as getFullRFC2253 with ", " as separator, with one difference: postalAddress has
     * no branch here, so it is written as '#' plus hex instead of being decoded.
     */
    public String getExtendedNonInterpretedRFC2253() throws InvalidBERException {

            String s="";
            StringBuffer ds=new StringBuffer();
            for( int i=rdns.size()-1; i >=0 ; i-- ) {
               // hex values are written without escaping
               boolean escBit = true;
               RDN rdn=(RDN)rdns.elementAt(i);
                    for( int j=0; j < rdn.size(); j++ ) {
                        escBit = true;
                        AVA ava=rdn.at(j);
                        OBJECT_IDENTIFIER oid=ava.getOID();
                        if( ds.length() > 0 ) ds.append(", ");
                        ds.append(typeToString(oid));
                        ds.append("=");
                        String valStr = "";
                        if( oid.equals(commonName) ||
                             oid.equals( countryName ) ||
                             oid.equals( organizationName ) ||
                             oid.equals( localityName ) ||
                             oid.equals( stateOrProvinceName ) ||
                             oid.equals( organizationalUnitName ) ||
                             oid.equals( givenName ) ||
                             oid.equals( surName ) ||
                             oid.equals( pseudonym ) ||
                             oid.equals( serialNumber ) )
                        {
                          valStr = ((DirectoryString)ava.getValue().
                                decodeWith(DirectoryString.getTemplate())).toString();
                        }
                        else if( oid.equals( domainComponent ) )
                        {
                          valStr = ((IA5String)ava.getValue().
                                decodeWith(IA5String.getTemplate())).toString();
                        }
                        else
                        {
                            byte[] tmp = ASN1Util.encode( ava.getValue() );
                            valStr = "#" + ByteArrayUtil.toHexString( tmp );
                            // Hex values are left unescaped so the leading '#' stays intact.
                            escBit = false;
                        }
                        if( escBit ) valStr = escapeCharcters(valStr);

                        ds.append(valStr);
                    }
            }
            s=ds.toString();
            return s;
    }

    /**
     * Appends to the given buffer and returns it, so the nested calls build one string.
     * StringBuffer.append(Object) uses the value's toString. Every matching value is decoded as
     * DirectoryString, except DC, which is decoded as IA5String.
     */
    private StringBuffer getRFC2253SupporterWithoutType(StringBuffer str, OBJECT_IDENTIFIER oid)
        throws InvalidBERException
    {
        // Scans in encoding order, not in reverse, and collects every AVA of the one requested
        // type. Values are appended without their labels.
        for( int i=0; i < rdns.size() ; i++ ) {
            RDN rdn=(RDN)rdns.elementAt(i);
            for( int j=0; j < rdn.size(); j++ ) {
                AVA ava=rdn.at(j);
                if ( ava.getOID().equals( oid ) )
                {
                    if( str.length() != 0)
                        str.append(", ");
                    if( oid.equals( domainComponent ) )
                        str.append((IA5String)ava.getValue().
                            decodeWith(IA5String.getTemplate()));
                    else
                        str.append((DirectoryString)ava.getValue().
                            decodeWith(DirectoryString.getTemplate()));
                }
            }
        }
        return str;
    }

    public String getRFC2253WithoutType()
    throws InvalidBERException
    {
        // The innermost call runs first, so types appear in this order: CN, L, ST, O, OU, C,
        // street, DC. For example, [C=GB][O=Example Org][CN=Example User] gives "Example User,
        // Example Org, GB". Types outside the list, such as emailAddress, are left out.
        return getRFC2253SupporterWithoutType(
            getRFC2253SupporterWithoutType(
                getRFC2253SupporterWithoutType(
                    getRFC2253SupporterWithoutType(
                        getRFC2253SupporterWithoutType(
                            getRFC2253SupporterWithoutType(
                                getRFC2253SupporterWithoutType(
                                    getRFC2253SupporterWithoutType(
                                        new StringBuffer( 200 ),
                                        commonName ),
                                    localityName ),
                                stateOrProvinceName ),
                            organizationName ),
                        organizationalUnitName ),
                    countryName ),
                streetAddress ),
            domainComponent ).toString();
    }


    /**
     * Decoder for Name. getTemplate returns a shared instance of it.
     */
    public static class Template
        implements ASN1Template
    {
        /**
         * Matches only the universal SEQUENCE tag. A Name encoded under an implicit tag must be
         * decoded through decode(Tag, InputStream).
         */
        public boolean tagMatch(Tag t) {
            return TAG.equals(t);
        }

        public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException
        {
            return decode(TAG, istream);
        }

        public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws IOException, InvalidBERException
        {
            // Reads a SEQUENCE OF in which each element goes through RDN.Template, then wraps the
            // resulting list without copying it.
            SEQUENCE rdns = (SEQUENCE)
                (new SEQUENCE.OF_Template( new RDN.Template() ) )
                    .decode(implicitTag, istream);

            return new Name(rdns);
        }
    }

    private static final Template templateInstance = new Template();
    /**
     * The only instance state. Every accessor, formatter and encoder reads it, and the
     * constructors are the only places that assign it.
     */
    SEQUENCE rdns;

    /**
     * Method get template for Distinguished Name
     * @return default template instance
     */
    public static Template getTemplate() {
            return templateInstance;
    }

    /**
     * Internal class for Type and Value, dedicated for
     * Distinguished Name
     */
    public static class TypeAndValue {

        /**
         * Holds the type label and the unescaped value of one "type=value" piece produced by
         * generatTypeAndValue.
         */
        private String  type;
        private String  value;

        public TypeAndValue( String type, String value ) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
                return value;
        }
    };


    /**
     * Returns str from its first non-space character on. A string of spaces only, or an empty
     * string, gives "". Only ' ' counts as a space, not tabs.
     */
    protected String trimLeft( String str ) {
        String result = "";

        for( int i=0; i < str.length(); i++ ) {
            String next = str.substring(i,i+1);
            if( !next.equals(" ") ) {
                return str.substring( i, str.length() );
            }
        }
        return result;
    }

    /**
     * Removes trailing spaces but keeps one space that is escaped with a backslash. For example,
     * "a\  " (a, backslash, two spaces) becomes "a\ ".
     */
    protected String trimRight( String str ) {
        String result = "";

        // i is the end index of the candidate result. It only decreases after a trailing space is
        // found, so the loop stops at the first non-space from the right.
        for( int i= str.length(); i > 0;  ) {
            String next = str.substring(i-1,i);
            if( !next.equals(" ") ) {
                return str.substring( 0, i );
            }
            i--;
            // an escaped trailing space is kept
            if( i > 0  && str.substring( i-1, i).equals("\\") ) {
                    // Returns up to and including the space just after the backslash, so the
                    // escape survives for trimAndConvertEscapedChars to turn into a literal space.
                    return str.substring(0,i+1);
            }
        }

        return result;
    }
    /**
     * Trims the value, then resolves backslash escapes and drops unescaped quotes. For example,
     * "\"a,b\"" becomes "a,b", and "x\+y" becomes "x+y".
     */
    protected String trimAndConvertEscapedChars( String tmp ) {

        String              result = "";
        String              escBuf = "";
        boolean             esc = false;

        // Trimming comes first so that an escaped edge space such as "\ " is kept, and only
        // unescaped padding is lost.
        String trimmed = trimRight(trimLeft(tmp));
        for( int i=0; i < trimmed.length(); i++ ) {
            String m = trimmed.substring(i,i+1);
            // esc means the previous character was a backslash, and the current character is
            // either taken literally or begins a hex pair.
            if( esc ) {
                esc = false;
                char[] ch = m.toCharArray();
                // After a backslash, a hex digit starts a two-character hex escape of one UTF-8
                // byte. Consecutive escapes are collected in escBuf and decoded together, so "\2C"
                // becomes ',' and "\C3\A9" becomes 'é'. A hex digit as the last character makes
                // the substring call throw, and generatTypeAndValue reports that as
                // IllegalArgumentException.
                if( ( ch[0] >= '0' && ch[0] <= '9' ) ||
                    ( ch[0] >= 'A' && ch[0] <= 'F' ) ||
                    ( ch[0] >= 'a' && ch[0] <= 'f' ) ) {
                    m += trimmed.substring(i+1,i+2);
                    i++;
                    escBuf += m;
                }
                else {
                    // Any pending hex bytes are decoded before the literal character is added,
                    // which keeps them in their original order.
                    result += utf8( escBuf ) + m;
                    escBuf = "";
                }
            }
            else {
                // A backslash as the last character sets esc, but the loop then ends, so that
                // backslash is dropped from the result.
                if( m.equals("\\") ) {
                    esc = true;
                }
                // unescaped quotes are dropped
                else if( !m.equals("\"") || esc ) {
                    result += utf8( escBuf ) + m;
                    escBuf = "";
                }
            }
        }
        // Flushes hex escapes that run to the end of the value. For example, "\C3\A9" never
        // reaches a literal character and is decoded only here.
        return result + utf8( escBuf );
    }

    /**
     * Decodes the hex pairs of collected "\XX" escapes as UTF-8 bytes.
     */
    private static String utf8( String hex ) {
        // The bytes are decoded with UTF-8, so the collected escapes must form valid UTF-8 to come
        // back as the intended characters.
        return new String( ByteArrayUtil.toByteArray( hex ), java.nio.charset.StandardCharsets.UTF_8 );
    }

    /**
     *
     * @param tmp String with Type and Value
     * @return type and value split at the first '='
     * @throws java.lang.IllegalArgumentException Thrown if
     * the string has no '=' or its value cannot be decoded.
     */
    protected TypeAndValue generatTypeAndValue( String tmp )
        throws IllegalArgumentException
    {
        // Every failure, including the missing '=' below and errors while unescaping, is rethrown
        // as IllegalArgumentException with the original message appended.
        try {

            String typetmp;
            String valtmp;

            // Splits at the first '=' only, so "CN=a=b" gives type "CN" and value "a=b".
            int ind = tmp.indexOf("=");
            if( ind == -1 ){
                throw new IllegalArgumentException("DistinguishName nieprawidłowy." +
                    " Brak znaku \"=\" pomiędzy typem a wartością elementu");
            }
            // The type is trimmed with String.trim, while the value goes through the escape-aware
            // trimming. For example, " O = Example Org " gives type "O" and value "Example Org".
            typetmp     = tmp.substring(0,ind).trim();
            valtmp      = trimAndConvertEscapedChars(tmp.substring(ind+1,tmp.length()));

            return new TypeAndValue( typetmp, valtmp );

        }
        catch( Exception e ) {
            throw new IllegalArgumentException("DistinguishName nieprawidłowy." + e.getMessage());
        }
    }


    /**
     * Used for decoding DistinguishName and creationg its
     * array of elements. Commas in values bounded to " are not separators.
     * @param tmp DistinguishName which will be processed
     * @return array of String with Type and Values
     */
    protected String[] createArrayString( String tmp ) {

        // accountComa is true while inside a double-quoted run. Commas there are kept as part of
        // the value instead of splitting it.
        boolean accountComa = false;
        ArrayList comaPos = new ArrayList();
        for( int i=0; i < tmp.length(); i++ ) {
            String ch = tmp.substring(i, i+1);
            // A quote preceded by a backslash does not toggle the state, so "\"" inside a value
            // does not end a quoted run.
            if( ch.equals("\"") && i > 0 && !tmp.substring(i-1,i).equals("\\")) {
                accountComa = (accountComa)?(false):(true);
            }
            // A comma splits the input unless it is quoted or preceded by a single backslash. A
            // comma preceded by an escaped backslash ("\\,") still splits. For example,
            // "CN=a\,b,O=x" splits only at the second comma.
            if( ch.equals(",") ) {
                if( i > 0 ) {
                    if( !accountComa ) {
                        if( tmp.substring(i-1,i).equals("\\") ) {
                            if( i > 1 ) {
                                if( tmp.substring(i-2,i-1).equals( "\\" ) ) {
                                    comaPos.add(new Integer(i));
                                }
                            }
                            else {
                                comaPos.add(new Integer(i));
                            }
                        }
                        else {
                            comaPos.add(new Integer(i));
                        }
                    }
                }
                else {
                    comaPos.add(new Integer(i));
                }
            }
        }

        // Cuts the input between recorded comma positions. Adjacent commas give empty pieces,
        // which later fail in generatTypeAndValue for lack of '='.
        ArrayList dnel = new ArrayList();
        int  st = 0;
        for( int i=0; i < comaPos.size(); i++ ) {
            dnel.add( tmp.substring( st, ((Integer)(comaPos.get(i))).intValue() ) );
            st = ((Integer)(comaPos.get(i))).intValue()+1;
        }
        // The tail after the last comma is always added, so an input without commas gives a single
        // piece and an empty input gives one empty piece.
        dnel.add( tmp.substring( st, tmp.length() ) );

        return (String[])(dnel.toArray(new String[ dnel.size() ] ));
    }

    private OBJECT_IDENTIFIER getOIDForType(String type) throws IllegalArgumentException
    {
        // Only the first character is tested, so a value like "2foo" is passed to the
        // OBJECT_IDENTIFIER constructor rather than being looked up by name.
        String first = type.substring(0, 1);
        try{
            Integer.parseInt(first);
            return new OBJECT_IDENTIFIER(type);
        } catch (NumberFormatException nfe) {
            // type is a name, not a dotted OID
        }

        // Labels are compared without regard to case, so "cn", "Cn" and "CN" all map to
        // commonName.
        if( type.equalsIgnoreCase("CN") ) //Common Name
        {
            return commonName;
        }
        else if( type.equalsIgnoreCase("C") )   //Country Name
        {
            return Name.countryName;
        }
        else if( type.equalsIgnoreCase("DC") )  //DomainComponent
        {
            return Name.domainComponent;
        }
        else if( type.equalsIgnoreCase("givenName") )
        {
            return Name.givenName;
        }
        else if( type.equalsIgnoreCase("L") )   //Locality Name
        {
            return Name.localityName;
        }
        else if( type.equalsIgnoreCase("OU") )  //Organization Unit Name
        {
            return Name.organizationalUnitName;
        }
        else if( type.equalsIgnoreCase("O") )    //Organization Name
        {
            return Name.organizationName;
        }
        else if( type.equalsIgnoreCase("postalAddress") )
        {
            return Name.postalAddress;
        }
        else if( type.equalsIgnoreCase("pseudonym") )
        {
            return Name.pseudonym;
        }
        else if( type.equalsIgnoreCase("serialNumber") )
        {
            return Name.serialNumber;
        }
        else if( type.equalsIgnoreCase("ST") ||     //State or Province Name
                 type.equalsIgnoreCase("S")   )
        {
            // Both "ST" and "S" map to stateOrProvinceName, while typeToString always prints "ST".
            return Name.stateOrProvinceName;
        }
        else if( type.equalsIgnoreCase("surname") )
        {
            return Name.surName;
        }
        else if( type.equalsIgnoreCase("emailAddress") )
        {
            return emailAddress;
        }
        else
        {
            throw new IllegalArgumentException( "DistinguishName nieprawidłowy." +
                " Element " + type + " niezidentyfikowany");
        }
    }

    /**
     * Convenience entry point. The empty Name is used only to reach parseDN, which builds and
     * returns a separate Name.
     */
    public static Name createName( String str )
    {
        return (new Name()).parseDN( str );
    }

    /**
     *
     * @param tmp DistinguishName which will be processed
     * @throws java.lang.IllegalArgumentException Thrown if
     * after decoding Distinguished Name is invalid
     */
    public Name parseDN( String tmp ) {
        // Parses a string into a Name and does not modify this instance. Any failure during
        // parsing is rethrown as IllegalArgumentException.
        try {
            // Each piece becomes its own RDN, appended in input order. Since the RFC 2253
            // formatters print in reverse, parsing their output reverses the encoding order:
            // "CN=a,C=GB" is encoded as [CN][C].
            Name    name = new Name();

            // Splitting happens before unescaping, so escaped and quoted commas are still present
            // at this point and are resolved later by generatTypeAndValue.
            String []           dnel  =
                createArrayString(tmp);

            for( int i=0; i<dnel.length; i++ ) {
                TypeAndValue typeAndValue = generatTypeAndValue(dnel[i]);
                OBJECT_IDENTIFIER oid = getOIDForType(typeAndValue.getType());
                AVA ava;
                // A value starting with '#' is hex of a DER encoding and is stored as ANY, keeping
                // its own tag. Any other value is stored as IA5String for DC and emailAddress,
                // as PrintableString for C, and as UTF8String for other types.
                if ( typeAndValue.getValue().startsWith("#") )
                {
                    String hexStr = typeAndValue.getValue().substring
                        (1, typeAndValue.getValue().length() );
                    byte[] der = ByteArrayUtil.toByteArray(hexStr);
                    ANY any = (ANY)ASN1Util.decode( ANY.getTemplate(), der );

                    ava = new AVA(oid, any);
                }
                else if( oid.equals( domainComponent ) || oid.equals( emailAddress ) )
                {
                    ava=new AVA(oid, new IA5String( typeAndValue.getValue()) );
                }
                else if( oid.equals( countryName ) )
                {
                    ava=new AVA(oid, new PrintableString( typeAndValue.getValue()) );
                }
                else
                {
                    ava=new AVA(oid, new UTF8String( typeAndValue.getValue()) );
                }

                // A single-valued RDN is created even if the input string used '+' to join several
                // attributes, because '+' is not treated as a separator.
                name.addElement(new RDN(ava));
            }
            return name;
        }
  catch( Exception e )  {
            throw new IllegalArgumentException("DistinguishName nieprawidłowy." +
            e.getMessage());
        }
    }

    /**
     * Compares only in one direction. Every AVA in the argument must find a matching value in this
     * Name, but extra AVAs in this Name are not checked. Value comparison ignores case.
     */
    public boolean isTheSame( Name name )
    throws InvalidBERException
    {
        boolean result = true;

        // found belongs to one RDN of the argument. It becomes true once any AVA of that RDN has
        // matched, so an RDN none of whose AVAs share a type with this Name returns false.
        for( int i=0; i < name.size(); i++ )
        {
            boolean found = false;
                RDN nameRDN = name.elementAt(i);
                for( int n=0; n < nameRDN.size(); n++ )
                {
                    AVA nameAVA = nameRDN.at(n);
                    for( int j=0; j < rdns.size(); j++ )
                    {
                        RDN rdn=(RDN)rdns.elementAt(j);
                        for( int k=0; k < rdn.size(); k++ )
                        {
                            AVA ava=rdn.at(k);
                            // For each RDN of this Name, the break stops at the first AVA with the
                            // same type, but the j loop continues. Each RDN in this Name that
                            // holds the type must therefore match, or the method returns false.
                            if( ava.getOID().equals(nameAVA.getOID()) )
                            {
                                String pVal="";
                                String nVal="";
                                if ( ava.getOID().equals( commonName ) ||
                                     ava.getOID().equals( countryName ) ||
                                     ava.getOID().equals( organizationName )||
                                     ava.getOID().equals( localityName ) ||
                                     ava.getOID().equals( stateOrProvinceName ) ||
                                     ava.getOID().equals( organizationalUnitName ) ||
                                     ava.getOID().equals( givenName ) ||
                                     ava.getOID().equals( surName ) ||
                                     ava.getOID().equals( pseudonym ) ||
                                     ava.getOID().equals( serialNumber ))
                                {
                                    DirectoryString ds2 = (DirectoryString)
                                    ava.getValue().
                                        decodeWith(
DirectoryString.getTemplate() );
                                    DirectoryString ds1 = (DirectoryString)
                                    nameAVA.getValue().
                                        decodeWith(
DirectoryString.getTemplate() );
                                    nVal = ds1.toString();
                                    pVal = ds2.toString();
                                }
                                else
                                {
                                    // Types not decoded as DirectoryString are compared by the hex
                                    // of their full DER encoding. An IA5String "a" and a
                                    // UTF8String "a" therefore differ because their tags differ.
                                    pVal =
                                    "#" + ByteArrayUtil.toHexString( ASN1Util.encode( ava.getValue() ) );

                                    nVal =
                                    "#" + ByteArrayUtil.toHexString( ASN1Util.encode( nameAVA.getValue() ) );
                                }
                                // the first element of the same type in each RDN must match
                                if ( !pVal.equalsIgnoreCase(nVal) )
                                {
                                    return false;
                                }
                                found = true;
                                break;
                            }
                        }
                    }
                // found only becomes true after a successful comparison, because a mismatch
                // returns false straight away.
                if ( !found )
                    return false;
            }
        }
        return result;
    }

/*
 * Test the parsing of Name and encoding
 */
    public static void main(String[] args) {
        // With no arguments it builds O and CN as PrintableString and writes the DER to standard
        // output. With a file argument it decodes a Name from that file and prints the first AVA
        // of each RDN.
        try {
            if (args.length == 0) {
                Name n = new Name();

                OBJECT_IDENTIFIER oid1 = new OBJECT_IDENTIFIER
                            ( new long[] {2,5,4,10} );
                AVA ava = new AVA(oid1, new PrintableString("Netscape"));
                n.addElement(ava);
                OBJECT_IDENTIFIER oid2 = new OBJECT_IDENTIFIER
                            ( new long[] {2,5,4,3} );
                AVA ava2 = new AVA(oid2, new PrintableString("moi"));
                n.addElement(ava2);
                n.encode(System.out);
            } else {
                BufferedInputStream bis =
                    new BufferedInputStream(new FileInputStream(args[0]));
                // decode(InputStream) expects the universal SEQUENCE tag at the start of the file.
                Name n = (Name)(new Template()).decode(bis);
                System.out.println("Got name.");
                for(int i=0; i<n.size(); i++) {
                    RDN rdn = n.elementAt(i);
                    AVA ava = rdn.at(0);
                    // Re-decodes the value's encoding as PrintableString, so each RDN's first
                    // value is assumed to be of that type. Any exception ends the run and its
                    // stack trace is printed.
                    PrintableString ps = (PrintableString)(
                        new PrintableString.Template()).decode(new
                        ByteArrayInputStream(ava.getValue().getEncoded()));
                        System.out.println("OID: "+ava.getOID() + ", String: "
                        +ps);
                }
                System.out.println("End of name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
