package pl.com.galmelix.util.html;

import java.io.Serializable;

/**
 * Zawiera wyrównanie poziome (align) i pionowe (valign) elementu.
 */
public class HTMLAlignAttributes implements Serializable
{
	private static final long serialVersionUID = -6106281417409813770L;

	/** Wyrównanie poziome, np. left, center, right. */
	private String align = null;

	/** Wyrównanie pionowe, np. top, middle, bottom. */
	private String valign = null;

	/**
	 * Tworzy nowy obiekt z wyrównaniem poziomym.
	 * @param align Wyrównanie poziome.
	 */
	public HTMLAlignAttributes(String align)
	{
		this.align = align;
	}

	/**
	 * Tworzy nowy obiekt z wyrównaniem poziomym i pionowym.
	 * @param align Wyrównanie poziome.
	 * @param valign Wyrównanie pionowe.
	 */
	public HTMLAlignAttributes(String align, String valign)
	{
		this.align = align;
		this.valign = valign;
	}

	public String getAlign()
	{
		return align;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public String getValign()
	{
		return valign;
	}

	public void setValign(String valign)
	{
		this.valign = valign;
	}
}
