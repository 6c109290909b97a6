/*
 * Declares the GWT RPC contract for messages, served at messageService relative to the module base
 * URL. Deletion takes a list of ids, so one call removes several messages.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.Message;

import java.util.List;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("messageService")
public interface MessageService extends RemoteService {

	List<String> getValidMessages();
	List<Message> getMessages();
	void deleteMessages(List<String> messageIds);
	void insertMessage(Message newMessage);
	void updateMessage(Message messageToUpdate);

}
