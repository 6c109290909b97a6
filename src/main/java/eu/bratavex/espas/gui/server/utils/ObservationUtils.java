package eu.bratavex.espas.gui.server.utils;

import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ObservationUtils {

	private static Logger logger = Logger.getLogger(ObservationUtils.class);
	
	/**
	 * This is a utility method which takes an observation and a time period that intersects this observation
	 * and calculates all the points in time (dates from measurements)
	 * @return the set of Dates of the measurements, or null for a temporal resolution of -1.
	 */
	public static Set<Date> getMeasurementDates(ResultObservation observation, TimePeriodElementValues tpce){
		Set<Date> measurementDates = new HashSet<Date>();
		
		Date startDate = observation.getFromDate();
		Date endDate = observation.getToDate();
		int resolution = observation.getTemporalResolution();	
		logger.debug("from: " + observation.getFromDate());
		logger.debug("to :" + observation.getToDate());
		logger.debug("resolution:" + observation.getTemporalResolution());
		
		// CASE 1 (from = to)
		if(startDate.equals(endDate)){
			// A single-instant observation is handled before the resolution check, so it yields a
			// set (maybe empty) even when the resolution is -1.
			DateTime dateTime = new DateTime(startDate,DateTimeZone.UTC);
			if(tpce!=null){
				// Time-of-day filter in seconds of the UTC day. Equal bounds need an exact second
				// match, e.g. 79200 keeps only 22:00:00.
				if(tpce.getFromSecs()==tpce.getToSecs()){
					if(dateTime.getSecondOfDay()==tpce.getFromSecs())
						measurementDates.add(dateTime.toDate());
				}
				else if(tpce.getFromSecs()<tpce.getToSecs()){
					if(dateTime.getSecondOfDay()>=tpce.getFromSecs() && dateTime.getSecondOfDay()<=tpce.getToSecs())
						measurementDates.add(dateTime.toDate());
				// case: start second (23 * 3600) larger than end sec(2*3600) e.g. 23:30 to 02:30
				}else{
					// Wrap-around window: with from 82800 and to 9000, 23:30 (84600) and 01:00
					// (3600) pass, 12:00 (43200) does not.
					if(dateTime.getSecondOfDay()<=tpce.getToSecs() || dateTime.getSecondOfDay()>=tpce.getFromSecs())
						measurementDates.add(dateTime.toDate());
				}
			
			}else{
				measurementDates.add(dateTime.toDate());
			}
			return measurementDates;
		}
		
		// Callers must check for null here; an empty set means no matching instant.
		if(resolution==-1)
			return null;
		
		// A null end means the observation runs up to now.
		if(endDate==null)
			endDate = new Date();	// current date

		Date fromDate = startDate;
		Date toDate = endDate;
		
		
		// Clip to the overlap with the period's dates; stepping then starts from the first
		// instant of the observation's grid within the overlap.
		if (tpce!=null){
			if (fromDate.before(tpce.getFromDate())){
				fromDate = tpce.getFromDate();
				if (resolution > 0){
					long stepMillis = resolution * 1000L;
					long offset = tpce.getFromDate().getTime() - startDate.getTime();
					long steps = (offset + stepMillis - 1) / stepMillis;
					fromDate = new Date(startDate.getTime() + steps * stepMillis);
				}
			}
			if (toDate.after(tpce.getToDate()))
				toDate = tpce.getToDate();
		}
		
		DateTime fromDateTime = new DateTime(fromDate,DateTimeZone.UTC);
		DateTime toDateTime = new DateTime(toDate,DateTimeZone.UTC);
		
		DateTime iterator = fromDateTime;
		// Both ends are inclusive. The step must be positive for the loop to end. In main, 900 s
		// steps from 00:00 with the 22:00:00 filter give one date per day, three in all.
		while(iterator.isBefore(toDateTime) || iterator.equals(toDateTime)){
			
			if(tpce!=null){
				if(tpce.getFromSecs()==tpce.getToSecs()){
					if(iterator.getSecondOfDay()==tpce.getFromSecs())
						measurementDates.add(iterator.toDate());
				}
				else if(tpce.getFromSecs()<tpce.getToSecs()){
					if(iterator.getSecondOfDay()>=tpce.getFromSecs() && iterator.getSecondOfDay()<=tpce.getToSecs())
						measurementDates.add(iterator.toDate());
				// case: start second (23 * 3600) larger than end sec(2*3600) e.g. 23:30 to 02:30
				}else{
					if(iterator.getSecondOfDay()<=tpce.getToSecs() || iterator.getSecondOfDay()>=tpce.getFromSecs())
						measurementDates.add(iterator.toDate());
				}
				
			}else{
				measurementDates.add(iterator.toDate());
			}
			
			// move the iterator by the temporal resolution of the Observation
			iterator = iterator.plusSeconds(resolution);
		}
	
		return measurementDates;
	}
	
	public static void main(String[] args)throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parse in UTC so the times match the UTC second-of-day tests.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		ResultObservation ro = new ResultObservation();
		ro.setFromDate(sdf.parse("2013-11-01 00:00:00"));
		logger.debug("Observation Start: " + ro.getFromDate().toString());
		ro.setToDate(sdf.parse("2013-11-03 23:59:59"));
		logger.debug("Observation To: " + ro.getToDate().toString());
		ro.setTemporalResolution(900);
		
		
		
		TimePeriodElementValues tpce = new TimePeriodElementValues();
		tpce.setFromDate(sdf.parse("2013-10-01 17:30:50"));
		logger.debug("Time Period Start: " + tpce.getFromDate().toString());
		tpce.setToDate(sdf.parse("2013-12-01 17:30:50"));
		logger.debug("Time Period To: " + tpce.getToDate().toString());
		
		tpce.setFromSecs(79200);
		tpce.setToSecs(79200);
		
		Set<Date> measurementDates = getMeasurementDates(ro, tpce);
		List<Date> datesList = new ArrayList<Date>();
		
		if(measurementDates==null)
			logger.debug("null");
		else{
			logger.debug(measurementDates.size());
			
			for(Date date:measurementDates){
				datesList.add(date);
			}
			Collections.sort(datesList);
			
			for(Date date:datesList){
				logger.debug(sdf.format(date));
			}
		}
		
	}
	
}
