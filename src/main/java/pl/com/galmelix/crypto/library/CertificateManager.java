/*
 * Keeps the key and certificate list read from the configured crypto providers, and picks from it
 * the certificates allowed for signing and for timestamping. reloadCert fills allCertificates and
 * clears both cached selections. getCertificatesForSig and getCertificatesForTS then filter that
 * list by the settings, either matching one configured certificate or by qualification kind, and
 * store the result. isCorrectCertificateForSig and isCorrectCertificateForTS later compare against
 * those stored results. Locked keys are unlocked through a PasswordContainer built from the given
 * password handler, and filtering problems are reported to the TaskProcessor against the task
 * list's signing and verifying tasks.
 */
package pl.com.galmelix.crypto.library;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.ApprovedCertificate;
import pl.com.galmelix.crypto.settings.OneCertificate;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.ui.dialogs.ICertificateManager;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.xml.tasks.TaskList;

public class CertificateManager implements ICertificateManager {

	/**
	 * Starts as an empty array, so filters return nothing before reloadCert succeeds instead of
	 * failing; each successful reload replaces it as a whole.
	 */
	KeyCertInfo[] allCertificates = new KeyCertInfo[0];
	Settings settings = null;
	TaskList taskList = null;
	TaskProcessor taskProcessor = null; 
	/**
	 * Last settings-based timestamping selection; kept when a later selection yields null and
	 * reset to empty by reloadCert.
	 */
	KeyCertInfo[] certificateForTS = new KeyCertInfo[0];
	/**
	 * Same role as certificateForTS, for signing.
	 */
	KeyCertInfo[] certificateForSig = new KeyCertInfo[0]; 
	
	public CertificateManager(Settings settings, TaskList taskList, TaskProcessor taskProcessor) {
		super();
		this.settings = settings;
		this.taskList = taskList;
		this.taskProcessor = taskProcessor;
	}

	/**
	 * Keeps only certificates that CertVerifier accepts as signing certificates at the current
	 * time, filtered by qualification kind. Entries with unknown (null) qualification are left out
	 * for every type, ALL included. Example: given one valid qualified, one valid non-qualified
	 * and one of unknown qualification, QUALIFIED gives the first, NONQUALIFIED the second and ALL
	 * both.
	 */
	public KeyCertInfo[] getAllValidCertificates(CertificateType type) {
		ArrayList<KeyCertInfo> vb = new ArrayList<KeyCertInfo>();
		
		for (int i=0; i<allCertificates.length; i++) {
			
			if (type == CertificateType.QUALIFIED) {
						
				if(allCertificates[i].getQualified() != null &&
				   allCertificates[i].getQualified()  &&
				   CertVerifier.validateSigningCertificate(allCertificates[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
					vb.add(allCertificates[i]);		
				}
				
			} else if (type == CertificateType.NONQUALIFIED) {
				
				if(allCertificates[i].getQualified() != null) {
					if(!allCertificates[i].getQualified() &&
					   CertVerifier.validateSigningCertificate(allCertificates[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
						vb.add(allCertificates[i]);		
					}
				}
				
			} else if (allCertificates[i].getQualified() != null && 
					CertVerifier.validateSigningCertificate(allCertificates[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
				vb.add(allCertificates[i]);
			}
			
		}		
		
		return (KeyCertInfo[]) vb.toArray(new KeyCertInfo[vb.size()]);
	}
	
	
	/**
	 * With useSettings false this returns the full list itself and leaves the cache alone.
	 * Otherwise, a configured certificate of ONECERTIFICATE_TYPE is matched exactly, and any other
	 * type goes through prepareKeyCertInfoSelection. A null result, already reported, keeps the
	 * previous certificateForSig. Without signing settings the cached selection is returned as it
	 * is.
	 */
	public KeyCertInfo[] getCertificatesForSig(boolean useSettings, IPasswordHandler passwordHandler) {
		
		if (!useSettings) {
			return allCertificates;
		} //if
		
		if ((settings.getSigning() != null) && 
			(settings.getSigning().getSigningCertificate().getType() == ApprovedCertificate.ONECERTIFICATE_TYPE)) {
			
			KeyCertInfo[] certs = getOneCertificates(settings.getSigning().getSigningCertificate(), allCertificates, passwordHandler);
			if(certs != null) {
				certificateForSig = certs;				
			} 
		} else if (settings.getSigning() != null) {
			
			KeyCertInfo[] certs = prepareKeyCertInfoSelection(allCertificates, 
							settings.getSigning().getSigningCertificate(), passwordHandler);
			if(certs != null) {
				certificateForSig = certs;				
			}
			
		} 
		
		return certificateForSig;
	}
	
	
	/**
	 * Follows the same flow as getCertificatesForSig, except that a missing timestamping
	 * certificate entry is also treated as having no settings, so the cached selection is
	 * returned.
	 */
	public KeyCertInfo[] getCertificatesForTS(boolean useSettings, IPasswordHandler passwordHandler) {
		
		if (!useSettings) {
			return allCertificates;
		} //if
		
		if((settings.getTimeStamping() != null) &&
		   (settings.getTimeStamping().getTimeStampingCertificate() != null)) {

			if (settings.getTimeStamping().getTimeStampingCertificate().getType() == ApprovedCertificate.ONECERTIFICATE_TYPE) {
				KeyCertInfo[] certs = getOneCertificates(settings.getTimeStamping().getTimeStampingCertificate(), 
																				allCertificates, passwordHandler);
				if(certs != null) {
					certificateForTS = certs;				
				} //if
				
			} else if (settings.getTimeStamping() != null) {
				KeyCertInfo[] certs = prepareKeyCertInfoSelection(allCertificates, 
							settings.getTimeStamping().getTimeStampingCertificate(), passwordHandler);
				if(certs != null) {
					certificateForTS = certs;				
				} //if
			} //else
		} //if
		
		return certificateForTS;
	}
	
	
	/**
	 * Compares encoded certificate bytes with the cached signing selection, so the answer reflects
	 * only the last settings-based getCertificatesForSig call. A byte match still gives false when
	 * the given entry's qualification is unknown; a null argument skips the loop.
	 */
	public boolean isCorrectCertificateForSig(KeyCertInfo keyCertInfo) {
		
		for(int i=0; i<certificateForSig.length && keyCertInfo != null; i++) {
			
			if(CommonUtils.compareBuffers(keyCertInfo.getCert(), certificateForSig[i].getCert())) {
				if(keyCertInfo.getQualified() != null) {
					return true;				
				}
			}
			
		}
		return false;
	}
	
	
	/**
	 * Same check as isCorrectCertificateForSig, against the timestamping selection.
	 */
	public boolean isCorrectCertificateForTS(KeyCertInfo keyCertInfo) {
		
		for(int i=0; i<certificateForTS.length && keyCertInfo != null; i++) {
			
			if(CommonUtils.compareBuffers(keyCertInfo.getCert(), certificateForTS[i].getCert())) {
				if(keyCertInfo.getQualified() != null) {
					return true;				
				}
			}
			
		}
		return false;
	}

	/**
	 * Gets every key and certificate from the provider manager built from the configured
	 * providers, with the local store deciding qualification. On success both caches are cleared
	 * so entries from an earlier list cannot match, and the new list goes to the TaskProcessor. On
	 * failure the old list and caches stay in place; the failure is reported only when a task list
	 * is set, with the provider's code, or 1999 for any other exception.
	 */
	public boolean reloadCert() {

		//Pobieramy liste certyfikatow
		try {
			allCertificates = ProviderManager.getInstance(settings.getCryptoProviders().toProvidersDecription()
					).getKeyCertInfos(
							new QualifyingCertificate(settings.getLocalStore()));
			certificateForSig = new KeyCertInfo[0];
			certificateForTS = new KeyCertInfo[0];			
			taskProcessor.setKeyCertInfos(allCertificates);
		} catch (ProviderException e) {
			if (taskList != null) {
				taskProcessor.taskListFailure(e.getMessage(), e.getCode());
			} //if
			return false;
		} catch (Exception e) {
			if (taskList != null) {
				taskProcessor.taskListFailure(e.getMessage(), 1999);
			} //if
			return false;
		}
		
		return true;
	}

	
	
	/**
	 * Returns null rather than an array when nothing matches or any match has unknown
	 * qualification, after reporting it against both signing and verifying tasks, so callers keep
	 * their previous selection. These paths dereference taskList, so one must be set.
	 */
	private KeyCertInfo[] getOneCertificates(ApprovedCertificate approvedCertificate, 
			KeyCertInfo[] keyCertInfos, IPasswordHandler passwordHandler) {
		
		KeyCertInfo[] presentCerts = getKeyCertInfos(keyCertInfos, 
				approvedCertificate.getOneCertificate(), passwordHandler);
		
		if(presentCerts.length == 0) {
			taskProcessor.noProperCertificates(keyCertInfos, 
					approvedCertificate.getOneCertificate(), 
					taskList.getSigningTasks());
			taskProcessor.noProperCertificates(keyCertInfos, 
					approvedCertificate.getOneCertificate(), 
					taskList.getVerifyingTasks());
			return null;
		} //if
		
		// A single entry of unknown qualification rejects the whole result, not just that entry.
		for (int i = 0; i < presentCerts.length; i++) {
			if(presentCerts[i].getQualified() == null) {
				taskProcessor.cannotDetermineQualification(presentCerts[i], taskList.getSigningTasks());
				taskProcessor.cannotDetermineQualification(presentCerts[i], taskList.getVerifyingTasks());
				return null;
			} //if
		} //for
		
		return presentCerts;
	}

		
	/**
	 * Type 1 keeps qualified certificates only, type 2 non-qualified ones only, and any other type
	 * keeps every certificate valid now, whatever its qualification. Locked keys are tried only
	 * when a password handler was given. For types 1 and 2, a failed unlock, a PasswordException
	 * or an unknown qualification is reported as undeterminable. An empty result is reported as no
	 * proper certificates and returned as null.
	 */
	public KeyCertInfo[] prepareKeyCertInfoSelection(KeyCertInfo[] keyCertInfos, 
					ApprovedCertificate approvedCertificate,  IPasswordHandler passwordHandler) {
		
		ArrayList<KeyCertInfo> vb = new ArrayList<KeyCertInfo>();
		boolean qualifiedOnly = false;
		
		PasswordContainer pc = null;
		if(passwordHandler != null) {
			pc = PasswordContainer.getInstance(passwordHandler);
		} //if
		
		// Example for type 1: an unlocked, valid, qualified key is kept; an unlocked non-qualified
		// key is dropped without a report; a locked key with no password handler is skipped with
		// no report at all.
		switch(approvedCertificate.getType()) {
		case 1:
			qualifiedOnly = true;
			for (int i=0; ((keyCertInfos != null) && (i<keyCertInfos.length)); i++) {
				if (!keyCertInfos[i].isLocked()) {
					if(keyCertInfos[i].getQualified() == null) {
						taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
						taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
					} //if
					if(keyCertInfos[i].getQualified() != null && 
							keyCertInfos[i].getQualified() == true &&
							CertVerifier.validateSigningCertificate(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
						vb.add(keyCertInfos[i]);
					} //if
				} else if(pc != null) {			        
					try {
						// A false return from unLock leaves the key locked, so its qualification
						// cannot be read and the key is reported instead of added.
						if(!keyCertInfos[i].unLock(pc.getPassword(keyCertInfos[i], false))) {
							taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
							taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
						} else {
							if(keyCertInfos[i].getQualified() == null) {
								taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
								taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
							} //if
							if(keyCertInfos[i].getQualified() != null &&
							   (keyCertInfos[i].getQualified() == true) &&
							   CertVerifier.validateSigningCertificate(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
								vb.add(keyCertInfos[i]);
							} //if
						} //else
					} catch (PasswordException e) {
							taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
							taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
					} //catch
				} //else if
			} //for	
			break;
			
			case 2:
				qualifiedOnly = false;
				for (int i=0; ((keyCertInfos != null) && (i<keyCertInfos.length)); i++) {
					if (!keyCertInfos[i].isLocked()) {
						if(keyCertInfos[i].getQualified() == null) {
							taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
							taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
						} //if
						if(keyCertInfos[i].getQualified() != null && 
							keyCertInfos[i].getQualified() == false && 
							CertVerifier.validateSigningCertificate(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
							vb.add(keyCertInfos[i]);
						} //if
					} else if(pc != null) {			        
						try {
							if(!keyCertInfos[i].unLock(pc.getPassword(keyCertInfos[i], false))) {
								taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
								taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
							} else {
								if(keyCertInfos[i].getQualified() == null) {
									taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
									taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
								} //if
								if(keyCertInfos[i].getQualified() != null &&
								    (keyCertInfos[i].getQualified() == false) &&
								    CertVerifier.validateSigningCertificate(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
									vb.add(keyCertInfos[i]);
								} //if
							} //else
						} catch (PasswordException e) {
								taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getSigningTasks());
								taskProcessor.cannotDetermineQualification(keyCertInfos[i], taskList.getVerifyingTasks());
						} //catch
					} //else if
				} //for	
				break;
			default: 
				for (int i=0; ((keyCertInfos != null) && (i<keyCertInfos.length)); i++) {
					if (!keyCertInfos[i].isLocked()) {
						if (CertVerifier.validateSigningCertificate(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
							vb.add(keyCertInfos[i]);
						} //if
					} else {			        
						try {
							if(pc != null && keyCertInfos[i].unLock(pc.getPassword(keyCertInfos[i], false))) {
								if (CertVerifier.validateSigningCertificate(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime())) {
									vb.add(keyCertInfos[i]);
								} //if
							} //if
						} catch (PasswordException e) {
							//Nie rob nic
						} //catch
					} //else
				} //for	
				// Returns early, bypassing the empty-result report and the null return below, so
				// the default type yields an empty array when nothing fits.
				return (KeyCertInfo[]) vb.toArray(new KeyCertInfo[vb.size()]);
		} //switch
		
		// qualifiedOnly tells the report whether qualified (type 1) or non-qualified (type 2)
		// certificates were sought.
		if(vb.size() == 0) {
			taskProcessor.noProperCertificates(keyCertInfos, qualifiedOnly, taskList);
			return null;
		} //if
		
		return (KeyCertInfo[]) vb.toArray(new KeyCertInfo[vb.size()]);
	}	
	
	/**
	 * The issuer must always match; the serial number and subject are compared only when the
	 * configuration gives them. Locked keys are unlocked first when a password handler exists, and
	 * keys still locked or whose unlock throws are skipped. A match is kept only if CertVerifier
	 * accepts it as a signing certificate now. An issuer or subject that cannot be parsed as a
	 * name ends the search with an empty array.
	 */
	public static KeyCertInfo[] getKeyCertInfos(KeyCertInfo[] keyCertInfos,
										OneCertificate oneCertificate, IPasswordHandler passwordHandler) {
		
		ArrayList<KeyCertInfo> vb = new ArrayList<KeyCertInfo>();
		
		try {
			Name issuer = Name.createName(oneCertificate.getIssuer());
			boolean match = false;
			
			PasswordContainer pc = null;
			if(passwordHandler != null) {
				pc = PasswordContainer.getInstance(passwordHandler);
			} //if
			
			for (int j=0; j<keyCertInfos.length; j++) {
				// Reset for each key so a match cannot carry over from the previous one; it turns
				// true only once the issuer matches.
				match = false;
				KeyCertInfo curKeyInfo = keyCertInfos[j];
				
				if (curKeyInfo.isLocked() && pc != null) {
				    try {
						if (!curKeyInfo.unLock(pc.getPassword(curKeyInfo, false)))
							continue;
					} catch (PasswordException e) {
						continue;
					}
				} //if
				
				if (!curKeyInfo.isLocked()) {
				    if (curKeyInfo.getCertDecoded().getInfo().getIssuer().isTheSame(issuer)) { //Spradzamy issuera
				        match = true;
					
				    	if (oneCertificate.getSerial() != null) {
				    		// Compared as text ignoring case, so letter case in the configured
				    		// serial does not matter.
				    		if (!curKeyInfo.getSerial().equalsIgnoreCase(oneCertificate.getSerial())) //Sprawdzamy serial number
				    			continue;
				    		match = true;
				    	} //if
    
					if (oneCertificate.getSubject() != null) {
						Name subject = Name.createName(oneCertificate.getSubject());
						if (!curKeyInfo.getCertDecoded().getInfo().getSubject().isTheSame(subject)) //Sprawdzamy podmiot certyfikatu
				    			continue;
						match = true;
					} //if						
					
				} //if
			} //if
				
			if (match && //jesli match, bo certyfikat nie zawierał wszystkich wymaganych cech certyfikatu
				CertVerifier.validateSigningCertificate(curKeyInfo.getCertDecoded(), (new GregorianCalendar()).getTime())) {
					vb.add(curKeyInfo);
			} //if
				
		} //for	
		
		return (KeyCertInfo[]) vb.toArray(new KeyCertInfo[vb.size()]);		
		
		} catch (InvalidBERException e) {
			
			e.printStackTrace();
			return new KeyCertInfo[0];
			
		} //catch
		
	}
	
	/**
	 * Delegates to ASN1Utils with the local store; any exception, including one from a null
	 * certInfo, gives false.
	 */
	public boolean isKIRCertificate(KeyCertInfo certInfo) {
		boolean retval = false;
		try {
			retval = ASN1Utils.isKIRCertificate(certInfo.getCertDecoded(), settings.getLocalStore());
		} catch (Exception e) {
		} //catch			
		return retval;
	}


}
