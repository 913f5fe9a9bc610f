/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO of the IAIK PKCS#11 wrapper: the token
 * fields the callers read, copied from the JDK's sun.security.pkcs11.wrapper.CK_TOKEN_INFO
 * (fixed-width, blank-padded char arrays).
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO {

	public char[] label;

	public char[] manufacturerID;

	public char[] model;

	public char[] serialNumber;

	public long flags;

	CK_TOKEN_INFO(sun.security.pkcs11.wrapper.CK_TOKEN_INFO info) {
		label = info.label;
		manufacturerID = info.manufacturerID;
		model = info.model;
		serialNumber = info.serialNumber;
		flags = info.flags;
	}
}
