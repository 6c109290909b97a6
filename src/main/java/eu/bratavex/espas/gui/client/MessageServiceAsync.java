/*
 * Async GWT RPC view of a message service. Each call returns at once and delivers its result or
 * failure to the callback, and Void callbacks get null on success.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.Message;

import java.util.List;

/**
 * The async counterpart of <code>MessageService</code>.
 */
public interface MessageServiceAsync {

	void getValidMessages(AsyncCallback<List<String>> callback);
	void getMessages(AsyncCallback<List<Message>> callback);
	void deleteMessages(List<String> messageIds, AsyncCallback<Void> callback);
	void insertMessage(Message newMessage, AsyncCallback<Void> callback);
	void updateMessage(Message messageToUpdate, AsyncCallback<Void> callback);
}
