/*
 * Static helpers for showing certificates and signatures. They pick icon files and tooltip texts
 * from the three-state qualified flag, build HTML summaries at several levels of detail, and hash
 * a file's contents. Data from the provider's KeyCertInfo or from the crypto library's wrapper is
 * first turned into this package's CertificateInfoWrapper, and every getCertHTMLInfo overload ends
 * in the one that takes that wrapper. Labels come from MessageManager. The PublicProvider used for
 * hashing is created lazily and then shared.
 */
package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class CryptoHelper {
	/**
	 * These three texts are read once, when the class is loaded, and getHintForCertificate returns
	 * them as read then.
	 */
	private final static String HINT_FOR_CERT = MessageManager.getMessage("NON_QUALIFIED_CERTIFICATE");
	private final static String HINT_FOR_CERT_Q = MessageManager.getMessage("QUALIFIED_CERTIFICATE");
	private final static String HINT_FOR_CERT_U = MessageManager.getMessage("NOT_DEFINED_CERTIFICATE");
	
	/**
	 * Shared by getHash; created on first use.
	 */
	private static PublicProvider publicProvider = null;

	private CryptoHelper() {
		super();
	}

	/**
	 * Synchronized so that concurrent first callers share a single PublicProvider instead of each
	 * creating one.
	 */
	public static synchronized PublicProvider getPublicProvider() {
		if (publicProvider == null) {
			publicProvider = new PublicProvider();
		}
		return publicProvider;
	}

	/**
	 * Streams the file into the shared provider's hashMessage. The finally block closes the stream
	 * whether hashing returns or throws.
	 */
	public static byte[] getHash(File file) throws ProviderException, IOException {
		FileInputStream is = new FileInputStream(file);
		try {
			return getPublicProvider().hashMessage(is);
		} finally {
			is.close();
		}
	}
	
	/**
	 * Get icon for visualisation of encrypted certificate.
	 * 
	 * @param iconSize			Size of icon.
	 * @return					The icon.
	 */
	public static Icon getIconForEncryptedCertificate(int iconSize) {
		// The size is spliced into the file name, e.g. 16 gives icon-certyficateE_16.gif.
		return ResourceManager.getImageByRelativePath("icon-certyficateE_"+iconSize+".gif");
	}
	
	/**
	 * Get hint (tool tip text) for encrypted certificate.
	 * 
	 * @return 		Tool tip text.
	 */
	public static String getHintForEncryptedCertificate() {
		return MessageManager.getMessage("ENCRYPTED_CERTIFICATE");
	}
	
	/**
	 * Get icon for visualisation of certificate.
	 * 
	 * @param	certificateType Type of certificate.
	 * @param 	iconSize		Size of icon.
	 * @return					The icon.
	 */
	public static Icon getIconForCertificate(Boolean certificateType, int iconSize) {
		// Three-way choice on the flag, with the size spliced into the name, e.g. (true, 16) reads
		// icon-certyficateQ_16.gif and (null, 16) reads icon-certyficateU_16.gif. A new ImageIcon
		// is built on every call.
		if (certificateType != null) {
			if (certificateType) {
				return new ImageIcon(ResourceLoader.readIcon("icon-certyficateQ_"+iconSize+".gif"));
			} else {
				return new ImageIcon(ResourceLoader.readIcon("icon-certyficate_"+iconSize+".gif"));
			}
		} else {
			return new ImageIcon(ResourceLoader.readIcon("icon-certyficateU_"+iconSize+".gif"));
		}
	}
	
	/**
	 * Makes the same choice as the sized overload, with the size fixed at 32.
	 */
	public static Icon getIconForCertificate(Boolean certificateType) {
		if (certificateType != null) {
			if (certificateType) {
				return new ImageIcon(ResourceLoader.readIcon("icon-certyficateQ_32.gif"));
			} else {
				return new ImageIcon(ResourceLoader.readIcon("icon-certyficate_32.gif"));
			}
		} else {
			return new ImageIcon(ResourceLoader.readIcon("icon-certyficateU_32.gif"));
		}
	}
	
	/**
	 * Get hint (tool tip text) for certificate.
	 * 
	 * @return 		Tool tip text.
	 */
	public static String getHintForCertificate(Boolean certificateType) {
		// Maps the flag to one of the three texts read at class load: true gives the qualified
		// text, false the non-qualified text and null the not-defined text.
		String hint;
		if (certificateType != null) {
			if (certificateType) {
				hint = HINT_FOR_CERT_Q;
			} else {
				hint = HINT_FOR_CERT;
			}
		} else {
			hint = HINT_FOR_CERT_U;
		}
		return hint;
	}
	
	/**
	 * Add new row with key and value to HTML document.
	 * 
	 * @param sb		HTML document builder.
	 * @param key		The key.
	 * @param value		The value.
	 */
	private static void addHTMLFragment(StringBuffer sb, String key, String value, boolean doNewLine) {
		// Writes nothing unless both key and value are non-empty, so a missing subject or issuer
		// drops the whole row. With doNewLine the value goes on its own line, e.g. key K and value
		// V give <b>K</b><font size='-1'></font><br>V<br>. Otherwise the result is <b>K</b> V<br>.
		if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
			sb.append("<b>");
			sb.append(key);
			sb.append("</b>");
			if (doNewLine) {
				sb.append("<font size='-1'></font>");
				sb.append("<br>");
			} else {
				sb.append(" ");
			}
			sb.append(value);
			sb.append("<br>");
		}
	}
	
	/**
	 * Create HTML document with basic information about certificate.
	 * 
	 * @param	subject			Subject of certificate.
	 * @param	issuer			Issuer of certificate.
	 * @param	qualified		Type of certificate (true - qualified, false - not).
	 * @return					HTML document with basic info.
	 */
	public static String toShortHTML(String subject, String issuer, boolean qualified, boolean isLocked) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>");
		// A locked certificate gets the file label whatever qualified says. Otherwise qualified
		// chooses between the two certificate labels.
		if (!isLocked) {
			if (qualified) {
				addHTMLFragment(sb, MessageManager.getMessage("QUALIFIED_CERTIFICATE_FOR"), subject, true);
			} else {
				addHTMLFragment(sb, MessageManager.getMessage("NON_QUALIFIED_CERTIFICATE_FOR"), subject, true);
			}
		} else {
			addHTMLFragment(sb, MessageManager.getMessage("CERTIFICATE_FILE"), subject, true);
		}
		// Add issuer
		if (issuer != null) {
			addHTMLFragment(sb, MessageManager.getMessage("CERTIFICATE_ISSUER"), issuer, true);
		}
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Create short HTML document with basic information about certificate.
	 * 	
	 * @param	cert			Certificate.
	 * @return					HTML document.
	 */
	public static String toShortHTML(KeyCertInfo cert) {
		// A locked entry shows its slot name in place of a subject and has no issuer row. An
		// unknown qualified flag is shown as not qualified.
		if (cert.isLocked()) {
			return CryptoHelper.toShortHTML(cert.getSlotName(), null, false, true);
		} else if (cert.getQualified() != null) {
			return CryptoHelper.toShortHTML(cert.getBasicSubject(), cert.getBasicIssuer(), cert.getQualified().booleanValue(), false);
		} else {
			return CryptoHelper.toShortHTML(cert.getBasicSubject(), cert.getBasicIssuer(), false, false);
		}
	}

	/**
	 * Returns null for null input and a placeholder wrapper for a locked entry. Otherwise all nine
	 * values go to the validating constructor, so missing data from an unlocked entry surfaces
	 * there.
	 */
	public static CertificateInfoWrapper toCertificateInfoWrapper(KeyCertInfo info) {
		if (info != null) { 
			if (!info.isLocked()) {
				return new CertificateInfoWrapper(info.getBasicSubject(), 
										   		  info.getExtendedSubject(),
										   		  info.getBasicIssuer(), 
										   		  info.getExtendedIssuer(),
										   		  info.getSerial(),
										   		  info.getQualified(),
										   		  info.getCert(),
										   		  info.getValidityNotBefore(),
										   		  info.getValidityNotAfter());
			} else {
				return new CertificateInfoWrapper(true);
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get extended information about certificate.
	 * 
	 * @param subject			Subject of certificate.
	 * @param issuer			Issuer of certificate.
	 * @param serial			Serial number of certificate.
	 * @param qualified			Type of certificate (true - qualified, false - not or null - unknown).
	 */
	private static String toNormalHTML(String subject, String issuer, String serial, Boolean qualified) {
		// Unlike the short form, a null qualified flag gets its own neutral label, and the issuer
		// is then coloured red.
		ParameterValidator.assertNotEmpty("subject", subject);
		
		HTMLBuilder html = new HTMLBuilder();
		String label = null;
		
		if (qualified != null) {
			if (qualified) {
				label = MessageManager.getMessage("QUALIFIED_CERTIFICATE_FOR");
			} else {
				label = MessageManager.getMessage("NON_QUALIFIED_CERTIFICATE_FOR");
			}
		} else {
			label = MessageManager.getMessage("CERTIFICATE_FOR");
		}
		html.addText(label, HTMLAttributes.TEXT_BOLD);
		html.addBR();
		html.addText(subject);
		// The issuer and serial sections are each added only when non-empty, each preceded by a
		// blank line.
		if (!StringUtil.isEmpty(issuer)) {
			html.addBR(2);
			html.addText(MessageManager.getMessage("CERTIFICATE_ISSUER"), HTMLAttributes.TEXT_BOLD);
			html.addBR();
			if (qualified != null) {
				html.addText(issuer);
			} else {
				html.addText(issuer, new HTMLTextAttributes("red"));
			}
		}
		if (!StringUtil.isEmpty(serial)) {
			html.addBR(2);
			html.addText(MessageManager.getMessage("SERIAL_NUMBER"), HTMLAttributes.TEXT_BOLD);
			html.addNBSP(3);
			html.addText(serial);
			// The serial is shown both as stored and in hex. A serial that toHexString cannot
			// parse gives an empty bracket, [HEX: ].
			html.addText(" [HEX: " + CryptoHelper.toHexString(serial) + "]");
		}
		return html.toHTMLString();
	}
	
	/**
	 * Get extended information about certificate.
	 * 
	 * @param cert				Certificate.
	 */
	public static String toNormalHTML(KeyCertInfo cert) {
		// Uses the extended forms of subject and issuer.
		return CryptoHelper.toNormalHTML(cert.getExtendedSubject(), cert.getExtendedIssuer(), cert.getSerial(), cert.getQualified());
	}

	public static String toNormalHTML(CertificateInfoWrapper cert) {
		return CryptoHelper.toNormalHTML(cert.getSubjectExtended(), cert.getIssuerExtended(), cert.getSerialNumber(), cert.getQualified());
	}
	
	/**
	 * Get full information about certificate in HTML format.
	 * 
	 * @param cert				Information about certificate.
	 * @return					String with certificate information in HTML format.
	 */
	public static String toFullHTML(CertificateInfoWrapper cert) {
		// Unlike getCertHTMLInfo, this always prints issuer and serial. For a locked wrapper it
		// writes fixed text instead of formatting the null dates.
		ParameterValidator.assertNotNull("cert", cert);
		HTMLBuilder html = new HTMLBuilder();
		String label = null;
		
		if (cert.getQualified() != null) {
			if (cert.getQualified()) {
				label = MessageManager.getMessage("QUALIFIED_CERTIFICATE_FOR");
			} else {
				label = MessageManager.getMessage("NON_QUALIFIED_CERTIFICATE_FOR");
			}
		} else {
			label = MessageManager.getMessage("CERTIFICATE_FOR");
		}
		html.addText(label, HTMLAttributes.TEXT_BOLD);
		html.addBR();
		html.addText(cert.getSubjectExtended());

		html.addBR(2);
		html.addText(MessageManager.getMessage("CERTIFICATE_ISSUER"), HTMLAttributes.TEXT_BOLD);
		html.addBR();
		html.addText(cert.getIssuerExtended());

		html.addBR(2);
		html.addText(MessageManager.getMessage("SERIAL_NUMBER"), HTMLAttributes.TEXT_BOLD);
		html.addNBSP(3);
		html.addText(cert.getSerialNumber());
		html.addText(" [HEX: " + CryptoHelper.toHexString(cert.getSerialNumber()) + "]");
		
		html.addBR(2);
		html.addText(MessageManager.getMessage("VALID_FROM") + ":", HTMLAttributes.TEXT_BOLD);
		html.addNBSP(3);
		if (!cert.isLocked()) {
			html.addText(DateTimeHelper.toString(cert.getValidityNotBefore(), "yyyy-MM-dd HH:mm:ss"));
		} else {
			html.addText("Niedostępne");
		}
		html.addBR();
		html.addText(MessageManager.getMessage("VALID_TO") + ":", HTMLAttributes.TEXT_BOLD);
		html.addNBSP(3);
		if (!cert.isLocked()) {
			html.addText(DateTimeHelper.toString(cert.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss"));
		} else {
			html.addText("Niedostępne");
		}
		
		return html.toHTMLString();
	}
	
	/**
	 * Convert string to hex characters.
	 * 
	 * @param value				String with data.
	 * @return					String with hex characters.
	 */
	private static String toHexString(String value) {
		BigInteger data = null;
		String result 	= null;
		
		try {
			// Parses the serial as a signed decimal integer and hex-encodes its two's-complement
			// bytes, e.g. 255 gives bytes 0x00 0xFF because toByteArray adds a sign byte. Null or
			// non-decimal text, such as the locked placeholder, throws inside the try and yields
			// an empty string.
			data	= new BigInteger(value);
			result 	= ByteArrayUtil.toHexString(data.toByteArray());
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	public static String getCertHTMLInfo(KeyCertInfo info, 
										  int width) {
		// Shows the issuer, serial and validity sections.
		return getCertHTMLInfo(info, width, true, true, true);
	}

	public static String getCertHTMLInfo(KeyCertInfo info, 
			  							  int width,
			  							  boolean isCertificateIssuerVisible,
			  							  boolean isCertificateSerialNumberVisible,
			  							  boolean isCertificateValidityVisible) {
		// A null info becomes a null wrapper, so the result is null.
		return getCertHTMLInfo(toCertificateInfoWrapper(info),
					 		   width,
					 		   isCertificateIssuerVisible,
					 		   isCertificateSerialNumberVisible,
					 		   isCertificateValidityVisible);
	}
	
	public static String getCertHTMLInfo(CertificateInfoWrapper cert, 
							  int width,
							  boolean isCertificateIssuerVisible,
							  boolean isCertificateSerialNumberVisible,
							  boolean isCertificateValidityVisible) {
		String label = null;
		
		// Null input gives null, not an empty document.
		if (cert != null) {
			HTMLBuilder html = new HTMLBuilder();
			// The whole summary sits in the single cell of a table whose width attribute is the
			// given width.
			html.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
			html.openTR();
			html.openTD();
			
			if (cert.getQualified() != null) {
				if (cert.getQualified()) {
					label = MessageManager.getMessage("QUALIFIED_CERTIFICATE_FOR");
				} else {
					label = MessageManager.getMessage("NON_QUALIFIED_CERTIFICATE_FOR");
				}
			} else {
				label = MessageManager.getMessage("CERTIFICATE_FOR");
			}
			
			html.addText(label, HTMLAttributes.TEXT_BOLD);
			html.addBR();
			html.addText(cert.getSubjectExtended());
			
			if (isCertificateIssuerVisible) {
				html.addBR(2);
				html.addText(MessageManager.getMessage("CERTIFICATE_ISSUER"), HTMLAttributes.TEXT_BOLD);
				html.addBR();
				html.addText(cert.getIssuerExtended());
			}

			if (isCertificateSerialNumberVisible) {
				html.addBR(2);
				html.addText(MessageManager.getMessage("SERIAL_NUMBER"), HTMLAttributes.TEXT_BOLD);
				html.addNBSP(3);
				html.addText(cert.getSerialNumber());
				html.addText(" [HEX: " + CryptoHelper.toHexString(cert.getSerialNumber()) + "]");
			}

			// A locked wrapper has null dates, so its validity block is skipped even when
			// requested.
			if (isCertificateValidityVisible && !cert.isLocked()) {
				html.addBR(2);
				html.addText(MessageManager.getMessage("VALID_FROM") + ":", HTMLAttributes.TEXT_BOLD);
				html.addNBSP(3);
				html.addText(DateTimeHelper.toString(cert.getValidityNotBefore(), "yyyy-MM-dd HH:mm:ss"));
				html.addBR();
				html.addText(MessageManager.getMessage("VALID_TO") + ":", HTMLAttributes.TEXT_BOLD);
				html.addNBSP(3);
				html.addText(DateTimeHelper.toString(cert.getValidityNotAfter(), "yyyy-MM-dd HH:mm:ss"));
			}
			
			html.closeTD();
			html.closeTR();
			html.closeTABLE();
			
			return html.toHTMLString();
		} else {
			return null;
		}
	}

	public static String getCertHTMLInfo(CertificateInfoWrapper cert, 
										  int width) {
		return getCertHTMLInfo(cert, width, true, true, true);
	}

	/**
	 * The same summary for the crypto library's certificate wrapper (used by part 006).
	 */
	public static String getCertHTMLInfo(pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper cert,
										  int width) {
		return getCertHTMLInfo(cert, width, true, true, true);
	}

	public static String getCertHTMLInfo(pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper cert,
			  							  int width,
			  							  boolean isCertificateIssuerVisible,
			  							  boolean isCertificateSerialNumberVisible,
			  							  boolean isCertificateValidityVisible) {
		CertificateInfoWrapper wrapper = null;
		// Rebuilds the library's wrapper as this package's wrapper, so a single method formats
		// both. A locked cert becomes the placeholder, and a null cert stays null and yields a
		// null result.
		if (cert != null) {
			if (cert.isLocked()) {
				wrapper = new CertificateInfoWrapper(true);
			} else {
				wrapper = new CertificateInfoWrapper(cert.getBasicSubject(),
												  cert.getExtendedSubject(),
												  cert.getBasicIssuer(),
												  cert.getExtendedIssuer(),
												  cert.getSerialNumber(),
												  cert.getQualified(),
												  cert.getBuffer(),
												  cert.getValidityNotBefore(),
												  cert.getValidityNotAfter());
			}
		}
		return getCertHTMLInfo(wrapper,
							   width,
							   isCertificateIssuerVisible,
							   isCertificateSerialNumberVisible,
							   isCertificateValidityVisible);
	}
	
	/**
	 * Get basic information about signature in HTML format.
	 * 
	 * @param signature			Information about signature.
	 * @param width				Width of html document.
	 * @return					String with signature information in HTML format.
	 */
	public static String getSignatureHTMLInfo(SignatureWrapper signature,
										 int width) {
		// A null signature is rejected through ParameterValidator. The table cell carries the
		// width.
		ParameterValidator.assertNotNull("signature", signature);

		HTMLBuilder html = new HTMLBuilder();
		html.openTABLE();
		html.openTR();
		html.openTD(new HTMLSizeAttributes(width));
		html.addText(MessageManager.getMessage("SIGNATURE") + ":", 
			HTMLAttributes.TEXT_BOLD);
		html.addNBSP(3);
		// A countersignature gets the COUNTERSIGNATURE message appended in brackets after its
		// type.
		if (signature.isCounterSignature()) {
			html.addText(signature.getSignatureType().toString() + 
				"  [" + MessageManager.getMessage("COUNTERSIGNATURE") + "]");
		} else {
			html.addText(signature.getSignatureType().toString());
		}
		html.addBR();
		html.addText(MessageManager.getMessage("SIGNED_BY") + ":",
			HTMLAttributes.TEXT_BOLD);
		html.addNBSP(3);
		html.addText(signature.getCertificateSubject());
		html.addBR();
		html.addText(MessageManager.getMessage("TIME_STAMP") + ":",
			HTMLAttributes.TEXT_BOLD);
		html.addNBSP(3);
		// Without a time stamp, a fixed text stands in for the date.
		if (signature.getTimeStampTime() != null) 
		{
			html.addText(DateTimeHelper.toString(signature.getTimeStampTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		else
		{
			html.addText("brak");
		}
		html.closeTD();
		html.closeTR();
		html.closeTABLE();
		
		return html.toHTMLString();
	}	
}
