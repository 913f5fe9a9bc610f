/*
 * Declares a contract that exposes a Certificate and accepts an IPublicProvider through a setter.
 */
package tmp;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

public interface IVerifySignature {

  public Certificate getCertificate();

  public void setPublicProvider(IPublicProvider provider);

}
