package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.ContactUsInfo;

/**
 * This must mirror ContactUsService: same method names and parameters, void return, plus a
 * trailing callback. A mismatch fails GWT compilation.
 */
public interface ContactUsServiceAsync {
	void sendContactUsEmail(ContactUsInfo contactUsInfo, AsyncCallback<Void> callback);

	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		private static ContactUsServiceAsync instance; 
     
		/**
		 * Builds the proxy on the first call and returns that same proxy afterwards. There is no
		 * locking because browser code runs on one thread.
		 */
		public static final ContactUsServiceAsync getInstance(){ 
			if ( instance == null ) {
				instance = (ContactUsServiceAsync) GWT.create( ContactUsService.class );
			}
			return instance; 
		} 
     
		private Util() { 
			// Utility class should not be instantiated 
		} 
	} 	
}
