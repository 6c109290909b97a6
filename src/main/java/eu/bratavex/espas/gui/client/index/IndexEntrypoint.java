/*
 * Builds the home page's two action tiles and, once the server answers, a news list below them.
 * onLoad marks Home as active in the main menu and creates a search tile that sends the browser to
 * the search page. It then creates a register tile whose destination depends on whether the
 * current user holds the "dataprovider" role. Both tiles go into the host element
 * "homePageActions". The message service is then called asynchronously, and a NewsWidget is
 * appended to the same element only when at least one message comes back.
 */
package eu.bratavex.espas.gui.client.index;

import com.github.gwtbootstrap.client.ui.ThumbnailLink;
import com.github.gwtbootstrap.client.ui.Thumbnails;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;
import eu.bratavex.espas.gui.client.MessageService;
import eu.bratavex.espas.gui.client.MessageServiceAsync;
import eu.bratavex.espas.gui.shared.User;

import java.util.List;

/**
 * Entry point class for the Home page of the application.
 */
public class IndexEntrypoint extends EspasEntrypoint implements EntryPoint {

	/**
	 * Create a remote service proxy to manage messages.
	 */
	private MessageServiceAsync messageService = GWT.create(MessageService.class);
	
	@Override
	public void onLoad() {
		MainMenu.getInstance().setHomeActive();
		Thumbnails homePageActionThumbnails = new Thumbnails();
		homePageActionThumbnails.addStyleName("homePageActionThumbnails");
		ThumbnailLink searchAndDownload = new ThumbnailLink();
		searchAndDownload.addStyleName("homePageActionThumbnail");
		searchAndDownload.add(new HTML("<div class=\"gradientBoxesWithOuterShadows\"><span class=\"hdr\">Search and Download</span>" +
				"<p style=\"clear: none;\">observations, collections, files or data from a large number of data providers</p></div>"));
		searchAndDownload.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Location.replace swaps the current history entry, so pressing Back after this
				// jump skips the home page.
				String url = GWT.getHostPageBaseURL() + "search.html#search";
				Window.Location.replace(url);
			}
		});
		ThumbnailLink registerAndValidateThumbnail = new ThumbnailLink();
		registerAndValidateThumbnail.addStyleName("homePageActionThumbnail");
		registerAndValidateThumbnail.add(new HTML("<div class=\"gradientBoxesWithOuterShadows\"><span class=\"hdr\">Register</span>" +
				"<p>your data in ESPAS</p></div>"));
		// The role test needs an exact, case-sensitive match and stops at the first one. For
		// example, roles ["user", "dataprovider"] give true, while a null currentUser or a role of
		// "DataProvider" leaves it false and leads to the user support page.
		boolean isDataProvider = false;
		if (User.currentUser != null) {
			for (String role : User.currentUser.getRoles()) {
				if (role.equals("dataprovider")) {
					isDataProvider = true;
					break;
				}
			}
		}
		// Only one of the two handlers is attached, and the choice is made while the page is
		// built. If the user's roles change later, the tile keeps its old target until onLoad runs
		// again.
		if (isDataProvider) {
			registerAndValidateThumbnail.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					String url = GWT.getHostPageBaseURL() + "myAccount.html#manageDataSource";
					Window.Location.replace(url);
				}
			});
		}else {
			registerAndValidateThumbnail.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					String url = GWT.getHostPageBaseURL() + "userSupport.html#forDataProviders";
					Window.Location.replace(url);
				}
			});
		}
		homePageActionThumbnails.add(searchAndDownload);
		homePageActionThumbnails.add(registerAndValidateThumbnail);
		// The host page must contain an element with id "homePageActions", because RootPanel.get
		// returns null for a missing id and the add call would then fail.
		RootPanel.get("homePageActions").add(homePageActionThumbnails);
		
		// The callback runs after onLoad has returned, so the news block always lands after the
		// two tiles in the same container. An empty list adds nothing at all.
		messageService.getValidMessages(new AsyncCallback<List<String>>() {
			
			@Override
			public void onSuccess(List<String> messages) {
				if (!messages.isEmpty()) {
					NewsWidget newsWidget = new NewsWidget(messages);
					RootPanel.get("homePageActions").add(newsWidget.asWidget());
				}				
			}
			
			@Override
			public void onFailure(Throwable caught) {
			}
		});
	}

}
