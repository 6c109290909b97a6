package eu.bratavex.espas.sosservice;

import eu.bratavex.espas.exception.OwsException;
import eu.bratavex.espas.exception.OwsExceptionCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * What the three data providers share: the provider settings per offering, the temporal filter,
 * the catalogue record of the offering's process (its capabilities), the result template and the
 * formatting of result values.
 */
public class SOSHelper {

	private static final String ESPAS_NS = "http://schemas.espas-fp7.eu";
	private static final String XLINK_NS = "http://www.w3.org/1999/xlink";
	private static final String RESOURCE_BASE = "http://resources.espas-fp7.eu/";
	// The form of every time the providers write or parse: UTC, whole seconds
	private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Renders the template named by the setting prefix+"template" with the capability that the
	 * catalogue record of the offering's process gives for the observed property (or the named
	 * capability), and the provider's token and block separators.
	 */
	public String getResourceTemplate(VelocityEngine velocityEngine, Properties properties, String prefix, SOSConfiguration configuration, String process,
			String namespace, String localID, String version, String observedProperty, String capabilityName)
			throws XPathExpressionException, ParserConfigurationException, IOException, SAXException {
		Capability capability = getProcessCapability(CSWGetRecordByIdUrl(properties, prefix, process, namespace, localID, version), observedProperty,
				capabilityName);
		VelocityContext context = new VelocityContext();
		context.put("capability", capability);
		context.put("tokenSeparator", properties.getProperty(prefix + "tokenseparator"));
		context.put("blockSeparator", properties.getProperty(prefix + "blockseparator"));
		StringWriter writer = new StringWriter();
		velocityEngine.getTemplate(properties.getProperty(prefix + "template")).merge(context, writer);
		return writer.toString();
	}

	/** The last part (path segment or fragment) of an observed property URI. */
	public String getObservedProperty(String observedPropertyUri) {
		return observedPropertyUri.substring(Math.max(observedPropertyUri.lastIndexOf('/'), observedPropertyUri.lastIndexOf('#')) + 1);
	}

	/** The setting prefix+localID+"."+name+"."+key, or null. */
	public String retrieveProperty(String observedOrCapabilityName, String localID, String prefix, String key, Properties properties) {
		return properties.getProperty(prefix + localID + "." + observedOrCapabilityName + "." + key);
	}

	/**
	 * One map per filter ("prefix:Name,start/end" or "prefix:Name,instant", several joined by
	 * ",,"): keys "from" and "to", or "instant", with the times in UTC.
	 */
	public Set<Map<String, String>> temporalQueryParser(String temporalFilter) throws OwsException {
		Set<Map<String, String>> filters = new LinkedHashSet<Map<String, String>>();
		for (String filter : temporalFilter.split(",,")) {
			String period = filter.substring(filter.indexOf(',') + 1);
			int slash = period.indexOf('/');
			Map<String, String> times = new HashMap<String, String>();
			if (slash < 0) {
				times.put("instant", toUTC(period));
			} else {
				times.put("from", toUTC(period.substring(0, slash)));
				times.put("to", toUTC(period.substring(slash + 1)));
			}
			filters.add(times);
		}
		return filters;
	}

	/** An xs:dateTime or xs:date, in UTC unless it names its zone. */
	private String toUTC(String time) throws OwsException {
		try {
			XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(time.trim());
			if (calendar.getTimezone() == DatatypeConstants.FIELD_UNDEFINED) {
				calendar.setTimezone(0);
			}
			Date date = calendar.toGregorianCalendar().getTime();
			SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT);
			format.setTimeZone(UTC);
			return format.format(date);
		} catch (IllegalArgumentException e) {
			throw new OwsException("temporalFilter", OwsExceptionCode.INVALID_PARAMETER);
		} catch (DatatypeConfigurationException e) {
			throw new OwsException("temporalFilter", OwsExceptionCode.NO_APPLICABLE_CODE);
		}
	}

	/** The body of an HTTP GET. */
	public String readXml(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Appends the value; a value that reads as a date in dateFormat and timeZone is written as
	 * UTC instead. A null value throws NullPointerException.
	 */
	public void appendValue(String timeZone, String dateFormat, StringBuilder sb, String value) {
		String text = value.trim();
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		Date date = format.parse(text, new ParsePosition(0));
		if (date == null) {
			sb.append(text);
		} else {
			SimpleDateFormat utcFormat = new SimpleDateFormat(UTC_FORMAT);
			utcFormat.setTimeZone(UTC);
			sb.append(utcFormat.format(date));
		}
	}

	/** appendValue for database dates (yyyy-MM-dd HH:mm:ss). */
	public void appendValue(String timeZone, StringBuilder sb, String value) {
		appendValue(timeZone, "yyyy-MM-dd HH:mm:ss", sb, value);
	}

	/**
	 * The catalogue's GetRecordById URL (setting prefix+"cswservice") for the process; its id has
	 * the resource type in lower case, as the catalogue writes it.
	 */
	public String CSWGetRecordByIdUrl(Properties properties, String prefix, String process, String namespace, String localID, String version)
			throws IOException {
		String id = RESOURCE_BASE + process.toLowerCase() + "/" + namespace + "/" + localID + "/" + version;
		return properties.getProperty(prefix + "cswservice") + "?service=CSW&request=GetRecordById&Id=" + URLEncoder.encode(id, "UTF-8");
	}

	/**
	 * Reads the record and returns its capability (espas:ESPAS_ProcessCapability) with the given
	 * name, or, without a name, the one of the observed property. Throws IOException when the
	 * record has none.
	 */
	public Capability getProcessCapability(String getRecordByIdUrl, String observedProperty, String capabilityName)
			throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(readXml(getRecordByIdUrl))));

		NodeList capabilities = doc.getElementsByTagNameNS(ESPAS_NS, "ESPAS_ProcessCapability");
		for (int i = 0; i < capabilities.getLength(); i++) {
			Element element = (Element) capabilities.item(i);
			Capability capability = new Capability();
			capability.setName(childValue(element, "name"));
			capability.setObservedProperty(childValue(element, "observedProperty"));
			capability.setUnits(childValue(element, "units"));
			capability.setFillValue(childValue(element, "fillValue"));
			if (capabilityName == null || capabilityName.isEmpty() ? observedProperty.equals(capability.getObservedProperty())
					: capabilityName.equals(capability.getName())) {
				return capability;
			}
		}
		throw new IOException("No capability " + capabilityName + " of " + observedProperty + " in " + getRecordByIdUrl);
	}

	/** The xlink:href, else the text, of the first espas child with that name; null without one. */
	private String childValue(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ESPAS_NS.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName())) {
				String href = ((Element) node).getAttributeNS(XLINK_NS, "href");
				return href.isEmpty() ? node.getTextContent().trim() : href;
			}
		}
		return null;
	}
}
