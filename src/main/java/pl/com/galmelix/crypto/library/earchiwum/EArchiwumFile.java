/*
 * Holds the URIs of one file's data, signature and metrics for export, fixed by the constructor
 * with no setters. It also holds an export status that starts as NONE and changes only through
 * setStatus.
 */
package pl.com.galmelix.crypto.library.earchiwum;

import java.net.URI;

/**
 * Plik przeznaczony do eksportu do e-archiwum: dane, podpis i metryka oraz stan eksportu.
 */
public class EArchiwumFile {

	private URI dataFile;

	private URI signature;

	private URI metrics;

	private ExportStatus status = ExportStatus.NONE;

	public EArchiwumFile(URI dataFile, URI signature, URI metrics) {
		this.dataFile = dataFile;
		this.signature = signature;
		this.metrics = metrics;
	}

	public URI getDataFile() {
		return dataFile;
	}

	public URI getSignature() {
		return signature;
	}

	public URI getMetrics() {
		return metrics;
	}

	public ExportStatus getStatus() {
		return status;
	}

	public void setStatus(ExportStatus status) {
		this.status = status;
	}

}
