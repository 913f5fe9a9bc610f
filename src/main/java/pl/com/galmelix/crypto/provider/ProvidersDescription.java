package pl.com.galmelix.crypto.provider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The key providers a settings file names (CryptoProviders.toProvidersDecription()), in order:
 * card providers with their PKCS#11 library and software providers with their key files.
 * ProviderManager.getInstance(ProvidersDescription) builds its providers from it.
 * 
 * A provider's name is the name its class gives (PKCS11TypeA.getName() "PKCS#11 Type A",
 * PKCS11TypeB.getName() "PKCS#11 Type B", UnizetoProvider.getName() "UnizetoProvider") or a
 * class name; any other name gives PKCS11TypeA for a card and PKCS12Provider for key files.
 */
public class ProvidersDescription
{
    /**
     * One provider: hardware with library, or software with keyFiles.
     */
    public static class Entry
    {
        private final String name;
        private final boolean hardware;
        private final String library;
        private final URI[] keyFiles;

        Entry(String name, boolean hardware, String library, URI[] keyFiles)
        {
            this.name = name;
            this.hardware = hardware;
            this.library = library;
            this.keyFiles = keyFiles;
        }

        public String getName()
        {
            return name;
        }

        public boolean isHardware()
        {
            return hardware;
        }

        public String getLibrary()
        {
            return library;
        }

        public URI[] getKeyFiles()
        {
            return keyFiles;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof Entry))
                return false;
            Entry e = (Entry) o;
            return hardware == e.hardware && equal(name, e.name) && equal(library, e.library)
                    && Arrays.equals(keyFiles, e.keyFiles);
        }

        public int hashCode()
        {
            return (name == null ? 0 : name.hashCode()) + (library == null ? 0 : library.hashCode())
                    + Arrays.hashCode(keyFiles);
        }

        private static boolean equal(Object a, Object b)
        {
            return a == null ? b == null : a.equals(b);
        }
    }

    private final ArrayList<Entry> entries = new ArrayList<Entry>();

    /**
     * A card provider reading its keys through the given PKCS#11 library.
     */
    public void addHardwareProvider(String name, String library)
    {
        entries.add(new Entry(name, true, library, null));
    }

    /**
     * A software provider reading the given key files (or folders of them).
     */
    public void addSoftwareProvider(String name, URI[] keyFiles)
    {
        entries.add(new Entry(name, false, null, keyFiles));
    }

    public Entry[] getEntries()
    {
        return entries.toArray(new Entry[entries.size()]);
    }

    public boolean equals(Object o)
    {
        return (o instanceof ProvidersDescription) && entries.equals(((ProvidersDescription) o).entries);
    }

    public int hashCode()
    {
        return entries.hashCode();
    }
}
