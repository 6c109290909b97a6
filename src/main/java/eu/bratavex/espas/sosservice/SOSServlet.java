/*
 * Answers SOS GetResult and GetResultTemplate requests, the only two operations it serves, by
 * reading the query parameters, checking them and handing them to the injected SOSWService, which
 * writes XML to the response. handleRequest gathers parameters into a map per operation.
 * validateParameters rejects bad values and rewrites the offering in place before delegation. Any
 * OwsException thrown along the way becomes the response status and body; other failures become a
 * bare 500. setSos must be called before any request reaches getResult or getResultTemplate.
 */
package eu.bratavex.espas.sosservice;

import eu.bratavex.espas.exception.OwsException;
import eu.bratavex.espas.exception.OwsExceptionCode;
import eu.bratavex.miscutils.datetime.DateUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.HttpRequestHandler;

public class SOSServlet implements HttpRequestHandler {

	/**
	 * Prints the current time in ISO 8601 form and a parsed sample timestamp to standard output.
	 */
	private final Logger logger = Logger.getLogger(SOSServlet.class);
	/**
	 * Stays null until setSos injects it; every request that passes validation dereferences it.
	 */
	private SOSWService sos = null;

	public static void main(String[] args) {
		System.out.println(DateUtils.now_ISO8601());
		System.out.println((new DateUtils()).parse("2010-07-08T18:45:31+0300"));
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		try {

			String service = req.getParameter("service");
			String version = req.getParameter("version");
			String request = req.getParameter("request");
			String offering = req.getParameter("offering");
			String observedProperty = req.getParameter("observedProperty");
			String temporalFilter = req.getParameter("temporalFilter");
			String spatialFilter = req.getParameter("spatialFilter");
			String featureOfInterest = req.getParameter("featureOfInterest");
			String namespaces = req.getParameter("namespaces");
			String xmlWrapper = req.getParameter("xmlWrapper");

			logger.debug("[ temporalFilter ] -> " + temporalFilter);
			logger.debug("[ spatialFilter ] -> " + spatialFilter);
			logger.debug("[ featureOfInterest ] -> " + featureOfInterest);
			logger.debug("[ namespaces ] -> " + namespaces);
			logger.debug("[ xmlWrapper ] -> " + xmlWrapper);

			// A missing version defaults to 2.0.0; other values are passed on unchecked.
			if (version == null) {
				version = "2.0.0";
			}

			validateRequest(service, request, version);

			// A request without a request parameter gets no content type, status or body set here.
			if (request != null) {

				// Set Content Type for response
				resp.setContentType("application/xml");
				// Set Encoding for response
				resp.setCharacterEncoding("UTF-8");

				// GetCapabilities is recognised but answered with the same not-supported error as
				// an unknown operation.
				if (request.equals("GetCapabilities")) {
					throw new OwsException(request, OwsExceptionCode.OPERATION_NOT_SUPPORTED);
				} else if (request.equals("GetResultTemplate")) {

					// Parameters absent from the query are stored as null, which
					// validateParameters reports as missing for offering and observedProperty.
					Map<String, String> parameters = new HashMap<>();
					parameters.put("temporalFilter", temporalFilter);
					parameters.put("namespaces", namespaces);
					parameters.put("offering", offering);
					parameters.put("observedProperty", observedProperty);

					validateParameters(parameters);
					getResultTemplate(resp.getWriter(), parameters);

				} else if (request.equals("GetResult")) {

					Map<String, String> parameters = new HashMap<>();
					parameters.put("offering", offering);
					parameters.put("observedProperty", observedProperty);
					parameters.put("temporalFilter", temporalFilter);
					parameters.put("spatialFilter", spatialFilter);
					parameters.put("featureOfInterest", featureOfInterest);
					parameters.put("namespaces", namespaces);
					parameters.put("xmlWrapper", xmlWrapper);

					validateParameters(parameters);
					getResult(resp.getWriter(), parameters);

				} else {
					throw new OwsException(request, OwsExceptionCode.OPERATION_NOT_SUPPORTED);
				}
			}
		} catch (OwsException e) {
			// Content type was already set to XML above, so an OWS error body goes out as
			// application/xml with the exception's own status.
			resp.setStatus(e.getStatus());
			resp.getWriter().append(e.getMessage());
		} catch (Exception e) {
			// Unexpected failures are only logged; the client gets a plain-text 500 with no body.
			resp.setContentType("text/plain");
			resp.setStatus(500);
			logger.error("Exception at Servlet", e);
		}
	}

	/**
	 * Checks every entry and collects one error code per key, so a single OwsException reports all
	 * bad parameters at once. On success the map may have been changed: offering is replaced by
	 * its normalised short form.
	 */
	private void validateParameters(Map<String, String> parameters) throws OwsException {
		Pattern pattern;
		Map<String, OwsExceptionCode> exceptions = new HashMap<>();

		for (String key : parameters.keySet()) {

			String value = parameters.get(key);

			// These keys are optional, so null skips them; an empty string still fails below.
			if ((key.equals("temporalFilter") || key.equals("spatialFilter") || key.equals("featureOfInterest") || key.equals("namespaces") || key.equals("xmlWrapper"))
					&& value == null) {
				// value is not mandatory for specific keys
				continue;
			}

			if (parameters.get(key) == null) {
				exceptions.put(key, OwsExceptionCode.MISSING_PARAMETER);
			} else if (parameters.get(key).isEmpty()) {
				exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
			} else if (key.equals("offering")) {
				String offering = parameters.get("offering");
				// The offering must have the shape of an http or https URL, optionally ending in a
				// #fragment.
				if (!offering.matches("(http(?:s)?\\:\\/\\/[a-zA-Z0-9\\-]+(?:\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,6}(?:\\/?|(?:\\/[\\w\\-]+)*)(?:\\/?|\\/\\w+\\.[a-zA-Z]{2,4}(?:\\?[\\w]+\\=[\\w\\-]+)?)?(?:\\&[\\w]+\\=[\\w\\-]+)*(#?([a-zA-Z0-9\\-\\_]+))?)")) {
					exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
				} else {
					try {
						String finalOffering = "";

						// For an offering ending in acquisition/ns/loc/3#cap, the groups are
						// acquisition, ns, loc and 3, and the fragment adds cap, giving
						// acquisition/ns/loc/3/cap.
						pattern = Pattern.compile("(compositeProcess|acquisition|computation)/(.*?)/(.*?)/([0-9]+)");
						Pattern capabilityPattern = Pattern.compile(".*\\#(.*?)$");

						Matcher processMatcher = pattern.matcher(offering);
						Matcher capabilityMatcher = capabilityPattern.matcher(offering);

						if (processMatcher.find()) {
							String process = processMatcher.group(1);
							String namespace = processMatcher.group(2);
							String localID = processMatcher.group(3);
							String version = processMatcher.group(4);

							finalOffering = process + "/" + namespace + "/" + localID + "/" + version;

							if (capabilityMatcher.find()) {
								finalOffering += "/" + capabilityMatcher.group(1);
							}
						} else {
							// No process path in the URL marks it invalid, and the offering is
							// then overwritten with an empty string.
							exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
						}

						parameters.put(key, finalOffering);
					} catch (Exception e) {
						exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
					}
				}
			} else if (key.equals("observedProperty")) {
				String observedProperty = parameters.get("observedProperty");
				// Only the URL shape is checked; the value is stored back unchanged.
				if (!observedProperty.matches("(http(?:s)?\\:\\/\\/[a-zA-Z0-9\\-]+(?:\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,6}(?:\\/?|(?:\\/[\\w\\-]+)*)(?:\\/?|\\/\\w+\\.[a-zA-Z]{2,4}(?:\\?[\\w]+\\=[\\w\\-]+)?)?(?:\\&[\\w]+\\=[\\w\\-]+)*)")) {
					exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
				}
				parameters.put(key, observedProperty);
			} else if (key.equals("namespaces")) {
				// Expects one or more comma-separated xmlns(prefix,URL) declarations.
				if (!parameters.get("namespaces").matches("^xmlns\\([A-Za-z][A-Za-z0-9]*,(http(?:s)?\\:\\/\\/[a-zA-Z0-9\\-]+(?:\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,6}(?:\\/?|(?:\\/[\\w\\-]+)*)(?:\\/?|\\/\\w+\\.[a-zA-Z]{2,4}(?:\\?[\\w]+\\=[\\w\\-]+)?)?(?:\\&[\\w]+\\=[\\w\\-]+)*).*\\)(,xmlns\\([A-Za-z][A-Za-z0-9]*,(http(?:s)?\\:\\/\\/[a-zA-Z0-9\\-]+(?:\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,6}(?:\\/?|(?:\\/[\\w\\-]+)*)(?:\\/?|\\/\\w+\\.[a-zA-Z]{2,4}(?:\\?[\\w]+\\=[\\w\\-]+)?)?(?:\\&[\\w]+\\=[\\w\\-]+)*).*\\))*$")) {
					exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
				}
			} else if (key.equals("featureOfInterest")) {
				// A comma-separated list; one malformed URL marks the whole key invalid.
				String[] featureOfInterestUrls = parameters.get(key).split(",");
				for (String featureOfInterest : featureOfInterestUrls) {
					if (!featureOfInterest.matches("(http(?:s)?\\:\\/\\/[a-zA-Z0-9\\-]+(?:\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,6}(?:\\/?|(?:\\/[\\w\\-]+)*)(?:\\/?|\\/\\w+\\.[a-zA-Z]{2,4}(?:\\?[\\w]+\\=[\\w\\-]+)?)?(?:\\&[\\w]+\\=[\\w\\-]+)*)")) {
						exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
					}
				}
			} else if (key.equals("xmlWrapper")) {
				String xmlWrapper = parameters.get(key);
				if (!xmlWrapper.matches("true|false|True|False|TRUE|FALSE")) {
					exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
				}
			} else if (key.equals("temporalFilter")) {

				// Multiple temporal filters are separated by ",,"
				String[] temporalFilters = parameters.get(key).split(",,");
				// Each filter is prefix:operator,value or prefix:operator,start/end, e.g.
				// om:phenomenonTime,a/b; its prefix om must then appear in namespaces as
				// xmlns(om,...).
				for (String filter : temporalFilters) {
					// check with regex
					if (!filter.matches("^[A-Za-z][A-Za-z0-9]*:([A-Za-z]*),((?!=)(?!/).)*/((?!/)(?!=).)+$") && !filter.matches("^[A-Za-z][A-Za-z0-9]*:([A-Za-z]*),((?!,)(?!=)(?!/).)*$")) {
						exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
					} else // check with namespaces

					if (parameters.get("namespaces") != null && !parameters.get("namespaces").matches(".*xmlns\\(" + filter.substring(0, filter.indexOf(":")) + ",.*\\).*")) {
						exceptions.put(key, OwsExceptionCode.INVALID_PARAMETER);
					}

					else if (parameters.get("namespaces") == null) {
						// A temporal filter without namespaces is reported as a missing namespaces
						// parameter, not as a bad filter.
						exceptions.put("namespaces", OwsExceptionCode.MISSING_PARAMETER);
					}
				}
			}
		}

		if (!exceptions.isEmpty()) {
			throw new OwsException(exceptions);
		} else {
			logger.info("Valid parameters for SOS request:");
			for (String s : parameters.keySet())
				logger.info("[" + s + "]: " + parameters.get(s));
		}
	}

	/**
	 * Relies on sos having been injected; validation has already passed.
	 */
	private void getResult(PrintWriter pw, Map<String, String> parameters) throws OwsException {
		sos.getResult(pw, parameters);
	}

	private void getResultTemplate(PrintWriter pw, Map<String, String> parameters) throws OwsException {
		sos.getResultTemplate(pw, parameters);
	}

	private void validateRequest(String service, String request, String typeName) throws Exception {
		// no request-level validation is performed
	}

	public SOSWService getSos() {
		return sos;
	}

	public void setSos(SOSWService sos) {
		this.sos = sos;
	}

}
