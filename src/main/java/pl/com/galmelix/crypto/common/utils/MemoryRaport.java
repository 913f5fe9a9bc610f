/*
 * Prints heap figures in whole megabytes to standard output and keeps a static peak of used memory
 * across calls; while printable has switched printing off, print neither reports nor updates that
 * peak.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryRaport 
{
	private static long max = 0;
		
	private static boolean printing = true;
	
	public static void printable(boolean flag)
	{
		printing = flag;
	}
	
	public static void print()
	{
		if(printing)
		{
			// Used heap is allocated minus free, truncated to whole megabytes, so 2,097,151 bytes
			// counts as 1.
			long total = ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024/1024);
			
			if(max < total)
				max = total; 
			
			System.out.println("---------------");
			System.out.println("Total memory: " + (Runtime.getRuntime().totalMemory()/1024/1024));
			System.out.println("Max memory: " + (Runtime.getRuntime().maxMemory()/1024/1024));
			
			System.out.println("Free memory: " + (Runtime.getRuntime().freeMemory()/1024/1024));

			System.out.println("Used memory: " + (total));
			System.out.println();
			System.out.println("Maximum overall memory: " + (max));
			System.out.println("---------------");			
		}
	} 
}
