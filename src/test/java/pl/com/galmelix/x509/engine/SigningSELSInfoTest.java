/*
 * Builds student-card XML with an expiry date ahead of now, decodes it into SELSInfo, signs it as
 * ELS, then takes the returned CMS bytes apart with the JSS ASN.1 classes. The checks go from the
 * inside outwards: the content, then the messageDigest attribute, then the RSA signature over the
 * attributes. A failure therefore shows which layer does not match.
 */
package pl.com.galmelix.x509.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XMLDecoder;

/** Student-card data (ELS) read from XML, signed through SigningAdapter; the signature verifies against the signer key. */
public class SigningSELSInfoTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void elsSignsAndVerifies() throws Exception {
		TestPki pki = new TestPki(tmp.getRoot(), "Uczelnia Testowa");
		// Six months from now keeps DataWaznosci in the future whenever the test runs.
		GregorianCalendar valid = new GregorianCalendar();
		valid.add(Calendar.MONTH, 6);
		// The literal Z is correct only because the next line sets the formatter's zone to GMT.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SELSInfo><Wersja>1</Wersja>"
				+ "<NumerSeryjnyUkladu>04A1B2C3</NumerSeryjnyUkladu><NazwaUczelni>Politechnika Testowa</NazwaUczelni>"
				+ "<NazwiskoStudenta>Kowalska</NazwiskoStudenta><ImionaStudenta>Anna</ImionaStudenta>"
				+ "<ImionaStudenta>Maria</ImionaStudenta><NumerAlbumu>123456</NumerAlbumu><NumerEdycji>A</NumerEdycji>"
				+ "<NumerPesel>02270803628</NumerPesel><DataWaznosci>" + f.format(valid.getTime())
				+ "</DataWaznosci></SELSInfo>";
		SELSInfo sels = SELSInfo.encodeFromXML(new XMLDecoder().decodeELS(xml));

		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(pki.keyCertInfo());
		sp.setLocalStore(pki.localStore());
		sp.setSignatureType(SignatureType.ELS);
		byte[] signature = new SigningAdapter(null).createSignature(sels, sp);
		// Verified here with the JDK: the content decodes back to the card data, the messageDigest
		// attribute holds its SHA-1 and the RSA signature covers the authenticated attributes.
		SignedData sd = (SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), signature)).getInterpretedContent();
		// The encapsulated content comes back as ANY and has to be decoded with SELSInfo's
		// template before its fields can be read.
		SELSInfo content = (SELSInfo) ((ANY) sd.getContentInfo().getInterpretedContent()).decodeWith(SELSInfo.getTemplate());
		assertEquals("123456", content.getNumerAlbumu().toString());
		SignerInfo si = (SignerInfo) sd.getSignerInfos().elementAt(0);
		// Index 3 relies on messageDigest being the fourth authenticated attribute; the OID check
		// that follows makes a change in order fail plainly.
		Attribute md = (Attribute) si.getAuthenticatedAttributes().elementAt(3);
		assertEquals("1.2.840.113549.1.9.4", md.getType().toDottedString());
		OCTET_STRING digest = (OCTET_STRING) ((ANY) md.getValues().elementAt(0)).decodeWith(OCTET_STRING.getTemplate());
		// The expected value is SHA-1 over the DER encoding of the decoded content, compared byte
		// for byte with the attribute's octet string.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(ASN1Util.encode(content)), digest.toByteArray());
		Signature rsa = Signature.getInstance("SHA1withRSA");
		rsa.initVerify(pki.userKeys.getPublic());
		// The RSA signature covers the encoded set of authenticated attributes, not the content;
		// the content is bound only through the messageDigest checked above.
		rsa.update(ASN1Util.encode(si.getAuthenticatedAttributes()));
		assertTrue(rsa.verify(si.getEncryptedDigest()));
	}
}
