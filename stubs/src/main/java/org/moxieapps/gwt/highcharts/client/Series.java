/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayMixed;

/**
 * A data series: its name and its points.
 */
public class Series extends JsOptions {

	/** Highcharts series types (option chart.type, lower case). */
	public enum Type {
		AREA, AREASPLINE, BAR, COLUMN, LINE, PIE, SCATTER, SPLINE
	}

	public Series setName(String name) {
		put(options, "name", name);
		return this;
	}

	/** The index of the chart's y axis that this series is drawn against. */
	public Series setYAxis(Number index) {
		put(options, "yAxis", index);
		return this;
	}

	public Series setPoints(Point[] points) {
		JavaScriptObject data = JavaScriptObject.createArray();
		for (Point point : points) {
			data.<JsArrayMixed>cast().push(point.getOptions());
		}
		put(options, "data", data);
		return this;
	}

	public Series setPoints(Number[] points) {
		JsArrayMixed data = JavaScriptObject.createArray().cast();
		for (Number point : points) {
			data.push(point.doubleValue());
		}
		put(options, "data", data);
		return this;
	}

	public Series setPoints(Number[][] points) {
		JsArrayMixed data = JavaScriptObject.createArray().cast();
		for (Number[] point : points) {
			JsArrayMixed pair = JavaScriptObject.createArray().cast();
			for (Number value : point) {
				pair.push(value.doubleValue());
			}
			data.push(pair);
		}
		put(options, "data", data);
		return this;
	}
}
