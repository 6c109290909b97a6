/*
 * Pairs a start and end date for GWT RPC and also for standard Java serialization, since it
 * implements both interfaces.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

/**
 * A range between two dates; nothing checks that minDate lies before maxDate.
 */
public class DateRange implements IsSerializable, Serializable {

	private Date minDate;
	private Date maxDate;

	/**
	 * Leaves both dates null. GWT RPC needs a no-argument constructor to rebuild the object.
	 */
	public DateRange() {}

	public DateRange(Date minDate, Date maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
	}

	public Date getMinDate() {
		return minDate;
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	public Date getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}
}
