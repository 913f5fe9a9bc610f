package pl.com.galmelix.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Convertor dat na date w polskiej reprezentacji tekstowej.
 * 
 * <br><br>
 * 
 * <b>PRZYKLADY:</b><br> 15.02.2003 -> Sobota, 15 lutego 2003 r.<br>
 * 21.04.2003 -> Poniedziałek, 21 kwietnia 2003 r.<br>
 * 31.05.2003 -> Sobota, 31 maja 2003 r.<br>
 * 01.06.2003 -> Niedziela, 1 czerwca 2003 r.<br>
 */
public class PolishCalendar {

    /** Nazwy dni tygodnia. */
    private static final String[] DAYS =
        { 
            "Niedziela",   
            "Poniedziałek",
            "Wtorek",      
            "Środa",       
            "Czwartek",    
            "Piątek",      
            "Sobota"       
        };

    /** Nazwy miesęcy mianownikowo. */
    private static final String[] MONTHS_1 =
        { 
            "styczeń",    
            "luty",       
            "marzec",     
            "kwiecień",   
            "maj",        
            "czerwiec",   
            "lipiec",     
            "sierpień",   
            "wrzesień",   
            "październik",
            "listopad",   
            "grudzień"    
        };

    /** Nazwy miesęcy dopełniaczowo. */
    private static final String[] MONTHS_2 =
        { 
            "stycznia",    
            "lutego",      
            "marca",       
            "kwietnia",    
            "maja",        
            "czerwca",     
            "lipca",       
            "sierpnia",    
            "września",    
            "października",
            "listopada",    
            "grudnia"       
        };
    
    /**
     * Private constructor, since every member is static and the class only holds lookup tables.
     */
    private PolishCalendar() {
        super();
    }

    /**
     * Zwraca reprezentacje aktualnej daty.
     * @param showDayOfWeek Czy poprzedzic date informacja o dniu tygodnia.
     * @return Data w postaci tekstowej.
     */
    public static String getCurrentDate(boolean showDayOfWeek) {

        return getDate(new Date(), showDayOfWeek);
    }

    /**
     * Zwraca po polsku reprezentacje obiektu typu {@link Date}.
     * @param date Data do konwersji.
     * @param showDayOfWeek Czy poprzedzic date informacja o dniu tygodnia.
     * @return Data w postaci tekstowej.
     */
    public static String getDate(Date date, boolean showDayOfWeek) {

        // The calendar uses the JVM default time zone, so the weekday and date for the same
        // instant follow that zone.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        int year      = calendar.get (Calendar.YEAR        ),
            month     = calendar.get (Calendar.MONTH       ),
            day       = calendar.get (Calendar.DAY_OF_MONTH),
            dayOfWeek = calendar.get (Calendar.DAY_OF_WEEK )
        ;

        StringBuffer buffer = new StringBuffer();

        //Dzień tygodnia
        if (showDayOfWeek) {
        	
        	// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so DAYS starts with
        	// "Niedziela" and the index is shifted by one.
        	buffer.append(DAYS[dayOfWeek - 1]);
        	buffer.append(", "               );
        	
        }

        // The day has no leading zero, e.g. 01.06.2003 gives "1 czerwca 2003 r.".
        buffer.append( day               );
        buffer.append( " "               );
        // Calendar.MONTH is zero based, so it indexes the genitive table directly, e.g. 15.02.2003
        // gives month 1 and "lutego".
        buffer.append( MONTHS_2[month]   );
        buffer.append( " "               );
        buffer.append( year              );
        buffer.append( " r."             );
        
        return buffer.toString();
    }

    /**
     * Zwraca po polsku reprezentacje obiektu typu {@link Date}.
     * @param year Rok.
     * @param month Miesiąc 1 - 12;
     * @param day Dzień
     * @param showDayOfWeek Czy poprzedzic date informacja o dniu tygodnia.
     * @return Data w postaci tekstowej.
     */
    public static String getDate(int year, int month, int day, boolean showDayOfWeek) {
        // Here month is 1 to 12, unlike Calendar.MONTH used inside getDate(Date, boolean).
        return getDate(DateTimeHelper.toDate(year, month, day), showDayOfWeek);
    }

    /**
     * Zwraca polska reprezentacje dnia tygonia z aktualnej daty.
     * @return Dzień tygodnia w formacie textowym.
     */
    public static String getCurrentDayOfWeek() {
        return getDayOfWeek(new Date());
    }

    /**
     * Zwraca polska reprezentacje dnia tygonia.
     * @param date Data do konwersji.
     * @return Dzień tygodnia w formacie textowym.
     */
    public static String getDayOfWeek(Date date) {
        
        Calendar calendar = new GregorianCalendar(); 

        calendar.setTime(date);
        
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        
        return DAYS[dayOfWeek - 1];
    }
    
    /**
     * Zwraca nazwe miesiąca (w mianowniku) dla pozycji miesiąca.
     * @param month Pozycja miesiąca w roku (1-12).
     * @return Nazwa miesiąca.
     */
    public static String getMonthName(int month) {
        // The month is 1 based and shifted to the zero based table; 0 or 13 throws
        // ArrayIndexOutOfBoundsException.
        return MONTHS_1[month - 1];
    }

} //-------------------- KONIEC KLASY PolishCalendar --------------------
