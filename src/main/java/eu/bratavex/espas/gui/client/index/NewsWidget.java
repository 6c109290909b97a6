package eu.bratavex.espas.gui.client.index;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * Implementation class for the IsWidget interface to be used in the Home page of the application.
 */
public class NewsWidget implements IsWidget {
	private String contents = null;
	private HTML newsElement;
	
	/**
	 * Default constructor to be used to initialize the News panel of the application.
	 * 
	 * @param messages The list of news to be added in the panel.
	 */
	public NewsWidget (List<String> messages) {
		newsElement = new HTML();
		contents = "<div class=\"news\">";
		contents += "<h4>News / Announcements</h4>";
		contents += "<ul>";
		// Each message becomes one list item and is inserted as HTML markup, so any tags in a
		// message are rendered. An empty list yields only the heading.
		for (String message: messages) {
			contents += "<li>" + message + "</li>";
		}
		contents += "</ul>";
		contents += "</div>";
		
		newsElement.setHTML(contents);
	}
	
	@Override
	public Widget asWidget() {
		return this.newsElement;
	}

}
