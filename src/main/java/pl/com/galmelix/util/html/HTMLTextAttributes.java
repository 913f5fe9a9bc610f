package pl.com.galmelix.util.html;

import java.io.Serializable;

/**
 * Klasa dziedziczy po klasie HTMLFontAttributes, a dodatkowo definiuje
 * czy tekst jest: bold, italic.
 * @see pl.com.galmelix.util.html.HTMLFontAttributes
 * @see HTMLColor
 */
public class HTMLTextAttributes extends HTMLFontAttributes implements Serializable, HTMLColor
{
	private static final long serialVersionUID = -4451000485957563847L;

	private boolean bold = false;
	private boolean italic = false;

	/**
	 * Podaje kolor w postaci FF00FF (HEX).
	 * @param color Kolor w postaci heks.
	 */
	public HTMLTextAttributes(String color)
	{
		// Bold and italic stay false here.
		super(color);
	}

	/**
	 * Podaje kolor oraz rozmiar czcionki.
	 * @param color Kolor w postaci hex.
	 * @param size Rozmiar czcionki.
	 */
	public HTMLTextAttributes(String color, String size)
	{
		super(color, size);
	}
	
	/**
	 * Podaje kolor oraz rozmiar czcionki.
	 * @param color Kolor w postaci hex.
	 * @param size Rozmiar czcionki.
	 */
	public HTMLTextAttributes(String color, int size)
	{
		super(color, size);
	}

	/**
	 * Ustala czy czcionka ma być pogrubiona.
	 * @param bold Czy pogrubiona.
	 */
	public HTMLTextAttributes(boolean bold)
	{
		// Colour and size come from the parent's no-argument constructor. addText opens FONT only
		// when one of them is non-null.
		this.bold = bold;
	}
	
	/**
	 * Ustala czy czcionka ma być pogrubiona.
	 * @param bold Czy pogrubiona.
	 * @param italic Czy italic.
	 */
	public HTMLTextAttributes(boolean bold, boolean italic)
	{
		// Colour and size are left as the parent's no-argument constructor sets them.
		this.bold = bold;
		this.italic = italic;
	}
   
   /**
    * Zawiera kolor, ustala czy czcionka ma być pogrubiona oraz czy italic.
    * @param color Kolor w postaci hex.
    * @param bold Czy pogrubiona.
    * @param italic Czy italic.
    */
   public HTMLTextAttributes(String color, boolean bold, boolean italic)
   {
       // Size is whatever the single-argument parent constructor leaves.
       super(color);
       
       this.bold = bold;
       this.italic = italic;
   }
	
	/**
	 * Pelna konstuktura atrybutow elementu tekstowego.
	 * @param color Kolor w postaci hex.
	 * @param size Rozmiar czcionki.
	 * @param bold Czy pogrubiona.
	 * @param italic Czy italic.
	 */
	public HTMLTextAttributes(String color, String size, boolean bold, boolean italic)
	{
		super(color, size);
		
		this.bold = bold;
		this.italic = italic;
	}

	/**
	 * Pelna konstuktura atrybutow elementu tekstowego.
	 * @param color Kolor w postaci hex.
	 * @param size Rozmiar czcionki.
	 * @param bold Czy pogrubiona.
	 * @param italic Czy italic.
	 */
	public HTMLTextAttributes(String color, int size, boolean bold, boolean italic)
	{
		super(color, size);
		
		this.bold = bold;
		this.italic = italic;
	}

	/**
	 * addText checks this flag both when opening and when closing the b tag.
	 */
	public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }

}
