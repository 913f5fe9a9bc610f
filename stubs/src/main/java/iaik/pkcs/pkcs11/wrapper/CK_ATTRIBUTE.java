/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE of the IAIK PKCS#11 wrapper: one template
 * entry (attribute type and value). PKCS11 copies it to and from the JDK's
 * sun.security.pkcs11.wrapper.CK_ATTRIBUTE.
 */
package iaik.pkcs.pkcs11.wrapper;

public class CK_ATTRIBUTE {

	public long type;

	public Object pValue;
}
