/*
 * Adapts a LocalStore to the IQualifyingCertificate interface by delegating the check to
 * ASN1Utils.isQualifyingCert. The certificate comes decoded from KeyCertInfo, and the store is the
 * one given at construction, which must not be null.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;

public class QualifyingCertificate implements IQualifyingCertificate {
	
	private LocalStore localStore = null;

	public QualifyingCertificate(LocalStore ls)
	{
		if (ls==null) throw new IllegalArgumentException("LocalStore is NULL");
		
		this.localStore = ls;
	}
	
	public boolean isQualifyingCertificicate(KeyCertInfo keyCertificate)
			throws InvalidBERException, NoSuchFieldException 
	{		
		try 
		{
			return ASN1Utils.isQualifyingCert(keyCertificate.getCertDecoded(), this.localStore);
		} 
		catch (EngineException e) 
		{
			// Only the EngineException message is kept; its cause is not passed on.
			throw new NoSuchFieldException(e.getMessage());
		}
	}
}
