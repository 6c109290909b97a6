/*
 * Bean that carries a query's time period over GWT RPC or Java serialization. It holds the text
 * dates, the text seconds and the epoch seconds side by side. No setter derives or checks any
 * other field, so the caller that fills it must keep the text and numeric forms consistent.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * A time period of a query: dates as "yyyy-MM-dd HH:mm:ss" text, the seconds of the day as text, and
 * the dates in epoch seconds.
 */
public class TimePeriodQueryOption implements IsSerializable, Serializable {

	private String startDate;
	private String endDate;
	/**
	 * fromSeconds and toSeconds are kept as text, so any conversion to numbers happens wherever
	 * they are read.
	 */
	private String fromSeconds;
	private String toSeconds;
	/**
	 * The two long fields read 0 until their setters are called.
	 */
	private long startDateInSeconds;
	private long endDateInSeconds;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFromSeconds() {
		return fromSeconds;
	}

	public void setFromSeconds(String fromSeconds) {
		this.fromSeconds = fromSeconds;
	}

	public String getToSeconds() {
		return toSeconds;
	}

	public void setToSeconds(String toSeconds) {
		this.toSeconds = toSeconds;
	}

	public long getStartDateInSeconds() {
		return startDateInSeconds;
	}

	public void setStartDateInSeconds(long startDateInSeconds) {
		this.startDateInSeconds = startDateInSeconds;
	}

	public long getEndDateInSeconds() {
		return endDateInSeconds;
	}

	public void setEndDateInSeconds(long endDateInSeconds) {
		this.endDateInSeconds = endDateInSeconds;
	}
}
