package eu.bratavex.espas.sos.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * An object that holds a time period specified by the user
 *
 */
public class TimePeriodConstraint {

    /**
     * fromSecs and toSecs are seconds within a day. The default 0 to 86400 is the whole day, which
     * getTimeFilterEncodings encodes as one continuous interval instead of per-day windows.
     */
    private Date fromDate = null;
    private Date toDate = null;
    private long fromSecs = 0;
    private long toSecs = TimeUnit.DAYS.toSeconds(1);
    private String timeConstraintRepresentation = null;

    public TimePeriodConstraint() {
    }

    /**
     * A raw constraint string is returned unchanged by getTimeFilterEncodings, and dates and
     * seconds are ignored.
     */
    public TimePeriodConstraint(String timeConstraint) {
        this.timeConstraintRepresentation = timeConstraint;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public int getFromSecs() {
        return (int) fromSecs;
    }

    public void setFromSecs(int fromSecs) {
        this.fromSecs = fromSecs;
    }

    public int getToSecs() {
        return (int) toSecs;
    }

    public void setToSecs(int toSecs) {
        this.toSecs = toSecs;
    }

    @Override
    public String toString() {
        String result = "";
        String datePart = "";
        String secPart = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        //create date part
        if (this.fromDate != null && this.toDate != null) {
            datePart = dateFormat.format(this.fromDate) + " - " + dateFormat.format(this.toDate);
        } else {
            datePart = this.fromDate != null ? dateFormat.format(this.fromDate) : (this.toDate != null ? dateFormat.format(this.toDate) : "");
        }
        //create second part
        if (this.fromSecs != 0 && this.toSecs != 0) {
            secPart = this.fromSecs + " - " + this.toSecs;
        } else {
            secPart = (this.fromSecs != 0 ? this.fromSecs : (this.toSecs != 0 ? this.toSecs : "")) + "";
        }
        
        //create result
        if (!datePart.isEmpty()) {
            result += datePart;
        }
        if (!secPart.isEmpty()) {
            result += (" # " + secPart);
        }

        return result;

    }

    /**
     * Get the SOS encoding values for the declared time filter(s)
     *
     * @return a collection of all time filters that should be applied to the
     * corresponding observation request
     */
    Collection<? extends String> getTimeFilterEncodings() throws ParseException {
        // TreeSet keeps encodings unique and sorted. Because they share one prefix and a
        // fixed-width UTC format, sorted order is chronological.
        Set<String> dateTimeConstraints = new TreeSet<String>();

        if (this.timeConstraintRepresentation != null) {
            dateTimeConstraints.add(timeConstraintRepresentation);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Days are cut at midnight in the JVM default time zone, while the encoded instants
            // are formatted in UTC.
            SimpleDateFormat normDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String datePart = "";

            //Normalize times to 00:00 hour to count full days.
            Date normFromDate = this.fromDate != null ? normDateFormat.parse(normDateFormat.format(this.fromDate)) : null;
            Date normToDate = this.toDate != null ? normDateFormat.parse(normDateFormat.format(this.toDate)) : null;

            //both ends of the period are given
            if (this.fromDate != null && this.toDate != null) {
                //the period is not reversed
                if (this.toDate.compareTo(this.fromDate) >= 0) {
                    //add time constraint
                    long oneDay = TimeUnit.DAYS.toSeconds(1);
                    // A whole-day window needs no splitting: one interval spans exactly fromDate
                    // to toDate.
                    if (this.toSecs == TimeUnit.DAYS.toSeconds(1) && this.fromSecs == 0) {
                        datePart = "om:phenomenonTime," + dateFormat.format(this.fromDate) + "/" + dateFormat.format(this.toDate);
                        dateTimeConstraints.add(datePart);
                    } //split time constraint on days
                    else {
                        //check every day of the interval
                        for (Date tempDate = normFromDate; tempDate.compareTo(normToDate) <= 0; tempDate = nextDay(tempDate)) {
                            datePart = "om:phenomenonTime,";
                            //clamp the day's time window to the requested period
                            Date tmpFromDate = new Date(tempDate.getTime() + TimeUnit.SECONDS.toMillis(fromSecs));
                            tmpFromDate = tmpFromDate.compareTo(this.fromDate) >= 0 ? tmpFromDate : this.fromDate;
                            Date tmpToDate = new Date(tempDate.getTime() + TimeUnit.SECONDS.toMillis(this.toSecs));
                            tmpToDate = tmpToDate.compareTo(this.toDate) >= 0 ? this.toDate : tmpToDate;
                            //add only if it does not include a zero interval
                            if (tmpFromDate.before(tmpToDate)) {
                                datePart += dateFormat.format(tmpFromDate) + "/" + dateFormat.format(tmpToDate);
                                dateTimeConstraints.add(datePart);
                            }
                        }
                    }
                } else {
                    // A reversed period adds nothing, so the returned set is empty.
                    SOSRequestManager._logger.error("The specified date/time constraints are fault!  From date:" + this.fromDate + " [" + this.fromSecs + "] to date :" + this.toDate.toString() + " [" + this.toSecs + "]");
                }
            } //at most one end of the period is given
            else {
                if (this.fromDate == null && this.toDate == null) {
                    // With no dates at all, the set holds a single empty string.
                    dateTimeConstraints.add("");
                } else {
                    // With only one end given, the daily window is applied to that end's day
                    // alone.
                    datePart = (this.fromDate != null ? (dateFormat.format(new Date(normFromDate.getTime() + TimeUnit.SECONDS.toMillis(this.fromSecs))) + "/" + dateFormat.format(new Date(normFromDate.getTime() + TimeUnit.SECONDS.toMillis(this.toSecs)))) : (this.toDate != null ? (dateFormat.format(new Date(normToDate.getTime() + TimeUnit.SECONDS.toMillis(this.fromSecs))) + "/" + dateFormat.format(new Date(normToDate.getTime() + TimeUnit.SECONDS.toMillis(this.toSecs)))) : ""));
                    if (!datePart.isEmpty()) {
                        datePart = "om:phenomenonTime," + datePart;
                    }

                    dateTimeConstraints.add(datePart);
                }
            }
        }


        return dateTimeConstraints;
    }
    
    /**
     * The next day's midnight in the default time zone (23 or 25 hours later across a daylight
     * saving change).
     */
    private static Date nextDay(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Restrict this time constraint to the period that overlaps with the
     * corresponding datacube. If no such intersection exists then a null time
     * constraint is returned, otherwise a new time constraint will be returned,
     * for the period that overlaps
     *
     * @param startTime The datacube first time point
     * @param endTime The datacube last time point
     * @return a time constraint for the datacube's time interval that
     * intersects with the requested time period or null if no such time
     * interval exists
     */
    public TimePeriodConstraint filterConstraint(Date startTime, Date endTime) throws ParseException {

        // A stored encoding (of a resubmitted request) has no dates to narrow, so it is kept as it is.
        if (this.timeConstraintRepresentation != null) {
            return this;
        }
        TimePeriodConstraint newConstraint = new TimePeriodConstraint();
        newConstraint.fromSecs = this.fromSecs;
        newConstraint.toSecs = this.toSecs;

        // Both fromDate and toDate must be set before calling, since both are dereferenced here.
        Date maxStartDate = fromDate.before(startTime) ? startTime : fromDate;
        Date minEndDate = toDate.before(endTime) ? toDate : endTime;

        //the time intervals are valid
        if (maxStartDate.before(minEndDate)) {
            newConstraint.setFromDate(maxStartDate);
            newConstraint.setToDate(minEndDate);

            // A ParseException from encoding surfaces here, before the constraint is returned.
            newConstraint.getTimeFilterEncodings();
            return newConstraint;
        } //no overlap between the requested start-end times 
        else {
            return null;
        }

    }
}
