/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

public class DateTimeLabelFormats extends JsOptions {

	public DateTimeLabelFormats setMinute(String minute) {
		put(options, "minute", minute);
		return this;
	}

	public DateTimeLabelFormats setYear(String year) {
		put(options, "year", year);
		return this;
	}
}
