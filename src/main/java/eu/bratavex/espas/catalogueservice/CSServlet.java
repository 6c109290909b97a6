/*
 * Serves catalogue requests over HTTP. It reads the query parameters and fills in defaults for the
 * paging values and the request id, then sends GetRecords or GetRecordById to the injected
 * CSWService, which writes XML straight into the response writer. The csw field starts null and is
 * only set through setCsw, so it must be injected before either of those requests arrives. Any
 * exception thrown along the way is caught at the end of handleRequest and turned into a status
 * 500 plain-text response. This covers unsupported or unknown request names and paging values that
 * don't parse as numbers.
 */
package eu.bratavex.espas.catalogueservice;

import eu.bratavex.miscutils.datetime.DateUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.HttpRequestHandler;

/**
 * CSServlet
 * 
 * This class exposes the CSW2 service.
 */
public class CSServlet implements HttpRequestHandler {

	private Logger logger = Logger.getLogger(CSServlet.class);
	
	private CSWService csw = null;
	
	public static void main(String[] args) {
		System.out.println( DateUtils.now_ISO8601());
		System.out.println( new DateUtils().parse("2010-07-08T18:45:31+0300") );
	}
	
	// FIXME: Use an error manager to format the error message
	// FIXME: Don't send the stacktrace to the requestor (only in DEBUG)
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		try {
			String service = req.getParameter("service");
			String typeName = req.getParameter("typeName");
			String request = req.getParameter("request");
			String startPosition = req.getParameter("startPosition");
			String maxRecords = req.getParameter("maxRecords");
			String requestId = req.getParameter("requestId");
			String constraintlanguage = req.getParameter("constraintlanguage");
			// getParameter matches names exactly, so the filter and record id must be sent as
			// "Constraint" and "Id" with capitals, while the other parameters are lowercase.
			String constraint = req.getParameter("Constraint");
			String id = req.getParameter("Id");
			
			logger.debug(new StringBuilder("service [").append(service).append("]").toString());
			logger.debug(new StringBuilder("typeName [").append(typeName).append("]").toString());
			logger.debug(new StringBuilder("request [").append(request).append("]").toString());
			logger.debug(new StringBuilder("requestId [").append(requestId).append("]").toString());
			logger.debug(new StringBuilder("startPosition [").append(startPosition).append("]").toString());
			logger.debug(new StringBuilder("maxRecords [").append(maxRecords).append("]").toString());
			logger.debug(new StringBuilder("constraintlanguage [").append(constraintlanguage).append("]").toString());
			logger.debug(new StringBuilder("Constraint [").append(constraint).append("]").toString());
			logger.debug(new StringBuilder("Id [").append(id).append("]").toString());
			
			validateRequest( service, request, typeName );
			// The defaults stay strings and are only parsed in getRecords. A value such as "abc"
			// therefore fails there with a NumberFormatException, which ends in the 500 response.
			if( startPosition == null )
				startPosition = "1";
			if( maxRecords == null )
				maxRecords = "10";

			// A missing id becomes the current time in milliseconds, for example "1278603931000".
			// CSWService echoes any id back in the requestId attribute unless it is "default".
			if( requestId == null )
				requestId = Long.toString( new Date().getTime() );
			
			
			// With no request parameter, nothing is written and the response keeps its default
			// status and empty body.
			if(request != null){
				// The content type and encoding are set before getWriter is called, because the
				// writer takes its encoding from them at the moment it is obtained.
				resp.setContentType("application/xml"); // Needed to return correctly formatted XML
				resp.setCharacterEncoding("UTF-8");
				if( request.equals("GetRecords") ) {
					getRecords(resp.getWriter(), constraintlanguage, constraint, startPosition, maxRecords, requestId);
				} else if( request.equals("GetRecordById") ) {
					getRecord( resp.getWriter(), id);
				} else if( request.equals("DescribeRecord") ) {
					throw new UnsupportedOperationException("Method " + request + " not yet implemented");
				} else if( request.equals("GetCapabilities") ) {
					throw new UnsupportedOperationException("Method " + request + " not yet implemented");
				} else {
					throw new Exception("Invalid request: " + request);
				}
			}

		} catch (Exception e) {
			// This catch is the single error path for validation, parsing, the service calls and
			// the branches above that throw.
			resp.setContentType("text/plain");
			resp.setStatus(500);
			e.printStackTrace(resp.getWriter());
		}
		
	
	}

	
	/**
	 * Validates the request
	 * @param service
	 * @param request
	 * @param typeName
	 * @throws Exception
	 */
	private void validateRequest(String service, String request, String typeName) throws Exception {
	}

	private void getRecord(PrintWriter pw, String id) {
		csw.getRecord(pw, id);		
	}
	
	/**
	 * Integer.parseInt runs here, so malformed paging values propagate to handleRequest's catch
	 * rather than reaching CSWService.
	 */
	private void getRecords( PrintWriter pw, String constraintlanguage, String constraint, String startPosition, String maxRecords, String requestId )  throws Exception {
		csw.getRecords(pw, constraintlanguage, constraint, Integer.parseInt(startPosition), Integer.parseInt(maxRecords), requestId );
	}

	

	/**
	 * @return the csw
	 */
	public CSWService getCsw() {
		return csw;
	}

	/**
	 * @param csw the csw to set
	 */
	public void setCsw(CSWService csw) {
		this.csw = csw;
	}

}
