package eu.bratavex.espas.gui.server.utils;

import eu.bratavex.espas.gui.shared.ContactUsInfo;
import eu.bratavex.espas.gui.shared.User;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends the portal's mails through SMTP (settings mail.smtp.host, mail.smtp.port, mail.from). The
 * links in the mails point at the portal's address (setting espas.base.url).
 */
public class EmailUtils {
	private static Logger logger = Logger.getLogger(EmailUtils.class);

	private String smtpHost = null;
	private int smtpPort = 25;
	private String from = null;
	private String portalUrl = null;

	/**
	 * Mails the link that activates a newly registered account.
	 */
	public void sendActivationEmail(User user) throws MessagingException {
		String link = portalUrl + "/myAccount.html?email=" + encode(user.getEmail()) + "&activationId="
				+ encode(user.getActivationId()) + "#activate";
		send(user.getEmail(), "Portal account activation", "Dear " + user.getName() + ",\n\n"
				+ "thank you for registering with the portal. Please open the following link to activate your account:\n\n"
				+ link + "\n");
	}

	/**
	 * Mails the link that lets a user choose a new password.
	 *
	 * @param encryptedToken the reset token, encoded with Crypto
	 */
	public void sendResetPasswordEmail(User user, String encryptedToken) throws MessagingException {
		String link = portalUrl + "/myAccount.html?resetToken=" + encryptedToken + "#reset";
		send(user.getEmail(), "Portal password reset", "Dear " + user.getName() + ",\n\n"
				+ "a new password was requested for your portal account. Please open the following link to choose it:\n\n"
				+ link + "\n");
	}

	/**
	 * Mails a message of the contact form to the support address; replies go to its sender.
	 */
	public void sendContactUsEmail(ContactUsInfo info, String supportAddress) throws MessagingException {
		send(supportAddress, "[Portal contact] " + info.getSubject(), "From: " + info.getName() + " <" + info.getEmail()
				+ ">\n\n" + info.getMessage() + "\n");
	}

	public void sendDownloadUpdateEmail(User to, String subject, String text) {
		try {
			send(to.getEmail(), subject, "Dear " + to.getName() + ",\n\n" + text + "\n");
		} catch (MessagingException e) {
			logger.error("Failed to send the download update e-mail to " + to.getEmail(), e);
		}
	}

	private void send(String to, String subject, String text) throws MessagingException {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", smtpHost);
		properties.put("mail.smtp.port", String.valueOf(smtpPort));
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(from));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		message.setSubject(subject, "UTF-8");
		message.setText(text, "UTF-8");
		Transport.send(message);
	}

	private static String encode(String value) {
		try {
			return java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}
}
