/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;

import org.moxieapps.gwt.highcharts.client.plotOptions.ColumnPlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.PiePlotOptions;
import org.moxieapps.gwt.highcharts.client.plotOptions.ScatterPlotOptions;

/**
 * A chart: a div that Highcharts draws into once it is attached (the script is loaded on first use).
 */
public class Chart extends Widget {

	/** The Highcharts script that the web app serves from the org.webjars:highcharts jar. */
	public static final String SCRIPT = "webjars/highcharts/11.2.0/code/highcharts.js";

	private final JavaScriptObject options = JavaScriptObject.createObject();
	private final XAxis xAxis = new XAxis();
	private final YAxis yAxis = new YAxis();
	private final java.util.List<YAxis> yAxes = new java.util.ArrayList<YAxis>();

	public Chart() {
		setElement(DOM.createDiv());
		JsOptions.put(options, "xAxis", xAxis.getOptions());
		JsOptions.put(options, "yAxis", yAxis.getOptions());
		JsOptions.put(options, "series", JavaScriptObject.createArray());
	}

	public Chart setType(Series.Type type) {
		JsOptions.put(JsOptions.child(options, "chart"), "type", type.name().toLowerCase());
		return this;
	}

	/** Zooming by dragging the mouse (option chart.zoomType). */
	public enum ZoomType {
		X("x"), Y("y"), X_AND_Y("xy");

		private final String name;

		ZoomType(String name) {
			this.name = name;
		}
	}

	public Chart setChartTitleText(String text) {
		JsOptions.put(JsOptions.child(options, "title"), "text", text);
		return this;
	}

	public Chart setChartSubtitleText(String text) {
		JsOptions.put(JsOptions.child(options, "subtitle"), "text", text);
		return this;
	}

	public Chart setZoomType(ZoomType zoomType) {
		JsOptions.put(JsOptions.child(options, "chart"), "zoomType", zoomType.name);
		return this;
	}

	public Chart setCredits(Credits credits) {
		JsOptions.put(options, "credits", credits.getOptions());
		return this;
	}

	public Chart setScatterPlotOptions(ScatterPlotOptions scatterOptions) {
		JsOptions.put(JsOptions.child(options, "plotOptions"), "scatter", scatterOptions.getOptions());
		return this;
	}

	public Chart setChartTitle(ChartTitle title) {
		JsOptions.put(options, "title", title.getOptions());
		return this;
	}

	public Chart setPlotBackgroundColor(String color) {
		JsOptions.put(JsOptions.child(options, "chart"), "plotBackgroundColor", color);
		return this;
	}

	public Chart setPlotBorderWidth(Number width) {
		JsOptions.put(JsOptions.child(options, "chart"), "plotBorderWidth", width);
		return this;
	}

	public Chart setPlotShadow(boolean shadow) {
		JsOptions.put(JsOptions.child(options, "chart"), "plotShadow", shadow);
		return this;
	}

	public Chart setPiePlotOptions(PiePlotOptions pieOptions) {
		JsOptions.put(JsOptions.child(options, "plotOptions"), "pie", pieOptions.getOptions());
		return this;
	}

	public Chart setColumnPlotOptions(ColumnPlotOptions columnOptions) {
		JsOptions.put(JsOptions.child(options, "plotOptions"), "column", columnOptions.getOptions());
		return this;
	}

	public Chart setLegend(Legend legend) {
		JsOptions.put(options, "legend", legend.getOptions());
		return this;
	}

	public Chart setToolTip(ToolTip toolTip) {
		JsOptions.put(options, "tooltip", toolTip.getOptions());
		return this;
	}

	public Series createSeries() {
		return new Series();
	}

	public Chart addSeries(Series series) {
		push(JsOptions.child(options, "series"), series.getOptions());
		return this;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return yAxis;
	}

	/**
	 * The y axis of the given index (0 is the one of getYAxis()); asking for a further index adds the
	 * axes up to it, and the chart then has a list of y axes (a series picks one with setYAxis).
	 */
	public YAxis getYAxis(int index) {
		if (yAxes.isEmpty()) {
			yAxes.add(yAxis);
		}
		while (yAxes.size() <= index) {
			yAxes.add(new YAxis());
		}
		if (yAxes.size() > 1) {
			JavaScriptObject array = JavaScriptObject.createArray();
			for (YAxis axis : yAxes) {
				push(array, axis.getOptions());
			}
			JsOptions.put(options, "yAxis", array);
		}
		return yAxes.get(index);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		if (isLoaded()) {
			draw(getElement(), options);
		} else {
			ScriptInjector.fromUrl(GWT.getHostPageBaseURL() + SCRIPT).setWindow(ScriptInjector.TOP_WINDOW)
					.setCallback(new com.google.gwt.core.client.Callback<Void, Exception>() {
						public void onSuccess(Void result) {
							draw(getElement(), options);
						}

						public void onFailure(Exception reason) {
							GWT.log("Highcharts script not loaded", reason);
						}
					}).inject();
		}
	}

	private static native boolean isLoaded() /*-{
		return !!$wnd.Highcharts;
	}-*/;

	private static native void draw(com.google.gwt.dom.client.Element element, JavaScriptObject options) /*-{
		$wnd.Highcharts.chart(element, options);
	}-*/;

	private static native void push(JavaScriptObject array, JavaScriptObject value) /*-{
		array.push(value);
	}-*/;
}
