/*
 * Manages the disk layout for one data provider under storePath. Finished ZIP bundles go in an
 * archives folder, and per-request working directories go in a requests folder, each named
 * provider-requestId. init must run after both required setters and before any other method, since
 * it derives both folders from storePath. getRequestVolumeAllocation sums each request's disk use
 * across both folders, and the quota monitor reads it at startup and after cleanup.
 */
package eu.bratavex.espas.dm.local.impl;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;

public class DMDiskUtils {

    private static final Logger _logger = Logger.getLogger(DMDiskUtils.class);
    
    
    private File storePath;
	/**
	 * Relative folder names, resolved against storePath by init.
	 */
	private String archivePathConext = "archives/";
	private String requestPathConext = "requests/";
	private File archivesPath;
	private File requestPath;
	private String dataproviderName;
	
	public DMDiskUtils() {
		super();
	}

	/**
	 * Each id is handled on its own: an IOException on one is logged as a warning and the loop
	 * moves on to the next id.
	 */
	public void cleanupExpiredRequests(Collection<String> requestIds) throws IOException {
		for (String requestId : requestIds) {
	        try {
	        	// For example, provider p1 and id 42 give p1-42.zip in the archives folder.
	        	File zipFile = new File(this.archivesPath, this.dataproviderName + "-" +requestId + ".zip");
	            if(zipFile.exists()) {
	                FileUtils.forceDelete(zipFile);
	            }
                cleanupTempRequestStore(requestId);
	        } catch (IOException ioex) {
	        	_logger.warn("Failed to perform cleanup request for requestid :" + requestId, ioex);
	    	}
		}
	}
	
	public void cleanupTempRequestStore(String requestId) throws IOException {
		FileUtils.deleteDirectory(this.getTempRequestStore(requestId));
	}

	/**
	 * Creates the directory and any missing parents when it is absent, then returns it; provider
	 * p1 and id 42 give requests/p1-42.
	 */
	public File getTempRequestStore(String requestId) {
		File result = new File(this.requestPath, this.dataproviderName + "-"+requestId);
		if(!result.exists())
			result.mkdirs();
		return result;
	}
	
	/**
	 * Resolves to the same directory as getTempRequestStore.
	 */
	public File getTempRequestArchiveStore(String requestId) {
		File result = getTempRequestStore(requestId);
		if(!result.exists())
			result.mkdirs();
		return result;
	}
	
	/**
	 * The name is used as given with only ".zip" appended, and an empty file is created when none
	 * exists, so the caller always gets a file that exists.
	 */
	public File getRequestBundleFile(String fileName) throws IOException {
		File newBundle =  new File(archivesPath, fileName + ".zip");
		if(!newBundle.exists())
			newBundle.createNewFile();
		return newBundle;
	}
	
	public Map<String,Long> getRequestVolumeAllocation() {
		Map<String,Long> requestVolumeMap = new HashMap<String,Long>();
		// A missing folder yields an empty list instead of a listFiles call. The directory filter
		// keeps only subfolders, and the archive listing below keeps only regular files.
		List<File> directories = requestPath.exists() ? Arrays.asList(requestPath.listFiles((java.io.FileFilter) DirectoryFileFilter.INSTANCE)) : Collections.<File>emptyList();
		List<File> archiveFiles = archivesPath.exists() ? Arrays.asList(archivesPath.listFiles((java.io.FileFilter) FileFileFilter.FILE)) : Collections.<File>emptyList();
		for (File subdir : directories) {
			// The key strips ".zip" and everything up to and including provider-, so p1-42 becomes
			// 42.
			requestVolumeMap.put(subdir.getName().replace(".zip","").replaceFirst(".*" + this.dataproviderName + "-",""), FileUtils.sizeOfDirectory(subdir));
		}
		for (File archiveFile : archiveFiles) {
			String requestId = archiveFile.getName().replace(".zip","").replaceFirst(".*" + this.dataproviderName + "-","");
			// A request with both a working directory and a bundle gets the sum: a 300-byte
			// directory plus a 200-byte p1-42.zip gives 500 for key 42.
			if(requestVolumeMap.containsKey(requestId)) {
				requestVolumeMap.put(requestId, requestVolumeMap.get(requestId) + FileUtils.sizeOf(archiveFile));
			} else {
				requestVolumeMap.put(requestId, FileUtils.sizeOf(archiveFile));
			}
		}
		return requestVolumeMap;
	}
	
    /**
     * Until this runs, archivesPath and requestPath are null.
     */
    public void init() {
    	this.archivesPath = new File(this.storePath, this.archivePathConext);
    	this.requestPath = new File(this.storePath, this.requestPathConext);    	
    }

	public File getStorePath() {
		return storePath;
	}

	@Required
	public void setStorePath(File storePath) {
		this.storePath = storePath;
	}

	public String getDataproviderName() {
		return dataproviderName;
	}

	@Required
	public void setDataproviderName(String dataproviderName) {
		this.dataproviderName = dataproviderName;
	}
}
