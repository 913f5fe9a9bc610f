/*
 * Constant keys naming error descriptions, all under the ERROR. prefix: unclassified errors,
 * memory exhaustion, and data or signature files missing or changed.
 */
package pl.com.galmelix.digitalsignature.util;

/**
 * Źródło kluczy opisów błędów.
 *
 */
public interface KeysOfErrors {
    String UNCLASSIFIED_ERROR = "ERROR.UNCLASSIFIED_ERROR";
    String OUT_OF_MEMORY      = "ERROR.OUT_OF_MEMORY";
    String DATA_FILE_NOT_FOUND= "ERROR.DATA_FILE_NOT_FOUND";
    String DATA_FILE_CHANGE   = "ERROR.DATA_FILE_CHANGE";
    String SIG_FILE_NOT_FOUND = "ERROR.SIG_FILE_NOT_FOUND";
    String SIG_FILE_CHANGE    = "ERROR.SIG_FILE_CHANGE";
}
