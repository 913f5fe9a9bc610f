/*
 * Class loader that eagerly defines every .class entry of the given jar files, using the jar as
 * code source, and records the names it defined successfully. A definition can fail when it refers
 * to a type this loader has not defined yet. Such classes are queued in errorDefList and retried
 * at the end of each loadLibrary call. A class that fails again stays queued for the next call.
 * The parent loader is the one that loaded this class.
 */
package pl.com.galmelix.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JARFileClassLoader extends ClassLoader {
	/**
	 * Holds one class's bytes until it is defined. count is raised on each failed attempt, and all
	 * classes from one jar share the same domain.
	 */
	private class DefClass {
		String name = null;
		byte[] content = null;
		int count = 0;
		/** the jar the class comes from, as its code source */
		java.security.ProtectionDomain domain = null;
	}

	private ArrayList<String> classList = new ArrayList<String>();
	private ArrayList<DefClass> errorDefList = new ArrayList<DefClass>();

	public JARFileClassLoader() {
		super(JARFileClassLoader.class.getClassLoader());
	}

	/**
	 * The name enters classList only on success. On any failure the same DefClass object goes to
	 * the end of errorDefList.
	 */
	private void defineClass(DefClass dc) {
		try {
			// definiuje klasę z kodu bajtowego i ją linkuje; przy błędzie klasa trafia do ponownej próby
			resolveClass(defineClass(dc.name, dc.content, 0, dc.content.length, dc.domain));
			classList.add(dc.name);
		}
		catch (Throwable e) {
			dc.count++;
			errorDefList.add(dc);
		}
	}

	public void loadLibrary(File srcFile) throws IOException {
		ParameterValidator.assertNotNull("file", srcFile);

		if (srcFile.exists()) {
			JarFile jarFile = new JarFile(srcFile);
			try {
			Enumeration<JarEntry> e = jarFile.entries();
			// One ProtectionDomain per jar, built from the jar's URL with no certificates and a
			// null permission collection.
			java.security.ProtectionDomain domain = new java.security.ProtectionDomain(
					new java.security.CodeSource(srcFile.toURI().toURL(), (java.security.cert.Certificate[]) null), null);

			while (e.hasMoreElements()) {
				JarEntry jarEntry = e.nextElement();
				String name = jarEntry.getName();

				if ("class".equals(FileUtil.getExtension(name))) {
					// For example, "org/acme/Foo$Bar.class" becomes "org.acme.Foo$Bar".
					name = name.substring(0, name.lastIndexOf(".class"));
					name = name.replace('/', '.');

					// tworzy instancję dla kodu bajtowego klasy
					DefClass dc = new DefClass();
					dc.name = name;
					dc.content = FileUtil.loadFile(jarFile.getInputStream(jarEntry));
					dc.domain = domain;

					this.defineClass(dc);
				}
			}
			} finally {
				jarFile.close();
			}
		}

		// ponowna próba definiowania nieudanych klas
		int num = this.errorDefList.size();

		for (int i = 0; i < num; i++) {
			this.defineClass(this.errorDefList.remove(0));
		}
	}

	public void loadLibrary(String jarName) throws IOException {
		ParameterValidator.assertNotEmpty("jarName", jarName);

		this.loadLibrary(new File(jarName));
	}

	public void loadLibraries(File directory) throws IOException {
		ParameterValidator.assertNotNull("path", directory);

		if (directory.exists() && directory.isDirectory()) {
			File[] entries = directory.listFiles();

			for (int i = 0; i < entries.length; i++) {
				File file = entries[i];

				if (file.isDirectory() == false) {
					// Loads any non-directory whose name contains ".jar" after its first
					// character, such as "lib.jar" or "lib.jar.bak", but not ".jar" itself.
					// listFiles gives no defined order.
					if (file.getName().indexOf(".jar") > 0) {
						this.loadLibrary(file);
					}
				}
			}
		}
	}

	public void loadLibraries(String path) throws IOException {
		ParameterValidator.assertNotEmpty("path", path);

		this.loadLibraries(new File(path));
	}

	public String[] getClassNameArray() {
		return this.classList.toArray(new String[this.classList.size()]);
	}

	/**
	 * The iterator runs over the internal list itself, not over a copy.
	 */
	public Iterator<String> getClassNameIterator() {
		return this.classList.iterator();
	}
}
