/*
 * Pairs a selected date range with a maximum range, both stored as given. The class does not
 * compare them, so nothing here keeps the selection inside the maximum, and both are null after
 * the no-argument constructor.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class DoubleDateRange implements IsSerializable, Serializable {
	private DateRange selectedDateRange;
	private DateRange maximumRange;
	
	public DoubleDateRange() {}
	
	public DoubleDateRange(DateRange selectedDateRange, DateRange maximumRange) {
		this.selectedDateRange = selectedDateRange;
		this.maximumRange = maximumRange;
	}
	
	public DateRange getSelectedDateRange() {
		return selectedDateRange;
	}
	public void setSelectedDateRange(DateRange selectedDateRange) {
		this.selectedDateRange = selectedDateRange;
	}
	public DateRange getMaximumRange() {
		return maximumRange;
	}
	public void setMaximumRange(DateRange maximumRange) {
		this.maximumRange = maximumRange;
	}
}
