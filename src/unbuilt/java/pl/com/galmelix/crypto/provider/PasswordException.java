package pl.com.galmelix.crypto.provider;

/**
 * PasswordContainer throws this when no usable password is stored and no handler is set.
 */
public class PasswordException extends Exception
{
    /** Unique serial version identifier. */
    private static final long serialVersionUID = 3801474182328684302L;
}
