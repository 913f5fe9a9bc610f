package pl.com.galmelix.crypto.library;

/**
 * Symmetric content-encryption algorithms of PKCS#7 EnvelopedData: the JCE transformation, the
 * JCE key algorithm and the algorithm's dotted OID. The key size is the key generator's default.
 */
public enum EncryptionType {

	DES_EDE3_CBC	("DESede/CBC/PKCS5Padding", "DESede", "1.2.840.113549.3.7"),
	AES128_CBC		("AES/CBC/PKCS5Padding", "AES", "2.16.840.1.101.3.4.1.2");

	private String algoID;

	private String keyID;

	private String algoDottedOID;

	private EncryptionType(String algoID, String keyID, String algoDottedOID) {
		this.algoID = algoID;
		this.keyID = keyID;
		this.algoDottedOID = algoDottedOID;
	}

	public String getAlgoID() {
		return algoID;
	}

	public String getKeyID() {
		return keyID;
	}

	public String getAlgoDottedOID() {
		return algoDottedOID;
	}

	/**
	 * @return the type with this OID, or null when none matches
	 */
	public static EncryptionType getFromDottedOID(String dottedOID) {
		for (EncryptionType type : values()) {
			if (type.algoDottedOID.equals(dottedOID)) {
				return type;
			}
		}
		return null;
	}

}
