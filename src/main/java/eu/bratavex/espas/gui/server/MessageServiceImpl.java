/*
 * A GWT RPC servlet for the home-page messages that passes each call to the MessageServiceCore
 * bean taken from the Spring context in init.
 */
package eu.bratavex.espas.gui.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.MessageService;
import eu.bratavex.espas.gui.shared.Message;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * News / announcements of the home page. Reads the bean espas.gui.messageServiceCore.
 */
public class MessageServiceImpl extends RemoteServiceServlet implements MessageService {

	private MessageServiceCore messageServiceCore = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		// Until init runs, messageServiceCore is null and every RPC method would throw
		// NullPointerException.
		messageServiceCore = (MessageServiceCore) context.getBean("espas.gui.messageServiceCore");
	}

	@Override
	public List<String> getValidMessages() {
		return messageServiceCore.getValidMessages();
	}

	@Override
	public List<Message> getMessages() {
		return messageServiceCore.getMessages();
	}

	@Override
	public void deleteMessages(List<String> messageIds) {
		// Each id is deleted by its own call, in list order; a RuntimeException from one stops the
		// loop with the earlier deletes already made.
		for (String messageId : messageIds) {
			messageServiceCore.deleteMessage(messageId);
		}
	}

	@Override
	public void insertMessage(Message newMessage) {
		messageServiceCore.insertMessage(newMessage);
	}

	@Override
	public void updateMessage(Message messageToUpdate) {
		messageServiceCore.updateMessage(messageToUpdate);
	}
}
