package pl.com.galmelix.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Swapping the arguments of a comparator swaps the sign of its result. */
public class FileComparatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void swappedArgumentsGiveOppositeSign() throws Exception {
		// '.' and '~' are both outside FileComparator.CHARSET.
		PolishStringComparator names = new PolishStringComparator(FileComparator.CHARSET);
		assertEquals(-Integer.signum(names.compare("a.txt", "a~1.txt")), Integer.signum(names.compare("a~1.txt", "a.txt")));

		// A file and a path that is neither a file nor a directory (deleted meanwhile).
		FileComparator files = new FileComparator();
		File file = tmp.newFile("a.txt");
		File missing = new File(tmp.getRoot(), "b.txt");
		assertEquals(-Integer.signum(files.compare(file, missing)), Integer.signum(files.compare(missing, file)));
	}
}
