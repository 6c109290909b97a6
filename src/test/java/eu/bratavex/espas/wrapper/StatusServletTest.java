/*
 * Builds the wrapper's Spring context with db.url pointing at a loopback port where nothing
 * listens. It then calls the status bean for a GET of /status and checks that the page reports the
 * IS connection as OK, the database connection as ERROR, and still ends with the closing table and
 * html tags. The earlier db.url is put back afterwards.
 */
package eu.bratavex.espas.wrapper;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.HttpRequestHandler;

/**
 * The status page bean of spring/wrapper.xml with the database out of reach (db.url pointing at a
 * loopback port where nothing listens).
 */
public class StatusServletTest {

	@Test
	public void databaseDownShowsError() throws Exception {
		int freePort;
		// Port 0 asks the operating system for a free port; the socket is closed when the try
		// block ends, so nothing listens there once the context tries to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		String dbUrl = System.getProperty("db.url");
		// Set before the context is built so that the context picks up this URL.
		System.setProperty("db.url", "jdbc:postgresql://127.0.0.1:" + freePort + "/dnet_espas_test");
		GenericXmlApplicationContext context = null;
		try {
			context = new GenericXmlApplicationContext("classpath:localdm-test.xml");
			MockHttpServletResponse response = new MockHttpServletResponse();
			context.getBean("wrapperStatus", HttpRequestHandler.class).handleRequest(new MockHttpServletRequest("GET", "/status"), response);

			String page = response.getContentAsString();
			assertTrue(page, page.contains("<tr><th>connection with IS</th><td bgcolor='lightgreen'>OK</td></tr>"));
			assertTrue(page, page.contains("<tr><th>connection with DB</th><td bgcolor='red'>ERROR</td></tr>"));
			assertTrue(page, page.endsWith("</table></body></html>"));
		} finally {
			// The context stays null if building it threw, and then there is nothing to close.
			if (context != null) {
				context.close();
			}
			// System properties last for the whole JVM, so the earlier value is restored, or the
			// property removed, to keep later tests from seeing the unreachable URL.
			if (dbUrl != null) {
				System.setProperty("db.url", dbUrl);
			} else {
				System.clearProperty("db.url");
			}
		}
	}
}
