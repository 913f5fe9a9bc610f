/*
 * Stand-in for chrriis.dj.nativeswing.swtimpl.NativeInterface of DJ Native Swing (not served by
 * any package registry here). The real class starts the SWT native peer process and pumps its
 * events; the stand-in JWebBrowser is plain Swing, so there is no native side to open or pump.
 */
package chrriis.dj.nativeswing.swtimpl;

public class NativeInterface {

	private static boolean open = false;

	public static void open() {
		open = true;
	}

	public static boolean isOpen() {
		return open;
	}

	/** Swing runs its own event queue; nothing native to pump. */
	public static void runEventPump() {
	}
}
