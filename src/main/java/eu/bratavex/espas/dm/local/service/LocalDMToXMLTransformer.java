/*
 * Builds JAXB status-update objects for provider jobs and requests, and marshals them to XML with
 * the context for the eu.bratavex.espas.dm.local.jaxb package. It also reads named column values
 * out of an XML ROW element. The methods share no state, so they can be called in any order.
 */
package eu.bratavex.espas.dm.local.service;

import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.jaxb.ProviderRequestType;
import eu.bratavex.espas.dm.local.jaxb.RequestType;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class LocalDMToXMLTransformer {

	public LocalDMToXMLTransformer() {
		super();
	}

	/**
	 * Copies the ids, URL, status name and message unchanged. The expiration date is set only when
	 * given, while lastUpdated is always the current time. A null status throws
	 * NullPointerException at status.name().
	 */
	ProviderRequestType getProviderRequestUpdate(String downloadJobId, String providerId, DownloadStatus.Status status, String message, String url, Date expirationDate)
			throws DatatypeConfigurationException {
		ProviderRequestType providerType = new ProviderRequestType();
		providerType.setJobId(downloadJobId);
		providerType.setProviderId(providerId);
		providerType.setDownloadURL(url);
		providerType.setStatus(status.name());
		providerType.setStatusReport(message);

		DatatypeFactory dtFactory = DatatypeFactory.newInstance();

		if (expirationDate != null) {
			GregorianCalendar gCal = new GregorianCalendar();
			gCal.setTime(expirationDate);
			providerType.setExpirationDate(dtFactory.newXMLGregorianCalendar(gCal));
		}

		GregorianCalendar gCal = new GregorianCalendar();
		gCal.setTime(new Date());
		providerType.setLastUpdated(dtFactory.newXMLGregorianCalendar(gCal));

		return providerType;
	}

	RequestType getRequestUpdate(String downloadJobId, String providerId, String requestId, DownloadStatus.Status status, String message) {
		RequestType requestType = new RequestType();
		requestType.setJobId(downloadJobId);
		requestType.setProviderId(providerId);
		requestType.setRequestId(requestId);
		requestType.setStatus(status.name());
		requestType.setStatusReport(message);
		return requestType;
	}

	/**
	 * Builds a new JAXBContext on every call. The returned StringBuffer is the writer's own buffer
	 * and holds the whole marshalled document.
	 */
	StringBuffer serializeToXML(Object requestElement) throws JAXBException {

		StringWriter strWriter = new StringWriter();
		JAXBContext context = JAXBContext.newInstance("eu.bratavex.espas.dm.local.jaxb");
		context.createMarshaller().marshal(requestElement, strWriter);
		return strWriter.getBuffer();

	}

	/**
	 * Returns one entry per name in columnOrder, in that order. Each entry is the text of the
	 * child element whose name attribute matches, ignoring case, or null if none matches. For
	 * columnOrder [a, b] and <ROW><C name="A">1</C></ROW> the result is ["1", null]. If the root
	 * tag is not ROW, in any case, the list is empty.
	 */
	List<String> parseXML(String responseLine, List<String>  columnOrder) throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved from the response
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		List<String> response = new LinkedList<String>();

		Document responseDoc = docBuilder.parse(new InputSource(new StringReader(responseLine)));
		Element rootElement = responseDoc.getDocumentElement();
		if (responseDoc.getDocumentElement().getTagName().equalsIgnoreCase("ROW")) {
			for (String column : columnOrder) {

				Element childNode = null;
				// The scan does not stop at the first match, so when two children share a name the
				// last one wins.
				for(int i=0 ; i<rootElement.getChildNodes().getLength(); i++ ){
					if(rootElement.getChildNodes().item(i) instanceof Element && ((Element)rootElement.getChildNodes().item(i)).getAttribute("name").equalsIgnoreCase(column))
						childNode = (Element)rootElement.getChildNodes().item(i);
				}
				response.add(childNode!=null ? childNode.getTextContent() : null);
			}
		}
		return response;
	}

}
