/*
 * Holds the values of one time period element of the search form as a bean. It can pass through
 * GWT RPC and through standard Java serialisation. Each field has a plain getter and setter with
 * no checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

/**
 * Values of one time period element of the search form: the dates, the times of day as text and
 * as seconds of the day, and the time zone.
 */
public class TimePeriodElementValues implements IsSerializable, Serializable {

	private Date fromDate;
	private Date toDate;
	/**
	 * Set independently of fromSecs; nothing here keeps the text and the number in step, so a
	 * caller that changes one must update the other.
	 */
	private String fromTime;
	private String toTime;
	/**
	 * Ints that start at 0 until set; no range is enforced here.
	 */
	private int fromSecs;
	private int toSecs;
	/**
	 * Stored as given; nothing here parses or checks the zone name.
	 */
	private String timezone;
	/**
	 * False until set; it is a flag only and holds no dates of its own.
	 */
	private boolean secondPeriodDefined;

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

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public int getFromSecs() {
		return fromSecs;
	}

	public void setFromSecs(int fromSecs) {
		this.fromSecs = fromSecs;
	}

	public int getToSecs() {
		return toSecs;
	}

	public void setToSecs(int toSecs) {
		this.toSecs = toSecs;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public boolean isSecondPeriodDefined() {
		return secondPeriodDefined;
	}

	public void setSecondPeriodDefined(boolean secondPeriodDefined) {
		this.secondPeriodDefined = secondPeriodDefined;
	}
}
