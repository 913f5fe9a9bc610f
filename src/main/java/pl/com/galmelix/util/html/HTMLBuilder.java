package pl.com.galmelix.util.html;

import java.util.ArrayList;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

/**
 * Generator kodu HTML.<p>
 * 
 * Klasa korzysta z klasy XMLBuilder, zatem budowanie elementów XML:
 * <pre>
 * <i>&lt;nazwa atr1="wartość 1" atr2="wartość 2"&gt;</i>
 * <i>&lt;nazwa&gt;</i>
 * <i>&lt;/nazwa&gt;</i>
 * </pre>
 * odbywa się tak jak w klasie XMLBuilder.
 */
public class HTMLBuilder
{
	/** 
	 * Definicja zamiany znaków specjalnych w kodzie HTML 
	 */
	private static final String SPECIAL_CHARACTERS[][] =
	{
		{"<", "&lt;"},
		{">", "&gt;"}
    };
								
	/**
	 * Definicja potrzebna do generowania XML'a
	 */
    private XMLBuilder builder = new XMLBuilder();
    
    /**
     * Lista informacji o tabelach
     */
    private ArrayList<TableInfo> tableInfoList = new ArrayList<TableInfo>();

    /**
     * Pobiera ilość wygenerowanych znaków
     * @return Ilość wygenerowanych znaków
     */
    public int length()
    {
    	return builder.length();
    }
     
   /**
     * Pobiera kod utworzony przez klasę.
	 *
	 * @return Kod utworzony przez klasę.	 
	 */
	@Override
	public String toString()
	{
		// Returns the content without the html wrapper. It is the same content whose size length()
		// reports.
		return builder.toXMLString();
	}

	/**
	 * Zwraca kod utworzony przez klasę i otacza go znacznikami html'a.
	 * 
	 * @return Kod utworzony przez klasę otoczony znacznikami html'a
	 */
	public String toHTMLString()
	{
		String htmlString = null;
		StringBuffer buf = builder.getBuffer();
		// The delete steps below assume getBuffer hands back the builder's own buffer. They remove
		// exactly the 6 and 7 characters added here, so the builder holds the same content before
		// and after, and a second call does not wrap twice.
		buf.insert(0, "<html>");
		buf.append("</html>");
	
		htmlString = buf.toString();
		
		// przywrócenie bufora do stanu sprzed dodania znaczników
		buf.delete(0, "<html>".length());
		// After the insert the buffer is 13 characters longer. The first delete takes 6 from the
		// front and this one takes 7 from the end.
		buf.delete(buf.length() - "</html>".length(), buf.length());
		
		return htmlString;
	}

	/**
	 * Dodaje tekst.
	 * @param text Tekst.
	 */
	public void addText(String text)
	{
		builder.addString(encodeHTML(text));
	}

	/**
	 * Dodaje tekst przy użyciu podanych atrybutów.
	 * @param text Tekst.
	 * @param attr Atrybuty tekstu.
	 */
	public void addText(String text, HTMLTextAttributes attr)
	{
		// With null attributes the text is written like addText(text): escaped, with no wrapping
		// tags.
		if (attr != null)
		{
			// Tags open in the order font, b, i and close in reverse below, so they nest. The open
			// and close conditions must stay identical or the output is unbalanced.
			if (attr.getColor() != null || attr.getSize() != null)
				openFONT(attr);
			
			if (attr.isBold())
				builder.openTag("b");

			if (attr.isItalic())
				builder.openTag("i");
		}
		
		builder.addString(encodeHTML(text));
		
		// The same conditions as above, checked again, so each opened tag gets its closing tag.
		if (attr != null)
		{
			if (attr.isItalic())
				builder.closeTag("i");
	
			if (attr.isBold())
				builder.closeTag("b");
			
			if (attr.getColor() != null || attr.getSize() != null)
				closeFONT();
		}
	}
	
	/**
	 * Dodaje złamanie linii.
	 */
	public void addBR()
	{
		// br and hr are only opened and never closed here.
		builder.openTag("br");
	}

	/**
	 * Dodaje podaną ilość złamań linii.
	 * @param brCount Ilość wstawianych elementów &lt;BR&gt;
	 */
	public void addBR(int brCount)
	{
		// A zero or negative count adds nothing.
		for (int i = 0; i < brCount; i++)
			addBR();
	}

	/**
	 * Dodaje poziomą linię.
	 */
	public void addHR()
	{
		builder.openTag("hr");
	}

	/**
	 * Otwiera nową tablicę.
	 */
	public void openTABLE()
	{
		// Default attributes are recorded so openTR can track row numbers, but the tag itself is
		// written with no attributes.
		tableInfoList.add(new TableInfo(new HTMLTableAttributes()));
		builder.openTag("table");
	}

	/**
	 * Otwiera nową tablicę.
	 */
	public void openTABLE(HTMLTableAttributes attr)
	{
		// A null argument is treated as default attributes. TableInfo rejects null, so this
		// substitution is required.
		if (attr == null)
			attr = new HTMLTableAttributes();
		
		tableInfoList.add(new TableInfo(attr));
		builder.startOpenTag("table");
		
		// A negative border leaves the attribute out. Zero is written as border="0".
		if (attr.getBorder() >= 0)
			builder.addAttribute("border", attr.getBorder());	
		
		if (attr.getBorderColor() != null)
			builder.addAttribute("bordercolor", attr.getBorderColor());	
	
		if (attr.getBgColor() != null)
			builder.addAttribute("bgcolor", attr.getBgColor());		
		
		if (attr.getWidth() != null)
			builder.addAttribute("width", attr.getWidth());
		
		if (attr.getHeight() != null)
			builder.addAttribute("height", attr.getHeight());
		
		builder.endOpenTag();
	}

	/**
	 * Zamyka tablicę.
	 */
	public void closeTABLE()
	{
		// Tables form a stack and the innermost one is removed. The closing tag is written even
		// when no table is tracked.
		if (tableInfoList.size() > 0)
			tableInfoList.remove(tableInfoList.size() - 1);
		
		builder.closeTag("table");
	}

	/**
	 * Otwiera nowy wiersz.
	 */
	public void openTR()
	{
		openTR(null);
	}

	/**
	 * Otwiera nowy wiersz, którego kolor tła jest określony.
	 * @param bgcolor Kolor tła wiersza.
	 */
	public void openTR(String bgcolor)
	{
		int rowIndex = -1;
		TableInfo tableInfo = getTableInfo();
		if (tableInfo != null)
		{
			// getRowIndex advances the counter on every call, so it must be called exactly once
			// per row. The first row of a table gets 0.
			rowIndex = tableInfo.getRowIndex();
			
			if (bgcolor == null)
			{
				// Example: with a first-row colour set, row 0 uses it. Otherwise (0+1)%2 != 0
				// gives the odd colour, row 1 gives (1+1)%2 == 0 and the even colour, and row 2 is
				// odd again.
				if (tableInfo.getAttr().getBgColorFirstRow() != null
				&& rowIndex == 0)
				{
					bgcolor = tableInfo.getAttr().getBgColorFirstRow();
				}
				else
				if ((rowIndex + 1) % 2 == 0)
					bgcolor = tableInfo.getAttr().getBgColorEvenRow();
				else
					bgcolor = tableInfo.getAttr().getBgColorOddRow();
			}
		}
		
		builder.startOpenTag("tr");
		// An explicit bgcolor always wins over striping. Outside any table the argument is used as
		// given.
		builder.addAttribute("bgcolor", bgcolor);
		builder.endOpenTag();
	}

	/**
	 * Zamyka wiersz.
	 */
	public void closeTR()
	{
		builder.closeTag("tr");
	}
	
	/**
	 * Otwiera nową komórkę.
	 */
	public void openTD()
	{
		builder.openTag("td");
	}

	/**
	 * Otwiera nową komórkę, której kolor tła jest określony.
	 * @param bgcolor Kolor tła komórki.
	 */
	public void openTD(String bgcolor)
	{
		builder.startOpenTag("td");
		builder.addAttribute("bgcolor", bgcolor);
		builder.endOpenTag();
	}
	
	/**
	 * Otwiera nową komórkę, która wyznacza dodatkowo szerokość kolspan.
	 * @param colspan Szerokośc kommórki.
	 */
	public void openTD(int colspan)
	{
		builder.startOpenTag("td");
		builder.addAttribute("colspan", colspan);
		builder.endOpenTag();
	}

	/**
	 * Otwiera nową komórkę o podanych wymiarach, wyrównaniu i kolorze tła.
	 * @param sizeAttr Wymiary kommórki.
	 * @param alignAttr Wyrównanie kommórki.
	 * @param bgcolor Kolor tła komórki.
	 */
	public void openTD(HTMLSizeAttributes sizeAttr, HTMLAlignAttributes alignAttr, String bgcolor)
	{
		// Attributes are written in the order width, height, align, valign, bgcolor. Null parts
		// are skipped.
		builder.startOpenTag("td");

		if (sizeAttr != null)
		{
			if (sizeAttr.getWidth() != null)
				builder.addAttribute("width", sizeAttr.getWidth());
			
			if (sizeAttr.getHeight() != null)
				builder.addAttribute("height", sizeAttr.getHeight());
		}

		if (alignAttr != null)
		{
			if (alignAttr.getAlign() != null)
				builder.addAttribute("align", alignAttr.getAlign());
			
			if (alignAttr.getValign() != null)
				builder.addAttribute("valign", alignAttr.getValign());
		}
		
		if (bgcolor != null)
			builder.addAttribute("bgcolor", bgcolor);

		builder.endOpenTag();
	}

	/**
	 * Otwiera nową komórkę o podanych wymiarach i wyrównaniu.
	 * @param sizeAttr Wymiary kommórki.
	 * @param alignAttr Wyrównanie kommórki.
	 */
	public void openTD(HTMLSizeAttributes sizeAttr, HTMLAlignAttributes alignAttr)
	{
		openTD(sizeAttr, alignAttr, null);
	}

	/**
	 * Otwiera nową komórkę o podanych wymiarach.
	 * @param sizeAttr Wymiary kommórki.
	 */
	public void openTD(HTMLSizeAttributes sizeAttr)
	{
		openTD(sizeAttr, null);
	}

	/**
	 * Otwiera nową komórkę o podanym wyrównaniu.
	 * @param alignAttr Wyrównanie kommórki.
	 */
	public void openTD(HTMLAlignAttributes alignAttr)
	{
		openTD(null, alignAttr);
	}

	/**
	 * Zamyka komórkę.
	 */
	public void closeTD()
	{
		builder.closeTag("td");
	}

	/**
	 * Dodaje nową komórkę i wpisuje w nią wartość:
	 * <pre>
	 * &lt;td&gt;wartość&lt;/td&gt;
	 * </pre>
	 * @param value Wartość komórki.
	 */
	public void addTD(String value)
	{
		// A null value gives an empty cell. Here the value goes to addTag as is, not through
		// encodeHTML.
		if (value != null)
			builder.addTag("td", value);
		else
			builder.addTag("td", "");
	}

	/**
	 * Dodaje nową komórkę i wpisuje w nią wartość. Komórka ma
	 * zdefiniowaną wysokość i szerokość oraz sposób wyrównania
	 * tekstu.
	 * @param value Wartość komórki.
	 * @param sizeAttr Wymiary kommórki.
	 * @param alignAttr Wyrównanie kommórki.
	 */
	public void addTD(String value, HTMLSizeAttributes sizeAttr, HTMLAlignAttributes alignAttr)
	{
		// The value goes through addText, so < and > are escaped.
		openTD(sizeAttr, alignAttr);
		addText(value);
		closeTD();
	}

	/**
	 * Dodaje nową komórkę i wpisuje w nią wartość. Komórka ma
	 * zdefiniowaną wysokość i szerokość.
	 * @param value Wartość komórki.
	 * @param sizeAttr Wymiary kommórki.
	 */
	public void addTD(String value, HTMLSizeAttributes sizeAttr)
	{
		addTD(value, sizeAttr, null);
	}

	/**
	 * Dodaje nową komórkę i wpisuje w nią wartość. Komórka ma
	 * zdefiniowany sposób wyrównania tekstu.
	 * @param value Wartość komórki.
	 * @param alignAttr Wyrównanie kommórki.
	 */
	public void addTD(String value, HTMLAlignAttributes alignAttr)
	{
		addTD(value, null, alignAttr);
	}

	/**
	 * Dodaje nową komórkę i wpisuje w nią wartość wyświetlaną
	 * z podanymi atrybutami tekstu.
	 * @param value Wartość komórki.
	 * @param attr Atrybuty wyświetlania tekstu
	 */
	public void addTD(String value, HTMLTextAttributes attr)
	{
		openTD();
		addText(value, attr);
		closeTD();
	}
	
	/**
	 * Dodaje biały znak.
	 */
	public void addNBSP()
	{
		// The entity is added directly, so its & stays as written.
		builder.addString("&nbsp;");
	}
	
	/**
	 * Dodaje podaną ilość białych znaków.
	 */
	public void addNBSP(int nbspCount)
	{
		for (int i = 0; i < nbspCount; i++)
			addNBSP();
	}
	
	/**
	 * Otwiera element FONT, dzięki czemu można zdefiniować grafikę
	 * czcionki.
	 * @param attr Atrybuty czcionki.
	 */
	public void openFONT(HTMLFontAttributes attr)
	{
		builder.startOpenTag("font");
		
		if (attr != null)
		{
			if (attr.getColor() != null)
				builder.addAttribute("color", attr.getColor());
			
			if (attr.getSize() != null)
				builder.addAttribute("size", attr.getSize());
		}
		
		builder.endOpenTag();
	}
	
	/**
	 * Zamknij element FONT.
	 */
	public void closeFONT()
	{
		builder.closeTag("font");
	}
	
	/**
	 * Dodaje tekst HTML. Tekst nie bedzie przekonwertowany i zostanie
	 * bezpośrednio wpisany do bufora.
	 * @param text Tekst HTML.
	 */
	public void addHTML(String text)
	{
		// The text is written without any conversion, so markup in it stays markup.
		builder.addString(text);
	}
	
	/**
	 * Otwiera tag BOLD.
	 * @see HTMLBuilder#closeBold()
	 */	
	public void openBold()
	{
		builder.openTag("b");
	}
	
	/**
	 * Zamyka otwarty wcześniej tag BOLD.
	 * @see HTMLBuilder#openBold()
	 */	
	public void closeBold()
	{
		builder.closeTag("b");
	}

	/**
	 * Otwiera tag ITALIC.
	 * @see HTMLBuilder#closeItalic()
	 */	
	public void openItalic()
	{
		builder.openTag("i");
	}
	
	/**
	 * Zamyka otwarty wcześniej tag ITALIC.
	 * @see HTMLBuilder#openItalic()
	 */	
	public void closeItalic()
	{
		builder.closeTag("i");
	}

	/**
	 * Konwertuje znaki z przekazanego tekstu, które są specjalnymi 
	 * znakami dla HTML'a na znaki bezpieczne do wpisania do HTML'a.<br>
	 * 
	 * Tekst wejściowy <i>&lt;kod obok i poniżej&gt;</i> przekonwertuje
	 * na <i>&amp;lt;kod obok i poniżej&amp;gt;</i>.
	 * @param value Tekst do konwersji.
	 * @return Tekst skonwertowany.
	 */
	public static String encodeHTML(String value)
	{
		// Empty input is returned as is.
		if (StringUtil.isEmpty(value))
			return value;

		// Example: "a<b>" becomes "a&lt;b&gt;". Only these two characters are replaced.
		for (int i = 0; i < SPECIAL_CHARACTERS.length; i++)
			value = StringUtil.replace(value, SPECIAL_CHARACTERS[i][0], SPECIAL_CHARACTERS[i][1]);
					
		return value;
	}
	
	/**
	 * Konwertuje zakodowane przez metode encodeHTML(..) znaki na znaki
	 * zrozumiałe dla HTML'a.
	 * @param value Tekst do konwersji.
	 * @return Tekst skonwertowany.
	 * @see HTMLBuilder#encodeHTML(String)
	 */
	public static String decodeHTML(String value)
	{
		if (StringUtil.isEmpty(value))
			return value;
					
		// The reverse of encodeHTML: "&lt;" and "&gt;" turn back into "<" and ">", and nothing
		// else changes.
		for (int i = 0; i < SPECIAL_CHARACTERS.length; i++)
			value = StringUtil.replace(value, SPECIAL_CHARACTERS[i][1], SPECIAL_CHARACTERS[i][0]);
				
		return value;
	}

	/**
	 * Zwraca aktualnie otwartą tabelę.
	 * @return Aktualnie otwarta tabela.
	 */
	private TableInfo getTableInfo()
	{
		TableInfo tableInfo = null;
		// The last element is the innermost open table. The result is null when no table is open.
		if (tableInfoList.size() > 0)
			tableInfo = tableInfoList.get(tableInfoList.size() -1); 
		
		return tableInfo;
	}

	/**
	 * Krótkoterminowe informacje o tabeli, wykorzystywane przez
	 * klase HTMLBuilder
	 * @see HTMLBuilder
	 */
	private class TableInfo
	{
		private HTMLTableAttributes attr = null;
		/**
		 * Starts at -1 so that the first getRowIndex call returns 0.
		 */
		private int rowIndex = -1;
	
		public TableInfo(HTMLTableAttributes attr)
		{
			// Attributes are required. openTABLE supplies defaults instead of null.
			ParameterValidator.assertNotNull("attr", attr);
			this.attr = attr;
		}
	
		public HTMLTableAttributes getAttr()
		{
			return attr;
		}
	
		public int getRowIndex()
		{
			// Pre-increment: this read also moves the counter to the next row.
			return ++rowIndex;
		}
		
	}	

}
