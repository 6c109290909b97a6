/*
 * Renders a filterable, sortable list of data download requests, each shown as a collapsible group
 * with a delete icon. The constructor builds one panel per request and stores it in
 * requestAccordionMap by request ID. matchingRequests holds the requests that pass the current
 * filter, and every sort reorders that list and then redraws by looking up each request's panel in
 * the map. Opening a group asks the download service for that request's live status and fills the
 * group body with a DataRequestElement, whose refresh button repeats the same fetch. Deleting a
 * request removes its panel from the map, so later redraws skip it.
 */
package eu.bratavex.espas.gui.client.user.datadownloadrequests;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.client.DownloadServiceAsync;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.DataDownloadStatus;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of Data Download Requests item
 */
public class DataRequestsListElement implements IsWidget {
	
	/**
	 * Root widget returned by asWidget. It holds, in this order, the search box, the two sort
	 * forms, the two alerts and the request list.
	 */
	private FlowPanel contentPanel = new FlowPanel(); 
	private FlowPanel searchTextBoxPanel = new FlowPanel();
	private TextBox search = new TextBox();
	
	/**
	 * Shown when a non-blank filter leaves no visible panel, or when the last request has been
	 * deleted.
	 */
	private Alert warningLabel = new Alert();
	/**
	 * Shown only after a failed delete call. It is hidden again on the next filter change or
	 * delete click.
	 */
	private Alert errorLabel = new Alert();
	
	private Form sortByForm = new Form();
	/**
	 * The option values "date", "name" and "status" decide the branch taken in sort(); the labels
	 * are only for display.
	 */
	private ListBox sortByListForm = new ListBox();
	
	private Form orderForm = new Form();
	/**
	 * Starts at "descending", and the sort list starts on its first item, "Date", so the
	 * constructor's first sort puts the newest request first.
	 */
	private ListBox orderTypesList = new ListBox();
	
	private FlowPanel dataRequestsListPanel = new FlowPanel();
	
	/**
	 * Full list given to the constructor. Filtering always starts from it, and it does not shrink
	 * when a request is deleted.
	 */
	private List<DownloadRequest> requests;
	/**
	 * Starts as a copy of requests. The filter handler rebuilds it and each sort method reorders
	 * it in place.
	 */
	private List<DownloadRequest> matchingRequests = new ArrayList<DownloadRequest>();
	/**
	 * One wrapper panel per request ID, holding the group and its delete icon. A later request
	 * with the same ID replaces the earlier entry. Deleted IDs are removed, which is how redraws
	 * skip them.
	 */
	private Map<String, FlowPanel> requestAccordionMap = new HashMap<String, FlowPanel>();
	
	/**
	 * Used both for headings and for filter matching, so filter text is compared against this
	 * exact text form of the date.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	
	private DownloadServiceAsync downloadService = GWT.create(DownloadService.class);
	

	/**
	 * Builds the controls first, then one panel per request, and finally calls sort(), which
	 * clears the list panel and re-adds the panels in the selected order. The list boxes must be
	 * filled before that call because sort() reads their values.
	 */
	public DataRequestsListElement(List<DownloadRequest> requests) {
		this.requests = requests;
		matchingRequests.addAll(requests);
		
		contentPanel.addStyleName("requestsPanel");
		contentPanel.add(searchTextBoxPanel);
		contentPanel.add(sortByForm);
		contentPanel.add(orderForm);
		contentPanel.add(warningLabel);
		contentPanel.add(errorLabel);
		contentPanel.add(dataRequestsListPanel);
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		warningLabel.setText("No requests found");
		warningLabel.setType(AlertType.WARNING);
		warningLabel.setClose(false);
		warningLabel.setVisible(false);
		
		//filter Search
		search.addStyleName("searchTextBox");
		search.setPlaceholder("Filter...");
		search.setValueChangeHandler(new ValueChangeHandler() {
			
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				// Rebuilt from scratch on every change, so both narrowing and widening the filter
				// start from the full requests list.
				matchingRequests.clear();
				warningLabel.setVisible(false);
				errorLabel.setVisible(false);
				// A null or blank filter restores every request. The warning is not re-shown in
				// this branch.
				if(valueChangeEvent.getNewValue() == null || valueChangeEvent.getNewValue().trim().equals("")) {
					matchingRequests.addAll(requests);
					sort();
					redrawRequestsList();
				} else {
					for(DownloadRequest request : requests) {
						// Case-insensitive substring match on name, formatted date or status,
						// where a null name or status counts as empty. For example, the filter
						// "Ab" becomes "ab" and matches a request named "Lab data".
						if(lowerOrEmpty(request.getRequestName()).contains(valueChangeEvent.getNewValue().toLowerCase())
								|| dtf.format(request.getRequestDate()).toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase())
								|| lowerOrEmpty(request.getStatus()).contains(valueChangeEvent.getNewValue().toLowerCase())) { 
							matchingRequests.add(request);
						}
					}
					sort();
					redrawRequestsList();
					// Counts the panels actually shown rather than matchingRequests. Matches whose
					// panel was deleted do not count, so if every match has been deleted the
					// warning appears.
					if(dataRequestsListPanel.getWidgetCount() == 0 ) {
						warningLabel.setVisible(true);
					}
				}
			}
		});
		searchTextBoxPanel.add(search);
		searchTextBoxPanel.addStyleName("searchTextBoxPanel");
		searchTextBoxPanel.addStyleName("inlineBlock");
		
		//Order Types
		sortByListForm.addItem("Date", "date");
		sortByListForm.addItem("Name", "name");
		sortByListForm.addItem("Status", "status");
		sortByListForm.setAlternateSize(AlternateSize.SMALL);
		// Changing either list re-sorts only the current matchingRequests, so the active filter is
		// kept.
		sortByListForm.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				sort();
			}
		});

		sortByForm.setType(FormType.HORIZONTAL);
		sortByForm.add(new FormFieldSet("Sort by", sortByListForm));
		sortByForm.addStyleName("sortRequestsByForm");
		sortByForm.addStyleName("inlineBlock");
		
		orderTypesList.addItem("Ascending","ascending");
		orderTypesList.addItem("Descending","descending");
		orderTypesList.setSelectedValue("descending");
		orderTypesList.setAlternateSize(AlternateSize.MEDIUM);
		orderTypesList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent changeEvent) {
				
				sort();
			}
		});
		
		orderForm.setType(FormType.HORIZONTAL);
		orderForm.addStyleName("inlineBlock");
		orderForm.addStyleName("sortRequestsByForm");
		orderForm.add(new FormFieldSet("Order by", orderTypesList));
		
		// Panels are appended here in input order; the sort() call below replaces that order.
		for(DownloadRequest request : requests) {
			addDataRequestAccordion(request);
		}		
		
		sort();
		dataRequestsListPanel.addStyleName("requestsAccordion");		
	}
	
	/**
	 * Sort requests according to the sort type chosen
	 */
	private void sort() {
		// Any sort value other than "date" or "name" falls through to the status branch, and any
		// order other than "ascending" sorts descending.
		if(sortByListForm.getValue().equals("date")) {
			if(orderTypesList.getValue().equals("ascending"))
				sortRequestsByDateAscending();
			else
				sortRequestsByDateDescending();
		}
		else if (sortByListForm.getValue().equals("name")) {
			if(orderTypesList.getValue().equals("ascending"))
				sortRequestsByNameAscending();	
			else
				sortRequestsByNameDescending();
		} else {
			if(orderTypesList.getValue().equals("ascending"))
				sortRequestsByStatusAscending();
			else
				sortRequestsByStatusDescending();
		}
	}

	@Override
	public Widget asWidget() {
		return contentPanel;
	}
	
	/**
	 * Prepare a panel with the accordion and request item
	 * 
	 * @param request
	 */
	private void addDataRequestAccordion(final DownloadRequest request) {
		
		// The status label added to this group's heading below is the child that
		// refreshDataDownloadStatus later removes by position 1 in the heading container.
		final AccordionGroup dataRequestAccordionItem = new AccordionGroup();
		dataRequestAccordionItem.addStyleName("inlineBlock");
		
		HTML statusHeading = new HTML(); 
		// A null or empty status leaves the label empty, but the label is still added, so the
		// heading always has this child for the later swap.
		if(request.getStatus() != null && !request.getStatus().equals("")) { 
			statusHeading.setHTML("<span class=\"status\">" + request.getStatus().toUpperCase() + "</span>");
		}
		statusHeading.addStyleName("float-right");
		statusHeading.addStyleName("statusHeading");
			
		dataRequestAccordionItem.getHeading().add(statusHeading);
		
		String heading = null;
		
		// A blank name gives a heading that is just the formatted date in parentheses.
		if(request.getRequestName() != null && !request.getRequestName().trim().equals(""))
			heading = request.getRequestName() + " (" + dtf.format(request.getRequestDate()) + ")";
		else
			heading = "(" + dtf.format(request.getRequestDate()) + ")";
			
		dataRequestAccordionItem.setHeading(heading);
		dataRequestAccordionItem.setIcon(IconType.ANGLE_DOWN);
		final String finalHeading = heading;
		// Each opening adds a fresh loading panel and sends a new status call. Both callbacks
		// clear the group body, which replaces the loader and any earlier content.
		dataRequestAccordionItem.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				dataRequestAccordionItem.setIcon(IconType.ANGLE_UP);
				
				final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
				
				FlowPanel accordionInner = new FlowPanel();
				accordionInner.addStyleName("loading");
				accordionInner.add(loadingWheel);
				
				dataRequestAccordionItem.add(accordionInner);

				downloadService.getDataRequestStatus(request.getRequestId(), User.currentUser.getEmail(), new AsyncCallback<DataDownloadStatus>() {
					public void onFailure(Throwable throwable) {
						// On failure the body still shows the request, but with a null status.
						dataRequestAccordionItem.clear();						
						DataRequestElement dataRequestElement = new DataRequestElement(request, null, finalHeading);
						dataRequestAccordionItem.add(dataRequestElement);
					}

					@Override
					public void onSuccess(
							final eu.bratavex.espas.gui.shared.DataDownloadStatus dataDownloadStatus) {
						
						refreshDataDownloadStatus(request, dataDownloadStatus, dataRequestAccordionItem, finalHeading);
						
						
					}
				});
			}
		});
		dataRequestAccordionItem.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				dataRequestAccordionItem.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		// Wrapper for the group and the delete icon. This is the panel stored in the map and moved
		// around by redraws.
		FlowPanel requestPanel = new FlowPanel();
		
		requestPanel.add(dataRequestAccordionItem);
		
		IconAnchor deleteRequest = new IconAnchor();
		deleteRequest.setIcon(IconType.TRASH);
		deleteRequest.addStyleName("deleteRequestIcon");
		deleteRequest.addStyleName("inlineBlock");
		deleteRequest.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				warningLabel.setVisible(false);
				
				// A new confirmation modal is built on every click, and both buttons hide it and
				// detach it from the page.
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
				deleteConfirmationPopup.setTitle("Delete Confirmation");
				HTML message = new HTML("Are you sure you want to delete this data values download request ?");
				deleteConfirmationPopup.add(message);
				FlowPanel actionButtons = new FlowPanel();
				actionButtons.addStyleName("confirmationModalButtons");
				
				ModalFooter modalFooter = new ModalFooter();
				modalFooter.add(actionButtons);
				
				deleteConfirmationPopup.add(modalFooter);

				Button no = new Button("Cancel");
				no.setType(ButtonType.DEFAULT);
				no.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
					}
				});
				actionButtons.add(no);
				Button yes = new Button("Yes, delete it");
				yes.setType(ButtonType.DANGER);
				yes.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
						// The panel is removed only after the service confirms the deletion. On
						// failure it stays, and the error alert is shown.
						downloadService.deleteDataDownloadRequest(request.getRequestId(), User.currentUser.getEmail(), new AsyncCallback<Void>() {
							@Override
							public void onFailure(Throwable caught) {
								errorLabel.setVisible(true);
								errorLabel.setText("System error deleting data download request");
							}

							@Override
							public void onSuccess(Void result) {
								//remove the request from the list panel and the panel map
								dataRequestsListPanel.remove(requestAccordionMap.get(request.getRequestId()));
								requestAccordionMap.remove(request.getRequestId());
								// The warning depends on the map, not the filter, so it appears
								// once every request has been deleted.
								if(requestAccordionMap.isEmpty()) {
									warningLabel.setVisible(true);
								}
								
							}
						});
						
					}
				});
				actionButtons.add(yes);
				deleteConfirmationPopup.show();
			}
		});
		
		requestPanel.add(deleteRequest);
		
		dataRequestsListPanel.add(requestPanel);
		
		requestAccordionMap.put(request.getRequestId(), requestPanel);
	}
	
	/**
	 * Redraws the requests list, according to matchingRequests
	 */
	private void redrawRequestsList() {
		// Panels are re-added in matchingRequests order. Panels that fail the filter are not
		// re-added, so they drop out of view but keep their state in the map.
		dataRequestsListPanel.clear();
		for(DownloadRequest downloadRequest : matchingRequests) {
			FlowPanel requestPanel = requestAccordionMap.get(downloadRequest.getRequestId());
			//deleted requests no longer have a panel
			if(requestPanel != null)
				dataRequestsListPanel.add(requestPanel);
		}
	}
	
	/**
	 * Null-safe lowercasing used by the filter and by the name and status comparators. A null
	 * value therefore sorts as the empty string, ahead of any other text when ascending.
	 */
	private static String lowerOrEmpty(String value) {
		return value == null ? "" : value.toLowerCase();
	}
	
	private void sortRequestsByDateAscending() {
		//Sort matchingRequests according to Date, Ascending
		Collections.sort(matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return dr1.getRequestDate().compareTo(dr2.getRequestDate());
			}
		});
		redrawRequestsList();
	}
	
	private void sortRequestsByDateDescending() {
		Collections.sort(matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				// Negating the ascending result reverses the order. For example, an earlier date
				// compares as negative, becomes positive, and so moves after a later date.
				return dr1.getRequestDate().compareTo(dr2.getRequestDate())*(-1);
			}
		});
		redrawRequestsList();
	}
	
	private void sortRequestsByNameAscending() {
		Collections.sort(matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				// Names are lowercased before comparing. For example, "beta" and "Alpha" become
				// "beta" and "alpha", so "Alpha" comes first.
				return lowerOrEmpty(dr1.getRequestName()).compareTo(
						lowerOrEmpty(dr2.getRequestName()));
			}
		});
		redrawRequestsList();
	}
	
	private void sortRequestsByNameDescending() {
		Collections.sort(matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return lowerOrEmpty(dr1.getRequestName()).compareTo(
						lowerOrEmpty(dr2.getRequestName()))*(-1);
			}
		});
		redrawRequestsList();
	}
	
	private void sortRequestsByStatusAscending() {
		Collections.sort(matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				// Compares the status stored on the request, not the live status fetched when a
				// group is opened.
				return lowerOrEmpty(dr1.getStatus()).compareTo(lowerOrEmpty(dr2.getStatus()));
			}
		});
		redrawRequestsList();
	}
	
	private void sortRequestsByStatusDescending() {
		Collections.sort(matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return lowerOrEmpty(dr1.getStatus()).compareTo(lowerOrEmpty(dr2.getStatus()))*(-1);	
			}
		});
		redrawRequestsList();
	}
	
	/**
	 * Replaces both the heading's status label and the group body with the fetched status. It then
	 * wires the body's refresh button to fetch again and call this method once more, so each
	 * refresh repeats the same cycle on the same group.
	 */
	private void refreshDataDownloadStatus(final DownloadRequest request, 
				final eu.bratavex.espas.gui.shared.DataDownloadStatus dataDownloadStatus,
				final AccordionGroup dataRequestAccordionItem, final String heading) {
		
		HTML statusHeading = new HTML(); 
		// A null result or a null status leaves the new label empty.
		if(dataDownloadStatus != null && dataDownloadStatus.getStatus() != null) { 
			statusHeading.setHTML("<span class=\"status\">" + dataDownloadStatus.getStatus().name().toUpperCase() + "</span>");
		}
		statusHeading.addStyleName("float-right");
		statusHeading.addStyleName("statusHeading");
		// Drops the heading child at position 1, which is expected to be the status label added
		// earlier, before adding the new one. setHeading then sets the heading text again.
		dataRequestAccordionItem.getHeading().remove(1);
		dataRequestAccordionItem.getHeading().add(statusHeading);
		dataRequestAccordionItem.setHeading(heading);
		
		
		// Clearing the body also removes the loading panel added by the show handler.
		dataRequestAccordionItem.clear();
		final DataRequestElement requestElement = new DataRequestElement(request, dataDownloadStatus, heading);
		
		dataRequestAccordionItem.add(requestElement);
		
		eu.bratavex.espas.gui.client.user.datadownloadrequests.DataRequestElement.RefreshButtonListener refreshButtonListener = 
				new eu.bratavex.espas.gui.client.user.datadownloadrequests.DataRequestElement.RefreshButtonListener() {
			
			@Override
			public void onRefresh() {
				downloadService.getDataRequestStatus(request.getRequestId(), User.currentUser.getEmail(), new AsyncCallback<DataDownloadStatus>() {
					public void onFailure(Throwable throwable) {
						// A failed refresh shows the request with no status but leaves the heading
						// label as it was.
						dataRequestAccordionItem.clear();
						DataRequestElement requestElement = new DataRequestElement(request, null, heading);
						dataRequestAccordionItem.add(requestElement);
					}

					@Override
					public void onSuccess(
							DataDownloadStatus dataDownloadStatus) {
						refreshDataDownloadStatus(request, dataDownloadStatus, dataRequestAccordionItem, heading);
					}
				});
			}
		};
		
		requestElement.setRefreshButtonListener(refreshButtonListener);	
	}
}
