package org.apache.xml.security.c14n;

import org.apache.xml.security.exceptions.XMLSecurityException;

/**
 * This is thrown if a problem occures during the instantiation of a
 * canonicalizer
 *
 */
public class InvalidCanonicalizerException extends XMLSecurityException {

    private static final long serialVersionUID = 1L;

    /**
     * Method InvalidCanonicalizerException
     * 
     */
    public InvalidCanonicalizerException() {
        super();
    }

    /**
     * Constructor InvalidCanonicalizerException
     *
     * @param msgID message id
     */
    public InvalidCanonicalizerException(String msgID) {
        super(msgID);
    }

    /**
     * Constructor InvalidCanonicalizerException
     *
     * @param msgID message id
     * @param exArgs message arguments
     */
    public InvalidCanonicalizerException(String msgID, Object exArgs[]) {
        super(msgID, exArgs);
    }

    /**
     * Constructor InvalidCanonicalizerException
     * 
     * @param msgID message id
     * @param originalException cause
     */
    public InvalidCanonicalizerException(String msgID, Exception originalException) {
        super(msgID, originalException);
    }

    /**
     * Constructor InvalidCanonicalizerException
     * 
     * @param msgID message id
     * @param exArgs message arguments
     * @param originalException cause
     */
    public InvalidCanonicalizerException(
            String msgID,
            Object[] exArgs,
            Exception originalException) {
        super(msgID, exArgs, originalException);
    }

}
