package pl.com.galmelix.crypto.library.wrappers;

/**
 * Pairs a signature with its signature value. Both are stored exactly as given, with no checks, so
 * either may be null.
 */
public class CounterSignatureWrapper {

    private SignatureWrapper signatureWrapper;

    private String signatureValue;

    /** 
     * Konstruktor. 
     * @param signatureWrapper Należy pamiętać, żeby to nie jest referencje, ale obiekt.
     * @param signatureValue Należy pamiętać, żeby to nie jest referencje, ale base64.
     **/
    public CounterSignatureWrapper(SignatureWrapper signatureWrapper, String signatureValue) {

        this.signatureWrapper = signatureWrapper;
        this.signatureValue = signatureValue;

    }

    /**
     * Pobiera wartość sygnatury
     * @return String
     */
    public String getSignatureValue() {
        return this.signatureValue;
    }

    /**
     * Pobiera wrapper sygnatury.
     * @return SignatureWrapper
     */
    public SignatureWrapper getSignatureWrapper() {
        return this.signatureWrapper;
    }

}
