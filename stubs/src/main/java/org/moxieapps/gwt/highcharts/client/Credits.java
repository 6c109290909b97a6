/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

/**
 * The credits line of a chart (option credits).
 */
public class Credits extends JsOptions {

	public enum VerticalAlign { TOP, MIDDLE, BOTTOM }

	public Credits setText(String text) {
		put(options, "text", text);
		return this;
	}

	public Credits setStyle(Style style) {
		put(options, "style", style.getOptions());
		return this;
	}

	public Credits setX(int x) {
		put(child(options, "position"), "x", x);
		return this;
	}

	public Credits setY(int y) {
		put(child(options, "position"), "y", y);
		return this;
	}

	public Credits setVerticalAlign(VerticalAlign verticalAlign) {
		put(child(options, "position"), "verticalAlign", verticalAlign.name().toLowerCase());
		return this;
	}
}
