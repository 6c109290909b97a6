/*
 * Carries the series to plot together with a start date and an end date.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class PlotData implements IsSerializable {
	private List<PlotSeries> plotSeries;
	private Date startDate;
	private Date endDate;
	
	public List<PlotSeries> getPlotSeries() {
		return plotSeries;
	}
	public void setPlotSeries(List<PlotSeries> plotSeries) {
		this.plotSeries = plotSeries;
	}
	
	/**
	 * Collects each series' data provider into a HashSet to drop duplicates, then copies them into
	 * a list whose order is not defined; providers A, B, A yield two entries. plotSeries must be
	 * set first, because the loop dereferences it.
	 */
	public List<String> getDataProviderName() {
		HashSet<String> names=new HashSet<String>();
		for(PlotSeries series:plotSeries)
			names.add(series.getDataProvider());
		return new ArrayList<String>(names);
	}
	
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

	
	
	
}
