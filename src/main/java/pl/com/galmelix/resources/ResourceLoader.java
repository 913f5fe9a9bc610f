/*
 * Builds locations for resources kept beside this class, in its package directory or jar.
 * getResourcePath and getSchemaURL derive a base from this class's code source: a directory URI,
 * or a jar URI wrapped in jar URL syntax, followed by the package path. getSchemaURL then appends
 * a resource name and returns a URL. The other methods resolve names through Class.getResource, or
 * report the directory holding a given class's code. Every method first fills or reuses the shared
 * static resourceLoaderClass.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.security.ProtectionDomain;

public class ResourceLoader {
	/**
	 * Lazily cached Class of this loader, set by whichever method runs first; later calls reuse it
	 * instead of calling Class.forName.
	 */
	static Class resourceLoaderClass;
	
	public static String getResourcePath() throws Exception {
		Class aResourceLoaderClass;
		
		if (resourceLoaderClass != null) {
			aResourceLoaderClass = resourceLoaderClass;
		} else {
			try {
				aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
			} catch (ClassNotFoundException x) {
				// A missing class is rethrown as NoClassDefFoundError, which is an Error, so
				// callers catching Exception do not see it.
				throw new NoClassDefFoundError(x.getMessage());
			}
			resourceLoaderClass = aResourceLoaderClass;
		}

		String stringSchemaURL = aResourceLoaderClass.getName();
		// Drops the simple class name and keeps the package as a path, e.g.
		// "pl.com.galmelix.resources.ResourceLoader" becomes "pl/com/galmelix/resources".
		stringSchemaURL = stringSchemaURL.substring(0, stringSchemaURL.lastIndexOf("."));
		stringSchemaURL = stringSchemaURL.replace('.', '/');

		// The field was set by the block above, so this always takes the first branch.
		if (resourceLoaderClass != null) {
			aResourceLoaderClass = resourceLoaderClass;
		} else {
			try {
				aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
			resourceLoaderClass = aResourceLoaderClass;
		}
		
		ProtectionDomain domain = aResourceLoaderClass.getProtectionDomain();
		// The encoded URI string is kept, so characters such as spaces stay percent-escaped in the
		// returned path.
		String classPath = domain.getCodeSource().getLocation().toURI().toString();

		// A jar location is wrapped in jar URL syntax so the package path appended next points
		// inside the archive, e.g. "jar:file:/x/app.jar!/pl/com/galmelix/resources/".
		if(classPath.endsWith(".jar")) {
			classPath = new StringBuffer("jar:").append(classPath).append("!/").toString();
		}
		
		classPath += stringSchemaURL;
		classPath += ("/");

		return classPath;
	}

	public static URL getSchemaURL(String resName) throws Exception {
		Class aResourceLoaderClass;
		if (resourceLoaderClass != null) {
			aResourceLoaderClass = resourceLoaderClass;
		} else {
			try {
				aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
			resourceLoaderClass = aResourceLoaderClass;
		}

		String stringSchemaURL = aResourceLoaderClass.getName();
		stringSchemaURL = stringSchemaURL.substring(0, stringSchemaURL.lastIndexOf("."));
		stringSchemaURL = stringSchemaURL.replace('.', '/');

		if (resourceLoaderClass != null) {
			aResourceLoaderClass = resourceLoaderClass;
		} else {
			try {
				aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
			resourceLoaderClass = aResourceLoaderClass;
		}
		
		ProtectionDomain domain = aResourceLoaderClass.getProtectionDomain();
		String classPath = domain.getCodeSource().getLocation().toURI().toString();

		if(classPath.endsWith(".jar")) {
			classPath = new StringBuffer("jar:").append(classPath).append("!/").toString();
		}
		
		stringSchemaURL = classPath + stringSchemaURL;
		stringSchemaURL += ("/");
		
		stringSchemaURL += resName;
		//url do schema

		URL schemaURL = new URL(stringSchemaURL);
		
		return schemaURL;
	}	
	
	public static File[] readSchemas(String[] resName) throws Exception {
		File[] xsds = new File[resName.length];
		
		for (int i=0; i<resName.length; i++) {
			Class aResourceLoaderClass;
			if (resourceLoaderClass != null) {
				aResourceLoaderClass = resourceLoaderClass;
			} else {
				try {
					aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
				} catch (ClassNotFoundException x) {
					throw new NoClassDefFoundError(x.getMessage());
				}
				resourceLoaderClass = aResourceLoaderClass;
			}
			// A name without a leading slash resolves relative to this class's package, and one
			// with a slash resolves from the classpath root; nothing found gives null, and the
			// next line then throws NullPointerException.
			URL url = aResourceLoaderClass.getResource(resName[i]);
			
			// new File(URI) accepts only hierarchical file URIs, so a resource inside a jar makes
			// this throw IllegalArgumentException and no array is returned.
			xsds[i] = new File(url.toURI()); 
		}
		
		return xsds;
	}

	public static URI readSchemaAsURI(String resName) throws Exception {
		Class aResourceLoaderClass;
		if (resourceLoaderClass != null) {
			aResourceLoaderClass = resourceLoaderClass;
		} else {
			try {
				aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
			resourceLoaderClass = aResourceLoaderClass;
		}
		
		// A missing resource gives null here, so toURI throws NullPointerException.
		URL url = aResourceLoaderClass.getResource(resName);
		
		return url.toURI();
	}
	
	public static byte[] readIcon(String resName) {
		try {
			Class aResourceLoaderClass;
			if (resourceLoaderClass != null) {
				aResourceLoaderClass = resourceLoaderClass;
			} else {
				try {
					aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
				} catch (ClassNotFoundException x) {
					throw new NoClassDefFoundError(x.getMessage());
				}
				resourceLoaderClass = aResourceLoaderClass;
			}
			// A missing resource gives a null stream; the read below then throws, the outer catch
			// handles it, and an empty array is returned.
			InputStream fis = aResourceLoaderClass.getResourceAsStream(resName);

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			int value = 0;
			try {
				// Copies one byte per read call until end of stream; the finally block closes the
				// stream even if a read fails.
				while ((value = fis.read()) != -1) {
					out.write(value);
				}
			} finally {
				if (fis != null) fis.close();
			}
			
			return out.toByteArray();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached only after an exception, so a caller cannot tell a missing or unreadable
		// resource from an empty one.
		return new byte[0];
	}
	
	public static String getClassPath(Class classInfo) throws Exception {
		Class aResourceLoaderClass;
		if (resourceLoaderClass != null) {
			aResourceLoaderClass = resourceLoaderClass;
		} else {
			try {
				aResourceLoaderClass = Class.forName("pl.com.galmelix.resources.ResourceLoader");
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
			resourceLoaderClass = aResourceLoaderClass;
		}
		
		// Uses the code source of the class passed in, not this loader's, so the result points at
		// whatever directory or jar holds classInfo.
		ProtectionDomain domain = classInfo.getProtectionDomain();
		String classPath = domain.getCodeSource().getLocation().toURI().getPath();

		// getPath gives a decoded path; a jar such as "/x/lib/app.jar" is cut back to its
		// directory "/x/lib", while a classes directory is returned unchanged.
		if(classPath.endsWith(".jar")) classPath = classPath.substring(0, classPath.lastIndexOf('/'));
		
		return classPath;
	}	
}
