/*
 * Stand-in for the GWT wrapper of the Highcharts library (org.moxieapps.gwt.highcharts, not on Maven
 * Central): the members the portal calls, building a Highcharts options object that Chart draws with the
 * Highcharts script of org.webjars:highcharts.
 */
package org.moxieapps.gwt.highcharts.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

public class XAxis extends Axis {

	public XAxis setDateTimeLabelFormats(DateTimeLabelFormats formats) {
		put(options, "dateTimeLabelFormats", formats.getOptions());
		return this;
	}

	public XAxis setCategories(String... categories) {
		JsArrayString array = JavaScriptObject.createArray().cast();
		for (String category : categories) {
			array.push(category);
		}
		put(options, "categories", array);
		return this;
	}
}
