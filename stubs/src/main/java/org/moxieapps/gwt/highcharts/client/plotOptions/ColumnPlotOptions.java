/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client.plotOptions;

public class ColumnPlotOptions extends PlotOptions {

	public ColumnPlotOptions setPointPadding(Number pointPadding) {
		put(options, "pointPadding", pointPadding);
		return this;
	}

	public ColumnPlotOptions setBorderWidth(Number borderWidth) {
		put(options, "borderWidth", borderWidth);
		return this;
	}
}
