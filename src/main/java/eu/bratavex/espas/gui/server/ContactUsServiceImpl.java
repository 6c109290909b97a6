/*
 * A GWT RPC servlet that forwards a contact-form submission, together with a support address read
 * from the Spring context, to the EmailUtils bean.
 */
package eu.bratavex.espas.gui.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.ContactUsService;
import eu.bratavex.espas.gui.server.utils.EmailUtils;
import eu.bratavex.espas.gui.shared.ContactUsInfo;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The contact form: mails the user's message to the portal's support address (bean
 * espas.gui.support.email) through the bean emailUtils.
 */
public class ContactUsServiceImpl extends RemoteServiceServlet implements ContactUsService {

	private EmailUtils emailUtils = null;
	private String supportEmail = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Both beans are looked up once during init, and a missing bean makes getBean throw there.
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		emailUtils = (EmailUtils) context.getBean("emailUtils");
		supportEmail = (String) context.getBean("espas.gui.support.email");
	}

	@Override
	public void sendContactUsEmail(ContactUsInfo contactUsInfo) throws Exception {
		// Any exception from the mail call propagates out of this RPC method.
		emailUtils.sendContactUsEmail(contactUsInfo, supportEmail);
	}
}
