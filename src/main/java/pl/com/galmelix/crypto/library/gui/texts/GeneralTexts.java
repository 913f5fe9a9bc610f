/*
 * Holds the keys that GUI code passes to MessageManager.getMessage to fetch display texts; it has
 * no logic. Every constant's value is spelled exactly like its name, so a bundle entry must use
 * that same spelling and case, and a key absent from the bundle shows as "NO MESSAGE" instead of
 * failing. The constants are compile-time String constants, so classes that use them copy the
 * value in when compiled and must be recompiled if a value changes.
 */
package pl.com.galmelix.crypto.library.gui.texts;

/**
 * Klasa przechowująca klucze do zasobu tekstowego.
 */
public class GeneralTexts {

    /**
     * Blank lines only group the keys for reading and mean nothing to the code; two constants with
     * the same value would always show the same text.
     */
    public final static String TITLE_SUMMARY_DIALOG = "TITLE_SUMMARY_DIALOG";

    /**
     * OK supplies the accept button text in AttributesInfoDialog.
     */
    public final static String OK = "OK";
    public final static String CLOSE = "CLOSE";
    public final static String CANCEL = "CANCEL";

    public final static String REALIZED_JOB = "REALIZED_JOB";
    public final static String HELP = "HELP";

    public final static String ACTION = "ACTION";
    public final static String DOCUMENT_CONTENT = "DOCUMENT_CONTENT";
    public final static String TASKS = "TASKS";

    public final static String CERTIFICATE_TO_SIGNING = "CERTIFICATE_TO_SIGNING";
    public final static String CERTIFICATE_TO_TIMESTAMPING = "CERTIFICATE_TO_TIMESTAMPING";

    public final static String IGNORE_DOCUMENT_PRESENTATION = "IGNORE_DOCUMENT_PRESENTATION";
    public final static String IGNORE = "IGNORE";
    public final static String SIGN = "SIGN";
    public final static String IGNORE_SINGLE_SUMMARY = "IGNORE_SINGLE_SUMMARY";
    public final static String NEXT = "NEXT";
    public final static String DETAILS = "DETAILS";

    public final static String PRESENTATION = "PRESENTATION";
    public final static String SIGNING = "SIGNING";
    public final static String VERIFYING = "VERIFYING";
    public final static String TIMESTAMPING = "TIMESTAMPING";
    public final static String SAVING_RESULT = "SAVING_RESULT";
    public final static String TIMESTAMPING_VERIFYING = "TIMESTAMPING_VERIFYING";
    public final static String PATH_VERIFYING = "PATH_VERIFYING";
    public final static String DATA_EXPORT = "DATA_EXPORT";

    /**
     * AttributesInfoDialog reads FIELD and VALUE twice, once for the placeholder table header and
     * again for the real table model, so both bundle entries must exist for the column titles to
     * show.
     */
    public final static String FIELD = "FIELD";
    public final static String VALUE = "VALUE";
    public final static String TITLE_CERTIFICATE_INFO_DIALOG = "TITLE_CERTIFICATE_INFO_DIALOG";
    public final static String REPORT = "REPORT";
    public final static String CERTIFICATE_INFORMATIONS = "CERTIFICATE_INFORMATIONS";
    public final static String GENERALS = "GENERALS";
    public final static String COPY_TO_FILE = "COPY_TO_FILE";
    public final static String CERTIFICATION_PATH = "CERTIFICATION_PATH";
    public final static String DATE_AND_TIME = "DATE_AND_TIME";
    public final static String DATE = "DATE";
    public final static String TIME = "TIME";

    /**
     * CHOOSE_CERTIFICATE and CHOOSE_CERTIFICATES differ only by the trailing S, and bundle lookups
     * match characters exactly, so the two must not be mixed up.
     */
    public final static String CHOOSE_CERTIFICATE = "CHOOSE_CERTIFICATE";
    public final static String CHOOSE_CERTIFICATES = "CHOOSE_CERTIFICATES";
    public final static String CERTIFICATES = "CERTIFICATES";
    public final static String CHOOSE = "CHOOSE";
    public final static String HIDE_CERTIFICATES = "HIDE_CERTIFICATES";
    public final static String READ_CERTIFICATES_AGAIN = "READ_CERTIFICATES_AGAIN";

    public final static String PROBLEM_WITH_MESSAGE = "PROBLEM_WITH_MESSAGE";
    public final static String MESSAGE = "MESSAGE";
    public final static String NO_CERTIFICATES_READ_AGAIN = "NO_CERTIFICATES_READ_AGAIN";

    public final static String READ_CERTIFICATES_PROBLEM = "READ_CERTIFICATES_PROBLEM";
    public final static String CRYPTO_DEVICE_ERROR = "CRYPTO_DEVICE_ERROR";
    public final static String CRYPTO_DEVICE_ERROR_NO_PROPER_MODULE = "CRYPTO_DEVICE_ERROR_NO_PROPER_MODULE";

    public final static String PLEASE_WAIT_CARD_IS_READ = "PLEASE_WAIT_CARD_IS_READ";

    public final static String RESTRICTED_MINUTES = "RESTRICTED_MINUTES";
    public final static String RESTRICTED_OPERATIONS = "RESTRICTED_OPERATIONS";
    public final static String NO_RESTRICTIONS = "NO_RESTRICTIONS";

    /**
     * Each key is looked up on its own, so a text used on several screens lives once here and once
     * in the bundle; changing its bundle text changes it everywhere it appears.
     */
    public final static String KEY_PIN = "KEY_PIN";
    public final static String ENTER_KEY_PIN = "ENTER_KEY_PIN";
    public final static String PIN_INCORRECT = "PIN_INCORRECT";
    public final static String PERMANENT_PIN = "PERMANENT_PIN";
    public final static String TURN_ON = "TURN_ON";

    public final static String SIGNATURE_INFORMATION = "SIGNATURE_INFORMATION";
    public final static String SIGNATURE = "SIGNATURE";
    public final static String SIGNED_DATA = "SIGNED_DATA";
    /**
     * Each of these certificate variants is a distinct key that needs its own bundle entry.
     */
    public final static String NON_QUALIFIED_CERTIFICATE = "NON_QUALIFIED_CERTIFICATE";
    public final static String QUALIFIED_CERTIFICATE = "QUALIFIED_CERTIFICATE";
    public final static String NOT_DEFINED_CERTIFICATE = "NOT_DEFINED_CERTIFICATE";
    public final static String QUALIFIED_CERTIFICATE_FOR = "QUALIFIED_CERTIFICATE_FOR";
    public final static String NON_QUALIFIED_CERTIFICATE_FOR = "NON_QUALIFIED_CERTIFICATE_FOR";
    public final static String CERTIFICATE_ISSUER = "CERTIFICATE_ISSUER";
    public final static String CERTIFICATE_FOR = "CERTIFICATE_FOR";
    public final static String SERIAL_NUMBER = "SERIAL_NUMBER";
    public final static String VALID_FROM = "VALID_FROM";
    public final static String VALID_TO = "VALID_TO";

    public final static String COUNTERSIGNATURE = "COUNTERSIGNATURE";
    public final static String SIGNED_BY = "SIGNED_BY";

    public final static String TIME_STAMP = "TIME_STAMP";
    public final static String FILE = "FILE";
    public final static String SIZE = "SIZE";

    public final static String UNKNOWN_DOC_VIEWER_INFO = "UNKNOWN_DOC_VIEWER_INFO";
    public final static String OPEN_EXTERNAL_VIEWER = "OPEN_EXTERNAL_VIEWER";
    public final static String VIEW_BINARY = "VIEW_BINARY";

    public final static String PLEASE_WAIT_FILE_IS_LOADING = "PLEASE_WAIT_FILE_IS_LOADING";
    public final static String CANNOT_READ_DATA = "CANNOT_READ_DATA";
    public final static String CANNOT_HASH_DATA = "CANNOT_HASH_DATA";

    public final static String PREVIEW_DISABLED = "PREVIEW_DISABLED";
    public final static String VERIFY = "VERIFY";

    /**
     * The TASKGUI_ keys are separate entries from the similarly worded keys above, e.g.
     * TASKGUI_TASKS versus TASKS, so editing the text of one leaves the other unchanged.
     */
    public final static String TASKGUI_TASKS = "TASKGUI_TASKS";
    public final static String TASKGUI_ACTION = "TASKGUI_ACTION";
    public final static String TASKGUI_DOCUMENTCONTENT = "TASKGUI_DOCUMENTCONTENT";
    public final static String TASKGUI_FORMATTED = "TASKGUI_FORMATTED";
    public final static String TASKGUI_BINARY = "TASKGUI_BINARY";
    public final static String TASKGUI_TURNEDOFF = "TASKGUI_TURNEDOFF";
    public final static String TASKGUI_SAVECOPY = "TASKGUI_SAVECOPY";
    public final static String TASKGUI_OPENWITH = "TASKGUI_OPENWITH";
    public final static String TASKGUI_CERTIFICATETOTIMESTAMP = "TASKGUI_CERTIFICATETOTIMESTAMP";
    public final static String TASKGUI_CERTIFICATETOSIGN = "TASKGUI_CERTIFICATETOSIGN";
    public final static String TASKGUI_REALIZEDTASK = "TASKGUI_REALIZEDTASK";
    public final static String TASKGUI_SIGN = "TASKGUI_SIGN";
    public final static String TASKGUI_NEXT = "TASKGUI_NEXT";
    public final static String TASKGUI_DETAILS = "TASKGUI_DETAILS";
    /**
     * Values such as TASKGUI_OMMITVIEW are matched literally against bundle keys, so their
     * spelling must not be changed here alone, or the bundle entry would no longer be found.
     */
    public final static String TASKGUI_OMMITVIEW = "TASKGUI_OMMITVIEW";
    public final static String TASKGUI_OMMITSUMMARY = "TASKGUI_OMMITSUMMARY";
    public final static String TASKGUI_SAVE = "TASKGUI_SAVE";
    public final static String TASKGUI_SAVETOFILE = "TASKGUI_SAVETOFILE";
    public final static String TASKGUI_CANNOTOPENDOCUMENT = "TASKGUI_CANNOTOPENDOCUMENT";
    public final static String TASKGUI_CANNOTCREATEDOCUMENT = "TASKGUI_CANNOTCREATEDOCUMENT";
    public final static String TASKGUI_SKIP = "TASKGUI_SKIP";
    public final static String TASKGUI_INVALIDHASH_FROM_COUNTERSIGNATURE = "TASKGUI_INVALIDHASH_FROM_COUNTERSIGNATURE";

    public final static String CERTIFICATE_FILE = "CERTIFICATE_FILE";
    public final static String ENCRYPTED_CERTIFICATE = "ENCRYPTED_CERTIFICATE";

    /**
     * Adding a key means adding both a constant here and an entry in the MessageManager bundle, or
     * the lookup returns "NO MESSAGE".
     */
    public final static String LOYAL_KIR_CERTS_ONLY = "LOYAL_KIR_CERTS_ONLY";

}
