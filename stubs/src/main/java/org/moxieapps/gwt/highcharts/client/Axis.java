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

	public Axis setAxisTitle(AxisTitle title) {
		put(options, "title", title.getOptions());
		return this;
	}

	public Axis setOpposite(boolean opposite) {
		put(options, "opposite", opposite);
		return this;
	}

	public Axis setStartOnTick(boolean startOnTick) {
		put(options, "startOnTick", startOnTick);
		return this;
	}

	public Axis setEndOnTick(boolean endOnTick) {
		put(options, "endOnTick", endOnTick);
		return this;
	}

	public Axis setShowLastLabel(boolean showLastLabel) {
		put(options, "showLastLabel", showLastLabel);
		return this;
	}

	public Axis setDateTimeLabelFormats(DateTimeLabelFormats formats) {
		put(options, "dateTimeLabelFormats", formats.getOptions());
		return this;
	}

	public Axis setAxisTitleText(String text) {
		put(child(options, "title"), "text", text);
		return this;
	}
}
