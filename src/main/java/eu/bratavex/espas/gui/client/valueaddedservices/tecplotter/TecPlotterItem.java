/*
 * Builds the static page for the TEC plotter entry: a title line, then, if support content has
 * loaded, a description, numbered instructions with a documentation link, and a download list of
 * four OS builds plus demo data. The menu builds it once and shows the same panel each time the
 * entry is chosen.
 */
package eu.bratavex.espas.gui.client.valueaddedservices.tecplotter;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.EspasEntrypoint;

public class TecPlotterItem implements IsWidget {

	/**
	 * Panel handed out by asWidget; the title is added first and the content second, which sets
	 * their order on the page.
	 */
	private FlowPanel tecPlotterItem = new FlowPanel();
	private HTML titleLabel = new HTML();	
	private HTML content = new HTML();

	public TecPlotterItem() {
		
		
		// The title and credit line share one HTML widget; the inner div gives the smaller italic
		// style.
		titleLabel.setHTML("TEC Time Series Plotter Standalone tool" + "<br>" + "<div class=\"fontItalic\" style=\"font-size: 13px\">by Jordan Example and Sam Placeholder, Example Institute</div>"); 
		titleLabel.addStyleName("titleLabel");
		tecPlotterItem.add(titleLabel);
		
		// All six link targets, the documentation and five downloads, come from
		// EspasEntrypoint.initLoad at construction; without it (support content not loaded) only the
		// title is shown, and later changes to it are not reflected here. Each path is placed
		// verbatim inside a double-quoted href attribute.
		if (EspasEntrypoint.initLoad == null) {
			return;
		}
		// The string is built in one expression, so each initLoad getter is called once, here; the
		// list order in it is the order shown.
		String description = "<p>This tool is a prototype of a value added service designed for the ESPAS project. It provides a simple but functional user interface to extract " +
							 "time series data from global total electron content (TEC) maps, which are delivered to ESPAS via the SWACI service. " +
							 "The developed service enables the user to do rapid analysis of the TEC based on selected locations and time ranges " +
							 "without knowing the data format of SWACI TEC maps in detail. " +
							 "The outputs of this service are time series plots (PNG) as well as the time series data files (JSON).</p>"+
							 
							 "<div class=\"subTitleLabel highlightLabel\">Instructions</div>" +
							 "<ol>"+
							 "<li>Simply download the software package for your OS together with the demo data</li>" +
							 "<li>Unpack both packages</li>" +
							 "<li>Read the <a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getTecPlotterPdfPath() + "\">[documentation]</a></li>" +
							 "<li>Start the executable and point to the unpacked demo data</li>" +
							 "</ol>" +
							 "<p>Contact: Sam[dot]Placeholder[at]institute[dot]example</p>" +
							 
							 "<div class=\"subTitleLabel highlightLabel\">Downloads</div>" +
							 "<ul>" +
							 "<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getTecPlotterLinux32Path() + "\">TEC Time Series Plotter 1.0 for Linux 32bit</a></li>" +
							 "<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getTecPlotterLinux64Path() + "\">TEC Time Series Plotter 1.0 for Linux 64bit</a></li>" +
							 "<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getTecPlotterWindows32Path() + "\">TEC Time Series Plotter 1.0 for Windows 32bit</a></li>" +
							 "<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getTecPlotterWindows64Path() + "\">TEC Time Series Plotter 1.0 for Windows 64bit</a></li>" +
							 "<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getTecPlotterDemoDataPath() + "\">Demo Data</a></li>" +
							 "</ul>";
		// setHTML parses the string as markup, so the anchors become live links that open in a new
		// tab through target _blank.
		content.setHTML(description);
		content.addStyleName("tecPlotterContent");
		tecPlotterItem.add(content);

	}

	@Override
	public Widget asWidget() {
		// Returns the same instance on every call, so callers get no fresh copy.
		return tecPlotterItem;
	}


}
