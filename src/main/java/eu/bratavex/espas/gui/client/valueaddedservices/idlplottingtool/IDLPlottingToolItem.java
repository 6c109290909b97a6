/*
 * Builds the static page for the plotting-tool entry: a title line and, when support content has
 * loaded, a description with instructions and two download links. The menu creates one instance up
 * front and reattaches the same panel on each visit, so the HTML is fixed at construction.
 */
package eu.bratavex.espas.gui.client.valueaddedservices.idlplottingtool;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.EspasEntrypoint;

public class IDLPlottingToolItem implements IsWidget {

	/**
	 * Root panel returned by asWidget; it holds the title and, when present, the content.
	 */
	private FlowPanel idlPlottingToolItem = new FlowPanel();
	private HTML titleLabel = new HTML();	
	private HTML content = new HTML();

	public IDLPlottingToolItem() {
		
		
		// The title and a smaller italic credit line share one HTML widget styled titleLabel.
		titleLabel.setHTML("Plotting tool for OGC SWE data files" + "<br>" + "<div class=\"fontItalic\" style=\"font-size: 13px\">by Alex Sample, Sample Consulting Ltd, Sampletown</div>"); 
		titleLabel.addStyleName("titleLabel");
		idlPlottingToolItem.add(titleLabel);
		
		// The download paths are read from EspasEntrypoint.initLoad when the item is constructed;
		// without it (support content not loaded) only the title is shown, and later changes to it
		// are not reflected. The paths go into a double-quoted href attribute verbatim.
		if (EspasEntrypoint.initLoad == null) {
			return;
		}
		String description = "<p>This IDL code can be used to plot a time series of a scalar variable contained in an\n" +
							 "XML file conforming to the OGC SWE Common Data Model Encoding Standard (OGC 08-094r1).</p>"+
							
							"<div class=\"subTitleLabel highlightLabel\">Instructions</div>" +
							"<ol>" +
							"<li>Download the IDL code file</li>" +
							"<li>Start an IDL session</li>" +
							"<li>Call the IDL procedure:<br>" +
							"<span style=\"font-family: Courier New\">SWEplot, XMLfile</span><br>" +
							"where <span style=\"font-family: Courier New\">XMLfile</span> is the " +
							"fully qualified file name of the SWE XML file.</li></ol>" +
							
							"<p>The code produces a PNG plot and a CSV dump file with the same base name as the XML file, in the same directory.</p>" +
							
							"<p>Contact: contact(at)sample-consulting(dot)example</p>" +
							
							"<div class=\"subTitleLabel highlightLabel\">Downloads</div>" +
							"<ul>" +
							"<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getIdlPlottingToolPath() + "\">IDL Code</a></li>" +
							"<li><a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getIdlPlottingToolDemoFilePath() + "\">Sample demo file</a></li>" +
							"</ul>";
		// The whole description is set in one call; the content style name selects its page CSS.
		content.setHTML(description);
		content.addStyleName("idlPlottingToolContent");
		idlPlottingToolItem.add(content);

	}

	@Override
	public Widget asWidget() {
		// Returns the one panel built in the constructor, on every call.
		return idlPlottingToolItem;
	}


}
