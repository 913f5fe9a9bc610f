/*
 * Holds a nine-field ASN.1 SEQUENCE record built from JSS values and converts it in both
 * directions. encode writes the fields to a stream in declared order, the nested Template decodes
 * the same layout into a new instance, and encodeFromXML fills one from an XML-bound object of the
 * same shape. The full constructor, which decode and encodeFromXML both use, builds the sequence
 * once. The no-argument constructor leaves it null, so encode assembles a new sequence from the
 * fields on each call. The Template's element order must match the order in which fields are
 * added, because decode reads them back by position.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.CommonUtils;

/**
 * <pre>
 * SELSInfo ::= SEQUENCE {
 *  wersja                INTEGER,
 *  numerSeryjnyUkladu    PrintableString,
 *  nazwaUczelni          UTF8String,
 *  nazwiskoStudenta      SEQUENCE OF UTF8String,
 *  imionaStudenta        SEQUENCE OF UTF8String,
 *  numerAlbumu           PrintableString,
 *  numerEdycji           PrintableString,
 *  numerPesel            PrintableString,
 *  dataWaznosci          GeneralizedTime
 * }
 * </pre>
 */
public class SELSInfo implements ASN1Value {

    /**
     * Built only by the full constructor and then written by encode as is. The setters clear it,
     * so encode then builds the sequence from the current fields, as after the no-argument
     * constructor.
     */
    SEQUENCE sequence;
    
    /**
     * No setter exists for this field, so only the full constructor or decoding replaces the
     * starting value.
     */
    private INTEGER wersja = new INTEGER(1); //na versji 1
    
    /**
     * These stay null until the full constructor or a setter assigns them, and encode adds each
     * one to the sequence as it stands.
     */
    private PrintableString numerSeryjnyUkladu = null;
    private UTF8String nazwaUczelni = null;
    /**
     * Holds UTF8String elements, which matches the SEQUENCE OF UTF8String template and the cast in
     * getNazwiskoStudentaList; imionaStudenta follows the same rule.
     */
    private SEQUENCE nazwiskoStudenta = null;
    private SEQUENCE imionaStudenta = null;
    private PrintableString numerAlbumu = null;
    private PrintableString numerEdycji = null;
    private PrintableString numerPesel = null;
    private GeneralizedTime dataWaznosci = null;
    
    /**
     * Konstruktor pusty
     */
    public SELSInfo()
    {
        
    }
    
    /**
     * 
     * @param konstruktor z mozliwoscia ustawienia wszystkich pol klasy
     */
    public SELSInfo(INTEGER wersja, PrintableString numerSeryjnyUkladu,
                    UTF8String nazwaUczelni, SEQUENCE nazwiskoStudenta,
                    SEQUENCE imionaStudenta,PrintableString numerAlbumu,
                    PrintableString numerEdycji, PrintableString numerPesel,
                    GeneralizedTime dataWaznosci)
    {
        this.wersja = wersja;
        this.numerSeryjnyUkladu = numerSeryjnyUkladu;
        this.nazwaUczelni = nazwaUczelni;
        this.nazwiskoStudenta = nazwiskoStudenta;
        this.imionaStudenta = imionaStudenta;
        this.numerAlbumu = numerAlbumu;
        this.numerEdycji = numerEdycji;
        this.numerPesel = numerPesel;
        this.dataWaznosci = dataWaznosci;
        

        // Built from the arguments here, so every later encode writes exactly these values until a
        // setter changes one.
        sequence = new SEQUENCE();
        sequence.addElement(wersja);
        sequence.addElement(numerSeryjnyUkladu);
        sequence.addElement(nazwaUczelni);
        sequence.addElement(nazwiskoStudenta);
        sequence.addElement(imionaStudenta);
        sequence.addElement(numerAlbumu);
        sequence.addElement(numerEdycji);
        sequence.addElement(numerPesel);
        sequence.addElement(dataWaznosci);
        
    }

///////////////////////////////////////////
// ASN1Value methods
///////////////////////////////////////////

    private SEQUENCE createSeuence()
    {
        // Builds a new sequence from the current fields on each call. The order of addElement
        // calls must match the order in the Template constructor, or decoding would place values
        // into the wrong fields.
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(wersja);
        sequence.addElement(numerSeryjnyUkladu);
        sequence.addElement(nazwaUczelni);
        sequence.addElement(nazwiskoStudenta);
        sequence.addElement(imionaStudenta);
        sequence.addElement(numerAlbumu);
        sequence.addElement(numerEdycji);
        sequence.addElement(numerPesel);
        sequence.addElement(dataWaznosci);
        
        return sequence;
    }
    
    /**
     * Both encode paths write a SEQUENCE, so the tag reported here and the tag matched by the
     * Template are both the universal SEQUENCE tag.
     */
    private static final Tag TAG = SEQUENCE.TAG;
   
    public Tag getTag()
    {
        return TAG;
    }

    public void encode(OutputStream ostream) throws IOException
    {
       // A null sequence means the object came from the no-argument constructor or a setter has
       // run, so the encoding is built from the fields instead.
       if(sequence!= null)
       {
         sequence.encode(ostream);
       }else
       {
           createSeuence().encode(ostream);
       }
    }

    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException
    {
        // Makes the same choice as encode(OutputStream), but writes the outer sequence under the
        // caller's implicit tag instead of the SEQUENCE tag.
        if (sequence != null)
        {
            sequence.encode(implicitTag, ostream);
        }
        else
        {
        	createSeuence().encode(implicitTag,ostream);   
        }
    }

///////////////////////////////////////////
// Template
///////////////////////////////////////////

    private static final Template templateInstance = new Template();
    /**
     * Returns one shared Template that is created when the class loads and holds only the fixed
     * element layout.
     */
    public static Template getTemplate()
    {
        return templateInstance;
    }

    /**
     * A class which is able to decode a DER-encoded SELS Info. Will be
     * returned if you call <code>SELSInfo.getTemplate()</code>. Will return
     * a SELSInfo.
     */
    public static class Template implements ASN1Template
    {
        /**
         * Describes the nine-element layout. Every element is added as required, so each keeps a
         * fixed index from 0 to 8, and decode depends on that.
         */
        private SEQUENCE.Template seqt = new SEQUENCE.Template();

        public Template()
        {
            seqt.addElement(INTEGER.getTemplate());
            
            seqt.addElement(PrintableString.getTemplate());
            seqt.addElement(UTF8String.getTemplate());
            // Positions 3 and 4 decode as SEQUENCE OF UTF8String, which yields SEQUENCE values
            // whose elements the list getters cast to UTF8String.
            seqt.addElement (new SEQUENCE.OF_Template (UTF8String.getTemplate ()));
            seqt.addElement (new SEQUENCE.OF_Template (UTF8String.getTemplate ()));
            seqt.addElement(PrintableString.getTemplate());
            seqt.addElement(PrintableString.getTemplate());
            seqt.addElement(PrintableString.getTemplate());
            
            seqt.addElement(GeneralizedTime.getTemplate());
            
        }

       /**
        * Accepts only the universal SEQUENCE tag, so a value written under an implicit tag is not
        * matched here, although decode(Tag, InputStream) can still read it when given that tag.
        */
       public boolean tagMatch(Tag tag)
        {
            return TAG.equals(tag);
        }

       public ASN1Value decode(InputStream istream) throws
                    InvalidBERException, IOException
        {
            // Passes the SEQUENCE tag on as the expected outer tag.
            return decode(TAG, istream);
        }

       public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException
        {
            // The SEQUENCE template decodes all nine elements. i then starts at 0 and advances
            // once per read, so the casts below must stay in the same order as the template; the
            // last read uses index 8.
            SEQUENCE sequence = (SEQUENCE) seqt.decode(implicitTag, istream);
            int i=0;
            
            INTEGER wersja = (INTEGER) sequence.elementAt(i++); //ustawiam wersje

            PrintableString numerSeryjnyUkladu = (PrintableString) sequence.elementAt(i++);

            UTF8String nazwaUczelni = (UTF8String) sequence.elementAt(i++);

            SEQUENCE nazwiskoStudenta = (SEQUENCE) sequence.elementAt(i++);
            SEQUENCE imionaStudenta = (SEQUENCE) sequence.elementAt(i++);
            
            PrintableString numerAlbumu = (PrintableString) sequence.elementAt(i++);
            PrintableString numerEdycji = (PrintableString) sequence.elementAt(i++);
            PrintableString numerPesel = (PrintableString) sequence.elementAt(i++);
            
            GeneralizedTime dataWaznosci = (GeneralizedTime) sequence.elementAt(i++);

            // Uses the full constructor, so the decoded object carries a prebuilt sequence and
            // re-encodes exactly the decoded values until a setter runs.
            return new SELSInfo(wersja,numerSeryjnyUkladu,nazwaUczelni,nazwiskoStudenta,imionaStudenta,
            					numerAlbumu, numerEdycji, numerPesel, dataWaznosci);
        }
    }
    
    
    //gettery i settery
    
    /**
     * @return the dataWaznosci
     */
    public GeneralizedTime getDataWaznosci()
    {
        return dataWaznosci;
    }

    /**
     * @param dataWaznosci the dataWaznosci to set
     */
    public void setDataWaznosci(GeneralizedTime dataWaznosci)
    {
        this.dataWaznosci = dataWaznosci;
        // Without this, the next encode would still write the sequence built by the full
        // constructor and would drop the new value.
        sequence = null;
    }

    /**
     * @return the imionaStudenta
     */
    public SEQUENCE getImionaStudenta()
    {
        return imionaStudenta;
    }

    /**
     * @param imionaStudenta the imionaStudenta to set
     */
    public void setImionaStudenta(SEQUENCE imionaStudenta)
    {
        this.imionaStudenta = imionaStudenta;
        sequence = null;
    }

    /**
     * @return the nazwaUczelni
     */
    public UTF8String getNazwaUczelni()
    {
        return nazwaUczelni;
    }

    /**
     * @param nazwaUczelni the nazwaUczelni to set
     */
    public void setNazwaUczelni(UTF8String nazwaUczelni)
    {
        this.nazwaUczelni = nazwaUczelni;
        sequence = null;
    }

    /**
     * @return the nazwiskoStudenta
     */
    public SEQUENCE getNazwiskoStudenta()
    {
        return nazwiskoStudenta;
    }

    /**
     * @param nazwiskoStudenta the nazwiskoStudenta to set
     */
    public void setNazwiskoStudenta(SEQUENCE nazwiskoStudenta)
    {
        this.nazwiskoStudenta = nazwiskoStudenta;
        sequence = null;
    }

    /**
     * @return the numerAlbumu
     */
    public PrintableString getNumerAlbumu()
    {
        return numerAlbumu;
    }

    /**
     * @param numerAlbumu the numerAlbumu to set
     */
    public void setNumerAlbumu(PrintableString numerAlbumu)
    {
        this.numerAlbumu = numerAlbumu;
        sequence = null;
    }

    /**
     * @return the numerEdycji
     */
    public PrintableString getNumerEdycji()
    {
        return numerEdycji;
    }

    /**
     * @param numerEdycji the numerEdycji to set
     */
    public void setNumerEdycji(PrintableString numerEdycji)
    {
        this.numerEdycji = numerEdycji;
        sequence = null;
    }

    /**
     * @return the numerPesel
     */
    public PrintableString getNumerPesel()
    {
        return numerPesel;
    }

    /**
     * @param numerPesel the numerPesel to set
     */
    public void setNumerPesel(PrintableString numerPesel)
    {
        this.numerPesel = numerPesel;
        sequence = null;
    }

    /**
     * @return the numerSeryjnyUkladu
     */
    public PrintableString getNumerSeryjnyUkladu()
    {
        return numerSeryjnyUkladu;
    }

    /**
     * @param numerSeryjnyUkladu the numerSeryjnyUkladu to set
     */
    public void setNumerSeryjnyUkladu(PrintableString numerSeryjnyUkladu)
    {
        this.numerSeryjnyUkladu = numerSeryjnyUkladu;
        sequence = null;
    }

    /**
     * @return the wersja
     */
    public INTEGER getWersja()
    {
        return wersja;
    }
    
    /**
     * Needs nazwiskoStudenta to be set. Copies its elements into a new array of the same size,
     * casting each one to UTF8String, so an empty sequence gives an empty array.
     */
    public UTF8String[] getNazwiskoStudentaList()
    {
    	UTF8String[] list = new UTF8String[nazwiskoStudenta.size()];
    	
    	for(int i=0;i<list.length;i++)
    	{
    		list[i]=(UTF8String)nazwiskoStudenta.elementAt(i);
    	}
    	return list;
    }

    /**
     * Works the same way as getNazwiskoStudentaList, but reads imionaStudenta, which must be set
     * first.
     */
    public UTF8String[] getImionaStudentaList()
    {
    	UTF8String[] list = new UTF8String[imionaStudenta.size()];
    	
    	for(int i=0;i<list.length;i++)
    	{
    		list[i]=(UTF8String)imionaStudenta.elementAt(i);
    	}
    	return list;
    }
    
    public static void main(String []arg) throws Exception
    {
    }
    
    /**
     * Metoda do kodowania Vo na podstawie xmlowej klasy
     * @param elsInfo
     * @return zakodowaną klasę
     * @throws CharConversionException 
     * @throws ParseException 
     */
    public static SELSInfo encodeFromXML(pl.com.galmelix.xml.els.SELSInfo elsInfo) throws CharConversionException, ParseException
    {

    	// Wraps each XML value in the matching ASN.1 type. The CharConversionException declared
    	// here reaches the caller when a string cannot be held by the string type it is wrapped
    	// in.
    	INTEGER wersja = new INTEGER(elsInfo.getWersja().getValue());
    	PrintableString numerSeryjnyUkladu = new PrintableString(elsInfo.getNumerSeryjnyUkladu().getValue());
    	
    	UTF8String nazwaUczelni = new UTF8String(elsInfo.getNazwaUczelni().getValue());
    	SEQUENCE nazwiskoStudenta = new SEQUENCE();
    	
    	// Copies each entry of the XML array into the SEQUENCE in order, so two entries give a
    	// two-element SEQUENCE and an empty array gives an empty one.
    	for (int i = 0; i< elsInfo.getNazwiskoStudenta().length ;i++)
    	{
    		nazwiskoStudenta.addElement(new UTF8String(elsInfo.getNazwiskoStudenta()[i].getValue()));
    	}
    	
    	
    	SEQUENCE imionaStudenta = new SEQUENCE();
    	
    	for (int i = 0; i< elsInfo.getImionaStudenta().length ;i++)
    	{
    		imionaStudenta.addElement(new UTF8String(elsInfo.getImionaStudenta()[i].getValue()));
    	}
    	
    	PrintableString numerAlbumu = new PrintableString(elsInfo.getNumerAlbumu().getValue());
    	PrintableString numerEdycji = new PrintableString(elsInfo.getNumerEdycji().getValue());
    	PrintableString numerPesel = new PrintableString(elsInfo.getNumerPesel().getValue());
    	// The XML date is first turned into a string by CommonUtils.convertDateToGMTString, and
    	// the GeneralizedTime is built from that string.
    	GeneralizedTime dataWaznosci = new GeneralizedTime(CommonUtils.convertDateToGMTString(elsInfo.getDataWaznosci().getValue()));
    	
		// Uses the full constructor, so the result encodes from its prebuilt sequence.
		return new SELSInfo(wersja,numerSeryjnyUkladu,nazwaUczelni,nazwiskoStudenta,imionaStudenta, numerAlbumu, numerEdycji, numerPesel, dataWaznosci);
    }
}
