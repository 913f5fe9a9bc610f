package pl.com.galmelix.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pl.com.galmelix.crypto.common.utils.ApplicationLogger;

/**
 * Parser error handler of XMLDecoder: warnings go to the log, errors and fatal errors stop the
 * parse with their SAXParseException.
 */
public class XMLErrorHandle implements ErrorHandler {

	public void warning(SAXParseException exception) throws SAXException {
		ApplicationLogger.writeToLog("XML warning: " + exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
