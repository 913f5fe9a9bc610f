package org.mozilla.jss.util;

/**
 * Stand-in for Asn1Helper of the JSS build the project was written against (JSS 5.3 has no such
 * class). That build could keep big OCTET STRING contents in temporary files while encoding and
 * decoding ("stream mode"); JSS 5.3 always holds them in memory, so the mode is only recorded.
 */
public class Asn1Helper {

	private static boolean streamMode = false;

	public static void setStreamMode(boolean mode) {
		streamMode = mode;
	}
}
