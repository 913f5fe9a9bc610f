/*
 * Defines a fixed set of signature verification statuses as shared instances, each carrying an int
 * code, a localized label looked up through ResourceManager, an AWT color and an HTML color string
 * for display. valueOf maps a stored int code back to the matching shared instance, so a status
 * rebuilt from its code can be compared with the constants. The typed equals compares only the
 * codes, not identity.
 */
package pl.com.galmelix.digitalsignature.tasks;

import java.awt.Color;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class VerificationTOSStatus extends AbstractStatus {
    /**
     * SKIP and ERROR use negative codes, so every code that valueOf accepts lies between -2 and 3.
     */
    private static final int INT_NONE = 0;
    private static final int INT_CORRECTLY_VERIFIED = 1;
    private static final int INT_NEGATIVELY_VERIFIED = 2;
    private static final int INT_INCOMPLETELY_VERIFIED = 3;
    private static final int INT_SKIP = -1;
    private static final int INT_ERROR = -2;
    /**
     * Built during class initialization after the int constants, so each label is read from
     * resources once, in the locale in effect at class load.
     */
    public static final VerificationTOSStatus NONE = new VerificationTOSStatus(INT_NONE);
    public static final VerificationTOSStatus CORRECTLY_VERIFIED = new VerificationTOSStatus(INT_CORRECTLY_VERIFIED);
    public static final VerificationTOSStatus NEGATIVELY_VERIFIED = new VerificationTOSStatus(INT_NEGATIVELY_VERIFIED);
    public static final VerificationTOSStatus INCOMPLETELY_VERIFIED = new VerificationTOSStatus(INT_INCOMPLETELY_VERIFIED);
    public static final VerificationTOSStatus SKIP = new VerificationTOSStatus(INT_SKIP);
    public static final VerificationTOSStatus ERROR = new VerificationTOSStatus(INT_ERROR);

    /**
     * Funkcja zwraca obiekt statusu weryfikacji podpisu.
     * 
     * @param type
     *            typ statusu weryfikacji podpisu;
     * @throws IllegalArgumentException
     *             argument nie zawiera poprawnego kodu statusu.
     */
    public static VerificationTOSStatus valueOf(int type) {
        // Example: valueOf(-1) returns SKIP, while valueOf(4) or any code outside -2..3 throws, so
        // a stored code must come from one of these constants.
        VerificationTOSStatus result = null;
        switch (type) {
            case INT_NONE:
                result = NONE;
                break;
            case INT_CORRECTLY_VERIFIED:
                result = CORRECTLY_VERIFIED;
                break;
            case INT_NEGATIVELY_VERIFIED:
                result = NEGATIVELY_VERIFIED;
                break;
            case INT_INCOMPLETELY_VERIFIED:
                result = INCOMPLETELY_VERIFIED;
                break;
            case INT_SKIP:
                result = SKIP;
                break;
            case INT_ERROR:
                result = ERROR;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }

        return result;
    }

    private VerificationTOSStatus(int type) {
        super();

        // Fills fields inherited from AbstractStatus; only the six constants above call this
        // private constructor, so every code reaching the switch has a case.
        this.type = type;

        switch (type) {
            case INT_NONE:
                this.label = ResourceManager.getString(VerificationTOSStatus.class, "NONE");
                this.color = Color.BLUE;
                this.htmlColor = "blue";
                break;

            case INT_CORRECTLY_VERIFIED:
                this.label = ResourceManager.getString(VerificationTOSStatus.class, "CORRECTLY_VERIFIED");
                this.color = Color.GREEN;
                // The HTML string is set independently of the AWT color and need not match it:
                // Color.GREEN is pure green, while this hex value is a darker shade.
                this.htmlColor = "#32CD32";
                break;

            case INT_NEGATIVELY_VERIFIED:
                this.label = ResourceManager.getString(VerificationTOSStatus.class, "NEGATIVELY_VERIFIED");
                this.color = Color.RED;
                this.htmlColor = "red";
                break;

            case INT_INCOMPLETELY_VERIFIED:
                this.label = ResourceManager.getString(VerificationTOSStatus.class, "INCOMPLETELY_VERIFIED");
                this.color = Color.ORANGE;
                this.htmlColor = "#FFA500";
                break;

            case INT_SKIP:
                this.label = ResourceManager.getString(VerificationTOSStatus.class, "SKIP");
                this.color = Color.GRAY;
                this.htmlColor = "gray";
                break;

            case INT_ERROR:
                this.label = ResourceManager.getString(VerificationTOSStatus.class, "ERROR");
                this.color = Color.MAGENTA;
                this.htmlColor = "#FF00FF";
                break;
        }
    }

    /**
     * Funkcja zwraca true, jezeli porownywane obiekty sa tego samego typu.
     * 
     * @param value
     * @return true jezeli porownywane obiekty sa tego samego typu.
     */
    public boolean equals(VerificationTOSStatus value) {
        // This overloads rather than overrides Object.equals, so collections and code typed as
        // Object use the inherited equals; a null argument throws NullPointerException.
        return this.type == value.intValue();
    }
}
