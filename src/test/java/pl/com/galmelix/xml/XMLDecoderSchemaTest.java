package pl.com.galmelix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;

/**
 * Settings and task lists are read through XMLDecoder with schema validation on: valid documents
 * decode, a document with a missing required element or the wrong root is refused.
 */
public class XMLDecoderSchemaTest {

	private static final String TASK_LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<TaskList>\n"
		+ " <SigningTask>\n"
		+ "  <Format>XAdES-BES</Format>\n"
		+ "  <DataEmbedding>true</DataEmbedding>\n"
		+ "  <SigningTaskItem Id=\"item1\">\n"
		+ "   <DataToSign><URI>file:/tmp/in.txt</URI></DataToSign>\n"
		+ "   <SignatureToCreate><URI>file:/tmp/out.xml</URI></SignatureToCreate>\n"
		+ "  </SigningTaskItem>\n"
		+ " </SigningTask>\n"
		+ " <TimeStampingTask>\n"
		+ "  <DataTimeStampingItem Id=\"ts1\">\n"
		+ "   <DataToStamp><Base64Binary>AAEC</Base64Binary></DataToStamp>\n"
		+ "   <TimeStampToCreate><URI>file:/tmp/out.tsr</URI></TimeStampToCreate>\n"
		+ "  </DataTimeStampingItem>\n"
		+ " </TimeStampingTask>\n"
		+ "</TaskList>\n";

	@Test
	public void taskListDecodesAndEncodesToAValidTaskList() throws Exception {
		XMLDecoder decoder = new XMLDecoder(true);
		TaskList taskList = decoder.decodeTaskList(TASK_LIST);

		SigningTaskItem item = taskList.getSigningTasks()[0].getSigningTaskItems()[0];
		assertEquals("item1", item.getId());
		assertEquals("file:/tmp/in.txt", item.getDataToSign().getURI().getValue());
		DataTimeStampingItem tsItem = taskList.getTimeStampingTasks()[0].getDataTimeStampingItems()[0];
		assertEquals("AAEC", tsItem.getDataToStamp().getBase64Binary().getValue());

		// what the program writes back is accepted by the same schema
		TaskList again = decoder.decodeTaskList(new String(taskList.encodeXML(""), taskList.getEncoding()));
		assertEquals("file:/tmp/out.tsr", again.getTimeStampingTasks()[0].getDataTimeStampingItems()[0]
				.getTimeStampToCreate().getURI().getValue());
	}

	@Test
	public void taskListWithoutRequiredElementIsRefused() throws Exception {
		refused(TASK_LIST.replace("  <Format>XAdES-BES</Format>\n", ""), true);
	}

	@Test
	public void settingsDecodeAndWrongRootIsRefused() throws Exception {
		XMLDecoder decoder = new XMLDecoder(true);
		Settings settings = decoder.decodeSettings(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Settings>\n <OldGUI>true</OldGUI>\n</Settings>\n");
		assertTrue(settings.isOldGUISet());

		refused("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Setting>\n <OldGUI>true</OldGUI>\n</Setting>\n", false);
	}

	private static void refused(String document, boolean taskList) {
		try {
			if (taskList)
				new XMLDecoder(true).decodeTaskList(document);
			else
				new XMLDecoder(true).decodeSettings(document);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("SAX exception"));
			return;
		}
		fail("invalid document accepted");
	}
}
