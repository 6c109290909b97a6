/*
 * Accepts download requests for lists of result descriptors, runs each one as a
 * DownloadRequestHndlr on a fixed thread pool, and returns the handler's request id. The pool and
 * the DownloadStatusControler are created lazily by initDownloadManager on the first call that
 * needs them, from the injected DownloadDBUtils, servlet location and pool size, so those three
 * must be set before that call. Status lookups go through the status controler, cancel and delete
 * go to DownloadDBUtils, and bundles are fetched over HTTP from the download servlet. Failures are
 * logged rather than thrown, and callers see them as -1, null or no effect.
 */
package eu.bratavex.espas.gui.server.download.impl;

import eu.bratavex.api.enabling.ISLookUpService;
import eu.bratavex.api.enabling.ISRegistryService;
import eu.bratavex.espas.gui.server.download.DownloadManagerIF;
import eu.bratavex.espas.gui.server.download.ResultDescriptor;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;
import eu.bratavex.espas.pep.AuthenticationPEP;

import gr.zaltelin.di.driver.util.ServiceLocator;

import java.io.InputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class DownloadManagerImpl implements DownloadManagerIF{
	
	public static final String DOWNLOAD_REQUEST_LOGGER_NAME = "eu.bratavex.espas.downloadrequest";
	final static Logger _DRLogger = Logger.getLogger(DOWNLOAD_REQUEST_LOGGER_NAME);
	final static Logger _logger = Logger.getLogger(DownloadManagerImpl.class);
	
	private int ExpirationDateOffset=30;
	private DownloadStatusControler historyHandler;
	private String resourceURI;
	/**
	 * getBundle appends a relative path straight onto this value's text, so any replacement
	 * location needs a trailing slash.
	 */
	private java.net.URI downloadServletLocation = URI.create("http://localhost:8080/espas/");
	private ServiceLocator<ISRegistryService> srvLocator;
	private ServiceLocator<ISLookUpService> lookupServiceLocator;
	private AuthenticationPEP authenticationPEP = null;
	/**
	 * Read only when the pool is first built, so later changes do not resize it.
	 */
	private int downloadManagerJobPoolSize = 10;
	private DownloadDBUtils downloadDBUtils;
	/**
	 * Set only after the pool exists, and left false on SQLException, so the next call tries
	 * initialisation again.
	 */
	private boolean initedDownloadManager = false;
	private Executor requestExecutor;
	
	public DownloadManagerImpl() 
	{
		_logger.info("DownloadManager has started! Waiting for requests.....");
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single pool and a single status
	 * controler.
	 */
	private synchronized void initDownloadManager() throws SQLException, ClassNotFoundException 
	{
		if(!initedDownloadManager)
		{
			try
			{
				if(historyHandler==null)
					historyHandler = new DownloadStatusControler(downloadDBUtils, downloadServletLocation);
				
				// With the default size, at most 10 handlers run at once and any further handlers
				// wait in the pool's queue.
				requestExecutor = Executors.newFixedThreadPool(downloadManagerJobPoolSize);
				initedDownloadManager = true;
			}
			catch(SQLException ex)
			{
				// ClassNotFoundException is not caught here; it passes straight to the caller and
				// also leaves the flag false.
				_logger.fatal("Failed to initialize DownloadManager !!", ex);
				initedDownloadManager = false;
				throw ex;
			}
		}
	}
	
	/**
	 * Synchronized with initialisation, so requests are submitted one at a time. The id is read
	 * from the handler, and -1 signals empty input or a failure that was only logged.
	 */
	@Override
	public synchronized Long download(List<ResultDescriptor> resources, List<Vocabulary> selectedLicenses) 
	{
		try
		{
			// Null or empty input is rejected before initialisation, so on its own it never
			// creates the pool.
			if(resources==null || resources.isEmpty())
			{
				_logger.error("The list of requested files is empty. No further processing will be performed.");
				return -1L;
			}
			initDownloadManager();
			DownloadRequestHndlr requestHndlr = new DownloadRequestHndlr(this, resources, historyHandler, srvLocator, resourceURI, authenticationPEP);
			// execute returns at once, and the download itself runs on a pool thread.
			this.requestExecutor.execute(requestHndlr);
			_logger.info("Downloading of request with id:"+requestHndlr.getRequestId()+" has started successfully");
			return requestHndlr.getRequestId();
		}
		catch(Exception ex)
		{
			_logger.fatal("Something went wrong !!!",ex);
		}
		return new Long(-1L);
	}

	@Override
	public InputStream getBundle(Long downloadJobId, String userId)
	{
		InputStream result = null;
		try {
		// The servlet location is followed by myAccount/downloadBundle, with the job id and user
		// as query parameters; for example, job 42 and user u give the query dJobId=42&user=u.
		java.net.URI downloadURI = java.net.URI.create(this.downloadServletLocation.toString()+"myAccount/downloadBundle?dJobId="+downloadJobId+"&user="+userId);
		// The open stream goes to the caller, who must close it; any failure, even a Throwable,
		// yields null instead.
		result = downloadURI.toURL().openStream();
		return result;
		}
		catch (Throwable e) {
			_logger.error("Failed to fetch bundle for job :"+downloadJobId, e);
			return result;
		}
		
	}
	
	@Override
	public DownloadStatus getStatus(Long downloadJobId, String userId) 
	{
		DownloadStatus result = null;
		try {
		try
		{
			initDownloadManager();
			result = historyHandler.getDownloadJobStatus(downloadJobId,userId);
			// A null status is logged as null, so logStatus is never called on it.
			_logger.info("Calling getStatus !!! Returning status is :"+(result!=null?result.logStatus():result));
			return result;
		}
		catch(SQLException ex)
		{
			// Initialisation and lookup errors are logged through java.util.logging, not log4j,
			// and null is returned after the catch.
			java.util.logging.Logger.getLogger(DownloadManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch(ClassNotFoundException ex)
		{
			java.util.logging.Logger.getLogger(DownloadManagerImpl.class.getName()).log(Level.SEVERE, null, ex);
		}
		}
		catch (Throwable e) {
			// Any other Throwable, such as a RuntimeException from the status controler, is logged
			// with log4j and also returns null.
			_logger.error("Failed to read status of job :"+downloadJobId, e);
			return result;
		}
		return result;
	}

	@Override
	public void reDownload(Long jobId, String userId)
	{
		_logger.info("Calling redownload for :"+jobId);
		try
		{
			initDownloadManager();
			// If no status record exists, this throws a NullPointerException, which the catch
			// below logs like the other rejections.
			if(historyHandler.getDownloadJobStatus(jobId, userId).getStatus() == DownloadStatus.Status.EXPIRED)
				throw new Exception("Trying to redownload an expired request.");
			// A null third element in the job report is taken to mean the job does not belong to
			// userId.
			if(downloadDBUtils.getJobReport(jobId, userId)[2] == null)
				throw new Exception("Trying to redownload a request of another user.");
			
			// This constructor reruns an existing job by its id and user instead of taking a new
			// list of resources.
			DownloadRequestHndlr requestHandler = new DownloadRequestHndlr(this,historyHandler, srvLocator,resourceURI, authenticationPEP, jobId, userId);
			this.requestExecutor.execute(requestHandler);
		}
		catch(Exception ex)
		{
			// Rejections and failures are only logged, so the caller gets no signal either way.
			_logger.fatal("Exception while redownloading job :"+jobId,ex);
		}
	}

	@Override
	public void cancelDownload(Long jobId, String userId)
	{
		// Goes straight to DownloadDBUtils without initDownloadManager and passes a fixed
		// cancellation message.
		this.downloadDBUtils.cancelJob(jobId, userId, "Download request has been canceled by user.");
	}

	@Override
	public void removeDownloadJob(Long jodbId, String userId) 
	{
		try
		{
			initDownloadManager();
			// Initialisation runs first, so if pool setup fails the job is not deleted.
			this.downloadDBUtils.deleteJob(jodbId, userId);
		}
		catch(Exception ex)
		{
			_logger.fatal("Exception while removing job :"+jodbId,ex);
		}
	}

	public void init()
	{
		//nothing to do
	}
	
	public ServiceLocator<ISRegistryService> getSrvLocator() {
		return srvLocator;
	}

	public void setSrvLocator(ServiceLocator<ISRegistryService> srvLocator) {
		this.srvLocator = srvLocator;
	}

	public ServiceLocator<ISLookUpService> getLookupServiceLocator()
	{
		return lookupServiceLocator;
	}

	public void setLookupServiceLocator(ServiceLocator<ISLookUpService> lookupServiceLocator)
	{
		this.lookupServiceLocator = lookupServiceLocator;
	}

	public String getResourceURI() {
		return resourceURI;
	}

	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}

	public AuthenticationPEP getAuthenticationPEP() {
		return authenticationPEP;
	}

	public void setAuthenticationPEP(AuthenticationPEP authenticationPEP) {
		this.authenticationPEP = authenticationPEP;
	}

	public int getDownloadManagerJobPoolSize() {
		return downloadManagerJobPoolSize;
	}

	public void setDownloadManagerJobPoolSize(int downloadManagerJobPoolSize) {
		// Values of zero or less are ignored and the previous size is kept, which is 10 by
		// default.
		if(downloadManagerJobPoolSize>0)
			this.downloadManagerJobPoolSize = downloadManagerJobPoolSize;
	}

	public DownloadDBUtils getDownloadDBUtils() {
		return downloadDBUtils;
	}

	public void setDownloadDBUtils(DownloadDBUtils downloadDBUtils) {
		this.downloadDBUtils = downloadDBUtils;
	}

	public java.net.URI getDownloadServletLocation() {
		return downloadServletLocation;
	}

	public void setDownloadServletLocation(java.net.URI downloadServletLocation) {
		this.downloadServletLocation = downloadServletLocation;
	}

	public int getExpirationDateOffset() {
		return ExpirationDateOffset;
	}

	public void setExpirationDateOffset(int expirationDateOffset) {
		ExpirationDateOffset = expirationDateOffset;
	}

	
}
