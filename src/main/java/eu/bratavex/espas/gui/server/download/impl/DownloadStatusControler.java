/*
 * Builds DownloadStatus reports for download jobs from database rows read through DownloadDBUtils,
 * and keeps an in-memory map of DownloadJob entries keyed by job id. getDownloadJobStatus reads
 * the job report and the per-provider report rows, derives expiry and download links from the
 * servlet URI, and falls back to an UNDEFINED status when anything fails. The deprecated add and
 * update methods write the shared synchronized map, which the inner JobStatusMonitor thread, when
 * run, scans once a second, re-updating jobs not yet COMPLETED, EXPIRED or FAILED through
 * updateDownloadJob.
 */
package eu.bratavex.espas.gui.server.download.impl;

import com.sun.xml.bind.api.JAXBRIContext;

import eu.bratavex.espas.download.jaxb.RESOURCEPROFILE;
import eu.bratavex.espas.gui.server.download.ResultDescriptor;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.DownloadStatus.Status;

import java.io.StringReader;
import java.net.URI;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * This class acts as a controler that can be used to retrieve or modify the status of the download
 * tasks known to the system. It also monitors the status of currently running download tasks by separate
 * thread.
 * 
 * 
 *
 */
public class DownloadStatusControler {


	private JobStatusMonitor jobMonitor;
	
	/**
	 * In-memory job cache keyed by job id, shared between the synchronized controller methods and
	 * the JobStatusMonitor thread; each single get or put is synchronized on the map itself.
	 */
	private Map<Long, DownloadJob> synchronizedJobHistory;
	
    private DownloadDBUtils downloadDBUtils;
    
    /**
     * Base URI that 'myAccount/downloadBundle?...' is appended to by plain string concatenation,
     * so it must end with a slash for the path to join correctly.
     */
    private URI downloadServletURI;
	
	
	/**
	 * Only stores the collaborators and creates an empty cache; the job history is not loaded from
	 * the database here.
	 */
	public DownloadStatusControler(DownloadDBUtils downloadDBUtils, URI downloadServletURI) throws SQLException{
		this.downloadDBUtils = downloadDBUtils;
		this.downloadServletURI = downloadServletURI;
		// init synchronized cache
		synchronizedJobHistory = Collections.synchronizedMap(new HashMap<Long, DownloadJob>());
	}

	/**
	 * Answered by the database through DownloadDBUtils, not by the in-memory cache that
	 * addDownloadJob fills.
	 */
	public synchronized boolean containsJob(Long jobId) throws SQLException{
		return downloadDBUtils.containsJob(jobId);
	}
	
	@Deprecated
	public synchronized void addDownloadJob(String profileId, Long id, Collection<ResultDescriptor> request, DownloadStatus status){
		// A null id or profile id is only logged and nothing is added; an existing entry with the
		// same id is replaced by the put.
		if (id==null || profileId == null){
			DownloadManagerImpl._logger.error("Trying to add job with NULL id in the download job history!!");
		}
		else{
			DownloadManagerImpl._logger.info("Adding DownloadJob with Job ID:" + id + " and Profile ID:" + profileId);
			synchronizedJobHistory.put(id, new DownloadJob(profileId, id ,status, request));
		}
	}
	
	@Deprecated
	public synchronized void updateDownloadJob(Long id, DownloadStatus status){
		// Null input returns without any log entry.
		if (id==null || status == null){
			return;
		}
		DownloadJob upJob = synchronizedJobHistory.get(id);
		if (upJob != null){
			// updateStatus changes the cached job in place; the put below stores the same object
			// again under the same key.
			upJob.updateStatus(status);
			synchronizedJobHistory.put(id, upJob);
			DownloadManagerImpl._logger.trace("Status update was successful \n" + status.toString());
		}
		else{
			DownloadManagerImpl._logger.error("Trying to update job " + id + " that is not in the download job history!!");
		}
	}
	
	/**
	 * Returns the status of the specified download job
	 * @param jobId
	 * @return
	 */
	DownloadStatus getDownloadJobStatus (long jobId, String userId){
		// Fallback returned when the report has no status or any step throws, carrying UNDEFINED
		// and a generic error message.
		DownloadStatus defaultStatus = new DownloadStatus(Long.valueOf(jobId).longValue(),null,
						"An exception occured while checking the status of the specified download request.", Status.UNDEFINED);
		try{
			// Report columns as read below: [0] a Status constant name, [1] the message, [3] the
			// expiration time as epoch milliseconds in a string, possibly empty.
			String[] jobstatus = downloadDBUtils.getJobReport(jobId, userId);

			// A null or empty status column leaves the UNDEFINED fallback untouched and skips the
			// provider rows.
			if (jobstatus[0] != null && !jobstatus[0].isEmpty()){
				defaultStatus.setStatus(Status.valueOf(jobstatus[0]));
				defaultStatus.setMessage(jobstatus[1]);
				// A non-numeric value throws NumberFormatException; the catch then returns this
				// same object, so the status and message already set above stay on it.
				defaultStatus.setExpirationDate(((jobstatus[3]!= null )&& (!jobstatus[3].isEmpty()))? new Date(Long.parseLong(jobstatus[3])) : null);
				if (defaultStatus.getExpirationDate()!=null){
					// A link is offered only for a COMPLETED job whose expiry lies in the future;
					// for job 42 and user u1 it is the servlet URI plus
					// myAccount/downloadBundle?dJobId=42&user=u1, with the user id not
					// URL-encoded.
					if (defaultStatus.getExpirationDate().after(new Date()) && defaultStatus.getStatus() == Status.COMPLETED ){
						defaultStatus.setDownloadURL(downloadServletURI.toString()+"myAccount/downloadBundle?dJobId="+jobId+"&user="+userId);
					}
					// A past expiry replaces any status, COMPLETED included, with EXPIRED.
					if (defaultStatus.getExpirationDate().before(new Date())){
						defaultStatus.setStatus(Status.EXPIRED);
					}
				}
				// Provider row columns: [0] and [2] strings, [1] a Status name, [3] and [4] Dates,
				// [5] tested only for null, [6] to [9] Integers, [10] a string appended as the
				// provider parameter.
				Collection<Object[]> jobProviderStatusDetails = downloadDBUtils.getJobProvidersReport(jobId, userId);
				for (Object[] providerDetails : jobProviderStatusDetails){
					// Providers whose column 5 is null get an empty link string, not null.
					String providerDownloadURL =(providerDetails[5]!=null) ? "" : "";
					if (providerDetails[5]!=null)
						providerDownloadURL = downloadServletURI.toString()+"myAccount/downloadBundle?dJobId="+jobId+"&user="+userId+"&provider="+(String)providerDetails[10];
					// An unknown status name or a column of another type throws here, ending the
					// loop and returning the partly filled status through the catch.
					defaultStatus.addProviderStatus((String)providerDetails[0], Status.valueOf((String)providerDetails[1]), 
							(String)providerDetails[2], 
							(Date)providerDetails[3], 
							(Date)providerDetails[4], providerDownloadURL, (Integer)providerDetails[6], (Integer)providerDetails[7], (Integer)providerDetails[8],
							 (Integer)providerDetails[9]);
				}
			}
			return defaultStatus;
		}
		catch (Exception ex){
			// Throwables that are not Exceptions reach the second catch, which does nothing, so
			// they also fall through to returning the fallback object.
			DownloadManagerImpl._logger.error("Exception while checking status for jod :"+jobId+".",ex);
		} catch (Throwable e) {

		}
		return defaultStatus;
	}
	
	
	/**
	 * This class monitors the state of the download jobs which are known to the system and updates
	 * the respective entries in the job history.
	 *  
	 *
	 */
	class JobStatusMonitor extends Thread{
		
		/**
		 * Pause in milliseconds between passes over the job map.
		 */
		private static final long THREAD_WAIT_TIME = 1000; //milliseconds
		
		public JobStatusMonitor(){
			
		}
		
	    @Override
		public void run(){
	    	initJobList();
	    	while (true){
	    		// The key set is a live view, so jobs added through addDownloadJob show up in
	    		// later passes.
	    		Set<Long> jobKeySet= synchronizedJobHistory.keySet();
	    		for (long jobId : jobKeySet){
	    			DownloadJob job = synchronizedJobHistory.get(jobId);
	    			if (job.getStatus().getStatus() != Status.COMPLETED && job.getStatus().getStatus() != Status.EXPIRED &&job.getStatus().getStatus() != Status.FAILED)
	    				updateStatus(job);
	    		}
	    		try{Thread.currentThread().sleep(THREAD_WAIT_TIME);} catch (InterruptedException ex){DownloadManagerImpl._logger.error("Interrupt exception in DownloadJob history monitoring thread",ex);}
	    	}
	    }
	    
	    private void initJobList(){
	    	try{
	    		@SuppressWarnings("unused")
	    		String downloadProfileQuery = "//RESOURCE_PROFILE[.//RESOURCE_TYPE/@value = 'DownloadRequestDSResourceType']//RESOURCE_IDENTIFIER/@value/string()";
	    	} 
	    	catch (Exception ex){ DownloadManagerImpl._logger.error("Exception while initilizing DownloadHistoryControler",ex);
	    	}		
	    }
	    
	    /**
	     * Builds a fresh DownloadStatus carrying only the job id and hands it to
	     * updateDownloadJob, which replaces the cached job's status; returns false only when that
	     * throws.
	     */
	    private boolean updateStatus(DownloadJob downloadJob){
	    	boolean continueMonitoring = true;
	    	DownloadStatus _updatedStatus = new DownloadStatus();
			try{
				boolean allFinished = true;
				boolean allFailed = true;
				// intValue narrows the Long id, so ids beyond the int range wrap around.
				_updatedStatus.setRequestId(downloadJob.getJodId().intValue());
				_updatedStatus.getDownloadURL();
				DownloadStatusControler.this.updateDownloadJob(downloadJob.getJodId(), _updatedStatus);
			}
			catch (Exception ex){
				DownloadManagerImpl._logger.error("Exception while updating status for job:"+downloadJob.getJodId(),ex);
				continueMonitoring = false;
				_updatedStatus.setStatus(Status.FAILED);
				// FAILED is one of the states the run loop skips, so this job is not monitored
				// again.
				DownloadStatusControler.this.updateDownloadJob(downloadJob.getJodId(), _updatedStatus);
			}
			return continueMonitoring;
	    }
	}
	


    /**
     * Creates a new JAXB context for RESOURCEPROFILE on every call and unmarshals the XML string;
     * malformed XML surfaces as JAXBException.
     */
    private RESOURCEPROFILE deSerializeProfile(String profile) throws JAXBException{
    	JAXBContext marshallingContxt = JAXBRIContext.newInstance(new Class<?>[] {RESOURCEPROFILE.class});
    	return (RESOURCEPROFILE) marshallingContxt.createUnmarshaller().unmarshal(new StringReader(profile));
    }
}
