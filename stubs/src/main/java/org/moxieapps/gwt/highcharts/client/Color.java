/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

/**
 * A colour given by its red, green and blue parts.
 */
public class Color {

	private final String value;

	public Color(int red, int green, int blue) {
		value = "rgb(" + red + "," + green + "," + blue + ")";
	}

	/** The CSS form that Highcharts reads. */
	public String getValue() {
		return value;
	}
}
