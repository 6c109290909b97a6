/*
 * Streams a prepared download result to the HTTP client. init fetches the "sosManager" bean from
 * the web application's Spring context; doGet reads requestId, userId and xsltName, picks a
 * content type from xsltName, and copies the stream the manager returns into the response. Any
 * failure is logged, and if nothing has been sent yet the response becomes a 500 with a plain-text
 * message.
 */
package eu.bratavex.espas.gui.server.download;

import eu.bratavex.espas.sos.client.SOSRequestServiceIF;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DataServlet extends HttpServlet {

	private static Logger logger = Logger.getLogger(DataServlet.class);

	private SOSRequestServiceIF sosRequestManager = null;

	@Override
	public void init() throws ServletException {
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		sosRequestManager = (SOSRequestServiceIF) context.getBean("sosManager");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {

			// get parameters from servlet request.

			String requestId = request.getParameter("requestId");
			String userId = request.getParameter("userId");
			String xsltName = request.getParameter("xsltName");
			
			// Set the content type the HttpServletResponse. The value is used in the header in the response.
			
			if (xsltName.equals("ascii_csv")) {
				response.setContentType("text/plain");
			} else if (xsltName.equals("sos_response")) {
				response.setContentType("application/xml");
			}
			
			// Set before getOutputStream is first used so the charset is part of the response
			// headers.
			response.setCharacterEncoding("UTF-8");
			InputStream in = sosRequestManager.getResponseStreamIn(requestId, xsltName, userId);
			try {
				IOUtils.copy(in, response.getOutputStream());
			} finally {
				// Runs in finally so the input stream is closed even when the copy fails partway.
				IOUtils.closeQuietly(in);
			}

		} catch (Exception e) {	
			logger.error("Exception", e);
			// Once the response is committed, headers and some body have already gone out and the
			// status cannot change, so the error is only logged.
			if (!response.isCommitted()) {
				// Drops any buffered, unsent body bytes so the error text does not follow partial
				// download data.
				response.resetBuffer();
				response.setContentType("text/plain");
				response.setStatus(500);
				response.getOutputStream().print("Internal server error");
			}
		}

	}

}
