package pl.com.galmelix.crypto.library.earchiwum;

/**
 * Analizuje odpowiedź usługi e-archiwum na przesłanie paczki. Odpowiedź zaczynająca się od "OK"
 * oznacza powodzenie; każda inna jest opisem błędu.
 */
public class TransmissionResultAnalizer {

	public static TransmissionResult parse(String result) {
		String text = result.trim();
		if (text.startsWith("OK")) {
			return new TransmissionResult(true, text);
		}
		return new TransmissionResult(false, text);
	}

}
