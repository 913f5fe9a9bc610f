/*
 * Holds one parsed command: a list of files plus flags that say whether to sign them in PKCS#7 or
 * XAdES form or to verify them. The values are fixed at construction and afterwards only read.
 */
package pl.com.galmelix.digitalsignature.commandline;

import java.io.File;

import pl.com.galmelix.util.ParameterValidator;

public class Command
{
  
    private File[] fileList = null;
    private boolean signing = false;
    private boolean verifying = false;
    private boolean pkcs7 = false;
    private boolean xades = false;

    /**
     * Accepts only these three options, matched ignoring case, so exactly one of signing and
     * verifying is set. A verifying command leaves both format flags false, and any other option
     * throws IllegalArgumentException.
     */
    Command(String option, File[] fileList)
    {
        ParameterValidator.assertNotEmpty("option", option);
        ParameterValidator.assertNotNull("fileList", fileList);
        
        if ("-verification".equalsIgnoreCase(option)) {
            this.verifying = true;
        } else if ("-pkcs#7".equalsIgnoreCase(option)) {
            this.signing = true;
            this.pkcs7 = true;
        } else if ("-xades".equalsIgnoreCase(option)) {
            this.signing = true;
            this.xades = true;
        } else {
            throw new IllegalArgumentException();
        }
        this.fileList = fileList;
    }

    public File[] getFileList()
    {
        return fileList;
    }

    public boolean isSigning()
    {
        return signing;
    }

    public boolean isVerifying()
    {
        return verifying;
    }

    public boolean isPkcs7()
    {
        return pkcs7;
    }

    public boolean isXades()
    {
        return xades;
    }

}
