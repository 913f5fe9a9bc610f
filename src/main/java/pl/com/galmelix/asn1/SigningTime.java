/*
 * Represents a time that is either a UTCTime or a GeneralizedTime, as an ASN.1 CHOICE, and encodes
 * or decodes it with JSS. The constructor stores the value in the field that matches the type
 * code. getValue, getTag, toDate and encode each use whichever field is non-null, checking utcTime
 * first. The Template decodes a CHOICE of the two types and maps the tag it found back to the
 * matching type code.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;

/**
 * The ASN.1 type <code>Time</code>.
 */
public class SigningTime implements ASN1Value {
    private int type;
    public static final int UTC_TIME = 0;
    public static final int GENERALIZED_TIME = 1;

    private UTCTime utcTime = null;
    private GeneralizedTime generalizedTime = null;


    /**
     * A type other than UTC_TIME or GENERALIZED_TIME leaves both fields null. The value must be of
     * the class the type names, otherwise the cast throws ClassCastException.
     */
    public SigningTime (int type, ASN1Value value)   {
        this.type = type;
        if (type == UTC_TIME)
            utcTime = (UTCTime)value;
        else if(type == GENERALIZED_TIME)
            generalizedTime = (GeneralizedTime)value;
    }

    public int getType()  {
        return type;
    }

    public ASN1Value getValue()   {
        if (utcTime != null)
            return utcTime;
        else
            return generalizedTime;
    }

///////////////////////////////////////////
// ASN1Value methods
///////////////////////////////////////////

    public void encode(OutputStream ostream) throws IOException    {
        getValue().encode(ostream);
    }

    /**
     * A CHOICE carries the tag of its chosen alternative, so the implicit tag is ignored and the
     * value is written with its own tag.
     */
    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException      {
        encode(ostream);
    }

///////////////////////////////////////////
// Template
///////////////////////////////////////////

    public static Template getTemplate()    {
        return templateInstance;
    }

    private static final Template templateInstance = new Template();

    public static class Template implements ASN1Template    {
        /**
         * The choice.
         */
        private CHOICE.Template choicet = new CHOICE.Template();

        public Template()    {
            choicet.addElement(UTCTime.getTemplate());
            choicet.addElement(GeneralizedTime.getTemplate());
        }

        /**
         * Delegates to the CHOICE template, which matches either the UTCTime tag or the
         * GeneralizedTime tag.
         */
        public boolean tagMatch(Tag tag)    {
            return choicet.tagMatch(tag);
        }

        public ASN1Value decode(InputStream istream) throws
            IOException, InvalidBERException    {
            CHOICE ch = (CHOICE)choicet.decode(istream);
            // The CHOICE reports the tag of the alternative it decoded, and that tag selects the
            // type code; for example, a UTCTime input gives UTC_TIME.
            Tag tag = ch.getTag();

            if (tag.equals(UTCTime.TAG))
            {
                return new SigningTime(UTC_TIME, ch.getValue());
            }
            else if(tag.equals(GeneralizedTime.TAG))
            {
                return new SigningTime(GENERALIZED_TIME, ch.getValue());
            }   //Oh no!  Shouldn't ever happen
            return null;
        }
        /**
         * Ignores the implicit tag for the same reason encode does.
         */
        public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws IOException, InvalidBERException    {
            return decode(istream);
        }
    }

    
    public Date toDate()
    {
        if (utcTime != null)
        {
        	return utcTime.toDate();
        }
        return generalizedTime.toDate();
    }

	/**
	 * Returns the tag of the value actually held instead of a fixed tag, because this type is a
	 * CHOICE.
	 */
	public Tag getTag() {
		if (utcTime != null)
        {
        	return UTCTime.TAG;
        }
        return GeneralizedTime.TAG;
	}
}
