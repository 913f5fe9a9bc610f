package pl.com.galmelix.digitalsignature.util.viewer;

/**
 * Has no state or behaviour and does not extend AbstractViewer.
 */
public class PDFViewer {
	
	/** Creates a new instance of PDFViewer */
	public PDFViewer() {
	}

}
