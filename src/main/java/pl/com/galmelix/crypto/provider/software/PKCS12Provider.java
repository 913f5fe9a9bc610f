package pl.com.galmelix.crypto.provider.software;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;

/**
 * PKCS12Provider is a container for private keys and certificates.
 * 
 */
public class PKCS12Provider implements IPrivateProvider
{
    /**
     * Rebuilt on every getKeyCertList call and filled by readCertificates, one entry per loaded
     * file.
     */
    private ArrayList keyCertList;
    /**
     * Set by logIn and read by encrypt, so it always holds the key of the most recent successful
     * login.
     */
    private PrivateKey privateKey;
    /**
     * Alias tried first in every key store; getAlias falls back to the store's first listed alias
     * when this one is absent.
     */
    private String defaultAlias = "1";

    /**
     * Paths of the .p12 files that parsed in open. readCertificates builds keyStores from them in
     * the same order, so logIn can find a store only after getKeyCertList has run.
     */
    private String[] p12Files;
    private KeyStore[] keyStores;
    /**
     * Cached class whose code source gives the directory searched for .p12 files.
     */
    static private Class providerClass;
    /**
     * Key files (or folders of .p12 files) set by setKeyFiles; when null, open searches the folder
     * of this class (see getClassPath).
     */
    private URI[] keyFiles = null;

    /**
     * Method get the class path. If program run with Jar file then path is the Jar file directory
     * 
     * @return The class path
     */
    public String getClassPath()
    {
        // Returned unchanged when any step below throws.
        String uri = "";
        try
        {
            Class c = providerClass;
            if (c == null)
            {
                try
                {
                    c = Class.forName("pl.com.galmelix.crypto.provider.software.PKCS12Provider");
                } catch (ClassNotFoundException t)
                {
                    throw new java.lang.NoClassDefFoundError(t.getMessage());
                }
                providerClass = c;
            }
            ProtectionDomain pd = c.getProtectionDomain();
            // getPath decodes escapes such as %20 in the location URL, giving a plain file system
            // path.
            uri = new URI(pd.getCodeSource().getLocation().toString()).getPath();
            // For a jar, its directory is used; for example /opt/app/lib/x.jar becomes
            // /opt/app/lib, and the step below turns that into /opt/app/lib/.
            if (uri.endsWith(".jar"))
                uri = uri.substring(0, uri.lastIndexOf('/'));
            // Ensure a trailing separator so a file name can be appended directly.
            if (!uri.endsWith("/") && !uri.endsWith("\\"))
                uri += "/";
            System.out.println("Katalog PKCS#12:" + uri);
        } catch (Exception e)
        {
            System.out
                    .println("Błędne URI - wykorzystany zostanie domyślny katalog z plikami P12 (bieżący katalog aplikacji)");
        }
        return uri;
    }

    /** 
     * Method open the field of cryptography.
     * Pre-condition: nothing
     * Post-condition: the cryptography is ready to use   
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#open()
     */
    public void open()
    {
        // Only files that parse as PKCS#12 are collected; a file that fails to load is printed and
        // skipped.
        ArrayList keyStoreFiles = new ArrayList();
        try
        {
            ArrayList candidates = new ArrayList();
            File[] folders;
            if (this.keyFiles == null)
                folders = new File[] { new File(getClassPath()) };
            else
            {
                // Each set URI is a key file, or a folder searched like the folder of this class.
                ArrayList folderList = new ArrayList();
                for (int i = 0; i < this.keyFiles.length; i++)
                {
                    File keyFile = new File(this.keyFiles[i]);
                    if (keyFile.isDirectory())
                        folderList.add(keyFile);
                    else
                        candidates.add(keyFile.getAbsolutePath());
                }
                folders = (File[]) folderList.toArray(new File[folderList.size()]);
            }
            for (int j = 0; j < folders.length; j++)
            {
                File file = folders[j];
                String[] files = file.list();
                if (files == null)
                    continue;
                for (int i = 0; i < files.length; i++)
                {
                    String fileName = file.getAbsolutePath();
                    if (!fileName.endsWith("/") && !fileName.endsWith("\\"))
                        fileName += "/";
                    candidates.add(fileName + files[i]);
                }
            }
            FileInputStream fis;
            for (int i = 0; i < candidates.size(); i++)
            {
                String fileName = (String) candidates.get(i);
                // The match is case sensitive, so names ending in .P12 or .pfx are not loaded.
                if (fileName.endsWith(".p12"))
                {
                    fis = null;
                    try
                    {
                        fis = new FileInputStream(fileName);
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    if (fis != null)
                    {
                        try
                        {
                            KeyStore ks = KeyStore.getInstance("pkcs12");
                            // With a null password the store is parsed without an integrity check,
                            // so no password is needed just to list the files.
                            ks.load(fis, null);
                            keyStoreFiles.add(fileName);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        } finally
                        {
                            try
                            {
                                fis.close();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Replaces any earlier list; it is an empty array when no file loaded.
        this.p12Files = new String[keyStoreFiles.size()];
        keyStoreFiles.toArray(this.p12Files);
    }

    /** 
     * Method returns the keys and certificates read from the PKCS#12 files.
     * Pre-condition: open the cryptography (open method run)
     * Post-condition: nothing
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#getKeyCertList()
     */
    public KeyCertInfo[] getKeyCertList()
    {
        // A fresh list on each call, so repeated calls do not accumulate duplicate entries.
        keyCertList = new ArrayList();
        readCertificates();
        KeyCertInfo[] keyCertInfos = new KeyCertInfo[keyCertList.size()];
        keyCertList.toArray(keyCertInfos);
        return keyCertInfos;
    }

    /** 
     * Method log the user into token. 
     * Pre-condition: open the cryptography (open method run)
     * Post-condition: the program can run operations on protected data (log in)
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#logIn(pl.com.galmelix.crypto.provider.KeyCertInfo)
     */
    public void logIn(KeyCertInfo keyCertInfo) throws ProviderException, PasswordException
    {
        //Password in char array
        char[] password = null;
        boolean errorPassword = false;
        // Repeats until the key is recovered. A rejected password is cleared and asked for again
        // with errorPassword set, so the handler can tell the user the last attempt failed. The
        // loop ends only by success or by an exception, including PasswordException when no
        // password can be obtained.
        while (true)
        {
            try
            {
                //Get the password as char array 
                password = this.getPassword(keyCertInfo, errorPassword);

                //Fetch the local key store
                KeyStore keyStore = this.getKeyStore(keyCertInfo);

                // Uses the same alias rule as readCertificates, so the key comes from the entry
                // whose certificate the caller selected.
                this.privateKey = (PrivateKey) keyStore.getKey(this.getAlias(keyStore), password);
                break;
            } catch (KeyStoreException ex)
            {
                throw new ProviderException(ex.getMessage());
            } catch (NoSuchAlgorithmException ex)
            {
                throw new ProviderException(ex.getMessage());
            } catch (UnrecoverableKeyException ex)
            {
                // Drop the rejected password so getPassword has to ask the handler instead of
                // returning it again.
                this.cleanPassword(keyCertInfo);
                errorPassword = true;
            } catch (FileNotFoundException e)
            {
                throw new ProviderException(e.getMessage());
            } catch (PasswordException e)
            {
                // Rethrown unwrapped so callers can tell a missing password apart from a provider
                // failure.
                throw e;
            } catch (Exception e)
            {
                throw new ProviderException(e.getMessage());
            }
        }
    }

    /** 
     * Method signs the data using the private key matching the given certificate.
     * Pre-condition: open the cryptography (open method run)
     * Post-condition: the signed data is returned
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#signData(byte[],
     *      pl.com.galmelix.crypto.provider.KeyCertInfo)
     */
    public byte[] signData(byte[] hashValue, KeyCertInfo keyCertInfo) throws ProviderException,
        PasswordException
    {
        // The hash is encrypted with the private key under PKCS#1 v1.5 padding, giving the raw RSA
        // signature value; any encoding the verifier expects must already be present in hashValue.
        String xform = "RSA/ECB/PKCS1PADDING";
        byte[] signedData = null;
        // A login on every call consumes one use of a count-limited password per signature.
        this.logIn(keyCertInfo); //Log into token
        try
        {
            signedData = encrypt(hashValue, xform); //Sign the data
        } catch (Exception ex)
        {
            throw new ProviderException(ex.getMessage());
        }
        this.logOut(keyCertInfo);
        return signedData;
    }

    /** 
     * Nothing to do for PKCS#12 files.
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#logOut(pl.com.galmelix.crypto.provider.KeyCertInfo)
     */
    public void logOut(KeyCertInfo keyCertInfo)
    {
    }

    /** 
     * Nothing to do for PKCS#12 files.
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#close()
     */
    public void close()
    {
    }

    /** 
     * @see pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider#getModuleInfo()
     */
    public String getModuleInfo()
    {
        return null;
    }

    /**
     * Delegates to the shared container. It may call the password handler, and it throws
     * PasswordException when no password is available.
     */
    public char[] getPassword(KeyCertInfo keyCertInfo, boolean errorPassword)
            throws PasswordException
    {
        PasswordContainer passwordContainer = PasswordContainer.getInstance();
        char[] password = passwordContainer.getPassword(keyCertInfo, errorPassword);
        return password;
    }

    /**
     * Calling both overloads leaves the entry with a null password, a null validity and a count of
     * 0, which getPassword treats as expired.
     */
    public void cleanPassword(KeyCertInfo keyCertInfo)
    {
        PasswordContainer passwordContainer = PasswordContainer.getInstance();
        passwordContainer.setPasswordValidity(keyCertInfo, null, (Date) null);
        passwordContainer.setPasswordValidity(keyCertInfo, null, 0);
    }

    /**
     * Decrypts an RSA-encrypted (PKCS#1 v1.5) content key with the private key of the file,
     * logging in first as signData does.
     */
    public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo) throws ProviderException,
        PasswordException
    {
        this.logIn(keyCertInfo);
        try
        {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(encryptedKey);
        } catch (Exception ex)
        {
            throw new ProviderException(ex.getMessage());
        } finally
        {
            this.logOut(keyCertInfo);
        }
    }

    /**
     * Key files hold no means to generate keys.
     */
    public byte[] generateKey(KeyCertInfo keyCertInfo) throws ProviderException
    {
        throw new ProviderException("Not implemented");
    }

    public boolean isHardware()
    {
        return false;
    }

    /**
     * Sets the .p12 files (or folders holding them) that open reads.
     */
    public void setKeyFiles(URI[] keyFiles)
    {
        this.keyFiles = keyFiles;
    }

    /** No library for key files. */
    public void setLibrary(String library)
    {
    }

    public String getLibrary()
    {
        return null;
    }

    /** Key files need no card. */
    public boolean isCardInReader()
    {
        return false;
    }

    private byte[] encrypt(byte[] inpBytes, String xform) throws Exception
    {
        Cipher cipher = Cipher.getInstance(xform);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipher.doFinal(inpBytes);
    }

    /** 
     * Method compare two byte arrays to determine if they are the same or not. If
     * arrays are the same result is true. Otherwise false.
     * 
     * @param in_1
     *            the first array for comparison
     * @param in_2
     *            the second array for comparison
     * @return One of values: true (if arrays are equal), false (if arrays are
     *         different)
     */
    public static boolean compareBuffers(byte[] in_1, byte[] in_2)
    {
        // Two null arrays compare as unequal.
        if (in_1 == null)
            return false;
        if (in_2 == null)
            return false;
        if (in_1.length != in_2.length)
            return false;
        for (int i = 0; i < in_1.length; i++)
            if (in_1[i] != in_2[i])
                return false;
        return true;
    }

    private KeyStore getKeyStore(KeyCertInfo keyCertInfo) throws Exception
    {
        // A store matches when the DER encoding of the certificate under its alias equals the
        // selected one; null is returned when no store matches.
        for (int i = 0; i < this.keyStores.length; i++)
        {
            X509Certificate certificate = (X509Certificate) this.keyStores[i].getCertificate(this
                    .getAlias(this.keyStores[i]));
            if (compareBuffers(certificate.getEncoded(), keyCertInfo.getCert()))
                return this.keyStores[i];
        }
        return null;
    }

    /**
     * Returns the default alias if the key store contains it, otherwise its first alias.
     */
    private String getAlias(KeyStore keyStore) throws KeyStoreException
    {
        String alias = this.defaultAlias;
        // use default identity
        if (!keyStore.containsAlias(this.defaultAlias))
        {
            Enumeration aliasesEnum = keyStore.aliases();
            boolean found = false;
            // Aliases have no guaranteed order, so the fallback is whichever alias the store lists
            // first.
            if (aliasesEnum.hasMoreElements())
            {
                alias = (String) aliasesEnum.nextElement();
                found = true;
            }
            if (!found)
            {
                throw new KeyStoreException("No default identity in keystore");
            }
        }
        return alias;
    }

    private void readCertificates()
    {
        ArrayList keyStores = new ArrayList();
        // Each file is loaded again here; the stores parsed in open are not kept.
        for (int i = 0; i < this.p12Files.length; i++)
        {
            try
            {
                KeyStore keyStore = KeyStore.getInstance("pkcs12");

                FileInputStream fis = new FileInputStream(p12Files[i]);
                // A null password again: only certificates are read here, and the key needs the
                // password later.
                keyStore.load(fis, null);
                fis.close();

                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(this
                        .getAlias(keyStore));
                KeyCertInfo keyCertInfo = new KeyCertInfo();
                // Files have no slot, so slot ID -1 and an empty slot name are recorded.
                keyCertInfo.setSlotID(-1);
                keyCertInfo.setCert(certificate.getEncoded());
                keyCertInfo.setCertID(null);
                // Decoded with JSS so issuer and subject can be rendered as RFC 2253 strings
                // below.
                keyCertInfo.setCertDecoded((Certificate) ASN1Util.decode(Certificate.getTemplate(),
                        keyCertInfo.getCert()));

                keyCertInfo.setBasicIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer()
                        .getRFC2253());
                keyCertInfo.setBasicSubject(keyCertInfo.getCertDecoded().getInfo().getSubject()
                        .getRFC2253());
                keyCertInfo.setExtendedIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer()
                        .getExtendedInterpretedRFC2253());
                keyCertInfo.setExtendedSubject(keyCertInfo.getCertDecoded().getInfo().getSubject()
                        .getExtendedInterpretedRFC2253());
                keyCertInfo.setSerial(keyCertInfo.getCertDecoded().getInfo().getSerialNumber()
                        .toString());
                keyCertInfo.setValidityNotAfter(keyCertInfo.getCertDecoded().getInfo().getNotAfter());
                keyCertInfo
                        .setValidityNotBefore(keyCertInfo.getCertDecoded().getInfo().getNotBefore());
                keyCertInfo.setSlotName("");
                keyCertInfo.setPrivateProvider(this);
                keyCertInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(keyCertInfo.getCertDecoded()));

                this.keyCertList.add(keyCertInfo);

                // Stores are kept in the same order as the keyCertList entries.
                keyStores.add(keyStore);
            } catch (KeyStoreException e)
        {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (CertificateException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            } catch (InvalidBERException e)
            {
                e.printStackTrace();
            }
        }
        // A file that fails to load is printed and skipped, so keyStores matches keyCertList.
        this.keyStores = new KeyStore[keyStores.size()];
        keyStores.toArray(this.keyStores);
    }

    public static void main(String[] args)
    {
        System.out.println("PKCS#12 test");
    }
}
