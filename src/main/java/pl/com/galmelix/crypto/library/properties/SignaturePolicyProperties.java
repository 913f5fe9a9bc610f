/*
 * XAdES signature policy settings. No constructor or setter is declared, so every instance keeps
 * the defaults: not implied, empty identifier, description and digest value, and SHA1 digest.
 */
package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/**
 * Polityka podpisu XAdES (SignaturePolicyIdentifier): domniemana albo wskazana identyfikatorem,
 * opisem i skrótem dokumentu polityki.
 */
public class SignaturePolicyProperties {

	private boolean implied = false;

	private String identifier = "";

	private String description = "";

	private SupportedDigestAlgorithm digestAlgo = SupportedDigestAlgorithm.SHA1;

	/**
	 * The policy document's digest, kept as text and read together with digestAlgo.
	 */
	private String digestValue = "";

	public boolean isImplied() {
		return implied;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDescription() {
		return description;
	}

	public SupportedDigestAlgorithm getDigestAlgo() {
		return digestAlgo;
	}

	public String getDigestValue() {
		return digestValue;
	}

}
