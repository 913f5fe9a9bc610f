/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Connector of the IAIK PKCS#11 wrapper (not served
 * by any registry). It connects to a PKCS#11 module through the JDK's own wrapper
 * (sun.security.pkcs11.wrapper), see PKCS11.
 *
 * The module names written in the callers (CCPKIP11.dll, cryptoCertumPKCS11.dll, or a library
 * from the settings) are kept as they are; the system property "pkcs11.library", when set, names
 * the module actually loaded instead, e.g. -Dpkcs11.library=/usr/lib/softhsm/libsofthsm2.so.
 * Give an absolute path: the module can then be initialized again after C_Finalize.
 */
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;

public class PKCS11Connector {

	/** The setting naming the PKCS#11 library to load. */
	public static final String LIBRARY_PROPERTY = "pkcs11.library";

	public static PKCS11 connectToPKCS11Module(String pkcs11ModulePath) throws IOException {
		String library = System.getProperty(LIBRARY_PROPERTY);
		if (library != null && library.trim().length() > 0)
			pkcs11ModulePath = library.trim();
		return new PKCS11(pkcs11ModulePath);
	}
}
