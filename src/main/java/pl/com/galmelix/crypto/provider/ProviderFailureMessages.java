package pl.com.galmelix.crypto.provider;

/**
 * User-facing Polish texts shared by the providers.
 */
public class ProviderFailureMessages
{
    /** 
     * Message for a missing private key password.
     */    
    public static final String PASSWORD_NOT_INPUT = "Nie wprowadzono hasła do klucza prywatnego.";
}
