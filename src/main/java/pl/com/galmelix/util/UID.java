/*
 * Produces identifier strings of hex digits grouped 8-4-4-4-12 with dashes, drawn from one shared
 * Random.
 */
package pl.com.galmelix.util;

import java.util.Random;

public class UID
{
    private static Random rnd=new Random() ;

    private UID() {}

    /**
     * <div align=center>
     * Generating UID.
     * </div>
     *
     * @return UID string.
     */
    public static String generate()
    {
        StringBuffer result=new StringBuffer() ;

        String str="" ;

        str+=Long.toHexString( rnd.nextLong() ) ;
        while( str.length() < 16 ) {
            str="0"+str ;
        }

        // A negative product gives 16 hex digits; a shorter prefix is zero-padded so str is
        // exactly 32 digits.
        str=Long.toHexString(System.currentTimeMillis()*rnd.nextLong())+str ;
        while( str.length() < 32 ) {
            str="0"+str ;
        }

        result.append(str.substring(0,8)) ;
        result.append("-") ;
        result.append(str.substring(8, 12)) ;
        result.append("-") ;
        result.append(str.substring(12, 16)) ;
        result.append("-") ;
        result.append(str.substring(16, 20)) ;
        result.append("-") ;
        // Because str has 32 digits, this last group always holds 12.
        result.append(str.substring(20)) ;
        return result.toString() ;
    }
}
