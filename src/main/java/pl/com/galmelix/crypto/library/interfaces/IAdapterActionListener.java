package pl.com.galmelix.crypto.library.interfaces;

/**
 * Interfejs obs³ugi akcji adapterów.
 * 
 */
public interface IAdapterActionListener {

	/**
	 * Action ids passed to beginAction and endAction. SigningAdapter reports only PROCESS.
	 */
	int TIMESTAMPING = 0;
	
	int SIGNING = 1;

	int FILESAVING = 2;
	
	int VERIFYING = 3;
	
	int VERIFYING_CHAIN = 4;
		
	/**
	 * PROCESS brackets a whole createSignature call in the signing adapter.
	 */
	int PROCESS = 5;
	
	int DATA_EXPORT = 6;
	
	int VERIFYING_TIMESTAMP = 7;	
	
	/**
	 * Metoda jest wywo³ywana w momencie rozpoczynania akcji adaptera.
	 * 
	 * @param action
	 *            Id akcji.
	 */
	void beginAction(int action);

	/**
	 * Metoda jest wywo³ywana w momencie zakoñczenia akcji adaptera.
	 * 
	 * @param action
	 *            Id akcji.
	 */
	void endAction(int action);

}
