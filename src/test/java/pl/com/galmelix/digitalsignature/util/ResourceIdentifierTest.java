package pl.com.galmelix.digitalsignature.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;

import org.junit.Test;

public class ResourceIdentifierTest {

    /**
     * A file under the file system root keeps its root through the URI the signing and
     * verification adapters are given (and back), also with a fragment; a drive path is still
     * read without the slash the URI puts before it.
     */
    @Test
    public void pathSurvivesUriRoundTrip() throws Exception {
        File file = new File("/tmp/dane testowe/umowa.xml");
        URI uri = ResourceIdentifier.toResource(file).toURI();
        assertEquals(file.getAbsolutePath(), new File(uri).getAbsolutePath());

        ResourceIdentifier element = ResourceIdentifier.toResource(new URI(uri.toString() + "#Sig1"));
        assertEquals(file.getAbsolutePath(), element.toFile().getAbsolutePath());
        assertEquals("Sig1", element.getFragment());

        assertEquals("C:/dane/umowa.xml", ResourceIdentifier.toResource(new URI("file:/C:/dane/umowa.xml")).getAbsolutePath());
    }

    /**
     * The file system root is a folder resource, and a folder right under it is copied, as a
     * signing task copies its folder entry for the target.
     */
    @Test
    public void rootAndTopFoldersAreResources() {
        assertEquals("/", ResourceIdentifier.toResource(new File("/")).getAbsolutePath());
        ResourceIdentifier folder = ResourceIdentifier.getDirectory("/tmp");
        assertEquals("/tmp/", ((ResourceIdentifier) folder.clone()).getAbsolutePath());
    }
}
