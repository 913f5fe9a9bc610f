package pl.com.galmelix.util.html;

import java.io.Serializable;

/**
 * Zawiera wysokość i szerokość elementu
 */
public class HTMLSizeAttributes implements Serializable
{
	private static final long serialVersionUID = 3899557141955314975L;

	/**
	 * Szerokość elementu, może być także podana w %.
	 */
	private String width = null;
	
	/**
	 * Wysokość elementu, może być także podana w %.
	 */
	private String height = null;

	/**
	 * Tworzy nowy obiekt zawierający wymiary elementu.
	 * @param value Szerokość elementu.
	 */
	public HTMLSizeAttributes(String value)
	{
		// Height stays null, so openTD writes no height attribute.
		width = value;
	}

	/**
	 * Tworzy nowy obiekt zawierający wymiary elementu.
	 * @param width Szerokość elementu.
	 * @param height Wysokość elementu.
	 */
	public HTMLSizeAttributes(String width, String height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Tworzy nowy obiekt zawierający wymiary elementu.
	 * @param value Szerokość komórki.
	 */
	public HTMLSizeAttributes(int value)
	{
		// Example: 100 becomes "100". Percentages such as "50%" need the String constructors.
		width = Integer.toString(value);
	}

	/**
	 * Tworzy nowy obiekt zawierający wymiary elementu.
	 * @param width Szerokość komórki.
	 * @param height Wysokość komórki.
	 */
	public HTMLSizeAttributes(int width, int height)
	{
		// Both values are always set, so both attributes are written.
		this.width = Integer.toString(width);
		this.height = Integer.toString(height);
	}

    public String getHeight()
    {
        return height;
    }
    
    /**
     * Setting null makes openTD leave the attribute out.
     */
    public void setHeight(String height)
    {
        this.height = height;
    }
    
    public String getWidth()
    {
        return width;
    }
    
    public void setWidth(String width)
    {
        this.width = width;
    }

}
