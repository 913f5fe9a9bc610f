package pl.com.galmelix.digitalsignature.tasks;

import java.awt.Color;
import java.io.Serializable;

/**
 * An abstract class with tasks status.
 */
public abstract class AbstractStatus implements Serializable {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    protected int type = -1;
    protected String label = null;
    protected Color color = null;
    protected String htmlColor = null;
    // </editor-fold>

    // Protected constructor
    protected AbstractStatus() {
    }

    /**
     * Gets the status label.
     * <p/>
     * @return the status label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the status color.
     * <p/>
     * @return the status color.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Gets the status color in HTML format.
     * <p/>
     * @return the status color.
     */
    public String getHTMLColor() {
        return this.htmlColor;
    }

    /**
     * Gets the status type.
     * <p/>
     * @return the status type.
     */
    public int intValue() {
        return type;
    }

    /**
     * Gets the status label.
     * <p/>
     * @return the status label.
     */
    @Override
    public String toString() {
        return getLabel();
    }

    /**
     * Gets the status presented as HTML formatted.
     * <p/>
     * @return the the status presented as HTML formatted.
     */
    public String toHTMLString() {
        return "<font color='" + this.getHTMLColor() + "'>" + this.getLabel() + "</font>";
    }

}
