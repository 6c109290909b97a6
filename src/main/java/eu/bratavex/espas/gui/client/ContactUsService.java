package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.ContactUsInfo;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("contactUsService")
public interface ContactUsService extends RemoteService {
	/**
	 * Any exception thrown on the server reaches the client through the async callback's
	 * onFailure, not as a thrown exception.
	 */
	void sendContactUsEmail(ContactUsInfo contactUsInfo) throws Exception;
}
