/*
 * Carries a token error code and a Polish message, built either from the IAIK wrapper's
 * PKCS11Exception or from one of the CKR_ names below. getMessage is overridden to return the
 * message field, so the text chosen by translateErrorMessage or setMessage replaces the one passed
 * to super. getCode adds 3200 to the error code to give an application-wide number.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

public class ProviderException extends Exception {

	private static final long serialVersionUID = -1496183010847598654L;
	public static final String CKR_PIN_INVALID = "CKR_PIN_INVALID";
	public static final String CKR_SLOT_ID_INVALID = "CKR_SLOT_ID_INVALID";
	public static final String CKR_TOKEN_NOT_PRESENT = "CKR_TOKEN_NOT_PRESENT";
	public static final String CKR_DEVICE_ERROR = "CKR_DEVICE_ERROR";
	public static final String CKR_PIN_EXPIRED = "CKR_PIN_EXPIRED";
	public static final String CKR_PIN_LOCKED = "CKR_PIN_LOCKED";
	private final int PKCS_CONST = 3200;
	
	/**
	 * Looks up a message for a code without changing this exception; 0xA0 and 0xA1 share one text,
	 * 0xE0 has another, and any other code gives null.
	 */
	public String translateMessage(long errorCode){
		switch((int) errorCode){
			case 0xA1:{
				return "Nieprawidłowe hasło";
			}
			case 0xA0:{
				return "Nieprawidłowe hasło";
			}
			case 0xE0:{
				return "Brak karty w czytniku";
			}	
			default:{
				return null;
			}
		}
	}
	
	private long errorCode;
	private String message="";

	
	/**
	 * @return the errorCode
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * For CKR_PIN_INVALID (0xA1, which is 161) the result is 3361.
	 */
	public int getCode(){
		
		return ((int)this.errorCode) + PKCS_CONST;
	}
	
	
	
	

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the message
	 */
	@Override
	public String getMessage() {
		return message;
	}
	
 	
	public void translateErrorMessage(PKCS11Exception e){
		// Codes without a Polish text keep the wrapper's own message.
		switch((int) e.getErrorCode()){
			case 0xA1:{
				this.setMessage("Nieprawidłowy PIN");
				break;
			}
			case 0xE0:{
				this.setMessage("Brak karty w czytniku");
				break;				
			}
			case 0x3:{
				this.setMessage("Nieprawidłowy slot");
				break;								
			}
			case 0xA3:{
				this.setMessage("Skończyła się ważność PIN'u");
				break;								
			}
			case 0xA4:{
				this.setMessage("PIN zablokowany");
				break;								
			}
			default:{
				this.setMessage(e.getMessage());
			}
		}
	}
	
	public ProviderException(PKCS11Exception e) {
		super(e.getMessage());
		this.setErrorCode(e.getErrorCode());		
		translateErrorMessage(e);
	}
	
	/**
	 * Each CKR_ name gets its PKCS#11 code; any other text gets 0x80000000, and a null text leaves
	 * the code at 0.
	 */
	public ProviderException(String krmsg) {
		super(krmsg);
		
		this.setMessage(krmsg);
		if(krmsg!=null){
			if(krmsg.equals(ProviderException.CKR_PIN_INVALID)){
				this.setErrorCode(0xA1L);
			} else if(krmsg.equals(ProviderException.CKR_SLOT_ID_INVALID)){
				this.setErrorCode(0x3L);
			} else if(krmsg.equals(ProviderException.CKR_TOKEN_NOT_PRESENT)){
				this.setErrorCode(0xE0L);
			} else if(krmsg.equals(ProviderException.CKR_DEVICE_ERROR)){
				this.setErrorCode(0x30L);
			} else if(krmsg.equals(ProviderException.CKR_PIN_EXPIRED)){
				this.setErrorCode(0xA3L);
			} else if(krmsg.equals(ProviderException.CKR_PIN_LOCKED)){
				this.setErrorCode(0xA4L);
			} else
				this.setErrorCode(0x80000000L);
		}
		
	}
}
