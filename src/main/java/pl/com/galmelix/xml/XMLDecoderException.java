/*
 * Checked exception for XML processing failures that carries a message and a fixed numeric code.
 */
package pl.com.galmelix.xml;

/**
 * Wyjatek odpowiedzialny za wszystkie bledy przetwarzania XML
 */
public class XMLDecoderException extends Exception {
	
    private static final long serialVersionUID = -3782678832044232375L;
    /**
     * No member changes this value, so getCode returns 1200 for every instance.
     */
    private int code = 1200;

    public int getCode()
    {
        return code;
    }
    
    public XMLDecoderException() {
		super();
	}
    
    public XMLDecoderException(String message) {
		super(message);
	}	  	
}
