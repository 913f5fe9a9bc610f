package pl.com.galmelix.digitalsignature.tasks;

import java.io.Serializable;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Fixed set of four shared instances, one per time-source code 0..3. The only constructor is
 * private, so no other values exist.
 */
public class TimeSource implements Serializable {
    private static final int INT_TIMESTAMP = 0;
    private static final int INT_SYSTEM_TIME = 1;
    private static final int INT_USER_TIME = 2;
    private static final int INT_SIGNING_TIME = 3;
    public static final TimeSource TIMESTAMP = new TimeSource(INT_TIMESTAMP);
    public static final TimeSource SYSTEM_TIME = new TimeSource(INT_SYSTEM_TIME);
    public static final TimeSource USER_TIME = new TimeSource(INT_USER_TIME);
    public static final TimeSource SIGNING_TIME = new TimeSource(INT_SIGNING_TIME);
    private int type = -1;
    private String label = null;

    // Prywatne;
    private TimeSource(int type) {
        this.type = type;

        // There is no default branch. A code outside 0..3 would leave the label null, but only the
        // four constants above call this constructor.
        switch (type) {
            case INT_TIMESTAMP:
                this.label = ResourceManager.getString(TimeSource.class, "TIMESTAMP");
                break;
            case INT_SYSTEM_TIME:
                this.label = ResourceManager.getString(TimeSource.class, "SYSTEM_TIME");
                break;
            case INT_USER_TIME:
                this.label = ResourceManager.getString(TimeSource.class, "USER_TIME");
                break;
            case INT_SIGNING_TIME:
                this.label = ResourceManager.getString(TimeSource.class, "SIGNING_TIME");
                break;
        }
    }

    /**
     * Funkcja zwraca etykiete kodu czasu.
     * 
     * @return etykieta kodu czasu;
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Funkcja zwraca typ kodu czasu.
     * 
     * @return typ kodu czasu;
     */
    public int intValue() {
        return this.type;
    }

    /**
     * Funkcja zwraca obiekt kodu czasu na podstawie podanego typu.
     * 
     * @param type
     *            typ kodu czasu;
     * @throws IllegalArgumentException
     *             argument nie zawiera poprawnego kodu.
     */
    public static TimeSource valueOf(int type) {
        TimeSource result = null;
        switch (type) {
            case INT_TIMESTAMP:
                result = TIMESTAMP;
                break;
            case INT_SYSTEM_TIME:
                result = SYSTEM_TIME;
                break;
            case INT_USER_TIME:
                result = USER_TIME;
                break;
            case INT_SIGNING_TIME:
                result = SIGNING_TIME;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }
        return result;
    }

    /**
     * Funkcja zwraca true, jezeli porownywane obiekty sa tego samego typu.
     * 
     * @param value
     * @return true jezeli porownywane obiekty sa tego samego typu.
     */
    public boolean equals(TimeSource value) {
        // Compares by type code only. This overloads equals rather than overriding equals(Object).
        // A null argument throws NullPointerException.
        return this.type == value.intValue();
    }

    /**
     * Funkcja zwraca opis kodu czasu.
     * 
     * @return opis kodu czasu;
     */
    @Override
    public String toString() {
        return getLabel();
    }
}
