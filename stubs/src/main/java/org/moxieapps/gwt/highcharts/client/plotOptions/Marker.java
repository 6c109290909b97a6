/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client.plotOptions;

import org.moxieapps.gwt.highcharts.client.Color;
import org.moxieapps.gwt.highcharts.client.JsOptions;

/**
 * The marker drawn at each point (option marker), and the one shown on hover.
 */
public class Marker extends JsOptions {

	public Marker setRadius(Number radius) {
		put(options, "radius", radius);
		return this;
	}

	public Marker setEnabled(boolean enabled) {
		put(options, "enabled", enabled);
		return this;
	}

	public Marker setLineColor(Color color) {
		put(options, "lineColor", color.getValue());
		return this;
	}

	public Marker setHoverState(Marker hover) {
		put(child(options, "states"), "hover", hover.getOptions());
		return this;
	}
}
