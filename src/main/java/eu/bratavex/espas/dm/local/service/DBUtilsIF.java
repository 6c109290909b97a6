package eu.bratavex.espas.dm.local.service;

import eu.bratavex.espas.dm.local.DownloadStatus.Status;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The DBUtilIF class declares methods and properties for  
 * accessing regular (CRUD) db persistence operations 
 * 
 */
public interface DBUtilsIF {

	
	/////////////////////
	//Reading Methods////
	/////////////////////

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
	public Object[] getProviderDetails(String downloadJobId, String providerId);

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
	 */
	public String getProviderNamespace(String serviceUrl);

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
	public Collection<Object[]> getProviderRequestDetails(String downloadJobId, String providerId);

	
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
	public List<Object[]> providerRequestDetailsInBatch(String downloadJobId, String providerId, int batchSize) throws SQLException;
	
	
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
	public Collection<Object[]> getProviderRequestsByStatus(Status status, String providerId);
	
	
	/**
	 * Retrieves a list (it can be empty) with all requests that belong to jobs that have particular status 
	 * 
	 * @param jobStatus the status of the download job (it could be for example "Pending" 
	 * 	          "PartialPending" as defined in the DownloadStatus)
	 * 
	 * @param resultStatus the status of the request whose results need to be retrieved
	 *  
	 * @param providerId the unique String that the DM has assigned to this provider
	 * 
	 * @return the collection downloadRequests (temporal characteristics of WCS download requests).
	 *         If none found, empty collection is returned
	 */
	public Collection<Object[]> getProviderRequestsByStatus(List<Status> jobStatus, Status resultStatus, String providerId);

	
	/**
	 * Retrieves all expired download jobs of the given provider
	 * 
	 * @return Collection<String> the list of expired download jobs
	 * 
	 * @see an expired download job, is a download job whose expiration date has passed 
	 *      based on the current date.   
	 */
	public Collection<String> getProviderExpiredDownloadJobs(String providerId);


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
	public boolean isDownloadJobCanceled(String downloadJobId);

	
	/////////////////////////////////////
	//Writing Download status partials//
	//////////////////////////////////// 	

	/**
	 * 
	 * @param downloadJobId the unique download job Id
	 * @param providerId the unique String that the DM has assigned to this providerID
	 * @param requestId
	 * @param status the status for this request 
	 * @param reason the reason for this status
	 * 
	 */
	public  void setDownloadRequestStatus(String downloadJobId, String providerId, String requestId, Status status, String reason);
	
	
	/**
	 * 
	 * @param downloadJobId the unique download job Id
	 * 
	 * @param providerId the unique String that the DM has assigned to this providerID
	 * 
	 * @param status the status for this provider for the specific <downloadJobId> download job 
	 * 
	 * @param message this is a (human only readable) description of the status
	 * 
	 * @param url the download url of the files requested in <downloadJobId>
	 *        
	 */
	public  void setDownloadJobStatus(String downloadJobId, String providerId, Status status, String message,
			String url, Date expiresOn);
	
	/////////////////////////////////////
	//Validate Connection///////////////
	//////////////////////////////////// 	
	/**
	 * Validates connection with db centre. 
	 * 
	 * @throws SQLException if there was a problem connecting with db centre database
	 */
	public void validateConnection() throws SQLException;
	
}
