package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Wspólne atrybuty tekstu używane przy budowaniu opisów HTML.
 */
public class HTMLAttributes {

    /** Tekst pogrubiony. */
    public static final HTMLTextAttributes TEXT_BOLD = new HTMLTextAttributes(true);

    private HTMLAttributes() {
    }
}
