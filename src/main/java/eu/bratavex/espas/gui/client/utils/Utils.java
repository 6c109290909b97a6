/*
 * Toggles loading indicators in the host page by setting the CSS display of elements looked up by
 * id. Each dim method hides a content block and shows its loader wheel, and its unDim partner
 * reverses that, so callers pair them around a slow load. Every named element must exist in the
 * page at call time.
 */
package eu.bratavex.espas.gui.client.utils;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;

public class Utils {
	
	/**
	 * The ids are built by suffix, e.g. "solar" gives "solarResults" and "solar_loaderWheel".
	 */
	public static void dimDatasetResults(String datasetNameId) {
		Document.get().getElementById(datasetNameId+"Results").getStyle().setDisplay(Style.Display.NONE);
		Document.get().getElementById(datasetNameId+"_loaderWheel").getStyle().setDisplay(Style.Display.BLOCK);
	}
	
	public static void unDimDatasetResults(String datasetNameId) {
		Document.get().getElementById(datasetNameId+"_loaderWheel").getStyle().setDisplay(Style.Display.NONE);
		// This also shows the "Details" element, which the matching dim call leaves untouched.
		Document.get().getElementById(datasetNameId+"Details").getStyle().setDisplay(Style.Display.BLOCK);
		Document.get().getElementById(datasetNameId+"Results").getStyle().setDisplay(Style.Display.BLOCK);
	}
	
	public static void dimSummary() {
		Document.get().getElementById("summaryDiv").getStyle().setDisplay(Style.Display.NONE);
		Document.get().getElementById("loaderWheelDiv").getStyle().setDisplay(Style.Display.BLOCK);
	}
	
	 public static void dimResultsPage() {
		 Document.get().getElementById("doubleColDiv").getStyle().setDisplay(Style.Display.NONE);
		 Document.get().getElementById("loaderWheelResultsPageDiv").getStyle().setDisplay(Style.Display.BLOCK);
	}
	
	public static void unDimSummary() {
		Document.get().getElementById("loaderWheelDiv").getStyle().setDisplay(Style.Display.NONE);
		Document.get().getElementById("summaryDiv").getStyle().setDisplay(Style.Display.BLOCK);
	}
	
	public static void unDimResultsPage() {
		Document.get().getElementById("loaderWheelResultsPageDiv").getStyle().setDisplay(Style.Display.NONE);
		Document.get().getElementById("doubleColDiv").getStyle().setDisplay(Style.Display.BLOCK);
	}

}
