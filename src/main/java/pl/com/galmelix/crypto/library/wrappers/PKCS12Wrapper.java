/*
 * Lists the key and certificate entries of the given PKCS#12 files in one static call. It
 * configures a new PKCS12Provider with the files, opens it and returns its list.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.software.PKCS12Provider;

public class PKCS12Wrapper 
{
  public static KeyCertInfo[] getKeycertList(URI[] keyFiles) throws ProviderException
  {
    PKCS12Provider pkcs12Provider = new PKCS12Provider();
    pkcs12Provider.setKeyFiles(keyFiles);
    // Opened after the files are set and before the list is read; the provider is not kept past
    // this call.
    pkcs12Provider.open();
    return pkcs12Provider.getKeyCertList();
  }
}
