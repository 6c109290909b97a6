/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

public abstract class Axis extends JsOptions {

	/** Highcharts axis types (option type). */
	public enum Type {
		LINEAR("linear"), LOGARITHMIC("logarithmic"), DATE_TIME("datetime"), CATEGORY("category");

		private final String name;

		Type(String name) {
			this.name = name;
		}
	}

	public Axis setType(Type type) {
		put(options, "type", type.name);
		return this;
	}

	public Axis setAxisTitleText(String text) {
		put(child(options, "title"), "text", text);
		return this;
	}
}
