/*
 * Formats heap figures from Runtime into strings through one SizeFormatter call; used memory is
 * taken as total minus free. The static maxUsed is a sampled peak: it holds the largest used value
 * seen at getUsedMemeory or getReport calls, not a measured one. print wraps the report between
 * dashed lines. main allocates 32 MiB, prints a report, drops the buffer, requests garbage
 * collection and prints again.
 */
package pl.com.galmelix.util;

import java.io.PrintStream;

public class MemoryReporter {
	/**
	 * Starts at 0, never decreases, and is raised only by getUsedMemeory and getReport.
	 */
	private static long maxUsed = 0;

	private MemoryReporter() {
	}

	public static String getTotalMemeory() {
		return getSize(Runtime.getRuntime().totalMemory());
	}

	public static String getMaxMemeory() {
		return getSize(Runtime.getRuntime().maxMemory());
	}

	public static String getFreeMemeory() {
		return getSize(Runtime.getRuntime().freeMemory());
	}

	public static String getUsedMemeory() {
		Runtime r = Runtime.getRuntime();
		long used = r.totalMemory() - r.freeMemory();

		if (used > maxUsed) {
			maxUsed = used;
		}

		return getSize(used);
	}

	public static String getReport() {
		StringBuffer sb = new StringBuffer();
		Runtime r = Runtime.getRuntime();
		long used = r.totalMemory() - r.freeMemory();

		if (used > maxUsed) {
			maxUsed = used;
		}

		sb.append("Total memory        :").append(getSize(r.totalMemory()));
		sb.append("\r\n");
		sb.append("Maximum memory      :").append(getSize(r.maxMemory()));
		sb.append("\r\n");
		sb.append("Free memory         :").append(getSize(r.freeMemory()));
		sb.append("\r\n");
		sb.append("Used memory         :").append(getSize(used));
		sb.append("\r\n");
		sb.append("Maximum used memory :").append(getSize(maxUsed));
		sb.append("\r\n");

		return sb.toString();
	}

	public static void print() {
		print(System.out);
	}

	public static void print(PrintStream ps) {
		if (ps != null) {
			ps.println("----------------------------------------");
			ps.print(getReport());
			ps.println("----------------------------------------");
		}
	}

	/**
	 * Every figure goes through this single call, so all output shares one unit and layout.
	 */
	private static String getSize(long size) {
		return SizeFormatter.getKilobytes(size, 1, 19);
	}

	public static void main(String[] args) {
		byte[] buffer = new byte[1024 * 1024 * 32];

		System.out.println("buffer.length = " + MemoryReporter.getSize(buffer.length));
		MemoryReporter.print();

		buffer = null;
		System.gc();

		MemoryReporter.print();
	}
}
