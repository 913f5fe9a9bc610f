package pl.com.galmelix.digitalsignature.tasks;

import java.awt.Color;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Definiuje stan obiektu wykonującego zadanie.
 */
public class TaskStatus extends AbstractStatus {

    // ####################### WARTOŚCI DEFINIUJĄCE STAN ZADANIA #######################

    /* Zadanie jest zdefiniowane, parametry są wprowadzone i zadanie będzie uruchamiane podczas wykonywania
     * wszystkich zadań bądź tez może zostać uruchomione indywidualnie.
     */
    private static final int INT_READY = 0;

    /* Zadanie zostało wykonane poprawnie.
     */
    private static final int INT_EXECUTE_CORRECTLY = 1;

    /* W zadaniu jest przynajmniej jeden błąd.
     */
    private static final int INT_EXECUTE_INCORRECTLY = -1;

    /* Wykonywanie zadania zostało przerwane.
     */
    private static final int INT_EXECUTE_INTERRUPTED = -2;


    /** Oczekujący */
    public static final TaskStatus READY = new TaskStatus( TaskStatus.INT_READY );

    /** Wykonano poprawnie */
    public static final TaskStatus EXECUTE_CORRECTLY = new TaskStatus( TaskStatus.INT_EXECUTE_CORRECTLY );

    /** Wykonano niepoprawnie */
    public static final TaskStatus EXECUTE_INCORRECTLY = new TaskStatus( TaskStatus.INT_EXECUTE_INCORRECTLY );

    /** Przerwane */
    public static final TaskStatus EXECUTE_INTERRUPTED = new TaskStatus( TaskStatus.INT_EXECUTE_INTERRUPTED );


    /**
     * Tworzy nowy obiekt definiujący stan zadania.
     *
     * @param type Typ
     */
    private TaskStatus( int type ){
        // The constructor is private, so in code only the four constants are created. Instances
        // read back from XML are separate objects with the same number; see valueOf.
        this.type = type;

        switch ( type ){
            case INT_READY:
                label = ResourceManager.getString( TaskStatus.class, "READY" );
                color = Color.BLUE;
                htmlColor = "blue";
                break;
            case INT_EXECUTE_CORRECTLY:
                label = ResourceManager.getString( TaskStatus.class, "EXECUTE_CORRECTLY" );
                color = Color.GREEN;
                htmlColor = "#32CD32";
                break;
            case INT_EXECUTE_INCORRECTLY:
                label = ResourceManager.getString( TaskStatus.class, "EXECUTE_INCORRECTLY" );
                color = Color.RED;
                htmlColor = "red";
                break;
            case INT_EXECUTE_INTERRUPTED:
                label = ResourceManager.getString( TaskStatus.class, "EXECUTE_INTERRUPTED" );
                color = Color.GRAY;
                htmlColor = "gray";
                break;
        }

    }

    /**
     * Zwraca stałą wybraną na podstawie wskazanego indeksu.
     *
     * @param type Indentyfikator typu.
     * @return Stała.
     */
    public static TaskStatus valueOf( int type ){
        // Maps a number to its shared constant: 0 READY, 1 EXECUTE_CORRECTLY, -1
        // EXECUTE_INCORRECTLY, -2 EXECUTE_INTERRUPTED.
        TaskStatus result = null;
        switch ( type ){
            case INT_READY:
                result = TaskStatus.READY;
                break;
            case INT_EXECUTE_CORRECTLY:
                result = TaskStatus.EXECUTE_CORRECTLY;
                break;
            case INT_EXECUTE_INCORRECTLY:
                result = TaskStatus.EXECUTE_INCORRECTLY;
                break;
            case INT_EXECUTE_INTERRUPTED:
                result = TaskStatus.EXECUTE_INTERRUPTED;
                break;
            default:
                // Any other number throws instead of returning null.
                throw new IllegalArgumentException( "Argument 'type' is incorrect" );
        }
        return result;
    }

    /**
     * Sprawdza, czy przekazany obiekt reprezentuje ten sam status.
     *
     * @param value Status do porównania.
     * @return true, jeśli należą do tego samego statusu, false w przypadku innego statusu.
     */
    public boolean equals( TaskStatus value ){
        // Compares numbers, not identity, so a deserialized copy equals its constant. This
        // overloads Object.equals rather than overriding it, so a call through an Object reference
        // uses identity. A null argument throws NullPointerException.
        return this.type == value.intValue();
    }
}
