package eu.bratavex.espas.data.harvest.csw;

import eu.bratavex.espas.data.harvest.csw.common.CSWConstants;
import eu.bratavex.espas.data.harvest.csw.common.CSWOutputFormatEnum;
import eu.bratavex.espas.data.harvest.csw.common.CSWRequestTypeEnum;
import eu.bratavex.espas.data.harvest.csw.common.CSWResultSetTypeEnum;
import eu.bratavex.espas.data.harvest.csw.common.Version;
import eu.bratavex.miscutils.datetime.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * GetRecords request. Its URL is the shared part, then "&", then the GetRecords parameters. The
 * object also stores the SearchStatus and SearchResults attributes read from the response and a
 * count of harvested records.
 */
public class CSWGetRecordsRequest extends AbstractCSWRequest
{
	private static final int DEFAULT_START_POSITION = 1;
	private static final int DEFAULT_MAX_RECORDS = 10;
	/**
	 * The pattern expects a numeric zone offset, for example "2013-05-01T12:00:00+0200". A
	 * SimpleDateFormat instance keeps parse state, so each request has its own, used only inside
	 * the synchronized checkISO8601Compliance.
	 */
	private final SimpleDateFormat ISO8601FORMAT = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	
	private static Logger logger = null;
	
	// URL parameters that are specific to GetRecords CSW requests
	protected CSWRequestTypeEnum request;
	protected CSWResultSetTypeEnum resultType;
	protected URI 				outputSchema;	// An absolute URL that defines the namespace of the typeNames in this request
	protected UUID 				requestID;		// Correlation ID of the request
	protected Date 				fromDate;		// dateFrom parameter value for the temporal query
	protected Date 				toDate;			// dateTo parameter value for the temporal query
	protected String 			type;			// Record type used in the query constraint
	protected int 				startPosition;
	protected int 				maxRecords;	
	// Attribute values from the CSW response 
	protected Map<String, String> searchStatus;		// Parsed from responses -> csw:GetRecordsResponse -> csw:SearchStatus attributes
	// TODO make this a class of its own
	protected Map<String, String> searchResults;	// Parsed from responses -> csw:GetRecordsResponse -> csw:SearchResults attributes
	// Counter to number of harvested records
	protected long 				numOfHarvestedRecords;
	// Indicates the validity of the query
	protected boolean isValid;
	
	/**
	 * The default is a discovery request: resultType HITS, start 1, max 10, empty maps and a
	 * random requestID, all set through initialize. initialize overwrites the field assignments
	 * above.
	 */
	public CSWGetRecordsRequest() 
	{
		super( null, "CSW", CSWConstants.VERSION_202, CSWOutputFormatEnum.CSW_OUTPUT_FORMAT_APPLICATION_XML);
		
		logger = Logger.getLogger(CSWGetRecordsRequest.class);

		// csw:GetRecords - mandatory parameters 
		request			= null;
		resultType		= null;
		outputSchema	= null;
		requestID 		= null;
		fromDate		= null;
		toDate			= null;
		type			= null;
		startPosition	= DEFAULT_START_POSITION;
		maxRecords		= DEFAULT_MAX_RECORDS;

		// Attribute values from the CSW response 
		searchStatus	= null;
		// TODO make this a class of its own
		searchResults	= null;
		
		// Counter to number of harvested records
		numOfHarvestedRecords = 0;
		
		// Indicates the validity of the query
		isValid = true;
		
		// By default a discovery request is performed, therefore resultType is set to 'hits'
		initialize(CSWResultSetTypeEnum.HITS, null, null, null, null, null, DEFAULT_START_POSITION, DEFAULT_MAX_RECORDS, new HashMap<String, String>(), new HashMap<String, String>(), 0);
		
	}
	
	public CSWGetRecordsRequest( String baseURL, String service, Version version, CSWOutputFormatEnum outputFormat, CSWResultSetTypeEnum resultType, URI outputSchema, UUID requestID, String fromDate, String toDate, String type, int startPosition, int maxRecords, Map<String, String> searchStatus, Map<String, String> searchResults, long numOfHarvestedRecords) 
	{
		super(baseURL, service, version, outputFormat);
		
		logger = Logger.getLogger(CSWGetRecordsRequest.class);

		// csw:GetRecords - mandatory parameters 
		request			= null;
		this.resultType		= null;
		this.outputSchema	= null;
		this.requestID 		= null;
		this.fromDate		= null;
		this.toDate			= null;
		this.type			= null;
		this.startPosition	= DEFAULT_START_POSITION;
		this.maxRecords		= DEFAULT_MAX_RECORDS;

		this.searchStatus	= null;
		// TODO make this a class of its own
		this.searchResults	= null;
		
		// Counter to number of harvested records
		this.numOfHarvestedRecords = 0;
		
		// Indicates the validity of the query
		this.isValid = true;
		
		// The harvested-record counter always starts at 0, because the numOfHarvestedRecords
		// argument is not passed on.
		initialize( resultType, outputSchema, requestID, fromDate, toDate, type, startPosition, maxRecords, searchStatus, searchResults, 0);
	}

	/**
	 * A null requestID gets a random UUID, so every request carries a correlation ID. Date strings
	 * are parsed here, and an unparsable one becomes null and clears isValid.
	 */
	public void initialize( CSWResultSetTypeEnum resultType, URI outputSchema, UUID requestID, String fromDate, String toDate, String type, int startPosition, int maxRecords, Map<String, String> searchStatus, Map<String, String> searchResults, long numOfHarvestedRecords ) 
	{
		setResultType(resultType);
		setOutputSchema(outputSchema);
				
		// In case of the non-existence of a UUID request identifier
		// a new one is created
		if ( null == requestID )
		{
			requestID = UUID.randomUUID();
			logger.debug("Created UUID request id [" + requestID.toString() + "]");
			this.setRequestID(requestID);
		}
		else
		{
			logger.debug("Passed UUID request id [" + requestID.toString() + "]");
			this.setRequestID(requestID);
		}

		setFromDate(fromDate);
		setToDate(toDate);
		setType(type);
		setStartPosition(startPosition);
		setMaxRecords(maxRecords);
		setSearchStatus(searchStatus);
		setSearchResults(searchResults);
		setNumOfHarvestedRecords(numOfHarvestedRecords);
	}
	
	/**
	 * Builds the GetRecords parameters without a leading "?", because getURLStr joins them to the
	 * shared part with "&". The order is request, resulttype, outputSchema, requestId,
	 * CONSTRAINTLANGUAGE, Constraint, startPosition, maxRecords.
	 */
	private String getGETMethodURLPartForCSWGetRecordsRequest() 
	{
		Formatter fmt = null;
		Map<String, String> urlParams =	new LinkedHashMap<String, String>();
		try
		{
			if (null==this.request) {
				urlParams.put("request", "GetRecords");
			}
			else
			{
				urlParams.put("request", this.request.getStrName());
			}
	
			if (null==this.resultType) {
				urlParams.put("resulttype", "hits");
			}
			else
			{
				urlParams.put("resulttype", this.resultType.getStrName());
			}
			
			if (null==this.outputSchema || this.outputSchema.toString().equals("")) {
				urlParams.put("outputSchema", new URI("http://www.opengis.net/cat/csw/2.0.2").toString());
			}
			else
			{
				urlParams.put("outputSchema", this.outputSchema.toString());
			}
	
			// In case of the non-existence of a UUID request identifier
			// a new one is created
			if ( null==requestID )
			{
				requestID = UUID.randomUUID();
				logger.debug("Created UUID request id [" + requestID.toString() + "]");
				urlParams.put("requestId", requestID.toString());
			}
			else
			{
				logger.debug("Passed UUID request id [" + requestID.toString() + "]");
				urlParams.put("requestId", requestID.toString());
			}
	
			urlParams.put("CONSTRAINTLANGUAGE", "CQL_TEXT");
			
			// A constraint is built only when both fromDate and type are set, and a missing toDate
			// means the current time. The quoted CQL text, for example "Type like 'X' and Modified
			// between '<from>' and '<to>'", is URL-encoded as UTF-8. isValid is recomputed on
			// every URL build, so it reflects only whether fromDate and type are present.
			if(	null != fromDate && null != type )
			{
				isValid = true;
				fmt = new Formatter();	
				fmt.format("\"Type like '%s' and Modified between '%s' and '%s'\"", this.type, new DateUtils( fromDate ).getDateAsISO8601String(), ( null != toDate ? new DateUtils( toDate ).getDateAsISO8601String() : DateUtils.now_ISO8601()));
				
				try 
				{
					urlParams.put("Constraint", URLEncoder.encode(fmt.toString(), "UTF-8"));
				} 
				catch (UnsupportedEncodingException e) 
				{
					logger.error("Unsupported encoding exception", e);
				}
				finally
				{
					fmt.close();
				}
			}
			else
			{
				// Without both values the Constraint parameter is sent empty.
				isValid = false;
				// Empty for the moment
				urlParams.put("Constraint", "");
			}
			
			// Only negative values fall back to 1. Zero is sent unchanged.
			if (startPosition < 0)
			{
				urlParams.put("startPosition", Integer.toString(CSWGetRecordsRequest.DEFAULT_START_POSITION));
			}
			else
			{
				urlParams.put("startPosition", Integer.toString(startPosition));
			}
			
			// Negative values fall back to 10.
			if (maxRecords < 0)
			{
				urlParams.put("maxRecords", Integer.toString(CSWGetRecordsRequest.DEFAULT_MAX_RECORDS));
			}
			else
			{
				// Zero records forces resulttype to "hits". Putting an existing key into a
				// LinkedHashMap keeps its original position, so resulttype stays second and only
				// its value changes.
				if(0 == maxRecords)
				{
					urlParams.put("maxRecords", Integer.toString(maxRecords));
					
					// Set the operation to hit-only mode
					urlParams.put("resulttype", "hits");
				}
				else
				{
					 urlParams.put("maxRecords", Integer.toString(maxRecords));
				}
			}
			
		    fmt = new Formatter();
		    	    
		    // Walk the HashMap and produce a key=value output delimited with an & char between the pairs of values
		    for (Iterator<Map.Entry<String, String>> it = urlParams.entrySet().iterator(); it.hasNext(); ) 
		    {
		        Map.Entry<String, String> kvp = it.next();
		        
		        fmt.format("%s=%s", kvp.getKey(), kvp.getValue());
		        if (it.hasNext())
		        {
			        fmt.format("&");
		        }
		    }
		}
		catch (URISyntaxException ex)
		{
			ex.printStackTrace();
		}
		
		return( fmt.toString());
	}
	
	public String toString()
	{
		return this.getURLStr();
	}
	
	public URL getURL()	{
		try
		{
			if (null == this.getURLStr() || this.getURLStr().equals("") )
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
		// A null base part gives null. Otherwise the result has the form
		// "base?service=...&request=...".
		if ( null != super.getURLStr() && !super.getURLStr().equals("") )
		{
			logger.debug("Passed URL from the AbstractCSWRequest " + super.getURLStr());
			
			logger.debug("URL component produced " + this.getGETMethodURLPartForCSWGetRecordsRequest());
			
			return( super.getURLStr()+"&"+this.getGETMethodURLPartForCSWGetRecordsRequest());		
		}
		else
		{
			return null;
		}
	}

	public CSWRequestTypeEnum getRequest() {
		return request;
	}

	public void setRequest(CSWRequestTypeEnum request) {
		this.request = request;
	}

	public URI getOutputSchema() {
		return outputSchema;
	}

	public void setOutputSchema(URI outputSchema) {
		this.outputSchema = outputSchema;
	}

	public UUID getRequestID() {
		return requestID;
	}

	public void setRequestID(UUID requestID) {
		this.requestID = requestID;
	}

	public void setOutputSchema(String outputSchema) 
	{
		try 
		{
			this.outputSchema = new URI(outputSchema);
		} 
		catch (URISyntaxException e) 
		{
			logger.error("URI syntax exception", e);
		}
	}

	/**
	 * Null input gives null. A parse failure also gives null and sets isValid to false, and
	 * nothing in this method sets it back to true.
	 */
	synchronized public Date checkISO8601Compliance( String dateStr)
	{
		if( null == dateStr)
		{
			return null;
		}
		
		try 
		{
			return ISO8601FORMAT.parse( dateStr );
		}
		catch ( ParseException ex ) 
		{
			this.isValid = false;
			logger.error( new StringBuilder().append("\"").append(dateStr).append("\"").append(" is not compliant to ISO 8601.").toString(), ex );
			return null;
		}
	}
	
	public Date getFromDate() {
		return fromDate;
	}
	
	public void setFromDate(String fromDate) {
		this.fromDate = checkISO8601Compliance(fromDate);
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = checkISO8601Compliance(toDate);
	}

	public void setToDate( Date toDate) {
		this.toDate = toDate;
	}	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}
	
	public CSWResultSetTypeEnum getResultType() {
		return resultType;
	}


	public void setResultType(CSWResultSetTypeEnum resultType) {
		this.resultType = resultType;
	}

	public Map<String, String> getSearchStatus() {
		return searchStatus;
	}

	/**
	 * The reader must be on a START_ELEMENT, or StAX throws IllegalStateException. Attributes are
	 * added to the existing map, which must not be null, and are keyed by local name only, so a
	 * name that repeats under another prefix overwrites the earlier value.
	 */
	public void setSearchStatus(XMLStreamReader xmlStreamReader) {

		// The search status result is parsed from the search status element of the HTTP response
		int attributeListSize = xmlStreamReader.getAttributeCount();
		
		for (int i = 0; i < attributeListSize; i++)
		{
			searchStatus.put(xmlStreamReader.getAttributeLocalName(i), xmlStreamReader.getAttributeValue(i));
		}
	}
	
	public void setSearchStatus(Map<String, String> searchStatus) {
		this.searchStatus = searchStatus;
	}

	// TODO make this a class of its own
	public Map<String, String> getSearchResults() {
		return searchResults;
	}

	// TODO make this a class of its own
	public void setSearchResults(XMLStreamReader xmlStreamReader) {

		// The search results are parsed from the search results element of the HTTP response
		int attributeListSize = xmlStreamReader.getAttributeCount();
		
		for (int i = 0; i < attributeListSize; i++)
		{
			searchResults.put(xmlStreamReader.getAttributeLocalName(i), xmlStreamReader.getAttributeValue(i));
		}
	}
	
	public void setSearchResults(Map<String, String> searchResults) {
		this.searchResults = searchResults;
	}
	
	public long getNumOfHarvestedRecords() {
		return numOfHarvestedRecords;
	}

	public void setNumOfHarvestedRecords(long numOfHarvestedRecords) {
		this.numOfHarvestedRecords = numOfHarvestedRecords;
	}
	
	public void incrementNumOfHarvestedRecordsByOne() {
		this.numOfHarvestedRecords++;
	}
	
	public boolean isValid() {
		return this.isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}


}
