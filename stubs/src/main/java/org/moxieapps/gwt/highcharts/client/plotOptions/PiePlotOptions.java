/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client.plotOptions;

import org.moxieapps.gwt.highcharts.client.labels.PieDataLabels;

public class PiePlotOptions extends PlotOptions {

	public PiePlotOptions setAllowPointSelect(boolean allowPointSelect) {
		put(options, "allowPointSelect", allowPointSelect);
		return this;
	}

	public PiePlotOptions setCursor(Cursor cursor) {
		put(options, "cursor", cursor.name().toLowerCase());
		return this;
	}

	public PiePlotOptions setSize(Number size) {
		put(options, "size", size);
		return this;
	}

	public PiePlotOptions setPieDataLabels(PieDataLabels dataLabels) {
		put(options, "dataLabels", dataLabels.getOptions());
		return this;
	}
}
