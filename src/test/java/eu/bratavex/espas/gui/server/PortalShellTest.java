/*
 * Drives the user and message RPC services end to end. A class-wide setup starts a GreenMail SMTP
 * server on a free loopback port and points the mail.smtp system properties at it. It then builds
 * the Spring web context and initialises both servlets against that context. Tests register
 * accounts, pull the activation or reset link out of the captured mail with lastMailTo and
 * parameter, and pass its values back to the services. Each registered address goes into the users
 * list, and deleteUsers removes those accounts after every test.
 */
package eu.bratavex.espas.gui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import eu.bratavex.espas.gui.client.Crypto;
import eu.bratavex.espas.gui.server.user.UserServiceImpl;
import eu.bratavex.espas.gui.server.utils.EmailUtils;
import eu.bratavex.espas.gui.shared.Message;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;
import eu.bratavex.espas.gui.shared.UserAccessException.ErrorCode;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The RPC servlets userAccess and messageService as web.xml starts them, over spring/portal.xml, the
 * test database and a GreenMail SMTP server on a free loopback port.
 */
public class PortalShellTest {

	private static GreenMail greenMail;
	private static XmlWebApplicationContext context;
	private static UserServiceImpl userService;
	private static MessageServiceImpl messageService;
	/**
	 * Addresses registered by the running test. JUnit creates a new instance for each test, so the
	 * list starts empty and deleteUsers only removes that test's accounts.
	 */
	private final List<String> users = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Port 0 lets the operating system choose a free port. The socket closes at the end of the
		// try, so GreenMail can bind the same number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// Set before the context is refreshed, so any bean that reads these properties while
		// starting sees the capture server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));

		MockServletContext servletContext = new MockServletContext();
		context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocations("classpath:spring/espas-base.xml", "classpath:spring/portal.xml");
		context.refresh();
		// Stored under the root-context attribute before the servlets are initialised; Spring's
		// WebApplicationContextUtils looks up the root context there.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		userService = new UserServiceImpl();
		userService.init(new MockServletConfig(servletContext, "userAccess"));
		messageService = new MessageServiceImpl();
		messageService.init(new MockServletConfig(servletContext, "messageService"));
	}

	@AfterClass
	public static void stop() {
		// The mail properties are cleared so that later test classes in the same JVM do not
		// inherit this port.
		context.close();
		greenMail.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	@After
	public void deleteUsers() throws Exception {
		// Skipped when the test registered nobody, as in the message test, so deleteUsers never
		// gets an empty list.
		if (!users.isEmpty()) {
			userService.deleteUsers(users);
		}
	}

	@Test
	public void registerActivateAndLogIn() throws Exception {
		String email = register("secret1");
		String link = lastMailTo(email, "Portal account activation");
		// The link must lead to the My Account page with the e-mail as a query parameter and end
		// in the activate fragment.
		assertTrue(link, link.contains("/myAccount.html?email="));
		assertTrue(link, link.endsWith("#activate"));

		User activation = new User();
		// The e-mail is taken from the link and may be URL-encoded, so it is decoded first. The
		// activation id is passed exactly as extracted.
		activation.setEmail(URLDecoder.decode(parameter(link, "email"), "UTF-8"));
		activation.setActivationId(parameter(link, "activationId"));
		assertTrue(userService.activateUser(activation).isActivated());

		// The two-argument getUserById is the password login.
		User user = userService.getUserById(email, "secret1");
		assertEquals("Test User", user.getName());
		assertEquals(Arrays.asList("user"), user.getRoles());
		// the currentUser cookie holds Crypto.encrypt(email); pages log in with it again
		assertEquals(email, userService.getUserById(Crypto.decrypt(Crypto.encrypt(email))).getEmail());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The address is set directly from register's return value, not read back from the link.
		String email = register("secret1");
		String link = lastMailTo(email, "Portal account activation");
		User activation = new User();
		activation.setEmail(email);
		activation.setActivationId(parameter(link, "activationId"));
		userService.activateUser(activation);

		// A wrong password on an active account and an unknown address must give different error
		// codes.
		assertError(ErrorCode.INVALID_PASSWORD, email, "secret2");
		assertError(ErrorCode.INVALID_USERNAME, "nobody-" + email, "secret1");
	}

	@Test
	public void notActivatedAccountIsRefused() throws Exception {
		String email = register("secret1");
		// Before activation, even the right password is refused.
		assertError(ErrorCode.NOT_ACTIVATED, email, "secret1");

		User activation = new User();
		activation.setEmail(email);
		activation.setActivationId("wrong");
		try {
			userService.activateUser(activation);
			fail("activated with a wrong activation id");
		} catch (UserAccessException e) {
			assertEquals(ErrorCode.ACTIVATION_ERROR, e.getErrorCode());
		}
		// The failed activation must leave the account inactive.
		assertError(ErrorCode.NOT_ACTIVATED, email, "secret1");

		User again = new User();
		again.setEmail(email);
		again.setPlainPassword("other");
		try {
			// The same e-mail is refused a second time, even with a different password and while
			// the first account is still inactive.
			userService.insertUser(again, "", "");
			fail("registered the same e-mail twice");
		} catch (UserAccessException e) {
			assertEquals(ErrorCode.USER_ALREADY_EXISTS, e.getErrorCode());
		}
	}

	@Test
	public void failedActivationMailLeavesNoAccount() throws Exception {
		// Built by hand instead of through register, so the address is in users before insertUser,
		// which is expected to fail. Any row that was partly stored is still deleted after the
		// test.
		String email = "shell-" + System.nanoTime() + "@example.org";
		User user = new User();
		user.setEmail(email);
		user.setName("Test User");
		user.setPlainPassword("secret1");
		users.add(email);
		EmailUtils emailUtils = context.getBean("emailUtils", EmailUtils.class);
		// This socket is opened and closed at once, so nothing listens on its port and sending the
		// activation mail cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			emailUtils.setSmtpPort(closed.getLocalPort());
		}
		try {
			userService.insertUser(user, "", "");
			fail("registered without an activation mail");
		} catch (UserAccessException e) {
			// A failed mail is reported as SQL_ERROR, and the account is not kept: the second
			// insertUser below succeeds instead of raising USER_ALREADY_EXISTS.
			assertEquals(ErrorCode.SQL_ERROR, e.getErrorCode());
		} finally {
			// Restored in finally because emailUtils is a shared bean of the class-wide context;
			// later tests depend on its port.
			emailUtils.setSmtpPort(greenMail.getSmtp().getPort());
		}
		// the user registers again and gets the mail
		userService.insertUser(user, "", "");
		// lastMailTo fails the test if no activation mail reached the address.
		lastMailTo(email, "Portal account activation");
	}

	/**
	 * The reset link carries Crypto.encrypt("email::random::expiry"); the reset page decrypts it,
	 * compares it with the stored token and parses the expiry (UserEntrypoint.passwordReset).
	 */
	@Test
	public void resetTokenRoundTrip() throws Exception {
		String email = register("secret1");
		User request = new User();
		request.setEmail(email);
		userService.resetPassword(request, "", "");

		String link = lastMailTo(email, "Portal password reset");
		assertTrue(link, link.endsWith("#reset"));
		String token = Crypto.decrypt(parameter(link, "resetToken"));
		String[] parts = token.split("::");
		assertEquals(3, parts.length);
		assertEquals(email, parts[0]);
		User user = userService.getUserById(parts[0]);
		// The account stores the decrypted form of the token, so it must equal the plain text
		// recovered from the link.
		assertEquals(token, user.getResetToken());
		// The expiry part uses the pattern yyyy-MM-dd HH:mm:ss, is read in the default time zone,
		// and must lie in the future.
		assertTrue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(parts[2]).after(new Date()));

		userService.updateUserPassword(email, "secret3");
		User activation = new User();
		activation.setEmail(email);
		// The activation id stored on the account is sent back so the account is active again
		// before the new password is tried.
		activation.setActivationId(user.getActivationId());
		userService.activateUser(activation);
		assertEquals(email, userService.getUserById(email, "secret3").getEmail());

		User unknown = new User();
		unknown.setEmail("nobody-" + email);
		try {
			userService.resetPassword(unknown, "", "");
			fail("reset the password of an unknown user");
		} catch (UserAccessException e) {
			// An unknown address gives INVALID_USERNAME, the same code as a login with an unknown
			// name.
			assertEquals(ErrorCode.INVALID_USERNAME, e.getErrorCode());
		}
		// Text that is not a token decrypts to null rather than throwing.
		assertEquals(null, Crypto.decrypt("not a token"));
	}

	@Test
	public void onlyValidMessagesAreShown() throws Exception {
		long now = System.currentTimeMillis();
		long day = 24 * 3600 * 1000L;
		String tag = "shell-test-" + now;
		// Four messages share a unique tag. The first is valid from yesterday to tomorrow, the
		// second has no dates, the third ended a day ago, and the fourth starts tomorrow. Only the
		// first two may count as valid, which shows that a null bound is treated as open.
		messageService.insertMessage(message(tag + " current", new Date(now - day), new Date(now + day)));
		messageService.insertMessage(message(tag + " open", null, null));
		messageService.insertMessage(message(tag + " expired", new Date(now - 2 * day), new Date(now - day)));
		messageService.insertMessage(message(tag + " future", new Date(now + day), null));
		try {
			List<String> valid = new ArrayList<String>();
			for (String text : messageService.getValidMessages()) {
				// Other messages in the table are ignored by filtering on the tag.
				if (text.startsWith(tag)) {
					valid.add(text);
				}
			}
			assertEquals(2, valid.size());
			assertTrue(valid.contains(tag + " current"));
			assertTrue(valid.contains(tag + " open"));
		} finally {
			// Cleanup runs in finally so the tagged rows are removed even when an assertion above
			// fails. Finding all four also checks that each insertMessage stored its row.
			List<String> ids = new ArrayList<String>();
			for (Message message : messageService.getMessages()) {
				if (message.getMessage().startsWith(tag)) {
					ids.add(message.getId());
				}
			}
			assertEquals(4, ids.size());
			messageService.deleteMessages(ids);
		}
		// No tagged message may remain after deleteMessages.
		for (Message message : messageService.getMessages()) {
			assertFalse(message.getMessage().startsWith(tag));
		}
	}

	private String register(String password) throws Exception {
		// System.nanoTime gives each call a fresh address, so registrations do not collide with
		// one another.
		String email = "shell-" + System.nanoTime() + "@example.org";
		User user = new User();
		user.setEmail(email);
		user.setName("Test User");
		user.setPlainPassword(password);
		user.setIntendedUseOfData("academic");
		userService.insertUser(user, "", "");
		// Recorded only after insertUser returns, so a registration that fails here leaves nothing
		// to delete.
		users.add(email);
		return email;
	}

	/**
	 * Expects the password login to throw UserAccessException with exactly this code; a successful
	 * login fails the test.
	 */
	private void assertError(ErrorCode expected, String email, String password) {
		try {
			userService.getUserById(email, password);
			fail("logged in: " + email);
		} catch (UserAccessException e) {
			assertEquals(expected, e.getErrorCode());
		}
	}

	/**
	 * @return the portal link in the last mail to the address with that subject
	 */
	private static String lastMailTo(String email, String subject) throws Exception {
		MimeMessage found = null;
		// Every captured mail is scanned and the last match wins, so after a repeated registration
		// the newest mail is used. Only the first recipient is compared.
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			if (message.getAllRecipients()[0].toString().equals(email) && message.getSubject().equals(subject)) {
				found = message;
			}
		}
		assertTrue("no mail '" + subject + "' to " + email, found != null);
		// The content is cast to String, so the mail must be a single-part text mail. The first
		// run of non-space characters starting with http is taken as the link.
		Matcher matcher = Pattern.compile("http\\S+").matcher((String) found.getContent());
		assertTrue(matcher.find());
		return matcher.group();
	}

	private static String parameter(String link, String name) {
		// Captures the value up to the next & or # and leaves it URL-encoded. For example, with
		// ...?email=E&activationId=X#activate and the name activationId, the result is X.
		Matcher matcher = Pattern.compile("[?&]" + name + "=([^&#]*)").matcher(link);
		assertTrue(link, matcher.find());
		return matcher.group(1);
	}

	/**
	 * A null date leaves that side of the validity window unset.
	 */
	private static Message message(String text, Date from, Date to) {
		Message message = new Message();
		message.setMessage(text);
		message.setValidFrom(from);
		message.setValidTo(to);
		return message;
	}
}
