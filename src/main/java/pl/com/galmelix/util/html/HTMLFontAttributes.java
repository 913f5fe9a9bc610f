package pl.com.galmelix.util.html;

import java.io.Serializable;

/**
 * Atrybuty elementu FONT: kolor i rozmiar czcionki. Wartości <code>null</code>
 * nie są zapisywane (zob. HTMLBuilder.openFONT).
 */
public class HTMLFontAttributes implements Serializable
{
	private static final long serialVersionUID = 2318822573502176694L;

	/** Kolor czcionki (nazwa lub postać heks). */
	private String color = null;

	/** Rozmiar czcionki. */
	private String size = null;

	/**
	 * Tworzy atrybuty bez koloru i rozmiaru.
	 */
	public HTMLFontAttributes()
	{
		super();
	}

	/**
	 * Podaje kolor czcionki.
	 * @param color Kolor.
	 */
	public HTMLFontAttributes(String color)
	{
		this.color = color;
	}

	/**
	 * Podaje kolor oraz rozmiar czcionki.
	 * @param color Kolor.
	 * @param size Rozmiar czcionki.
	 */
	public HTMLFontAttributes(String color, String size)
	{
		this.color = color;
		this.size = size;
	}

	/**
	 * Podaje kolor oraz rozmiar czcionki.
	 * @param color Kolor.
	 * @param size Rozmiar czcionki.
	 */
	public HTMLFontAttributes(String color, int size)
	{
		this(color, Integer.toString(size));
	}

	public String getColor()
	{
		return color;
	}

	public String getSize()
	{
		return size;
	}
}
