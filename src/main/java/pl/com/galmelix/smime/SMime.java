package pl.com.galmelix.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

/**
 * Podpis S/MIME (RFC 3851/5751): wiadomość multipart/signed z podpisem PKCS#7 odłączonym od
 * podpisanej części albo application/pkcs7-mime z podpisem PKCS#7 zawierającym dane. Analizę
 * MIME wykonuje JavaMail.
 */
public class SMime {

	/**
	 * Podpis PKCS#7 (DER).
	 */
	private byte[] pkcs7Signature = null;

	/**
	 * Bajty objęte podpisem odłączonym (cała pierwsza część multipart/signed wraz z nagłówkami),
	 * null dla podpisu z dołączonymi danymi.
	 */
	private byte[] signedDataBuffer = null;

	/**
	 * Treść podpisanego dokumentu po zdjęciu kodowania transferowego.
	 */
	private byte[] exportedData = null;

	/**
	 * Nazwa pliku podpisanej części lub null.
	 */
	private String dataFileName = null;

	/**
	 * @param message cała wiadomość S/MIME
	 * @throws SMimeFormatException gdy wiadomość nie jest podpisem S/MIME
	 */
	public SMime(byte[] message) throws SMimeFormatException {
		try {
			MimeMessage mime = new MimeMessage(Session.getDefaultInstance(new Properties()),
					new ByteArrayInputStream(message));
			ContentType type = new ContentType(mime.getContentType());

			if (type.match("multipart/signed")) {
				MimeMultipart multipart = new MimeMultipart(mime.getDataHandler().getDataSource());
				if (multipart.getCount() != 2) {
					throw new SMimeFormatException("Nieprawid\u0142owa liczba cz\u0119\u015bci podpisu S/MIME");
				}
				BodyPart content = multipart.getBodyPart(0);
				BodyPart signature = multipart.getBodyPart(1);

				ByteArrayOutputStream signed = new ByteArrayOutputStream();
				content.writeTo(signed);
				signedDataBuffer = signed.toByteArray();
				exportedData = readAll(((MimeBodyPart) content).getInputStream());
				dataFileName = content.getFileName();
				pkcs7Signature = readAll(((MimeBodyPart) signature).getInputStream());
			} else if (isPKCS7Mime(type)) {
				pkcs7Signature = readAll(mime.getInputStream());
				dataFileName = mime.getFileName();
				ContentInfo ci = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), pkcs7Signature);
				SignedData sd = (SignedData) ci.getInterpretedContent();
				if (sd.getContentInfo().hasContent()) {
					exportedData = ((OCTET_STRING) sd.getContentInfo().getInterpretedContent()).toByteArray();
				}
			} else {
				throw new SMimeFormatException("Wiadomo\u015b\u0107 nie jest podpisem S/MIME: " + type.getBaseType());
			}
		} catch (SMimeFormatException e) {
			throw e;
		} catch (Exception e) {
			throw new SMimeFormatException("Nieprawid\u0142owy plik SMIME: " + e.getMessage());
		}
	}

	/**
	 * Sprawdza nagłówki wiadomości: podpis S/MIME ma typ multipart/signed z protokołem
	 * application/(x-)pkcs7-signature albo application/(x-)pkcs7-mime.
	 *
	 * @param in strumień z początkiem wiadomości (wystarczą same nagłówki)
	 */
	public static boolean isSMimeSignature(InputStream in) {
		try {
			InternetHeaders headers = new InternetHeaders(in);
			String value = headers.getHeader("Content-Type", null);
			if (value == null) {
				return false;
			}
			ContentType type = new ContentType(value);
			if (type.match("multipart/signed")) {
				String protocol = type.getParameter("protocol");
				return protocol != null && protocol.toLowerCase().matches("application/(x-)?pkcs7-signature");
			}
			return isPKCS7Mime(type);
		} catch (MessagingException e) {
			return false;
		}
	}

	private static boolean isPKCS7Mime(ContentType type) {
		return type.match("application/pkcs7-mime") || type.match("application/x-pkcs7-mime");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	public byte[] getPKCS7Signature() {
		return pkcs7Signature;
	}

	public byte[] getSignedDataBuffer() {
		return signedDataBuffer;
	}

	public byte[] getExportedData() {
		return exportedData;
	}

	public String getDataFileName() {
		return dataFileName;
	}

}
