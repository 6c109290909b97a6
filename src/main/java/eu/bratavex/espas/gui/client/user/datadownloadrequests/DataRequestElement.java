/*
 * Renders one data download request as a panel showing its status, description and expiry date. A
 * completed request also gets download and plot menus, and every request gets buttons to refresh,
 * resubmit or reopen the search that produced it. The constructor builds everything once from the
 * DownloadRequest and DataDownloadStatus it receives, and no method updates the shown status
 * afterwards; refreshing is left to the registered RefreshButtonListener. Download links point at
 * a data servlet with the request id, the current user's email and a transformation name. The plot
 * entry fetches PlotData through DownloadServiceAsync and opens a DataPlot modal, while addLoader
 * and removeLoader overlay a spinner during pending calls.
 */
package eu.bratavex.espas.gui.client.user.datadownloadrequests;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.DropdownButton;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.client.DownloadServiceAsync;
import eu.bratavex.espas.gui.client.user.QueryAndRefineOptionsElement;
import eu.bratavex.espas.gui.shared.DataDownloadStatus;
import eu.bratavex.espas.gui.shared.DataDownloadStatus.RequestStatus;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.User;

public class DataRequestElement implements IsWidget {

	private FlowPanel dataDownloadRequest = new FlowPanel();
	private FlowPanel actionBar = new FlowPanel();
	private DropdownButton getRawDataDropdown = new DropdownButton();
	private DropdownButton getPlotDataDropdown = new DropdownButton();
	private NavLink dataAsAscii = new NavLink();
	private NavLink dataAsXml = new NavLink();
	private NavLink dataAsSwe = new NavLink();
	private NavLink dataAsSweBundle = new NavLink();
	private NavLink highchartsPlot = new NavLink(); 
	private Alert errorLabel = new Alert();
	/**
	 * Kept as a field because addFunctionality reads the request id from it after construction.
	 */
	private DataDownloadStatus dataDownloadStatus;
	/**
	 * Reused as the plot modal title when the quick plot is opened.
	 */
	private String heading;
	/**
	 * Formats the expiration date in the browser's default time zone, unlike DataPlot, which uses
	 * UTC.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * GWT.create returns the asynchronous RPC proxy used for resubmitting and fetching plot data.
	 */
	private DownloadServiceAsync downloadService = GWT.create(DownloadService.class);
	/**
	 * Null until setRefreshButtonListener is called; before that, a refresh only shows the
	 * spinner.
	 */
	private RefreshButtonListener refreshButtonListener;
	/**
	 * A loader div plus a white film div, added and removed as one widget by addLoader and
	 * removeLoader.
	 */
	private HTML loadingWheel;	
	
	/**
	 * downloadRequest is final because the resubmit and search-results click handlers read it
	 * after the constructor returns.
	 */
	public DataRequestElement(final DownloadRequest downloadRequest, DataDownloadStatus dataDownloadStatus, String heading) {
		
		this.loadingWheel = new HTML("<div class=\"loader\"></div>" +
				"<div class=\"whiteFilm\"></div>");
		
		this.dataDownloadStatus = dataDownloadStatus;
		this.heading = heading;
		
		this.dataDownloadRequest.addStyleName("downloadRequestStatusPanel");
		
		// The error label is added first and kept hidden, so a later failure such as a resubmit
		// error can show text at the top of the panel.
		this.dataDownloadRequest.add(errorLabel);
		this.errorLabel.setType(AlertType.ERROR);
		this.errorLabel.setHeading("Error! ");
		this.errorLabel.setVisible(false);
		this.errorLabel.setClose(false);
		
		// With no status, only the error label is shown: no contents, no buttons and no query
		// options.
		if(dataDownloadStatus == null) {		
			this.errorLabel.setText("Failed to get the data download request's status.");
			this.errorLabel.setVisible(true);
		} else {
			FlowPanel downloadRequestContents = new FlowPanel();
			downloadRequestContents.addStyleName("downloadRequestContents");
			downloadRequestContents.addStyleName("inlineBlock");
			
			HTML overallDownloadStatusInfo = new HTML();
			String overallDownloadInfoContents = "";
			
			overallDownloadInfoContents = "<div class=\"downloadRequestStatus\">";
			if(dataDownloadStatus.getStatus() != null) {
				overallDownloadInfoContents = overallDownloadInfoContents + "<p><strong>" + dataDownloadStatus.getStatus() + "</strong>";
			}
			
			// A missing description, an empty one, or the literal text null in any case with
			// surrounding spaces (e.g. " NULL ") is treated as absent. Any other description is
			// HTML-escaped before it is inserted.
			if(dataDownloadStatus.getDescription() == null || dataDownloadStatus.getDescription().equals("") || dataDownloadStatus.getDescription().trim().toLowerCase().equals("null")) {
				overallDownloadInfoContents = overallDownloadInfoContents + "</p>";
			} else {
				overallDownloadInfoContents = overallDownloadInfoContents + "<span class=\"comments\">[" + SafeHtmlUtils.htmlEscape(dataDownloadStatus.getDescription()) + "]</span></p>";
			}
			
			if(dataDownloadStatus.getExpirationDate() != null) {
				overallDownloadInfoContents = overallDownloadInfoContents + "<p>Expiration Date - " + dtf.format(dataDownloadStatus.getExpirationDate()) + "</p>";
			}
			
			overallDownloadInfoContents = overallDownloadInfoContents + "</div>";			
			overallDownloadStatusInfo.setHTML(overallDownloadInfoContents);
			
			downloadRequestContents.add(overallDownloadStatusInfo);
			
			// Only completed requests get the action bar; for any other status the menus are never
			// added and addFunctionality is not called.
			if(RequestStatus.COMPLETED.equals(dataDownloadStatus.getStatus())) {
				downloadRequestContents.add(actionBar);
				actionBar.addStyleName("dataActionBar");
				actionBar.add(getRawDataDropdown);
				actionBar.add(getPlotDataDropdown);
			
				getRawDataDropdown.setText("Get Data as");
				getRawDataDropdown.addStyleName("espasDropDownButton");
				getRawDataDropdown.setIcon(IconType.FILE_TEXT_ALT);
				
				// A transformation missing from the map or marked FAILED disables its menu item;
				// any other status, such as COMPLETED or RUNNING, leaves it enabled.
				if(dataDownloadStatus.getTransformationStatusMap().get("ascii_csv") == null || dataDownloadStatus.getTransformationStatusMap().get("ascii_csv").equals(RequestStatus.FAILED)) {
					dataAsAscii.setDisabled(true);
				}
				
				dataAsAscii.setText("Ascii");
				
				if(dataDownloadStatus.getTransformationStatusMap().get("sos_response") == null || dataDownloadStatus.getTransformationStatusMap().get("sos_response").equals(RequestStatus.FAILED)) {
					dataAsXml.setDisabled(true);
				}
				
				dataAsXml.setText("SOS-Result (XML)");
				
				if(dataDownloadStatus.getTransformationStatusMap().get("sos_swe") == null || dataDownloadStatus.getTransformationStatusMap().get("sos_swe").equals(RequestStatus.FAILED)) {
					dataAsSwe.setDisabled(true);
				}
				
				dataAsSwe.setText("SOS-SWE (XML)");
				
				if(dataDownloadStatus.getTransformationStatusMap().get("swe_bundle") == null || dataDownloadStatus.getTransformationStatusMap().get("swe_bundle").equals(RequestStatus.FAILED)) {
					dataAsSweBundle.setDisabled(true);
				}
				
				dataAsSweBundle.setText("SOS-SWE (BUNDLE)");
				
				getRawDataDropdown.add(dataAsAscii);
				getRawDataDropdown.add(dataAsXml);
				getRawDataDropdown.add(dataAsSwe);
				getRawDataDropdown.add(dataAsSweBundle);
				
				getPlotDataDropdown.setText("Get Plot Data as");
				getPlotDataDropdown.addStyleName("espasDropDownButton");
				getPlotDataDropdown.setIcon(IconType.PICTURE);
				
				// The quick plot is built from the ascii_csv output, so its availability follows
				// that transformation's status, and getDataForPlot is also called with ascii_csv.
				if(dataDownloadStatus.getTransformationStatusMap().get("ascii_csv") == null || dataDownloadStatus.getTransformationStatusMap().get("ascii_csv").equals(RequestStatus.FAILED)) {
					highchartsPlot.setDisabled(true);
				}
				
				highchartsPlot.setText("Quick scatter plot");
				
				getPlotDataDropdown.add(highchartsPlot);
				
				// Called only for completed requests, so the hrefs and the plot click handler
				// exist only when the menus are shown.
				addFunctionality();
			}
						
			FlowPanel actionButtons = new FlowPanel();
			actionButtons.addStyleName("downloadStatusButtons");
			actionButtons.addStyleName("inlineBlock");
			
			Button refreshButton = new Button("Refresh Status");
			refreshButton.addStyleName("downloadStatusActionButton");
			refreshButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					fireRefreshClickedEvent();
				}
			});
			
			// Refresh is disabled for COMPLETED, FAILED and EXPIRED; statuses such as PENDING or
			// RUNNING, and a null status, leave it enabled.
			if(RequestStatus.COMPLETED.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.FAILED.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.EXPIRED.equals(dataDownloadStatus.getStatus())) {
				refreshButton.setEnabled(false);
			}
			
			actionButtons.add(refreshButton);				
			
			Button resubmitRequest = new Button("Resubmit Request");
			resubmitRequest.addStyleName("downloadStatusActionButton");
			resubmitRequest.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					addLoader();
					
					// The spinner covers the panel while the call runs. On failure it is removed
					// and the error label is shown. On success it is removed and then re-added by
					// fireRefreshClickedEvent while the listener reloads.
					downloadService.resubmitDataDownload(downloadRequest.getRequestId(), User.currentUser.getEmail(), new AsyncCallback<Void>() {
						
						@Override
						public void onFailure(Throwable caught) {
							removeLoader();
							
							errorLabel.setText("Failed to resubmit this data download request.");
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
			
			// Resubmit stays enabled only for FAILED or a status not in this list, a null status
			// included.
			if(RequestStatus.COMPLETED.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.SUBMITTING.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.PENDING.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.RUNNING.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.UNKNOWN.equals(dataDownloadStatus.getStatus()) ||
					RequestStatus.EXPIRED.equals(dataDownloadStatus.getStatus())) {
				resubmitRequest.setEnabled(false);
			}
			
			actionButtons.add(resubmitRequest);
			
			Button viewSearchResults = new Button("View Search Results");
			viewSearchResults.addStyleName("downloadStatusActionButton");
			
			if(downloadRequest.getSearchOptions() != null) {
				viewSearchResults.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						// The href is set when the button is clicked, e.g. a type of X and an
						// options id of 7 give base URL + "search.html#X.7", opened in a new tab.
						viewSearchResults.setHref(GWT.getHostPageBaseURL() + "search.html#" + downloadRequest.getSearchOptions().getType()
								+ "." + downloadRequest.getSearchOptionsId());						
						viewSearchResults.setTarget("_blank");
					}
				});			
			} else {
				viewSearchResults.setEnabled(false);
			}
			
			actionButtons.add(viewSearchResults);
						
			this.dataDownloadRequest.add(downloadRequestContents);
			this.dataDownloadRequest.add(actionButtons);
						
			// The query, refine options and selected properties of the request are listed below
			// the buttons.
			QueryAndRefineOptionsElement queryAndRefineOptionsElement = new QueryAndRefineOptionsElement(downloadRequest.getQuery().getQueryOptions(), downloadRequest.getRefineOptions(), downloadRequest.getSelectedObservedProperties());			
			this.dataDownloadRequest.add(queryAndRefineOptionsElement.asWidget());			
		}
	}
	
	@Override
	public Widget asWidget() {
		return dataDownloadRequest;
	}	
	
	/**
	 * Each link has the form ./dataServlet?requestId=42&userId=<email>&xsltName=ascii_csv. The
	 * email is encoded with encodeQueryString so characters such as @ or + keep the query intact.
	 * dataDownloadStatus must be non-null, and each call adds another click handler to the plot
	 * item.
	 */
	public void addFunctionality() {
		dataAsAscii.setHref("./dataServlet?requestId=" + dataDownloadStatus.getRequestId() +
		"&userId=" + URL.encodeQueryString(User.currentUser.getEmail()) +
		"&xsltName=ascii_csv");
		dataAsAscii.setTarget("_blank");
		
		dataAsXml.setHref("./dataServlet?requestId=" + dataDownloadStatus.getRequestId() +
		"&userId=" + URL.encodeQueryString(User.currentUser.getEmail()) +
		"&xsltName=sos_response");	
		dataAsXml.setTarget("_blank");
		
		dataAsSwe.setHref("./dataServlet?requestId=" + dataDownloadStatus.getRequestId() +
		"&userId=" + URL.encodeQueryString(User.currentUser.getEmail()) +
		"&xsltName=sos_swe");	
		dataAsSwe.setTarget("_blank");
		
		dataAsSweBundle.setHref("./dataServlet?requestId=" + dataDownloadStatus.getRequestId() +
		"&userId=" + URL.encodeQueryString(User.currentUser.getEmail()) +
		"&xsltName=swe_bundle");
		dataAsSweBundle.setTarget("_blank");
		
		highchartsPlot.addClickHandler(new ClickHandler() {			
			public void onClick(ClickEvent event) {
				// Plot data is fetched on every click and never cached, so each click opens a
				// fresh modal.
				downloadService.getDataForPlot(dataDownloadStatus.getRequestId(), "ascii_csv", User.currentUser.getEmail(), new AsyncCallback<PlotData>() {

					@Override
					public void onFailure(Throwable caught) {
						// A null PlotData makes DataPlot show its error alert instead of a chart.
						DataPlot dataPlot = new DataPlot(null, null);
						dataPlot.getDataPlotModal().show();
					}

					@Override
					public void onSuccess(PlotData dataForPlot) {
						DataPlot dataPlot = new DataPlot(dataForPlot, heading);
						dataPlot.getDataPlotModal().show();
					}
				});
			}
		});
	}
	
	public void setRefreshButtonListener(RefreshButtonListener refreshButtonListener) {
		this.refreshButtonListener = refreshButtonListener;
	}

	/**
	 * Adds the loading style and the wheel widget; removeLoader reverses both.
	 */
	public void addLoader() {
		dataDownloadRequest.addStyleName("loading-medium");
		dataDownloadRequest.add(loadingWheel);
	}
	
	public void removeLoader() {
		dataDownloadRequest.removeStyleName("loading-medium");			
		dataDownloadRequest.remove(loadingWheel);	
	}
	
	/**
	 * The spinner is shown before the listener is notified, and nothing here removes it, so it
	 * stays until the listener's work calls removeLoader or replaces this panel.
	 */
	private void fireRefreshClickedEvent() {		
		addLoader();
		
		if(refreshButtonListener != null) {
			refreshButtonListener.onRefresh();
		}
	}
	
	/**
	 * Implemented by the owner of this element, which decides how to reload the request status
	 * when refresh or a successful resubmit fires.
	 */
	public interface RefreshButtonListener {
		void onRefresh();
	}
}
