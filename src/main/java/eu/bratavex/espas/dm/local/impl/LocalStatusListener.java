/*
 * Writes status updates for one download job and provider to the database through DownloadDBUtils,
 * reusing the job id, provider id and servlet path given at construction on every write. Before a
 * job-level status is saved, the job's cancel flag in the database is checked, and a set flag
 * replaces the incoming status and message. Only a COMPLETED job gets a bundle link and an
 * expiration date. Request-level updates are saved unchanged.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.DownloadStatus.Status;
import eu.bratavex.espas.dm.local.StatusListener;
import eu.bratavex.espas.dm.local.service.DownloadDBUtils;

import org.apache.log4j.Logger;

/**
* 
* This Class is utilized from the DM to notify the DM-Protocol about job status changes as well as Downloaded and stored file
**/

class LocalStatusListener implements StatusListener {
	
	private static final Logger logger = Logger.getLogger(LocalStatusListener.class);
	
	private DownloadDBUtils downloadDBUtils;
	private String downloadJobId;
	private String providerId;
	private String servletPath;

	public LocalStatusListener(DownloadDBUtils downloadDBUtils, String downloadJobId, String providerId, String servletPath) {
		this.downloadDBUtils = downloadDBUtils;
		this.downloadJobId = downloadJobId;
		this.providerId = providerId;
		this.servletPath = servletPath;
	}

	@Override
	public void statusChanged(DownloadStatus status) {
		
		logger.debug("Setting job ["+downloadJobId +"," + providerId +"] status to " +status.getStatus().toString());
		// The cancel override also changes the caller's DownloadStatus object, so the caller sees
		// CANCELED after this call returns.
		boolean canceledJob = downloadDBUtils.isDownloadJobCanceled(downloadJobId);
		if (canceledJob){
			status.setStatus(Status.CANCELED);
			status.setMessage("Processing of download requests has been canceled.");
		}
		
		// For COMPLETED, the link is servletPath + "/dm/getBundle?requestId=" + the request job
		// id, so path "/app" and id "7" give "/app/dm/getBundle?requestId=7". Any other status
		// stores an empty link and a null expiration date.
		downloadDBUtils.setDownloadJobStatus(downloadJobId, providerId, status.getStatus(), status.getMessage(),
				status.getStatus() == Status.COMPLETED ? servletPath + "/dm/getBundle?requestId=" + status.getRequestJobId() : "",
				status.getStatus() == Status.COMPLETED ? downloadDBUtils.getExpirationDate() : null);
	}

	@Override
	public void requestFileStatusChanged(DownloadStatus status) {
		
		logger.debug("Setting request [" + downloadJobId +"," + providerId  +"," + status.getRequestId() +"] status to " +status.getStatus().toString() );
		downloadDBUtils.setDownloadRequestStatus(downloadJobId, providerId, status.getRequestId(), status.getStatus(),
				status.getMessage());
	}

}
