package eu.bratavex.espas.dm.local.impl;

import edu.emory.mathcs.backport.java.util.Collections;

import eu.bratavex.espas.dm.local.service.DownloadDBUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Required;

public class DMQuotaMonitor implements DisposableBean {
	
	public final static Object pendingThreadsLock = new Object();
	
	public enum RequestQuotaStatus {
		RequestQuotaUnderflow,
		RequestQuotaOverflow,
		ProviderQuotaOverflow
	}
	private static final Logger _logger = Logger.getLogger(DMQuotaMonitor.class);
	private DMDiskUtils dmSpaceUtils;
	private DownloadDBUtils dmDBUtils;
	private DMLocalSpaceMonitor spaceMonitor;
	private Timer timer;
	private String providerId;
	private String providerUrl;
	private String startCleanupDatetime = new Date().toString();
	private long cleanupMillisecPeriod = TimeUnit.DAYS.toMillis(1);
	private String requestDownloadQuota;
	private String providerDownloadQuota;
	private long requestDownloadQuotaLimit = -1;
	private long providerDownloadQuotaLimit = -1;
	private Map<String, Long> servedDMRequestSizeMap = new HashMap<String, Long>();
	
	public synchronized RequestSpaceReport requestFreeSpace(String requestId) {
		RequestSpaceReport freeRequestQuotaSpace = new RequestSpaceReport();
		freeRequestQuotaSpace.setFreeSpace(requestDownloadQuotaLimit);
		if (servedDMRequestSizeMap.containsKey(requestId)
				&& requestDownloadQuotaLimit != -1) {
			long space = requestDownloadQuotaLimit - servedDMRequestSizeMap.get(requestId);
			space = Math.max(0, space);
			freeRequestQuotaSpace.setFreeSpace(space);
			if (space == 0) {
				freeRequestQuotaSpace
						.setSpaceStatus(RequestQuotaStatus.RequestQuotaOverflow);
			} else {
				freeRequestQuotaSpace.setSpaceStatus(RequestQuotaStatus.RequestQuotaUnderflow);
			}
		}
		long providerUsedSpace = 0;
		for (Long requestUsedSpace : servedDMRequestSizeMap.values()) {
			providerUsedSpace += requestUsedSpace;
		}
		if (providerDownloadQuotaLimit != -1 && providerUsedSpace >= providerDownloadQuotaLimit) {
			freeRequestQuotaSpace.setFreeSpace(0);
			freeRequestQuotaSpace.setSpaceStatus(RequestQuotaStatus.ProviderQuotaOverflow);
		} else {
			if (freeRequestQuotaSpace.getSpaceStatus() == null) {
				freeRequestQuotaSpace.setSpaceStatus(RequestQuotaStatus.RequestQuotaUnderflow);
			}
			if (providerDownloadQuotaLimit != -1) {
				long freeProviderSize = providerDownloadQuotaLimit - providerUsedSpace;
				freeRequestQuotaSpace.setFreeSpace(Math.min(freeProviderSize,freeRequestQuotaSpace.freeSpace));
			}
		}
		return freeRequestQuotaSpace;
	}
	
	public synchronized boolean consumedRequestQuota(String requestId, long byteSize) {
		Long prevSize = servedDMRequestSizeMap.get(requestId);
		if (prevSize == null) {
			prevSize = new Long(0);
		}
		long providerUsedSpace = 0;
		for (Long requestUsedSpace : servedDMRequestSizeMap.values()) {
			providerUsedSpace += requestUsedSpace;
		}
		if (providerDownloadQuotaLimit != -1 && providerUsedSpace+byteSize > providerDownloadQuotaLimit) {
			return false;
		}
		servedDMRequestSizeMap.put(requestId, prevSize + byteSize);
		return true;
	}
	
	public synchronized boolean hasExpired(String requestId) {
		// no expired requests are known before the first cleanup run
		return spaceMonitor.expiredRequests != null && spaceMonitor.expiredRequests.contains(requestId);
	}
	
	// The cleanup timer starts again with init on the next start.
	@Override
	public void destroy() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public class RequestSpaceReport {

		private RequestQuotaStatus spaceStatus;
		private long freeSpace;
		public RequestQuotaStatus getSpaceStatus() {
			return spaceStatus;
		}
		public void setSpaceStatus(RequestQuotaStatus spaceStatus) {
			this.spaceStatus = spaceStatus;
		}
		public long getFreeSpace() {
			return freeSpace;
		}
		public void setFreeSpace(long freeSpace) {
			this.freeSpace = freeSpace;
		}
		
	}
	
	/**
	 * 
	 * Auxiliary class. Timer Task for performing local disk space cleanup on a regular basis.
	 *
	 */
	private class DMLocalSpaceMonitor extends TimerTask {

		Collection<String> expiredRequests;
		/**
		 * The main method of the TimerTask.
		 * Get the expired request and delete them from disk, then notify threads blocked due to disk shortage lack
		 */
		@Override
		public void run() {
	        DMQuotaMonitor._logger.info("Local space monitor is called for cleaning up expired jobs.");
			expiredRequests = getExpiredDownloadRequests();
			if(expiredRequests != null && !expiredRequests.isEmpty()) {
		        try {
		        	synchronized (DMQuotaMonitor.this) {
		        		for (String expiredId : expiredRequests) {
							servedDMRequestSizeMap.remove(expiredId);
						}
		        		dmSpaceUtils.cleanupExpiredRequests(expiredRequests);
						servedDMRequestSizeMap = dmSpaceUtils.getRequestVolumeAllocation();
		        	}
		            notifyPendingTasks();
		        } catch (IOException ex) {
		        	DMQuotaMonitor._logger.error("Failed to cleanup local download space.", ex);
		        }				
			}
		}
		
		private void notifyPendingTasks() {
	        synchronized(pendingThreadsLock) {
	        	pendingThreadsLock.notifyAll();
	        }
		}

		private Collection<String> getExpiredDownloadRequests() {
			return Collections.synchronizedCollection(dmDBUtils.getProviderExpiredDownloadJobs(providerId));
		}

	}
	
	private void init() {
		this.servedDMRequestSizeMap = dmSpaceUtils.getRequestVolumeAllocation();
		providerId = dmDBUtils.getProviderNamespace(this.providerUrl);
		timer = new Timer();
		GregorianCalendar startCallendar = new GregorianCalendar();

		try {
			startCallendar.setTime(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(startCleanupDatetime));
			GregorianCalendar currentCalendar = new GregorianCalendar();
			if(startCallendar.getTime().before(currentCalendar.getTime())) {
				startCallendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DATE));
			}
			_logger.info("Local quota monitor will start execution at :" + startCallendar.toString() + " with a period of " + cleanupMillisecPeriod +" ms");
		} catch (ParseException ex) {
			_logger.warn("Failed to parse date format for cleanup start time :" + startCleanupDatetime + ". Will use current datetime instead", ex);
		}
		
		this.spaceMonitor = new DMLocalSpaceMonitor();
		timer.schedule(spaceMonitor, startCallendar.getTime(), cleanupMillisecPeriod);
		if (this.providerDownloadQuotaLimit != -1 && this.providerDownloadQuotaLimit < this.requestDownloadQuotaLimit) {
	    	_logger.warn("\n\n !!! Please note that provider's quota limit ["
					+ providerDownloadQuota + "] is less than the request's limit ["
					+ requestDownloadQuota + "] !!! \n\n");
		}
	}

	/**
	 * Getter for the Download Manager's utils used for interaction with the local disk store.
	 * @return The Download Manager disk utils 
	 */
	public DMDiskUtils getDmSpaceUtils() {
		return dmSpaceUtils;
	}
	/**
	 * Setter for injecting an instance of a Download Manager utils used for interaction with the local disk store.
	 * @param dmUtils An instance of the Download Manager utils.
	 */
	@Required
	public void setDmSpaceUtils(DMDiskUtils dmUtils) {
		this.dmSpaceUtils = dmUtils;
	}

	public DownloadDBUtils getDmDBUtils() {
		return dmDBUtils;
	}

	@Required
	public void setDmDBUtils(DownloadDBUtils dmDBUtils) {
		this.dmDBUtils = dmDBUtils;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	@Required
	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getStartCleanupDatetime() {
		return startCleanupDatetime;
	}

	/**
	 * Set a specific start datetime for the initialization of the monitor. 
	 * If option is NOT provided, monitor will be initialized at the creation time.
	 * @param startCleanupDatetime date/time to set in format  dd/MM/yyyy HH:mm:ss
	 */
	public void setStartCleanupDatetime(String startCleanupDatetime) {
		this.startCleanupDatetime = startCleanupDatetime;
	}

	public long getCleanupMillisecPeriod() {
		return cleanupMillisecPeriod;
	}

	/**
	 * Sets the frequency of the timer's task in milliseconds.
	 * Set to 1 day by default.
	 * @param cleanupMillisecPeriod Cleanup frequency in milliseconds.
	 */
	public void setCleanupMillisecPeriod(long cleanupMillisecPeriod) {
		this.cleanupMillisecPeriod = cleanupMillisecPeriod;
	}

	public String getRequestDownloadQuota() {
		return requestDownloadQuota;
	}

	/**
	 * Sets the download quota per request in gb, mb, kb. If the format is not valid the limit is set to -1.
	 * @param requestDownloadQuota The size of the quota (e.g. 300gb)
	 */
	public void setRequestDownloadQuota(String requestDownloadQuota) {
		this.requestDownloadQuota = requestDownloadQuota;
		Pattern quotaVolPatter = Pattern.compile("(gb|mb|kb)", Pattern.CASE_INSENSITIVE);
		Matcher volPatterMatcher = quotaVolPatter.matcher(requestDownloadQuota);
		long volumeSizeInBytes = -1;
		try {
			if(volPatterMatcher.find()) {
				String matchedVolSpec = volPatterMatcher.group();
				Float volumeSpecifier = Float.parseFloat(requestDownloadQuota.replaceAll(matchedVolSpec + ".*", ""));
				if(matchedVolSpec.equalsIgnoreCase("gb")) {
					volumeSizeInBytes = Math.round((double) volumeSpecifier*1024*1024*1024);
				} else if(matchedVolSpec.equalsIgnoreCase("mb")) {
					volumeSizeInBytes = Math.round((double) volumeSpecifier*1024*1024);
				} else if(matchedVolSpec.equalsIgnoreCase("kb")) {
					volumeSizeInBytes = Math.round((double) volumeSpecifier*1024);
				}
			} else {
				volumeSizeInBytes = Math.round(Double.parseDouble(requestDownloadQuota));
			}
		} catch (NumberFormatException nfex) {
			_logger.warn("Failed to parse the request download limit specified. Please make sure that the provided value ["
					+ requestDownloadQuota + "] conforms to the following format <num value>(gb|mb|kb).", nfex);
		}
		requestDownloadQuotaLimit = volumeSizeInBytes;
	}

	
	public String getProviderDownloadQuota() {
		return providerDownloadQuota;
	}
	/**
	 * Sets the download quota per Data Provider in gb, mb, kb. If the format is not valid the limit is set to -1.
	 * @param providerDownloadQuota The size of the quota (e.g. 300gb)
	 */
	public void setProviderDownloadQuota(String providerDownloadQuota) {
		this.providerDownloadQuota = providerDownloadQuota;
		Pattern quotaVolPatter = Pattern.compile("(gb|mb|kb)", Pattern.CASE_INSENSITIVE);
		Matcher volPatterMatcher = quotaVolPatter.matcher(providerDownloadQuota);
		long volumeSizeInBytes = -1;
		try {
			if(volPatterMatcher.find()) {
				String matchedVolSpec = volPatterMatcher.group();
				Float volumeSpecifier = Float.parseFloat(providerDownloadQuota.replaceAll(matchedVolSpec + ".*", ""));
				if(matchedVolSpec.equalsIgnoreCase("gb")) {
					volumeSizeInBytes = Math.round((double) volumeSpecifier*1024*1024*1024);
				} else if(matchedVolSpec.equalsIgnoreCase("mb")) {
					volumeSizeInBytes = Math.round((double) volumeSpecifier*1024*1024);
				} else if(matchedVolSpec.equalsIgnoreCase("kb")) {
					volumeSizeInBytes = Math.round((double) volumeSpecifier*1024);
				}
			} else {
				volumeSizeInBytes = Math.round(Double.parseDouble(providerDownloadQuota));
			}
		} catch (NumberFormatException nfex) {
			_logger.warn("Failed to parse the provider download limit specified. Please make sure that the provided value ["
					+ providerDownloadQuota + "] conforms to the following format <num value>(gb|mb|kb).", nfex);
		}
		providerDownloadQuotaLimit = volumeSizeInBytes;
	}

}
