package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * A provider whose key must be unlocked with a PIN before its certificate can be used
 * (KeyCertInfo.unLock).
 */
public interface ILockedPrivateProvider {
    public boolean unlock(char[] pin, KeyCertInfo keyCertInfo);
}
