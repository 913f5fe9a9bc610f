/*
 * Stand-in for iaik.pkcs.pkcs11.TokenException of the IAIK PKCS#11 wrapper (not served by any
 * registry): the base of the wrapper's checked exceptions.
 */
package iaik.pkcs.pkcs11;

public class TokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public TokenException() {
		super();
	}

	public TokenException(String message) {
		super(message);
	}
}
