package pl.com.galmelix.crypto.provider.interfaces;

import java.io.IOException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

public interface IPrivateProvider {
    public byte[] signData(byte[] data, KeyCertInfo object) throws ProviderException, PasswordException;
    public void logIn(KeyCertInfo kci) throws ProviderException, PasswordException;
    public void logOut(KeyCertInfo kci) throws ProviderException;
    public KeyCertInfo[] getKeyCertList();
    public String getModuleInfo() throws ProviderException;
    public void open() throws ProviderException, IOException;
    public void close() throws ProviderException;
}
