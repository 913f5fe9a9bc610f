package pl.com.galmelix.resources;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ResourceLoaderTest {

	@Test
	public void getClassPathGivesTheFolderOfTheGivenClassesJar() throws Exception {
		// JUnit is loaded from its jar in the Maven repository, not from target/classes.
		File jar = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		assertEquals(jar.getParentFile().getPath(), ResourceLoader.getClassPath(Test.class));
	}
}
