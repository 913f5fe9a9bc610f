/*
 * Produces a PAdES signature for a PDF by building a detached PKCS#7/CMS SignedData structure and
 * embedding it in a signature field of the document. createSignature stores the signing properties
 * in the inherited field. The URI overload wraps its arguments in InputData/OutputData, and the
 * main overload does the work. A PDFHelper opens a signature field and yields the bytes to hash.
 * The digest goes into authenticated attributes, and the encoded attributes are hashed, wrapped in
 * a DigestInfo and signed with the private provider. The resulting SignedData is handed back to
 * the helper, and the finished PDF is written to a URI or to the target's stream.
 */
package pl.com.galmelix.x509.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.MemoryRaport;
import pl.com.galmelix.crypto.common.utils.PDFHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

public class SigningPAdES extends SigningP7 {

	@Override
	public void createSignature(URI source, URI target,
			SigningProperties signingProperties) throws PasswordException, Exception {

		// Every later step reads the properties from this inherited field, so it must be assigned
		// before createSingleSignature runs; calling the single-signature overloads directly
		// relies on an earlier assignment.
		this.signingProperties=signingProperties;
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_SIGNATURE"));
		createSingleSignature(source, target);
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_SIGNATURE_FINISH"));
	}
	
	@Override
	public void createSingleSignature(URI sourceURI, URI targetURI)
			throws PasswordException, Exception {
		InputData source=new InputData(sourceURI);
		OutputData target=new OutputData(targetURI);
		// The file name taken from the source URI becomes an octet string inside the authenticated
		// attributes, so it is part of what gets signed.
		createSingleSignature(source, CommonUtils.getFileNameFromURI(sourceURI), target);
		
	}
	
	@Override
		public void createSingleSignature(InputData sourceContainer, String dataFileName, OutputData targetContainer) throws PasswordException,Exception {

		MemoryRaport.printable(false);

		byte[] Data=null;
		byte[] digest=null;
		byte [] byteDigest=null;

			ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
		Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();

		ContentInfo signedData;
		byte[] attributeBytes = null;
		MemoryRaport.print();
		PDFHelper pdfHelper = null;
		// A URI source lets the helper open the PDF by location; any other source is read fully
		// into memory first. The helper is built outside the try, so close runs only after
		// construction succeeded.
		if(sourceContainer.isURI())
			pdfHelper = new PDFHelper(sourceContainer.getInputURI());
		else
			pdfHelper = new PDFHelper(sourceContainer.toBytes());
		try {
		// The stream for the prepared signature field is what gets hashed; this digest, not one
		// over an unrelated file, becomes the message digest inside the attributes.
		InputStream signField = pdfHelper.openSignatureField(cert.getInfo().getSubject().getRFC2253ForXades(),signingProperties.getPdfProperties());
		byte[] digestedSignField = signingProperties.getPublicProvider().hashMessage(signField, signingProperties.getDigestAlgorithm());
		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1");
        // Passing null content makes the signature detached: the data stays in the PDF and only
        // its digest travels in the attributes.
        signedData = new ContentInfo(oid,null);
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));
		MemoryRaport.print();

		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
				cert.getInfo().getIssuer(), cert.getInfo()
						.getSerialNumber());
	
		SET digestCertificates = new SET();
			// Placing the signer's certificate in the certificates set lets verifiers find it
			// inside the signature itself.
			digestCertificates.addElement(signingProperties.getKeyCertInfo().getCertDecoded());

	
		AlgorithmIdentifier _digestAlgorithm = new AlgorithmIdentifier(
				signingProperties.getDigestAlgorithm().getOID(), new NULL());

		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(_digestAlgorithm);

		MemoryRaport.print();
		//creating unserialized authenticated attributes
		SET authenticate = createAuthenticatedAttributes(digestedSignField, issuerAndSerialNumber, new OCTET_STRING(dataFileName.getBytes()));

		ByteArrayOutputStream attrDigestStream = new ByteArrayOutputStream();
		// The attributes are hashed in their plain SET encoding, while the same object is embedded
		// below under tag [0]; altering it after this point would make the signature not match.
		authenticate.encode(attrDigestStream);
		// DigestInfo over the encoded authenticated attributes

		ByteArrayOutputStream attrOstream = new ByteArrayOutputStream();
		DigestInfo digestInfo = new DigestInfo(new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(),
				new NULL()), new OCTET_STRING(signingProperties.getPublicProvider().hashMessage(
				attrDigestStream.toByteArray(), signingProperties.getDigestAlgorithm())));
				digestInfo.encode(attrOstream);
	
		attrDigestStream.close();
		attrOstream.close();

		// SignerInfo elements are appended in ASN.1 order: version 1, signer id, digest algorithm,
		// [0] attributes, signature algorithm, signature value, then optional [1] attributes. The
		// order of these calls therefore cannot change.
		MemoryRaport.print();
		SEQUENCE signerInfo = new SEQUENCE();
		signerInfo.addElement(new INTEGER(1));
		signerInfo.addElement(issuerAndSerialNumber);
		signerInfo.addElement(_digestAlgorithm);
		signerInfo.addElement(new Tag(0), authenticate);
		signerInfo.addElement(getSignatureAlgorithmIdentifer(signingProperties));

		beginAction(IAdapterActionListener.SIGNING);
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN"));

			// What is signed is the encoded DigestInfo (algorithm identifier plus hash of the
			// attributes), not the PDF digest directly.
			byte[] encrypted=signingProperties.getKeyCertInfo().getPrivateProvider().signData(attrOstream.toByteArray(), signingProperties.getKeyCertInfo());
		
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN_FINISH"));
			endAction(IAdapterActionListener.SIGNING);

		signerInfo.addElement(new OCTET_STRING(encrypted));

		MemoryRaport.print();

		// Only PAdES_T adds unauthenticated attributes, and they are built from the signature
		// bytes, so this must follow signing.
		if(signingProperties.getSignatureType() == SignatureType.PAdES_T)
		{
			SET authenticated = createUnAuthenticatedAttributes(encrypted);
			signerInfo.addElement(new Tag(1), authenticated);
		}
		MemoryRaport.print();
		
		
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);

		MemoryRaport.print();

		// No CRLs are supplied; the certificate set holds just the signer's certificate.
		SignedData sd = new SignedData(digestAlgorithms, signedData,
				digestCertificates, null, signerInfos);

		MemoryRaport.print();

		ContentInfo ci = new ContentInfo(sd);

		MemoryRaport.print();
		
		beginAction(IAdapterActionListener.FILESAVING);
		
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		ci.encode(ostream);
		// The encoded CMS bytes go back into the field opened earlier; the helper returns the
		// completed PDF as a file.
		File returnedFile = pdfHelper.closeSignatureField(ostream.toByteArray());
		
		if(targetContainer.isURI())
		{
			ApplicationLogger.writeToLog(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK"));
			MemoryRaport.print();
			// Server storage goes through DataWriter by URI; otherwise the URI's path is treated
			// as a local file.
			if(targetContainer.isServerStorage())
				DataWriter.writeData(targetContainer.getURI(), returnedFile);
			else
				DataWriter.writeToFile(new File(targetContainer.getURI().getPath()), returnedFile);
			
			MemoryRaport.print();
			ApplicationLogger.writeToLog(MessageFormat.format(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK_FINISH"),  CommonUtils.uriToDisplay(targetContainer.getURI())));
		}
		else
		{
			// Without a target URI, the finished file is copied into the target's stream.
			FileInputStream fis = new FileInputStream(returnedFile);
			try {
			byte[] insidedata = new byte[fis.available()];
			fis.read(insidedata);
			targetContainer.toStream().write(insidedata);
			} finally {
			fis.close();
			}
		}
		MemoryRaport.print();
		endAction(IAdapterActionListener.FILESAVING);
		// When a result wrapper is present, it receives the same authenticated attributes that
		// were signed.
		if(signingResultWrapper!=null)
			signingResultWrapper.setAttributes(ASN1Utils.createAttributesWrapper(authenticate));
		} finally {
			// Closing in finally releases the helper whether signing and writing succeeded or
			// threw.
			pdfHelper.close();
		}
	}
}
