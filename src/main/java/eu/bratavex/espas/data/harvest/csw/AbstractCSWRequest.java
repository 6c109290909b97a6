/*
 * Builds the shared query-string part of a CSW GET request URL from a base URL, service, version
 * and output format. getURLStr appends "?service=…&version=…&outputFormat=…" to the base URL, and
 * null service, version or format values are replaced with "CSW", version 2.0.2 and
 * "application/xml". getURL and getBaseURL turn the strings into java.net.URL objects. These
 * return null when the base URL is null or empty, and log and return null when it cannot be
 * parsed.
 */
package eu.bratavex.espas.data.harvest.csw;

import eu.bratavex.espas.data.harvest.csw.common.CSWConstants;
import eu.bratavex.espas.data.harvest.csw.common.CSWOutputFormatEnum;
import eu.bratavex.espas.data.harvest.csw.common.Version;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractCSWRequest
{
	/**
	 * Static, but assigned by every constructor, so instance methods always find it set.
	 */
	private static Logger logger = null;
	
	// URL parameters that are common to all CSW requests
	private String	baseURL;
	private String	service;
	private Version	version;
	private CSWOutputFormatEnum outputFormat;

	/**
	 * The base URL stays null here, so getURLStr and getURL return null until setBaseURL is
	 * called.
	 */
	public AbstractCSWRequest() {
		logger = Logger.getLogger(AbstractCSWRequest.class);
		
		baseURL			= null;
		service			= null;
		version			= null;
		
    	// URL parameters that are common to all CSW requests
    	baseURL			= null;
    	service			= "CSW";
    	version			= CSWConstants.VERSION_202;
    	outputFormat 	= CSWOutputFormatEnum.CSW_OUTPUT_FORMAT_APPLICATION_XML;
	}
	
	/**
	 * Arguments are stored unchecked; null values fall back to defaults only when the URL string
	 * is built.
	 */
	public AbstractCSWRequest( String baseURL, String service, Version version, CSWOutputFormatEnum outputFormat) {
		logger = Logger.getLogger(AbstractCSWRequest.class);

		// URL parameters that are common to all CSW requests
    	this.baseURL = null;
    	this.service = null;
    	this.version = null;
		
		setBaseURL( baseURL);
		
		this.service = service;
		this.version = version;
		this.outputFormat = outputFormat;
	}

	private String getGETMethodURLPartForAbstractCSWRequest() 
	{
		String component = null;
		Formatter fmt = new Formatter();
		
		// LinkedHashMap keeps insertion order, so the parameters always appear as service,
		// version, outputFormat.
		Map<String, String> urlParams =	new LinkedHashMap<String, String>();

		if (null==this.getService() || this.getService().toString().equals("")) {
			urlParams.put("service", "CSW");
		}
		else
		{
			urlParams.put("service", this.getService());
		}

		if (null==this.getVersion() || this.getVersion().toString().equals("")) {
			urlParams.put("version", new Version( 2, 0, 2 ).toString());
		}
		else
		{
			urlParams.put("version", this.getVersion().toString());
		}
		
	    // The field is an enum, so the comparison with "" never matches and only null selects the
	    // default.
	    if (null==this.getOutputFormat() || this.getOutputFormat().equals("")) {
			urlParams.put("outputFormat", "application/xml");
		}
		else
		{
			urlParams.put("outputFormat", this.getOutputFormat().getStrName());
		}
	
	    // With null service and format the result begins "?service=CSW" and ends
	    // "&outputFormat=application/xml".
	    fmt.format("?");
	    
	    // Walk the HashMap and produce a key=value output delimited with an & char between the pairs of values
	    for (Iterator<Map.Entry<String, String>> it = urlParams.entrySet().iterator(); it.hasNext(); ) 
	    {
	        Map.Entry<String, String> kvp = it.next();
	        fmt.format("%s=%s", kvp.getKey(), kvp.getValue());
	        // The separator is written only between pairs, so the string never ends with "&".
	        if (it.hasNext())
	        {
		        fmt.format("&");
	        }
	        
	    }

	    component = fmt.toString();
	    fmt.close();

	    return component;
	}

	public String toString()
	{
		return this.getURLStr();
	}
	
	public URL getURL()	{
		try
		{
			if (	(	null==baseURL || baseURL.equals("") ) )
			{
				return null;
			}
			else
			{
				return new URL( this.getURLStr());
			}
		}
		catch( MalformedURLException ex)
		{
			logger.error("Malofrmed URL exception", ex);
			return null;
		}
	}
	
	public String getURLStr()
	{
		if (	(	null!=baseURL && !baseURL.equals("") ))
		{
			logger.debug("Base URL " + baseURL);
			logger.debug("URL component produced " + this.getGETMethodURLPartForAbstractCSWRequest());
			// The query part is rebuilt on each call and depends only on the fields, so the logged
			// and returned strings match.
			return baseURL + this.getGETMethodURLPartForAbstractCSWRequest();
		}
		
		return null;
	}
	
	public URL getBaseURL()	{
		try
		{
			if (	null==baseURL 	|| baseURL.toString().equals(""))
			{
				return null;
			}
			else
			{
				return new URL( this.getBaseURLStr());
			}
		}
		catch( MalformedURLException ex)
		{
			logger.error("Malofrmed URL exception", ex);
			return null;
		}
	}

	public String getBaseURLStr()
	{
		return baseURL;
	}

	public void setBaseURL(String baseURL)	{
		this.baseURL = baseURL;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
	
	public CSWOutputFormatEnum getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(CSWOutputFormatEnum outputFormat) {
		this.outputFormat = outputFormat;
	}
}
