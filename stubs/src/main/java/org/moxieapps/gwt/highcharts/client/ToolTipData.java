/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The point under the mouse, as Highcharts hands it to a tooltip formatter.
 */
public class ToolTipData {

	private final JavaScriptObject context;

	public ToolTipData(JavaScriptObject context) {
		this.context = context;
	}

	public native String getPointName() /*-{
		var c = this.@org.moxieapps.gwt.highcharts.client.ToolTipData::context;
		return c.point ? String(c.point.name) : String(c.key);
	}-*/;

	public native double getYAsDouble() /*-{
		return this.@org.moxieapps.gwt.highcharts.client.ToolTipData::context.y;
	}-*/;

	public long getYAsLong() {
		return (long) getYAsDouble();
	}

	public native String getSeriesName() /*-{
		return this.@org.moxieapps.gwt.highcharts.client.ToolTipData::context.series.name;
	}-*/;

	private native double getXAsDouble() /*-{
		return this.@org.moxieapps.gwt.highcharts.client.ToolTipData::context.x;
	}-*/;

	public long getXAsLong() {
		return (long) getXAsDouble();
	}

	public native String getXAsString() /*-{
		var c = this.@org.moxieapps.gwt.highcharts.client.ToolTipData::context;
		return (c.point && c.point.category != null) ? String(c.point.category) : String(c.x);
	}-*/;
}
