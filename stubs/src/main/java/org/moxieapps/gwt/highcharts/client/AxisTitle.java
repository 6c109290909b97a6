/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

/**
 * The title of an axis (option title of an axis).
 */
public class AxisTitle extends JsOptions {

	public AxisTitle setText(String text) {
		put(options, "text", text);
		return this;
	}
}
