package pl.com.galmelix.crypto.library;

/**
 * Rodzaj zobowiązania podpisującego (XAdES CommitmentTypeIndication). Każda wartość poza NOT_SET
 * niesie identyfikator URI zdefiniowany w ETSI TS 101 903.
 */
public enum CommitmentType {

	NOT_SET				(null),
	PROOF_OF_ORIGIN		("http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin"),
	PROOF_OF_RECEIPT	("http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt"),
	PROOF_OF_DELIVERY	("http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery"),
	PROOF_OF_SENDER		("http://uri.etsi.org/01903/v1.2.2#ProofOfSender"),
	PROOF_OF_APPROVAL	("http://uri.etsi.org/01903/v1.2.2#ProofOfApproval"),
	PROOF_OF_CREATION	("http://uri.etsi.org/01903/v1.2.2#ProofOfCreation");

	private String uri;

	private CommitmentType(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return this.uri;
	}

	/**
	 * @return wartość o podanym URI lub NOT_SET, gdy URI nie jest znany
	 */
	public static CommitmentType getFromURI(String uri) {
		for (CommitmentType type : values()) {
			if (type.uri != null && type.uri.equals(uri)) {
				return type;
			}
		}
		return NOT_SET;
	}

	/**
	 * Przyjmuje nazwę wartości (np. PROOF_OF_ORIGIN), jej URI albo część URI po znaku # (np.
	 * ProofOfOrigin); wielkość liter nie ma znaczenia. Nieznany tekst daje NOT_SET.
	 */
	public static CommitmentType getFromString(String value) {
		if (value == null) {
			return NOT_SET;
		}
		String text = value.trim();
		for (CommitmentType type : values()) {
			if (type.name().equalsIgnoreCase(text)) {
				return type;
			}
			if (type.uri != null && (type.uri.equalsIgnoreCase(text)
					|| type.uri.substring(type.uri.indexOf('#') + 1).equalsIgnoreCase(text))) {
				return type;
			}
		}
		return NOT_SET;
	}

}
