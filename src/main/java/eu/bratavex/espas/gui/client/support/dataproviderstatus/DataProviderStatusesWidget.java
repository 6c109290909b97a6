/*
 * Renders a list of data provider statuses as a bordered HTML table, one numbered row per provider
 * with its name, an online or offline icon and its last update date. A legend explaining the two
 * icons follows the table. The markup is built once as a string in the constructor.
 */
package eu.bratavex.espas.gui.client.support.dataproviderstatus;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.DataProviderStatus;

import java.util.List;

public class DataProviderStatusesWidget implements IsWidget {

	// The Main Panel
	private FlowPanel dataProviderStatusPanel = new FlowPanel();
	
	// Date Time Formatter
	private DateTimeFormat dtf = DateTimeFormat
			.getFormat("yyyy-MM-dd HH:mm:ss");

	public DataProviderStatusesWidget(List<DataProviderStatus> dataProviderStatuses) {
		dataProviderStatusPanel.addStyleName("dataProviderStatusPanel");	
		
		String contents = "<table class=\"table table-bordered\">" +	
		        "<thead><tr><th>#</th><th>Data Provider's Name</th><th>Status</th><th>Last Update Date</th></tr></thead>" +
		        "<tbody>";
		// Row numbers are 1-based: the third entry, i = 2, shows 3 in the # column.
		for (int i = 0; i < dataProviderStatuses.size(); i++) {
			contents += "<tr>" +
		        "<th scope=\"row\">" + (i+1) + "</th>" +
		        "<td>" + SafeHtmlUtils.htmlEscape(String.valueOf(dataProviderStatuses.get(i).getName())) + "</td>" +
		        "<td>";
			// isStatus true picks the online icon and false the offline one; the icon paths are
			// relative, so they resolve against the host page.
			if (dataProviderStatuses.get(i).isStatus()) {
				contents += "<img src=\"imgs/onlineIcon.jpg\" height=\"20px\" width=\"20px\" style=\"height: 20px; width: 20px\">";
			} else {
				contents += "<img src=\"imgs/offlineIcon.jpg\" height=\"20px\" width=\"20px\" style=\"height: 20px; width: 20px\">";				
			}
		    // Dates use the pattern yyyy-MM-dd HH:mm:ss and are formatted in the browser's time
		    // zone; a provider that never reported has no date.
		    contents += "</td>" +
		        "<td>" + (dataProviderStatuses.get(i).getLastUpdateDate() == null ? ""
		        		: dtf.format(dataProviderStatuses.get(i).getLastUpdateDate())) + "</td>" +
		        "</tr>";
		}
		contents += "</tbody></table>";
		
		HTML dataProviderStatusTable = new HTML();
		dataProviderStatusTable.setHTML(contents);
		
		// The legend uses the same icon files and sizes as the table cells, so the two must change
		// together.
		String explanationContents = "<p><img src=\"imgs/onlineIcon.jpg\" height=\"20px\" width=\"20px\" style=\"height: 20px; width: 20px\"> - Data Provider is online and ready to accept requests.</p>" +
				"<p><img src=\"imgs/offlineIcon.jpg\" height=\"20px\" width=\"20px\" style=\"height: 20px; width: 20px\"> - Data Provider is currently not available. Requests for dataset files will be processed as soon as the provider becomes available whereas requests for data values will <span class=\"strong underline\">not</span> be processed.</p>";
		
		HTML statusExplanation = new HTML();
		statusExplanation.setHTML(explanationContents);
		statusExplanation.addStyleName("supportMoreInfo");
		
		dataProviderStatusPanel.add(dataProviderStatusTable);
		dataProviderStatusPanel.add(statusExplanation);
		
	}
	
	@Override
	public Widget asWidget() {
		return dataProviderStatusPanel;
	}

}
