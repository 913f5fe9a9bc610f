/*
 * Single-method callback taking a key/certificate entry, the PasswordContainer and a boolean flag;
 * it may fail with PasswordException.
 */
package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;

/**
 * Password Handler interface.
 */
public interface IPasswordHandler {
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean errorPassword) throws PasswordException;

}
