/*
 * Stand-in for chrriis.dj.nativeswing.NSOption of DJ Native Swing (a native browser component that
 * no package registry here serves): an option passed when a native component is created. The
 * stand-in browser takes no options, so this only carries the type.
 */
package chrriis.dj.nativeswing;

public class NSOption {
}
