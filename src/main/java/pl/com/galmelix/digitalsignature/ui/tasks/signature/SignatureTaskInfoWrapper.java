/*
 * A mutable holder that carries one signing's result, data hash, counter and parallel flags, and
 * status description between the components that handle a signing task. It has only plain getters
 * and setters. Fields start as null or false, and no method checks the values it is given.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.signature;

import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

/**
 * Klasa wykorzystywana do przekazywania informacji o zadaniu sygnowania
 * pomiędzy kontrolerem środowiska (obsługa zdarzeń), wykonawcą a
 * okienkiem wyświetlającym postęp wykonywanego zadania.
 */
public class SignatureTaskInfoWrapper {
  private SigningResultWrapper signingResult = null;
  /**
   * The setter keeps the given array and the getter returns that same reference, so a caller's
   * change to it is seen by every holder.
   */
  private byte[] dataHash = null;
  private boolean counterSignature = false;
  private boolean multipleSignature = false;
  /**
   * Free text for display. Nothing here requires it to be set before getStatusDescription is
   * called, which returns null until then.
   */
  private String statusDescription = null;

  public SignatureTaskInfoWrapper() {
  }

  public SigningResultWrapper getSigningResult() {
    return signingResult;
  }

  public void setSigningResult(SigningResultWrapper signingResult) {
    this.signingResult = signingResult;
  }

  public String getStatusDescription() {
    return statusDescription;
  }

  public void setStatusDescription(String statusDescription) {
    this.statusDescription = statusDescription;
  }

  public byte[] getDataHash() {
    return dataHash;
  }

  public void setDataHash(byte[] dataHash) {
    this.dataHash = dataHash;
  }

  public boolean isCounterSignature() {
    return counterSignature;
  }

  public void setCounterSignature(boolean counterSignature) {
    this.counterSignature = counterSignature;
  }

  public boolean isMultipleSignature() {
    return multipleSignature;
  }

  public void setMultipleSignature(boolean multipleSignature) {
    this.multipleSignature = multipleSignature;
  }
}
