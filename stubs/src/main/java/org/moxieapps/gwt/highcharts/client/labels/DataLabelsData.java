/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client.labels;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The point whose data label Highcharts asks a formatter for.
 */
public class DataLabelsData {

	private final JavaScriptObject context;

	public DataLabelsData(JavaScriptObject context) {
		this.context = context;
	}

	public native String getPointName() /*-{
		return String(this.@org.moxieapps.gwt.highcharts.client.labels.DataLabelsData::context.point.name);
	}-*/;

	public native double getYAsDouble() /*-{
		return this.@org.moxieapps.gwt.highcharts.client.labels.DataLabelsData::context.y;
	}-*/;
}
