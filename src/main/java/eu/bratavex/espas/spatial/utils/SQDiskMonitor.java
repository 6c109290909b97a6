/*
 * Holds the satellite file paths and a working folder, hands out per-query file paths inside that
 * folder, and runs a timer that removes expired queries. The setters must run before init, which
 * reads workingDirectory and cleanupMillisecPeriod; the timer then calls dBUtils on every run.
 * Every per-query file name begins with the query id and an underscore, which is the prefix the
 * cleanup matches. destroy stops the timer.
 */
package eu.bratavex.espas.spatial.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Holds the files of the satellite pass of spatial queries: the satellite list, the TLE folder,
 * the trajectory program and one working folder for the per-query files (epoch file, name lists,
 * trajectory output). A timer cleans up expired queries: their tables, their temporary data files
 * and their working files.
 */
public class SQDiskMonitor {

	private static final Logger _logger = Logger.getLogger(SQDiskMonitor.class);

	private QueryDBUtils dBUtils;
	private String workingDirectory;
	private String satelliteListFilePath;
	private String satelliteTLEPath;
	private String satelliteUtilityProcessPath;
	private String satelliteUtilityProcessKernelPath;
	/**
	 * Read only in init, so changing it afterwards does not change the schedule of a running
	 * timer.
	 */
	private long cleanupMillisecPeriod = TimeUnit.HOURS.toMillis(1);
	private Timer cleanupTimer;

	/**
	 * The first cleanup runs at once (delay 0), then every cleanupMillisecPeriod; the daemon timer
	 * thread does not keep the JVM alive.
	 */
	public void init() {
		new File(workingDirectory).mkdirs();
		cleanupTimer = new Timer("spatial-query-cleanup", true);
		cleanupTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					cleanupExpiredQueries();
				} catch (RuntimeException e) {
					_logger.error("Spatial query cleanup failed", e);
				}
			}
		}, 0, cleanupMillisecPeriod);
	}

	public void destroy() {
		// Guards against destroy being called when init never ran.
		if (cleanupTimer != null) {
			cleanupTimer.cancel();
		}
	}

	/**
	 * Cleans up every expired query that is not yet marked EXPIRED.
	 */
	public void cleanupExpiredQueries() {
		for (final String queryId : dBUtils.getExpiredRequests()) {
			_logger.info("Cleaning up expired spatial query " + queryId);
			dBUtils.cleanupExpiredRequest(queryId);
			// listFiles returns null when the folder is missing or cannot be read, hence the check
			// below.
			File[] queryFiles = new File(workingDirectory).listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.getName().startsWith(queryId + "_");
				}
			});
			if (queryFiles != null) {
				for (File queryFile : queryFiles) {
					queryFile.delete();
				}
			}
		}
	}

	/**
	 * The name depends only on the query id, so repeated calls return the same path.
	 */
	public File createReqSatelliteEpochFile(String queryId) throws IOException {
		return createQueryFile(queryId + "_epochs.txt");
	}

	/**
	 * The same path for the same query and satellite: the trajectory program writes it and the
	 * satellite processor reads it.
	 */
	public File createReqSatelliteOutputFile(String queryId, String satName) throws IOException {
		return createQueryFile(queryId + "_" + fileName(satName) + "_trajectory.txt");
	}

	public File createTrajectoryProcInputFile(String queryId, String satName) throws IOException {
		return createQueryFile(queryId + "_" + fileName(satName) + "_orbit.nml");
	}

	/**
	 * Recreates the folder if it vanished after init, and returns only a path without creating the
	 * file. For example, query "42" and satellite "NOAA 19" give "42_NOAA_19_trajectory.txt".
	 */
	private File createQueryFile(String name) throws IOException {
		File folder = new File(workingDirectory);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create the spatial query folder " + folder);
		}
		return new File(folder, name);
	}

	private String fileName(String satName) {
		// Every character other than a letter, digit, dot or hyphen becomes an underscore, so
		// "NOAA 19" becomes "NOAA_19".
		return satName.replaceAll("[^A-Za-z0-9.-]", "_");
	}

	public QueryDBUtils getdBUtils() {
		return dBUtils;
	}

	public void setdBUtils(QueryDBUtils dBUtils) {
		this.dBUtils = dBUtils;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public String getSatelliteListFilePath() {
		return satelliteListFilePath;
	}

	public void setSatelliteListFilePath(String satelliteListFilePath) {
		this.satelliteListFilePath = satelliteListFilePath;
	}

	public String getSatelliteTLEPath() {
		return satelliteTLEPath;
	}

	public void setSatelliteTLEPath(String satelliteTLEPath) {
		this.satelliteTLEPath = satelliteTLEPath;
	}

	public String getSatelliteUtilityProcessPath() {
		return satelliteUtilityProcessPath;
	}

	public void setSatelliteUtilityProcessPath(String satelliteUtilityProcessPath) {
		this.satelliteUtilityProcessPath = satelliteUtilityProcessPath;
	}

	public String getSatelliteUtilityProcessKernelPath() {
		return satelliteUtilityProcessKernelPath;
	}

	public void setSatelliteUtilityProcessKernelPath(String satelliteUtilityProcessKernelPath) {
		this.satelliteUtilityProcessKernelPath = satelliteUtilityProcessKernelPath;
	}

	public long getCleanupMillisecPeriod() {
		return cleanupMillisecPeriod;
	}

	public void setCleanupMillisecPeriod(long cleanupMillisecPeriod) {
		this.cleanupMillisecPeriod = cleanupMillisecPeriod;
	}
}
