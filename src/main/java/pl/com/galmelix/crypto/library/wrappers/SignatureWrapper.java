/*
 * Describes one signature found in a document. It holds its source (a file URI or an in-memory
 * buffer), signer subject, signing time, signature type, time-stamp and archive time-stamp
 * details, commitment type, attachments, and hashed or exported data. Instances form a tree
 * through setParent and addChild, which do not update each other, so linking two nodes takes both
 * calls. The type checks delegate to the SignatureType set by setSignatureType. toString and toURI
 * build a display label and an addressing URI from the stored fields.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

public class SignatureWrapper
{
	private static final long serialVersionUID = 4766803547662976173L;
	private URI signatureFile = null;
	private SignatureType signatureType = null;
	private String certificateSubject = null;
	private Date signingTime = null;
	private String signatureElement = null;
	private String dataFileName = null;
	private boolean dataInside = false;
	private Date timeStampTime = null;
	private String dataInsideDescription = null;
	private String timeStampId = null;
	private KeyCertInfo signingCertificate;
	private KeyCertInfo timeStampingCertificate;

	/**
	 * Created empty and returned directly as a List, so callers can add or remove entries through
	 * it as well as through addArchiveTimeStampWrapper.
	 */
	private ArrayList<ArchiveTimeStampWrapper> archiveTimeStampList = new ArrayList<ArchiveTimeStampWrapper>();

	public List<ArchiveTimeStampWrapper> getArchiveTimeStampList()
	{
		return this.archiveTimeStampList;
	}

	public void addArchiveTimeStampWrapper(ArchiveTimeStampWrapper atsw)
	{
		this.archiveTimeStampList.add(atsw);
	}

	/**
	 * Set on its own through setCounterSignature; nothing here ties it to the parent link.
	 */
	private boolean counterSignature = false;

	private CommitmentType commitmentType;

	public CommitmentType getCommitmentType()
	{
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType)
	{
		this.commitmentType = commitmentType;
	}

	private boolean isEnveloped = false;

	public boolean isEnveloped()
	{
		return this.isEnveloped;
	}

	public void setEnveloped(boolean isEnveloped)
	{
		this.isEnveloped = isEnveloped;
	}

	/**
	 * Keyed by String here, while VerifyingProperties keys its attachments by URI.
	 */
	private Map<String, URI> attachments = null;

	public void setAttachments(Map<String, URI> attachments)
	{
		this.attachments = attachments;
	}

	public Map<String, URI> getAttachments()
	{
		return this.attachments;
	}

	/**
	 * This and the other byte arrays below are stored and returned without copying, unlike
	 * CertificateInfoWrapper's buffer.
	 */
	private byte[] signatureBuffer = null;

	private byte[] exportedData = null;

	private byte[] hashedData;

	/**
	 * Stays null until setParent is called; addChild does not set it on the child.
	 */
	private SignatureWrapper parent = null;
	/**
	 * Raw ArrayList of child SignatureWrapper objects in the order added; getChilds returns an
	 * array copy, so changing that array does not change the tree.
	 */
	private ArrayList childs = new ArrayList();
	private String signatureValueId = null;
	private String signatureValue = null;
	private byte[] dataHash;

	public String getSignatureValue()
	{
		return this.signatureValue;
	}

	public void setSignatureValue(String signatureValue)
	{
		this.signatureValue = signatureValue;
	}

	public String getSignatureValueId()
	{
		return this.signatureValueId;
	}

	public void setSignatureValueId(String signatureValueId)
	{
		this.signatureValueId = signatureValueId;
	}

	public SignatureWrapper[] getChilds()
	{
		// When toArray gets an array of the list's exact size, it fills and returns that array, so
		// the result already has the SignatureWrapper[] type the cast names.
		return (SignatureWrapper[]) this.childs
				.toArray(new SignatureWrapper[this.childs.size()]);
	}

	public void addChild(SignatureWrapper child)
	{
		this.childs.add(child);
	}

	public SignatureWrapper getParent()
	{
		return this.parent;
	}

	public void setParent(SignatureWrapper parent)
	{
		this.parent = parent;
	}

	public byte[] getSignatureBuffer()
	{
		return this.signatureBuffer;
	}

	public void setSignatureBuffer(byte[] signatureBuffer)
	{
		this.signatureBuffer = signatureBuffer;
	}

	public boolean isCounterSignature()
	{
		return this.counterSignature;
	}

	public void setCounterSignature(boolean counterSignature)
	{
		this.counterSignature = counterSignature;
	}

	public Date getTimeStampTime()
	{
		return this.timeStampTime;
	}

	public void setTimeStampTime(Date timeStampTime)
	{
		this.timeStampTime = timeStampTime;
	}

	public boolean isDataInside()
	{
		return this.dataInside;
	}

	public void setDataInside(boolean dataInside)
	{
		this.dataInside = dataInside;
	}

	public String getDataFileName()
	{
		return this.dataFileName;
	}

	public void setDataFileName(String dataFileName)
	{
		this.dataFileName = dataFileName;
	}

	public String getSignatureElement()
	{
		return this.signatureElement;
	}

	public void setSignatureElement(String signatureElement)
	{
		this.signatureElement = signatureElement;
	}

	/**
	 * Only certificateSubject goes through ParameterValidator; signatureFile, signingTime and
	 * signatureElement are stored as given, and signatureBuffer stays null.
	 */
	public SignatureWrapper(URI signatureFile, String certificateSubject,
			Date signingTime, String signatureElement)
	{
		ParameterValidator.assertNotEmpty("certificateSubject",
				certificateSubject);
		this.signatureFile = signatureFile;
		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	/**
	 * Here the buffer is checked and the subject is not, and signatureFile stays null, so toURI
	 * throws NullPointerException on instances built this way.
	 */
	public SignatureWrapper(byte[] signatureBuffer, String certificateSubject,
			Date signingTime, String signatureElement)
	{
		ParameterValidator.assertNotNull("signatureBuffer", signatureBuffer);

		this.signatureBuffer = signatureBuffer;

		this.certificateSubject = certificateSubject;
		this.signingTime = signingTime;
		this.signatureElement = signatureElement;
	}

	public URI getSignatureFile()
	{
		return this.signatureFile;
	}

	public SignatureType getSignatureType()
	{
		return this.signatureType;
	}

	public String getCertificateSubject()
	{
		return this.certificateSubject;
	}

	public Date getSigningTime()
	{
		return this.signingTime;
	}

	/**
	 * The label is the subject, followed by the signing time in brackets in the form "[yyyy-MM-dd
	 * HH:mm:ss]" when a time is set. With a null subject it returns null when there is no time,
	 * and otherwise text that starts with "null".
	 */
	public String toString()
	{
		String retVal = this.certificateSubject;
		if (this.signingTime != null)
			retVal += (" [" + DateTimeHelper.toString(this.signingTime,
					"yyyy-MM-dd HH:mm:ss") + "]");
		return retVal;
	}

	public URI toURI() throws URISyntaxException
	{
		// Uses the four-argument URI constructor with signatureElement as the fragment; that
		// constructor quotes illegal characters and drops any port, user info or query of
		// signatureFile. For example, file:/tmp/s.xml with element Sig1 gives
		// file:/tmp/s.xml#Sig1.
		return new URI(this.signatureFile.getScheme(),
				this.signatureFile.getHost(), this.signatureFile.getPath(),
				this.signatureElement);
	}

	/**
	 * This and each check below call into signatureType, so they throw NullPointerException until
	 * setSignatureType has been called; neither constructor sets it.
	 */
	public boolean isXMLDSIG()
	{
		return this.signatureType.isXMLDSIG();
	}

	public boolean isXAdES()
	{
		return this.signatureType.isXAdES();
	}

	public boolean isPKCS7()
	{
		return this.signatureType.isPKCS7();
	}

	public boolean isSMIME()
	{
		return this.signatureType.isSMIME();
	}

	public boolean isELS()
	{
		return this.signatureType.isELS();
	}

	public boolean isPAdES()
	{
		return this.signatureType.isPADES();
	}

	public void setSignatureType(SignatureType signatureType)
	{
		this.signatureType = signatureType;
	}

	public String getDataInsideDescription()
	{
		return this.dataInsideDescription;
	}

	public void setDataInsideDescription(String dataInsideDescription)
	{
		this.dataInsideDescription = dataInsideDescription;
	}

	public String getTimeStampId()
	{
		return this.timeStampId;
	}

	public void setTimeStampId(String timeStampId)
	{
		this.timeStampId = timeStampId;
	}

	public KeyCertInfo getSigningCertificate()
	{
		return this.signingCertificate;
	}

	public void setSigningCertificate(KeyCertInfo signingCertificate)
	{
		this.signingCertificate = signingCertificate;
	}

	public void setSigningCertificate(Certificate cert, LocalStore localStore)
			throws InvalidBERException, NoSuchFieldException
	{
	}

	public KeyCertInfo getTimeStampingCertificate()
	{
		return this.timeStampingCertificate;
	}

	public void setTimeStampingCertificate(KeyCertInfo timeStampingCertificate)
	{
		this.timeStampingCertificate = timeStampingCertificate;
	}

	public void setCertificateSubject(String certificateSubject)
	{
		this.certificateSubject = certificateSubject;
	}

	public void setExportedData(byte[] exportedData)
	{
		this.exportedData = exportedData;
	}

	public byte[] getExportedData()
	{
		return this.exportedData;
	}

	public void setHashedData(byte[] hashedData)
	{
		this.hashedData = hashedData;
	}

	public byte[] getHashedData()
	{
		return this.hashedData;
	}

	public byte[] getDataHash()
	{
		return this.dataHash;
	}

	public void setDataHash(byte[] dataHash)
	{
		this.dataHash = dataHash;
	}
}
