package pl.com.galmelix.digitalsignature.ui.temp;

/**
 * Typ i sta³e przycisków okna dialogowego u¿ywanych w klasie
 * BasicDialogFactory.
 */
public interface BasicDialogButton {

    /**
     * Zamkniêcie/zniszczenie okna dialogowego.
     */
    public static final int CLOSE_DIALOG = 0;

    /**
     * Przycisk OK.
     */
    public static final int OK = 1;

    /**
     * Przycisk Anuluj.
     */
    public static final int CANCEL = 2;

    /**
     * Przycisk Yes.
     */
    public static final int YES = 3;

    /**
     * Przycisk No.
     */
    public static final int NO = 4;

    /**
     * Przycisk Yes To All.
     */
    public static final int YES_TO_ALL = 5;

    /**
     * Przycisk No To All;
     */
    public static final int NO_TO_ALL = 6;

    /**
     * Przycisk Skip;
     */
    public static final int SKIP = 7;

}
