/*
 * Answers SOS GetResult requests for HQI offerings by turning an offering path into a remote query
 * and its reply into SOS result text. getResultTemplate splits the offering and hands its parts to
 * SOSHelper together with the Velocity engine. getResult looks up select, from and where entries
 * from the hqi.sos. properties and fills the where clause's date placeholders from the temporal
 * filter. createXml then fetches and parses the VOTABLE reply and encodes its rows as separated
 * text inside a sos:GetResultResponse. The configuration and time zone come in through setters,
 * init must run before templates are used, and checked failures are logged and rethrown as
 * OwsException.
 */
package eu.bratavex.espas.sosservice.hqi;

import eu.bratavex.espas.exception.OwsException;
import eu.bratavex.espas.exception.OwsExceptionCode;
import eu.bratavex.espas.sosservice.SOSConfiguration;
import eu.bratavex.espas.sosservice.SOSDataProvider;
import eu.bratavex.espas.sosservice.SOSHelper;
import eu.bratavex.espas.sosservice.SOSNamespace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.util.introspection.SecureUberspector;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Transactional
public class HqiSOSDataProvider implements SOSDataProvider {
	/**
	 * Its name is also handed to Velocity in init, so template engine messages go to this same
	 * log4j logger.
	 */
	private final Logger logger = Logger.getLogger(HqiSOSDataProvider.class);

	/**
	 * Time zone ID used both to render where-clause dates and by appendValue when formatting
	 * returned values.
	 */
	private String timeZone = null;
	/**
	 * Source of every hqi.sos. property; both public request methods dereference it, so it must be
	 * set first.
	 */
	private SOSConfiguration hqiSOSConfiguration = null;
	/**
	 * Stays null until init runs.
	 */
	private VelocityEngine velocityEngine = null;

	public void init() {
		this.velocityEngine = new VelocityEngine();
		this.velocityEngine.addProperty("runtime.log.logsystem.class",
				"org.apache.velocity.runtime.log.Log4JLogChute");
		this.velocityEngine.addProperty("runtime.log.logsystem.log4j.logger",
				logger.getName());
		this.velocityEngine.addProperty("resource.loader", "classpath");
		this.velocityEngine.addProperty("classpath.resource.loader.class",
				ClasspathResourceLoader.class.getName());
		// SecureUberspector restricts what templates may introspect
		this.velocityEngine.addProperty("runtime.introspector.uberspect",
				SecureUberspector.class.getName());
		// Velocity reads its settings at init, so all addProperty calls must come before this
		// line.
		this.velocityEngine.init();
	}

	/**
	 * Expects the offering as process/namespace/localID/version with an optional fifth capability
	 * segment, e.g. "p/ns/id/1" gives an empty capability name.
	 */
	@Override
	public String getResultTemplate(Map<String, String> parameters)
			throws OwsException {

		Properties properties = hqiSOSConfiguration.getProperties();
		SOSHelper helper = new SOSHelper();
		String resourceTemplate = null;
		boolean hasErrors = false;

		String observedProperty = parameters.get("observedProperty");
		String offering = parameters.get("offering");

		// This split runs before the try block, so a missing offering parameter surfaces as a
		// NullPointerException rather than an OwsException.
		String[] processInfo = offering.split("\\/");
		try {
			if (processInfo.length > 0) {
				String process = processInfo[0];
				String namespace = processInfo[1];
				String localID = processInfo[2];
				String version = processInfo[3];
				String capabilityName = "";
				String hqiPrefix = "hqi.sos.";
				VelocityContext context = new VelocityContext();
				// The template named by hqi.sos.template is loaded here, so a missing template
				// fails through the catch chain before the helper is called.
				velocityEngine.getTemplate(properties
						.getProperty(hqiPrefix + "template"));
				String resourceFile = null;

				if (processInfo.length > 4)
					capabilityName = processInfo[4];
				resourceTemplate = helper.getResourceTemplate(velocityEngine,
						properties, hqiPrefix, hqiSOSConfiguration, process,
						namespace, localID, version, observedProperty,
						capabilityName);
			} else {
				throw new Exception(
						"No parameters available. Check servlet for the parsed parameters.");
			}
		} catch (XPathExpressionException e) {
			logger.error("XPathExpressionException in getResult", e);
			hasErrors = true;
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException in getResult", e);
			hasErrors = true;
		} catch (IOException e) {
			logger.error("IOException in getResult", e);
			hasErrors = true;
		} catch (SAXException e) {
			logger.error("SAXException in getResult", e);
			hasErrors = true;
		} catch (Exception e) {
			logger.error("Exception in getResult", e);
			hasErrors = true;
		} finally {
			// Every caught exception ends here as one NO_APPLICABLE_CODE OwsException; details are
			// only in the log.
			if (hasErrors) {
				hasErrors = false;
				throw new OwsException("Check Log file for errors",
						OwsExceptionCode.NO_APPLICABLE_CODE);
			}
		}

		return resourceTemplate;
	}

	/**
	 * Builds a query URL for the remote service from the offering and optional temporal filter,
	 * then converts the fetched table into result text via createXml.
	 */
	@Override
	public String getResult(Map<String, String> parameters)
			throws OwsException {
		Properties properties = hqiSOSConfiguration.getProperties();
		SOSHelper helper = new SOSHelper();
		String observedProperty = null;
		String offering = null;
		String resource = null;
		boolean hasErrors = false;
		String select = null;
		try {

			observedProperty = parameters.get("observedProperty");
			offering = parameters.get("offering");
			String[] processInfo = offering.split("\\/");
			// Fewer than four path segments is reported as MISSING_PARAMETER.
			if (processInfo.length > 3) {
				String process = processInfo[0];
				String namespace = processInfo[1];
				String localID = processInfo[2];
				String version = processInfo[3];
				String capabilityName = "";
				String hqiPrefix = "hqi.sos.";
				String service = properties.getProperty(hqiPrefix + "service");
				String blockSeparator = properties.getProperty(hqiPrefix
						+ "blockseparator");
				String tokenSeparator = properties.getProperty(hqiPrefix
						+ "tokenseparator");
				String from = null;
				String where = null;
				String url = null;

				if (processInfo.length > 4)
					capabilityName = processInfo[4];

				// Without a fifth offering segment, the capability is derived from the
				// observedProperty parameter instead.
				if (capabilityName.isEmpty()) {
					capabilityName = helper.getObservedProperty(observedProperty);
				}

				// Each query part is looked up by capability and localID under the hqi.sos.
				// prefix; a null select later selects the offering-combination error.
				select = helper.retrieveProperty(capabilityName, localID, hqiPrefix,
						"select", properties);
				from = helper.retrieveProperty(capabilityName, localID, hqiPrefix,
						"from", properties);
				where = helper.retrieveProperty(capabilityName, localID, hqiPrefix,
						"where", properties);
				// Date substitution needs both a temporal filter and a where template that holds
				// the placeholders.
				if (parameters.get("temporalFilter") != null && where != null) {
					Set<Map<String, String>> temporalQueryParsedSet = helper
							.temporalQueryParser(parameters.get("temporalFilter"));
					// Both patterns match the literal text ${startdate} and ${enddate}, escaping
					// the dollar sign and braces.
					String startRegex = "(\\$\\{startdate\\})";// ${startdate}
					String endRegex = "(\\$\\{enddate\\})";// ${enddate}
					// Filter dates arrive in UTC, e.g. 2012-01-01T00:00:00Z.
					DateFormat utcFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss'Z'");
					utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					// Dates are written in the configured zone with a literal %20 between date and
					// time, because the result goes straight into the URL; e.g.
					// 2012-01-01T00:00:00Z with GMT+01:00 becomes 2012-01-01%2001:00:00.
					DateFormat localFormat = new SimpleDateFormat(
							"yyyy-MM-dd'%20'HH:mm:ss");
					TimeZone localTimeZone = TimeZone.getTimeZone(timeZone);
					localFormat.setTimeZone(localTimeZone);
					for (Map<String, String> temporalQueryParsed : temporalQueryParsedSet) {

						// replaceFirst means each key fills only one placeholder: a key containing
						// "from" fills the start, "to" the end, and "instant" fills both with the
						// same date.
						for (String key : temporalQueryParsed.keySet()) {
							// A value not matching the UTC pattern raises ParseException, handled
							// below as a time zone error.
							Date date = utcFormat.parse(temporalQueryParsed.get(key));
							if (key.contains("from"))
								where = where.replaceFirst(startRegex,
										localFormat.format(date));
							if (key.contains("to"))
								where = where.replaceFirst(endRegex,
										localFormat.format(date));
							if (key.contains("instant")) {
								where = where.replaceFirst(startRegex,
										localFormat.format(date));
								where = where.replaceFirst(endRegex,
										localFormat.format(date));
							}
						}
					}
					// Parts are joined without further encoding, so select, from and where must
					// already be URL-ready.
					url = service + "?SELECT=" + select + "&FROM=" + from
							+ "&SQLWHERE=" + where;
				} else if (where == null) {
					url = service + "?SELECT=" + select + "&FROM=" + from;
				} else {
					url = "";
				}
				resource = createXml(url, tokenSeparator, blockSeparator);
			} else {
				throw new OwsException(
						"No parameters available. Check servlet for the parsed parameters.",
						OwsExceptionCode.MISSING_PARAMETER);
			}
		} catch (XPathExpressionException e) {
			logger.error("XPathExpressionException in getResult", e);
			hasErrors = true;
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException in getResult", e);
			hasErrors = true;
		} catch (IOException e) {
			logger.error("IOException in getResult", e);
			hasErrors = true;
		} catch (SAXException e) {
			logger.error("SAXException in getResult", e);
			hasErrors = true;
		} catch (ParseException e) {
			logger.error("Timezone parse error in getResult", e);
			hasErrors = true;
		} finally {
			// A null select means the failure came before a select entry was found, so it is
			// reported as an invalid property/offering combination instead of a generic error.
			if (hasErrors) {
				hasErrors = false;
				if (select == null)
					throw new OwsException("No entry for requested Offering",
							OwsExceptionCode.INVALID_PROPERTY_OFFERING_COMBINATION);
				throw new OwsException("Check Log file for errors",
						OwsExceptionCode.NO_APPLICABLE_CODE);
			}
		}

		return resource;
	}

	/**
	 * Fetches the URL through SOSHelper.readXml, parses it as a VOTABLE, and writes one block per
	 * table row with its cell values joined by the token separator.
	 */
	private String createXml(String url, String tokenSeparator,
			String blockSeparator) throws XPathExpressionException,
			ParserConfigurationException, IOException, SAXException {
		StringBuilder xmlBody = new StringBuilder();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath = factory.newXPath();
		// SOSNamespace resolves the vt prefix used in both expressions below.
		xPath.setNamespaceContext(new SOSNamespace());

		SOSHelper helper = new SOSHelper();
		DocumentBuilder db;
		InputSource inputSource;
		Document doc;
		XPathExpression resultValuesExpression = null;
		XPathExpression blockExpression = null;

		String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<sos:GetResultResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:swe=\"http://www.opengis.net/swe/2.0\" xmlns:swes=\"http://www.opengis.net/swes/2.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:sos=\"http://www.opengis.net/sos/2.0\" xmlns:fes=\"http://www.opengis.net/fes/2.0\" xmlns:gml=\"http://www.opengis.net/gml/3.2\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:om=\"http://www.opengis.net/om/2.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xsi:schemaLocation=\"http://www.opengis.net/sos/2.0 http://schemas.opengis.net/sos/2.0/sos.xsd\">\n"
				+ "<sos:resultValues>";
		String xmlFooter = "</sos:resultValues>\n" + "</sos:GetResultResponse>";

		resultValuesExpression = xPath
				.compile("/vt:VOTABLE/vt:RESOURCE/vt:TABLE/vt:DATA/vt:TABLEDATA/vt:TR");
		// Relative path, evaluated against each TR node to get that row's cells.
		blockExpression = xPath.compile("vt:TD");

		// Namespace awareness is required for the prefixed XPath expressions to match.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// The document comes from a remote service: do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		db = dbf.newDocumentBuilder();
		inputSource = new InputSource(new ByteArrayInputStream(helper
				.readXml(url).getBytes("utf-8")));
		doc = db.parse(inputSource);

		NodeList TRList = (NodeList) resultValuesExpression.evaluate(doc,
				XPathConstants.NODESET);
		// Counts emitted rows; the count is written ahead of the rows.
		int resultCounter = 0;
		if (TRList != null && TRList.getLength() > 0) {
			for (int i = 0; i < TRList.getLength(); i++) {
				NodeList TDList = (NodeList) blockExpression.evaluate(
						TRList.item(i), XPathConstants.NODESET);
				if (TDList != null && TDList.getLength() > 0) {
					StringBuilder resultBuilder = new StringBuilder();
					String value = null;
					for (int j = 0; j < TDList.getLength(); j++) {
						Date date = null;
						value = TDList.item(j).getTextContent();
						try {
							helper.appendValue(timeZone, "yyyy-MM-dd'T'HH:mm:ss",
									resultBuilder, value);
						} catch (NullPointerException e) {
							// stop at the first value that cannot be appended
							break;
						}
						// Every value is followed by a separator, and the trailing one is removed
						// when the row is finished.
						resultBuilder.append(tokenSeparator);
					}
					// A row is counted and written only if at least one cell value was read.
					if (value != null) {
						resultCounter++;
						// The trailing token separator is stripped, matched literally.
						xmlBody.append(
								resultBuilder.toString().replaceAll(Pattern.quote(tokenSeparator) + "$", ""))
								.append(blockSeparator);
					}
				}

			}
		}
		// The count is prefixed after the loop; e.g. rows a,b and c,d with "," and "@@" give
		// "2@@a,b@@c,d@@" between header and footer.
		xmlBody.insert(0, resultCounter + blockSeparator);
		xmlBody.insert(0, xmlHeader);
		xmlBody.append(xmlFooter);

		return xmlBody.toString();
	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone
	 *            the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return the hqiSOSConfiguration
	 */
	public SOSConfiguration getHqiSOSConfiguration() {
		return hqiSOSConfiguration;
	}

	/**
	 * @param hqiSOSConfiguration
	 *            the hqiSOSConfiguration to set
	 */
	public void setHqiSOSConfiguration(SOSConfiguration hqiSOSConfiguration) {
		this.hqiSOSConfiguration = hqiSOSConfiguration;
	}

}
