package pl.com.galmelix.crypto.provider.interfaces;

import java.io.InputStream;

import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.provider.ProviderException;

public interface IPublicProvider {
    public byte[] b64ToBin(String input) throws ProviderException;
    public String binToB64(byte[] input) throws ProviderException;
    public byte[] hashMessage(byte[] input) throws ProviderException;
    public byte[] hashMessage(InputStream input) throws ProviderException;
    public boolean verifySignature(byte[] dataToVerify, byte[] signature, SubjectPublicKeyInfo spki) throws ProviderException;
    public byte[] binToB64Bytes(byte[] input) throws ProviderException;
    public byte[] binToB64Bytes(InputStream input) throws ProviderException;
}
