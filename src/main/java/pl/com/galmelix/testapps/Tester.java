/*
 * Reads a settings XML file, decodes it into Settings, and writes the UTF-8 re-encoding back over
 * the same file, replacing its contents with what encodeXML produces.
 */
package pl.com.galmelix.testapps;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XMLDecoder;

public class Tester {
	public static void main(String[] args) throws Exception {
		String xml = new String(DataReader.readFromFile("c:/work/projekty/signingapplet/lib/settings_new.xml"), "UTF-8");
		Settings settings = new XMLDecoder().decodeSettings(xml);
		
		byte[] newXML = settings.encodeXML("UTF-8");
		
		DataWriter.writeToFile("c:/work/projekty/signingapplet/lib/settings_new.xml", newXML);
	}
}
