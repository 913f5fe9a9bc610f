package pl.com.galmelix.util.html;

import java.io.Serializable;

/**
 * Atrybuty tabeli HTML.
 *
 */
public class HTMLTableAttributes implements Serializable
{
    /** Serial Version UID. */
	private static final long serialVersionUID = 5115987947365873657L;

	/** Border. */
    private int border = -1;
    /** Kolor ramki. */
    private String borderColor = null;
    /** Kolor tła. */
    private String bgColor = null;
    /** Kolor tła pierwszego wiersza. */
    private String bgColorFirstRow = null;
    /** Kolor tła parzystego wiersza. */
    private String bgColorEvenRow = null;
    /** Kolor tła nieparzystego wiersza. */
    private String bgColorOddRow = null;
    /** Szerokość. */
    private String width =  null;
    /** Wysokość. */
    private String height =  null;
    
    /**
     * Konstruktor.
     */
    public HTMLTableAttributes()
    {
        // Leaves border at -1 and all strings null, so HTMLBuilder.openTABLE writes no attributes
        // and the row colours stay null.
        super();
    }

    /**
     * Konstruktor.
     * 
     * @param border Border.
     */
    public HTMLTableAttributes(int border)
    {
        super();
        
        // openTABLE writes a border of 0 or more; -1 leaves the attribute out.
        this.border = border;
    }
    
    /**
     * Konstruktor.
     * 
     * @param bgColor Kolor tła.
     */
    public HTMLTableAttributes(String bgColor)
    {
        super();
        
        // A single String sets the background colour, while two Strings set width and height.
        this.bgColor = bgColor;
    }

    /**
     * Konstruktor.
     * 
     * @param border Border.
     * @param bgColor Kolor tła.
     */
    public HTMLTableAttributes(int border, String bgColor)
    {
        super();
        
        this.border = border;
        this.bgColor = bgColor;
    }
    
    /**
     * Konstruktor.
     * 
     * @param width Szerokość.
     * @param height Wysokość.
     */
    public HTMLTableAttributes(String width, String height)
    {
        super();
        
        // Width and height are strings and are written as given, so values such as "100%" pass
        // unchanged.
        this.width = width;
        this.height = height;
    }

    /**
     * Konstruktor.
     * 
     * @param border Border.
     * @param width Szerokość.
     * @param height Wysokość.
     */
    public HTMLTableAttributes(int border, String width, String height)
    {
        super();
        
        this.border = border;
        this.width = width;
        this.height = height;
    }

    /** Get bgColor. */
    public String getBgColor()
    {
        return bgColor;
    }

    /** Set bgColor. */
    public void setBgColor(String bgColor)
    {
        this.bgColor = bgColor;
    }

    /** Get bgColorEvenRow. */
    public String getBgColorEvenRow()
    {
        return bgColorEvenRow;
    }

    /** Set bgColorEvenRow. */
    public void setBgColorEvenRow(String bgColorEvenRow)
    {
        this.bgColorEvenRow = bgColorEvenRow;
    }

    /** Get bgColorFirstRow. */
    public String getBgColorFirstRow()
    {
        return bgColorFirstRow;
    }

    /** Set bgColorFirstRow. */
    public void setBgColorFirstRow(String bgColorFirstRow)
    {
        // Used only for the row with index 0; later rows alternate between the even and odd
        // colours.
        this.bgColorFirstRow = bgColorFirstRow;
    }

    /** Get bgColorOddRow. */
    public String getBgColorOddRow()
    {
        return bgColorOddRow;
    }

    /** Set bgColorOddRow. */
    public void setBgColorOddRow(String bgColorOddRow)
    {
        this.bgColorOddRow = bgColorOddRow;
    }

    /** Get border. */
    public int getBorder()
    {
        return border;
    }

    /** Set border. */
    public void setBorder(int border)
    {
        this.border = border;
    }

    /** Get borderColor. */
    public String getBorderColor()
    {
        return borderColor;
    }

    /** Set borderColor. */
    public void setBorderColor(String borderColor)
    {
        this.borderColor = borderColor;
    }

    /** Get height. */
    public String getHeight()
    {
        return height;
    }

    /** Set height. */
    public void setHeight(String height)
    {
        this.height = height;
    }

    /** Get width. */
    public String getWidth()
    {
        return width;
    }

    /** Set width. */
    public void setWidth(String width)
    {
        this.width = width;
    }
}
