/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

public class Legend extends JsOptions {

	public enum Layout { HORIZONTAL, VERTICAL }

	public enum Align { LEFT, CENTER, RIGHT }

	public enum VerticalAlign { TOP, MIDDLE, BOTTOM }

	public Legend setLayout(Layout layout) {
		put(options, "layout", layout.name().toLowerCase());
		return this;
	}

	public Legend setAlign(Align align) {
		put(options, "align", align.name().toLowerCase());
		return this;
	}

	public Legend setVerticalAlign(VerticalAlign verticalAlign) {
		put(options, "verticalAlign", verticalAlign.name().toLowerCase());
		return this;
	}

	public Legend setX(int x) {
		put(options, "x", x);
		return this;
	}

	public Legend setY(int y) {
		put(options, "y", y);
		return this;
	}

	public Legend setFloating(boolean floating) {
		put(options, "floating", floating);
		return this;
	}

	public Legend setBorderWidth(Number borderWidth) {
		put(options, "borderWidth", borderWidth);
		return this;
	}

	public Legend setBackgroundColor(String backgroundColor) {
		put(options, "backgroundColor", backgroundColor);
		return this;
	}

	public Legend setShadow(boolean shadow) {
		put(options, "shadow", shadow);
		return this;
	}
}
