/*
 * Two static helpers for the host JVM: one builds a sorted plain-text report of the system
 * properties, the other opens a URL in an external browser picked from the operating system name.
 * The class holds no state and cannot be instantiated.
 */
package pl.com.galmelix.util;

import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public class SystemUtil
{
    private SystemUtil( )
    {
    }

    /**
     * Each property becomes one "key=value" line ended by CRLF; an entry that throws while being
     * read is dropped rather than aborting the report.
     */
    public static String getSystemPropertiesReport(  )
    {
        StringBuffer result = new StringBuffer(  ) ;
        ArrayList<String> strings = new ArrayList<String>(  ) ;
        Enumeration enumeration = System.getProperties(  ).keys(  ) ;

        while( enumeration.hasMoreElements(  ) ) {
            try {
                String key = ( String ) enumeration.nextElement(  ) ;
                String value = System.getProperty( key ) ;

                strings.add( new StringBuilder( String.valueOf(  key ) ).append( "=" ).append(  value ).toString(  ) ) ;
            }
            catch ( Exception e ) {
            }
        }

        String[] properties = strings.toArray( new String[strings.size(  )] ) ;

        // Whole lines are sorted, so "a.b=x" comes before "a=y" because '.' sorts before '='.
        Arrays.sort( properties ) ;

        for( int i = 0; i < properties.length ; i++ ) {
            result.append( properties[ i ] ) ;
            result.append( StringUtil.END_LINE ) ;
        }
        return result.toString(  ) ;
    }

    /**
     * The frame, if given, is iconified first; the launcher is then chosen by substring of the
     * lower-cased os.name, and "win" is tested before "mac".
     */
    public static void showInBrowser( String url , Frame frame )
        throws IOException
    {
        if( frame != null ) {
            frame.setExtendedState( Frame.ICONIFIED ) ;
        }

        String osName = System.getProperty( "os.name" ).toLowerCase() ;
        Runtime rt = Runtime.getRuntime(  ) ;

        if( osName.indexOf( "win" ) >= 0 ) {
            // the url is handed to the shell's file protocol handler as a single argument, without cmd.exe parsing it
            rt.exec( new String[] {
                    "rundll32", "url.dll,FileProtocolHandler", url
                }  ) ;
        }
        else if( osName.indexOf( "mac" ) >= 0 ) {
            rt.exec( new String[] {
                    "open", url
                }  ) ;
        }
        else {
            String[] browsers = {
                    "epiphany", "firefox", "mozilla", "konqueror", "netscape",
                    "opera", "links", "lynx"
                } ;

            StringBuffer cmd = new StringBuffer(  ) ;

            // the url is passed to the shell as $1 so it is never parsed as shell code
            for( int i = 0; i < browsers.length ; ++i ) {
                // Builds one shell command like epiphany "$1" || firefox "$1" || ..., so each
                // browser is tried in array order until one exits successfully.
                cmd.append( new StringBuilder( String.valueOf( new StringBuilder( String.valueOf(  i == 0 ? ""
                                                                                              : " || " ) )
                                                               .append( browsers[ i ] )
                                                               .append( " \"$1\" " ) )
                                               .toString(  ) ).toString(  ) ) ;
            }

            // The "sh" after the script becomes $0, which puts the url in $1.
            String[] execCommand = new String[] {
                    "sh", "-c", cmd.toString(  ), "sh", url
                } ;

            // The process is only started; its outcome is not awaited.
            rt.exec( execCommand ) ;
        }
    }
}
