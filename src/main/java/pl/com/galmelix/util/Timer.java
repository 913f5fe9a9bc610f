package pl.com.galmelix.util;

/**
 * <div align=center>
 * A timer lets you time actions in your program.
 * </div>
 *
 */
public class Timer
{
    /**
     * time sums all finished start/stop runs; only reset clears it.
     */
    private long time=0 ;
    private long startTime=0 ;
    private long stopTime=0 ;
    private boolean active=false ;

/**
 * <div align=center>
 * This method gets counted time in millisecounds.
 * </div>
*/
    public long getMillisecounds( )
    {
        if( active ) {
            // While running, the current run is added to the stored total.
            return System.currentTimeMillis()-startTime+time ;
        }
        else {
            return time ;
        }
    }

/**
 * <div align=center>
 * This method gets counted time in secounds.
 * </div>
*/
    public long getSecounds( )
    {
        // Whole seconds, truncated: 1999 ms gives 1.
        return getMillisecounds()/1000 ;
    }

/**
 * <div align=center>
 * This method gets counted time as string object.
 * </div>
*/
    public String getTimeString( )
    {
        return getTimeString(getMillisecounds()) ;
    }

    public boolean isActive( )
    {
        return active ;
    }

/**
 * <div align=center>
 * This method starts timer.
 * </div>
*/
    public boolean start( )
    {
        // A second start while running returns false and keeps the first startTime.
        if( !active ) {
            active=true ;
            startTime=System.currentTimeMillis() ;
            return true ;
        }
        else {
            return false ;
        }
    }

/**
 * <div align=center>
 * This method stop timer.
 * </div>
 */
    public boolean stop( )
    {
        // Stopping adds this run to time, so start/stop pairs accumulate.
        if( active ) {
            active=false ;
            stopTime=System.currentTimeMillis() ;
            time+=stopTime-startTime ;
            return true ;
        }
        else {
            return false ;
        }
    }

/**
 * <div align=center>
 * This method stops and resets timer.
 * </div>
 */
	public void reset()
	{
		active   =false ;
		time     =0 ;
		startTime=0 ;
		stopTime =0 ;
	}

/**
 * <div align=center>
 * This is a static metchod, which returns time object as string.
 *
 * <pre>
 * Example:
 * timer.start();
 * Thread.sleep(1);
 * timer.stop();
 * System.out.println( Timer.getTimeString(timer.getMillisecounds()) );
 *
 * output:
 * (0) 00:00:00.001
 * </pre>
 *
 * </div>
 *
 * @param value time in millisecoundes.
 */
    public static String getTimeString( long value )
    {
        long rest     =value ;
        int millisecs =(int) (rest%1000) ;

        rest/=1000 ;

        // Example: 90061001 ms gives 1 ms and 90061 s, then 1 day with 3661 s left, 1 h with 61 s
        // left, 1 min and 1 s: "(1) 01:01:01.001". Days have no padding or upper bound, and hours
        // stay below 24.
        int days  =(int) (rest/(3600*24)) ;

        rest=rest-(days*3600*24) ;

        int hours=(int) (rest/3600) ;

        rest=rest-(hours*3600) ;

        int mins  =(int) (rest/60) ;
        int secs  =(int) (rest-(mins*60)) ;

        StringBuffer buffer=new StringBuffer() ;

        buffer.append( "(" ) ;
        buffer.append( days ) ;
        buffer.append( ") " ) ;
        buffer.append( StringUtil.fillLeft( Integer.toString( hours ), 2, '0' ) ) ;
        buffer.append( ":" ) ;
        buffer.append( StringUtil.fillLeft( Integer.toString( mins ), 2, '0' ) ) ;
        buffer.append( ":" ) ;
        buffer.append( StringUtil.fillLeft( Integer.toString( secs ), 2, '0' ) ) ;
        buffer.append( "." ) ;
        buffer.append( StringUtil.fillLeft( Integer.toString( millisecs ), 3, '0' ) ) ;
        return buffer.toString() ;
    }
}
