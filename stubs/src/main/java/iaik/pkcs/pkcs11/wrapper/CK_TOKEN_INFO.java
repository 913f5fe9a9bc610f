/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO of the IAIK PKCS#11 wrapper: the token
 * fields the callers read (fixed-width, blank-padded), copied by PKCS11 from the JDK's
 * sun.security.pkcs11.wrapper.CK_TOKEN_INFO.
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO {

	public char[] label;

	public char[] manufacturerID;

	public char[] model;

	public char[] serialNumber;

	public long flags;
}
