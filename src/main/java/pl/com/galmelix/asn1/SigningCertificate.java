/*
 * Wraps a SEQUENCE of ESSCertID values as the only element of an outer SEQUENCE and encodes or
 * decodes that structure with JSS. The constructor places the certs sequence inside the outer one,
 * and both encode methods write the outer sequence. The Template decodes an outer sequence holding
 * one SEQUENCE OF ESSCertID and passes that inner sequence back to the constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SigningCertificate implements ASN1Value {

	/**
	 * This is the outer wrapper written by both encode methods, and it is filled in the
	 * constructor.
	 */
	private SEQUENCE sequence = new SEQUENCE();
	private SEQUENCE certs;

	public SigningCertificate (SEQUENCE certs)
	{
		sequence.addElement(certs);
		this.certs = certs;
	}

	public SEQUENCE getCerts ()
	{
		return certs;
	}

	public void setCerts (SEQUENCE certs)
	{
		this.certs = certs;
	}

	/**
	 * Casts each element of certs to ESSCertID into a new array of the same length. Decoded values
	 * fit this cast because the template reads them with the ESSCertID template.
	 */
	public ESSCertID[] getCertList ()
	{
		ESSCertID[] list = new ESSCertID[certs.size()];
		for (int i=0; i<list.length; i++)    {
			list[i] = (ESSCertID) certs.elementAt(i);
		}
		return list;
	}
///////////////////////////////////////////
// ASN1Value methods
///////////////////////////////////////////

	private static final Tag TAG = SEQUENCE.TAG;

	public Tag getTag()
	{
		return TAG;
	}

	public void encode(OutputStream ostream) throws IOException
	{
		sequence.encode(ostream);
	}

	public void encode(Tag implicitTag, OutputStream ostream) throws IOException
	{
		sequence.encode(implicitTag, ostream);
	}

///////////////////////////////////////////
// Template
///////////////////////////////////////////

	private static final Template templateInstance = new Template();
	public static Template getTemplate()
	{
		return templateInstance;
	}

	/**
	 * A class which is able to decode a DER-encoded Signing Cert. Will be
	 * returned if you call <code>SigningCertificate.getTemplate()</code>.
	 * Will return a SigningCertificate.
	 */
	public static class Template implements ASN1Template    {
		private SEQUENCE.Template seqt = new SEQUENCE.Template();

		public Template()   {
			SEQUENCE.OF_Template certst = new SEQUENCE.OF_Template(ESSCertID.getTemplate());
			seqt.addElement(certst);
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
			SEQUENCE s = (SEQUENCE) seqt.decode(implicitTag, istream);

			// Element 0 is the decoded SEQUENCE OF ESSCertID; the constructor wraps it again in a
			// new outer sequence.
			SEQUENCE ss = (SEQUENCE)s.elementAt(0);
			return new SigningCertificate(ss);
		}
	}
}
