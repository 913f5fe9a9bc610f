package pl.com.galmelix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Prosta klasa implementująca wydajny zapis wartosci.<br>
 * Działanie odbywa sie następująco : gdy po włożeniu danych
 * przekroczony jest limit, sprawdzane są dane przeterminowane<br> 
 * które są kasowane bezposrednio.<br>
 * Następnie sprawdzana jest wielkosc zbioru<br>
 * i w przypadku przekroczenia limitu usuwana<br>
 * jest wartość najstarsza.
 */
public class SimpleCache implements Serializable {

	private static final long serialVersionUID = -2225101435025197722L;
	
	/** Cache danych. */
	private Map<Object, Element> cache = new TreeMap<Object, Element>();
	
	/** Timout pojedyńczego elementu w milisekundach (-1 - bez limitu). */
	private long timeout = -1;
	
	/** Maksymalna liczba przechowywanych elementow w cache. */
	private int maxSize = -1;
		
	/**
	 * Tworzy obiekt bez timeoutu (-1).
	 * @param maxSize Maksymalna liczba przechowywanych elementów (zakres <code>1</code>..<code>Integer.MAX_VALUE</code>).
	 * @throws IllegalArgumentException Gdy podano niepoprawna wartosc.
	 */
	public SimpleCache(int maxSize) {
		this(maxSize, -1);
	}
		
	/**
	 * Tworzy obiekt.
	 * @param maxSize Maksymalna liczba przechowywanych elementów (zakres <code>1</code>..<code>Integer.MAX_VALUE</code>).
	 * @param timeout Timout pojedyńczego elementu w milisekundach (-1 - bez limitu).
	 * @throws IllegalArgumentException Gdy podano niepoprawna wartosc.
	 */
	public SimpleCache(int maxSize, long timeout) {
		super();
		
		ParameterValidator.assertRange("maxSize", maxSize, 1, Integer.MAX_VALUE);
		
		this.maxSize = maxSize;
		this.timeout = timeout;
	}
	
	
	/**
	 * Zapisuje wartość w cache'u, jesli liczba zapisanych wartosci przekroczy 
	 * maksymalny rozmiar nastepuje usuniecie wartosci najstarszej.
	 * @param key Obiekt jednoznacznie identyfikujacy obiekt.
	 * @param value Wartość do przechowania.
	 * @throws IllegalArgumentException Gdy podano niepoprawna wartosc.
	 */
	public synchronized void put(Object key, Object value) {
		
		ParameterValidator.assertNotNull("key", key);
		ParameterValidator.assertNotNull("value", value);
		
		// Putting an existing key replaces its element and resets its insertion time. Keys must be
		// mutually comparable, since the map is a TreeMap.
		cache.put(key, new Element(key, value, System.currentTimeMillis()));
		
		// Cleanup runs only when the size exceeds maxSize after an insert, so the cache never
		// holds more than maxSize + 1 entries between calls.
		if (cache.size() > maxSize) {
			check();
		}
	}
	
	/**
	 * Pobiera wartości z cache'a.
	 * @param key Obiekt jednoznacznie identyfikujacy obiekt.
	 * @return Obiekt do pobrania or <code>null</code>.
	 */
	public synchronized Object get(Object key) {
		
		Object result = null;
		Element e = cache.get(key);
		if (e != null) {
			// A timeout of 0 or less means no expiry. An element counts as expired once its age
			// reaches timeout, e.g. timeout 1000 and put at 5000 give null at 6000, and the
			// element is removed.
			if ((timeout > 0) && ((e.time + timeout) <= System.currentTimeMillis())) {
				//Obiekt przeterminowany, usun z cache'a
                cache.remove(e.key);
			} else {
				result = e.value;	
			}
		}
		
		return result;
	}
	
	/**
	 * Usuwa wartość z cache'a.
	 * @param key Obiekt jednoznacznie identyfikujacy obiekt.
	 * @return usunięta wartość (<code>null</code> - nie odnaleziono wartości).
	 */	
	public synchronized Object remove(Object key) {
		
		Element e = cache.remove(key);
		return (e != null) ? e.value : null;
	}
	
	/**
	 * Zwraca liczbe przechowywanych wartosci.
	 * @return liczba przechowywanych wartosci.
	 */
	public int size() {
		return cache.size();
	}

	/**
	 * Czysci cache.
	 */
	public synchronized void clear() {
		cache.clear();
	}
	
	/**
	 * Zwraca klucze.
	 * @return Posortowana kopia zbioru kluczy, niezalezna od 
	 * pozniejszych zmian w cache'u.
	 */
	public synchronized Set<Object> keySet() {
		// The copy is a new TreeSet, so later puts and removes do not change it.
		return new TreeSet< Object>(cache.keySet());
	}	
	
	/**
	 * Sprawdza stan cache'a i usuwa dene przeterminowane i najstarsze.
	 */
	private void check() {
		
	    long time = 0;
	    // oldest stays null only when every element has expired.
	    Object oldest = null; // Klucz najstarszego elementu	    
	    List<Object> keys = new ArrayList<Object>();
	    
        Collection<Element> elements = cache.values();
	    
	    // Expired keys are only collected here, because removing from the map inside this
	    // iteration would throw ConcurrentModificationException.
	    for (Iterator<Element> it = elements.iterator(); it.hasNext();) {

	    	Element e = it.next();
	        
	        // Here an element expires only when its age is strictly over timeout, while get
	        // already drops it at exactly timeout.
	        if ((timeout > 0) && ((e.time + timeout) < System.currentTimeMillis())) {    	
	        	//Jesli przeterminowane a wiec kandydat do usuniecia bezposredniego
	            keys.add(e.key);
	        } else if (time > 0) {
	        	//Porownaj czas
                if (e.time < time) {
                	time = e.time;
                	oldest = e.key;
                }
            } else {
            	//Pierwsze wypelnienie
            	time = e.time;
            	oldest = e.key;
            }
        }
	    	    
	    //Usuwanie wszystkich przeterminowanych elementow
	    for (int i = 0; i < keys.size(); i++) {
	        cache.remove(keys.get(i));
	    }
	    
	    //Usuwanie najstarszego elementu jesli przekroczono limit obiektow
	    if (cache.size() > maxSize) {
	        // At most one live element is removed, and only if dropping the expired ones did not
	        // bring the size back to maxSize.
	        cache.remove(oldest);
	    }
	}
		
    /**
     * Klasa definiujaca element cache'a.
     */
	private class Element implements Serializable {

		private static final long serialVersionUID = -5943973600217735632L;

		/** Klucz elementu. */
        public Object key = null;

        /** Wartosc.*/
        public Object value = null;

        /** Czas wlozenia w milisekundach. */
        public long time = 0;

        /**
         * Tworzy nowy element cache'a.
         */
        public Element(Object key, Object value, long time) {
            super();
            
            this.key = key;
            this.value = value;
            this.time = time;
        }
    }
	
	
}
