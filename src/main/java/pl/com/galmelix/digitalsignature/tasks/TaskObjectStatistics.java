package pl.com.galmelix.digitalsignature.tasks;

import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.util.lang.IntegerObject;

/**
 * Statystyki danych obiektów danego zadania.
 *
 */
public class TaskObjectStatistics {


    /** Mapa liczników wystąpień stanów */
    private Map map = new HashMap();


    /**
     * Konstruktor - tworzy mapę w której zliczane są wystąpienia stanów.
     */
    public TaskObjectStatistics(){
    }


    /**
     * Zwiększa wartość danego stanu o jeden.
     *
     * @param status Indentyfikator stanu (używany do sprawdzenia wartości).
     */
    public void inc( AbstractStatus status ){

        // Szukanie wartości w mapie
        Integer statusInt = new Integer( status.intValue() );
        // Counters are keyed by the status number alone. Statuses of different types with the same
        // number share one counter.
        IntegerObject count = (IntegerObject)map.get( statusInt );
        if ( count == null ){
            // A counter starts at 0 and is raised below, so the first occurrence counts as 1.
            count = new IntegerObject(0);
            map.put( statusInt, count );
        }

        // Zwiększanie wartości o jeden
        ++count.value;
    }

    /**
     * Zwraca wartość danego stanu.
     *
     * @param status Indentyfikator stanu (używany do wyboru wartości).
     * @return Liczba wystąpień stanu.
     */
    public int getValue( AbstractStatus status ){
        // -1 is never returned, because both branches below overwrite it.
        int result = -1;

        // Szukanie wartości
        IntegerObject count = (IntegerObject)map.get( new Integer( status.intValue() ) );
        if ( count == null ){
            // A status never counted gives 0.
            result = 0;
        } else {
            result = count.value;
        }

        return result;
    }

}
