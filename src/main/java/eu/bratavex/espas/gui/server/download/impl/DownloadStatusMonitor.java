/*
 * Periodically emails users about finished download requests and triggers database clean-up of
 * expired ones. init schedules this TimerTask on a daemon Timer, first after 10 seconds and then
 * every downlodMonitorPeriod milliseconds; each run handles file download jobs from
 * DownloadDBUtils, then SOS data requests from SOSDBUtils, then expired requests of both kinds. A
 * request is marked notified in the database only after its email call returns, so a failed send
 * leaves it unmarked. The database and email collaborators are injected through setters and must
 * be set before init.
 */
package eu.bratavex.espas.gui.server.download.impl;

import eu.bratavex.espas.gui.server.utils.EmailUtils;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.DownloadStatus.Status;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.sos.client.SOSRequestStatus;
import eu.bratavex.espas.sos.client.utils.SOSDBUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class DownloadStatusMonitor extends TimerTask {
	
	private final Logger _logger = Logger.getLogger(DownloadStatusMonitor.class);
	
	/**
	 * Repeat period in milliseconds; the default 3600000 is one hour. It is read only when init
	 * schedules the task, so changing it afterwards does not affect the running timer.
	 */
	private long downlodMonitorPeriod = 3600000L;
	private DownloadDBUtils downloadDBUtils;
	private SOSDBUtils sosDBUtils;
	
	private EmailUtils emailUtils;


	/**
	 * No checked exception is declared here; a runtime exception escapes run, and an exception
	 * escaping a TimerTask stops its Timer.
	 */
	private Collection<DownloadStatus> checkDownloadJobStatus(){
		return downloadDBUtils.getUpdatedUnnotifiedJobs();
	}

	private Collection<SOSRequestStatus> checkSOSRequestStatus(){
		// If the query throws SQLException it is logged and this empty list is returned, so that
		// run sends no SOS notifications.
		Collection<SOSRequestStatus> result= new LinkedList<SOSRequestStatus>();
		try {
			Collection<Object[]> tobeNotified = sosDBUtils.getFinalizedUnnotifiedRequests();
			for (Object[] request : tobeNotified){
				// Row columns: [0] and [1] strings, [2] a RequestStatus constant name, [4] the
				// expiration Date; an unknown name throws IllegalArgumentException, which is not
				// caught here.
				SOSRequestStatus rStatus = new SOSRequestStatus((String)request[0], SOSRequestStatus.RequestStatus.valueOf((String)request[2]), (String)request[1]);
				rStatus.setExpirationDate((Date)request[4]);
				result.add(rStatus);
			}
		} catch (SQLException ex) {
			_logger.error("Failed to retrieve finalized and unnotified sos requests from the database.",ex);
		}
		return result;
	}

	@Override
	public void run() {
		_logger.info("Download monitor is about to check download request status updates!");
		//----------------------------
		// Download files notification
		//----------------------------
		processFileDownloadRequests();
		//--------------------------------------
		// Queries/download data notification
		//--------------------------------------
		processDataDownloadRequests();
		//---------------------------------
		// clean-up data download requests
		//---------------------------------
		processExpiredFileDownloadRequests();
		processExpiredDataDownloadRequests();

		
	}
	
	private void processFileDownloadRequests(){
		for (DownloadStatus djobStatus : checkDownloadJobStatus()){
			// Only COMPLETED or FAILED jobs trigger an email; any other job returned by the query
			// stays unnotified.
			if (djobStatus.getStatus()== Status.COMPLETED || djobStatus.getStatus()== Status.FAILED){
				try{
					//get user
					User emailToUser = downloadDBUtils.getDownloadRequestUser(djobStatus.getRequestId());
					//get request
					Object[] downloadDetails = downloadDBUtils.getDownloadRequestDetails(djobStatus.getRequestId()) ;
					// A missing request row is only logged and the job is not marked as notified.
					if (downloadDetails!= null){
						SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						// The label is column 0 plus ' submitted on ' and column 1 formatted as
						// day/month/year with 24-hour time, or column 0 alone when column 1 is
						// null.
						String id = (String)downloadDetails[0] +( ((Date)downloadDetails[1])!= null ? " submitted on " + formater.format((Date)downloadDetails[1]) : "");
						emailUtils.sendDownloadUpdateEmail(emailToUser, "Download file request update", "Your download file request : "+id+" has " + djobStatus.getStatus().name()+". Please go to your account page for further details");
						//update notified value 
						downloadDBUtils.updateJobNotification(djobStatus.getRequestId() , true);
					}
					else
						_logger.warn("Download file request with id "+djobStatus.getRequestId()+" is missing from the user's request table. Please make sure that this inconsistency is resolved.");
				}
				catch (Exception ex){
					// A failure for one job is logged and the loop moves on to the next, leaving
					// that job unmarked.
					_logger.error("Exception raised while trying to submit notification email for file download job "+djobStatus.getRequestId(), ex);
				}
			}
		}
	}


	private void processDataDownloadRequests(){
		//----------------------------------------------
		// SOS requests
		//----------------------------------------------
		for (SOSRequestStatus request : checkSOSRequestStatus()) {
			if (request.getStatus() == SOSRequestStatus.RequestStatus.COMPLETED || request.getStatus() == SOSRequestStatus.RequestStatus.FAILED) {
				try {
					// Columns [0] email and [1] name fill a User built only for this email.
					Object[] userDetails = sosDBUtils.getUserForRequest(request.getRequestId());
					User user = new User();
					user.setEmail((String)userDetails[0]);
					user.setName((String)userDetails[1]);
					Object[] dataRequestDetails = sosDBUtils.getRequestDetails(request.getRequestId());
					// As with file jobs, a missing details row leaves the request unmarked.
					if (dataRequestDetails != null) {
						SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						String id = dataRequestDetails[0] + (((Date) dataRequestDetails[1]) != null ? " submitted on " + formater.format((Date) dataRequestDetails[1]) : "");
						emailUtils.sendDownloadUpdateEmail(user, "Download data request update", "Your download data request : " + id + " has " + request.getStatus().name() + ". Please go to your account page for further details");
						//---------------------------------------------
						// update notification value for this request
						//---------------------------------------------
						sosDBUtils.updateRequestNotification(request.getRequestId(), true);
					} else
						_logger.warn("Failed to retrieve details for data request :" + request.getRequestId() + ". This error is probably caused because a corresponding record in the downloadrequests table is missing.");
				} catch (Exception ex) {
					// Failures are isolated per request, so one bad row does not block the others.
					_logger.error("Exception raised while trying to submit notification email for data download request " + request.getRequestId(), ex);
				}
			}
		}
	}

	private void processExpiredFileDownloadRequests(){
		// Not wrapped in try/catch, so a runtime exception here skips the SOS clean-up below and
		// ends this run.
		downloadDBUtils.processExpiredProviderRequests();
	}
	
	private void processExpiredDataDownloadRequests(){
		try {
			sosDBUtils.processExpiredProviderRequests();
		} catch (SQLException e) {
			// Logged only; the next scheduled run tries the clean-up again.
			_logger.error("Exception raised while trying to cleanup expired data download requests",e);
		}
	}
	

	public void init(){
		// The daemon flag keeps this timer from holding the JVM open; a TimerTask can be scheduled
		// only once, so a second init call throws IllegalStateException.
		Timer timerTask = new Timer("DownloadMonitor", true);
		timerTask.schedule(this, 10000, downlodMonitorPeriod);
		_logger.info("Download status monitor has started !");
	}

	public long getDownlodMonitorPeriod() {
		return downlodMonitorPeriod;
	}

	/**
	 * Takes effect only if set before init.
	 */
	public void setDownlodMonitorPeriod(long downlodMonitorPeriod) {
		this.downlodMonitorPeriod = downlodMonitorPeriod;
	}
	
	public DownloadDBUtils getDownloadDBUtils() {
		return downloadDBUtils;
	}

	public void setDownloadDBUtils(DownloadDBUtils downloadDBUtils) {
		this.downloadDBUtils = downloadDBUtils;
	}

	
	public EmailUtils getEmailUtils() {
		return emailUtils;
	}

	public void setEmailUtils(EmailUtils emailUtils) {
		this.emailUtils = emailUtils;
	}


	public SOSDBUtils getSosDBUtils() {
		return sosDBUtils;
	}


	public void setSosDBUtils(SOSDBUtils sosDBUtils) {
		this.sosDBUtils = sosDBUtils;
	}
}
