package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.x509.engine.EncryptingP7;

/**
 * Adapter for encrypting data
 */
public class EncryptingAdapter extends AbstractAdapter {

	
	/**
	 * Adapted engine for encryption
	 */
	private  AbstractEncrypting encrypting = null;
	

	/**
	 * Constructor by given EncryptingProperties
	 * 
	 * @param props EncryptingProperties
	 */
	public EncryptingAdapter(EncryptingProperties props){
		// The adapter always wraps an EncryptingP7 engine. The caller's properties object is
		// stored by reference, so encrypt and decrypt change the caller's input and output files.
		encrypting = new EncryptingP7();
		encrypting.encryptingProperties = props;
	}

	
	/**
	 * Constructor by given EncryptingProperties and IPasswordHandler
	 * 
	 * @param props EncryptingProperties
	 * @param passwordHandler IPasswordHandler
	 */
	public EncryptingAdapter(EncryptingProperties props, IPasswordHandler passwordHandler){
		this(props);
		// Called only for its effect on PasswordContainer. The returned instance is discarded.
		PasswordContainer.getInstance(passwordHandler);
	}

	
	/**
	 * Adds IAdapterActionListener to encryption engine
	 * 
	 * @param listener IAdapterActionListener
	 */
	public void addActionListener(IAdapterActionListener listener) {
		encrypting.addActionListener(listener);
		setListener(listener);
	}


	
	/**
	 * Performs encryption for given input file into given output file by properties
	 * set in constructor
	 * 
	 * @param dataFile URI of input file
	 * @param signedDataFile URI of output file
	 * @return EncryptingResultWrapper structure describes encryption result
	 */
	public EncryptingResultWrapper encrypt(URI dataFile, URI signedDataFile) {
		// Input and output are set on the shared properties before every call, so a later call
		// never reuses the files of an earlier one.
		encrypting.encryptingProperties.setInputFile(dataFile);
		encrypting.encryptingProperties.setOutputFile(signedDataFile);
		// A fresh result wrapper per call keeps outcomes of earlier calls out of this result.
		encrypting.setResult(new EncryptingResultWrapper());
		return encrypting.encrypt(dataFile, signedDataFile);
	}

	
	/**
	 * Performs decryption for given input file into given output file by properties
	 * set in constructor
	 * 
	 * @param signedDataFile URI of input file
	 * @param dataFile URI of output file
	 * @return EncryptingResultWrapper structure describes decryption result
	 */
	public EncryptingResultWrapper decrypt(URI signedDataFile, URI dataFile) {
		// The roles are reversed here: the signed file is the input and the data file is the
		// output.
		encrypting.encryptingProperties.setInputFile(signedDataFile);
		encrypting.encryptingProperties.setOutputFile(dataFile);
		encrypting.setResult(new EncryptingResultWrapper());
		return encrypting.decrypt(signedDataFile, dataFile);
	}


}
