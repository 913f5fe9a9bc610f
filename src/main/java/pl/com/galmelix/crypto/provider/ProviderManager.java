package pl.com.galmelix.crypto.provider;

import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.hardware.PKCS11TypeA;
import pl.com.galmelix.crypto.provider.hardware.PKCS11TypeB;
import pl.com.galmelix.crypto.provider.hardware.UnizetoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.software.PKCS12Provider;
import pl.com.galmelix.util.JARFileClassLoader;

/**
 * Repository of implemented supplying cryptographic functions applications library.
 * Class responsible for managing libraries containing the implementation of the
 * applications providing cryptographic functions.
 * 
 */
public class ProviderManager
{
    /**
     * Compared by name, so a provider loaded by another class loader still matches even though its
     * interface is a different Class object.
     */
    private final String supportedInterface = "pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider";

    /**
     * The order of providers fixes the order of the returned certificates.
     */
    ArrayList providers = new ArrayList();

    /**
     * Method get all user's certificates from all providers.
     */
    public KeyCertInfo[] getKeyCertInfos() throws IOException, ProviderException
    {
        ArrayList infos = new ArrayList();
        for (int i = 0; i < providers.size(); i++)
        {
            IPrivateProvider privateProvider = (IPrivateProvider) providers.get(i);
            // Every provider is opened again on each call, so files or tokens added since the last
            // call are picked up.
            privateProvider.open();
            KeyCertInfo[] tempInfo = privateProvider.getKeyCertList();
            for (int j = 0; j < tempInfo.length; j++)
            {
                infos.add(tempInfo[j]);
            }
        }
        KeyCertInfo keyCertInfo[] = new KeyCertInfo[infos.size()];
        return (KeyCertInfo[]) infos.toArray(keyCertInfo);
    }

    /**
     * Method get all users's certificates in all provider library,
     * marking each one as qualified or not (null if it can't be determined).
     * Providers without a token present are skipped.
     * 
     * @param qualifyingCertificate
     * @return certificates of all providers
     * @throws ProviderException
     * @throws IOException
     * @throws InvalidBERException
     */
    public KeyCertInfo[] getKeyCertInfos(IQualifyingCertificate qualifyingCertificate)
            throws ProviderException, IOException, InvalidBERException
    {
        ArrayList infos = new ArrayList();
        for (int i = 0; i < providers.size(); i++)
        {
            IPrivateProvider privateProvider = (IPrivateProvider) this.providers.get(i);
            try
            {
                privateProvider.open();
                KeyCertInfo[] tempInfo = privateProvider.getKeyCertList();
                for (int j = 0; j < tempInfo.length; j++)
                {
                    try
                    {
                        // NoSuchFieldException means qualification could not be decided, and is
                        // recorded as null rather than false.
                        tempInfo[j].setQualified(new Boolean(qualifyingCertificate
                                .isQualifyingCertificicate(tempInfo[j])));
                    } catch (NoSuchFieldException e)
                    {
                        tempInfo[j].setQualified(null);
                    }
                    infos.add(tempInfo[j]);
                }
            } catch (ProviderException e)
            {
                // 224 = CKR_TOKEN_NOT_PRESENT
                if (e.getErrorCode() != 224L)
                    throw e;
            }
        }
        KeyCertInfo keyCertInfo[] = new KeyCertInfo[infos.size()];
        return (KeyCertInfo[]) infos.toArray(keyCertInfo);
    }

    /**
     * Shared by all getInstance overloads. For the boolean, no-argument and path overloads,
     * whichever runs first decides the provider set, and later calls return it whatever their
     * arguments; getInstance(ProvidersDescription) rebuilds it for another description.
     */
    private static ProviderManager instance = null;

    /**
     * Constructor update the list of providers (cryptographic libraries PKCS#11).
     */
    private ProviderManager(boolean hardware)
    {
        this.providers = new ArrayList();
        // true selects only MultiSignProvider; false selects only PKCS12Provider.
        if (hardware)
            this.providers.add(new MultiSignProvider());
        else
            this.providers.add(new PKCS12Provider());

    }

    /**
     * Constructor update the list of providers (cryptographic libraries PKCS#11).
     */
    private ProviderManager()
    {
        this.providers = new ArrayList();

        this.providers.add(new MultiSignProvider());
        this.providers.add(new PKCS12Provider());
    }

    /**
     * Constructor loads the libraries from the given path and instantiates
     * the classes implementing IPrivateProvider.
     * 
     * @param providersPath path to cryptographic libraries.
     * @throws IOException
     * @throws ProviderException if no class implements IPrivateProvider
     */
    private ProviderManager(String providersPath) throws IOException, ProviderException
    {
        this.providers = new ArrayList();

        JARFileClassLoader classLoader = new JARFileClassLoader();
        classLoader.loadLibraries(providersPath); //Load libraries from selected path 
        String[] classNames = classLoader.getClassNameArray();

        for (int i = 0; i < classNames.length; i++)
        {
            Object providerObject = null;
            try
            {
                Class providerClass = classLoader.loadClass(classNames[i]);
                Class interfaces[] = providerClass.getInterfaces();
                for (int j = 0; j < interfaces.length; j++)
                {
                    // Only interfaces the class declares directly are checked; IPrivateProvider
                    // inherited through a superclass is not matched.
                    if (this.supportedInterface.equals(interfaces[j].getName()))
                    {
                        // Needs a public no-argument constructor. A failure is printed and that
                        // class is skipped.
                        providerObject = providerClass.newInstance();
                        break;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (providerObject != null)
            {
                providers.add(providerObject);
            }
        }
        // This message matches no CKR_ constant, so the exception carries code 0x80000000.
        if (providers.size() == 0)
        {
            throw new ProviderException("Brak klas implementujących interfejs IPrivateProvider");
        }
    }

    /**
     * The description the instance was built from by getInstance(ProvidersDescription); null for
     * the other constructors.
     */
    private ProvidersDescription description = null;

    /**
     * Constructor builds the providers the description names, in its order: card providers get
     * their PKCS#11 library, software providers their key files.
     */
    private ProviderManager(ProvidersDescription description) throws ProviderException
    {
        this.providers = new ArrayList();
        this.description = description;

        ProvidersDescription.Entry[] entries = description.getEntries();
        for (int i = 0; i < entries.length; i++)
        {
            IPrivateProvider provider = createProvider(entries[i]);
            // A card provider without a library in the settings keeps its own module name.
            if (entries[i].isHardware())
            {
                if (entries[i].getLibrary() != null)
                    provider.setLibrary(entries[i].getLibrary());
            }
            else
                provider.setKeyFiles(entries[i].getKeyFiles());
            this.providers.add(provider);
        }
    }

    /**
     * A known provider name, else a class implementing IPrivateProvider, else the generic
     * provider of the kind (PKCS11TypeA for cards, PKCS12Provider for key files).
     */
    private static IPrivateProvider createProvider(ProvidersDescription.Entry entry) throws ProviderException
    {
        String name = entry.getName();
        if (PKCS11TypeB.getName().equals(name))
            return new PKCS11TypeB();
        if (PKCS11TypeA.getName().equals(name))
            return new PKCS11TypeA();
        if (UnizetoProvider.getName().equals(name))
            return new UnizetoProvider();
        if (name != null)
        {
            try
            {
                Class providerClass = Class.forName(name);
                if (IPrivateProvider.class.isAssignableFrom(providerClass))
                    return (IPrivateProvider) providerClass.newInstance();
            } catch (ClassNotFoundException e)
            {
                // not a class name: the generic provider below
            } catch (Exception e)
            {
                throw new ProviderException(e.getMessage());
            }
        }
        if (entry.isHardware())
            return new PKCS11TypeA();
        return new PKCS12Provider();
    }

    /**
     * Returns the instance built from this description. When the instance in use was built
     * otherwise (another description, or another getInstance), its providers are closed and a new
     * instance is built, so changed settings take effect.
     * 
     * @param description the providers of the settings (CryptoProviders.toProvidersDecription())
     * @return the instance
     * @throws ProviderException
     */
    public synchronized static ProviderManager getInstance(ProvidersDescription description)
            throws ProviderException
    {
        if (instance != null && description.equals(instance.description))
            return instance;

        if (instance != null)
        {
            for (int i = 0; i < instance.providers.size(); i++)
            {
                IPrivateProvider privateProvider = (IPrivateProvider) instance.providers.get(i);
                try
                {
                    privateProvider.close();
                    System.out.println("Cryptography " + privateProvider.getClass().getName() + " stopped");
                } catch (ProviderException e)
                {
                    System.out.println("Cryptography not stopped: " + e.getMessage());
                }
            }
        }
        instance = new ProviderManager(description);
        return instance;
    }

    /**
     * Tells whether any card provider finds a token in its reader. Card providers finalize their
     * module after this check; the next getKeyCertInfos opens them again.
     */
    public boolean isCardInReader() throws ProviderException, IOException
    {
        for (int i = 0; i < providers.size(); i++)
        {
            IPrivateProvider privateProvider = (IPrivateProvider) providers.get(i);
            if (privateProvider.isHardware() && privateProvider.isCardInReader())
                return true;
        }
        return false;
    }

    /**
     * Method return the instance of self-class
     * 
     * @return the instance
     * @throws ProviderException
     */
    public synchronized static ProviderManager getInstance(boolean hardware)
            throws ProviderException
    {
        if (instance == null)
            instance = new ProviderManager(hardware);

        return instance;
    }

    /**
     * Method return the instance of self-class
     * 
     * @return the instance
     * @throws ProviderException
     */
    public synchronized static ProviderManager getInstance() throws ProviderException
    {
        if (instance == null)
            instance = new ProviderManager();

        return instance;
    }

    /**
     * Method return the instance of self-class
     * 
     * @param providersPath path to cryptographic libraries
     * @return the instance
     * @throws ProviderException
     */
    public synchronized static ProviderManager getInstance(String providersPath)
            throws IOException, ProviderException
    {
        if (instance == null)
            instance = new ProviderManager(providersPath);

        return instance;
    }

    /**
     * Method finish the module. 
     */
    public void stopCrypto() throws ProviderException
    {
        // Providers are closed in list order; an exception from close ends the loop before the
        // remaining providers.
        for (int i = 0; i < providers.size(); i++)
        {
            IPrivateProvider privateProvider = (IPrivateProvider) providers.get(i);
            privateProvider.close();
            System.out.println("Cryptography " + privateProvider.getClass().getName() + " stopped");
        }
    }
}
