/*
 * Static helpers for signing tasks. getSigningProperties turns a task and the chosen keys into
 * SigningProperties, using the active configuration profile for the proxy and the timestamp
 * service. The other methods build user-facing texts from resource-bundle templates whose @FILE@
 * and @CAUSE@ placeholders are replaced, or from HTML built with HTMLBuilder. The private
 * constructor prevents instances.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.signature;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.config.ProfileView;
import pl.com.galmelix.digitalsignature.tasks.SignatureTOStatus;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskHelper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLFontAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;

/**
 * Klasa narzędziowa udostępniająca operacje związane z wykonywaniem
 *  zadań sygnowania.
 */
public class SignatureTaskHelper {
  private static final String BDL_STEP_SIGNING = "step.signing";
  private static final String BDL_STEP_TIMESTAMPING = "step.timestamping";

  private SignatureTaskHelper() {
  }

  /**
   * Wyznacza i zwraca parametry funkcji sygnowania danych zgodnie z podanym
   * zadaniem.
   * @param signatureTask zadanie sygnowania.
   * @param certForSig certyfikat używany do sygnowania.
   * @param certForTS certyfikat używany do szygnowania żądania TS.
   * @return parametry generowania sygnatury.
   */
  public static SigningProperties getSigningProperties(
      SignatureTask signatureTask, KeyCertInfo certForSig, KeyCertInfo certForTS) {
    SigningProperties result = new SigningProperties();

    // The active profile is read once and supplies both the proxy and the timestamping settings.
    ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
    Proxy proxy = TaskHelper.getProxy(profile);
    result.setPublicProvider(CryptoHelper.getPublicProvider());
    result.setKeyCertInfo(certForSig);
    result.setLocalStore(ConfigManager.getInstance().getLocalStore());
    result.setProxyProperties(proxy);
    result.setSignatureType(signatureTask.getFormat());
    result.setDataAttach(signatureTask.isDataInside());
    SignatureType signatureType = signatureTask.getFormat();
    // The same three timestamped formats as in SignatureTaskExecutor. Only for them are timestamp
    // properties set, so for any other format certForTS is ignored.
    if (
        signatureType.equals(SignatureType.PKCS7_T) ||
        signatureType.equals(SignatureType.XAdES_T) ||
        signatureType.equals(SignatureType.XAdES_C)
        ) {
        TimeStampingProperties tsProp = new TimeStampingProperties();
        // The service URL and policy come from the active profile, and the proxy is the same one
        // used for signing.
        tsProp.setTimeStampHost(profile.getTimeStampingProperties().getServiceURL());
        tsProp.setPolicy(profile.getTimeStampingProperties().getPolicy());
        tsProp.setProxyProperties(proxy);
        tsProp.setPublicProvider(CryptoHelper.getPublicProvider());
        tsProp.setKeyCertInfo(certForTS);
      result.setTimeStampingProperties(tsProp);
    }
    result.setCounterSignature(signatureTask.isCounterSignature());
    result.setParallelSignature(signatureTask.isMultipleSignature());
    return result;
  }

  /**
   * Zwraca opis kroku wykonywania zadania.
   * @param taskObjectName zasób, którego dotyczy wykonywana operacja.
   * @param taskIterator iterator przetwarzający zadanie.
   * @return opis stanu wykonywania zadania.
   */
  public static String getStepDescription(String taskObjectName,
      SignatureTaskIterator taskIterator) {
    HTMLBuilder builder = new HTMLBuilder();
    builder.addText("Podpisywanie ");
    // The object index is zero-based, hence the +1. Example: index 1 with 3 objects gives
    // "Podpisywanie 2 z 3 plików:", a line break, and then the name. Before the iterator's first
    // next() the index is -1, which would show 0.
    builder.addText("" + (taskIterator.getObjectIndex() + 1));
    builder.addText(" z ");
    builder.addText("" + taskIterator.getObjectCount());
    builder.addText(" plików:");
    builder.addBR();
    builder.addText(taskObjectName);
    return builder.toHTMLString();
  }

  /**
   * Zwraca opis wykonywanej operacji na pomocniczym zasobie.
   * @param action wykonywana operacja (0 - znakowanie czasem, 1 - podpisywanie).
   * @param file pomocniczy zasób (np. certyfikat).
   * @return opis wykonywanej operacji.
   */
  public static String getStepInfo(int action, String file) {
    String result = null;
    // Only the timestamping and signing constants of IAdapterActionListener are accepted; any
    // other value throws IllegalArgumentException. The chosen template's @FILE@ is then replaced
    // with file.
    switch (action) {
      case IAdapterActionListener.TIMESTAMPING:
        result = ResourceManager.getString(
            SignatureTaskHelper.class, BDL_STEP_TIMESTAMPING);
        break;
      case IAdapterActionListener.SIGNING:
        result = ResourceManager.getString(
            SignatureTaskHelper.class, BDL_STEP_SIGNING);
        break;
      default:
        throw new IllegalArgumentException();
    }
    result = StringUtil.replace(result, "@FILE@", file);
    return result;
  }

  /**
   * Zwraca stringowy opis zwracanego statusu informującego o technicznym
   * wyniku sygnitu.
   * @param status status sygnowania.
   * @return opis statusu sygnowania.
   */
  public static String getStatusDescription(SignatureTOStatus status) {
    // Passes a null cause. This suits NONE and SKIP, while ERROR needs a non-empty cause checked
    // by ParameterValidator.assertNotEmpty.
    return getStatusDescription(status, null);
  }

  public static String getStatusDescription(SignatureTOStatus status, String errorCause) {
    String result = null;
    if (SignatureTOStatus.NONE.equals(status)) {
      result = ResourceManager.getString(
          "SIGNATURE_STATUS_DESCRIPTION.NONE");
    } else if (SignatureTOStatus.SKIP.equals(status)) {
      result = ResourceManager.getString(
          "SIGNATURE_STATUS_DESCRIPTION.SKIP");
    } else if (SignatureTOStatus.ERROR.equals(status)) {
      // For ERROR the cause is validated before the template is loaded, and it replaces @CAUSE@ in
      // the template.
      ParameterValidator.assertNotEmpty("errorCause", errorCause);
      result = ResourceManager.getString(
          "SIGNATURE_STATUS_DESCRIPTION.ERROR");
      result = StringUtil.replace(result, "@CAUSE@", errorCause);
    } else {
      // OK, and any status other than NONE, SKIP or ERROR, is rejected here. OK goes through the
      // three-argument overload.
      throw new IllegalArgumentException("Status is wrong");
    }
    return result;
  }

  public static String getStatusDescription(SignatureTOStatus status,
      String file, boolean isTimestamping) {
    String result = null;
    if (SignatureTOStatus.OK.equals(status)) {
      if (!isTimestamping) {
        result = ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.OK");
      } else {
        result = ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.OK_TS");
      }
      result = StringUtil.replace(result, "@FILE@", file);
    } else {
      throw new IllegalArgumentException("Status is wrong");
    }
    return result;
  }

  /**
   * Wraps text in a one-row, one-cell table in blue font. The text is added with addHTML rather
   * than addText, so it may carry its own markup. width becomes the table's width attribute as a
   * string, e.g. 300 gives "300".
   */
  public static String toHTML(String text, int width) {
    HTMLBuilder builder = new HTMLBuilder();
    builder.openTABLE(new HTMLTableAttributes(
        String.valueOf(width), null));
    builder.openTR();
    builder.openTD();
    builder.openFONT(new HTMLFontAttributes("blue"));
    builder.addHTML(text);
    builder.closeFONT();
    builder.closeTD();
    builder.closeTR();
    builder.closeTABLE();
    return builder.toHTMLString();
  }
}
