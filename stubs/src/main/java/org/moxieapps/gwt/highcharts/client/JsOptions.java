/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A plain JavaScript object of Highcharts options.
 */
public abstract class JsOptions {

	protected final JavaScriptObject options = JavaScriptObject.createObject();

	public JavaScriptObject getOptions() {
		return options;
	}

	protected static native void put(JavaScriptObject target, String key, String value) /*-{
		target[key] = value;
	}-*/;

	protected static native void put(JavaScriptObject target, String key, double value) /*-{
		target[key] = value;
	}-*/;

	protected static native void put(JavaScriptObject target, String key, boolean value) /*-{
		target[key] = value;
	}-*/;

	protected static native void put(JavaScriptObject target, String key, JavaScriptObject value) /*-{
		target[key] = value;
	}-*/;

	/**
	 * The object under key, created when missing.
	 */
	protected static native JavaScriptObject child(JavaScriptObject target, String key) /*-{
		if (!target[key]) target[key] = {};
		return target[key];
	}-*/;

	protected static native void putNull(JavaScriptObject target, String key) /*-{
		target[key] = null;
	}-*/;

	protected static void put(JavaScriptObject target, String key, Number value) {
		if (value == null) {
			putNull(target, key);
		} else {
			put(target, key, value.doubleValue());
		}
	}
}
