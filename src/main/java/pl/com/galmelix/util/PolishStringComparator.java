package pl.com.galmelix.util;

import java.util.Comparator;

/**
 * Comparator ciągów znakow dostosowany do polskiego alfabetu lacinskiego (minuskuly, majuskuly).
 */
public class PolishStringComparator implements Comparator<String> {
    
    /** Główny ciąg znaków w alfabecie polskim. */
    public static final char[] POLISH_CHARSET = new char[] {
        'A', 'a', 'Ą', 'ą',
        'B', 'b',
        'C', 'c', 'Ć', 'ć',
        'D', 'd',
        'E', 'e', 'Ę', 'ę',
        'F', 'f',
        'G', 'g',
        'H', 'h',
        'I', 'i',
        'J', 'j',
        'K', 'k',
        'L', 'l', 'Ł', 'ł',
        'M', 'm',
        'N', 'n', 'Ń', 'ń',
        'O', 'o', 'Ó', 'ó',
        'P', 'p',
        'Q', 'q',
        'R', 'r',
        'S', 's', 'Ś', 'ś',
        'T', 't',
        'U', 'u',
        'V', 'v',
        'W', 'w',
        'X', 'x',
        'Y', 'y',
        'Z', 'z', 'Ź', 'ź', 'Ż', 'ż'
    };

    /** Ciąg używany do wykonania convercji dla comparatora. */
    private char[] charset = POLISH_CHARSET;

    /**
     * Domyślny konstruktor klasy.
     */
    public PolishStringComparator() {
    	super();
    }
    
    /**
     * Inicjuj obiekt zadanym ciągiem znaków.
     * @param charset Ciąg ten jest używany do konwersji znaków przed porównaniem (falback : {@link #charset}).
     * @see PolishStringComparator#POLISH_CHARSET
     */
    public PolishStringComparator(char[] charset) {
    	super();
    	
    	if ((charset != null) && (charset.length > 0)) {
    		this.charset = charset;	
    	}
	}
    
    /** 
     * {@inheritDoc}
     * @see Comparator#compare(Object, Object)
     */
    public int compare(String string1, String string2) {

        // Equal strings return here, so the loop below ends only at a differing character or past
        // the end of the shorter string. A null argument throws NullPointerException.
        if (string1.compareTo(string2) == 0) {
        	return 0;
        }
        
        int cmp = 0;
        
        //Porownaj indywidualne znaki
        try {
        	
            // Walks both strings until two characters rank differently; running past either end
            // throws and is handled below.
            for (int i = 0; (cmp = compare(string1.charAt(i), string2.charAt(i))) == 0; i++);
            
        } catch (Exception ex) {
        	
        	// Any exception is read as "one string is a prefix of the other", and the shorter one
        	// comes first, e.g. "ab" before "abc".
        	return (string1.length() < string2.length()) ? -1 : 1;
        }

		return cmp;
    }

    /**
     * Porownuje dwa pojedyncze znaki w oparciu o {@link #charset}.
     * @param char1 Pierwszy znak.
     * @param char2 Drugi znak.
     * @return Wynik porowania : 
	 * <ul>
	 *  <li> <code>0</code> - obie wartosci są takie same<br>
	 *  <li> <code>-1</code> - char1 jest mniejszy niż char2<br>
	 *  <li> <code>1</code> - char1 jest wiekszy niż char2<br>
	 * </ul>
     */
    public int compare(char char1, char char2) {
    	
    	if (char1 == char2) {
    		return 0;
    	}

    	// -1 marks a character not yet found in charset.
    	int index1 = -1,
    	    index2 = -1
    	;

    	// Stops as soon as both positions are known. Uppercase comes before lowercase and before
    	// the accented letter, e.g. 'A' 0, 'a' 1, 'Ą' 2.
    	for (int idx = 0; (idx < charset.length) && ((index1 < 0) || (index2 < 0)); idx++) {
    		
    		if (char1 == charset[idx]) {
      			index1 = idx;
      		}

    		if (char2 == charset[idx]) {
      			index2 = idx;
      		}
      	}

    	//W przypadku nie znalezienia znaku wpisz numer jeszcze dalej
    	if (index1 < 0) {
    		// A character outside charset is ranked from charset.length plus
    		// Character.getNumericValue; with the default 70 entries, '5' gets 75.
    		index1 = charset.length + Character.getNumericValue(char1);
    	}

    	if (index2 < 0) {
    		index2 = charset.length + Character.getNumericValue(char2);
    	}
	
		// char1 differs from char2 here, so this method returns 0 only from the early return
		// above.
		if (index1 == index2) {
			return (char1 < char2) ? -1 : 1;
		}
		return (index1 < index2) ? -1 : 1;
    }
}
