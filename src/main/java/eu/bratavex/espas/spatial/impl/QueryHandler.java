/*
 * Runs one spatial query for a user from registration to final status. The constructor derives the
 * query id and registers the query. run then expands periodic static instrument observations on
 * its own thread, while the non-periodic static and satellite filters run on two worker threads
 * joined by a latch of count two. After that it runs the location query with the CRS-transformed
 * shape. cancelQuery sets a volatile flag that each step checks, and forwards the cancel to any
 * filter that already exists. The final status is COMPLETED only if nothing was cancelled and no
 * pass failed, CANCELED if cancelled, and otherwise FAILED.
 */
package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus;
import eu.bratavex.espas.spatial.utils.QueryDBUtils;
import eu.bratavex.espas.spatial.utils.SQDiskMonitor;
import eu.bratavex.espas.util.GeometryMetadataHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.postgresql.util.PGInterval;
import org.xml.sax.SAXException;

public class QueryHandler implements Runnable {
	
	private static final Logger _logger = Logger.getLogger(QueryHandler.class );
	
	private QueryDBUtils dBUtils;
	private QShape spaceConstraint;
	private TimePeriodConstraint timeConstraint;
	private String userId;
	private QueryCRS crs;
	private String uniqQueryId;
	/**
	 * When false, the satellite filter is still built but its thread is never started, and the
	 * latch is counted down in its place.
	 */
	private boolean enableSatelliteSearch = true;
	private SQDiskMonitor diskMonitor;
    /**
     * Volatile because cancelQuery is called from another thread while run is executing.
     */
    private volatile boolean cancel = false;
    private volatile boolean failed = false;
    /**
     * Both filters stay null until run creates them, which is why cancelQuery checks them for
     * null.
     */
    private NonPeriodicObservationFilter nonPeriodicFilter;
    private SatelliteObservationFilter satelliteFilter;
	
	QueryHandler(QShape querySpace, QueryCRS crs, TimePeriodConstraint timeConstraint,
			     String userid, QueryDBUtils dBUtils, SQDiskMonitor diskMonitor ){
		this.dBUtils = dBUtils;
		spaceConstraint = querySpace;
		this.timeConstraint = timeConstraint;
		userId = userid;
	    this.crs=crs;
	    this.diskMonitor = diskMonitor;
	    // Must come after the fields above are set, since the id is built from them, and before
	    // registration, which needs the id.
	    generateQueryId();
	    dBUtils.registerSpatialQuery(uniqQueryId, querySpace, crs, timeConstraint, userid);
	}
	
	public void setEnableSatelliteSearch(boolean enableSatelliteSearch) {
		this.enableSatelliteSearch = enableSatelliteSearch;
	}

	public String getQueryId(){
		return uniqQueryId;
	}
	
	/**
	 * Joins the shape, time constraint, user and current time with "#", hashes the result and
	 * prefixes "sq_", then replaces minus signs. For example, a hash of -42 gives "sq_-42", which
	 * becomes "sq__42".
	 */
	private void generateQueryId(){
		String representation ="";
		representation = representation + spaceConstraint.toString() + "#";
		representation = representation + timeConstraint.toString() + "#" + userId + "#";
		representation = representation + (new Date()).toString();
		uniqQueryId = ("sq_"+representation.hashCode()).replaceAll("-", "_");
	}
	
	public void cancelQuery(){
		// The flag is set first, so a filter created after the null checks below still sees it
		// when run builds that filter.
		cancel = true;
		if (nonPeriodicFilter != null)
			nonPeriodicFilter.cancel();
		if (satelliteFilter != null)
			satelliteFilter.cancel();
	}
	
	public void run(){
	    // A query cancelled before it starts is never marked RUNNING.
	    if (!cancel)
		dBUtils.updateQueryStatus(uniqQueryId, SpatialQueryStatus.QueryStatus.RUNNING, "");
	    // One count per filter thread. Each path counts down exactly once: in the worker's finally
	    // block, or directly when satellite search is off or the satellite list fails to load.
	    CountDownLatch latch = new CountDownLatch(2);
		long startTime = System.currentTimeMillis();
	    try {
		calculateTimeRelatedStaticInstObs();
	    } catch (RuntimeException ex) {
		_logger.error("Failed to register the periodic static observations of query "+uniqQueryId, ex);
		failed = true;
	    }
		calculateNonPeriodicStaticInstObs(latch);
		calculateSatelliteObs(latch);
		try {
			latch.await();
		} catch (InterruptedException ex) {
			_logger.error(null, ex);
		}

		long endFilterTime = System.currentTimeMillis();
		// Runs only after the latch is released, that is, once both filter threads have finished
		// or been skipped.
		executeQuery();
		long endQueryTime = System.currentTimeMillis();
		
		Duration calculations = Duration.millis(endFilterTime-startTime);
		Duration queryTime = Duration.millis(endQueryTime-endFilterTime);
		SpatialQueryStatus.QueryStatus queryStatus = null;
		String statusReport = null;
		// Neither filter can be null here, because both calculate methods always assign their
		// filter before returning.
		if (!cancel && !failed && !nonPeriodicFilter.failed && !satelliteFilter.failed) {
			// toStandardMinutes prints in period form and getStandardSeconds gives the total
			// seconds, not the remainder. For example, 125000 ms appears as "Min:PT2M Secs125".
			statusReport = "Request processing completed successfully. Total Filtering time was : Min:"+calculations.toStandardMinutes()+" Secs"+calculations.getStandardSeconds()+"  ["+(endFilterTime-startTime)+" (msecs)]."
	                + " Total Query time was Min:"+queryTime.toStandardMinutes()+" Secs "+queryTime.getStandardSeconds()+"  ["+(endQueryTime-endFilterTime)+" (msecs)]";
			queryStatus = SpatialQueryStatus.QueryStatus.COMPLETED;
		} else if (cancel) {
		    statusReport = "Request processing was canceled by the user.";
		    queryStatus = SpatialQueryStatus.QueryStatus.CANCELED;
		} else {
		    statusReport = "Request processing failed.";
		    queryStatus = SpatialQueryStatus.QueryStatus.FAILED;
		}
		dBUtils.updateQueryStatus(uniqQueryId, queryStatus, statusReport);
		
		_logger.info("\n\nTotal calculation time was :Min:"+(endQueryTime-startTime)+". Total Filtering time was : Min:"+calculations.toStandardMinutes()+" Secs"+calculations.getStandardSeconds()+"  ["+(endFilterTime-startTime)+" (msecs)]."
                + " Total Query time was Min:"+queryTime.toStandardMinutes()+" Secs "+queryTime.getStandardSeconds()+"  ["+(endQueryTime-endFilterTime)+" (msecs)]");
	}
	
	/**
	 * Each row holds an observation id, a start, an end, an interval period and a location string.
	 * Every matching timestamp becomes one row, and all rows are registered as StaticPeriodic in a
	 * single call at the end.
	 */
	private void calculateTimeRelatedStaticInstObs() {
		List<Object[]> filteredObservations = new LinkedList<Object[]>();
		
		List<Object[]> periodicStaticInstrumentObs = dBUtils.getPeriodicStaticInstrumentObs(timeConstraint.getFromDate(), timeConstraint.getToDate());
		for (Object[] row : periodicStaticInstrumentObs) {
			List<Date> includedTimestamps = findIncludedTimestamps((Date) row[1], (Date) row[2], row[3]);
			includedTimestamps = filterTimestampsByTimeConstraint(includedTimestamps);
			for (Date filteredDate : includedTimestamps) {
			    // Returning here skips registration, so a cancelled pass stores none of the rows
			    // it has already built.
			    if (cancel)
				return;
			    String locationXML = null;
		    	// If the transform fails, locationXML stays null and the row is still added.
		    	try {
					locationXML = GeometryMetadataHandler.transformGeoLocation(filteredDate, (String) row[4], crs.espasValue());
				} catch (IOException ex) {
					_logger.error(null, ex);
				} catch (JAXBException ex) {
					_logger.error(null, ex);
				} catch (ParseException ex) {
					_logger.error(null, ex);
				} catch (SAXException ex) {
					_logger.error(null, ex);
				}			    
		    	String obId = (String) row[0];
		    	// The same timestamp fills both the start and the end column, because each
		    	// expanded timestamp is a single instant.
		    	filteredObservations.add(new Object[] {uniqQueryId, obId, filteredDate, filteredDate, locationXML});
			}
		}
		if (!cancel)
		    dBUtils.registerFilteredObservations(uniqQueryId, SQueryObservationType.StaticPeriodic.name(), filteredObservations);
		
		_logger.info("\n\n Evaluated observations size is :"+periodicStaticInstrumentObs.size());
	}
	
	/**
	 * Lists start, start+period, and so on, up to and including end, in UTC. For example, 00:00 to
	 * 01:00 every 30 minutes gives 00:00, 00:30 and 01:00. Weeks are passed as 0 and fractional
	 * seconds are cut off. A period that does not advance gives start alone.
	 */
	private List<Date> findIncludedTimestamps(Date startDate, Date endDate, Object periodDesc) {
		List<Date> results = new LinkedList<Date>();
		// The interval's seconds are a double, and the cast drops the fraction, so 90.7 seconds
		// becomes 90.
		Period period = new Period(((PGInterval) periodDesc).getYears(),((PGInterval) periodDesc).getMonths(),0, ((PGInterval) periodDesc).getDays(), 
				                   ((PGInterval) periodDesc).getHours(), ((PGInterval) periodDesc).getMinutes(), (int)((PGInterval) periodDesc).getSeconds(),0);
		DateTime current = new DateTime(startDate.getTime(),DateTimeZone.UTC);
		DateTime endDateTime = new DateTime(endDate.getTime(),DateTimeZone.UTC);
		while (current.isBefore(endDateTime) || current.isEqual(endDateTime)) {
			results.add(current.toGregorianCalendar().getTime());
			if (!current.plus(period).isAfter(current))
				break;
			current = current.plus(period);
		}
		return results;
	}

	/**
	 * Keeps timestamps inside each closed interval of the time filter, and skips any interval with
	 * a null bound. A timestamp inside two overlapping intervals is added twice: 10:45 against
	 * [10:00,11:00] and [10:30,12:00] appears twice. On ParseException, the matches collected so
	 * far are returned.
	 */
	private List<Date> filterTimestampsByTimeConstraint(List<Date> includedTimestamps) {
		List<Date> results = new LinkedList<Date>();
		try {
			for (Date[] timePeriod : timeConstraint.getTimeFilter()) {
				Date fDate = timePeriod[0];
				Date tDate = timePeriod[1];
				if ( (fDate!=null) && (tDate!=null) ) {
					for (Date timestamp : includedTimestamps) {
						_logger.debug("Evaluating "+timestamp+" against ["+fDate+","+tDate+"]");
						if (timestamp.getTime()>= fDate.getTime() && timestamp.getTime()<= tDate.getTime()){
							results.add(timestamp);
						}
					}
				}
			} 
		} catch (ParseException ex) {
			_logger.error("Failed to filter calculated timestamps by the given constraint", ex);
		}
		_logger.info("Matching timestamps to datetime constraint :"+results.size());
		return results;
	}

	/**
	 * Skipped entirely once cancelled. An SQLException marks the query failed instead of
	 * propagating.
	 */
	private void executeQuery(){
		try {
			if (!cancel) {
				spaceConstraint.transformToCRS(crs);
				_logger.debug("\n Transformed Query constraint is :"+spaceConstraint.getQueryString());
				dBUtils.performLocationQuery(uniqQueryId, spaceConstraint);
			}
		} catch (SQLException ex) {
		_logger.error("failed to perform location query for spatial query id :"+uniqQueryId , ex);
		failed = true;
		}
	}
	
	private void calculateNonPeriodicStaticInstObs(CountDownLatch latch) {
		TimePeriodCalculator timePeriodCalculator = new TimePeriodCalculator();
		nonPeriodicFilter = new NonPeriodicObservationFilter(timePeriodCalculator, dBUtils, spaceConstraint, timeConstraint, userId, crs, uniqQueryId);
		// Cancelling right after construction passes on a cancel that arrived before this filter
		// existed. The thread is still started, so the worker counts the latch down.
		if (cancel)
			nonPeriodicFilter.cancel();
		//spawn a thread process and execute . Note the latch mechanism
		Thread worker = new Thread(new QueryWorker(nonPeriodicFilter, latch));
		worker.start();
	}

	/**
	 * setDiskMonitor loads the satellite list and may throw FileNotFoundException. In that case
	 * satellite search is skipped and the latch is counted down directly, but the filter is still
	 * assigned, so run can read its failed flag.
	 */
	private void calculateSatelliteObs(CountDownLatch latch) {
		TimePeriodCalculator timePeriodCalculator = new TimePeriodCalculator();
		satelliteFilter = new SatelliteObservationFilter(dBUtils, timeConstraint,userId, crs, uniqQueryId, timePeriodCalculator, spaceConstraint);
		if (cancel)
			satelliteFilter.cancel();
		try {
		    satelliteFilter.setDiskMonitor(diskMonitor);
		    Thread worker = new Thread( new QueryWorker( satelliteFilter, latch) );
		    if (enableSatelliteSearch) {
			worker.start();
		    } else {
		    latch.countDown();
		    }
		} catch (FileNotFoundException ex) {
			_logger.error("Failed while trying to load satellite list from :"+diskMonitor.getSatelliteListFilePath()+". Satellite locations will not be used in location search.", ex);
			latch.countDown();
		}
	}

}
