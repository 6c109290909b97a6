/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client.plotOptions;

/**
 * Options of scatter series (option plotOptions.scatter).
 */
public class ScatterPlotOptions extends PlotOptions {

	public ScatterPlotOptions setMarker(Marker marker) {
		put(options, "marker", marker.getOptions());
		return this;
	}

	public ScatterPlotOptions setHoverStateMarker(Marker marker) {
		put(child(child(options, "states"), "hover"), "marker", marker.getOptions());
		return this;
	}
}
