package eu.bratavex.espas.dm.local.service;

import eu.bratavex.api.enabling.DatabaseService;
import eu.bratavex.api.enabling.ResultSetService;
import eu.bratavex.api.enabling.ResultSetServiceException;
import eu.bratavex.domain.EPR;
import eu.bratavex.espas.dm.local.DownloadStatus.Status;
import eu.bratavex.espas.dm.local.jaxb.ObjectFactory;
import eu.bratavex.espas.dm.local.jaxb.ProviderRequestType;
import eu.bratavex.espas.dm.local.jaxb.RequestType;

import gr.zaltelin.di.driver.enabling.resultset.ResultSet;
import gr.zaltelin.di.driver.enabling.resultset.ResultSetFactory;
import gr.zaltelin.di.driver.util.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.Resource;
import org.xml.sax.SAXException;

/**
 * The DBServiceDownloadUtils class implements regular (CRUD) db persistence operations 
 * using the db-service (for DM Service) 
 */
class DBServiceDownloadUtils implements  DBUtilsIF{

	private static final Logger _logger = Logger.getLogger(DBServiceDownloadUtils.class);

	private static final String LOCAL_DM_NAMESPACE="http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema";
	private static final int EPR_EXPIRATION_TIME=1000;
	private static final int EPR_KEEP_ALIVE=1000;
	
	private String getProviderNamespaceQ =  "select namespace from public.dataprovider where url like -1-";
	
	/**
	 * now() is evaluated by the database, so expiry follows the database clock, not this JVM's.
	 * DISTINCT returns each job once, even if it has several rows for the provider.
	 */
	private String getProviderExpiredJobs =  "select distinct jobid from download.providerjob "
    + "where expirationdate <= now() and providerid= -1-";
	
	/**
	 * The placeholders are matched by replaceFirst as regexes. "-1-" has no regex metacharacters,
	 * so it matches literally, and each placeholder appears only once in its template.
	 */
	private String isJobCanceledQ =  "select exists (select jobid from download.downloadjob where "
			+ "status='CANCELED' and jobid = -1- ) as canceled";
	
	private String getProviderDetailsQ =  "select status, jobstatusreport, lastupdateon, expirationdate, downloadurl from download.providerjob where "
			+ "providerid= -1- and jobid= -2-";
	
	private String getProviderRequestsByStatusQ =  "select url,fromdate,todate,exactdate,filenamesuffix,resolution, jobid, requestid "
			+ "from download.request where providerid= -1- and status= -2-";
	
	/**
	 * The template ends in a WHERE clause because the job-status filter is appended after it with
	 * "and".
	 */
	private String getProviderRequestsByJobStatusQ =  "select url,fromdate,todate,exactdate,filenamesuffix,resolution, request.jobid as jobid, requestid "
			+ "from download.request, download.downloadjob where downloadjob.jobid =request.jobid and request.providerid= -1- and request.status= -2-";
	
	/**
	 * The OR is parenthesized so that the provider and job conditions apply to both statuses.
	 * Without the parentheses, any SUBMITTING row from any provider or job would match.
	 */
	private String getProviderRequestDetailsInBatchQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, requestid "
			+ " from download.request where (status='SUBMITTING' or status='PENDING') and providerid= -1- and jobid= -2- limit -3-";
	
	private String getProviderRequestDetailsQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, requestid "
			+ " from download.request where status!='FAILED' and providerid= -1- and jobid= -2-";	
	
	private String validateQ = "select 1 as test";
	
	private ServiceLocator<DatabaseService> dbServiceLocator = null;
	private ServiceLocator<ResultSetService> rsServiceLocator = null;
	private ResultSetFactory resultSetFactory=null;
	
	
	private Resource xsltResource;
	
	private String dbName;
	private String xslt;
	
	private DateUtils dateFrm = new DateUtils();
	
	/**
	 * The patterns are tried in order: space or 'T' separator, with or without a zone offset. For
	 * example, "2013-05-01 12:00:00.000" matches the first pattern. Every pattern requires a dot
	 * and fractional seconds, so a value without them matches none, and parseDate throws.
	 */
	private String[] datePatterns = new String[]{"yyyy-MM-dd' 'HH:mm:ss.SSS","yyyy-MM-dd'T'HH:mm:ss.SSS","yyyy-MM-dd'T'HH:mm:ss.SSSZ","yyyy-MM-dd' 'HH:mm:ss.SSSZ"}; 

	
	private LocalDMToXMLTransformer dmToXML = new LocalDMToXMLTransformer();
	private DocumentBuilder xmlParser;

	
	
	/**
	 * Default constructor
	 */
	public DBServiceDownloadUtils() {
	}

	/**
	 * Validates connection with db centre. 
	 * 
	 * @throws SQLException if there was a problem connecting with db centre database
	 */
	public void validateConnection() throws SQLException {
		String result = null;
		try {
			List<List<String>> dbResults = readData(validateQ, Arrays.asList(new String[]{"test"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				result= (dbResults.get(0)!=null)?dbResults.get(0).get(0):"";
			}
		} catch (Exception ex) {
			_logger.error("Exception while validating db service connection", ex);
			// Every failure, including a locator or result-set error, is reported as an
			// SQLException with an empty message and the original exception as the cause. Success
			// means only that the round trip completed; the returned value is not checked.
			throw new SQLException("",ex);
		} 
	}

	/**
	 * Quotes a value as an SQL string literal (doubling embedded single quotes) and makes the
	 * result safe to use as a regex replacement.
	 */
	private static String sqlLiteral(String value) {
		String escaped = (value != null) ? value.replace("'", "''") : null;
		// replaceFirst treats "$" and "\" in its replacement as group references and escapes, so
		// the quoted literal is passed through quoteReplacement. Without it, a value containing
		// "$1" would be rewritten or throw. Single quotes are doubled first, so O'Brien becomes
		// 'O''Brien'. A null value becomes the four-character literal 'null', not SQL NULL.
		return Matcher.quoteReplacement("'" + escaped + "'");
	}

	/**
	 * Retrieve request results in batches (among those that are submitting or pending)
	 * 
	 * 
	 * @param downloadJobId the unique download job Id
	 * 
	 * @param providerId the unique String that the DM has assigned to this provider
	 *  
	 * @param batchSize the size of batch to retrieve
	 * 
	 * @return the collection downloadRequests (temporal characteristics of WCS download requests).
	 *         If none found, empty collection is returned
	 * 
	 * @throws SQLException if there is an error executing the required query 
	 */	
	public List<Object[]> providerRequestDetailsInBatch(String downloadJobId, String providerId, int batchSize) throws SQLException{
		
		List<Object[]> results = new LinkedList<Object[]>(); 
		String query  = getProviderRequestDetailsInBatchQ.replaceFirst("-1-", sqlLiteral(providerId));
		query = query.replaceFirst("-2-", sqlLiteral(downloadJobId));
		// batchSize is an int, so it is inlined unquoted as the LIMIT value.
		query = query.replaceFirst("-3-", batchSize+"");
		
		try{
			// The column list must match the select list of the query, because results are read
			// back by position. Index 0 is url, 1 to 3 are dates, and 6 is requestid. Adding a
			// column means updating the query, this list and the indexes together.
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"url","fromdate","todate","exactdate","filenamesuffix","resolution", "requestid"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				for(List<String> providerDetailsRS: dbResults){
					
					results.add(new Object[]{providerDetailsRS.get(0),
							(providerDetailsRS.get(1) != null  && !providerDetailsRS.get(1).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(1),datePatterns):null,
							(providerDetailsRS.get(2) != null  && !providerDetailsRS.get(2).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(2),datePatterns):null,
							(providerDetailsRS.get(3) != null  && !providerDetailsRS.get(3).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(3),datePatterns):null,
							providerDetailsRS.get(4),providerDetailsRS.get(5),providerDetailsRS.get(6)});
				} 
			}
		}catch (Exception ex){
			_logger.error("Failed to retrieve download request details in batch mode for request "+ downloadJobId + " and a batch size of "+ batchSize, ex);
			// This reader and getProviderRequestDetails rethrow. The others log the error and
			// return null, false or whatever they had collected so far.
			throw new SQLException(ex);
		}
		return results;
	}
	
	
	/**
	 * The method is used to lookup the namespace used by the service that installed in this URL. 
	 * The namespace is also used to identity the service (described by the above URL) as well as the 
	 * provider name that hosts the service.
	 *  
	 * @param serviceUrl the URL pointing to the OGC service (e.g. WCS) that is installed (and published) 
	 *                locally by the provider. This URL is used to retrieve the namespace associated with
	 *                this URL.
	 *              
	 * @return The namespace used to in the WCS service that has been installed in the local
	 *             machine. 
	 * @see If no namespace is found in the database for this URL, null is returned.
	 */
	public synchronized String getProviderNamespace(String serviceUrl) {
		String result = null;
		// The URL is matched with LIKE, so any "%" or "_" in it acts as a wildcard. If several
		// rows match, the first one is used. No match or an error returns null.
		String query  = getProviderNamespaceQ.replaceFirst("-1-", sqlLiteral(serviceUrl));
		try {
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"namespace"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				result= (dbResults.get(0)!=null)?dbResults.get(0).get(0):"";
			}
		} catch (Exception ex) {
			_logger.error("Exception while executing query :"+query, ex);
		}
		return result;
	}
	
	
	/**
	 * It is possible that a (currently going on) download is canceled by the by the requester. This means that
	 * the provider agent should stop downloading data (and change the status of the (downloadJobId,
	 * providerId) pair to canceled too. 
	 *  
	 * @param downloadJobId the unique download job Id
	 * 
	 * @return true if download job has been canceled, false otherwise 
	 * 
	 * @see A download job can be canceled due to a request of the job request itself 
	 */
	public synchronized boolean isDownloadJobCanceled(String downloadJobId) {
		boolean isCanceled = false;
		String query  = isJobCanceledQ.replaceFirst("-1-", sqlLiteral(downloadJobId));
		try{
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"canceled"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				// EXISTS always returns one row. Boolean.valueOf yields true only for "true",
				// ignoring case. Any error also returns false, so a failed lookup reads as "not
				// canceled".
				isCanceled= Boolean.valueOf((dbResults.get(0)!=null)?dbResults.get(0).get(0):"false");
			}
		}catch (Exception ex){
			_logger.error("Exception raised while executing query :"+query,ex);
		}
		
		return isCanceled;
	}
	
	/**
	 * Retrieve details about the specific (providerId,downloadJobId) download status 
	 * 
	 * @param downloadJobId the unique download job Id
	 * 
	 * @param providerId the unique String that the DM has assigned to this provider
	 * 
	 * @return an object[] containing the properties (i.e. status, jobStatusReport, lastUpdateOn,
	 *         expirationDate, downloadUrl) of this specific provider download status. If none found,
	 *         null is returned
	 * 
	 * @see If there are more than one rows returned the first one is choosen 
	 */
	public synchronized Object[] getProviderDetails(String downloadJobId, String providerId) {
		Object[] results = null;

		String query  = getProviderDetailsQ.replaceFirst("-1-", sqlLiteral(providerId));
		query = query.replaceFirst("-2-", sqlLiteral(downloadJobId));
		try{
			// Only the first row is used. Slots 0, 1 and 4 stay strings, and slots 2 and 3 become
			// Dates or null.
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"status","jobstatusreport","lastupdateon","expirationdate","downloadurl"}));
			if(dbResults!= null && !dbResults.isEmpty()){ 
				List<String> providerDetailsRS= dbResults.get(0); 
				// The array is allocated before the dates are parsed. A bad date therefore returns
				// it with the remaining slots null, rather than returning null.
				results = new Object[5];
				results[0]=providerDetailsRS.get(0);
				results[1]=providerDetailsRS.get(1);
				results[2]=(providerDetailsRS.get(2)!= null  && !providerDetailsRS.get(2).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(2),datePatterns):null;
				results[3]=(providerDetailsRS.get(3)!= null  && !providerDetailsRS.get(3).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(3),datePatterns):null;
				results[4]=providerDetailsRS.get(4);
			}
		}catch (Exception ex){
			_logger.error("Exception while executing query :"+query,ex);
		}
		return results;
	}
	
	/**
	 * Retrieve details about the specific (providerId,downloadJobId) download job 
	 * 
	 * @param downloadJobId the unique download job Id
	 * 
	 * @param providerId the unique String that the DM has assigned to this provider
	 *  
	 * @return the collection downloadRequests (temporal characteristics of WCS download requests).
	 *         If none found, empty collection is returned
	 */	
	public synchronized Collection<Object[]> getProviderRequestDetails(String downloadJobId, String providerId) {
		
		Collection<Object[]> results = new LinkedList<Object[]>(); 
		String query  = getProviderRequestDetailsQ.replaceFirst("-1-", sqlLiteral(providerId));
		query = query.replaceFirst("-2-", sqlLiteral(downloadJobId));
		try{
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"url","fromdate","todate","exactdate","filenamesuffix","resolution", "requestid"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				for(List<String> providerDetailsRS: dbResults){
					
					// A date that fails to parse ends the loop inside the try block, and the error
					// is rethrown to the caller rather than returning a partial list.
					results.add(new Object[]{providerDetailsRS.get(0),
							(providerDetailsRS.get(1) != null  && !providerDetailsRS.get(1).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(1),datePatterns):null,
							(providerDetailsRS.get(2) != null  && !providerDetailsRS.get(2).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(2),datePatterns):null,
							(providerDetailsRS.get(3) != null  && !providerDetailsRS.get(3).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(3),datePatterns):null,
							providerDetailsRS.get(4),providerDetailsRS.get(5),providerDetailsRS.get(6)});
				} 
			} 
		}catch (Exception ex){
			_logger.error("Exception while executing query :"+query,ex);
			throw new IllegalStateException(ex);
		}
		
		return results;
	}

	
	/**
	 * Retrieves a list (it can be empty) with all requests that belong to jobs that have particular status 
	 * 
	 * @param jobStatus the statuses of the download job (it could be for example "Pending" 
	 * 	          "PartialPending" as defined in the DownloadStatus)
	 * 
	 * @param resultStatus the status of the request whose results need to be retrieved
	 * 
	 * @param providerId the unique String that the DM has assigned to this provider
	 * 
	 * @return the collection downloadRequests (temporal characteristics of WCS download requests).
	 *         If none found, empty collection is returned
	 */
	public Collection<Object[]> getProviderRequestsByStatus(List<Status> jobStatus, Status resultStatus, String providerId) {
		
		Collection<Object[]> results = new LinkedList<Object[]>(); 
		String query  = getProviderRequestsByJobStatusQ.replaceFirst("-1-", sqlLiteral(providerId));
		// An enum constant's name is a Java identifier and cannot contain quotes or "$", so it is
		// inlined without sqlLiteral. A null resultStatus throws here, outside the try block, and
		// the exception reaches the caller.
		query  = query.replaceFirst("-2-", "'"+resultStatus.name()+"'");
		
		// Builds a quoted, comma-separated list. For two statuses A and B, the loop gives
		// "'A','B',", and the substring drops the trailing comma. An empty list adds no job-status
		// condition at all, so requests of jobs in every status are returned.
		String jobStatusQPart = "";
		for(Status jStatus:jobStatus){
			jobStatusQPart += "'"+jStatus.name()+"',";
		}
		
		if(!jobStatusQPart.isEmpty()){
			query = query + " and downloadjob.status in ("+jobStatusQPart.substring(0, jobStatusQPart.length()-1)+")"; 
		}
		
		try{
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"url","fromdate","todate","exactdate","filenamesuffix","resolution", "jobid", "requestid"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				for(List<String> providerDetailsRS: dbResults){
					results.add(new Object[]{providerDetailsRS.get(0),
							(providerDetailsRS.get(1) != null  && !providerDetailsRS.get(1).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(1),datePatterns):null,
							(providerDetailsRS.get(2) != null  && !providerDetailsRS.get(2).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(2),datePatterns):null,
							(providerDetailsRS.get(3) != null  && !providerDetailsRS.get(3).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(3),datePatterns):null,
							providerDetailsRS.get(4),providerDetailsRS.get(5),providerDetailsRS.get(6),providerDetailsRS.get(7)});
				} 
			} 
		}catch (Exception ex){
			_logger.error("Exception while executing query :"+query,ex);
		}
		
		return results;
	}
	/**
	 * Retrieves all expired download jobs of the given provider
	 * 
	 * @return Collection<String> the list of expired download jobs
	 * 
	 * @see an expired download job, is a download job whose expiration date has passed 
	 *      based on the current date.   
	 */
	public synchronized Collection<String> getProviderExpiredDownloadJobs(String providerId) {
		
		Collection<String> results = new LinkedList<String>(); 
		String query  = getProviderExpiredJobs.replaceFirst("-1-", sqlLiteral(providerId));
		
		try{
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"jobid"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				for(List<String> providerDetailsRS: dbResults){
					
					results.add(providerDetailsRS.get(0));
				} 
			} 
		}catch (Exception ex){
			_logger.error("Exception while executing query :"+query,ex);
		}
		
		return results;
	}
	
	/**
	 * Retrieves a list (it can be empty) with all requests that have particular status 
	 * 
	 * @param status the status of the request result (it could be for example "Pending" 
	 * 	          "PartialPending" as defined in the DownloadStatus)
	 * 
	 * @param providerId the unique String that the DM has assigned to this provider
	 * 
	 * @return the collection downloadRequests (temporal characteristics of WCS download requests).
	 *         If none found, empty collection is returned
	 */
	public synchronized  Collection<Object[]> getProviderRequestsByStatus(Status status, String providerId) {
		Collection<Object[]> results = new LinkedList<Object[]>(); 
		String query  = getProviderRequestsByStatusQ.replaceFirst("-1-", sqlLiteral(providerId));
		query  = query.replaceFirst("-2-", "'"+status.name()+"'");
		try{
			// Each row becomes eight values. Slot 6 is jobid and slot 7 is requestid, one more
			// than in the per-job queries.
			List<List<String>> dbResults = readData(query, Arrays.asList(new String[]{"url","fromdate","todate","exactdate","filenamesuffix","resolution", "jobid", "requestid"}));
			if(dbResults!= null && !dbResults.isEmpty()){
				for(List<String> providerDetailsRS: dbResults){
					results.add(new Object[]{providerDetailsRS.get(0),
							(providerDetailsRS.get(1) != null  && !providerDetailsRS.get(1).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(1),datePatterns):null,
							(providerDetailsRS.get(2) != null  && !providerDetailsRS.get(2).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(2),datePatterns):null,
							(providerDetailsRS.get(3) != null  && !providerDetailsRS.get(3).isEmpty())?org.apache.commons.lang.time.DateUtils.parseDate(providerDetailsRS.get(3),datePatterns):null,
							providerDetailsRS.get(4),providerDetailsRS.get(5),providerDetailsRS.get(6),providerDetailsRS.get(7)});
				} 
			} 
		}catch (Exception ex){
			_logger.error("Exception while executing query :"+query,ex);
		}		
		return results;
	}
	
	/////////////////////////////////////
	//Writing Download status partials//
	//////////////////////////////////// 	
	/**
	 * 
	 * @param downloadJobId the unique download job Id
	 * @param providerId the unique String that the DM has assigned to this providerID
	 * @param requestId
	 * @param status the status for this provider for the specific <downloadJobId> download job 
	 * @param message this is a (human only readable) description of the status  
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized void setDownloadRequestStatus(String downloadJobId, String providerId,String requestId, Status status, String message) {
		
		// The update is written as a JAXB-built XML document and imported through the XSLT loaded
		// in init. Failures are only logged, so the caller cannot tell whether the status was
		// stored.
		try {
			
			RequestType reqElemt = dmToXML.getRequestUpdate(downloadJobId,providerId,requestId,status,message);
			
			ObjectFactory factory = new ObjectFactory();
		
			JAXBElement rootElement = factory.createRequest(reqElemt);
			
			StringBuffer requestElementString = dmToXML.serializeToXML(rootElement);
			
			saveData(requestElementString.toString());
			
		}catch (Exception ex) {
			_logger.error("Exception while updating download request status", ex);
		} 
		
	}
	
	/**
	 * 
	 * @param downloadJobId the unique download job Id
	 * @param providerId the unique String that the DM has assigned to this providerID
	 * @param status the status for this provider for the specific <downloadJobId> download job 
	 * @param message this is a (human only readable) description of the status  
	 * @param url the download url of the files requested in <downloadJobId>
	 */
	public synchronized void setDownloadJobStatus(String downloadJobId, String providerId, Status status, String message, String url, Date expirationDate) {
		
		// Same write path as setDownloadRequestStatus. Errors are logged and not thrown.
		try {
			
			ProviderRequestType providerElem = dmToXML.getProviderRequestUpdate(downloadJobId,providerId,status,message,url,expirationDate);
			
			ObjectFactory factory = new ObjectFactory();
		
			JAXBElement rootElement = factory.createProviderRequest(providerElem);
			
			StringBuffer providerElementString = dmToXML.serializeToXML(rootElement);
			
			saveData(providerElementString.toString());
			 
		}catch (Exception ex) {
			_logger.error("Exception while updating provider's download status", ex);
		} 
		
	}
	
	//Implementation Access Methods
	private boolean saveData(String xml) throws ResultSetServiceException{
		_logger.debug("Attempting to save data \n:"+xml);
		// This relies on init having loaded xslt. If init was never called, the XSLT passed here
		// is null.
		return dbServiceLocator.getService().importFromList(dbName,Arrays.asList(new String[]{xml}), xslt);
	}
	
	private List<List<String>> readData(String query, List<String> columnOrder) throws ResultSetServiceException, SAXException, IOException{
		_logger.debug("Attempting to peform query  \n:"+query);
		List<List<String>> response =null;
		DatabaseService dbService = dbServiceLocator.getService();  
		EPR queryEPR = dbService.searchSQL(dbName, query); 
		
		ResultSet<String> results = resultSetFactory.createResultSet(queryEPR);
		
		// A query with no rows yields null, not an empty list, which is why every caller checks
		// for null. The result set is 1-based, so get(1, size) fetches every element. Each element
		// is one row, parsed into values in columnOrder order.
		try {
			if(results!= null && results.size()>0){
				response  = new LinkedList<List<String>>();
				List<String> resultSetElements = results.get(1, results.size());	
				for(String result: resultSetElements)
				response.add(parseQueryResponse(Arrays.asList(new String[]{result}),columnOrder));
			}
		} finally {
			results.close();
		}
		
		return response;
	}
	
	/**
	 * A row that fails to parse is logged and adds nothing. The row list can then be shorter than
	 * columnOrder, and a caller's get(i) throws inside its own catch block.
	 */
	private List<String> parseQueryResponse(List<String> responseLines, List<String> columnOrder){
		
		List<String> response = new LinkedList<String>();
		for(String line: responseLines)
			_logger.debug(line);
		
		for(String line: responseLines){
			try {
				response.addAll(dmToXML.parseXML(line, columnOrder));
			} catch (Exception ex) {
				_logger.error(null, ex);
			}
		}
		return response;
	}
	
	public void init(){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream xsltStream = null;
		try {
			xsltStream = xsltResource.getInputStream();
			IOUtils.copy(xsltStream, baos);
			// The bytes are decoded with the platform default charset. An IO error is rethrown;
			// a parser error is only logged.
			xslt = new String(baos.toByteArray());
			xmlParser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (IOException e) {
			_logger.error(null, e);
			throw new IllegalStateException(e);
		} catch (ParserConfigurationException ex) {
			_logger.error(null, ex);
		} finally {
			IOUtils.closeQuietly(xsltStream);
		}
	}
	
	public Resource getXsltResource() {
		return xsltResource;
	}

	public void setXsltResource(Resource xsltResource) {
		this.xsltResource = xsltResource;
	}

	public ResultSetFactory getResultSetFactory() {
		return resultSetFactory;
	}

	@Required
	public void setResultSetFactory(ResultSetFactory resultSetFactory) {
		this.resultSetFactory = resultSetFactory;
	}

	public ServiceLocator<DatabaseService> getDbServiceLocator() {
		return dbServiceLocator;
	}
	@Required
	public void setDbServiceLocator(
			ServiceLocator<DatabaseService> dbServiceLocator) {
		this.dbServiceLocator = dbServiceLocator;
	}
	public ServiceLocator<ResultSetService> getRsServiceLocator() {
		return rsServiceLocator;
	}
	@Required
	public void setRsServiceLocator(
			ServiceLocator<ResultSetService> rsServiceLocator) {
		this.rsServiceLocator = rsServiceLocator;
	}
	public String getDbName() {
		return dbName;
	}
	@Required
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}


	
	
}
