/*
 * Turns a time constraint into start/end windows for observation queries. The constraint comes
 * either as a raw string or as a date range plus a daily seconds-of-day window.
 * getTimeFilterEncodings builds a sorted set of "start/end" strings in UTC, one per day when the
 * daily window is narrower than a whole day. getTimeFilter parses those strings into Date pairs
 * and caches them, and each setter clears that cache.
 */
package eu.bratavex.espas.spatial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The observations that need to be found should have measurements within the time period.
 * Two ways are provided to set the time period:
 * a) as a string representation
 * b) by defining a from/to date and a from/to time of day in seconds
 *
 */
public class TimePeriodConstraint {
	
	private static final Logger _logger = Logger.getLogger(TimePeriodConstraint.class);
	
	private Date fromDate = null;
	private Date toDate = null;
	private long fromSecs = 0;
	/**
	 * The default daily window ends at 86400 seconds, so with fromSecs 0 and both dates set, the
	 * whole from/to range becomes one window.
	 */
	private long toSecs = TimeUnit.DAYS.toSeconds(1);
	
	/**
	 * When given to the constructor, it is used as is and overrides all date and seconds fields in
	 * getTimeFilterEncodings.
	 */
	private String timeConstraintRepresentation = null;
	
	private Collection<Date[]> dateTimeFilters;
	
	public TimePeriodConstraint() {
		super();
	}
	

	public TimePeriodConstraint(String timeConstraint) {
		super();
		this.timeConstraintRepresentation = timeConstraint;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
		// Clearing the cache here and in each setter below stops getTimeFilter from returning
		// windows built from old values.
		dateTimeFilters = null;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
		dateTimeFilters = null;
	}


	public int getFromSecs() {
		return (int) fromSecs;
	}


	public void setFromSecs(int fromSecs) {
		this.fromSecs = fromSecs;
		dateTimeFilters = null;
	}


	public int getToSecs() {
		return (int) toSecs;
	}


	public void setToSecs(int toSecs) {
		this.toSecs = toSecs;
		dateTimeFilters = null;
	}

	
	@Override
	public String toString(){
		String result = "";
		String datePart = "";
		String secPart = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		if (fromDate != null && toDate != null) 
			datePart  = dateFormat.format(fromDate) + " - " + dateFormat.format(toDate);
		else 
			datePart = fromDate != null ? dateFormat.format(fromDate) : (toDate != null ? dateFormat.format(toDate) : "");
		
		
		// A seconds value of 0 counts as unset, so the defaults still append " # 86400".
		if (fromSecs != 0 && toSecs != 0)
			secPart = fromSecs + " - " + toSecs;
		else 
			secPart = "" + (fromSecs != 0 ? fromSecs : (toSecs != 0 ? toSecs : ""));
			
		if (!datePart.isEmpty())
			result += datePart;
		
		if (!secPart.isEmpty())
			result += " # " + secPart;
		
		return result;
	}
	
	/**
	 * Returns the set of time periods which should be filtered in, extracted from this query input object.
	 * @return
	 */
	public Collection<Date[]> getTimeFilter() throws ParseException{	
		Collection<Date[]> results = dateTimeFilters; 
		if (results == null) {
			results = new LinkedList<Date[]>();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			for (String timePeriod : getTimeFilterEncodings()) {
				if (!timePeriod.isEmpty()) {
					Date fDate = null, tDate = null;
					// An entry "a/b" gives the pair {a, b}; an entry without a slash gives the
					// zero-length window {a, a}.
					String dateTimes [] = timePeriod.split("/");
					try {
						if (dateTimes.length >1) {
							fDate = dateFormat.parse(dateTimes[0]);
							tDate = dateFormat.parse(dateTimes[1]);
						}
						else {
							fDate = dateFormat.parse(dateTimes[0]);
							tDate = fDate;
						}						
						results.add(new Date[] {fDate, tDate});
					}catch (ParseException pex) {
						_logger.error("Parse exception occured while processing datetime from TimePeriodConstraint", pex);
						// Rethrown after logging, so the cache stays null and a later call parses
						// again.
						throw pex;
					}
				}
			}
			this.dateTimeFilters = results;
		}
		
		return results;
	}
	
	/**
	 * Calculates the time period constraint imposed based on the input date/time parameters entered.
	 */
	public Collection<? extends String> getTimeFilterEncodings() throws ParseException {
		// The TreeSet drops duplicate windows and keeps them sorted by their string form.
		Set<String> dateTimeConstraints = new TreeSet<String>();

		if (timeConstraintRepresentation != null) {
			dateTimeConstraints.add(timeConstraintRepresentation);
		}else {
			String datePart;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"), 
					normDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Output is formatted in UTC, while the midnight boundaries below come from the
			// default time zone.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			datePart = "";
			
			// Both bounds are cut back to midnight; normToDate then adds fromSecs, so the daily
			// loop still visits the to-date's own day.
			Date normFromDate = fromDate != null ? normDateFormat.parse(normDateFormat.format(fromDate)) : null,
					normToDate = toDate != null ? (new Date((normDateFormat.parse(normDateFormat.format(toDate))).getTime() + TimeUnit.SECONDS.toMillis(fromSecs))) : null;
			

			if (fromDate != null && toDate != null) {
				if (toDate.compareTo(fromDate) >= 0) {
			
					long secsADay = TimeUnit.DAYS.toSeconds(1);
					// Only a narrower daily window needs splitting per day; fromSecs 0 with toSecs
					// 86400 falls to the single-range branch.
					if (toSecs != TimeUnit.DAYS.toSeconds(1) || fromSecs != 0) {
				
						Date tmpFromDate, tmpToDate;
						Date tempDate = normFromDate;
						
						// Example: fromSecs 3600 and toSecs 7200 over three days give up to three
						// windows, each from 01:00 to 02:00, with the first and last clamped to
						// fromDate and toDate.
						while (tempDate.compareTo(normToDate) <= 0) {
							datePart = "";
							
							tmpFromDate = new Date(tempDate.getTime() + TimeUnit.SECONDS.toMillis(fromSecs));
							tmpFromDate = tmpFromDate.compareTo(fromDate)>=0 ? tmpFromDate : fromDate;
							
							tmpToDate = new Date(tempDate.getTime() + TimeUnit.SECONDS.toMillis(toSecs));
							tmpToDate = tmpToDate.compareTo(toDate)>=0 ? toDate: tmpToDate;
							
							// Windows emptied by clamping, such as a day whose window ends before
							// fromDate, are skipped.
							if (tmpFromDate.before(tmpToDate)) {
								datePart += dateFormat.format(tmpFromDate) +"/"+ dateFormat.format(tmpToDate) + "";
								dateTimeConstraints.add(datePart); datePart = "";
							}
							
							// Steps one calendar day in the default time zone.
							Calendar nextDay = Calendar.getInstance();
							nextDay.setTime(tempDate);
							nextDay.add(Calendar.DAY_OF_MONTH, 1);
							tempDate = nextDay.getTime();
						}
					
					}else{ // The to-from date period during a day is equal to 1 day = 24 hours therefore just create one datetime from the from/to dates.
						datePart = dateFormat.format(fromDate) +"/"+ dateFormat.format(toDate);
						dateTimeConstraints.add(datePart);
					}
				}else { //Error: the to date precedes the from date
					// No window is added, so the caller gets an empty set.
					_logger.error("The specified date/time constraints are fault!  " +
							"From date:" + fromDate +" [" + fromSecs + "] to date :"
							+ toDate.toString() + " [" + toSecs + "]");
				}

			}
			else {
				if (fromDate == null && toDate == null) {
					// getTimeFilter skips this empty entry and so returns no windows.
					dateTimeConstraints.add("");
				}else {
					// With one date only, that day gets a single window from midnight plus
					// fromSecs to midnight plus toSecs; the toDate path reaches the same end by
					// adding toSecs minus fromSecs to normToDate.
					datePart = fromDate != null ? 
							dateFormat.format(new Date(normFromDate.getTime() + TimeUnit.SECONDS.toMillis(fromSecs)))  + "/"+
									dateFormat.format(new Date(normFromDate.getTime() + TimeUnit.SECONDS.toMillis(toSecs)))
							: (toDate != null ? 
									dateFormat.format(new Date (normToDate.getTime())) + "/"+
											dateFormat.format(new Date(normToDate.getTime() + TimeUnit.SECONDS.toMillis(toSecs - fromSecs)))
									: "");
					
					dateTimeConstraints.add(datePart);
				}
			}
		}
		
		return dateTimeConstraints;
	}
	
}
