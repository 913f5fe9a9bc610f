/*
 * Boolean test on a KeyCertInfo; may fail with InvalidBERException, from BER decoding, or
 * NoSuchFieldException.
 */
package pl.com.galmelix.crypto.provider.interfaces;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public interface IQualifyingCertificate {
    public boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException;

}
