/*
 * Holds a time value as a GWT-serialisable bean: either an instant or a span, chosen by a flag.
 * Each field has a plain getter and setter with no checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A time instant (only startDate) or a period from startDate to endDate.
 */
public class TimeExtent implements IsSerializable {

	private Date startDate;
	private Date endDate;
	/**
	 * False until set, so a new object counts as a span; setting it true does not clear endDate.
	 */
	private boolean timeInstant;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isTimeInstant() {
		return timeInstant;
	}

	public void setTimeInstant(boolean timeInstant) {
		this.timeInstant = timeInstant;
	}
}
