/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_MECHANISM of the IAIK PKCS#11 wrapper: a mechanism and
 * its parameter. PKCS11 turns it into the JDK's sun.security.pkcs11.wrapper.CK_MECHANISM.
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_MECHANISM {

	public long mechanism;

	public Object pParameter;
}
