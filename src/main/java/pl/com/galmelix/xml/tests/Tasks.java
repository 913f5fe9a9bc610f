/*
 * JUnit tests for task-list XML. Two tests build a MakeTaskList, encode it, decode it with
 * XMLDecoder and re-encode it, so the encoding must survive the decoder unchanged. getTaskList
 * turns a decoded MakeTaskList into a verifying TaskList. It reads each signature container from
 * its URI or its Base64 text, detects whether the container is PKCS#7 or XAdES, and hands it to
 * addTaskItem_PKCS7 or addTaskItem_XAdES. Those two add one Signature entry per signer, each with
 * its time stamps, a time source chosen by createTimeSource and the expected location of the
 * signed data. The publicProvider field and the static Class caches are shared by all of these
 * methods.
 */
package pl.com.galmelix.xml.tests;

import java.util.Arrays;

import junit.framework.TestCase;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureResolver;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DataExport;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.MakeSigningTask;
import pl.com.galmelix.xml.tasks.MakeSigningTaskProperties;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.MakeVerifyingTask;
import pl.com.galmelix.xml.tasks.MakeVerifyingTaskProperties;
import pl.com.galmelix.xml.tasks.PKCS7Format;
import pl.com.galmelix.xml.tasks.PreferredPKCS7Format;
import pl.com.galmelix.xml.tasks.PreferredTimeSource;
import pl.com.galmelix.xml.tasks.PreferredXAdESFormat;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignatureDirectory;
import pl.com.galmelix.xml.tasks.SignatureFormat;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.TimeStamp;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.UserTime;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.XAdESFormat;

/**
 * JUnit 3 style test case: TestCase runs every public method whose name starts with test, and the
 * private methods are helpers for getTaskList.
 */
public class Tasks extends TestCase {
	/**
	 * Used for Base64 conversion in createTimeStamp and getTaskList, and also handed to the
	 * VerifyingAdapter built in getTaskList.
	 */
	PublicProvider publicProvider = new PublicProvider();

	/**
	 * Builds one signing task with one data item and checks that encoding, decoding and
	 * re-encoding give identical bytes.
	 */
	public void testMakeTaskList_Signing() {
		try {
			SignatureFormat signatureFormat = new SignatureFormat();
			signatureFormat.setValue("XAdES-T");

			// No value is set on the DataEmbedding, so only the presence of the element is
			// encoded.
			DataEmbedding dataEmbedding = new DataEmbedding();

			SignatureDirectory signatureDirectory = new SignatureDirectory();
			signatureDirectory
					.setValue("c://work/asn.1/JUnit/CryptoLibrary");

			MakeSigningTaskProperties makeSigningTaskProperties = new MakeSigningTaskProperties();
			makeSigningTaskProperties.setDataEmbedding(dataEmbedding);
			makeSigningTaskProperties
					.setSignatureDirectory(signatureDirectory);
			makeSigningTaskProperties.setSignatureFormat(signatureFormat);

			URI uri = new URI();
			uri.setValue("c:/work/asn.1/JUnit/CryptoLibrary/binary_data.txt");

			DataToSign dataToSign = new DataToSign();
			dataToSign.setURI(uri);

			MakeSigningTask makeSigningTask = new MakeSigningTask();
			makeSigningTask
					.setMakeSigningTaskProperties(makeSigningTaskProperties);
			makeSigningTask.getDataToSignList().add(dataToSign);

			MakeTaskList makeTaskList = new MakeTaskList();
			makeTaskList.getMakeSigningTaskList().add(makeSigningTask);

			// Every encodeXML call in these tests passes the same empty string, so the two
			// encodings are produced the same way and can be compared byte for byte.
			byte[] xml_created = makeTaskList.encodeXML("");

			XMLDecoder decoder = new XMLDecoder();
			// decodeMakeTaskList takes text, so the encoded bytes are read back as UTF-8.
			MakeTaskList newMakeTaskList = decoder.decodeMakeTaskList(new String(xml_created, "UTF-8"));

			byte[] xml_decoded = newMakeTaskList.encodeXML("");

			// Arrays.equals compares content, so any change in element order, spacing or escaping
			// between the two encodings fails the test.
			assertTrue(Arrays.equals(xml_created, xml_decoded));

			// Index 0 is the only signing task added above; the setting is cleared on the decoded
			// copy only.
			newMakeTaskList.getMakeSigningTasks()[0]
					.getMakeSigningTaskProperties().setDataEmbedding(null);

			assertNotSame(xml_created, newMakeTaskList.encodeXML(""));
		} catch (Exception E) {
			// Any exception is printed and then turned into a test failure.
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	/**
	 * Same round trip as the signing test, but for a verifying task whose preferred time source
	 * has all four time elements set.
	 */
	public void testMakeTaskList_Verifying() {

		try {
			SystemTime systemTime = new SystemTime();
			UserTime userTime = new UserTime();
			SigningTime signingTime = new SigningTime();
			TimeStampTime timeStampTime = new TimeStampTime();

			// Every time element is set so that each one is encoded and has to survive decoding.
			PreferredTimeSource preferredTimeSource = new PreferredTimeSource();
			preferredTimeSource.setSystemTime(systemTime);
			preferredTimeSource.setUserTime(userTime);
			preferredTimeSource.setSigningTime(signingTime);
			preferredTimeSource.setTimeStampTime(timeStampTime);

			PreferredPKCS7Format preferredPKCS7Format = new PreferredPKCS7Format();
			preferredPKCS7Format.setValue("PKCS#7");

			PreferredXAdESFormat preferredXAdESFormat = new PreferredXAdESFormat();
			preferredXAdESFormat.setValue("XAdES-C");

			DataExport dataExport = new DataExport();
			dataExport.setValue("c:/work/asn.1/cryptolibrary/export/");

			MakeVerifyingTaskProperties makeVerifyingTaskProperties = new MakeVerifyingTaskProperties();
			makeVerifyingTaskProperties.setDataExport(dataExport);
			makeVerifyingTaskProperties
					.setPreferredPKCS7Format(preferredPKCS7Format);
			makeVerifyingTaskProperties
					.setPreferredXAdESFormat(preferredXAdESFormat);
			makeVerifyingTaskProperties
					.setPreferredTimeSource(preferredTimeSource);

			URI uri = new URI();
			uri.setValue("c:/work/asn.1/cryptolibrary/binary_data.sig");

			SignatureContainer signatureContainer = new SignatureContainer();
			signatureContainer.setURI(uri);

			MakeVerifyingTask makeVerifyingTask = new MakeVerifyingTask();
			makeVerifyingTask
					.setMakeVerifyingTaskProperties(makeVerifyingTaskProperties);
			makeVerifyingTask.getSignatureContainerList().add(
					signatureContainer);

			MakeTaskList makeTaskList = new MakeTaskList();
			makeTaskList.getMakeVerifyingTaskList().add(makeVerifyingTask);

			byte[] xml_created = makeTaskList.encodeXML("");

			XMLDecoder decoder = new XMLDecoder();
			MakeTaskList newMakeTaskList = decoder
					.decodeMakeTaskList(new String(xml_created, "UTF-8"));

			byte[] xml_decoded = newMakeTaskList.encodeXML("");

			assertTrue(Arrays.equals(xml_created, xml_decoded));

			// Index 0 is the only verifying task; only the decoded copy loses its TimeStampTime
			// element.
			newMakeTaskList.getMakeVerifyingTasks()[0]
					.getMakeVerifyingTaskProperties().getPreferredTimeSource()
					.setTimeStampTime(null);

			assertNotSame(xml_created, newMakeTaskList.encodeXML(""));
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	//================================================================================
	// create TimeStamp
	//================================================================================
	private TimeStamp createTimeStamp(TimeStampInfo timeStampInfo, String uri)
			throws Exception {
		// Copies the stamping certificate as Base64 together with its issuer, subject and serial.
		// The stamp date is converted with CommonUtils.generateUTCTime, and the uri passed in (the
		// time-stamp id from the caller) becomes the stamp's URI, which createTimeSource may later
		// use.
		TimeStampingCertificate timeStampingCertificate = new TimeStampingCertificate();
		timeStampingCertificate.setBase64Binary(new Base64Binary(publicProvider
				.binToB64(timeStampInfo.getCertificate())));
		timeStampingCertificate
				.setIssuer(new Issuer(timeStampInfo.getIssuer()));
		timeStampingCertificate.setSubject(new Subject(timeStampInfo
				.getSubject()));
		timeStampingCertificate
				.setSerial(new Serial(timeStampInfo.getSerial()));

		GMTTime gmtTime = new GMTTime();
		gmtTime.setValue(CommonUtils.generateUTCTime(timeStampInfo.getDate()));

		TimeStamp tst = new TimeStamp();
		tst.setGMTTime(gmtTime);
		tst.setURI(uri);
		tst.setTimeStampingCertificate(timeStampingCertificate);
		return tst;
	}

	//================================================================================
	// create TimeSource
	//================================================================================
	static Class signingTimeClass, userTimeClass, systemTimeClass, timeStampTimeClass;

	/**
	 * Walks the preferred ordering and returns a TimeSource holding the first entry that can be
	 * filled in. For example, with ordering [TimeStampTime, SigningTime] and no time stamps, the
	 * first entry is skipped and the result carries SigningTime set to signingTime.
	 */
	private TimeSource createTimeSource(TimeStampList timeStampList,
			PreferredTimeSource preferredTimeSource, String signingTime) {
		Object ordering[] = preferredTimeSource.getOrdering();

		TimeSource timeSource = new TimeSource();

		// Each ordering entry is tested against SigningTime, UserTime, SystemTime and
		// TimeStampTime in that order, and a match returns at once, so later entries are not
		// examined.
		for (int i = 0; i < preferredTimeSource.getOrdering().length; i++) {

			// Matching compares exact class names, so an instance of a subclass matches none of
			// the four types.
			String signingTimeClassName = ordering[i].getClass().getName();
			// The Class objects are loaded once through Class.forName and cached in static fields
			// shared by all instances. A missing class surfaces as NoClassDefFoundError, which is
			// an Error and so is not caught by the tests' catch of Exception.
			Class signingTimeType = signingTimeClass;
			if (signingTimeType == null)
				try {
					signingTimeType = Class
							.forName("pl.com.galmelix.xml.tasks.SigningTime");
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			signingTimeClass = signingTimeType;
			if (signingTimeClassName.equals(signingTimeType.getName())) {
				SigningTime time = new SigningTime();
				// Only this branch carries a real time, the signing time read from the signature.
				time.setValue(signingTime);
				timeSource.setSigningTime(time);
				return timeSource;
			}

			String userTimeClassName = ordering[i].getClass().getName();
			Class userTimeType = userTimeClass;
			if (userTimeType == null)
				try {
					userTimeType = Class
							.forName("pl.com.galmelix.xml.tasks.UserTime");
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			userTimeClass = userTimeType;
			if (userTimeClassName.equals(userTimeType.getName())) {
				UserTime time = new UserTime();
				// User and system time entries are written with empty values; only their presence
				// records the choice.
				time.setValue("");
				timeSource.setUserTime(time);
				return timeSource;
			}

			String systemTimeClassName = ordering[i].getClass().getName();
			Class systemTimeType = systemTimeClass;
			if (systemTimeType == null)
				try {
					systemTimeType = Class
							.forName("pl.com.galmelix.xml.tasks.SystemTime");
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			systemTimeClass = systemTimeType;
			if (systemTimeClassName.equals(systemTimeType.getName())) {
				SystemTime time = new SystemTime();
				time.setValue("");
				timeSource.setSystemTime(time);
				return timeSource;
			}

			String timeStampTimeClassName = ordering[i].getClass().getName();
			Class timeStampTimeType = timeStampTimeClass;
			if (timeStampTimeType == null)
				try {
					timeStampTimeType = Class
							.forName("pl.com.galmelix.xml.tasks.TimeStampTime");
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			timeStampTimeClass = timeStampTimeType;
			// TimeStampTime is chosen only when the signature has a non-empty time-stamp list;
			// otherwise the loop moves on to the next ordering entry.
			if (timeStampTimeClassName.equals(timeStampTimeType.getName())
					&& (timeStampList != null)) {
				TimeStamp timeStamp[] = timeStampList.getTimeStamps();
				if (timeStamp.length > 0) {
					TimeStampTime time = new TimeStampTime();
					// Uses the URI, which is the time-stamp id, of the last stamp added to the
					// list.
					time.setValue(timeStamp[timeStamp.length - 1].getURI());
					timeSource.setTimeStampTime(time);
					return timeSource;
				}
			}
		} // for
		// Reached when no entry matches, including when the ordering is empty. The caller then
		// stores a null time source in VerificationProperties.
		return null;
	}

	//================================================================================
	// add new verifying task item for PKCS#7 signature
	//================================================================================
	private void addTaskItem_PKCS7(VerifyingAdapter verifyingAdapter,
			MakeVerifyingTask singleTask,
			VerifyingTaskItem verifyingTaskItem, byte[] sigBuffer,
			int containerIndex) throws Exception {
		// Adds one Signature per SignerInfo in the PKCS#7 buffer to verifyingTaskItem, all of them
		// sharing this single Format object set to PKCS#7.
		Format format = new Format();
		format.setValue("PKCS#7");

		SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(sigBuffer);
		for (int k = 0; k < signerInfos.length; k++) {
			SignerInfo signerInfo = signerInfos[k];

			Signature sig = new Signature();
			sig.setFormat(format);
			// The signer's position becomes a relative URI, for example "0" for the first
			// SignerInfo and "1" for the second.
			sig.setURI(java.net.URI.create(Integer.toString(k)));
			sig.setId(XMLUtils.generateUUID());

			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			// A signer without a decodable signingTime aborts the whole task-list build, not just
			// this signature.
			if (signingTime == null)
				throw new Exception("Nie mo\u017cna zdekodowa\u0107 atrybutu signingTime w podpisie PKCS#7");

			// Stays null when there are no time stamps, so no list is set and createTimeSource
			// skips TimeStampTime.
			TimeStampList timeStampList = null;
			String[] timeStampIds = SignatureHelper
					.getSignatureTimeStamps(signerInfo);
			for (int z = 0; z < timeStampIds.length; z++) {

				byte[] timeStamp = SignatureHelper.getTimeStamp(signerInfo,
						timeStampIds[z]);
				TimeStampInfo timeStampInfo = SignatureHelper
						.getTimeStampInfo(timeStamp);

				// The time-stamp id becomes the TimeStamp URI, which createTimeSource may copy
				// into TimeStampTime.
				TimeStamp tst = createTimeStamp(timeStampInfo, timeStampIds[z]);

				if (timeStampList == null)
					timeStampList = new TimeStampList();

				timeStampList.getElements().add(tst);
			} // for

			sig.setTimeStampList(timeStampList);

			TimeSource timeSource = createTimeSource(timeStampList, singleTask
					.getMakeVerifyingTaskProperties().getPreferredTimeSource(),
					signingTime);

			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);

			sig
					.setVerificationProperties(verificationProperties);

			// Attached content can only be exported, as configured by DataExport. Detached content
			// has to be located, as Base64 or as a file, based on how the signature container was
			// supplied.
			if (ASN1Utils.isDataAttached(signerInfo)) {
				//dataAttached
				DataExport dataExport = singleTask
						.getMakeVerifyingTaskProperties().getDataExport();
				// export type 0: no export, 1: Base64, otherwise: file
				if (dataExport != null && dataExport.getType() != DataExport.NO_EXPORT) {
					SignedDataExport signedDataExport = new SignedDataExport();

					if (dataExport.getType() == DataExport.BUFFER_EXPORT) {
						Base64Binary base64Binary = new Base64Binary();
						// The Base64 element is written with empty content; it only records that
						// the data goes to a buffer.
						base64Binary.setValue("");
						signedDataExport.setBase64Binary(base64Binary);
					} else {
						URI uri = new URI();
						// The export path is the prepared export directory followed by the data
						// file name taken from the SignerInfo.
						String filePath = CommonUtils.prepareFilePath(dataExport.getValue());
						filePath += ASN1Utils.getDataFileNameFromPKCS7(signerInfo);
						uri.setValue(filePath);
						signedDataExport.setURI(uri);
					}
					sig.setSignedDataExport(signedDataExport);
				}
			} else {
				//!dataAttached
				SignedData signedData = new SignedData();

				// containerIndex is the caller's loop index j, so it selects the same container
				// that produced sigBuffer.
				SignatureContainer signatureContainer = singleTask.getSignatureContainers()[containerIndex];
				// A container given as Base64 expects the signed data as Base64 as well; otherwise
				// a file path is built from the container's URI plus the data file name.
				if (signatureContainer.getBase64Binary() != null) {
					//Base64Binary
					Base64Binary base64Binary = new Base64Binary();
					base64Binary.setValue("");
					signedData.setBase64Binary(base64Binary);
				} else {
					//file - URI
					URI uri = new URI();
					String filePath = CommonUtils.getFilePathForURI(signatureContainer.getURI().getValue());
					filePath += ASN1Utils.getDataFileNameFromPKCS7(signerInfo);
					uri.setValue(filePath);

					signedData.setURI(uri);
				}
				sig.setSignedData(signedData);
			}

			// Signatures are appended in SignerInfo order, so the list position matches the index
			// stored in each URI.
			verifyingTaskItem.getSignatureList().add(sig);
		} // for
	}

	//================================================================================
	// add new verifying task item for XAdES signature
	//================================================================================
	private void addTaskItem_XAdES(VerifyingAdapter verifyingAdapter,
			MakeVerifyingTask singleTask,
			VerifyingTaskItem verifyingTaskItem, byte[] sigBuffer,
			int containerIndex) throws Exception {
		// XAdES counterpart of addTaskItem_PKCS7: every signature in the buffer gets a Signature
		// entry, all sharing a Format set to XAdES-BES.
		Format format = new Format();
		format.setValue("XAdES-BES");

		pl.com.galmelix.xml.xmldsig.Signature[] signatures = SignatureHelper.getSignatures(sigBuffer, false);
		for (int k = 0; k < signatures.length; k++) {
			pl.com.galmelix.xml.xmldsig.Signature singleSignature = signatures[k];
			Signature sig = new Signature();
			sig.setFormat(format);
			// The XML signature's Id becomes the URI; java.net.URI.create throws
			// IllegalArgumentException for an Id that is not a valid URI.
			sig.setURI(java.net.URI.create(singleSignature.getId()));
			sig.setId(XMLUtils.generateUUID());

			String signingTime = XAdESHelper.getSigningTime(singleSignature);
			// A signature without a SigningTime element aborts the whole build.
			if (signingTime == null)
				throw new Exception("Brak elementu SigningTime w podpisie XML");

			TimeStampList timeStampList = null;
			String[] timeStampIds = SignatureHelper
					.getSignatureTimeStamps(singleSignature);
			for (int z = 0; z < timeStampIds.length; z++) {
				byte[] timeStamp = SignatureHelper.getTimeStamp(singleSignature,
						timeStampIds[z]);
				TimeStampInfo timeStampInfo = SignatureHelper
						.getTimeStampInfo(timeStamp);
				TimeStamp tst = createTimeStamp(timeStampInfo, timeStampIds[z]);

				if (timeStampList == null)
					timeStampList = new TimeStampList();

				timeStampList.getElements().add(tst);
			}
			sig.setTimeStampList(timeStampList);

			TimeSource timeSource = createTimeSource(timeStampList, singleTask
					.getMakeVerifyingTaskProperties().getPreferredTimeSource(),
					signingTime);

			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);

			sig
					.setVerificationProperties(verificationProperties);

			// Same attached and detached handling as for PKCS#7, except the data file name comes
			// from XAdESHelper.generateDataFileNameFromXAdES.
			if (XAdESHelper.isDataAttached(singleSignature)) {
				//dataAttached
				DataExport dataExport = singleTask
						.getMakeVerifyingTaskProperties().getDataExport();
				// export type 0: no export, 1: Base64, otherwise: file
				if (dataExport != null && dataExport.getType() != DataExport.NO_EXPORT) {
					SignedDataExport signedDataExport = new SignedDataExport();

					if (dataExport.getType() == DataExport.BUFFER_EXPORT) {
						Base64Binary base64Binary = new Base64Binary();
						base64Binary.setValue("");
						signedDataExport.setBase64Binary(base64Binary);
					} else {
						URI uri = new URI();
						String filePath = CommonUtils.prepareFilePath(dataExport.getValue());
						filePath += XAdESHelper.generateDataFileNameFromXAdES(singleSignature);
						uri.setValue(filePath);

						signedDataExport.setURI(uri);
					}
					sig.setSignedDataExport(signedDataExport);
				}
			} else {
				//!dataAttached
				SignedData signedData = new SignedData();

				// As in the PKCS#7 case, containerIndex selects the container this buffer came
				// from.
				SignatureContainer signatureContainer = singleTask.getSignatureContainers()[containerIndex];

				if (signatureContainer.getBase64Binary() != null) {
					//Base64Binary
					Base64Binary base64Binary = new Base64Binary();
					base64Binary.setValue("");

					signedData.setBase64Binary(base64Binary);
				} else {
					//file - URI
					URI uri = new URI();
					String filePath = CommonUtils.getFilePathForURI(signatureContainer.getURI().getValue());
					filePath += XAdESHelper.generateDataFileNameFromXAdES(singleSignature);
					uri.setValue(filePath);
					signedData.setURI(uri);
				}
				sig.setSignedData(signedData);
			}

			verifyingTaskItem.getSignatureList().add(sig);
		}
	}

	/**
	 * Builds the verifying TaskList for a MakeTaskList XML text and returns it encoded, or returns
	 * null when decoding yields null. Each MakeVerifyingTask becomes one VerifyingTask, each
	 * signature container becomes one VerifyingTaskItem, and each signer inside a container
	 * becomes one Signature entry.
	 */
	private byte[] getTaskList(String xml) throws Exception{
        XMLDecoder decoder = new XMLDecoder();
        MakeTaskList makeTaskList = decoder.decodeMakeTaskList(xml);
        if (makeTaskList==null) {return null;}
        
        VerifyingAdapter verifyingAdapter = new VerifyingAdapter(new DefaultPasswordHandler());
        verifyingAdapter.setPublicProvider(publicProvider);

        // ------------------------------------------------------------------------------------
        // TaskList
        // ------------------------------------------------------------------------------------

        MakeVerifyingTask[] makeVerifyingTasks = makeTaskList.getMakeVerifyingTasks();
        TaskList taskList = new TaskList();
        for (int i = 0; i < makeVerifyingTasks.length; i++) {
            MakeVerifyingTask singleTask = makeVerifyingTasks[i];

            VerifyingTask verifyingTask = new VerifyingTask();
            // The task is added before it is filled; later additions still appear because the list
            // holds the same object.
            taskList.getVerifyingTaskList().add(verifyingTask);

            // Copies the preferred PKCS#7 and XAdES formats, so a task without either preferred
            // format fails here with a NullPointerException.
            verifyingTask.setPKCS7Form(new pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Form(singleTask.getMakeVerifyingTaskProperties().getPreferredPKCS7Format().getValue()));
            verifyingTask.setXAdESForm(new pl.com.galmelix.xml.tasks.XAdESForm(singleTask.getMakeVerifyingTaskProperties().getPreferredXAdESFormat().getValue()));

            SignatureContainer[] containers = singleTask.getSignatureContainers();
            for (int j=0; j < containers.length; j++) {
                SignatureContainer singleContainer = containers[j];

                VerifyingTaskItem verifyingTaskItem = new VerifyingTaskItem();
                verifyingTaskItem.setSignatureContainer(singleContainer);
                verifyingTask.getVerifyingTaskItemList().add(verifyingTaskItem);

                // A container's URI takes precedence over its Base64 text. When there is no URI,
                // the Base64 element must be present or the next line fails.
                if (singleContainer.getURI() != null) {
                    byte[] sigBuffer = DataReader.readData(new java.net.URI(singleContainer.getURI().getValue()));
                    SignatureType sigType = SignatureResolver.getSignatureType(sigBuffer);
                    // Anything SignatureResolver does not report as PKCS#7 is parsed as XAdES.
                    if (sigType.isPKCS7()) {
                        addTaskItem_PKCS7(verifyingAdapter, singleTask, verifyingTaskItem, sigBuffer, j);
                    } else {
                        addTaskItem_XAdES(verifyingAdapter, singleTask, verifyingTaskItem, sigBuffer, j);
                    }
                } else {
                    byte[] sigBuffer = publicProvider.b64ToBin(singleContainer.getBase64Binary().getValue());
                    SignatureType sigType = SignatureResolver.getSignatureType(sigBuffer);
                    if (sigType.isPKCS7()) {
                        addTaskItem_PKCS7(verifyingAdapter, singleTask, verifyingTaskItem, sigBuffer, j);
                    } else {
                        addTaskItem_XAdES(verifyingAdapter, singleTask, verifyingTaskItem, sigBuffer, j);
                    }
                }
            }
        }
        // Called only after every task, container and signer has been added.
        return taskList.encodeXML("");
    }

    /**
     * Writes the generated task list and the re-encoded input to files for inspection, then
     * asserts that decoding the input as a TaskList and re-encoding it reproduces the input text
     * exactly.
     */
    public void test_TaskList(){
        try{
            // new String without a charset uses the platform default, whereas test_TaskList_2
            // reads its input as UTF-8.
            String xml = new String(DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/maketasklist.xml"));
            byte[] xmlBuff = getTaskList(xml);
            
            DataWriter.writeToFile(new java.io.File("c:/work/asn.1/1_task.xml"), xmlBuff);

            XMLDecoder decoder = new XMLDecoder();
            TaskList taskList = decoder.decodeTaskList(xml);
            
            byte[] newXML = taskList.encodeXML("");
            DataWriter.writeToFile(new java.io.File("c:/work/asn.1/2_task.xml"), newXML);

            assertEquals(xml, new String(newXML, "UTF-8"));

        }catch(Exception E){
            E.printStackTrace();
            fail("Should NOT raise exception1");
        }
    }

    /**
     * Decodes a stored TaskList and writes its re-encoding to a file. It has no assertion, and
     * exceptions are only printed, so it fails only on an Error.
     */
    public void test_TaskList_2(){
    	try{
    		String xml = new String(DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/maketasklist/TaskList/ver-pkcs7-xades_add_timestamp.xml"), "UTF-8");
    		
    		XMLDecoder decoder = new XMLDecoder();
    		TaskList taskList = decoder.decodeTaskList(xml);
    		
    		byte[] out = taskList.encodeXML("");
    		DataWriter.writeToFile(new java.io.File("c:/tasklist.xml"), out);
    		
    	}catch(Exception E){
    		E.printStackTrace();
    	}
    }

}
