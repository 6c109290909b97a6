/*
 * Answers SOS requests by having a remote job service run a tool, then reading the file that tool
 * writes. getResultTemplate splits the offering path into process, namespace, local id, version
 * and an optional capability name, and hands them to SOSHelper to render a result template.
 * getResult splits the offering the same way and renders a tool XML document from configuration
 * properties. It POSTs that document to the configured service and polls the job phase until the
 * job stops running. It then reads the output file from a configured local directory, wraps it in
 * a GetResultResponse envelope and deletes the job. init and setCxsSOSConfiguration must both run
 * before either public method.
 */
package eu.bratavex.espas.sosservice.cxs;

import eu.bratavex.espas.exception.OwsException;
import eu.bratavex.espas.exception.OwsExceptionCode;
import eu.bratavex.espas.sosservice.SOSConfiguration;
import eu.bratavex.espas.sosservice.SOSDataProvider;
import eu.bratavex.espas.sosservice.SOSHelper;
import eu.bratavex.espas.sosservice.SOSNamespace;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.util.introspection.SecureUberspector;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Transactional
public class CxsSOSDataProvider implements SOSDataProvider {
	
	private final Logger logger = Logger.getLogger(CxsSOSDataProvider.class);
	
	/**
	 * Supplies the Properties that drive both public methods; every key read here starts with
	 * "cxs.sos.". It is null until the setter runs.
	 */
	private SOSConfiguration cxsSOSConfiguration = null;
	
	private String timeZone = null;
	
	/**
	 * Created by init and null before it, so getResultTemplate and getResult both depend on init
	 * having been called first.
	 */
	private VelocityEngine velocityEngine = null;
	
	public void init() {
		
		velocityEngine = new VelocityEngine();
        // Velocity logs through Log4J into this class's logger, and templates are loaded from the
        // classpath. SecureUberspector limits which classes and methods templates can reach
        // through introspection.
        velocityEngine.addProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute" );
        velocityEngine.addProperty("runtime.log.logsystem.log4j.logger", logger.getName() );
        velocityEngine.addProperty("resource.loader", "classpath");
        velocityEngine.addProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocityEngine.addProperty("runtime.introspector.uberspect", SecureUberspector.class.getName());
        velocityEngine.init();
		
	}
	
	@Override
	public String getResultTemplate(Map<String, String> parameters)
			throws OwsException {

		Properties properties = this.cxsSOSConfiguration.getProperties();
		Exception exception = null;
		SOSHelper helper = new SOSHelper();
		String resourceTemplate = null;
		boolean hasErrors = false;
		
				
		String observedProperty = parameters.get("observedProperty");		
		//host/Service/12.EXAMPLE/Model/ArgumentServer
		String offering = parameters.get("offering");
			
		String process, namespace, localID, version, capabilityName;		
		// The offering is split on "/" into positional segments. For the example above this gives
		// process "host", namespace "Service", localID "12.EXAMPLE", version "Model" and
		// capabilityName "ArgumentServer".
		String [] processInfo = offering.split("\\/");
		
		try {
			
			// At least four segments are required and a fifth is optional; any segments after the
			// fifth are ignored.
			if (processInfo.length>3) {
				process = processInfo[0];
				namespace = processInfo[1];
				localID = processInfo[2];
				version = processInfo[3];
				capabilityName = "";
				if (processInfo.length>4) {
					capabilityName = processInfo[4];
				}

				
			}
			else {
				//No processInfo
				throw new OwsException("No parameters available. Check servlet for the parsed parameters",OwsExceptionCode.MISSING_PARAMETER);
			}
		
			String cxsPrefix = "cxs.sos.";
			
			VelocityContext velocityContext = new VelocityContext();
			Template template = this.velocityEngine.getTemplate(properties.getProperty(cxsPrefix+"template"));
			
			// SOSHelper does the actual rendering with the shared engine and configuration; its
			// result is what this method returns when no exception was recorded.
			resourceTemplate = helper.getResourceTemplate(this.velocityEngine, properties, cxsPrefix, this.cxsSOSConfiguration,
					process, namespace, localID, version, observedProperty, capabilityName);
				
		}
		catch (XPathExpressionException xpee) {
			logger.error("XPathExpressionException in getResultTemplate", xpee);
			hasErrors = true;
			exception = xpee;
		}
		catch (ParserConfigurationException pce) {
			logger.error("ParserConfigurationException in getResultTemplate", pce);
			hasErrors = true;
			exception = pce;
		}
		catch (IOException ioe) {
			logger.error("IOException in getResultTemplate", ioe);
			hasErrors = true;
			exception = ioe;
		}
		catch (SAXException sae) {
			logger.error("SAXException in getResultTemplate", sae);
			hasErrors = true;
			exception = sae;
		}
		catch (OwsException owse) {
			throw owse;
		}
		catch (Exception e) {
			logger.error("Exception in getResultTemplate", e);
			hasErrors = true;
			exception = e;
		}
		finally {
			if (hasErrors) {
				// Any other exception from the try block is reissued with its message and
				// NO_APPLICABLE_CODE. The OwsException raised for a missing parameter passes as it is.
				throw new OwsException(exception.getMessage(), OwsExceptionCode.NO_APPLICABLE_CODE);
			}
		}
		
		return resourceTemplate;
			
	}

	@Override
	public String getResult(Map<String, String> parameters)
			throws OwsException {

		Properties properties = this.cxsSOSConfiguration.getProperties();
		SOSHelper helper = new SOSHelper();
		String process, namespace, localID, version, capabilityName;
		boolean hasError = false;
		String resource = null;
		
		try {
			
			String offering = parameters.get("offering");
			String observedProperty = parameters.get("observedProperty");	
			// The raw observedProperty parameter is normalised by SOSHelper before it is used as
			// part of a configuration key.
			observedProperty = helper.getObservedProperty(observedProperty);	

			String [] processInfo = offering.split("\\/");
			
			if (processInfo.length>0) {
				process = processInfo[0];
				namespace = processInfo[1];
				localID = processInfo[2];
				version = processInfo[3];
				capabilityName = "";
				if (processInfo.length>4) {
					capabilityName = processInfo[4];
				}
			}
			else {
				throw new Exception("No parameters available. Check servlet for the parsed parameters.");
			}
					
			String cxsPrefix = "cxs.sos.";
			String toolXML = "";
			
			// When the offering has a capability name, it takes the place of the observed property
			// in createToolXML. All per-tool configuration is then looked up under the capability
			// name rather than the property.
			if (capabilityName.isEmpty() == true) {
				toolXML = createToolXML(properties, localID, 
						observedProperty, parameters.get("temporalFilter"));
			} else {
				toolXML = createToolXML(properties, localID, 
						capabilityName, parameters.get("temporalFilter"));
			}
			
			// The steps must run in this order. Submitting yields the job URL, jobStatus blocks
			// until the job has left its waiting and running phases, and only then is the output
			// read. jobDelete runs only after a successful read, because an exception in an
			// earlier step skips it.
			String redirectedUrl = jobSubmit(properties.getProperty(cxsPrefix+"service"),toolXML);
			jobStatus(redirectedUrl);
			
			// toolXML is passed as the resource to parse because the output file name comes from
			// the output parameter in the document that was submitted.
			resource = jobGetResult(properties, redirectedUrl, cxsPrefix, toolXML);
			
			//Delete Job
			jobDelete(redirectedUrl);
			
		}
		catch (XPathExpressionException xpee) {
			logger.error("XPathExpressionException", xpee);
			hasError = true;
		}
		catch (ParserConfigurationException pce) {
			logger.error("ParserConfigurationException", pce);
			hasError = true;
		}
		catch (IOException ioe) {
			logger.error("IOException", ioe);
			hasError = true;
		}
		catch (SAXException sae) {
			logger.error("SAXException", sae);
			hasError = true;
		}
		catch (InterruptedException ie) {
			logger.error("InterruptedException", ie);
			hasError = true;
		}
		catch (Exception e) {
			logger.error("Exception", e);
			hasError = true;
		}
		finally {
			// Whatever failed, the caller only sees a generic message with NO_APPLICABLE_CODE; the
			// details exist only in the log.
			if (hasError) {
				throw new OwsException("Check log file for errors", OwsExceptionCode.NO_APPLICABLE_CODE);
			}
		}
		return resource;

	}

	public SOSConfiguration getCxsSOSConfiguration() {
		return cxsSOSConfiguration;
	}

	public void setCxsSOSConfiguration(SOSConfiguration cxsSOSConfiguration) {
		this.cxsSOSConfiguration = cxsSOSConfiguration;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Builds the tool request document. The tool name and three comma-separated lists of parameter
	 * names are looked up through retrieveProperty under the local id and the given property. Date
	 * parameters take their values from the temporal filter, and input and output parameters each
	 * take a value looked up by their own name. The lists are merged into the "toolxmltemplate"
	 * template as "tool", "input" and "output".
	 */
	private String createToolXML(Properties properties, String localID, 
			String observedProperty, String temporalFilter)
			throws IOException, OwsException {
			
		String cxsPrefix = "cxs.sos.";
		String configurationPrefix = cxsPrefix + localID + "." + observedProperty + ".";
		Template velocityTemplate = velocityEngine.getTemplate(properties.getProperty(cxsPrefix+"toolxmltemplate"));
		VelocityContext context = new VelocityContext();
		SOSHelper sosHelper = new SOSHelper();
		
		
		String tool = sosHelper.retrieveProperty(observedProperty, localID, cxsPrefix, "tool", properties);
		String dateParameterNames = sosHelper.retrieveProperty(observedProperty, localID, cxsPrefix, "dateparameters", properties);
		String inputParameterNames = sosHelper.retrieveProperty(observedProperty, localID, cxsPrefix, "inputparameters", properties);
		String outputParameterNames = sosHelper.retrieveProperty(observedProperty, localID, cxsPrefix, "outputparameters", properties);
		
		// String.split returns a one-element array for a string with no commas, including the
		// empty string, so each list has at least one entry. Names are trimmed later, so "a, b"
		// works.
		String dateParameterNamesArray[] = dateParameterNames.split(",");
		String inputParameterNamesArray[] = inputParameterNames.split(",");
		String outputParameterNamesArray[] = outputParameterNames.split(",");
		
		List<Map> inputParameters = new ArrayList<Map>();
		List<Map> outputParameters = new ArrayList<Map>();
		
		
		context.put("tool", tool);
		
		// Because the date list is never empty, date entries are added exactly when a temporal
		// filter is given. They go into the input list ahead of the configured input parameters.
		if ((dateParameterNamesArray.length>0) && (temporalFilter!=null)) {
				
			Set<Map<String,String>> temporalQueryParsedSet = sosHelper.temporalQueryParser(temporalFilter);

			String startDate = null;
			String endDate = null;
			// Keys are matched by substring and later matches overwrite earlier ones. A key
			// containing "instant" sets both dates to the same value. If no key matches, both
			// dates stay null and the date entries carry null values.
			for (Map<String,String> temporalQueryParsed : temporalQueryParsedSet) {
				
				for (String key : temporalQueryParsed.keySet()) {
					if (key.contains("from")) {
						startDate = temporalQueryParsed.get(key);
					}
					if (key.contains("to")) {
						endDate = temporalQueryParsed.get(key);
					}
					if (key.contains("instant")) {
						startDate = temporalQueryParsed.get(key);
						endDate = temporalQueryParsed.get(key);
					}
				}
			}			
			for (String parameterName : dateParameterNamesArray) {
				Map<String, String> dateParameter = new HashMap<String, String>();
				// Date parameter names containing "start", in any case, get the start date and
				// every other name gets the end date. For example, "StartTime, EndTime" yields
				// StartTime set to the from value and EndTime set to the to value.
				if (parameterName.toLowerCase().contains("start")) {
					dateParameter.put("name", parameterName.trim());
					dateParameter.put("value", startDate);
				} else {
					dateParameter.put("name", parameterName.trim());
					dateParameter.put("value", endDate);
				}
				inputParameters.add(dateParameter);
			}
		}
				
		for (String parameterName : inputParameterNamesArray) {
			Map<String, String> inputParameter = new HashMap<String, String>();
			inputParameter.put("name", parameterName.trim());
			// Each input parameter's value is configured under a key whose last segment is the
			// trimmed parameter name itself.
			String value = sosHelper.retrieveProperty(observedProperty, localID, cxsPrefix, parameterName.trim(), properties);
			inputParameter.put("value", value);				
			inputParameters.add(inputParameter);
		}
				
		for (String parameterName : outputParameterNamesArray) {
			Map<String, String> outputParameter = new HashMap<String, String>();
			outputParameter.put("name", parameterName.trim());
			// Output parameter values come from the same kind of lookup, keyed by the trimmed
			// output parameter name.
			String value = sosHelper.retrieveProperty(observedProperty, localID, cxsPrefix, parameterName.trim(), properties);
			outputParameter.put("value", value);
			outputParameters.add(outputParameter);
		}
				
		context.put("input", inputParameters);
		context.put("output", outputParameters);
			
		StringWriter writer = new StringWriter();
		// The template is rendered into a StringWriter, so the whole tool document is held in
		// memory as one string.
		velocityTemplate.merge(context, writer);
		String resource = writer.toString();
		
		writer.flush();
		writer.close();
		
		logger.info("TOOL XML:"+resource);
		
		return resource;
		
	}
	
	/**
	 * Sends the tool document as a SOAP-style POST with SOAPAction "run". Redirects are not
	 * followed so that the Location header, which holds the new job's URL, stays readable.
	 * Content-length is the UTF-8 byte count, which matches the bytes written.
	 */
	private String jobSubmit(String cxsService, String toolXml) throws IOException {

		URL url = new URL(cxsService);
		
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setInstanceFollowRedirects(false); 
		conn.setRequestProperty("Content-Type","text/xml;charset=\"utf-8\"");
		conn.setRequestProperty("Accept", "text/xml");
		conn.setRequestProperty("Cache-Control", "no-cache");
		conn.setRequestProperty("Pragma","no-cache");
		conn.setRequestProperty("SOAPAction", "\"run\"");
		byte[] toolXmlBytes = toolXml.getBytes("UTF-8");
		conn.setRequestProperty ("Content-length", String.valueOf(toolXmlBytes.length));
		conn.setDoOutput(true);
		conn.setDoInput(true);
		DataOutputStream output = new DataOutputStream(conn.getOutputStream()); 
		output.write(toolXmlBytes);
	    output.close();		

		// The job location is returned as a redirect
		return conn.getHeaderField("Location");
		
	}
	
	/**
	 * Polls the job's "/phase" resource about once per second and returns only when the phase is
	 * none of the waiting, running or failure phases listed here. For example, EXECUTING or QUEUED
	 * waits, PENDING sends phase=RUN, ERROR throws, and any other text such as a completed phase
	 * ends the loop.
	 */
	private void jobStatus(String redirectedUrl) throws XPathExpressionException, ParserConfigurationException,
			IOException, SAXException, InterruptedException{
		
		XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        xPath.setNamespaceContext(new SOSNamespace());
        XPathExpression phaseExpression = xPath.compile("//uws:phase");
	
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // External entities and external DTDs are disabled for the phase documents parsed from the
        // server.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
	
	// Poll the job phase until it has finished or failed
	while (true) {
		// The document builder fetches and parses the phase URL directly, so each loop pass makes
		// a fresh GET.
		Document doc = db.parse(redirectedUrl+"/phase");
	    Node phase = (Node) phaseExpression.evaluate(doc, XPathConstants.NODE);
	    logger.error("PHASE: " +phase.getTextContent());
	    // Phase names are compared case-insensitively against the ExecutionPhase constant names.
	    if (phase.getTextContent().equalsIgnoreCase(ExecutionPhase.EXECUTING.toString())
	    		|| phase.getTextContent().equalsIgnoreCase(ExecutionPhase.QUEUED.toString())) {
	    	//Do Nothing don't ask for Results yet
	    	Thread.sleep(1000);
	    }
	    else if (phase.getTextContent().equalsIgnoreCase(ExecutionPhase.PENDING.toString())) {
			
			//Send RUN to start the job
			
			URL url = new URL(redirectedUrl+"/phase");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(false); 
			conn.setRequestProperty("Content-length", 
					String.valueOf("phase=RUN".length()));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			DataOutputStream output = new DataOutputStream(conn.getOutputStream());
			output.writeBytes("phase=RUN");
		    output.close();
		    
		    // Requesting the input stream completes the exchange for the RUN request; the response
		    // body is read fully and discarded.
		    DataInputStream input = new DataInputStream( conn.getInputStream() );
		    StringBuilder resultBuf = new StringBuilder();
		    int c;
		    while ((c = input.read()) != -1) {
		      resultBuf.append( (char) c );
		    }		
		    input.close();
		    
		    // Waits before the next poll so the job has time to move out of PENDING.
		    Thread.sleep(1000);			
	    }
	    else if (phase.getTextContent().equalsIgnoreCase(ExecutionPhase.ERROR.toString())
	    	|| phase.getTextContent().equalsIgnoreCase(ExecutionPhase.ABORTED.toString())
	    	|| phase.getTextContent().equalsIgnoreCase(ExecutionPhase.HELD.toString())
	    	|| phase.getTextContent().equalsIgnoreCase(ExecutionPhase.SUSPENDED.toString())
	    	|| phase.getTextContent().equalsIgnoreCase(ExecutionPhase.UNKNOWN.toString())) {
	    	
	    	// Failure and stalled phases end polling with an IOException, which getResult turns
	    	// into its generic OwsException.
	    	throw new IOException("Request is stated at " + phase.getTextContent() + " in CXS Server");
	    	
	    }
	    else {
	    	break;
	    }
	}		
		
	}
	
	/**
	 * Parses the given XML string, which here is the submitted tool document, and takes the text
	 * of the first cea:output parameter value. It strips the "internalstorage:" marker, so
	 * "internalstorage:/out.txt" becomes "/out.txt".
	 */
	private String getOutputFile(Properties properties, String redirectedUrl,
			String cxsPrefix, String resource) throws XPathExpressionException, ParserConfigurationException,
	IOException, SAXException  {
		
		XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        xPath.setNamespaceContext(new SOSNamespace());
        XPathExpression outputFileExpression = xPath.compile("//cea:output/cea:parameter/cea:value");
	
        // Same parser settings as in jobStatus; the bytes are encoded as UTF-8 to match the
        // template output.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource inputSource = new InputSource(new ByteArrayInputStream(resource.getBytes("utf-8")));
        Document doc = db.parse(inputSource);
        
        Node outputFileNode = (Node) outputFileExpression.evaluate(doc, XPathConstants.NODE);
        
		return (outputFileNode.getTextContent()).replace("internalstorage:", "");
		
	}

	/**
	 * Reads the job's output file from the local directory named by "serviceoutput" and wraps it
	 * in a GetResultResponse envelope. If that path is not a directory, nothing is read and null
	 * is returned, which getResult passes on without error.
	 */
	private String jobGetResult(Properties properties, String redirectedUrl,
			String cxsPrefix, String resource) throws XPathExpressionException, ParserConfigurationException,
	IOException, SAXException 
	{
		//Get result
		File cxsOUT = new File(properties.getProperty(cxsPrefix+"serviceoutput"));
		String output = null;
		
		if (cxsOUT.isDirectory()) {
			
			String jobId = (redirectedUrl.substring(properties.getProperty(cxsPrefix+"service").length())).replace("/", "");
			String outputFile = getOutputFile(properties, redirectedUrl,
					cxsPrefix, resource);

			// The path is plain string concatenation, so the directory needs a trailing separator
			// and the output file name a leading one. For example, "/data/out/" + "42" +
			// "/out.txt" gives "/data/out/42/out.txt".
			File currentJob = new File (properties.getProperty(cxsPrefix+"serviceoutput")+jobId+outputFile);               

			// FileReader decodes with the platform default charset.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(currentJob));
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
	"<sos:GetResultResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
	"xmlns:swe=\"http://www.opengis.net/swe/2.0\" " +
	"xmlns:swes=\"http://www.opengis.net/swes/2.0\" " +
	"xmlns:ows=\"http://www.opengis.net/ows/1.1\" " +
	"xmlns:sos=\"http://www.opengis.net/sos/2.0\" " +
	"xmlns:fes=\"http://www.opengis.net/fes/2.0\" " +
	"xmlns:gml=\"http://www.opengis.net/gml/3.2\" " +
	"xmlns:ogc=\"http://www.opengis.net/ogc\" " +
	"xmlns:om=\"http://www.opengis.net/om/2.0\" " +
	"xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
	"xsi:schemaLocation=\"http://www.opengis.net/sos/2.0 http://schemas.opengis.net/sos/2.0/sos.xsd\">\n" +
	"<sos:resultValues>"; 
			String xmlFooter = "</sos:resultValues>\n" +
					"</sos:GetResultResponse>";
			// The block separator is appended once after the file contents.
			String tokenSeparator = properties.getProperty(cxsPrefix+"tokenseparator");
			String blockSeparator = properties.getProperty(cxsPrefix+"blockseparator");
			
			stringBuilder.append(xmlHeader);
			
			try {
				// readLine strips line terminators, so the file's lines are joined with nothing
				// between them inside resultValues.
				while( ( line = bufferedReader.readLine() ) != null ){
				    stringBuilder.append(line);
				}
			} finally {
				bufferedReader.close();
			}

			// One block separator closes the last record before the footer.
			stringBuilder.append(blockSeparator);
			stringBuilder.append(xmlFooter);

			output = stringBuilder.toString();
			
		}
		
		return output;
		
	}
	
	/**
	 * Asks the service to remove the job by POSTing "ACTION=DELETE" to the job URL. It then reads
	 * and discards the response so the request completes.
	 */
	private void jobDelete(String redirectedUrl) throws IOException {
		
		//Delete Job
		
		URL url = new URL(redirectedUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setInstanceFollowRedirects(false); 
		conn.setRequestProperty("Content-length", 
				String.valueOf("ACTION=DELETE".length()));
		conn.setDoOutput(true);
		conn.setDoInput(true);
		DataOutputStream output = new DataOutputStream(conn.getOutputStream());
		output.writeBytes("ACTION=DELETE");
	    output.close();
	    
	    DataInputStream input = new DataInputStream( conn.getInputStream() );
	    StringBuilder resultBuf = new StringBuilder();
	    int c;
	    while ((c = input.read()) != -1) {
	      resultBuf.append( (char) c );
	    }		
	    input.close();

		
	}

}
