/*
 * One XMLDecoder instance handles all three inputs in sequence, so a failure in an earlier step
 * stops the later ones, since main propagates every exception.
 */
package pl.com.galmelix.testapps;

import java.io.FileInputStream;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.TaskList;

/**
 * Manual check that decodes task list documents from fixed files, prints them re-encoded, then
 * parses signatures from a file.
 */
public class SchemaDecoder {
	public static void main(String[] args) throws Exception {
		XMLDecoder decoder = new XMLDecoder(true);
		
		// The file bytes are turned into text as UTF-8 before decoding, because the decoder takes
		// a String rather than raw bytes.
		String xmlMakeTaskList = new String(DataReader.readFromFile("c:/maketasklist.xml"), "UTF-8");
		MakeTaskList makeTaskList = decoder.decodeMakeTaskList(xmlMakeTaskList);
		System.out.println(makeTaskList.encodeXML(""));
		
		String xmlTaskList = new String(DataReader.readFromFile("c:/tasklist.xml"), "UTF-8");
		TaskList taskList = decoder.decodeTaskList(xmlTaskList);
		System.out.println(taskList.encodeXML(""));
		
		FileInputStream signaturesStream = new FileInputStream("plik_xades");
		// The finally block closes the stream even when parsing or decoding throws.
		try {
			decoder.decodeAllSignatures(decoder.parseSignatures(signaturesStream));
		} finally {
			signaturesStream.close();
		}
	}
}
