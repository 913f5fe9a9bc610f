package pl.com.galmelix.crypto.provider.interfaces;

import iaik.pkcs.pkcs11.TokenException;

import java.io.IOException;
import java.net.URI;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

public interface IPrivateProvider {
    public byte[] signData(byte[] data, KeyCertInfo kci) throws ProviderException, PasswordException;
    public void logIn(KeyCertInfo kci) throws ProviderException, PasswordException;
    public void logOut(KeyCertInfo kci) throws ProviderException;
    public KeyCertInfo[] getKeyCertList();
    public String getModuleInfo() throws ProviderException;
    public void open() throws ProviderException, IOException;
    public void close() throws ProviderException;
    /** Generates a key pair on the token and returns a PKCS#10 request for it. */
    public byte[] generateKey(KeyCertInfo kci) throws IOException, ProviderException, TokenException, PasswordException;
    /** Decrypts an RSA-encrypted (PKCS#1 v1.5) content key with the private key of kci. */
    public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo kci) throws ProviderException, PasswordException;
    /** true for PKCS#11 cards, false for key files. */
    public boolean isHardware();
    /** Key files read by a software provider; ignored by card providers. */
    public void setKeyFiles(URI[] keyFiles);
    /** PKCS#11 library of a card provider; ignored by software providers. */
    public void setLibrary(String library);
    public String getLibrary();
    public boolean isCardInReader() throws ProviderException, IOException;
}
