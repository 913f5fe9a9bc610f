/*
 * Holds the message keys and numeric result codes shared by the crypto library, all as public
 * static final constants with no behaviour of their own. Each String key is the text
 * MessageManager.getMessage looks up in its resource bundle, and apart from EARCHWIUM_EXPORT_OK,
 * whose value is "OK", every key's value equals its constant name. Keys paired with an INT_
 * constant carry a code: the outcomes of signing, verifying, timestamping and EARCHIWUM export
 * each count from 0 within their own group, while the remaining codes lie between 2000 and 2033,
 * plus 2999. MessageManager.getMessageCode turns only the signing, verifying and timestamping keys
 * back into codes and gives -1 for any other string.
 */
package pl.com.galmelix.crypto.library.texts;

/**
 * Klasa zawiera m.in. teksty stałe używane w czynnościach kryptograficznych. Nazwy stałych są kluczami komunikatów.
 */
public class GeneralTexts {
    /**
     * Keys are matched with equals in MessageManager.getMessageCode and looked up verbatim by
     * getMessage, so changing a value changes both the bundle entry that is read and the code
     * match. Because these are compile-time constants, Java copies their values into the classes
     * that use them, so those classes must be recompiled after any change here.
     */
    public static final String SIGNING_OK = "SIGNING_OK";
    /**
     * Signing outcomes use 0 for OK, 1 for failure and 2 for cancel; getMessageCode("SIGNING_OK")
     * returns this 0.
     */
    public static final int INT_SIGNING_OK = 0;

    public static final String SIGNING_FAILURE = "SIGNING_FAILURE";
    public static final int INT_SIGNING_FAILURE = 1;

    public static final String SIGNING_CANCEL = "SIGNING_CANCEL";
    public static final int INT_SIGNING_CANCEL = 2;

    /**
     * Verifying has its own scale, from 0 to 4, so one number means different things in different
     * groups: 1 is INT_SIGNING_FAILURE but also INT_VERIFYING_NEGATIVE. A code can only be read
     * correctly once the caller knows which operation produced it.
     */
    public static final String VERIFYING_POSITIVE = "VERIFYING_POSITIVE";
    public static final int INT_VERIFYING_POSITIVE = 0;

    public static final String VERIFYING_NEGATIVE = "VERIFYING_NEGATIVE";
    public static final int INT_VERIFYING_NEGATIVE = 1;

    public static final String VERIFYING_UNCOMPLETED = "VERIFYING_UNCOMPLETED";
    public static final int INT_VERIFYING_UNCOMPLETED = 2;

    /**
     * getMessageCode("VERIFYING_FAILURE") returns 3. This keeps it apart from
     * INT_VERIFYING_NEGATIVE (1) and INT_VERIFYING_UNCOMPLETED (2), so the three non-positive
     * verifying results stay distinguishable by number.
     */
    public static final String VERIFYING_FAILURE = "VERIFYING_FAILURE";
    public static final int INT_VERIFYING_FAILURE = 3;
    
    /**
     * Cancel is the highest verifying code, 4. A new verifying outcome would take 5, and it would
     * also need its own branch in getMessageCode.
     */
    public static final String VERIFYING_CANCEL = "VERIFYING_CANCEL";
    public static final int INT_VERIFYING_CANCEL = 4;

    /**
     * The timestamping codes repeat the signing values: 0 for OK, 1 for failure and 2 for cancel.
     * Comparing a code against the wrong group's constant still compiles and can match by
     * coincidence.
     */
    public static final String TIMESTAMPING_OK = "TIMESTAMPING_OK";
    public static final int INT_TIMESTAMPING_OK = 0;

    public static final String TIMESTAMPING_FAILURE = "TIMESTAMPING_FAILURE";
    public static final int INT_TIMESTAMPING_FAILURE = 1;
    
    public static final String TIMESTAMPING_CANCEL = "TIMESTAMPING_CANCEL";
    public static final int INT_TIMESTAMPING_CANCEL = 2;

    /**
     * Unlike every other key here, the value is "OK" and not the constant name. Both the bundle
     * lookup and any equals comparison therefore use "OK", and getMessageCode("OK") falls through
     * to -1.
     */
    public static final String EARCHWIUM_EXPORT_OK = "OK";
    public static final int INT_EARCHWIUM_EXPORT_OK = 0;

    /**
     * The export group runs from 0 to 3. The first two constants are spelled EARCHWIUM and the
     * last two EARCHIWUM, so searches must cover both spellings. getMessageCode has no branch for
     * any of these four keys.
     */
    public static final String EARCHWIUM_EXPORT_NOTCOMPLETED = "EARCHWIUM_EXPORT_NOTCOMPLETED";
    public static final int INT_EARCHWIUM_EXPORT_NOTCOMPLETED = 1;

    public static final String EARCHIWUM_EXPORT_ERROR = "EARCHIWUM_EXPORT_ERROR";
    public static final int INT_EARCHIWUM_EXPORT_ERROR = 2;

    /**
     * Cancel for this group is 3, one higher than the cancel code in the signing and timestamping
     * groups, because this group has an extra NOTCOMPLETED step at 1.
     */
    public static final String EARCHIWUMTASK_CANCEL = "EARCHIWUMTASK_CANCEL";
    public static final int INT_EARCHIWUMTASK_CANCEL = 3;
    
    /**
     * The keys from here down to NO_CERTIFICATES_NONQUALIFIED have no INT_ partner. They only feed
     * getMessage, and getMessageCode returns -1 for every one of them.
     */
    public static final String PASSWORD_DIALOG_TITLE = "PASSWORD_DIALOG_TITLE";
    public static final String ACCEPT = "ACCEPT";
    public static final String CANCEL = "CANCEL";
    public static final String OVERWRITE = "OVERWRITE";
    public static final String CANNOT_DECODE_SIGNING_TIME = "CANNOT_DECODE_SIGNING_TIME";
    public static final String NO_SIGNING_TIME_IN_XML_SIG = "NO_SIGNING_TIME_IN_XML_SIG";
    public static final String DIALOG_QUESTION = "DIALOG_QUESTION";
    public static final String FILE_EXISTS_AND_WILL_BE_OVERWRITTEN = "FILE_EXISTS_AND_WILL_BE_OVERWRITTEN";
    public static final String ERROR_DESCRIPTION = "ERROR_DESCRIPTION";
    public static final String ISSUER = "ISSUER";
    public static final String SUBJECT = "SUBJECT";
    public static final String SERIAL = "SERIAL";
    public static final String SERVER_STORE_URI_NOT_DEFINED = "SERVER_STORE_URI_NOT_DEFINED";
    public static final String READ_CERTIFICATES = "READ_CERTIFICATES";
    public static final String CERTIFICATES_NOT_READ = "CERTIFICATES_NOT_READ";
    public static final String QUALIFIED_INFO = "QUALIFIED_INFO";
    public static final String NON_QUALIFIED_INFO = "NON_QUALIFIED_INFO";
    public static final String MAIN_WINDOW_NAME = "MAIN_WINDOW_NAME";
    /**
     * The plural TASKS_* keys are separate from the singular TASK_* keys declared further down,
     * and each set resolves to its own bundle entry.
     */
    public static final String TASKS = "TASKS";
    public static final String TASKS_TO_DO = "TASKS_TO_DO";
    public static final String TASKS_CANCELLED = "TASKS_CANCELLED";
    public static final String TASKS_SIGNING = "TASKS_SIGNING";
    public static final String TASKS_SIGNING_OK = "TASKS_SIGNING_OK";
    public static final String TASKS_SIGNING_ERROR = "TASKS_SIGNING_ERROR";
    public static final String TASKS_VERIFICATION = "TASKS_VERIFICATION";
    public static final String TASKS_VERIFICATION_OK = "TASKS_VERIFICATION_OK";
    public static final String TASKS_VERIFICATION_ERROR = "TASKS_VERIFICATION_ERROR";
    public static final String TASKS_TIMESTAMPING = "TASKS_TIMESTAMPING";
    public static final String TASKS_TIMESTAMPING_OK = "TASKS_TIMESTAMPING_OK";
    public static final String TASKS_TIMESTAMPING_ERROR = "TASKS_TIMESTAMPING_ERROR";
    public static final String TASKS_EARCHIWUM = "TASKS_EARCHIWUM";
    public static final String TASKS_EARCHIWUM_OK = "TASKS_EARCHIWUM_OK";
    public static final String TASKS_EARCHIWUM_ERROR = "TASKS_EARCHIWUM_ERROR";
    public static final String FINISH = "FINISH";
    public static final String SIGNING_FILE_MESSAGE = "SIGNING_FILE_MESSAGE";
    public static final String VERIFYING_FILE_MESSAGE = "VERIFYING_FILE_MESSAGE";
    public static final String COUNTERSIGNING_FILE_MESSAGE = "COUNTERSIGNING_FILE_MESSAGE";
    public static final String TIMESTAMPING_FILE_MESSAGE = "TIMESTAMPING_FILE_MESSAGE";
    public static final String SIGNING_STATUS = "SIGNING_STATUS";
    public static final String ADDITIONAL_INFO = "ADDITIONAL_INFO";
    public static final String VERIFYING_STATUS = "VERIFYING_STATUS";
    public static final String SIGNINGPARALLEL_STATUS = "SIGNINGPARALLEL_STATUS";
    public static final String COUNTERSIGNING_STATUS = "COUNTERSIGNING_STATUS";
    public static final String TITLE_CLOSE_WINDOW_CONFIRMATION = "TITLE_CLOSE_WINDOW_CONFIRMATION";
    public static final String QUESTION_CLOSE_WINDOW_CONFIRMATION = "QUESTION_CLOSE_WINDOW_CONFIRMATION";
    public static final String CLOSE = "CLOSE";
    public static final String NO_DATA_IN_SIGNATURE = "NO_DATA_IN_SIGNATURE";
    public static final String LOADING_DATA = "LOADING_DATA";
    public static final String CANNOT_DECODE_ELS_CERTIFICATE = "CANNOT_DECODE_ELS_CERTIFICATE";
    public static final String NO_CERTIFICATES_QUALIFIED = "NO_CERTIFICATES_QUALIFIED";
    public static final String NO_CERTIFICATES_NONQUALIFIED = "NO_CERTIFICATES_NONQUALIFIED";

    /**
     * 2999 lies outside the 2000 to 2033 span used by the other codes, so new codes added after
     * 2033 stay clear of it until 2998. It has no matching String key.
     */
    public static final int INT_UNKONWN_EXCEPTION_CODE = 2999;
    /**
     * 2000 also has no String key, which makes this code reachable only through the constant
     * itself.
     */
    public static final int INT_DESCRIPTION_NOT_EXISTS = 2000;
    /**
     * From here on, keys are paired with INT_ codes from 2001 upward, yet getMessageCode maps none
     * of them. For example, getMessageCode("INVALID_PRIVATE_KEY_PASSWORD") gives -1, not 2001, so
     * callers that need the number must use the INT_ constant directly.
     */
    public static final String INVALID_PRIVATE_KEY_PASSWORD = "INVALID_PRIVATE_KEY_PASSWORD";
    public static final int INT_INVALID_PRIVATE_KEY_PASSWORD = 2001;

    public static final String PRIVATE_KEY_PASSWORD_NOT_ENTERED = "PRIVATE_KEY_PASSWORD_NOT_ENTERED";
    public static final int INT_PRIVATE_KEY_PASSWORD_NOT_ENTERED = 2002;

    public static final String NO_FREE_MEMORY = "NO_FREE_MEMORY";
    public static final int INT_NO_FREE_MEMORY = 2003;

    public static final String NULL_POINTER_EXCEPTION = "NULL_POINTER_EXCEPTION";
    public static final int INT_NULL_POINTER_EXCEPTION = 2004;

    public static final String UNRECOGNIZED_CRYPTO_DEVICE_ERROR = "UNRECOGNIZED_CRYPTO_DEVICE_ERROR";
    public static final int INT_UNRECOGNIZED_CRYPTO_DEVICE_ERROR = 2005;

    /**
     * Codes in this range are not all errors by their keys: this one and
     * VERIFIED_COORRECTLY_SIGNER_DN at 2009 sit alongside failure keys. The numeric range alone
     * therefore does not tell success from failure.
     */
    public static final String VERIFICATION_DONE_CORRECTLY = "VERIFICATION_DONE_CORRECTLY";
    public static final int INT_VERIFICATION_DONE_CORRECTLY = 2006;

    public static final String INVALID_URI_ID_SIGNATURE = "INVALID_URI_ID_SIGNATURE";
    public static final int INT_INVALID_URI_ID_SIGNATURE = 2007;

    public static final String NO_VERIFYING_CERTIFICATE = "NO_VERIFYING_CERTIFICATE";
    public static final int INT_NO_VERIFYING_CERTIFICATE = 2008;

    /**
     * The key keeps the COORRECTLY spelling, and a bundle entry is found only under exactly this
     * text.
     */
    public static final String VERIFIED_COORRECTLY_SIGNER_DN = "VERIFIED_COORRECTLY_SIGNER_DN";
    public static final int INT_VERIFIED_COORRECTLY_SIGNER_DN = 2009;

    public static final String TIMESTAMPING_SERVICE_NOT_DEFINED = "TIMESTAMPING_SERVICE_NOT_DEFINED";
    public static final int INT_TIMESTAMPING_SERVICE_NOT_DEFINED = 2010;
    public static final String CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED = "CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED";
    public static final int INT_CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED = 2011;
    public static final String NO_WINDOW_FUNCTIONS_USE_ONLY_NONQUALIFIED_CERTS = "NO_WINDOW_FUNCTIONS_USE_ONLY_NONQUALIFIED_CERTS";
    public static final int INT_NO_WINDOW_FUNCTIONS_USE_ONLY_NONQUALIFIED_CERTS = 2012;
    public static final String NO_CERTIFICATES = "NO_CERTIFICATES";
    public static final int INT_NO_CERTIFICATES = 2013;
    public static final String NO_CERTS_SELECTED = "NO_CERTS_SELECTED";
    public static final int INT_NO_CERTS_SELECTED = 2014;

    /**
     * The TSS, TIMESTAMPING, SIGNING and CRYPTO_PROVIDERS keys below take consecutive codes from
     * 2015 to 2018.
     */
    public static final String TSS_REQUEST_CERT_NOT_SELECTED = "TSS_REQUEST_CERT_NOT_SELECTED";
    public static final int INT_TSS_REQUEST_CERT_NOT_SELECTED = 2015;
    public static final String TIMESTAMPING_CERTIFICATES_NOT_READ = "TIMESTAMPING_CERTIFICATES_NOT_READ";
    public static final int INT_TIMESTAMPING_CERTIFICATES_NOT_READ = 2016;
    public static final String SIGNING_CERTIFICATES_NOT_READ = "SIGNING_CERTIFICATES_NOT_READ";
    public static final int INT_SIGNING_CERTIFICATES_NOT_READ = 2017;
    public static final String CRYPTO_PROVIDERS_NOT_DEFINED = "CRYPTO_PROVIDERS_NOT_DEFINED";
    public static final int INT_CRYPTO_PROVIDERS_NOT_DEFINED = 2018;

    public static final String NO_PROPER_CERTIFICATE = "NO_PROPER_CERTIFICATE";
    public static final int INT_NO_PROPER_CERTIFICATE = 2019;

    public static final String CANNOT_OPEN_FILE = "CANNOT_OPEN_FILE";
    public static final int INT_CANNOT_OPEN_FILE = 2020;

    public static final String INVALID_URI_REPRESENTED_SIGNATURE = "INVALID_URI_REPRESENTED_SIGNATURE";
    public static final int INT_INVALID_URI_REPRESENTED_SIGNATURE = 2021;

    public static final String NO_PRIVATE_KEY_TO_SIGN = "NO_PRIVATE_KEY_TO_SIGN";
    public static final int INT_NO_PRIVATE_KEY_TO_SIGN = 2022;

    public static final String NO_PRIVATE_KEY_TO_SIGN_TSR = "NO_PRIVATE_KEY_TO_SIGN_TSR";
    public static final int INT_NO_PRIVATE_KEY_TO_SIGN_TSR = 2023;

    public static final String NO_PROPER_SIGNATURE_IN_FILE = "NO_PROPER_SIGNATURE_IN_FILE";
    public static final int INT_NO_PROPER_SIGNATURE_IN_FILE = 2024;
    /**
     * This key is different from SIGNING_CANCEL. getMessageCode("SIGNING_CANCEL") returns 2, while
     * getMessageCode("SIGNING_CANCELLED") returns -1, so this key's number is available only
     * through INT_SIGNING_CANCELLED.
     */
    public static final String SIGNING_CANCELLED = "SIGNING_CANCELLED";
    public static final int INT_SIGNING_CANCELLED = 2025;
    public static final String NO_PROPER_SIGNATURE_IN_BUFFER = "NO_PROPER_SIGNATURE_IN_BUFFER";
    public static final int INT_NO_PROPER_SIGNATURE_IN_BUFFER = 2025;
    public static final String INVALID_SIGNATURE_FORMAT = "INVALID_SIGNATURE_FORMAT";
    public static final int INT_INVALID_SIGNATURE_FORMAT = 2026;

    public static final String DIFFERENT_DATA = "DIFFERENT_DATA";
    public static final int INT_DIFFERENT_DATA = 2027;
    public static final String SIGNING_IGNORE_DESCRIPTION = "SIGNING_IGNORE_DESCRIPTION";
    public static final int INT_SIGNING_IGNORE_DESCRIPTION = 2028;

    public static final String VERIFYING_IGNORE_DESCRIPTION = "VERIFYING_IGNORE_DESCRIPTION";
    public static final int INT_VERIFYING_IGNORE_DESCRIPTION = 2029;
    public static final String PKCS_PARALLEL_DATA_DETACHED_NO_DATA_INDEPENDENT = "PKCS_PARALLEL_DATA_DETACHED_NO_DATA_INDEPENDENT";
    public static final int INT_PKCS_PARALLEL_DATA_DETACHED_NO_DATA_INDEPENDENT = 2030;
    public static final String NO_ID_FOR_SIGNATUREVALUE = "NO_ID_FOR_SIGNATUREVALUE";
    public static final int INT_NO_ID_FOR_SIGNATUREVALUE = 2031;

    /**
     * The TASK_* keys and the plain labels after them carry no code. They resolve only through
     * getMessage and give -1 from getMessageCode.
     */
    public static final String TASK_TO_DO = "TASK_TO_DO";

    public static final String TASK_SIGNING = "TASK_SIGNING";
    public static final String TASK_DATA_IN_BUFFER = "TASK_DATA_IN_BUFFER";
    public static final String TASK_PARALLEL_SIGNATURE = "TASK_PARALLEL_SIGNATURE";
    public static final String TASK_DATA_IN_BUFFER_ATTACHED = "TASK_DATA_IN_BUFFER_ATTACHED";
    public static final String TASK_WITH_DATA_ATTACHED = "TASK_WITH_DATA_ATTACHED";
    public static final String TASK_DATA_IN_FILE = "TASK_DATA_IN_FILE";

    public static final String TASK_COUNTERSIGNATURE = "TASK_COUNTERSIGNATURE";
    public static final String TASK_XADES_IN_BUFFER = "TASK_XADES_IN_BUFFER";

    public static final String TASK_VERIFICATION = "TASK_VERIFICATION";
    public static final String TASK_SIG_IDENTIFIER = "TASK_SIG_IDENTIFIER";
    public static final String SIGNED_BY = "SIGNED_BY";
    public static final String SIGNING_TIME = "SIGNING_TIME";

    /**
     * Note that SIGNATURE, SIGNED_DATA and SIGNED_BY are three separate keys, each with its own
     * bundle entry.
     */
    public static final String SIGNATURE = "SIGNATURE";
    public static final String DATA_IN_BUFFER = "DATA_IN_BUFFER";
    public static final String TIMESTAMPING = "TIMESTAMPING";
    public static final String SIGNED_DATA = "SIGNED_DATA";
    public static final String WITHNONQUALIFIEDCERT = "WITHNONQUALIFIEDCERT";
    public static final String WITHQUALIFIEDCERT = "WITHQUALIFIEDCERT";
    public static final String QUALIFICATIONNOTDETERMINED = "QUALIFICATIONNOTDETERMINED";
    public static final String ATTACHED_TO_SIGNATURE = "ATTACHED_TO_SIGNATURE";
    public static final String NO_FILE_NAME_IN_SIG = "NO_FILE_NAME_IN_SIG";
    /**
     * The value "NO" is an ordinary key. It differs from "NO MESSAGE", the text getMessage returns
     * when a lookup fails.
     */
    public static final String NO = "NO";
    /**
     * The code constant ends in ONLYVALUE instead of following the INT_ plus key pattern, so a
     * search by key name will not find it; use 2032 instead.
     */
    public static final String LOYAL_KIR_CERTS_ONLY = "LOYAL_KIR_CERTS_ONLY";
    public static final int INT_LOYAL_KIR_CERTS_ONLYVALUE = 2032;

    /**
     * 2033 is the highest code below 2999, so the next new code would be 2034.
     */
    public static final String XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT = "XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT";
    public static final int INT_XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT = 2033;

}
