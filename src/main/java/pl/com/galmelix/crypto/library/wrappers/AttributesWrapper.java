/*
 * Holds three independent strings for one signature attribute, set through the three-argument
 * constructor or the setters; nothing is checked or derived, and the no-argument constructor
 * leaves every field null.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;

/**
 * Klasa opisuje pojedynczy atrybut podpisu: nazwę, wartość do wyświetlenia oraz wartość
 * dodatkową (np. postać XML lub szesnastkową atrybutu).
 */
public class AttributesWrapper implements Serializable {

	/**
	 * Deserialization rejects streams written with a different value of this identifier.
	 */
	private static final long serialVersionUID = -2150867303415446251L;

	private String name = null;

	private String value = null;

	private String extraValue = null;

	public AttributesWrapper() {
	}

	public AttributesWrapper(String name, String value, String extraValue) {
		this.name = name;
		this.value = value;
		this.extraValue = extraValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public void setExtraValue(String extraValue) {
		this.extraValue = extraValue;
	}

}
