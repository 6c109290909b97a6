package eu.bratavex.espas.gui.server.user;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.Crypto;
import eu.bratavex.espas.gui.client.UserService;
import eu.bratavex.espas.gui.server.utils.EmailUtils;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;
import eu.bratavex.espas.gui.shared.UserAccessException.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * User accounts: registration with activation by mail, log in, password reset by mail, profile and
 * the administration calls. Reads the beans espas.gui.userDAO and emailUtils.
 */
public class UserServiceImpl extends RemoteServiceServlet implements UserService {
	private static Logger logger = Logger.getLogger(UserServiceImpl.class);

	/**
	 * Hours a reset-password link stays valid.
	 */
	private static final int RESET_TOKEN_HOURS = 24;

	private UserDAO userDAO = null;
	private EmailUtils emailUtils = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		userDAO = (UserDAO) context.getBean("espas.gui.userDAO");
		emailUtils = (EmailUtils) context.getBean("emailUtils");
	}

	/**
	 * Stores the new (not yet activated) account and mails its activation link; if the mail fails,
	 * the account is removed again so that the user can register anew. The captcha fields are not
	 * checked.
	 */
	@Override
	public void insertUser(User user, String challengeField, String responseField) throws UserAccessException {
		user.setActivationId(RandomStringUtils.randomAlphanumeric(20));
		userDAO.insertUser(user);
		try {
			emailUtils.sendActivationEmail(user);
		} catch (MessagingException e) {
			logger.error("Failed to send the activation e-mail to " + user.getEmail(), e);
			userDAO.deleteUsers(Collections.singletonList(user.getEmail()));
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}

	@Override
	public User getUserById(String userId, String password) throws UserAccessException {
		return userDAO.getUserById(userId, password);
	}

	@Override
	public User getUserById(String userId) throws UserAccessException {
		return userDAO.getUserById(userId);
	}

	@Override
	public void updateUser(User user) throws UserAccessException {
		userDAO.updateUser(user);
	}

	@Override
	public User activateUser(User user) throws UserAccessException {
		return userDAO.activateUser(user);
	}

	/**
	 * Stores a reset token "email::random::expiry (yyyy-MM-dd HH:mm:ss)" for the user and mails the
	 * link holding it (encoded with Crypto); the reset page checks it against the stored one.
	 */
	@Override
	public void resetPassword(User user, String oldPassword, String newPassword) throws UserAccessException {
		User stored = userDAO.getUserById(user.getEmail());
		Date expiry = new Date(System.currentTimeMillis() + RESET_TOKEN_HOURS * 3600 * 1000L);
		String token = stored.getEmail() + "::" + RandomStringUtils.randomAlphanumeric(20) + "::"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiry);
		userDAO.updateResetToken(stored.getEmail(), token);
		try {
			emailUtils.sendResetPasswordEmail(stored, Crypto.encrypt(token));
		} catch (MessagingException e) {
			logger.error("Failed to send the reset password e-mail to " + stored.getEmail(), e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}

	/**
	 * No captcha is used.
	 */
	@Override
	public String getPublicCaptchaKey() {
		return null;
	}

	@Override
	public void updateUserPassword(String userId, String password) throws UserAccessException {
		userDAO.updateUserPassword(userId, password);
	}

	@Override
	public List<User> getUsers() throws UserAccessException {
		return userDAO.getUsers();
	}

	@Override
	public void activateUsers(List<String> userIds) throws UserAccessException {
		userDAO.activateUsers(userIds);
	}

	@Override
	public void deactivateUsers(List<String> userIds) throws UserAccessException {
		userDAO.deactivateUsers(userIds);
	}

	@Override
	public void deleteUsers(List<String> userIds) throws UserAccessException {
		userDAO.deleteUsers(userIds);
	}

	@Override
	public void addRoleToUser(String userId, String roleName) throws UserAccessException {
		userDAO.addRoleToUser(userId, roleName);
	}

	@Override
	public void removeRoleFromUser(String userId, String roleName) throws UserAccessException {
		userDAO.removeRoleFromUser(userId, roleName);
	}

	@Override
	public void denyDataProviderRoleToUser(String applicationUserId) throws UserAccessException {
		userDAO.denyDataProviderRoleToUser(applicationUserId);
	}

	@Override
	public List<String> getDataProviderUsersEmails() throws UserAccessException {
		return userDAO.getDataProviderUsersEmails();
	}

	@Override
	public List<User> getDataProviderUsers() {
		return userDAO.getDataProviderUsers();
	}
}
