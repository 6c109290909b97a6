/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client.labels;

import com.google.gwt.core.client.JavaScriptObject;

import org.moxieapps.gwt.highcharts.client.JsOptions;
import org.moxieapps.gwt.highcharts.client.Style;

public class PieDataLabels extends JsOptions {

	public PieDataLabels setConnectorColor(String color) {
		put(options, "connectorColor", color);
		return this;
	}

	public PieDataLabels setEnabled(boolean enabled) {
		put(options, "enabled", enabled);
		return this;
	}

	public PieDataLabels setColor(String color) {
		put(options, "color", color);
		return this;
	}

	public PieDataLabels setStyle(Style style) {
		put(options, "style", style.getOptions());
		return this;
	}

	public PieDataLabels setFormatter(DataLabelsFormatter formatter) {
		setFormatter(options, formatter);
		return this;
	}

	private static native void setFormatter(JavaScriptObject target, DataLabelsFormatter formatter) /*-{
		target.formatter = function() {
			return formatter.@org.moxieapps.gwt.highcharts.client.labels.DataLabelsFormatter::format(Lorg/moxieapps/gwt/highcharts/client/labels/DataLabelsData;)(
				@org.moxieapps.gwt.highcharts.client.labels.DataLabelsData::new(Lcom/google/gwt/core/client/JavaScriptObject;)(this));
		};
	}-*/;
}
