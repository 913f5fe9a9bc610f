package pl.com.galmelix.util.net;

/**
 * Prosta klasa zastępująca URLEncoder.
 */
public class SimpleURLEncoder
{
    private SimpleURLEncoder()
    {
    }
        
    /**
     * Tworzy znacznik szesnastkowy.
     * @param code Numer kodu szesnastkowego.
     * @return Numer kodu szesnastkowego.
     */
    private static String getHex(int code)
    {
        // Hex digits are lowercase and padded to two, so 0x0A gives "%0a" and 0x20 gives "%20".
        String hex = Integer.toHexString(code);
        if (hex.length() == 1)
            hex = "%0" + hex;
        else
            hex = "%" + hex;
        
        return hex;
    }        
        
	/**
	 * Koduje dany tekst URL zgodnie ze standardem UTF-8.
	 * @param url Adres URL.
	 * @param encodeSlash Czy kodować znak "/" (jako %2F).
	 * @return Adres URL po zakodowaniu.
	 */
    public static String encode(String url, boolean encodeSlash)
    {
        StringBuffer encodeURL = new StringBuffer();
        
        // A null url throws NullPointerException here.
        for (int i = 0; i < url.length(); i++)
        {
            char c = url.charAt(i);
            // ASCII letters and digits are copied unchanged.
            if ('A' <= c && c <= 'Z'
            || 'a' <= c && c <= 'z'
            || '0' <= c && c <= '9')
            {
                encodeURL.append(c);
            }
            else
            if (c == '-'
            ||  c == '_'
            ||  c == '.'
            ||  c == '!'
            ||  c == '~'
            ||  c == '*'
            ||  c == '\''
            ||  c == '('
            ||  c == ')')
            {
                // These marks are also copied unchanged.
                encodeURL.append(c);
            }
            else
            if (encodeSlash == false
            && c == '/')
            {
                // "/" is kept only when encodeSlash is false. Otherwise it becomes "%2f".
                encodeURL.append(c);
            }
            else
            if (c <= 0x007f)
            {
                // Any other ASCII character becomes one escape. A space becomes "%20", not "+".
                encodeURL.append(getHex(c));
            }
            else
            if (c <= 0x07FF)
            {
                // Two UTF-8 bytes. Example: U+0105 gives 0xC0|4 and 0x80|5, written "%c4%85".
                encodeURL.append(getHex(0xC0 | (c >> 6)));
                encodeURL.append(getHex(0x80 | (c & 0x3F)));
            }
            else
            if (Character.isHighSurrogate(c) && i + 1 < url.length()
            && Character.isLowSurrogate(url.charAt(i + 1)))
            {
                // Four UTF-8 bytes for a surrogate pair (code point above U+FFFF).
                int cp = Character.toCodePoint(c, url.charAt(++i));
                encodeURL.append(getHex(0xF0 | (cp >> 18)));
                encodeURL.append(getHex(0x80 | ((cp >> 12) & 0x3F)));
                encodeURL.append(getHex(0x80 | ((cp >> 6) & 0x3F)));
                encodeURL.append(getHex(0x80 | (cp & 0x3F)));
            }
            else
            {
                // Three UTF-8 bytes. Example: U+20AC gives "%e2%82%ac". A lone surrogate is
                // encoded on its own.
                encodeURL.append(getHex(0xE0 | (c >> 12)));
                encodeURL.append(getHex(0x80 | ((c >> 6) & 0x3F)));
                encodeURL.append(getHex(0x80 | (c & 0x3F)));
            }
        }
        
        return encodeURL.toString();
    }
}
