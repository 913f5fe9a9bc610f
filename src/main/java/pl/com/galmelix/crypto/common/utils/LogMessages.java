/*
 * Holds Polish-language log message texts as string constants for the steps of signing and
 * verification in the crypto module. The constants come in pairs. The base name holds text
 * announcing a step, and the same name with a _FINISH suffix holds text reporting that the step
 * completed. The class has no state and no methods, so the values are fixed, read-only text that
 * any class can reference without creating an instance.
 */
package pl.com.galmelix.crypto.common.utils;

/**
 * Only static final constants are declared, so nothing here needs an instance; the implicit public
 * constructor still allows one to be created.
 */
public class LogMessages
{
	/**
	 * Texts about reading the data that is to be signed.
	 */
	public static final String READ_DATA_TO_SIGN = "Odczytuję dane do podpisania";
	public static final String READ_DATA_TO_SIGN_FINISH = "Dane zostały odczytane prawidłowo";
	public static final String WRITE_SIGNATURE_TO_DISK = "Zapisuję podpisu na dysk";
	/**
	 * Unlike the other texts, this one ends with a trailing space, so whatever is appended after
	 * it, such as a file name, stays separated from the preceding word.
	 */
	public static final String WRITE_SIGNATURE_TO_DISK_FINISH = "Podpis został zapisany do pliku ";
	/**
	 * Texts for creating and verifying RSA signatures.
	 */
	public static final String CREATE_RSA_SIGN = "Wykonuję podpis RSA";
	public static final String CREATE_RSA_SIGN_FINISH = "Podpis RSA został wykonany";
	public static final String VERIFY_RSA_SIGN = "Weryfikuję podpis RSA";
	public static final String VERIFY_RSA_SIGN_FINISH = "Weryfikacja podpisu RSA zakończona pomyślnie";
	/**
	 * Texts for verifying the key usage attribute.
	 */
	public static final String VERIFY_KEY_USAGE = "Weryfikuję atrybut określający użycie klucza";
	public static final String VERIFY_KEY_USAGE_FINISH = "Atrybuty określające użycie klucza zweryfikowane pomyślnie";
	/**
	 * Certificate checks: the validity period, overall verification, and fetching the CA
	 * certificate from local resources.
	 */
	public static final String VERIFY_CERT_EXPIRATION = "Weryfikuję czas ważności certyfikatu";
	public static final String VERIFY_CERT_EXPIRATION_FINISH = "Certyfikat ważny w weryfikowanym czasie";
	public static final String CERT_VERIFY = "Weryfikuję certyfikat";
	public static final String CERT_VERIFY_FINISH = "Weryfikacja certyfikatu zakończona pomyślnie";
	public static final String CERT_GET_FROM_LOCAL_STORE = "Pobieram certyfikat CA z lokalnych zasobów";
	public static final String CERT_GET_FROM_LOCAL_STORE_FINISH = "Certyfikat pobrany prawidłowo";
	/**
	 * Certificate revocation list steps: downloading, decoding, verifying, and looking the
	 * certificate up on the list; the FINISH text for revocation states that the certificate was
	 * not found there.
	 */
	public static final String GET_CRL_FROM_URL = "Pobieram listę CRL";
	public static final String GET_CRL_FROM_URL_FINISH = "List CRL pobrana prawidłowo";
	public static final String DECODE_CRL = "Dekoduję listę CRL";
	public static final String DECODE_CRL_FINISH = "Lista CRL zdekodowana poprawnie";
	public static final String VERIFY_CRL = "Weryfikuję listy CRL";
	public static final String VERIFY_CRL_FINISH = "Lista CRL zweryfikowana prawidłowo";
	public static final String CHECK_REVOCATION = "Sprawdzam certyfikat na liście CRL";
	public static final String CHECK_REVOCATION_FINISH = "Certyfikat nie znajduje się na liście CRL";
	/**
	 * XAdES signature steps, including qualifying properties, the SignedInfo element, Base64
	 * encoding of the signed data, and canonicalisation.
	 */
	public static final String CREATE_QUALIFYING_PROPERTIES = "Tworzę atrybuty kwalifikowane";
	public static final String CREATE_QUALIFYING_PROPERTIES_FINISH = "Atrybuty kwalifikowane zostały utworzone";
	public static final String CREATE_XADES_SIGNATURE = "Wykonuję podpis XAdES";
	public static final String CREATE_XADES_SIGNATURE_FINISH = "Podpis XAdES został wykonany";
	public static final String CREATE_XADES_SIGNED_INFO = "Generuję pole SignedInfo w podpisie XAdES";
	public static final String CREATE_XADES_SIGNED_INFO_FINISH = "Pole SignedInfo utworzone poprawnie";
	public static final String CREATE_BASE64_DATA = "Przekodowuję podpisywane danych do formatu Base64";
	public static final String CREATE_BASE64_DATA_FINISH = "Dane zostały przekodowane prawidłowo";
	public static final String PREPARE_CANON_VERSION_OF_DATA_TO_SIGN = "Przygotowuję dane do podpisania w postaci kanonicznej";
	public static final String PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH = "Postać kanoniczna wykonana prawidłowo";
	/**
	 * Texts for generating signed and unsigned attributes.
	 */
	public static final String CREATE_AUTHENTICATED_ATTRIBUTES = "Generuję atrybuty podpisane";
	public static final String CREATE_AUTHENTICATED_ATTRIBUTES_FINISH = "Atrybuty podpisane utworzone prawidłowo";
	public static final String CREATE_UNAUTHENTICATED_ATTRIBUTES = "Generuję atrybuty niepodpisane";
	public static final String CREATE_UNAUTHENTICATED_ATTRIBUTES_FINISH = "Atrybuty niepodpisane utworzone prawidłowo";
	/**
	 * Texts for decoding PKCS#7, reading signed attributes, and creating plain or parallel PKCS#7
	 * signatures.
	 */
	public static final String PKCS7_DECODING = "Dekoduję podpis PKCS#7";
	public static final String PKCS7_DECODING_FINISH = "Podpisu PKCS#7 został zdekodowany";
	public static final String AUTHENTICATED_ATTRIBUTES_READ = "Odczytuję atrybuty podpisane";
	public static final String AUTHENTICATED_ATTRIBUTES_READ_FINISH = "Atrybuty podpisane odczytane prawidłowo";
	public static final String CREATE_PKCS7_PARLLEL_SIGNATURE = "Wykonuję podpis równoległy PKCS#7";
	public static final String CREATE_PKCS7_PARLLEL_SIGNATURE_FINISH = "Podpis równoległy PKCS#7 został utworzony";
	public static final String CREATE_PKCS7_SIGNATURE = "Wykonuję podpis PKCS#7";
	public static final String CREATE_PKCS7_SIGNATURE_FINISH = "Podpis PKCS#7 został wykonany";
	/**
	 * Timestamp steps: obtaining the timestamp, decoding the message that carries it, decoding the
	 * token itself, and verifying it.
	 */
	public static final String GETTING_TIMESTAMP = "Pobieram znacznik czasu";
	public static final String GETTING_TIMESTAMP_FINISH = "Znacznik czasu został pobrany";
	public static final String DECODE_TIMESTAMP = "Dekoduję wiadomość zawierającą znacznik czasu";
	public static final String DECODE_TIMESTAMP_FINISH = "Wiadomość zawierająca znacznik czasu została zdekodowana";
	public static final String DECODE_TIMESTAMP_TOKEN = "Dekoduję znacznik czasu";
	public static final String DECODE_TIMESTAMP_TOKEN_FINISH = "Znacznik czasu została zdekodowany";
	public static final String VERIFY_TIMESTAMP_TOKEN = "Weryfikuję znacznik czasu";
	public static final String VERIFY_TIMESTAMP_TOKEN_FINISH = "Znacznik czasu został zweryfikowany";
	/**
	 * Text pair for signing a student identity card.
	 */
	public static final String CREATE_SELS_INFO_SIGNATURE = "Wykonuję podpis pod legitymacją studencką";
	public static final String CREATE_SELS_INFO_SIGNATURE_FINISH = "Legitymacja studencka została podpisana";
}
