/*
 * Finds satellite locations for a query's time range and registers them per observation.
 * setDiskMonitor must be called before execute: it loads the map from satellite name to TLE file,
 * and the later steps read both that map and the disk monitor. execute fetches the satellite
 * observations and the distinct satellites, then runs an external trajectory program once per
 * satellite. Each run uses a shared epoch file and its own generated input file. It then starts
 * one SatelliteProcessor per satellite in a thread pool and waits on a latch until all of them
 * count down before merging their failed flags.
 */
package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.utils.QueryDBUtils;
import eu.bratavex.espas.spatial.utils.SQDiskMonitor;
import eu.bratavex.espas.spatial.utils.SatDataFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class SatelliteObservationFilter extends ObservationFilter{

	private static final Logger _logger = Logger.getLogger(SatelliteObservationFilter.class);
	/**
	 * Number of time-period steps a SatelliteProcessor counts before it registers its current temp
	 * file and starts a new one. Steps skipped for a missing location count too.
	 */
	static final int BATCH_LIST_QUOTA = 20000;
	private SQDiskMonitor diskMonitor;
	private SatDataFileUtils dataUtils;
	/**
	 * Empty until setDiskMonitor fills it.
	 */
	private Map<String,String> satNameToTLEFileMap = new HashMap<String,String>();
	/**
	 * Null until fuseObservationLocations runs, so cancel checks it for null.
	 */
	private List<SatelliteProcessor> satelliteWorkers;
	private volatile boolean cancel = false;
	
    public SatelliteObservationFilter(QueryDBUtils dBUtils, TimePeriodConstraint timeConstraint, String userId, QueryCRS crs, String uniqQueryId, TimePeriodCalculator timeCalculator, QShape spaceConstraint ) {

		super(dBUtils, timeConstraint, userId, crs, uniqQueryId, timeCalculator, spaceConstraint);
		dataUtils = new SatDataFileUtils();
	}

	/**
	 * Cancels the processors already created in fuseObservationLocations; processors created
	 * later are cancelled there. Each processor checks its flag between time periods.
	 */
	@Override
	public void cancel(){
	    cancel = true;
	    if (satelliteWorkers!=null)
		for (SatelliteProcessor proc: satelliteWorkers){
		    proc.cancelExecution();
		}
	}
	@Override
	public void execute() {
		try {
		
			// The trajectory runs must finish before the fuse step, because each processor reads
			// the output file written for its satellite.
			List<Object[]> observationSatList = dBUtils.getSatelliteObservations(timeConstraint);
		    List<String[]> uniqueSats = dBUtils.getUniqueSatellitesinTimeRange(timeConstraint);
		    findSatelliteLocations(uniqueSats);
		    fuseObservationLocations(observationSatList, uniqueSats);
		} catch (IOException ex) {
		    _logger.error(null, ex);
		}
	}

	@Override
	protected void performLocationQuery() {
		//Empty. I need for each satellite to calculate its  positions for each of the distinct time periods.
	}
	
	/**
	 * A missing list file throws FileNotFoundException, and the caller then skips satellite
	 * search.
	 */
	public void setDiskMonitor(SQDiskMonitor diskMonitor) throws FileNotFoundException {
		this.diskMonitor = diskMonitor;
		satNameToTLEFileMap = dataUtils.getSatNameLocationFileMap(new File(diskMonitor.getSatelliteListFilePath()));
	}
	
	/**
	 * One epoch file is written per query and shared by every satellite's input file. An
	 * interrupted process run is logged and the loop moves on to the next satellite. An
	 * IOException ends the loop and propagates to execute.
	 */
	private void findSatelliteLocations(List<String[]> uniqueSats) throws IOException {
		File epochFile = diskMonitor.createReqSatelliteEpochFile( uniqQueryId );
		dataUtils.generateEpochFile( epochFile, timeCalculator, timeConstraint );
		for ( String[] satDetails: uniqueSats ) {
			try {
				File satelliteOutputFile = diskMonitor.createReqSatelliteOutputFile(uniqQueryId, satDetails[0]);
				File commandAttributes = prepareSatelliteInputNameList(epochFile, 
						                            satelliteOutputFile, satDetails[0]);
				executeSatTrajectoryProcess(commandAttributes);
			} catch ( InterruptedException ex ) {
				_logger.error("Execution of trajectory process for "+satDetails[0]+" has failed.", ex);
			}
		}
	}
	

	/**
	 * Writes a namelist group named orbit, closed by "/", which names the TLE element file, the
	 * output file, the epoch file, a spherical reference frame and the kernel path. The trajectory
	 * program receives this file as its only argument.
	 */
	private File prepareSatelliteInputNameList( File epochFile, File satelliteOutputFile, String satelliteName) throws IOException {
		
		File processInputFile = diskMonitor.createTrajectoryProcInputFile(uniqQueryId, satelliteName);
		FileWriter fwritter = new FileWriter(processInputFile);
		fwritter.write(" &orbit\n");
		fwritter.append("  ELEMENTFILE = \'"+ getSatElementFilePath(satelliteName) + "\'\n");
		fwritter.append("  OUTPUTFILE = \'" + satelliteOutputFile.getPath() + "\'\n");
		fwritter.append("  EPOCHFILE = \'" + epochFile.getPath() + "\'\n" );
		fwritter.append("  REFERENCEFRAME = \'GEOspherical\'\n");
		fwritter.append("  KERNELPATH = \'" + diskMonitor.getSatelliteUtilityProcessKernelPath() + "\'\n /\n");
		fwritter.flush();
		fwritter.close();
		return processInputFile;
	}

	
	private int executeSatTrajectoryProcess(File inputFile) throws IOException, InterruptedException{
		String trajectoryCommand = diskMonitor.getSatelliteUtilityProcessPath();
		String trajectoryAttribute = inputFile.getAbsolutePath().replaceFirst("file://", "").trim();
		ProcessBuilder systemProcBuilder = new ProcessBuilder(trajectoryCommand,trajectoryAttribute);
		// Merging stderr into stdout lets the single reader below drain both streams.
		systemProcBuilder.redirectErrorStream(true);
		Process trajectoryProcess = systemProcBuilder.start();
		// The output is read to its end, so the process never blocks on a full pipe.
		BufferedReader processOutput = new BufferedReader(new InputStreamReader(trajectoryProcess.getInputStream()));
		int terminationCode;
		try {
			for (String line = processOutput.readLine(); line != null; line = processOutput.readLine())
				_logger.info(line);
			terminationCode = trajectoryProcess.waitFor();
		} finally {
			processOutput.close();
			// Destroyed in finally, so the process is ended even when reading or waiting throws.
			trajectoryProcess.destroy();
		}
		if (terminationCode != 0)
			_logger.error("Trajectory process for " + trajectoryAttribute + " exited with code " + terminationCode);
	    return terminationCode;
	}
	
	//Path of the TLE element file mapped to the given satellite name
	private String getSatElementFilePath(String espasSatName){
		// A satellite with no entry in the map gets a path ending in the text "null".
		return diskMonitor.getSatelliteTLEPath() + File.separator + satNameToTLEFileMap.get( espasSatName );
	}
	
	private void fuseObservationLocations( List<Object[]> observationSatList, List<String[]> uniqueSats ){
		// The time periods are computed once and shared by every processor.
		List<Date[]> timePeriods = timeCalculator.findPeriodicTimestamps(this.timeConstraint.getFromDate(), this.timeConstraint.getToDate(), (timeCalculator.estimatePeriod(timeConstraint)));
		List<String> uniqueSatNames = getUniqueSatNames( uniqueSats );
		// One thread per unique satellite, so every processor runs at once; the pool is shut down
		// once they are done.
		ExecutorService workerExecutor = Executors.newFixedThreadPool( Math.max(1, uniqueSats.size()) );
		satelliteWorkers = new LinkedList<SatelliteProcessor>();
		// Every processor counts down in its finally block. With no satellites the count is zero
		// and await returns at once.
		CountDownLatch satLatch = new CountDownLatch( uniqueSatNames.size() );
		for (String satellite : uniqueSatNames){
			SatelliteProcessor worker = new SatelliteProcessor(satLatch, dataUtils, diskMonitor, dBUtils, observationSatList, satellite, uniqQueryId,timePeriods, crs.espasValue());
			satelliteWorkers.add(worker);
			// A cancel that arrived before this worker existed is applied before the worker is
			// queued.
			if (cancel)
				worker.cancelExecution();
			workerExecutor.execute(worker);
		}
		try {
			satLatch.await();
			// The OR merge means one failed processor marks this whole filter failed. On interrupt
			// the flags are not merged.
			for (SatelliteProcessor worker : satelliteWorkers)
				failed |= worker.failed;
		} catch (InterruptedException ex) {
			_logger.error("Failed while waiting for spawned threads to complete", ex);
		} finally {
			workerExecutor.shutdown();
		}
	    
	}
	
	/**
	 * Takes the first column of each row, which holds the satellite name, and keeps the rows'
	 * order and any duplicates.
	 */
	private List<String> getUniqueSatNames(List<String[]> uniqueSats ){
		List<String> results = new LinkedList<String>();
		for (String[] record: uniqueSats) {
			results.add(record[0]);
		}
        return results;
	}
	
}
