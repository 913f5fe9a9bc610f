package pl.com.galmelix.digitalsignature.tasks;

import java.awt.Color;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * A class being containers of verification task object statuses.
 */
public class SignatureTOStatus extends AbstractStatus {

    // <editor-fold defaultstate="collapsed" desc="Public constants">
    private static final int INT_NONE = 0;
    private static final int INT_OK = 1;
    private static final int INT_ERROR = -1;
    private static final int INT_SKIP = 2;
    /**
     * Item verification has not yet been launched.
     */
    public static final SignatureTOStatus NONE = new SignatureTOStatus(INT_NONE);
    /**
     * The signature is correct.
     */
    public static final SignatureTOStatus OK = new SignatureTOStatus(INT_OK);
    /**
     * The signature is incorrect.
     */
    public static final SignatureTOStatus ERROR = new SignatureTOStatus(INT_ERROR);
    /**
     * Check skipped, for reasons other than the signature is incorrect.
     */
    public static final SignatureTOStatus SKIP = new SignatureTOStatus(INT_SKIP);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * Basic constructor.
     * <p/>
     * @param type status type
     */
    private SignatureTOStatus(int type) {
        this.type = type;
        switch (type) {
            case INT_NONE:
                this.label = ResourceManager.getString(SignatureTOStatus.class, "NONE");
                this.color = Color.BLUE;
                this.htmlColor = "blue";
                break;
            case INT_OK:
                this.label = ResourceManager.getString(SignatureTOStatus.class, "OK");
                this.color = Color.GREEN;
                this.htmlColor = "#32CD32";
                break;
            case INT_ERROR:
                this.label = ResourceManager.getString(SignatureTOStatus.class, "ERROR");
                this.color = Color.RED;
                this.htmlColor = "red";
                break;
            case INT_SKIP:
                this.label = ResourceManager.getString(SignatureTOStatus.class, "SKIP");
                this.color = Color.GRAY;
                this.htmlColor = "gray";
                break;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    /**
     * Gets return the value status corresponding to the specified argument.
     * <p/>
     * @param type status type
     * @return the value status.
     */
    public static SignatureTOStatus valueOf(int type) {
        SignatureTOStatus result = null;

        switch (type) {
            case INT_NONE:
                result = NONE;
                break;
            case INT_OK:
                result = OK;
                break;
            case INT_ERROR:
                result = ERROR;
                break;
            case INT_SKIP:
                result = SKIP;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }

        return result;
    }

    /**
     * Compares this value status to the specified object. The result is true if and only if the argument represents the same value status.
     * <p/>
     * @param value The object to compare this status with.
     * @return if the objects are the same, true; otherwise, false.
     */
    public boolean equals(SignatureTOStatus value) {
        return this.type == value.intValue();
    }

    // </editor-fold>
}
