/*
 * Builds a GWT panel that displays one file download request: a status line, one block per data
 * provider with an expiry date and a download link, action buttons, and the query and refine
 * options. The constructor builds everything up front from a DownloadRequest and a DownloadStatus.
 * The Cancel and Resubmit handlers call the async DownloadService and show a loading overlay while
 * the call runs. On success, and on a Refresh click, control passes to an optional
 * RefreshButtonListener through fireRefreshClickedEvent. That method adds the overlay again, and
 * nothing in this class removes it afterwards.
 */
package eu.bratavex.espas.gui.client.user.downloadrequests;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.client.DownloadServiceAsync;
import eu.bratavex.espas.gui.client.user.QueryAndRefineOptionsElement;
import eu.bratavex.espas.gui.shared.DataProviderRequestStatus;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.User;

public class RequestElement implements IsWidget {
    
	/**
	 * Root panel returned by asWidget; the error alert, the content, the buttons, the options
	 * element and the loading overlay are all attached here.
	 */
	private FlowPanel downloadRequestElement = new FlowPanel();
	/**
	 * Added first so it sits above the content, and hidden until needed; both the constructor's
	 * null-status case and the cancel and resubmit failure callbacks reuse it.
	 */
	private Alert errorLabel = new Alert();
	/**
	 * Formats provider expiration dates with a 24-hour clock and seconds.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stays null unless setRefreshButtonListener is called; a refresh then only shows the overlay.
	 */
	private RefreshButtonListener refreshButtonListener;
    /**
     * GWT.create produces the client-side async proxy for the DownloadService RPC interface.
     */
    private DownloadServiceAsync downloadService = GWT.create(DownloadService.class);
    /**
     * A single loader instance, shared by addLoader and removeLoader so the same widget can be
     * detached again.
     */
    private HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
    
	public RequestElement(final DownloadRequest downloadRequest, final DownloadStatus downloadStatus){
		
    	downloadRequestElement.addStyleName("downloadRequestStatusPanel");
    	
    	downloadRequestElement.add(errorLabel);
    	errorLabel.setType(AlertType.ERROR);
    	errorLabel.setHeading("Error! ");
    	errorLabel.setVisible(false);
    	errorLabel.setClose(false);
    	
    	// With no status object, only the error alert is shown: no status text, no buttons and no
    	// query options are built.
    	if (downloadStatus == null){
    		errorLabel.setText("Failed to get the file download request's status.");
    		errorLabel.setVisible(true);
    	} else {
    		FlowPanel downloadRequestContents = new FlowPanel();
    		downloadRequestContents.addStyleName("downloadRequestContents");
    		downloadRequestContents.addStyleName("inlineBlock");
    		
    		HTML overallDownloadStatusInfo = new HTML();
    		String overallDownloadInfoContents = "";
    		
    			overallDownloadInfoContents = "<div class=\"downloadRequestStatus\">";
    			// The status is concatenated unescaped through its string form, while the message
    			// below goes through htmlEscape.
    			if (downloadStatus.getStatus() != null)
    				overallDownloadInfoContents = overallDownloadInfoContents + "<p><strong>" + downloadStatus.getStatus() + "</strong>";
    			// The message is skipped when it is null, empty, or reads "null" after trimming
    			// and ignoring case, so a value like " NULL " is not shown.
    			if (downloadStatus.getMessage() != null && !downloadStatus.getMessage().equals("") && !downloadStatus.getMessage().trim().toLowerCase().equals("null"))
    				overallDownloadInfoContents = overallDownloadInfoContents + "<span class=\"comments\">[" + SafeHtmlUtils.htmlEscape(downloadStatus.getMessage()) + "]</span></p>";
    			else
    				overallDownloadInfoContents = overallDownloadInfoContents + "</p>";    			
    			overallDownloadInfoContents = overallDownloadInfoContents + "</div>";
    			
    		overallDownloadStatusInfo.setHTML(overallDownloadInfoContents);
    		downloadRequestContents.add(overallDownloadStatusInfo);
    		
    		
    		
    		
    		HTML downloadStatusInfoPerProvider = new HTML();
    		
    		String downloadInfoContentsPerProvider = "";

    		// Every provider's markup is appended to one string, which becomes a single HTML
    		// widget; an empty list yields an empty widget.
    		for (DataProviderRequestStatus dataProviderRequestStatus : downloadStatus.getProviderStatusList()){

    			downloadInfoContentsPerProvider = downloadInfoContentsPerProvider + "<div class=\"singleDataProviderRequestStatus\"><p>";
    			if (dataProviderRequestStatus.getProviderName() != null)
    				downloadInfoContentsPerProvider = downloadInfoContentsPerProvider +"<strong>Provider - </strong>" + SafeHtmlUtils.htmlEscape(dataProviderRequestStatus.getProviderName()) + "<br>";
    			
    			if (dataProviderRequestStatus.getProvideStatus() != null)
    				downloadInfoContentsPerProvider = downloadInfoContentsPerProvider  + "<strong>" + dataProviderRequestStatus.getProvideStatus() + "</strong>";
    			// Uses the same rule as the overall message: null, empty, or text equal to "null"
    			// is hidden and only a line break is written.
    			if (dataProviderRequestStatus.getStatusReport() != null && !dataProviderRequestStatus.getStatusReport().equals("") && !dataProviderRequestStatus.getStatusReport().trim().toLowerCase().equals("null"))
    				downloadInfoContentsPerProvider = downloadInfoContentsPerProvider + "<span class=\"comments\">[" + SafeHtmlUtils.htmlEscape(dataProviderRequestStatus.getStatusReport()) + "]</span><br>";
    			else
    				downloadInfoContentsPerProvider = downloadInfoContentsPerProvider + "<br>";
    			// The date is formatted with dtf in the browser's local time zone.
    			if (dataProviderRequestStatus.getExpirationDate() != null)
    				downloadInfoContentsPerProvider = downloadInfoContentsPerProvider + "<strong>Expiration Date - </strong>" + dtf.format(dataProviderRequestStatus.getExpirationDate()) + "<br>";
    			// A link is written only when that provider is COMPLETED and has a URL.
    			// sanitizeUri replaces unsafe URI schemes, and htmlEscape then makes the result
    			// safe inside the quoted href attribute.
    			if (DownloadStatus.Status.COMPLETED.equals(dataProviderRequestStatus.getProvideStatus()) && dataProviderRequestStatus.getProviderDownloadURL() != null)
    				downloadInfoContentsPerProvider = downloadInfoContentsPerProvider + "<a href=\"" + SafeHtmlUtils.htmlEscape(UriUtils.sanitizeUri(dataProviderRequestStatus.getProviderDownloadURL())) + "\" target=\"_blank\">Click here to download the files from " + (dataProviderRequestStatus.getProviderName() != null ? SafeHtmlUtils.htmlEscape(dataProviderRequestStatus.getProviderName()) : null) + "</a>";
    			downloadInfoContentsPerProvider = downloadInfoContentsPerProvider + "</p></div>";
    				
    		}
			downloadStatusInfoPerProvider.setHTML(downloadInfoContentsPerProvider);
    		downloadRequestContents.add(downloadStatusInfoPerProvider);

    		
    		FlowPanel actionButtons = new FlowPanel();
    		actionButtons.addStyleName("downloadStatusButtons");
    		actionButtons.addStyleName("inlineBlock");
    		
	        // Refresh does no RPC itself; it only runs fireRefreshClickedEvent.
	        Button refreshButton = new Button("Refresh Status");
	        refreshButton.addStyleName("downloadStatusActionButton");
	        refreshButton.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					fireRefreshClickedEvent();
				}
			});
	        // Refresh is disabled for the statuses that no longer change here: CANCELED,
	        // COMPLETED, FAILED and EXPIRED.
	        if (DownloadStatus.Status.CANCELED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.COMPLETED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.FAILED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.EXPIRED.equals(downloadStatus.getStatus())
	        		)
	        	refreshButton.setEnabled(false);
	        actionButtons.add(refreshButton);
	        
	        Button cancelButton = new Button ("Cancel Request");
	        cancelButton.addStyleName("downloadStatusActionButton");
	        cancelButton.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					
					addLoader();
					
					// Sends the request id and the current user's email. A failure removes the
					// overlay and shows the alert, while a success removes it and then fires a
					// refresh, which adds it back.
					downloadService.cancelDownload(downloadRequest.getRequestId(), User.currentUser.getEmail(), new AsyncCallback<Void>() {
	                    @Override
	                    public void onFailure(Throwable caught) {
	            			removeLoader();
	                        errorLabel.setText("Failed to cancel this file download request.");
	                		errorLabel.setVisible(true);
	                    }

	                    @Override
	                    public void onSuccess(Void result) {
	            			removeLoader();
	                        fireRefreshClickedEvent();
	                    }
	                });
				}
			});
	        // Cancel uses the same set as Refresh, so it stays enabled only while the request can
	        // still progress.
	        if (DownloadStatus.Status.CANCELED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.COMPLETED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.FAILED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.EXPIRED.equals(downloadStatus.getStatus())
	        		)
	        	cancelButton.setEnabled(false);
	        actionButtons.add(cancelButton);
	        
	        Button resubmitRequest = new Button("Resubmit Request");
	        resubmitRequest.addStyleName("downloadStatusActionButton");
	        resubmitRequest.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					addLoader();
					
					// Mirrors the cancel flow, with a different RPC and a different failure
					// message.
					downloadService.resubmitDownload(downloadRequest.getRequestId(), User.currentUser.getEmail(), new AsyncCallback<Void>() {
	                    @Override
	                    public void onFailure(Throwable caught) {
	            			removeLoader();
	                        errorLabel.setText("Failed to resubmit this file download request.");
	                		errorLabel.setVisible(true);
	                    }

	                    @Override
	                    public void onSuccess(Void result) {
	            			removeLoader();
	                        fireRefreshClickedEvent();
	                    }
	                });
				}
			});
	        // Resubmit stays enabled for any status outside this list, such as CANCELED or FAILED,
	        // and also for a null status, because equals on a constant returns false for null.
	        if (DownloadStatus.Status.UNDEFINED.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.SUBMITTING.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.PENDING.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.RUNNING.equals(downloadStatus.getStatus()) 
	        		|| DownloadStatus.Status.COMPLETED.equals(downloadStatus.getStatus())
	        		|| DownloadStatus.Status.EXPIRED.equals(downloadStatus.getStatus())
	        		)
	        	resubmitRequest.setEnabled(false);
	        actionButtons.add(resubmitRequest);
	        
	        final Button viewSearchResults = new Button("View Search Results");
	        viewSearchResults.addStyleName("downloadStatusActionButton");
	        // Without stored search options there is nothing to link to, so the button is
	        // disabled.
	        if (downloadRequest.getSearchOptions() != null){
		        viewSearchResults.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						// The href is set inside the click handler rather than at build time; for
						// example, a type T and an options id 42 give the base URL followed by
						// search.html#T.42.
						viewSearchResults.setHref(GWT.getHostPageBaseURL() + "search.html#" + downloadRequest.getSearchOptions().getType() + "." + downloadRequest.getSearchOptionsId());
						viewSearchResults.setTarget("_blank");
					}
		        });
	        }
	        else {
	        	viewSearchResults.setEnabled(false);
	        }
	        actionButtons.add(viewSearchResults);
	        
    		
	        // The content and the buttons are added after the error alert, so the alert stays on
	        // top.
	        downloadRequestElement.add(downloadRequestContents);
	        downloadRequestElement.add(actionButtons);
	        
	        // Passes the request's query options, refine options and selected properties, and is
	        // placed below the action buttons.
	        QueryAndRefineOptionsElement queryAndRefineOptionsElement = new QueryAndRefineOptionsElement(
	        		downloadRequest.getQuery().getQueryOptions(), 
	        		downloadRequest.getRefineOptions(),
	        		downloadRequest.getSelectedObservedProperties()
	        		);
	        downloadRequestElement.add(queryAndRefineOptionsElement.asWidget());
	        
    	}
		
	}
	
	@Override
	public Widget asWidget() {
		return downloadRequestElement;
	}
	
	/**
	 * Replaces any earlier listener; only one listener is kept at a time.
	 */
	public void setRefreshButtonListener(RefreshButtonListener refreshButtonListener){
		this.refreshButtonListener = refreshButtonListener;
	}
	
	
	/**
	 * Adds the overlay CSS class and appends the loader as the panel's last child.
	 */
	public void addLoader(){
		downloadRequestElement.addStyleName("loading-medium");
		downloadRequestElement.add(loadingWheel);
	}
	
	/**
	 * Reverses addLoader by removing both the CSS class and the shared loader widget.
	 */
	public void removeLoader(){
		downloadRequestElement.removeStyleName("loading-medium");
		downloadRequestElement.remove(loadingWheel);
	}
	
	/**
	 * Shows the overlay before notifying the listener; with no listener set, the overlay stays.
	 */
	private void fireRefreshClickedEvent(){
		addLoader();
		
		if (refreshButtonListener != null)
			refreshButtonListener.onRefresh();
	}
	
	
	/**
	 * Called when the Refresh button is clicked and after a successful cancel or resubmit.
	 */
	public interface RefreshButtonListener{
		void onRefresh();
	}

}
