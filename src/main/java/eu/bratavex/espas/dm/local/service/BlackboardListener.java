/*
 * Connects blackboard jobs to the local download manager. Each incoming job's "downloadJob" and
 * "providerJob" parameters start a download, and a per-job Listener receives the status callbacks.
 * The listener records each status through DownloadDBUtils and reports outcomes back to the
 * blackboard handler. The manager, DownloadDBUtils and servlet path are set through setters and
 * must be in place before jobs arrive, because they are used without null checks.
 */
package eu.bratavex.espas.dm.local.service;

import eu.bratavex.enabling.tools.blackboard.ActionStatus;
import eu.bratavex.enabling.tools.blackboard.BlackboardJob;
import eu.bratavex.enabling.tools.blackboard.BlackboardNotificationHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardServerHandler;
import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.LocalDownloadManager;
import eu.bratavex.espas.dm.local.ResultDescriptor;
import eu.bratavex.espas.dm.local.StatusListener;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

public class BlackboardListener extends BlackboardNotificationHandler<BlackboardServerHandler>{

	private static Logger logger = Logger.getLogger(BlackboardListener.class);
	
	private DownloadDBUtils downloadDBUtils;
	
	private LocalDownloadManager manager = null;
	
	/**
	 * Passed unchanged to every download and stays 0 unless setTimeToLive is called.
	 */
	private int timeToLive = 0 ;
	/**
	 * Prefix for the bundle URL: with a path of /app and request job 7, a completed job gets
	 * /app/dm/getBundle?requestId=7.
	 */
	private String servletPath = null;
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void processJob(final BlackboardJob job){
		super.processJob(job);
		try{
			String downloadJobId = job.getParameters().get("downloadJob");
			String providerId = job.getParameters().get("providerJob");
			
			manager.download(null, providerId,downloadJobId,timeToLive, new Listener(job));
			
		}catch(Exception e) {
			logger.error("Error getting request", e);
			getBlackboardHandler().failed(job, e);
			
		}
	}

	@SuppressWarnings("unchecked")
	private List<ResultDescriptor> getDescriptors(final BlackboardJob job) throws JAXBException{
		String downloadJobId = job.getParameters().get("downloadJob");
		String providerId = job.getParameters().get("providerJob");
		logger.debug(" JobID is: " + downloadJobId + " and provider id is :" + providerId);

		return downloadDBUtils.getRequest(downloadJobId, providerId,0L);

	}

	
	/**
	 * Holds one blackboard job so that status callbacks can be traced back to it. All persistence
	 * and notification goes through the outer instance's DB utilities and handler.
	 */
	class Listener implements StatusListener{
		
		private BlackboardJob job = null;
		private Logger logger = Logger.getLogger(Listener.class);
		
		public Listener(final BlackboardJob job){
			this.job = job;
		}
		
		@Override
		public void statusChanged(DownloadStatus status) {

			String downloadJobId = job.getParameters().get("downloadJob");
			String providerId = job.getParameters().get("providerJob");

			// Checked before the status is stored. A cancellation in the database therefore
			// replaces whatever status the manager reported, and the job ends through the CANCELED
			// branch.
			boolean canceledJob = downloadDBUtils.isDownloadJobCanceled(downloadJobId);
			
			if(canceledJob){
				status.setStatus(DownloadStatus.Status.CANCELED);
				status.setMessage("Download request has been canceled by user.");
			}
			
			logger.debug("Setting job [" + downloadJobId + "] status to "+ status.getStatus().toString());
			
			// The URL and expiration date are stored only for COMPLETED; every other status stores
			// an empty URL and a null date.
			downloadDBUtils.setDownloadJobStatus(downloadJobId, providerId, 
					status.getStatus(), status.getMessage(), 
					status.getStatus() == DownloadStatus.Status.COMPLETED?servletPath + "/dm/getBundle?requestId=" +status.getRequestJobId():"", 
					status.getStatus() == DownloadStatus.Status.COMPLETED?downloadDBUtils.getExpirationDate():null);
			
			// COMPLETED and CANCELED are reported as done, while FAILED and EXPIRED are reported
			// as failed with the message wrapped in an exception. PENDING only updates the job's
			// fields without notifying the handler, and RUNNING also publishes the request id
			// through ongoing.
			switch (status.getStatus()) {
			case COMPLETED:
				job.setActionStatus(ActionStatus.DONE);
				job.getParameters().put("localRequestStatus", status.getStatus().toString());
				job.getParameters().put("localRequestDownloadUrl", servletPath + "/dm/getBundle?requestId=" + status.getRequestJobId());
				getBlackboardHandler().done(job);
				break;
			
				
			// A cancellation counts as done rather than failed, but it still carries the message
			// as the job error.
			case CANCELED:
				job.setActionStatus(ActionStatus.DONE);
				job.getParameters().put("localRequestStatus", status.getStatus().toString());
				job.setError(status.getMessage());
				getBlackboardHandler().done(job);
				break;
				
			case FAILED:
			case EXPIRED:
				job.setError(status.getMessage());
				job.setActionStatus(ActionStatus.FAILED);
				job.getParameters().put("localRequestStatus", status.getStatus().toString());
				getBlackboardHandler().failed(job, new Exception(status.getMessage()));
				break;
					
			case PENDING:
				job.getParameters().put("localRequestStatus", status.getStatus().toString());
				job.setActionStatus(ActionStatus.ASSIGNED);
				break;

			case RUNNING:
				job.setActionStatus(ActionStatus.ONGOING);
				job.getParameters().put("localRequestId", status.getRequestJobId()+"");
				job.getParameters().put("localRequestStatus", status.getStatus().toString());
				getBlackboardHandler().ongoing(job);
				break;
			default:
				logger.warn("Unkonwn status! " + status.getStatus().toString());
				break;
			}
		}

		@Override
		public void requestFileStatusChanged(DownloadStatus status) {
			
			logger.debug("Setting request [" + status.getRequestId() + "] status to "+ status.getStatus().toString());
			
			String downloadJobId = job.getParameters().get("downloadJob");
			String providerId = job.getParameters().get("providerJob");
			
			downloadDBUtils.setDownloadRequestStatus(downloadJobId, providerId, 
					status.getRequestId(), status.getStatus(), status.getMessage());
			
			
		}
	}
		

		public LocalDownloadManager getManager() {
			return manager;
		}

		public void setManager(LocalDownloadManager manager) {
			this.manager = manager;
		}

		public int getTimeToLive() {
			return timeToLive;
		}

		public void setTimeToLive(int timeToLive) {
			this.timeToLive = timeToLive;
		}

		public String getServletPath() {
			return servletPath;
		}

		public void setServletPath(String servletPath) {
			this.servletPath = servletPath;
		}

		public DownloadDBUtils getDownloadDBUtils() {
			return downloadDBUtils;
		}

		public void setDownloadDBUtils(DownloadDBUtils downloadDBUtils) {
			this.downloadDBUtils = downloadDBUtils;
		}
		
}
