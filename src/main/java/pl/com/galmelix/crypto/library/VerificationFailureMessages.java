/*
 * Holds the Polish texts reported when signature, certificate, CRL or time-stamp verification
 * fails, as public string constants grouped by area. The areas are general, certificates and CRLs,
 * XML signatures, PKCS#7, certificate path lookup and the time-stamp protocol. Every text ends
 * with a period and a space, so several can be appended into one report without extra separators.
 */
package pl.com.galmelix.crypto.library;

/**
 * All members are static constants, so the class holds no state and needs no instance.
 */
public class VerificationFailureMessages
{

	//--OGÓLNE-------------------------------------------------------------------------------	
	public static final String GEN_INVALID_TIMESTAMP_ID = "Nieprawidłowy identyfikator znacznika czasu pod podpisem. ";
	
	/**
	 * An XML signature lacks the qualifying properties in which XAdES attributes are carried.
	 */
	public static final String GEN_XML_DOES_NOT_CONTAIN_QUALIFYING_PROPERTIES = "Podpis w XML nie zawiera atrybutów kwalifikowanych. ";
	

	//--CERTYFIKATY--------------------------------------------------------------------------
	public static final String CERTVER_SIGNING_CERITIFCATE_NOT_VALID_IN_VERIFIED_TIME = "Certyfikat podpisujący nie jest ważny w weryfikowanym czasie. ";
	
	/**
	 * The validity period has ended. The next constant, despite its name, means the period has not
	 * started yet.
	 */
	public static final String CERTVER_CERTIFICATE_EXPIRED = "Ważność certyfikatu skończyła się. ";

	/**
	 * This text says the certificate is not valid yet, not that it is damaged.
	 */
	public static final String CERTVER_CERTIFICATE_NOT_VALID = "Certyfikat nie jest jeszcze ważny. ";

	/**
	 * A certificate fails a cryptographic check, as distinct from the date problems above.
	 */
	public static final String CERTVER_CERTIFICATE_VERIFICATION_ERROR = "Certyfikat niepoprawny kryptograficznie. ";
	
	/**
	 * The same cryptographic failure, for a CRL instead of a certificate.
	 */
	public static final String CERTVER_CRL_VERIFICATION_ERROR = "Lista CRL niepoprawna kryptograficznie. ";
	
	/**
	 * A CRL could not be decoded. CERTVER_CANNOT_DECODE_CRL further down adds that the downloaded
	 * data was not X.509.
	 */
	public static final String CERTVER_CRL_DECODE_ERROR = "Nie można zdekodować listy CRL. ";
	
	/**
	 * The fetched CRL does not cover the moment taken as the signature's verification time.
	 */
	public static final String CERTVER_CRL_VALIDITY_DATE_INVALID = "Pobrana lista CRL nie obowiązuje w czasie przyjętym jako czas weryfikacji podpisu. ";
	
	/**
	 * The certificate appears on a revocation list.
	 */
	public static final String CERTVER_CERTIFICATE_REVOKED = "Certyfikat został unieważniony. ";
	

	//XML SIGNATURE------------------------------------------------------------------------------------
	public static final String VERXML_INVALID_OBJECT_ID = "Nieprawidłowy identyfikator obiektu XML. ";
	
	/**
	 * The digest in an XML Reference element does not match.
	 */
	public static final String VERXML_INVALID_REFERENCE_HASH = "Nieprawidłowy skrót w obiekcie Reference w podpisie XML. ";
	
	/**
	 * The XAdES signature over the data is invalid.
	 */
	public static final String VERXML_INVALID_XADES_SIGNATURE = "Nieprawidłowy podpis pod danymi w formacie XAdES. ";
	
	/**
	 * Verification with the attached certificates and CRLs is refused because the signature is not
	 * in XAdES-C form.
	 */
	public static final String VERXML_CANNOT_VERIFY_XADES_SIGNATURE_WITH_OLD_REVOCATIOB_DATA = "Nie można zweryfikować podpisu przy pomocy dołączonych certyfikatów i list CRL gdyż podpis nie jest w formacie XAdES-C. ";
	
	/**
	 * The certificates named in the XAdES SigningCertificate element are wrong.
	 */
	public static final String VERXML_SIGNING_CERIFICATES_INVALID = "Certyfikaty w elemencie SigningCertificate podpisu XAdES są nieprawidłowe. ";
	
	/**
	 * The signature uses a digest algorithm this application does not implement.
	 */
	public static final String VERXML_HASH_ALGORITHM_NOT_IMPLEMENTED = "Algorytm skrótu nie jest zaimplementowany obecnej wersji aplikacji. ";
	
	//PKCS7 VERIFICATION MESSAGES----------------------------------------------------------------------
	public static final String VERP7_DATA_HASH_DIFFERENT_THAN_SIGNATURE = "Skrót z wiadomości różni się od skrótu w podpisie. ";

	/**
	 * The message-digest attribute is missing entirely, unlike the mismatch case just above.
	 */
	public static final String VERP7_DATA_HASH_NOT_EXISTS = "Podpis nie zawiera atrybutu wskazującego na skrót z wiadomości. ";	
	
	/**
	 * The PKCS#7 signature over the data is invalid.
	 */
	public static final String VERP7_INVALID_PKCS7_SIGNATURE = "Nieprawidłowy podpis pod danymi w formacie PKCS#7. ";

	/**
	 * No verification date could be read from the indicated time stamp.
	 */
	public static final String VERP7_CANNOT_GET_DATE_FROM_TIMESTAMP = "Nie można pobrać daty weryfikacji ze wskazanego znacznika czasu. ";
	

	//CERTIFICIATE VERIFICATOR MESSAGES----------------------------------------------------------------
	public static final String CERTVER_NO_PATH_CERT_IN_LOCAL_STORE = "Brak certyfikatu ze ścieżki certyfikacji w lokalnym magazynie certyfikatów. ";
	
	/**
	 * The CRL could not be fetched from its server.
	 */
	public static final String CERTVER_CANNOT_DOWLOAD_CRL_LIST = "Nie można pobrać listy CRL z serwera. ";
	
	/**
	 * The downloaded bytes are not an X.509 CRL.
	 */
	public static final String CERTVER_CANNOT_DECODE_CRL = "Nie można zdekodować pobranej listy CRL. Pobrane dane nie są w formacie X.509. ";
	
	/**
	 * The X.509 CRL decoding component itself could not be created, before any CRL is parsed.
	 */
	public static final String CERTVER_CANNONT_CREATE_CRL_DECODER = "Nie można utworzyć komponentu dekodującego listę CRL w formacie X.509. ";
	
	//TIME STAMP PROTOCOL-----------------------------------------------------------------------------
	public static final String TSP_FAILURE_INFO_BAD_ALG = "Przekazane w żądaniu znakowania czasem identyfikatory algorytmów nie są obsługiwane. ";
	
	/**
	 * These constants give the failure reasons a time-stamp server can report, one each. After
	 * unsupported algorithms come bad data format, bad request, no time source, rejected policy,
	 * system failure, missing extra information and rejected extensions.
	 */
	public static final String TSP_FAILURE_INFO_BAD_DATA_FORMAT = "Nieprawidłowy format danych przesłanych do serwera znakowania czasem. ";
	
	public static final String TSP_FAILURE_INFO_BAD_REAUEST = "Nieprawidłowe żądanie znakowania czasem przesłane do serwera. ";
	
	public static final String TSP_FAILURE_INFO_TIME_NOT_AVAILABLE = "Źródło czasu nie jest dostępne. ";
	
	public static final String TSP_FAILURE_INFO_POLICY_NOT_ACCEPTED = "Przesłana polityka znakowania czasem nie jest akceptowana. ";
	
	public static final String TSP_FAILURE_INFO_SYSTEM_FAILURE = "Żądanie znakowania czasem nie może zostać obsłużone w wyniku awarii systemu. ";
	
	public static final String TSP_FAILURE_INFO_ADD_INFO_NOT_AVAILABLE = "Dodatkowe informacje wymagane w odpowiedzi serwera znakowania czasem nie są dostępne. ";
	
	public static final String TSP_FAILURE_INFO_UNACCPTED_EXTENSION = "Rozszerzenia dołożone do żądania nie są akceptowane przez serwer. ";
	
	/**
	 * The time-stamp token could not be fetched, as distinct from the decoding failure that
	 * follows.
	 */
	public static final String TSP_CANNOT_DOWNLOAD_RESPONSE = "Nie można pobrać znacznika czasu. ";
	
	public static final String TSP_CANNOT_DECODE_RESPONSE = "Nie można zdekodować znacznika czasu. ";

	/**
	 * A general error while fetching a time stamp.
	 */
	public static final String TSP_DOWNLOAD_ERROR = "Błąd pobrania znacznika czasu. ";
	
	/**
	 * The configured time-stamp server address is invalid.
	 */
	public static final String TSP_INVALID_SERVER_ADDRESS = "Nieprawidłowy adres serwera znakowania czasem. ";
	
	/**
	 * The hash inside the token differs from the hash of the stamped data.
	 */
	public static final String TSP_DIFFERENT_HASHES = "Skrót w znaczniku czasu różni się od skrótu pod danymi oznaczonymi czasem. ";
	
	public static final String TSP_NOT_VERIFIED = "Znacznik czasu nie został zweryfikowany poprawnie. ";
	
    /**
     * The TSTInfo field inside the time stamp could not be decoded.
     */
    public static final String TSP_CANNOT_DECODE_TST_INFO = "Nie można zdekodować pola TSTInfo zawartego w znaczniku czasu. ";
    
    /**
     * The certificates carried in the time stamp are badly encoded.
     */
    public static final String TSP_INVALID_CERTIFICATE_ENCODING = "Nieprawidłowe kodowanie certyfikatów w znaczniku czasu. ";
    
    /**
     * The time stamp carries no signing certificate.
     */
    public static final String TSP_TIME_STAMP_DOES_NOT_CONTAIN_SIGNING_CERTIFICATE = "Znacznik czasu nie zawiera certyfikatu podpisującego. ";
}
