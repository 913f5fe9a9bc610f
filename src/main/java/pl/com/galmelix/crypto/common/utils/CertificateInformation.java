/*
 * Turns a DER-encoded certificate into an ordered array of display rows, each holding a localized
 * label, a short value and a longer extra value. getFullCertificateInformation decodes the
 * certificate with JSS and appends rows in a fixed order: version, serial, algorithm, issuer,
 * validity, subject, public key, any present extensions, then a SHA-1 fingerprint. Any failure
 * replaces the whole result with one error row carrying the stack trace.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CertificateInformation
{
	/**
	 * Row kinds kept in type. Rows built here stay STANDARD_VALUE except the fingerprint, which is
	 * marked CALCULATED_VALUE.
	 */
	public static final int STANDARD_VALUE = 0;
	public static final int EXTENSION = 1;
	public static final int EXTENSION_CRITICAL = 2;
	public static final int CALCULATED_VALUE = 3;

	/**
	 * key is the label. value is the short text and extraValue the fuller form, such as the full
	 * issuer name, the hex key bytes or a stack trace.
	 */
	private String key;
	private String value;
	private String extraValue;
	private int type = STANDARD_VALUE;

	public CertificateInformation(String key, String value, String extraValue)
	{
		this.key = key;
		this.value = value;
		this.extraValue = extraValue;
	}

	public String getExtraValue()
	{
		return extraValue;
	}

	public void setExtraValue(String extraValue)
	{
		this.extraValue = extraValue;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Exceptions are caught rather than thrown, so callers get rows either way and can tell
	 * failure only by the error label.
	 */
	public static CertificateInformation[] getFullCertificateInformation(byte[] certBytes)
	{
		CertificateInformation[] ci = null;
		try
		{
			String s = null;
			ArrayList<CertificateInformation> list = new ArrayList<CertificateInformation>();

			Certificate certificate = (Certificate)ASN1Util.decode(Certificate.getTemplate(), certBytes);

			int version = certificate.getInfo().getVersion().getNumber();
			// The ASN.1 version field counts from zero, so a stored 2 becomes "V3".
			s = "V"+(version+1);
			list.add(new CertificateInformation(MessageManager.getMessage("VERSION"), s, s));

			// The serial comes out as two's-complement bytes, so a positive serial whose top bit
			// is set starts with a 00 byte.
			byte[] sn = certificate.getInfo().getSerialNumber().toByteArray();
			s = "";
			for(int i=0 ; i<sn.length ; i++)
			{
				// Bytes are signed, and adding 256 maps them to 0..255. For example, -1 becomes
				// 255, "ff", and 10 becomes "a", padded to "0a". Every pair is followed by a
				// space, including the last.
				int a = sn[i];
				if(a<0) a = a+256;
				String t = Integer.toHexString(a);
				if(t.length()<2) t = "0"+t;
				s += t+" ";
			}
			list.add(new CertificateInformation(MessageManager.getMessage("HEX_SERIAL_NUMBER"), s, s));

			String serialNumber = certificate.getInfo().getSerialNumber().toString();
			list.add(new CertificateInformation(MessageManager.getMessage("SERIAL_NUMBER"), serialNumber, serialNumber));


			s = "";

			org.mozilla.jss.asn1.OBJECT_IDENTIFIER signatureAlgorithm = ASN1Utils.getAlgId(certificate).getOID();
			String textSignatureAlgorithm = SupportedSignatureAlgorithm.getFromOID(signatureAlgorithm).name();
			list.add(new CertificateInformation(MessageManager.getMessage("SIGNATURE_ALGORITHM"), textSignatureAlgorithm, textSignatureAlgorithm));


			String textIssuerShort = certificate.getInfo().getIssuer().getRFC2253();
			String textIssuerFull = certificate.getInfo().getIssuer().getFullRFC2253();
			// The short RFC 2253 form goes to value and the full form to extraValue. The subject
			// row below does the same.
			list.add(new CertificateInformation(MessageManager.getMessage("ISSUER"), textIssuerShort, textIssuerFull));

			s = CommonUtils.convertDateToLocalString(certificate.getInfo().getNotBefore());
			list.add(new CertificateInformation(MessageManager.getMessage("VALID_FROM"), s, s));

			s = CommonUtils.convertDateToLocalString(certificate.getInfo().getNotAfter());
			list.add(new CertificateInformation(MessageManager.getMessage("VALID_TO"), s, s));

			String textSubjectShort = certificate.getInfo().getSubject().getRFC2253();
			String textSubjectFull = certificate.getInfo().getSubject().getFullRFC2253();
			list.add(new CertificateInformation(MessageManager.getMessage("SUBJECT"), textSubjectShort, textSubjectFull));



			String algorithmName = certificate.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			// getEncoded yields the whole SubjectPublicKeyInfo structure, which is the input
			// X509EncodedKeySpec expects.
			byte[] publicKeyRaw = certificate.getInfo().getSubjectPublicKeyInfo().getEncoded();
			if(algorithmName.equalsIgnoreCase("RSA"))
			{
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyRaw);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				RSAPublicKey rsaPublickKey = (RSAPublicKey)keyFactory.generatePublic(keySpec);
				// Only RSA keys get a size suffix, such as "RSA (2048)". Other algorithms keep the
				// bare name.
				algorithmName += " ("+rsaPublickKey.getModulus().bitLength()+")";
			}

			s = "";
			for(int i=0 ; i<publicKeyRaw.length ; i++)
			{
				int a = publicKeyRaw[i];
				if(a<0) a = a+256;

				String t = Integer.toHexString(a);
				if(t.length()<2) t = "0"+t;
				s += t+" ";
			}
			// The label row shows the algorithm, and the hex dump of the full key structure goes
			// into extraValue.
			CertificateInformation publicCertificateInformation = new CertificateInformation(MessageManager.getMessage("PUBLIC_KEY"), algorithmName, s);

			list.add(publicCertificateInformation);



			// The standard OIDs are subject alternative name (17), key usage (15), extended key
			// usage (37) and certificate policies (32). Absent extensions add no row, so the array
			// length varies by certificate.
			CertificateInformation ceriEmail = ASN1Utils.getExtensionInformation(certificate.getInfo(), "2.5.29.17");
			if(ceriEmail!=null)
			{
				list.add(ceriEmail);
			}

			CertificateInformation ceriKeyUsage = ASN1Utils.getExtensionInformation(certificate.getInfo(), "2.5.29.15");
			if(ceriKeyUsage!=null)
			{
				list.add(ceriKeyUsage);
			}

			CertificateInformation ceriExtendedKeyUsage = ASN1Utils.getExtensionInformation(certificate.getInfo(), "2.5.29.37");
			if(ceriExtendedKeyUsage!=null)
			{
				list.add(ceriExtendedKeyUsage);
			}

			CertificateInformation ceriCertificatePolicies = ASN1Utils.getExtensionInformation(certificate.getInfo(), "2.5.29.32");
			if(ceriCertificatePolicies!=null)
			{
				list.add(ceriCertificatePolicies);
			}

			String textFingerprintAlgorithm = SupportedDigestAlgorithm.SHA1.name();
			list.add(new CertificateInformation(MessageManager.getMessage("FINGERPRINT_ALGORITHM"), textFingerprintAlgorithm, textFingerprintAlgorithm));

			s = "";
			PublicProvider publicProvider = new PublicProvider();
			// The fingerprint is hashed over the caller's exact input bytes and not over a
			// re-encoding. SHA-1 gives 20 bytes, so the text is 20 hex pairs.
			byte[] hash = publicProvider.hashMessage(certBytes, SupportedDigestAlgorithm.SHA1);

			for(int i=0 ; i<hash.length ; i++)
			{
				int a = hash[i];
				if(a<0) a = a+256;
				String t = Integer.toHexString(a);
				if(t.length()<2) t = "0"+t;
				s += t+" ";
			}

			CertificateInformation fingerprint = new CertificateInformation(MessageManager.getMessage("FINGERPRINT"), s, s);
			fingerprint.setType(CertificateInformation.CALCULATED_VALUE);
			list.add(fingerprint);


			ci = list.toArray(new CertificateInformation[list.size()]);

		}
		catch(Exception e1)
		{
			// The stack trace is printed into memory so it can go into extraValue, while value
			// gets the exception message, which may be null.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e1.printStackTrace(ps);
			ArrayList<CertificateInformation> list = new ArrayList<CertificateInformation>();
			try
			{
				list.add(new CertificateInformation(MessageManager.getMessage("CERT_INFORMATION_READ_ERROR"), e1.getMessage(), new String(baos.toByteArray(), "UTF-8")));
			}
			catch(UnsupportedEncodingException e)
			{
				// This fallback decodes the same trace with the platform default charset.
				list.add(new CertificateInformation(MessageManager.getMessage("CERT_INFORMATION_READ_ERROR"), e1.getMessage(), new String(baos.toByteArray())));
			}
			ci = list.toArray(new CertificateInformation[list.size()]);
		}
		
		// On both the success and the error path the array holds at least one row.
		return ci;
	}
}
