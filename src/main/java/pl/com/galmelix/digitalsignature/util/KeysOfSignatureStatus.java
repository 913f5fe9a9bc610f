/*
 * Constant keys describing a signature's status (none, OK, OK with time stamp, skipped, error),
 * all under the SIGNATURE_STATUS_DESCRIPTION. prefix.
 */
package pl.com.galmelix.digitalsignature.util;

/**
 * Źródło kluczy opisów statusu złożonego podpisu.
 *
 */
public interface KeysOfSignatureStatus {
    String NONE   = "SIGNATURE_STATUS_DESCRIPTION.NONE";
    String OK     = "SIGNATURE_STATUS_DESCRIPTION.OK";
    String OK_TS  = "SIGNATURE_STATUS_DESCRIPTION.OK_TS";
    String SKIP   = "SIGNATURE_STATUS_DESCRIPTION.SKIP";
    String ERROR  = "SIGNATURE_STATUS_DESCRIPTION.ERROR";
}
