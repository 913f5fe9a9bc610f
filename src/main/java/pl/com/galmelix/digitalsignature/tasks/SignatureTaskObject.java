package pl.com.galmelix.digitalsignature.tasks;

import java.io.Serializable;

import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskInfoWrapper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;

/**
 * Definicja obiektu/dokumentu zawartego w zadaniu.
 *
 */
public class SignatureTaskObject implements Serializable {

    /** Źródło */
    private ResourceIdentifier source = null;
    
    /** Cel */
    private ResourceIdentifier target = null;

    /** Hash danych na podstawie źródła */
    private byte[] sourceHash = null;
    
    /** Status obiektu */
    private SignatureTOStatus status = SignatureTOStatus.NONE;
    
    /** Opis statusu obiektu */
    private String statusDescription = null;
    
    /** Wynik podpisu */
    private SigningResultWrapper signingResult = null;

    /** Czy następuje kontrasygnowanie? */
    private boolean counterSignature = false;
    
    /** Czy następuje podpis wielokrotny? */
    private boolean multipleSignature = false;
    

    /**
     * Tworzy obiekt podpisu.
     */
    private SignatureTaskObject(){
    }

    /**
     * Tworzy obiekt podpisu. Tworzony jest on na podstawie wprowadzonego źródła i celu.
     *
     * @param source Źródło
     * @param target Cel
     */
    public SignatureTaskObject( ResourceIdentifier source, ResourceIdentifier target ){
        // No hash is given, so sourceHash stays null until updateSourceHash is called.
        this.source = source;
        this.target = target;
    }

    /**
     * Tworzy obiekt podpisu. Tworzony jest on na podstawie wprowadzonego źródła i celu oraz hashu danych źródłowych.
     *
     * @param source Źródło
     * @param target Cel
     * @param sourceHash Hash danych źródłowych
     */
    public SignatureTaskObject( ResourceIdentifier source, ResourceIdentifier target, byte[] sourceHash ){
        this.source = source;
        this.target = target;
        // The array is stored by reference, not copied.
        this.sourceHash = sourceHash;
    }
    

    /**
     * Zwraca klasę identyfikującą zasób będący źródłem podpisu.
     *
     * @return Źródło podpisu
     */
    public ResourceIdentifier getSource() {
        return source;
    }

    /**
     * Zwraca klasę identyfikującą zasób będący wynikiem podpisu.
     *
     * @return Wynik podpisu.
     */
    public ResourceIdentifier getTarget() {
        return target;
    }

    /**
     * Zwraca hash pliku  źródłowego
     *
     * @return the sourceHash
     */
    public byte[] getSourceHash() {
        return sourceHash;
    }

    /**
     * Uaktualnia hash istniejącego pliku
     *
     * @param sourceHash Hash nowego pliku
     */
    public void updateSourceHash( byte[] sourceHash ) {
        this.sourceHash = sourceHash;
    }

    /**
     * Zwraca status obiektu.
     *
     * @return Status obiektu.
     */
    public SignatureTOStatus getStatus() {
        return status;
    }

    /**
     * Zwraca opis status obiektu.
     *
     * @return Opis statusu obiektu.
     */
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Ustawia status obiektu i jego opis.
     *
     * @param status Status obiektu.
     * @param statusDescription Opis statusu.
     */
    public void setStatus( SignatureTOStatus status, String statusDescription ) {
        // The description is not derived from the status. Callers supply both together.
        this.status = status;
        this.statusDescription = statusDescription;
    }

    public boolean isCounterSignature() {
        return counterSignature;
    }

    /**
     * Package-private, so only classes in this package can set it. SignatureTask.addObject copies
     * the task's flag here.
     */
    void setCounterSignature(boolean counterSignature) {
        this.counterSignature = counterSignature;
    }

    public boolean isMultipleSignature() {
        return multipleSignature;
    }

    void setMultipleSignature(boolean multipleSignature) {
        this.multipleSignature = multipleSignature;
    }

    public SigningResultWrapper getSigningResult() {
        // Built on the first call from source and target, then cached. Both must be non-null, or a
        // NullPointerException is thrown here.
        if ( signingResult == null ){
            signingResult = new SigningResultWrapper();
            signingResult.setDataToSign( source.toURI() );
            signingResult.setSignatureFile( target.toURI() );
        }
        return signingResult;
    }

    /**
     * Ustawia wynik podpisu.
     * 
     * @param signingResult Wynik podpisu.
     */
    public void setSigningResult(SigningResultWrapper signingResult) {
        // Null is allowed. The next getSigningResult then builds a fresh result from source and
        // target.
        this.signingResult = signingResult;
    }


    /**
     * Zwraca nową, niezależną instancję tworzonego zadania. Obiekt ten jest używany zarówno podczas wewnętrznych
     * operacji zadań, jak też podczas zapisywania zadań do pliku. Obiekt przekazywany do procedur wewnętrznych
     * zawiera przypisane referencje do wewnetrznych obiektów nie podlegających serializacji przy zapisie do pliku.
     * Przy zapisie definicji zadania, te wewnętrzne wartości powinny być zresetowane.
     *
     * @return Zdefiniowany obiekt.
     */
    public SignatureTaskObject toDefinition(){
        // The signing result is not carried over, so the definition rebuilds it lazily from source
        // and target.
        SignatureTaskObject result = new SignatureTaskObject();

        if ( source != null ){
            // Resource identifiers are cloned, while the hash array below is shared with this
            // object.
            result.source = (ResourceIdentifier)source.clone();
        }
        if ( target != null ){
            result.target = (ResourceIdentifier)target.clone();
        }
        
        result.sourceHash = sourceHash;

        result.counterSignature = counterSignature;
        result.multipleSignature = multipleSignature;
        // A saved definition always starts as NONE, whatever this object's current state.
        result.status = SignatureTOStatus.NONE;
        result.statusDescription = SignatureTaskHelper.getStatusDescription( SignatureTOStatus.NONE );

        return result;
    }

    /**
     * Wykonuje konwersję do obiektu opisującego zawartość zadania podpisywania.
     *
     * @return Konwersja do {@link SignatureTaskInfoWrapper}
     */
    public SignatureTaskInfoWrapper toSignaturenDetails(){
        SignatureTaskInfoWrapper result = new SignatureTaskInfoWrapper();

        // Goes through the getter, so a missing signing result is created here.
        result.setSigningResult( getSigningResult() );
        result.setStatusDescription( getStatusDescription() );
        result.setDataHash( sourceHash );
        result.setCounterSignature( counterSignature );
        result.setMultipleSignature( multipleSignature );

        return result;
    }
    
}
