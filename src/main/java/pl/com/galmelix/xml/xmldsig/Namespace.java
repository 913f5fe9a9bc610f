package pl.com.galmelix.xml.xmldsig;

/**
 * Prefisso a livello root da associare a tutti gli elementi come namespace
 *
 */
public class Namespace {

	/**
	 * One static prefix is shared by every encoder. Changing it affects all later encodings, in
	 * every thread.
	 */
	private static String xmlns="ds:";

	public static void setNamespace(String nameSpace){
		Namespace.xmlns=nameSpace;
	}

	public static String getNamespace(){
		return Namespace.xmlns;
	}
}
