package org.apache.xml.security.c14n;

import org.apache.xml.security.exceptions.XMLSecurityException;

/**
 * This is thrown if a problem occures during canonicalization
 *
 */
public class CanonicalizationException extends XMLSecurityException {

    private static final long serialVersionUID = 1L;

    /**
     * Method CanonicalizationException
     * 
     */
    public CanonicalizationException() {
        super();
    }

    /**
     * Constructor CanonicalizationException
     *
     * @param msgID message id
     */
    public CanonicalizationException(String msgID) {
        super(msgID);
    }

    /**
     * Constructor CanonicalizationException
     *
     * @param msgID message id
     * @param exArgs message arguments
     */
    public CanonicalizationException(String msgID, Object[] exArgs) {
        super(msgID, exArgs);
    }

    /**
     * Constructor CanonicalizationException
     * 
     * @param msgID message id
     * @param originalException cause
     */
    public CanonicalizationException(String msgID, Exception originalException) {
        super(msgID, originalException);
    }

    /**
     * Constructor CanonicalizationException
     * 
     * @param msgID message id
     * @param exArgs message arguments
     * @param originalException cause
     */
    public CanonicalizationException(
            String msgID,
            Object[] exArgs,
            Exception originalException) {
        super(msgID, exArgs, originalException);
    }
}
