/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

public class Style extends JsOptions {

	public Style setMargin(String margin) {
		put(options, "margin", margin);
		return this;
	}

	public Style setFontSize(String fontSize) {
		put(options, "fontSize", fontSize);
		return this;
	}
}
