/*
 * Runs a query stage for static instruments whose observations are not periodic. execute()
 * estimates a period, gets time windows from timeCalculator between the constraint's from and to
 * dates, filters, and then calls performLocationQuery. Filtering computes each observation's
 * location for every window in the query CRS. It stores the located rows under the query id in
 * batches and checks a cancel flag before each pair.
 */
package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.utils.QueryDBUtils;
import eu.bratavex.espas.util.GeometryMetadataHandler;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.joda.time.Period;
import org.xml.sax.SAXException;

public class NonPeriodicObservationFilter extends ObservationFilter{ 
	
	/**
	 * Number of rows held before a flush to the database; each flush adds this many to
	 * filteredObservationsSize.
	 */
	private final static int BATCH_LIST_QUOTA = 1000000;
	
	/**
	 * Volatile, so a cancel() call from another thread is seen by the running loop.
	 */
	private volatile boolean cancel = false;

	public NonPeriodicObservationFilter(TimePeriodCalculator timeCalculator,
			QueryDBUtils dBUtils, QShape spaceConstraint, TimePeriodConstraint timeConstraint, String userId, QueryCRS crs, String uniqQueryId) {
		super(dBUtils, timeConstraint, userId, crs, uniqQueryId, timeCalculator, spaceConstraint);
	}
	

	@Override
	public void cancel() {
		this.cancel = true;
	}

	@Override
	public void execute() {
		
		//first find the period for this statement
		Period estimatePeriod = timeCalculator.estimatePeriod(timeConstraint); 
		
		// Each returned Date[] is read at indexes 0, 1 and 2 below.
		List<Date[]> timePeriodPoints = timeCalculator.findPeriodicTimestamps(timeConstraint.getFromDate(), timeConstraint.getToDate(), estimatePeriod);
		
		filterNonPeriodicObservations(timePeriodPoints);
		
		performLocationQuery();
		
	}


	/**
	 * Transforms the location of each non-periodic static instrument observation record for every time period
	 * and registers the records with a location in the db, in batches.
	 */
	private void filterNonPeriodicObservations(List<Date[]> timePeriodPoints) {
		List<Object[]> filteredObservations = new LinkedList<Object[]>();
		int filteredObservationsSize = 0;
		
		
		List<Object[]> nonPeriodicStaticInstrumentObs = dBUtils.getNonPeriodicStaticInstrumentObs(timeConstraint.getFromDate(), timeConstraint.getToDate());
		for (Object [] observationRecord : nonPeriodicStaticInstrumentObs) {
			for (Date[] timePeriod : timePeriodPoints) {
				// Cancelling returns at once and leaves the unflushed rows unregistered; batches
				// already flushed stay in the database.
				if (cancel)
					return;
				
				String locationXML = null;
				try{
					// The location is computed at the window's index 1 timestamp from the record's
					// column 4 value. A failure is logged and leaves locationXML null, so that
					// pair adds no row.
					locationXML = GeometryMetadataHandler.transformGeoLocation(timePeriod[1], (String)observationRecord[4], crs.espasValue());
				}catch (IOException ex) {
					_logger.error(null, ex);
				} catch (JAXBException ex) {
					_logger.error(null, ex);
				} catch (ParseException ex) {
					_logger.error(null, ex);
				} catch (SAXException ex) {
					_logger.error(null, ex);
				}
				String obId = (String) observationRecord[0];
				if (locationXML != null && !locationXML.isEmpty()) {
					filteredObservations.add(new Object[]{uniqQueryId, obId, timePeriod[0], timePeriod[2],  locationXML});
				}//endif
				
				// This is checked after every pair, so the list is flushed exactly when it reaches
				// 1,000,000 rows.
				if (filteredObservations.size() == BATCH_LIST_QUOTA) {
					_logger.debug("About to submit a batch of data to the db to avoid out of memory exceptions!");
					dBUtils.registerFilteredObservations(uniqQueryId, SQueryObservationType.StaticNonPeriodic.name(), filteredObservations);
					filteredObservationsSize += BATCH_LIST_QUOTA;
					filteredObservations.clear();
				}
			}//endfor timepoints
		}//endfor observationRecords
		
		// Flushes the remainder, which may be empty.
		if (!cancel)
			dBUtils.registerFilteredObservations(uniqQueryId, SQueryObservationType.StaticNonPeriodic.name(), filteredObservations);
	
		_logger.info("\n\n Non periodic observation records is :" + (filteredObservations.size()+filteredObservationsSize));
	}

	@Override
	protected void performLocationQuery() {
	}


}
