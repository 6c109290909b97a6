/*
 * Turns one satellite's trajectory output into filtered observation rows. It reads the output file
 * into a map keyed by timestamp and replaces each period's location with one transformed to the
 * query CRS. It then writes a row for each observation of this satellite and each period to a temp
 * file, registering the file as Satellite rows every BATCH_LIST_QUOTA steps and at the end. Both
 * loops check the cancel flag at each period. The latch is counted down in finally on every exit
 * path. A RuntimeException sets failed; an IOException is only logged.
 */
package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.utils.QueryDBUtils;
import eu.bratavex.espas.spatial.utils.SQDiskMonitor;
import eu.bratavex.espas.spatial.utils.SatDataFileUtils;
import eu.bratavex.espas.util.GeometryMetadataHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

class SatelliteProcessor implements Runnable {

	/**
	 * Index 0 of each row is the observation id, and index 3 is the satellite name matched against
	 * satelliteId.
	 */
	private List<Object[]>observationDetails;
	private String satelliteId;
	private String queryId;
	private QueryDBUtils dBUtils;
	private SQDiskMonitor diskMonitor;
	/**
	 * Each entry is used as [0] start, [1] the location lookup key, and [2] end.
	 */
	private List<Date[]> timePeriods;
	private SatDataFileUtils dataUtils;
	private String crs;
	private CountDownLatch _latch;
	private volatile boolean cancel = false;
	volatile boolean failed = false;
	
	public SatelliteProcessor(CountDownLatch latch, SatDataFileUtils dataUtils, SQDiskMonitor diskMonitor, QueryDBUtils dBUtils,
             List<Object[]>observationDetails, String satelliteId,String queryId, 
             List<Date[]> timePeriods,String crs){
		this.observationDetails = observationDetails;
		this.satelliteId = satelliteId;
		this.queryId = queryId;
		this.dBUtils = dBUtils;
		this.diskMonitor = diskMonitor;
		this.timePeriods = timePeriods;
		this.dataUtils = dataUtils;
		this.crs = crs;
		this._latch = latch;
	}
	
	public void cancelExecution(){
	    cancel = true;
	}

	@Override
	public void run() {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
			String type = SQueryObservationType.Satellite.name();
			File satLocationFile = diskMonitor.createReqSatelliteOutputFile(queryId, satelliteId);
			Map<Date,String> observationLocations = dataUtils.getSatLocationXMLRecords(satLocationFile);
			for (Date[] timePeriod : timePeriods) {
			    if (cancel) {
				return;
			    }
			    String locationXML = null;
			    try {
				// diskMonitor is the same object in every processor of a query, so this lock lets
				// only one processor at a time run the transform.
				synchronized(diskMonitor){
					locationXML = GeometryMetadataHandler.transformGeoLocation(timePeriod[1], observationLocations.get(timePeriod[1]),this.crs);
				}
			    } catch (IOException ex) {
				ObservationFilter._logger.error(null, ex);
			    } catch (JAXBException ex) {
				ObservationFilter._logger.error(null, ex);
			    } catch (ParseException ex) {
				ObservationFilter._logger.error(null, ex);
			    } catch (SAXException ex) {
				ObservationFilter._logger.error(null, ex);
			    }
			    // Overwrites the raw entry with the transformed XML, or with null if the transform
			    // failed, and the second loop reads that value.
			    observationLocations.put(timePeriod[1],locationXML);
			} 
			File tempF = dBUtils.createTempDataFile(queryId);
			FileWriter tempFWriter = new FileWriter(tempF);
			int _counter = 0;
			for (Object[] obsDetails: observationDetails){
				// Observations of other satellites are skipped.
				if(((String)obsDetails[3]).equals(satelliteId)){
					try {
					    for (Date[] timePeriod : timePeriods) {
						if (cancel) {
						    tempFWriter.close();
						    return;
						}
						// Counts every period step, whether or not a row is written. For example,
						// after 20000 steps the file is registered and a new one started, even if
						// some of those steps had no location.
						_counter++;
						String locationXML = observationLocations.get(timePeriod[1]);
						Object[] record = new Object[]{queryId,obsDetails[0],timePeriod[0],timePeriod[2],locationXML};
					    	// This string is built only for trace logging; the file rows are
					    	// written by prepareMassImportFile.
					    	String insertedRecord = "('"+((String)record[0])+"';'"+((String)record[1])+"';'"+type+"'"+";to_timestamp('"+dateFormat.format((Date)record[2])+"','YYYY-MM-DD HH24:MI:SS')"+";to_timestamp('"+dateFormat.format((Date)record[3])+"','YYYY-MM-DD HH24:MI:SS')"+";'"+locationXML+"')";
					    	ObservationFilter._logger.trace("About to check record :"+insertedRecord);
					    	if (locationXML!=null && !locationXML.isEmpty()){
					    		prepareMassImportFile(record,tempFWriter);
					    	}
					    	// flush the current batch into the database and start a new temp file
					    	if (_counter>=SatelliteObservationFilter.BATCH_LIST_QUOTA){
					    		tempFWriter.flush();
					    		tempFWriter.close();
					    		dBUtils.registerFilteredObservations(queryId, SQueryObservationType.Satellite.name(), tempF);
					    		tempF = dBUtils.createTempDataFile(queryId);
					    		tempFWriter = new FileWriter(tempF);
					    		_counter = 0;
					    	}
						}	
						
					} catch (IOException ex) {
						ObservationFilter._logger.error(null, ex);
					}
				}
			}
			tempFWriter.flush();
			tempFWriter.close();
			// A cancelled run does not register its last temp file.
			if (!cancel) 
			    dBUtils.registerFilteredObservations(queryId, SQueryObservationType.Satellite.name(), tempF);
		} catch (IOException ex){
			ObservationFilter._logger.error("failed to retrieve sattellite data file",ex);
		} catch (RuntimeException ex){
			ObservationFilter._logger.error("failed to register satellite locations of "+satelliteId, ex);
			failed = true;
		} finally{
			_latch.countDown();
		}
	}

	

	/**
	 * Writes one line in the form queryId;obsId;Satellite;start;end;location. The timestamps use
	 * the java.sql.Timestamp text form, such as "2015-03-01 12:00:00.0". Whitespace inside the
	 * location is turned into spaces and the result is trimmed. Rows with a null or empty location
	 * are only trace-logged.
	 */
	private void prepareMassImportFile(Object[] recordRow, Writer tempFWriter) throws IOException{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
			String type = SQueryObservationType.Satellite.name();
			if (recordRow[4]!=null && !((String)recordRow[4]).isEmpty()){
				tempFWriter.append("".concat(((String)recordRow[0]).trim()).concat(";").concat(((String)recordRow[1]).trim()).concat(";").concat(type).concat("")
				        .concat(";").concat((new Timestamp(((Date)recordRow[2]).getTime())).toString().trim())
				        .concat(";").concat((new Timestamp(((Date)recordRow[3]).getTime())).toString().trim()).concat(";").concat(((String)recordRow[4]).replaceAll("\\s", " ")
				                .trim() ).concat("\n"));
			} else {
				ObservationFilter._logger.trace("Record :" +((String)recordRow[1])+ ", "+ dateFormat.format((Date)recordRow[2])+" has  null  or empty geometry");
			}
	}
	
	
}
