/*
 * Holds a postal address as five strings that only the full constructor sets and only getters
 * read; the no-argument constructor leaves every field null.
 */
package pl.com.galmelix.tsl;

/**
 * Adres pocztowy z listy zaufanych (TSL), przepisany z xml.tsl.PostalAddress.
 */
public class PostalAddress {

	private String street;
	private String postalCode;
	private String locality;
	private String state;
	private String country;

	public PostalAddress() {
	}

	/**
	 * Stores each argument as given, without checks, so any field may be null or empty.
	 */
	public PostalAddress(String street, String postalCode, String locality, String state, String country) {
		this.street = street;
		this.postalCode = postalCode;
		this.locality = locality;
		this.state = state;
		this.country = country;
	}

	public String getStreet() {
		return street;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getLocality() {
		return locality;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}
}
