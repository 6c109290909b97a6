/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

public class ToolTip extends JsOptions {

	public ToolTip setFormatter(ToolTipFormatter formatter) {
		setFormatter(options, formatter);
		return this;
	}

	private static native void setFormatter(JavaScriptObject target, ToolTipFormatter formatter) /*-{
		target.formatter = function() {
			return formatter.@org.moxieapps.gwt.highcharts.client.ToolTipFormatter::format(Lorg/moxieapps/gwt/highcharts/client/ToolTipData;)(
				@org.moxieapps.gwt.highcharts.client.ToolTipData::new(Lcom/google/gwt/core/client/JavaScriptObject;)(this));
		};
	}-*/;
}
