/*
 * Static helpers over JSS ASN.1 types for PKCS#7 signatures and X.509 certificates. They read
 * signing time, signed content, signer certificate and attributes from a SignerInfo, and build
 * certificate paths through a LocalStore up to a root. They decide whether a certificate is
 * qualifying, either from the store's root flags or from a TSL lookup, and render extensions and
 * signed attributes as localized text or HTML through MessageManager. Methods that take only a
 * SignerInfo need it to come from getSignerInfo, which tags it with its parent SignedData by
 * replacing its version field; otherwise getParentSignedData throws. Shared static state is the
 * kirCertsIds list, filled once by the static initializer, and the tslFacade reference, set by the
 * TSL branch of isQualifyingCert.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.EnvelopedData;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.cms.DigestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.util.Asn1Helper;

import pl.com.galmelix.asn1.policy.NoticeReference;
import pl.com.galmelix.asn1.policy.PolicyInformation;
import pl.com.galmelix.asn1.policy.PolicyQualifierInfo;
import pl.com.galmelix.asn1.policy.UserNotice;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CertificateInformation;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.CommonProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.tsl.TSLFacade;
import pl.com.galmelix.tsl.TSLInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.TimeStampingException;

/**
 * Extending ASN1Util lets its static decode and encode be called unqualified throughout, next to
 * the InputStream decode overload added below.
 */
public class ASN1Utils extends ASN1Util{

	/**
	 * Reassigned to TSLFacade.getInstance() each time the TSL branch of isQualifyingCert runs, and
	 * null before that branch first runs.
	 */
	private static TSLFacade tslFacade = null;
	
	/**
	 * Compared against CACert.getUID() in isKIRCertificate; ArrayList.contains makes the check a
	 * linear string-equality scan over the entries.
	 */
	private static ArrayList<String> kirCertsIds = new ArrayList<String>();
	
	/*
	 * Identyfikatory (UID) certyfikatow wystawcow KIR
	 */
	static {
		kirCertsIds.add("817b1c700d61fd81a1d23619493cd5177a407c87");
		kirCertsIds.add("74e233ee9f6e7c6c6ed54e495dcfc8c547dbfdf3");
		kirCertsIds.add("69ee94f7c9e2aef6ff0e6ab3820bef1cb630d5cd");
		kirCertsIds.add("439a39c2dde3fdbe7fb332f0eca5b7cea63d236e");
	}
	
	/*
	 * Nie ma dedykowej klasy do tworzenia DigestInfo z podanym algorytmem 
	 * i skrotem.
	 */
	public static byte[] createDigestInfo(byte[] checkSum, SupportedDigestAlgorithm algorithm)
	{
		// The algorithm OID comes from the enum, and its parameters are an explicit ASN.1 NULL
		// rather than absent, so the AlgorithmIdentifier encodes with two elements.
		AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(algorithm.getOID(),new NULL());
		 DigestInfo digestInfo = new DigestInfo(algorithmIdentifier,new OCTET_STRING(checkSum));
		 // Returns the encoded DigestInfo SEQUENCE of algorithm and OCTET STRING digest; checkSum
		 // is wrapped as given, and its length is not checked against the algorithm.
		 return encode(digestInfo);
	}

	/**
	 * Maps the reason stored in a CRL entry to a localized message; a missing extension and any
	 * unmapped code both give the unspecified message.
	 */
	public static String getRevokedStatus(X509CRLEntry revokedCert) throws Exception
	{
		String status = "";
		
		// X509Extension.getExtensionValue returns the extension value still wrapped in an OCTET
		// STRING, which is why two decodes follow.
		byte reasonExt[] = revokedCert.getExtensionValue("2.5.29.21");
		
		if(reasonExt==null)
		{
			status = MessageManager.getMessage("KEY_COMPROMISE_UNSPECIFIED");
		}
		else
		{
		
			// The first decode strips the OCTET STRING wrapper and the second reads the ENUMERATED
			// inside it; a malformed value throws InvalidBERException out of the method.
			OCTET_STRING octetStringReason = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),reasonExt);
			ENUMERATED enumerated = (ENUMERATED)ASN1Util.decode(ENUMERATED.getTemplate(),octetStringReason.toByteArray());
				
			// Example: value 4 yields KEY_COMPROMISE_SUPERSEDED. Values 0 and 7, and any value
			// above 10, fall to the default unspecified message.
			switch((int)enumerated.getValue())
			{
				case 1: status = MessageManager.getMessage("KEY_COMPROMISE_KEYCOMPROMISE"); break;
				case 2: status = MessageManager.getMessage("KEY_COMPROMISE_CACOMPROMISE");break;
				case 3: status = MessageManager.getMessage("KEY_COMPROMISE_AFFILATIONCHANGED"); break;
				case 4: status = MessageManager.getMessage("KEY_COMPROMISE_SUPERSEDED");break;
				case 5: status = MessageManager.getMessage("KEY_COMPROMISE_CESSATIONOFOPERATION");break;
				case 6: status = MessageManager.getMessage("KEY_COMPROMISE_CERTIFICATEHOLD");break;
				case 8: status = MessageManager.getMessage("KEY_COMPROMISE_REMOVEFROMCRL");break;
				case 9: status = MessageManager.getMessage("KEY_COMPROMISE_PRIVILEDGEDWITHDRAWN");break;
				case 10: status = MessageManager.getMessage("KEY_COMPROMISE_AACOMPROMISE");break;
				default:status = MessageManager.getMessage("KEY_COMPROMISE_UNSPECIFIED");break;
			}
		
			
		}
		
		return status;
	}
	

	/**
	 * A certificate with an authority key identifier counts as a root only if it also has a
	 * subject key identifier with the same bytes. Without an AKI, subject and issuer names must
	 * match, and then the BasicConstraints cA flag decides, or the self-signature check when that
	 * extension is absent.
	 */
	public static boolean isRootCert(Certificate certificate) throws InvalidBERException, ProviderException
	{
		byte[] keyIID = null;
		Extension extensionAKI = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER("2.5.29.35"));	//authority key identifier
		if(extensionAKI != null)
		{
			AuthorityKeyIdentifier aki = 
				(AuthorityKeyIdentifier)decode(AuthorityKeyIdentifier.getTemplate(),extensionAKI.getExtnValue().toByteArray());
			if(aki.getKeyIdentifier()!= null)
			{
				// keyIID stays null when the AKI carries no keyIdentifier, and that null is then
				// passed on to compareBuffers.
				keyIID = aki.getKeyIdentifier().toByteArray();
			}
			Extension extensionSKI = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER("2.5.29.14"));	//subject key identifier
			if(extensionSKI != null)
			{
				// The SKI extension value is itself an OCTET STRING inside extnValue, so it is
				// decoded once to reach the raw identifier bytes.
				OCTET_STRING skiIdentifier = (OCTET_STRING) decode(OCTET_STRING.getTemplate(),extensionSKI.getExtnValue().toByteArray());
				return CommonUtils.compareBuffers(skiIdentifier.toByteArray(),keyIID);
			}
			else
			{
				// An AKI with no SKI to compare it against is treated as not a root.
				return false;
			}
		}
		else
		{
			// Names are compared by exact equality of their RFC 2253 strings.
			if(certificate.getInfo().getSubject().getRFC2253().equals(certificate.getInfo().getIssuer().getRFC2253()))
			{
				Extension extensionBC = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER("2.5.29.19"));
				if(extensionBC != null)
				{
					BasicConstraints bc = (BasicConstraints) decode(BasicConstraints.getTemplate(),
												extensionBC.getExtnValue().toByteArray());
					// A self-named certificate that has BasicConstraints is a root exactly when cA
					// is true; its signature is not checked on this path.
					return bc.getCA().toBoolean();
				}
				else
				{
					// Without BasicConstraints the signature check decides, with the certificate
					// acting as its own issuer.
					return CertVerifier.simpleVerifyCertificate(certificate, certificate);
				}
			}
			else
			{
				return false;
			}
			
		}
	}
	
	/***
	 * Metoda okresla czy dany certyfikat jest certyfikatem KIR
	 */
	
	public static boolean isKIRCertificate(Certificate c, LocalStore store) throws InvalidBERException, EngineException
	{
		// Takes the CA entry the store returns for the certificate (the entry the path building
		// below treats as its issuer) and looks up its UID in kirCertsIds. A
		// NoSuchAlgorithmException gives false, while EngineException from the store propagates.
		try{
			CACert caCert = store.getCACert(c);
			String uid = caCert.getUID();
			if(kirCertsIds.contains(uid))
				return true;
			else
				return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	} 
	
	/**
	 * Walks up the chain through the store: each step fetches the CA entry for the current
	 * certificate. If that CA's certificate is a root, the root's isQualifyingRoot flag is the
	 * answer; otherwise the walk recurses with the CA's certificate as the current one.
	 */
	public static boolean isQualifyingCert(Certificate certificate,  LocalStore store) throws InvalidBERException, EngineException
	{
		CACert caCert;
		caCert = store.getCACert(certificate);
		try{
			if(isRootCert(caCert.getX509Certificate()))
			{
				return caCert.isQualifyingRoot();
			}
			else
			{
				return isQualifyingCert(caCert.getX509Certificate(),store);
			}
		} catch (ProviderException e) {
			// ProviderException, which isRootCert can raise from its self-signature check, is
			// rewrapped as EngineException with code 1999.
			throw new EngineException(e.getMessage(),1999);
		}
	}
	
	/**
	 * Decodes a certificate encoding and delegates to the Certificate overload.
	 */
	private static boolean isQualifyingCert(byte encodedCertificate[],LocalStore store) throws InvalidBERException, EngineException
	{
		Certificate certificate = (Certificate)decode(Certificate.getTemplate(),encodedCertificate);
		return isQualifyingCert(certificate,store);
	}
	
	/**
	 * Decodes the certificate held in the wrapper's buffer and builds its path with no signing
	 * time. The result runs root first and this certificate last, because each step inserts at
	 * index 0.
	 */
	public static CertificateInfoWrapper[] buildCertPath(CertificateInfoWrapper infoWrapper,
			LocalStore store, CertificateInfoWrapperFactory wrapperFactory) throws InvalidBERException, NoSuchFieldException, EngineException
	{
		Certificate certificate = (Certificate)decode(Certificate.getTemplate(),infoWrapper.getBuffer());
		ArrayList<CertificateInfoWrapper> list = new ArrayList<CertificateInfoWrapper>();
		buildCertPathInternal(certificate,list, store,wrapperFactory,null);
		return list.toArray(new CertificateInfoWrapper[list.size()]);
	}
	
	/**
	 * signingTime reaches the wrapper factory for every certificate below the root; the root's
	 * wrapper is made with the two-argument factory method, without a time.
	 */
	public static CertificateInfoWrapper[] buildCertPath(Certificate certificate,
			LocalStore store, CertificateInfoWrapperFactory wrapperFactory, Date signingTime) throws InvalidBERException, NoSuchFieldException, EngineException
	{
		ArrayList<CertificateInfoWrapper> list = new ArrayList<CertificateInfoWrapper>();
		buildCertPathInternal(certificate,list, store,wrapperFactory,signingTime);
		return list.toArray(new CertificateInfoWrapper[list.size()]);
	}
	
	/**
	 * Same as the signingTime overload, with a null time.
	 */
	public static CertificateInfoWrapper[] buildCertPath(Certificate certificate,
			LocalStore store, CertificateInfoWrapperFactory wrapperFactory) throws InvalidBERException, NoSuchFieldException, EngineException
	{
		ArrayList<CertificateInfoWrapper> list = new ArrayList<CertificateInfoWrapper>();
		buildCertPathInternal(certificate,list, store,wrapperFactory,null);
		return list.toArray(new CertificateInfoWrapper[list.size()]);
	}
	
	private static void buildCertPathInternal(Certificate certificate,ArrayList<CertificateInfoWrapper> list,
			LocalStore store,CertificateInfoWrapperFactory wrapperFactory, Date signingTime)
					throws InvalidBERException, NoSuchFieldException, EngineException
	{
		list.add(0,wrapperFactory.createCertificateInfoWrapper(certificate,store,signingTime));
		CACert caCert = store.getCACert(certificate);
		try{
			if(isRootCert(caCert.getX509Certificate()))
			{
				list.add(0,wrapperFactory.createCertificateInfoWrapper(caCert.getX509Certificate(), store));
			}
			else
			{
				buildCertPathInternal(caCert.getX509Certificate(), list, store, wrapperFactory, signingTime);
			}
		}catch(ProviderException e) {
			throw new EngineException(e.getMessage(),1999);
		}
	}	
	
	/*
     * Stworzenie opisu bledu na podstawie typu do pliku X509
     */
    public static String getCertInfoException(Certificate c)
    { 
    	String informationData = "";
    	try
        {
    		informationData += " => ";
        	informationData += MessageManager.getMessage("ASN_CERTIFICATE_OWNER")+": "+c.getInfo().getSubject().getRFC2253();
        	informationData += " "+MessageManager.getMessage("ISSUER")+": "+c.getInfo().getIssuer().getRFC2253();
        }
        catch (Exception ex)
        {
        	informationData = MessageManager.getMessage("ASN_CANNOT_READ_CERT_INFO");
        }
        return informationData;
    }
    
    
    /**
     * Same kind of suffix for a CRL; the issuer is rendered with Principal.getName rather than as
     * an RFC 2253 string.
     */
    public static String getCRLInfoException(java.security.cert.X509CRL crl)
    { 
    	String informationData = " => ";
    	informationData += MessageManager.getMessage("ASN_CRL_ISSUER")+": "+crl.getIssuerDN().getName();
        return informationData;
    }
	
	/**
	 * Zwraca czas podpisania danych. Atrybut podpisu signing_time w
	 * formacie YYMMDDHHMMSSZ 
	 */
	
	public static String getSigningTime(SignerInfo obj)
	{
		
		Date time = getDateSigningTime(obj);
		if(time != null){
			return CommonUtils.generateUTCTime(time);
		}else{
			return null;
		}
	}
	
	/**
	 * Looks through the authenticated attributes for the signing-time OID and uses only the first
	 * value of the first matching attribute. It returns null when there are no authenticated
	 * attributes, no matching attribute, or a value that fails to decode.
	 */
	public static Date getDateSigningTime(SignerInfo si)
	{
		
		SET authenticatedAttributes = si.getAuthenticatedAttributes();
		
		if(authenticatedAttributes != null)
		{
			OBJECT_IDENTIFIER signingTimeOID = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5");
			
			int authenticatedAttributesNum = authenticatedAttributes.size();
			for(int i = 0; i < authenticatedAttributesNum; i++)
			{
				Attribute attribute = (Attribute)authenticatedAttributes.elementAt(i);
				if(attribute.getType().equals(signingTimeOID) == true)
				{
					SET attributeValues = attribute.getValues();
					int attributeValuesNum = attributeValues.size();
					// elementAt(0) runs before the try block, so an empty value set is not turned
					// into a null result here.
					ASN1Value attributeValue = attributeValues.elementAt(0);
					try
					{
						// The value arrives as a generic ASN1Value, so it is encoded and decoded
						// again through the SigningTime template to get a typed object that can
						// produce a Date.
						SigningTime st = (SigningTime) ASN1Util.decode(SigningTime.getTemplate(), ASN1Util.encode(attributeValue));
						return st.toDate();
					}
					catch(Exception e)
					{
						return null;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Zwraca informacje, czy dane sa dolaczone do podpisu. Gdy danych
	 * brak, interpretacja zawartosci ContentInfo konczy sie wyjatkiem.
	 */
	
	
	public static boolean isDataAttached(SignerInfo si)
	{
		try
		{
			ContentInfo contentInfo = getParentSignedData(si).getContentInfo();
			contentInfo.getInterpretedContent();
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	
	
	
	/**
	 * Returns the first value of the first authenticated attribute with the file-name OID, read as
	 * an OCTET STRING, or null when no attribute matches.
	 */
	public static String getDataFileNameFromPKCS7(SignerInfo signerInfo) throws IOException, InvalidBERException
	{
		OBJECT_IDENTIFIER originalFileNameOID = new OBJECT_IDENTIFIER("1.2.616.1.113615.20.10.10.10");
		
		for(int i = 0; i < signerInfo.getAuthenticatedAttributes().size(); i++)
		{
			Attribute attribute = (Attribute)signerInfo.getAuthenticatedAttributes().elementAt(i);
			
			if(attribute.getType().equals(originalFileNameOID) == true)
			{
				ASN1Value value = attribute.getValues().elementAt(0);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The value is encoded to bytes so that it can be decoded again with the OCTET
				// STRING template.
				value.encode(baos);
				baos.close();
				
				OCTET_STRING nazwa = (OCTET_STRING)decode(OCTET_STRING.getTemplate(),baos.toByteArray());
				
				// Bytes become text in the platform default charset, whereas createHTMLAttributes
				// reads the same attribute as UTF-8.
				return new String(nazwa.toByteArray());				
			}
		}
		return null;
	}
	
	/**
	 * Finds the signer's certificate in the parent SignedData by RFC 2253 issuer string and
	 * serial-number bytes, as named in the SignerInfo's IssuerAndSerialNumber. Choices other than
	 * type 0 are skipped. An absent certificate set, or no match, throws EngineException 1035.
	 */
	public static Certificate getSignedCertificate(SignerInfo si) throws InvalidBERException, EngineException
	{
		SignedData parentSignedData = getParentSignedData(si);
		SET certSET = parentSignedData.getCertificates();
		
		if(certSET != null)
		{
			for(int j = 0; j < certSET.size(); j++)
			{
				// Elements decoded as plain Certificate and those already held as
				// CertificateChoices are brought to one form, so the type check below works for
				// both.
				CertificateChoices cc = toCertificateChoices(certSET.elementAt(j));
				
				if(cc.getType() == 0)
				{
					Certificate certificate = cc.getCertificate();
					
					if(certificate.getInfo().getIssuer().getRFC2253().equals(si.getIssuerAndSerialNumber().getIssuer().getRFC2253()) && 
							CommonUtils.compareBuffers(certificate.getInfo().getSerialNumber().toByteArray(), 
									si.getIssuerAndSerialNumber().getSerialNumber().toByteArray()))
					{
						return certificate;
					}
						
				}
			}
		}
		throw new EngineException(MessageManager.getMessage("NO_SIGNER_CERTIFICATE"),1035); 
	}
	
	
	/**
	 * Returns the encapsulated content. The two OCTET STRING content types give the raw octets,
	 * and the SELSInfo content type gives the whole re-encoded SELSInfo structure. Any other type
	 * throws EngineException 1034.
	 */
	public static byte[] getSignedData(SignerInfo si) throws EngineException, InvalidBERException
	{
		byte[] data = null;
		
		ContentInfo contentInfo = getParentSignedData(si).getContentInfo();
		if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1")) || 
				contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4")))
		{
			// getContent yields the explicit content as ANY, and decodeWith reads it with the
			// OCTET STRING template.
			OCTET_STRING data_CI = (OCTET_STRING)contentInfo.getContent().decodeWith(OCTET_STRING.getTemplate());
			data = data_CI.toByteArray();
		}
		else if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1")))
		{
			SELSInfo selsinfo = (SELSInfo)contentInfo.getContent().decodeWith(SELSInfo.getTemplate());
			data = encode(selsinfo);
		}
		else
		{
			throw new EngineException(MessageManager.getMessage("CONTENT_INFO_NOT_RECOGNIZED"),1034);
		}
		
		return data;
	}
	
	/**
	 * Same content-type dispatch as getSignedData, but the result is wrapped as InputData.
	 * getInnerFile returns null, so the OCTET STRING branch always wraps the content bytes rather
	 * than a file URI.
	 */
	public static InputData getSignedDataContainer(SignerInfo si) throws EngineException, InvalidBERException, IOException
	{
		InputData container = null;
		ContentInfo contentInfo = getParentSignedData(si).getContentInfo();
		if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1")) || 
				contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4")))
		{
			OCTET_STRING data_CI = (OCTET_STRING)contentInfo.getContent().decodeWith(OCTET_STRING.getTemplate());
			if(getInnerFile(data_CI) != null)
			{
				File file = getInnerFile(data_CI);
				container = new InputData(file.toURI());
			}
			else
			{
				container = new InputData(data_CI.toByteArray());
			}
		}
		else if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1")))
		{
			SELSInfo selsinfo = (SELSInfo)contentInfo.getContent().decodeWith(SELSInfo.getTemplate());
			container = new InputData(encode(selsinfo));
		}
		else
		{
			throw new EngineException(MessageManager.getMessage("CONTENT_INFO_NOT_RECOGNIZED"),1034);
		}
		
		return container;
	}

	
	/**
	 * Works on a whole encoded ContentInfo. It decodes it, casts the interpreted content to
	 * SignedData, then applies the same content-type dispatch as the SignerInfo overload. An
	 * unrecognized type throws a plain Exception with a different message key.
	 */
	public static byte[] getSignedData(byte[] byteContentInfo) throws Exception
	{
		ContentInfo SignedData_contentInfo = (ContentInfo)decode(ContentInfo.getTemplate(),byteContentInfo);
		
		SignedData data_SignedData = (SignedData)SignedData_contentInfo.getInterpretedContent();
		
		ContentInfo contentInfo = data_SignedData.getContentInfo();
		
		byte[] data = null;
		if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1")) || 
				contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4")))
		{
			OCTET_STRING data_CI = (OCTET_STRING)contentInfo.getContent().decodeWith(OCTET_STRING.getTemplate());
			data = data_CI.toByteArray();
		}
		else if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1")))
		{
			SELSInfo selsinfo = (SELSInfo)contentInfo.getContent().decodeWith(SELSInfo.getTemplate());
			data = encode(selsinfo);
		}
		else
			throw new Exception(MessageManager.getMessage("ASN_CONTENTINFO_NOT_RECOGNIZED"));
		
		return data;
	}
	

	
	public static byte[] getEnvelopedData(byte[] byteEnvelopedData) throws Exception
	{
		EnvelopedData data_EnvelopedData = (EnvelopedData)((ContentInfo)decode(ContentInfo.getTemplate(),byteEnvelopedData)).getInterpretedContent();
		
		
		
		return null;
	}
	
	/**
	 * Writes the encapsulated OCTET STRING content to a fresh temporary file from CommonUtils and
	 * returns that file. Only the two OCTET STRING content types are accepted; the SELSInfo type
	 * handled by the other methods throws EngineException 1034 here.
	 */
	public static File getSignedFile(SignerInfo si) throws EngineException, InvalidBERException
	{
		// Asn1Helper.setStreamMode is a static call, and nothing in this method switches it back
		// off.
		Asn1Helper.setStreamMode(true);
		
		File signedFile = null;
		
		ContentInfo contentInfo = getParentSignedData(si).getContentInfo();
		if(contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1")) || 
				contentInfo.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4")))
		{
			OCTET_STRING data_CI = (OCTET_STRING)contentInfo.getContent().decodeWith(OCTET_STRING.getTemplate());
			
			
			try
			{
				if(getInnerFile(data_CI) != null)
				{
					return getInnerFile(data_CI);
					 
				}
							
				ByteArrayInputStream stream = new ByteArrayInputStream(data_CI.toByteArray()); 
				signedFile = CommonUtils.getTemporaryFile();
				// available() on a ByteArrayInputStream is the number of unread bytes, here the
				// whole content, so the complete content is copied into the file.
				readFully(stream.available(), stream, signedFile);	
				stream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				// A write failure is reported as InvalidBERException after its stack trace is
				// printed, so callers see one exception type for both decode and file errors.
				throw new InvalidBERException(e.getMessage());
			}
		}
		else
		{
			throw new EngineException(MessageManager.getMessage("CONTENT_INFO_NOT_RECOGNIZED"),1034);
		}
		
		return signedFile;
	}
	
	
	
  
    
    /**
     * Packs a failure into a CertificateInformation: a fixed title, the exception message as the
     * short text, and the printed stack trace, read as UTF-8, as the detail.
     */
    public static CertificateInformation createFailureException(Exception e) throws UnsupportedEncodingException
    {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(err));
        CertificateInformation failureInformation = new CertificateInformation(MessageManager.getMessage("ASN_READ_CERTIFICATE_FAILUE"),e.getMessage(),
        new String(err.toByteArray(),"UTF-8"));
        
        return failureInformation;
    }
    
    /**
     * Returns the extnValue octets, which still hold the extension's own encoding ready for a
     * template decode; returns null when the certificate lacks the extension.
     */
    public static byte[] getExtensionValue(Certificate cert,String oid)
    {
    	Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(oid));
		if(extension == null)
		{
			return null;
		}
		else
		{
			return extension.getExtnValue().toByteArray();
		}
    }
    
	/**
	 * Renders four extensions as localized text: key usage, extended key usage, subject
	 * alternative names and certificate policies. Any other OID, or an absent extension, gives
	 * null. A decode failure inside a branch produces a failure entry instead of throwing. The
	 * type is set to 2 for a critical extension and to 1 otherwise.
	 */
	public static CertificateInformation getExtensionInformation(CertificateInfo certInfo,String oid) throws UnsupportedEncodingException
	{
		CertificateInformation certificateInformation = null;
	
		
		Extension extension = certInfo.getExtension(new OBJECT_IDENTIFIER(oid));
		
		if(extension == null)
		{
			return null;
		}
		
		String description = "";
		OCTET_STRING extentionValue = extension.getExtnValue();
		
		if(oid.equalsIgnoreCase("2.5.29.15") == true)	//keyUsage
		{
			try
			{
				BIT_STRING keyUsage = (BIT_STRING)decode(BIT_STRING.getTemplate(),extentionValue.toByteArray());
				boolean[] bits = keyUsage.toBooleanArray();
				// Bits are visited from the highest index down, so names appear in reverse bit
				// order. Example: bits 0 and 5 set give "keyCertSign, digitalSignature". Bits
				// above 8 match no case and, being visited while the text is still empty, add
				// nothing.
				for(int i = bits.length - 1; i > -1; i--)
				{
					if(bits[i] == true)
					{
						switch(i)
						{
							case 0:	description += MessageManager.getMessage("ASN_DIGITAL_SIGNATURE");
							break;
							case 1: description += MessageManager.getMessage("ANS_NONREPUDIATION");
							break;
							case 2:	description += MessageManager.getMessage("ASN_KEY_ENCRYPTION");
							break;
							case 3:	description += MessageManager.getMessage("ASN_DATA_ENCRYPTION");
							break;
							case 4:	description += MessageManager.getMessage("ASN_KEY_AGREEMENT");
							break;
							case 5: description += MessageManager.getMessage("ASN_KEY_CERT_SIGN");
							break;
							case 6: description += MessageManager.getMessage("ASN_CRL_SIGN");
							break;
							case 7:	description += MessageManager.getMessage("ASN_ENCRYPTION");
							break;
							case 8: description += MessageManager.getMessage("ASN_DECRYPTION");
							break;
						}
						if(i != 0 && description.length() > 0)
						{
							description += ", ";
						}
					}
				}
				// Strips the separator left after the last name when bit 0 is not set.
				if(description.endsWith(", "))
				{
					description = description.substring(0, description.length() - 2);
				}
				// The detail text is the same list with each comma turned into a newline, so every
				// line after the first starts with the space that followed the comma.
				certificateInformation = new CertificateInformation(MessageManager.getMessage("ASN_PRIMARY_KEY_USAGE"), description, 
						description.replace(',', '\n'));
				
			}
			catch(Exception e)
			{
				certificateInformation =  createFailureException(e);
			}
		}
		else if((oid.equalsIgnoreCase("2.5.29.37") == true))	//extended key usage
		{
			try
			{
				// The extension value is a SEQUENCE OF OBJECT IDENTIFIER, decoded with an
				// OF_Template over the OID template.
				SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(OBJECT_IDENTIFIER.getTemplate());
				SEQUENCE list = (SEQUENCE)decode(template,extentionValue.toByteArray());
				
				OBJECT_IDENTIFIER objectIdentifier = null;
				
				for(int i = 0; i < list.size(); i++)
				{
					objectIdentifier = (OBJECT_IDENTIFIER)list.elementAt(i);
					// Each known purpose gets a localized name (or a fixed name for the three
					// IPsec purposes) followed by its dotted OID in brackets; unknown OIDs get the
					// unidentified label.
					if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.8")) == true)	//time stamping oid
					{
						description += MessageManager.getMessage("ASN_TIMESTAMPING") + " " + "(" + objectIdentifier.toDottedString() + ")";
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.2")) == true)	//client auth
					{
						description += MessageManager.getMessage("ASN_CLIENT_AUTH") + " (" + objectIdentifier.toDottedString() + ")";
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.4")) == true)	//email protection
					{
						description += MessageManager.getMessage("ASN_EMAIL_PROTECTION") + " (" + objectIdentifier.toDottedString() + ")";
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.3")) == true)	//code signing
					{
						description += MessageManager.getMessage("ASN_CODE_SIGNING") + " (" + objectIdentifier.toDottedString() + ")";
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.1")) == true)	//server auth
					{
						description += MessageManager.getMessage("ASN_SERVER_AUTH") + " (" + objectIdentifier.toDottedString() + ")";
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.5")) == true)
					{
						description += "id_kp_ipsecEndSystem" + " (" + objectIdentifier.toDottedString() + ")";
						//id_kp_ipsecEndSystem OBJECT IDENTIFIER ::= { id_kp 5 }
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.6")) == true)
					{
						description += "id_kp_ipsecTunnel" + " (" + objectIdentifier.toDottedString() + ")";
						//id_kp_ipsecTunnel OBJECT IDENTIFIER ::= { id_kp 6 }
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.7")) == true)
					{
						description += "id_kp_ipsecUser" + " (" + objectIdentifier.toDottedString() + ")";
						//id_kp_ipsecUser OBJECT IDENTIFIER ::= { id_kp 7 }
					}
					else if(objectIdentifier.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.9")) == true)
					{
						description += MessageManager.getMessage("ASN_OCSP_SIGNING") + " (" + objectIdentifier.toDottedString() + ")";
					}
					else
					{
						description += MessageManager.getMessage("ASN_UNIDENTIFIED_OID") + " (" + objectIdentifier.toDottedString() + ")";
					}
					// Separators go only between entries, so the trailing check below finds
					// nothing to remove in this branch.
					if(description.length() > 0 && i < list.size() - 1)		//osttni nie ma przecinka
					{	
						description += ", ";
					}
				}
				
				if(description.endsWith(", "))
				{
					description = description.substring(0, description.length() - 2);
				}
				certificateInformation = new CertificateInformation(MessageManager.getMessage("ASN_EXTENDED_KEY_USAGE"), description, 
						description.replace(',', '\n'));
			}
			catch(Exception e)
			{
				certificateInformation =  createFailureException(e);
			}
		}
		else if((oid.equalsIgnoreCase("2.5.29.17") == true))	//alternative subject names
		{
			try
			{
				// Subject alternative names are decoded as a SEQUENCE OF GeneralName, and each
				// entry is rendered according to its choice type.
				SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(GeneralName.getTemplate());
				SEQUENCE list = (SEQUENCE)decode(template,extentionValue.toByteArray());
				
				GeneralName generalName = null;
				Object value = null;
				for(int i = 0; i < list.size(); i++)
				{
					generalName = (GeneralName)list.elementAt(i);
					value = generalName.getValue();
					
					// 1 - rfc822Name, 2 - dNSName
					if(generalName.getType() == 1 || generalName.getType() == 2)
					{
						IA5String ia5String = (IA5String)value;
						description += ia5String.toString();
					}
					else if(generalName.getType() == 4)	//directoryName
					{
						Name directoryName = (Name)value;
						description += directoryName.getRFC2253();
					}
					else if(generalName.getType() == 7)	//iPAddress
					{
						int temp = 0;
						OCTET_STRING octet = (OCTET_STRING)value;
						byte[] table = octet.toByteArray();
						for(int k = 0; k < table.length; k++)
						{
							temp = table[k] >= 0 ? table[k] : table[k] + 256;
							description += temp;
							if(k < table.length - 1)
							{
								description += ".";
							}
						}
					}
					else if(generalName.getType() == 8)	//registeredID
					{
						OBJECT_IDENTIFIER registeredID = (OBJECT_IDENTIFIER)value;
						description += registeredID.toDottedString();
					}
					// Name types not handled above add no text but still get a separator. Example:
					// types 1, 0, 1 give "a, , b".
					if(i < list.size() - 1)	//aby koniec nie mial przecinka
					{
						description += ", ";
					}
				}
				
				if(description.endsWith(", "))
				{
					description = description.substring(0, description.length() - 2);
				}
				certificateInformation = new CertificateInformation(MessageManager.getMessage("ASN_ALTERNATIVE_SUBJECT_NAME"), description, 
						description.replace(',', '\n'));
			}
			catch(Exception e)
			{
				certificateInformation =  createFailureException(e);
			}
		}
		
		else if((oid.equalsIgnoreCase("2.5.29.32") == true))	//polityki 
		{
			try
			{
				// Two texts are built. description is overwritten on each pass and ends as the
				// last policy's OID, while newDescription collects every policy with its CPS URIs
				// and user notices.
				SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(PolicyInformation.getTemplate());
				SEQUENCE list = (SEQUENCE)decode(template,extentionValue.toByteArray());
				String newDescription = ""; 
				
			
				
				for(int i = 0; i < list.size(); i++)
				{
					// A bare comma is placed before each policy after the first, directly after
					// the previous entry's newline.
					if(i!=0)
						newDescription += ",";
					PolicyInformation pi = (PolicyInformation)list.elementAt(i);
				    description = pi.getPolicyIdentifier().toDottedString();
					
				    newDescription += MessageManager.getMessage("ASN_POLICY_ID") + ": " + 
					pi.getPolicyIdentifier().toDottedString() + "\n";
					// A qualifier is shown only when its id and its choice type agree: the CPS id
					// with choice 0, or the user-notice id with choice 1. The ids are compared as
					// dotted strings.
					for(int j = 0 ; j < pi.getPolicyQualifiersList().length ;j++){
						
						PolicyQualifierInfo pqi = pi.getPolicyQualifiersList()[j];
						// typ kwalifikatora 0 - CPS uri
						if(pqi.getPolicyQualifierId().toDottedString().equals(
						new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.2.1").toDottedString())
						&& pqi.getQualifier().getType() == 0){
							newDescription += "  CPS: " + 
							pqi.getQualifier().getCPSuri().toString() + "\n";
						}
						// typ kwalifikatora 1 - user notice
						if(pqi.getPolicyQualifierId().toDottedString().equals(
						new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.2.2").toDottedString())
						&& pqi.getQualifier().getType() == 1){
							UserNotice un = pqi.getQualifier().getUserNotice();
							if(un.getExplicitText() != null)
								newDescription += "  " + MessageManager.getMessage("ASN_CONTENT") + ": " + 
								un.getExplicitText().toString() + "\n";
							if(un.getNoticeReference() != null){
								NoticeReference nr = un.getNoticeReference();
							    newDescription += "  " + MessageManager.getMessage("ASN_ORGANISATION") + ": " + 
								nr.getOrganization().toString() + "\n";
								// Each notice number is appended after a four-space indent, with
								// no newline between or after the numbers.
								for(int k = 0 ; k < nr.getNoticeNumbersList().length ; k++){									
									newDescription += "    " + 
									nr.getNoticeNumbersList()[k].toString();									
								}
							}
							
						}
					}
				}
				// The short text is the last policy's OID; the detail is the full multi-line
				// listing.
				certificateInformation = new CertificateInformation(MessageManager.getMessage("ASN_CERTIFICATE_RULES"), 
						description, newDescription );
			}
			catch(Exception e)
			{
				certificateInformation =  createFailureException(e);
			}
		}
		
		
		if(certificateInformation == null)
		{
			return null;
		}
		// Criticality is recorded only after one of the four branches has produced a result.
		if(extension.getCritical() == true)
		{
			certificateInformation.setType(2);
		}
		else 
		{
			certificateInformation.setType(1);
		}
		return certificateInformation;
	}
	
	/**
	 * Builds display wrappers for six attribute types: message digest, content type, issuer and
	 * serial, signing time, file name and signing certificate. Each wrapper holds the localized
	 * label with the OID, a readable value, and the whole attribute's encoding as upper-case
	 * spaced hex. Attributes of any other OID, including the signature-policy one whose branch is
	 * empty, are left out.
	 */
	public static AttributesWrapper[] createAttributesWrapper(SET set) throws InvalidBERException
	{
		ArrayList<AttributesWrapper> list = new ArrayList<AttributesWrapper>();
		for(int i = 0; i < set.size(); i++)
		{
			String tagName = null;
			String value = null;
			Attribute attribute = (Attribute)set.elementAt(i);
			OBJECT_IDENTIFIER attributeOID = attribute.getType();
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4")) == true)	//messageDigest
			{
				tagName = MessageManager.getMessage("ASN_HASH_MESSAGE") + " (OID: " + attributeOID.toDottedString() + ")";
				// Each branch takes the first element of the attribute's value set, encodes it,
				// and decodes it with the expected template; a decode failure throws
				// InvalidBERException out of the whole method.
				OCTET_STRING digest = (OCTET_STRING)decode(OCTET_STRING.getTemplate(),encode(attribute.getValues().elementAt(0))); 
				value = ByteArrayUtil.toHexString(digest.toByteArray(), " ").toUpperCase();
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.3")) == true)	//contentType
			{
				tagName = MessageManager.getMessage("ASN_MESSAGE_TYPE") + " (OID: " + attributeOID.toDottedString() + ")";
				OBJECT_IDENTIFIER signedDocOID = (OBJECT_IDENTIFIER)decode(OBJECT_IDENTIFIER.getTemplate(),
					encode(attribute.getValues().elementAt(0)));
				String name = "";
				// Only this one content type gets a localized name; any other content type is
				// shown as its dotted OID.
				if(signedDocOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1")) == true)
				{
					name = MessageManager.getMessage("ASN_DATE");
					value = name + " " + "(" + signedDocOID.toDottedString() + ")";
				}
				else
				{
					value = signedDocOID.toDottedString();
				}
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.10")) == true)	//issuerAndSerialNumber
			{
				tagName = MessageManager.getMessage("ASN_ISSUER_AND_SERIAL_NUMBER") + " (OID: " + attributeOID.toDottedString() + ")";
				IssuerAndSerialNumber issuerAndSerialNumber = (IssuerAndSerialNumber)decode(IssuerAndSerialNumber.getTemplate(),
						encode(attribute.getValues().elementAt(0)));
				
				value = MessageManager.getMessage("ASN_DN_ISSUER") + ": " + issuerAndSerialNumber.getIssuer().getRFC2253() 
							+ " | " + MessageManager.getMessage("SERIAL_NUMBER") + ": " + issuerAndSerialNumber.getSerialNumber().toString();
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5")) == true)	//signing time
			{
				tagName = MessageManager.getMessage("ASN_TIME_OF_SIGNING") + " (OID: " + attributeOID.toDottedString() + ")";
				// Signing time is decoded through the SigningTime template here, as in
				// createHTMLAttributes.
				SigningTime st = (SigningTime)decode(SigningTime.getTemplate(),encode(attribute.getValues().elementAt(0)));
				Date date = st.toDate();
				value = CommonUtils.convertDateToLocalString(date);
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.616.1.113615.20.10.10.10")) == true)	//Signing File Name
			{
				tagName = MessageManager.getMessage("ASN_SIGNING_FILE_NAME") + " (OID: " + attributeOID.toDottedString() + ")";
				OCTET_STRING  content = (OCTET_STRING)decode(OCTET_STRING.getTemplate(),encode(attribute.getValues().elementAt(0)));
				String str = new String(content.toByteArray());
				// Decoded with the platform default charset, whereas createHTMLAttributes uses
				// UTF-8 for the same attribute.
				value = new String(content.toByteArray());
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.15")) == true)	//Signature Policy
			{
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.12")) == true)	//signingCertificate
			{
				tagName = MessageManager.getMessage("ASN_SIGNING_CERTIFICATE") + " (OID: " + attributeOID.toDottedString() + ")";
				SigningCertificate signingCertificate = (SigningCertificate)decode(SigningCertificate.getTemplate(),
						encode(attribute.getValues().elementAt(0)));
				value = "";
				// Each ESSCertID that has an IssuerSerial contributes its directory-name issuers
				// and then its serial. For one entry with such an issuer the value reads "issuer:
				// DN | serial: n"; without a directory-name issuer it is only "serial: n".
				ESSCertID[] table = signingCertificate.getCertList();
				for(int k = 0; k < table.length; k++)
				{
					IssuerSerial issuerSerial = table[k].getIssuerSerial();
					if(issuerSerial != null)
					{
						GeneralName[] gn = issuerSerial.getIssuerList();
						for(int n = 0; n < gn.length; n++)
						{
							if(gn[n].getType() == 4)	//directoryName
							{
								Name name = (Name)gn[n].getValue();
								value += MessageManager.getMessage("ISSUER") + ": " + name.getRFC2253();
							}
						}
						if(value.length() > 0)
						{
							value += " | ";
						}
						value += MessageManager.getMessage("SERIAL_NUMBER") + ": " + issuerSerial.getSerialNumber().toString();
					}
				}
			}
			
			if(tagName != null)
			{
				// The raw column holds the encoding of the whole Attribute, type OID included, not
				// only its value.
				AttributesWrapper attWrapper = new AttributesWrapper(tagName, value, ByteArrayUtil.toHexString(encode(attribute), " ").toUpperCase());
				list.add(attWrapper);
			}
		}
		
		return list.toArray(new AttributesWrapper[list.size()]);
	}
	
	/**
	 * Accepts either a full TimeStampResp or a bare ContentInfo. The response template is tried
	 * first; on InvalidBERException the bytes are decoded as ContentInfo, and if that also fails
	 * TimeStampingException 1024 is thrown. The token's genTime becomes the wrapper time, and the
	 * first signer's certificate, path and signed attributes fill the rest.
	 */
	public static TimeStampingResultWrapper createTimeStampingWrapper(
			byte[] byteSignedData, LocalStore store, 
			CertificateInfoWrapperFactory infoWrapperFactory) 
					throws TimeStampingException, InvalidBERException, NoSuchFieldException, EngineException
	{
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		SignedData signedData = null;
		
		try
		{
			TimeStampResp timeStampResp  = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), byteSignedData);
			signedData = timeStampResp.getSignedData();
		}
		catch(InvalidBERException e)
		{
			try
			{
				ContentInfo content = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), byteSignedData);
				signedData = (SignedData)content.getInterpretedContent();
			}
			catch(InvalidBERException ex)
			{
				throw new TimeStampingException("TSP_CANNOT_DECODE_RESPONSE " + ex.getMessage(),
						1024);
			}
		}
		
		TSTInfo tstInfo = TimeStampResp.getTSTInfo(signedData);
		wrapper.setTime(tstInfo.getGenTime().toDate());
		// Result 0 is set as soon as the token decodes; failures in the certificate lookups below
		// throw instead of changing it.
		wrapper.setResult(0);
		
		// The signer is taken through getSignerInfo rather than elementAt so that it carries its
		// SignedData, which getSignedCertificate needs to reach the certificate set.
		SignerInfo si = getSignerInfo(signedData, 0);
		wrapper.setSigningCertificate(getSignedCertificate(si));
		// The path is built without a signing time, so every wrapper in it is created without one.
		wrapper.setCertPath(buildCertPath(wrapper.getSigningCertificate(), store, infoWrapperFactory));
		wrapper.setAttributes(createAttributesWrapper(si.getAuthenticatedAttributes()));
		
		return wrapper;
	}
	
	/**
	 * Same as the byte overload for an already decoded ContentInfo; content of a type other than
	 * SignedData fails the cast.
	 */
	public static TimeStampingResultWrapper createTimeStampingWrapper(ContentInfo contentInfo, LocalStore store, CertificateInfoWrapperFactory infoWrapperFactory) throws TimeStampingException, InvalidBERException, NoSuchFieldException, EngineException
	{
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		
		SignedData signedData = (SignedData)contentInfo.getInterpretedContent();
		TSTInfo tstInfo = TimeStampResp.getTSTInfo(signedData);
		wrapper.setTime(tstInfo.getGenTime().toDate());			
		wrapper.setResult(0);
		SignerInfo si = getSignerInfo(signedData, 0);
		wrapper.setSigningCertificate(getSignedCertificate(si));
		wrapper.setCertPath(buildCertPath(wrapper.getSigningCertificate(), store,infoWrapperFactory));
		wrapper.setAttributes(createAttributesWrapper(si.getAuthenticatedAttributes()));
		
		return wrapper;
	}
	
	/**
	 * Writes one table with a row per attribute, using the same rendering as
	 * createAttributesWrapper, with two differences. The file name is read as UTF-8. Unrecognized
	 * attributes are not dropped: their row shows the name from Oids.toName and their first
	 * value's octets in hex.
	 */
	public static void createHTMLAttributes(SET set, HTMLBuilder builder) throws InvalidBERException
	{
		builder.openTABLE(new HTMLTableAttributes(0));
		for(int i = 0; i < set.size(); i++)
		{
			String tagName = null;
			String value = null;
			Attribute attribute = (Attribute)set.elementAt(i);
			OBJECT_IDENTIFIER attributeOID = attribute.getType();
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4")) == true)	//messageDigest
			{
				tagName = MessageManager.getMessage("ASN_HASH_MESSAGE") + " (OID: " + attributeOID.toDottedString() + ")";
				OCTET_STRING digest = (OCTET_STRING)decode(OCTET_STRING.getTemplate(),encode(attribute.getValues().elementAt(0))); 
				value = ByteArrayUtil.toHexString(digest.toByteArray(), " ").toUpperCase();
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.3")) == true)	//contentType
			{
				tagName = MessageManager.getMessage("ASN_MESSAGE_TYPE") + " (OID: " + attributeOID.toDottedString() + ")";
				OBJECT_IDENTIFIER signedDocOID = (OBJECT_IDENTIFIER)decode(OBJECT_IDENTIFIER.getTemplate(),
					encode(attribute.getValues().elementAt(0)));
				String name = "";
				if(signedDocOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1")) == true)
				{
					name = MessageManager.getMessage("ASN_DATE");
					value = name + " " + "(" + signedDocOID.toDottedString() + ")";
				}
				else
				{
					value = signedDocOID.toDottedString();
				}
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.10")) == true)	//issuerAndSerialNumber
			{
				tagName = MessageManager.getMessage("ASN_ISSUER_AND_SERIAL_NUMBER") + " (OID: " + attributeOID.toDottedString() + ")";
				IssuerAndSerialNumber issuerAndSerialNumber = (IssuerAndSerialNumber)decode(IssuerAndSerialNumber.getTemplate(),
						encode(attribute.getValues().elementAt(0)));
				
				value = MessageManager.getMessage("ASN_DN_ISSUER") + ": " + issuerAndSerialNumber.getIssuer().getRFC2253() 
							+ " | " + MessageManager.getMessage("SERIAL_NUMBER") + ": " + issuerAndSerialNumber.getSerialNumber().toString();
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5")) == true)	//signing time
			{
				tagName = MessageManager.getMessage("ASN_TIME_OF_SIGNING") + " (OID: " + attributeOID.toDottedString() + ")";
				SigningTime st = (SigningTime)decode(SigningTime.getTemplate(),encode(attribute.getValues().elementAt(0)));
				Date date = st.toDate();
				value = CommonUtils.convertDateToLocalString(date);
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.616.1.113615.20.10.10.10")) == true)	//Signing File Name
			{
				tagName = MessageManager.getMessage("ASN_SIGNING_FILE_NAME") + " (OID: " + attributeOID.toDottedString() + ")";
				OCTET_STRING  content = (OCTET_STRING)decode(OCTET_STRING.getTemplate(),encode(attribute.getValues().elementAt(0)));
				try
				{
					// Java requires every runtime to support UTF-8, so the default-charset branch
					// is reached only on a runtime that does not.
					value = new String(content.toByteArray(),"UTF-8");
				}
				catch (UnsupportedEncodingException e) 
				{
					value = new String(content.toByteArray());
				}
			}
			if(attributeOID.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.12")) == true)	//signingCertificate
			{
				tagName = MessageManager.getMessage("ASN_SIGNING_CERTIFICATE") + " (OID: " + attributeOID.toDottedString() + ")";
				SigningCertificate signingCertificate = (SigningCertificate)decode(SigningCertificate.getTemplate(),
						encode(attribute.getValues().elementAt(0)));
				value = "";
				ESSCertID[] table = signingCertificate.getCertList();
				for(int k = 0; k < table.length; k++)
				{
					IssuerSerial issuerSerial = table[k].getIssuerSerial();
					if(issuerSerial != null)
					{
						GeneralName[] gn = issuerSerial.getIssuerList();
						for(int n = 0; n < gn.length; n++)
						{
							if(gn[n].getType() == 4)	//directoryName
							{
								Name name = (Name)gn[n].getValue();
								value += MessageManager.getMessage("ISSUER") + ": " + name.getRFC2253();
							}
						}
						if(value.length() > 0)
						{
							value += " | ";
						}
						value += MessageManager.getMessage("SERIAL_NUMBER") + ": " + issuerSerial.getSerialNumber().toString();
					}
				}
			}
			// Covers every OID not matched above, signature policy included. The value is decoded
			// as an OCTET STRING, so a value of another ASN.1 type makes the method throw
			// InvalidBERException. This hex is not upper-cased.
			if(tagName == null)
			{
				tagName = Oids.toName(attributeOID);
				OCTET_STRING digest = (OCTET_STRING)decode(OCTET_STRING.getTemplate(),encode(attribute.getValues().elementAt(0)));
				value = ByteArrayUtil.toHexString(digest.toByteArray(), " ");
			}
			
			builder.openTR();
			builder.addTD(tagName);
			builder.addTD(value.toString());
			builder.closeTR();
			
		}
		builder.closeTABLE();
	}
	
	/**
	 * Encodes the ContentInfo into an in-memory stream and returns the collected bytes.
	 */
	public static byte[] ContentInfoToByteArray(ContentInfo contentInfo) throws IOException
	{		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		contentInfo.encode(stream);
		return stream.toByteArray();
	}
	
	/**
	 * Wraps the certificate in a KeyCertInfo. Without a store, qualified is left as the
	 * KeyCertInfo constructor set it; otherwise it is set to the check's result, or to null when
	 * the check throws EngineException, including the TSL error.
	 */
	public static KeyCertInfo isQualifyingCertInfo(Certificate certificate, LocalStore store, Date signingTime) throws InvalidBERException
	{
		KeyCertInfo certInfo = new KeyCertInfo(certificate);
		if(store != null){
			try {
				certInfo.setQualified(new Boolean(isQualifyingCert(certificate, store, signingTime)));
			} catch (EngineException e) {
				certInfo.setQualified(null);
			}
		}
		return certInfo;
	}
	
	/**
	 * A subject with country PL (case-insensitive) is checked against the local store's chain. Any
	 * other subject, when TSL use is enabled, is looked up in the trusted list at the signing
	 * time, or now if none is given. On the TSL path it qualifies only when the service type is
	 * the qualified-certificate CA type and its status is under supervision. An inactive facade
	 * throws EngineException 1999.
	 */
	public static boolean isQualifyingCert(Certificate certificate,  LocalStore store,Date signingTime) throws InvalidBERException, EngineException
	{
		if(certificate.getInfo().getSubject().getCountryName()!=null && certificate.getInfo().getSubject().getCountryName().equalsIgnoreCase("PL")){			
			// With no store, a PL certificate is reported as not qualifying rather than failing.
			if(store!=null)
				return isQualifyingCert(certificate, store);
			else 
				return false;
		} else if(CommonProperties.isUseTSL()) {			
			// The facade is fetched and init() is called on every such call; an init failure is
			// only printed, and isActive then decides whether the lookup goes ahead.
			tslFacade = TSLFacade.getInstance();
			try {
				tslFacade.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(tslFacade!=null && tslFacade.isActive()){
				// This reassigns the local parameter only; the caller's reference is unchanged.
				if(signingTime==null)
					signingTime = new Date();
				// The territory passed is the fixed string "PL", whatever country the certificate
				// names.
				TSLInfo tslInfo = tslFacade.getTSLInfo("PL", certificate, signingTime);
				if(tslInfo != null && tslInfo.getServiceX509()!=null){					
					// Each field of the matched entry is written to the application log before the
					// decision is made.
					ApplicationLogger.writeToLog("Znaleziono wpis na TSL dla kraju: " + tslInfo.getSchemeTerritory());					
					for(int j = 0; j < tslInfo.getDistributionPoints().size(); j ++){
						ApplicationLogger.writeToLog("Adres zaufanej listy: " + tslInfo.getDistributionPoints().get(j));
					}	
					ApplicationLogger.writeToLog("Podmiot świadczący usługi X509: " + certificate.getInfo().getIssuer().getRFC2253ForXades());					
					ApplicationLogger.writeToLog("Identyfikator usługi: " + tslInfo.getServiceIdentifier());					
					ApplicationLogger.writeToLog("Status usługi: " + tslInfo.getServiceStatus());					
					ApplicationLogger.writeToLog("Data początkowa statusu: " + tslInfo.getServiceStatusStartDate());					
					// Logged as the negation of isCurrent, so true means the status was taken from
					// history.
					ApplicationLogger.writeToLog("Status z danych historycznych: " + !tslInfo.isCurrent());
					
					// Both values are trimmed and compared ignoring case with the expected service
					// type and status strings.
					if(tslInfo.getServiceIdentifier().trim().equalsIgnoreCase("http://uri.etsi.org/TrstSvc/Svctype/CA/QC") && 
						tslInfo.getServiceStatus().trim().equalsIgnoreCase("http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/Svcstatus/undersupervision"))
						return true;
					else
						return false;					
				} else 
					return false;
			} else
				throw new EngineException("TSL Error", 1999);
		} else
			return false;
	}

	// ---------------------------------------------------------------------------------------
	// Members of the JSS build the project was written against that JSS 5.3 lacks.
	// ---------------------------------------------------------------------------------------

	/**
	 * The version of a SignerInfo that also holds the SignedData it was read from (that JSS build
	 * linked them itself). The SignerInfo keeps its SignedData alive, and the two are collected
	 * together once neither is in use.
	 */
	private static class ParentSignedData extends INTEGER
	{
		/**
		 * Read back only by getParentSignedData, which recognizes the tag with an instanceof test
		 * on the version.
		 */
		private final SignedData signedData;

		/**
		 * Carries the same numeric value as the original version, so reading or encoding the
		 * version still yields the same number.
		 */
		ParentSignedData(INTEGER version, SignedData signedData)
		{
			super(version);
			this.signedData = signedData;
		}
	}

	/**
	 * Returns the i-th SignerInfo of the SignedData and records the SignedData as its parent.
	 */
	public static SignerInfo getSignerInfo(SignedData signedData, int i)
	{
		// elementAt returns the stored element itself, so the tag below is set on the SignerInfo
		// inside the SignedData, and every holder of that element sees it.
		SignerInfo si = (SignerInfo) signedData.getSignerInfos().elementAt(i);
		try {
			// The tag replaces the private version field through reflection. Calling this twice
			// wraps an already-tagged version again, and the SignedData passed last is the one
			// returned.
			Field field = SignerInfo.class.getDeclaredField("version");
			field.setAccessible(true);
			field.set(si, new ParentSignedData(si.getVersion(), signedData));
		} catch (ReflectiveOperationException e) {
			// A missing field or denied access becomes an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
		return si;
	}

	/**
	 * The SignedData the SignerInfo was taken from with getSignerInfo.
	 * 
	 * @throws IllegalArgumentException when the SignerInfo was not taken from a SignedData
	 */
	public static SignedData getParentSignedData(SignerInfo si)
	{
		// The runtime class of the version is the marker; the exception message reuses the
		// unrecognized-content key.
		if (!(si.getVersion() instanceof ParentSignedData))
			throw new IllegalArgumentException(MessageManager.getMessage("CONTENT_INFO_NOT_RECOGNIZED"));
		return ((ParentSignedData) si.getVersion()).signedData;
	}

	/**
	 * Replaces the unauthenticated attributes of the SignerInfo in place (JSS 5.3 has no setter).
	 */
	public static void setUnauthenticatedAttributes(SignerInfo si, SET attributes)
	{
		try {
			// The SET reference is stored as given, so later changes to that SET are visible
			// through the SignerInfo.
			Field field = SignerInfo.class.getDeclaredField("unauthenticatedAttributes");
			field.setAccessible(true);
			field.set(si, attributes);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A SignerInfo from already computed parts; in JSS 5.3 this constructor is package-private.
	 */
	public static SignerInfo newSignerInfo(INTEGER version, IssuerAndSerialNumber issuerAndSerialNumber,
			AlgorithmIdentifier digestAlgorithm, SET authenticatedAttributes,
			AlgorithmIdentifier digestEncryptionAlgorithm, byte[] encryptedDigest,
			SET unauthenticatedAttributes)
	{
		try {
			// The constructor is looked up by its exact parameter types on every call; any
			// mismatch surfaces as IllegalStateException.
			Constructor<SignerInfo> c = SignerInfo.class.getDeclaredConstructor(INTEGER.class,
					IssuerAndSerialNumber.class, AlgorithmIdentifier.class, SET.class,
					AlgorithmIdentifier.class, byte[].class, SET.class);
			c.setAccessible(true);
			return c.newInstance(version, issuerAndSerialNumber, digestAlgorithm, authenticatedAttributes,
					digestEncryptionAlgorithm, encryptedDigest, unauthenticatedAttributes);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes one value from the stream; a read failure is reported as InvalidBERException, like
	 * a decoding failure.
	 */
	public static ASN1Value decode(ASN1Template template, InputStream in) throws InvalidBERException
	{
		try {
			return template.decode(in);
		} catch (IOException e) {
			throw new InvalidBERException(e.getMessage());
		}
	}

	/**
	 * Writes the signed attributes of every signer of the SignedData, one table per signer (the
	 * HTML description that JSS build gave SignedData itself).
	 */
	public static void toHTML(SignedData signedData, HTMLBuilder builder) throws InvalidBERException
	{
		// Every signer passes through getSignerInfo, so this also tags each SignerInfo with the
		// SignedData; a signer without authenticated attributes writes no table.
		for (int i = 0; i < signedData.getSignerInfos().size(); i++)
		{
			SignerInfo si = getSignerInfo(signedData, i);
			if (si.hasAuthenticatedAttributes())
				createHTMLAttributes(si.getAuthenticatedAttributes(), builder);
		}
	}

	/**
	 * An element of SignedData.certificates as CertificateChoices: that JSS build decoded the
	 * elements as CertificateChoices, JSS 5.3 decodes them as Certificate.
	 */
	public static CertificateChoices toCertificateChoices(ASN1Value element)
	{
		// A plain Certificate is wrapped under the CERTIFICATE choice; any other element is cast,
		// and a value of another type throws ClassCastException.
		if (element instanceof Certificate)
			return new CertificateChoices(CertificateChoices.CERTIFICATE, element);
		return (CertificateChoices) element;
	}

	/**
	 * The file backing a streamed OCTET STRING. JSS 5.3 keeps every OCTET STRING in memory, so
	 * there is never one.
	 */
	public static File getInnerFile(OCTET_STRING octetString)
	{
		return null;
	}

	/**
	 * Copies len bytes of the stream into the file.
	 */
	public static void readFully(int len, InputStream in, File file) throws IOException
	{
		// All len bytes are buffered in memory before writing. If ASN1Util.readFully throws, the
		// file has not been opened yet and is left as it was.
		byte[] data = new byte[len];
		ASN1Util.readFully(data, in);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * The three parts of the certificate as encoded: tbsCertificate, signatureAlgorithm and
	 * signatureValue.
	 */
	private static SEQUENCE certificateParts(Certificate certificate)
	{
		// The template reads the certificate's outer SEQUENCE generically, with ANY keeping
		// tbsCertificate as raw encoded bytes. Each of the three getters below re-encodes and
		// re-decodes the certificate, so calling several of them repeats that work.
		SEQUENCE.Template t = new SEQUENCE.Template();
		t.addElement(ANY.getTemplate());
		t.addElement(AlgorithmIdentifier.getTemplate());
		t.addElement(BIT_STRING.getTemplate());
		try {
			return (SEQUENCE) ASN1Util.decode(t, ASN1Util.encode(certificate));
		} catch (InvalidBERException e) {
			// The certificate was decoded from this very encoding, so it decodes again.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The certificate's signature algorithm.
	 */
	public static AlgorithmIdentifier getAlgId(Certificate certificate)
	{
		// Element 1 of the parsed outer SEQUENCE is the signatureAlgorithm read with the
		// AlgorithmIdentifier template.
		return (AlgorithmIdentifier) certificateParts(certificate).elementAt(1);
	}

	/**
	 * The DER encoding of the certificate's tbsCertificate, the bytes its signature covers.
	 */
	public static byte[] getInfoEncoding(Certificate certificate)
	{
		// getEncoded gives the ANY's full encoding including its tag and length, which is exactly
		// the input the signature covers.
		return ((ANY) certificateParts(certificate).elementAt(0)).getEncoded();
	}

	/**
	 * The certificate's signature value.
	 */
	public static byte[] getSignature(Certificate certificate)
	{
		// getBits returns the bit string's content bytes; the count of unused bits is not part of
		// the result.
		return ((BIT_STRING) certificateParts(certificate).elementAt(2)).getBits();
	}

}
