package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtil
{
    public final static String EMPTY_STRING = "";

    public final static String END_LINE = "\r\n" ;

    public final static String HR20   = "--------------------" ;
    public final static String HR40   = "----------------------------------------" ;
    public final static String HR60   = "------------------------------------------------------------" ;
    public final static String HR80   = "--------------------------------------------------------------------------------" ;
    public final static String HR100  = "----------------------------------------------------------------------------------------------------" ;
    public final static String HR120  = "------------------------------------------------------------------------------------------------------------------------" ;
    public final static String HR160  = "----------------------------------------------------------------------------------------------------------------------------------------------------------------" ;

    /**
     * Java bytes are signed, so each header byte is written as the negative literal whose
     * two's-complement bits match its hex name.
     */
    private final static byte   BB               =-69 ;
    private final static byte   BF               =-65 ;
    private final static byte   EF               =-17 ;
    private final static byte   FE               =-2 ;

    private final static byte   FF               =-1 ;

    /**
     * These arrays are compared byte by byte against the start of the data in toString(byte[]),
     * and UTF8_HEADER is prepended in toByteArray.
     */
    private final static byte[] UNICODE_HEADER   =new byte[]{FF, FE} ;
    private final static byte[] UTF8_HEADER      =new byte[]{EF, BB, BF} ;

    private StringUtil() {}

/**
 * <div align=center>
 * Is String null or length == 0.
 * </div>
 *
 * @param value this string
 */
    public static boolean isEmpty( String value )
    {
        // Only null and zero length count as empty; a string of spaces is not empty.
        if( value == null || value.length() == 0 ) {
            return true ;
        }
        else {
            return false ;
        }
    }

/**
 * <div align=center>
 * Compares two strings. With nullAsEmpty a null value counts as an empty string.
 * </div>
 */
    public static boolean equals( String value1, String value2 , boolean nullAsEmpty)
    {
        // With nullAsEmpty, null matches both "" and null; without it, null matches only null.
        if( nullAsEmpty ) {
            if( value1 == null ) value1 = EMPTY_STRING ;
            if( value2 == null ) value2 = EMPTY_STRING ;
            return value1.equals( value2 ) ;
        }
        else {
            if( value1 == null && value2 == null ) {
                return true ;
            }
            else {
                return value1 != null && value2 != null && value1.equals( value2 ) ;
            }
        }
    }

/**
 * <div align=center>
 * Compares two strings ignoring case. With nullAsEmpty a null value counts as an empty string.
 * </div>
 */
    public static boolean equalsIgnoreCase( String value1, String value2 , boolean nullAsEmpty)
    {
        if( nullAsEmpty ) {
            if( value1 == null ) value1 = EMPTY_STRING ;
            if( value2 == null ) value2 = EMPTY_STRING ;
            return value1.equalsIgnoreCase( value2 ) ;
        }
        else {
            if( value1 == null && value2 == null ) {
                return true ;
            }
            else {
                return value1 != null && value2 != null && value1.equalsIgnoreCase( value2 ) ;
            }
        }
    }

/**
 * <div align=center>
 * Compares two string arrays element by element.
 * </div>
 *
 * @param values1 first array.
 * @param values2 second array.
 * @param nullAsEmpty treat null elements as empty strings.
 */
    public static boolean equals( String[] values1, String[] values2 , boolean nullAsEmpty)
    {
        if( values1 == null || values2 == null ) {
            throw new IllegalArgumentException( "Argument is NULL" ) ;
        }
        else {
            boolean result =true ;

            // Arrays of different length are unequal at once; null elements follow the nullAsEmpty
            // rule of the element comparison.
            if( values1.length != values2.length ) {
                result =false ;
            }
            else {
                // The comparison runs in the update clause, so the loop stops right after the
                // first unequal pair.
                for( int i =0; result && i < values1.length ; result=equals( values1[i], values2[i], nullAsEmpty ),i++ ) ;
            }
            return result ;
        }
    }

/**
 * <div align=center>
 * Compares two string arrays element by element, ignoring case.
 * </div>
 */
    public static boolean equalsIgnoreCase( String[] values1, String[] values2 , boolean nullAsEmpty)
    {
        if( values1 == null || values2 == null ) {
            throw new IllegalArgumentException( "Argument is NULL" ) ;
        }
        else {
            boolean result =true ;

            if( values1.length != values2.length ) {
                result =false ;
            }
            else {
                for( int i =0; result && i < values1.length ; result=equalsIgnoreCase( values1[i], values2[i], nullAsEmpty ),i++ ) ;
            }
            return result ;
        }
    }

/**
 * <div align=center>
 * Filling string with some appending sign (apppending left). It appending sgins to start of string
 * while string.length is less than filledLength.
 * </div>
 *
 * @param value string to fill.
 * @param filledLength length to get.
 * @param appendingChar char to append.
 */
    public static String fillLeft( String value, int filledLength, char appendingChar )
    {
        String result =null ;

        if( value != null ) {
            result=value ;

            // Longer values are returned whole, never cut, and null stays null. Example:
            // fillLeft("7", 3, '0') gives "007".
            while( result.length( )<filledLength ) {
                result=new StringBuilder( String.valueOf( appendingChar ) ).append( result ).toString( ) ;
            }
        }
        return result ;
    }

/**
 * <div align=center>
 * Filling string with some appending sign (apppending rigth). It appending sgins to end of string
 * while string.length is less than filledLength.
 * </div>
 *
 * @param value string to fill.
 * @param filledLength length to get.
 * @param appendingChar char to append.
 */
    public static String fillRight( String value, int filledLength, char appendingChar )
    {
        String result =null ;

        if( value != null ) {
            result=value ;

            // Same rule as fillLeft: fillRight("ab", 4, '*') gives "ab**".
            while( result.length( )<filledLength ) {
                result=new StringBuilder( result ).append( appendingChar ).toString( ) ;
            }
        }
        return result ;
    }

/**
 * <div align=center>
 * Replaces each substring of this string that matches the given old string with the
 * given new string.
 * </div>
 *
 * @param value string to replace
 * @param oldString string to old string
 * @param newString string to replace
 */
    public static String replace( String value, String oldString, String newString )
    {
        // A null or empty value or oldString, or a null newString, returns value unchanged; an
        // empty newString removes the matches.
        if( isEmpty( value ) || isEmpty( oldString ) || newString==null ) {
            return value ;
        }
        else {
            if( value.indexOf( oldString )<0 ) {
                return value ;
            }
            else {
                int index=-1 ;
                StringBuffer buffer=new StringBuffer( ) ;

                // Only the text after each match is searched again, so text coming from newString
                // is never matched: replace("aa", "a", "ab") gives "abab".
                while( ( index=value.indexOf( oldString ) )>=0 ) {
                    buffer.append( value.substring( 0, index ) ) ;
                    buffer.append( newString ) ;
                    value=value.substring( index+oldString.length( ) ) ;
                }
                buffer.append( value ) ;
                return buffer.toString( ) ;
            }
        }

    }

/**
 * <div align=center>
 * Replaces '?' in string by values from array.
 * </div>
 *
 * @param value string to replace
 * @param values list of values
 */
    public static String replace( String value, String[] values )
    {
        return replace( value, "?", values ) ;
    }

/**
 * <div align=center>
 * Replaces pattern string in string by values from array.
 * </div>
 *
 * @param value string to replace
 * @param pattern string like '*'
 * @param values list of values
 */
    public static String replace( String value, String pattern, String[] values )
    {
        String result=value ;

        if( !isEmpty( value ) && !isEmpty( pattern ) ) {
            // Each value fills the leftmost remaining pattern in turn; values left over when no
            // pattern remains are ignored, and unfilled patterns stay. Example: replace("? and ?",
            // new String[]{"x"}) gives "x and ?".
            for( int i=0; values!=null && i<values.length ; i++ ) {
                int index=result.indexOf( pattern ) ;

                if( index>=0 ) {
                    result= new StringBuilder( result.substring( 0, index ) ).append( values[ i ] ).append( result.substring( index+pattern.length( ), result.length( ) ) ).toString( ) ;
                }
            }
        }
        return result ;
    }

/**
 * <div align=center>
 * Replaces in string each first element of a pair by its second element.
 * </div>
 *
 * @param value string to replace
 * @param newValues pairs of old and new values
 */
    public static String replace( String value, String[][] newValues )
    {
        String result=value ;

        if( !isEmpty( value ) ) {
            // Pairs apply in order, each to the previous result; the loop ends at the first pair
            // with fewer than two elements, so the pairs after it are not applied.
            for( int i=0; newValues!=null && i<newValues.length && newValues[ i ].length>=2 ; i++ ) {
            	result=result.replace( newValues[ i ][ 0 ], newValues[ i ][ 1 ] ) ;
            }
        }
        return result ;
    }

/**
 * <div align=center>
 * Replaces non ascii chars to their unicode values.
 *
 * <pre>
 * Example:
 * in  = Link&#378;cki h&#322;%20
 * out = Link\u017acki h\u0142%20
 * </pre>
 *
 * </div>
 *
 */
    public static String encodeUTF( String value )
    {
        if( isEmpty( value ) ) {
            return value ;
        }
        else {
            StringBuffer buffer=new StringBuffer( ) ;

            for( int i=0; i<value.length( ) ; i++ ) {
                char c= value.charAt( i ) ;

                // Every char above 127 becomes a backslash, 'u' and four hex digits: 'é' gives hex
                // "e9", padded to "00e9". Chars are UTF-16 units, so a character outside the basic
                // plane becomes two escapes.
                if( c>127 ) {
                    String unicode=Integer.toHexString( c ) ;

                    while( unicode.length( )<4 ) {
                        unicode= new StringBuilder( "0" ).append( unicode ).toString( ) ;
                    }
                    buffer.append( "\\u" ) ;
                    buffer.append( unicode ) ;
                }
                else {
                    buffer.append( c ) ;
                }
            }
            return buffer.toString( ) ;
        }
    }

/**
 * <div align=center>
 * Replaces unicode numbers to non ascii chars values.
 *
 * <pre>
 * Example:
 * in  = Link\u017acki h\u0142%20
 * out = Link&#378;cki h&#322;%20
 * </pre>
 *
 * </div>
 *
 */
    public static String decodeUTF( String value )
    {
        if( isEmpty( value ) ) {
            return value ;
        }
        else {
            int index=-1 ;
            StringBuffer buffer=new StringBuffer( ) ;

            // Each escape must be followed by four hex digits; a shorter tail makes substring
            // throw, and a non-hex digit makes parseInt throw NumberFormatException.
            while( ( index=value.indexOf( "\\u" ) )>=0 ) {
                buffer.append( value.substring( 0, index ) ) ;

                String unicode=value.substring( index+2, index+6 ) ;

                buffer.append( ( char ) Integer.parseInt( unicode, 16 ) ) ;
                value=value.substring( index+6 ) ;
            }
            buffer.append( value ) ;
            return buffer.toString( ) ;
        }
    }

/**
 * <div align=center>
 * Search index of global value in list of values.
 * </div>
 *
 * @param values array to seach.
 * @param value global value.
 */
    public static int search( String[] values, String value )
    {
        int index =-1 ;

        if( values != null && values.length > 0 && value != null ) {
            // Returns the first matching index. Null elements never match, and a null value or
            // empty array gives -1.
            for( int i =0; index == -1 && i <values.length ; i++ ) {
                if( value.equals( values[ i ] ) ) {
                    index =i ;
                }
            }
        }
        return index ;
    }

    /**
     * <div align=center>
     * Gets the <tt>length</tt> left-most characters of <tt>value</tt>.
     * The result is an instance of String.<br/>
     *
     * <pre>
     * StringUtil.left( &quot;abcdef&quot;, 3 );
     * result:
     *          &quot;abc&quot;
     * </pre>
     *
     * </div>
     *
     * @param value
     *            a String for process
     * @param length
     *            how much characters return
     * @return the <tt>length</tt> left-most characters of <tt>value</tt>.
     */
    public static String left( String value, int length )
    {
        ParameterValidator.assertNotNull( "value", value ) ;
        ParameterValidator.assertRange( "length", length, 0, Integer.MAX_VALUE ) ;

        String result =null ;

        // A length at or past the end returns value itself: left("abc", 5) gives "abc".
        if( length >= value.length() ) {
            result =value ;
        }
        else {
            result =value.substring( 0, length ) ;
        }
        return result ;
    }

    /**
     * <div align=center>
     * Gets the <tt>length</tt> right-most characters of <tt>value</tt>.
     * The result is an instance of String.<br/>
     *
     * <pre>
     * StringUtil.right( &quot;abcdef&quot;, 3 );
     * result:
     *          &quot;def&quot;
     * </pre>
     *
     * </div>
     *
     * @param value
     *            a string for process
     * @param length
     *            how much characters return
     * @return the <tt>length</tt> right-most characters of <tt>value</tt>.
     */
    public static String right( String value, int length )
    {
        ParameterValidator.assertNotNull( "value", value ) ;
        ParameterValidator.assertRange( "length", length, 0, Integer.MAX_VALUE ) ;

        String result =null ;

        // As in left: right("abc", 5) gives "abc".
        if( length >= value.length() ) {
            result =value ;
        }
        else {
            result =value.substring( value.length() - length ) ;
        }
        return result ;
    }

/**
 * <div align=center>
 * Splits a String into an array of strings each element separated by the string or character specified, using a StringTokenizer.
 * </div>
 *
 * @param tokens tokens string.
 * @param tokenSeparator seaparator string
 */
    public static String[] toTokenArray( String tokens, String tokenSeparator )
    {
        String[] result =null ;

        // Unlike toTokenList, null tokens give null here rather than an empty array.
        if( isEmpty( tokenSeparator ) ) {
        	throw new IllegalArgumentException( "Argument 'tokenSeparator' is empty" ) ;
        }
        if( tokens != null ) {
            List<String> list =toTokenList( tokens, tokenSeparator ) ;

            result = list.toArray( new String[ list.size() ] ) ;
        }
        return result ;
    }

/**
 * <div align=center>
 * Splits a String into pieces of tokenSize characters; the last one may be shorter.
 * </div>
 */
    public static String[] toTokenArray( String tokens, int tokenSize )
    {
        String[] result =null ;

        if( tokenSize <= 0 ) {
        	throw new IllegalArgumentException( "Argument 'tokenSize' <= 0" ) ;
        }
        if( tokens != null ) {
            List<String> list =toTokenList( tokens, tokenSize ) ;

            result = list.toArray( new String[ list.size() ] ) ;
        }
        return result ;
    }

/**
 * <div align=center>
 * Splits a String into a list of strings each element separated by the string or character specified, using a StringTokenizer.
 * </div>
 *
 * @param tokens tokens string.
 * @param tokenSeparator seaparator string
 */
	public static List<String> toTokenList( String tokens, String tokenSeparator )
	{
		List<String> result =new ArrayList<String>() ;

        if( isEmpty( tokenSeparator ) ) {
        	throw new IllegalArgumentException( "Argument 'tokenSeparator' is empty" ) ;
        }
        if( tokens != null ) {
        	// StringTokenizer treats each character of tokenSeparator as its own delimiter and
        	// drops empty tokens: "a,;b,,c" with ",;" gives [a, b, c].
        	StringTokenizer tokenizer =new StringTokenizer( tokens, tokenSeparator ) ;

        	while( tokenizer.hasMoreTokens() ) {
        		result.add( tokenizer.nextToken() ) ;
        	}
        }
        return result ;
	}

/**
 * <div align=center>
 * Splits a String into a list of pieces of tokenSize characters; the last one may be shorter.
 * </div>
 */
	public static List<String> toTokenList( String tokens, int tokenSize )
	{
		List<String> result =new ArrayList<String>() ;

        if( tokenSize <= 0 ) {
        	throw new IllegalArgumentException( "Argument 'tokenSize' <= 0" ) ;
        }
        if( tokens != null ) {
        	// Example: "abcdefg" with tokenSize 3 gives [abc, def, g]; "" gives an empty list.
        	while( tokens.length() > 0 ) {
        		if( tokens.length() >= tokenSize ) {
        			result.add( tokens.substring( 0, tokenSize ) ) ;
        			tokens =tokens.substring( tokenSize ) ;
        		}
        		else {
        			result.add( tokens ) ;
        			tokens =EMPTY_STRING ;
        		}
        	}
        }
        return result ;
	}

/**
 * <div align=center>
 * Converting byte array to string with unknow charset.
 * </div>
 * 
 * @param bytes
 *            a bytes.
 */
	public static String toString( byte[] bytes )
	{
		String result =null ;

        if( bytes != null ) {
            try{
                // A leading FF FE is decoded with the "Unicode" charset, which reads the mark to
                // pick byte order. A UTF-8 header is skipped and the rest decoded as UTF-8.
                // Anything else uses the platform default charset.
                if( bytes.length >= 2 && bytes[ 0 ] == UNICODE_HEADER[ 0 ] && bytes[ 1 ] == UNICODE_HEADER[ 1 ] ) {
                    result =new String( bytes, "Unicode" ) ;
                }
                else {
                    if( bytes.length >= 3 && bytes[ 0 ] == UTF8_HEADER[ 0 ] && bytes[ 1 ] == UTF8_HEADER[ 1 ] && bytes[ 2 ] == UTF8_HEADER[ 2 ] ) {
                        result =new String( bytes, 3, bytes.length-3, "UTF-8" ) ;
                    }
                    else {
                        result =new String( bytes ) ;
                    }
                }
             }
             catch( UnsupportedEncodingException ex ) {
                 // If the JVM lacks the charset, all bytes, header included, are decoded with the
                 // default charset.
                 result =new String( bytes ) ;
             }
        }
        return result ;
	}

/**
 * <div align=center>
 * Converting string array to string with separator string.
 * 
 * <pre>
 * Example:
 * in  = ((abc)(def)(xyz)), separator = #
 * out = abc#def#xyz
 * </pre>
 * 
 * </div>
 * 
 * @param value list of values.
 * @param separator separator string.
 */
    public static String toString( String[] value, String separator )
    {
        StringBuffer result=new StringBuffer( ) ;

        // A null array gives ""; null elements appear as "null".
        for( int i=0; value!=null && i<value.length ; i++ ) {
            if( i>0 ) {
                result.append( separator ) ;
            }
            result.append( value[ i ] ) ;
        }
        return result.toString( ) ;
    }

	/**
	 * Same joining rule as the array form: a null list gives "", and null elements appear as
	 * "null".
	 */
	public static String toString( List<String> list, String separator )
	{
        StringBuffer result=new StringBuffer( ) ;

        for( int i=0; list!=null && i<list.size() ; i++ ) {
            if( i > 0 ) {
                result.append( separator ) ;
            }
            result.append( list.get(i) ) ;
        }
        return result.toString( ) ;
	}

/**
 * <div align=center>
 * Converts a string to bytes in the given charset; UTF-8 output is prefixed with a byte order mark.
 * </div>
 *
 * @param value
 * @param charset cset
 * @throws UnsupportedEncodingException
 */
	public static byte[] toByteArray( String value, String charset )
				throws UnsupportedEncodingException
	{
		byte[] result =null;

        if( value != null ) {
        	// An empty string gives an empty array with no header, even for UTF-8.
        	if( value.length() == 0 ) {
        		result =new byte[0] ;
        	}
        	else {
        		if( charset == null ) {
        			result =value.getBytes() ;
        		}
        		else {
        			// UTF-8 under either name gets the three-byte header, which toString(byte[])
        			// strips again. A null charset uses the platform default with no header, and
        			// other named charsets are encoded as given.
        			if( charset.equalsIgnoreCase( "Unicode" ) ) {
        				result =value.getBytes( charset ) ;
        			}
        			else if( charset.equalsIgnoreCase( "UTF-8" ) || charset.equalsIgnoreCase( "UTF8" ) ) {
        				result =ByteArrayUtil.sum( UTF8_HEADER, value.getBytes( charset ) ) ;
        			}
        			else {
        				result =value.getBytes( charset ) ;
        			}
        		}
        	}
        }
        return result ;
	}

/**
 * <div align=center>
 * Makes the first character upper case.
 * </div>
 *
 * @param value
 */
    public static String firstUpperCase( String value )
    {
        String result =null ;

        if( isEmpty( value ) ) {
            result =value ;
        }
        else {
            // Only the first char changes; null and "" come back unchanged.
            result =new StringBuilder( String.valueOf( Character.toUpperCase( value.charAt( 0 ) ) ) ).append( value.substring( 1 ) ).toString() ;
        }
        return result ;
    }

/**
 * <div align=center>
 * Makes the first character lower case.
 * </div>
 *
 * @param value
 */
    public static String firstLowerCase( String value )
    {
        String result =null ;

        if( isEmpty( value ) ) {
            result =value ;
        }
        else {
            result =new StringBuilder( String.valueOf( Character.toLowerCase( value.charAt( 0 ) ) ) ).append( value.substring( 1 ) ).toString() ;
        }
        return result ;
    }

/**
 * <div align=center>
 * Compress string to byte array.
 * </div>
 *
 * @param value
 */
    public static byte[] compress( String value )
    {
        if( value == null ) {
            return null ;
        }
        else {
            try {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream( ) ;
                GZIPOutputStream zout      = new GZIPOutputStream( bOut ) ;
    
                // Both compress and decompress use the platform default charset, so a round trip
                // keeps the text only when both sides share that default.
                zout.write( value.getBytes( ) ) ;
                zout.flush( ) ;
                // close finishes the GZIP stream and writes its trailer; reading bOut before it
                // would give incomplete data.
                zout.close( ) ;
                return bOut.toByteArray( ) ;
            }
            catch ( Exception ex ) {
                // Any failure comes out unchecked, with the cause kept.
                throw new RuntimeException( ex ) ;
            }
        }
    }
    
/**
 * <div align=center>
 * Decompress byte array to sting.
 * </div>
 *
 * @param value
 */
    public static String decompress( byte[] value )
    {
        if( value == null ) {
            return null ;
        }
        else {
            try {
                ByteArrayInputStream bIn = new ByteArrayInputStream( value ) ;
                GZIPInputStream zin      = new GZIPInputStream( bIn ) ;
                byte[] bytes             = FileUtil.loadFile( zin ) ;
    
                return new String( bytes ) ;
            }
            catch ( Exception ex ) {
                // Input that is not valid GZIP fails here as a RuntimeException wrapping the
                // cause.
                throw new RuntimeException( ex ) ;
            }
        }
    }

}
