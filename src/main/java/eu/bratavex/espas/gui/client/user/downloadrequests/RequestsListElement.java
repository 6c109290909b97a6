/*
 * Shows a user's download requests as a filterable, sortable list of collapsible items, each with
 * its own delete icon. The constructor builds one panel per request, stores it under the request
 * id and then sorts. After that, the search box and the two drop-downs only subset or reorder the
 * list of matching requests and redraw by re-adding the stored panels, so no panel is rebuilt.
 * Opening an item asks the download service for the request's current status and replaces the
 * item's body with a RequestElement. Deleting goes through a confirmation dialog and the service
 * call before the panel is dropped from every list.
 */
package eu.bratavex.espas.gui.client.user.downloadrequests;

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
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestsListElement implements IsWidget {

	private FlowPanel contentPanel = new FlowPanel();
	private FlowPanel searchTextBoxPanel = new FlowPanel();
	private TextBox search = new TextBox(); // Filter across all user requests
	private Alert warningLabel = new Alert();
	private Alert errorLabel = new Alert();
	private Form sortByForm = new Form();
	private ListBox sortByListForm = new ListBox();
	private Form orderForm = new Form();
	private ListBox orderTypesList = new ListBox();
	private FlowPanel requestsListPanel = new FlowPanel();
	/**
	 * This is the same list object passed to the constructor, so successful deletions also remove
	 * entries from the caller's list.
	 */
	private List<DownloadRequest> requests;
	/**
	 * Holds the requests currently shown, in display order. It starts as a copy of all requests;
	 * the sort methods reorder it and redrawRequestsList follows it.
	 */
	private List<DownloadRequest> matchingRequests = new ArrayList<DownloadRequest>();

	/**
	 * Holds one outer panel (accordion plus delete icon) per request id, built once. Redraws reuse
	 * these panels, so an opened item keeps its loaded body after filtering or sorting.
	 */
	private Map<String, FlowPanel> requestAccordionMap = new HashMap<String, FlowPanel>();

	/**
	 * The same pattern is used for item headings and for search matching, so a search term can
	 * match any part of the date text as it is displayed.
	 */
	private DateTimeFormat dtf = DateTimeFormat
			.getFormat("yyyy-MM-dd HH:mm:ss");
	private DownloadServiceAsync downloadService = GWT
			.create(DownloadService.class);

	/**
	 * The initial date sort calls compareTo on request dates, so with two or more requests a null
	 * date throws.
	 */
	public RequestsListElement(final List<DownloadRequest> requests) {
		this.requests = requests;
		this.matchingRequests.addAll(requests);

		this.contentPanel.addStyleName("requestsPanel");
		this.contentPanel.add(this.searchTextBoxPanel);
		this.contentPanel.add(this.sortByForm);
		this.contentPanel.add(this.orderForm);
		this.contentPanel.add(this.warningLabel);
		this.contentPanel.add(this.errorLabel);
		this.contentPanel.add(this.requestsListPanel);

		// Add alerts
		this.errorLabel.setType(AlertType.ERROR);
		this.errorLabel.setVisible(false);
		this.errorLabel.setClose(false);

		this.warningLabel.setText("No requests found");
		this.warningLabel.setType(AlertType.WARNING);
		this.warningLabel.setClose(false);
		this.warningLabel.setVisible(false);

		// Configure the search box
		this.search.addStyleName("searchTextBox");
		this.search.setPlaceholder("Filter...");
		this.search.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				// Each change rebuilds the matches from scratch and hides both alerts, so an
				// earlier no-match warning or delete error disappears on the next value change.
				RequestsListElement.this.matchingRequests.clear();
				RequestsListElement.this.warningLabel.setVisible(false);
				RequestsListElement.this.errorLabel.setVisible(false);

				// A null, empty or whitespace-only term restores every request; otherwise matching
				// is a case-insensitive substring test with the untrimmed term.
				if (valueChangeEvent.getNewValue() != null
						&& !valueChangeEvent.getNewValue().trim().equals("")) {
					// This reads the constructor parameter, which is the same list as
					// this.requests, so deleted requests are no longer found. Because && binds
					// tighter than ||, each null check guards only its own clause; for example,
					// the term "abc" matches a request whose status is "ABC" even when its name is
					// null.
					for (DownloadRequest request : requests) {
						if (request.getRequestName() != null
								&& request.getRequestName()
								.toLowerCase()
								.contains(
										valueChangeEvent.getNewValue()
												.toLowerCase())
								|| RequestsListElement.this.dtf
										.format(request.getRequestDate())
										.toLowerCase()
										.contains(
												valueChangeEvent.getNewValue()
														.toLowerCase())
								|| request.getStatus() != null
								&& request.getStatus()
										.toLowerCase()
										.contains(
												valueChangeEvent.getNewValue()
														.toLowerCase())) {
							RequestsListElement.this.matchingRequests
									.add(request);
						}
					}

					// Make sure the currently selected sorting method is
					// applied.
					// Then redraw the requests list
					RequestsListElement.this.sort();
					RequestsListElement.this.redrawRequestsList();

					// The warning appears only for a non-blank term with no matches; the blank
					// branch leaves it hidden.
					if (RequestsListElement.this.matchingRequests.size() == 0) {
						RequestsListElement.this.warningLabel.setVisible(true);
					}
				} else {
					RequestsListElement.this.matchingRequests.addAll(requests);
					RequestsListElement.this.sort();
					RequestsListElement.this.redrawRequestsList();
				}
			}
		});
		this.searchTextBoxPanel.add(this.search);
		this.searchTextBoxPanel.addStyleName("searchTextBoxPanel");
		// the next line is for displaying the panels one after another
		// instead of each one in its own row
		this.searchTextBoxPanel.addStyleName("inlineBlock");

		// Add the "sort by" list
		this.sortByListForm.addItem("Date", "date");
		this.sortByListForm.addItem("Name", "name");
		this.sortByListForm.addItem("Status", "status");
		this.sortByListForm.setAlternateSize(AlternateSize.SMALL);
		// Changing either drop-down re-sorts only the current matches, so the search filter stays
		// in effect.
		this.sortByListForm.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				RequestsListElement.this.sort();
			}
		});

		this.sortByForm.setType(FormType.HORIZONTAL);
		this.sortByForm.add(new FormFieldSet("Sort by",
				this.sortByListForm));
		this.sortByForm.addStyleName("sortRequestsByForm");
		// the next line is for displaying the panels one after another
		// instead of each one in its own row
		this.sortByForm.addStyleName("inlineBlock");

		// Add the "order by" list
		this.orderTypesList.addItem("Ascending", "ascending");
		this.orderTypesList.addItem("Descending", "descending");
		// Together with the default date column, this makes the initial order newest first.
		this.orderTypesList.setSelectedValue("descending");
		this.orderTypesList.setAlternateSize(AlternateSize.MEDIUM);
		this.orderTypesList.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent changeEvent) {
				RequestsListElement.this.sort();
			}
		});

		this.orderForm.setType(FormType.HORIZONTAL);
		this.orderForm.addStyleName("inlineBlock");
		this.orderForm.addStyleName("sortRequestsByForm");
		this.orderForm.add(new FormFieldSet("Order by",
				this.orderTypesList));

		// Now add an accordion item for each request and sort them by date
		// added
		for (final DownloadRequest request : requests) {
			this.addRequestAccordion(request);
		}
		this.sort();
		this.requestsListPanel.addStyleName("requestsAccordion");
	}

	// Calls the most appropriate one of the 6 "sortRequestsByXXXX" methods
	private void sort() {
		// Any sort-by value other than date or name falls through to the status sort, and any
		// order other than ascending is treated as descending. Each branch sorts and then redraws
		// the list itself.
		if (this.sortByListForm.getValue().equals("date")) {
			if (this.orderTypesList.getValue().equals("ascending")) {
				this.sortRequestsByDateAscending();
			} else {
				this.sortRequestsByDateDescending();
			}
		} else if (this.sortByListForm.getValue().equals("name")) {
			if (this.orderTypesList.getValue().equals("ascending")) {
				this.sortRequestsByNameAscending();
			} else {
				this.sortRequestsByNameDescending();
			}
		} else {
			if (this.orderTypesList.getValue().equals("ascending")) {
				this.sortRequestsByStatusAscending();
			} else {
				this.sortRequestsByStatusDescending();
			}
		}
	}

	@Override
	public Widget asWidget() {
		return this.contentPanel;
	}

	/**
	 * Builds the outer panel for one request and registers it in requestAccordionMap.
	 * redrawRequestsList relies on every request that can become a match having an entry there.
	 */
	private void addRequestAccordion(final DownloadRequest request) {
		final AccordionGroup requestAccordionItem = new AccordionGroup();
		requestAccordionItem.addStyleName("inlineBlock");

		// Set the download status of the request
		HTML statusHeading = new HTML();
		// The status widget is added even when the status is empty, so the heading always holds
		// it. refreshFileDownloadStatus later removes the heading child at index 1 to replace it.
		if (request.getStatus() != null && !request.getStatus().equals("")) {
			statusHeading.setHTML("<span class=\"status\">"
					+ request.getStatus().toUpperCase() + "</span>");
		}
		statusHeading.addStyleName("float-right");
		statusHeading.addStyleName("statusHeading");

		requestAccordionItem.getHeading().add(statusHeading);
		// Set the download request date & name
		String heading = null;
		// For example, the name "Sun" gives "Sun (formatted date)", while a null or blank name
		// gives just "(formatted date)".
		if (request.getRequestName() != null
				&& !request.getRequestName().trim().equals("")) {
			heading = request.getRequestName() + " ("
					+ this.dtf.format(request.getRequestDate()) + ")";
		} else {
			heading = "(" + this.dtf.format(request.getRequestDate()) + ")";
		}
		requestAccordionItem.setHeading(heading);
		requestAccordionItem.setIcon(IconType.ANGLE_DOWN);

		// Add only when "opened"
		requestAccordionItem.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				// Every opening appends a loading overlay and fetches the status again. Both
				// callbacks clear the item first, so the loader and any earlier body are replaced
				// rather than stacked.
				requestAccordionItem.setIcon(IconType.ANGLE_UP);
				HTML loadingWheel = new HTML(
						"<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");

				FlowPanel accordionInner = new FlowPanel();
				accordionInner.addStyleName("loading");
				accordionInner.add(loadingWheel);

				requestAccordionItem.add(accordionInner);

				// Use our implementation of the AsyncCallback to get the status
				// of the request
				RequestsListElement.this.downloadService.getRequestStatus(
						request.getRequestId(),
						User.currentUser.getEmail(),
						new AsyncCallback<DownloadStatus>() {
							@Override
							public void onFailure(Throwable caught) {
								// On failure the body still shows the request, built with a null
								// status.
								requestAccordionItem.clear();
								RequestElement requestElement = new RequestElement(
										request, null);
								requestAccordionItem.add(requestElement);
							}

							@Override
							public void onSuccess(
									DownloadStatus downloadStatus) {
								// Rebuilds the heading and body from the fetched status and wires
								// up the element's refresh button.
								RequestsListElement.this
										.refreshFileDownloadStatus(request,
												downloadStatus,
												requestAccordionItem);
							}
						});
			}
		});

		requestAccordionItem.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				// Closing only flips the icon; the loaded body stays until the next opening
				// replaces it.
				requestAccordionItem.setIcon(IconType.ANGLE_DOWN);
			}
		});

		FlowPanel requestPanel = new FlowPanel();
		requestPanel.add(requestAccordionItem);

		IconAnchor deleteRequest = new IconAnchor();
		deleteRequest.setIcon(IconType.TRASH);
		deleteRequest.addStyleName("deleteRequestIcon");
		// the next line is for displaying the delete icon next to the
		// accordion item
		deleteRequest.addStyleName("inlineBlock");
		deleteRequest.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A new dialog is built on each click and removed from its parent when either
				// button is used, so dialogs do not pile up.
				RequestsListElement.this.errorLabel.setVisible(false);
				RequestsListElement.this.warningLabel.setVisible(false);

				// Create the confirmation popup
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
				deleteConfirmationPopup.setTitle("Delete Confirmation");

				HTML message = new HTML(
						"Are you sure you want to delete this dataset file download request ?");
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
						// The dialog closes before the service call, so the outcome is shown only
						// through the error alert or the removed item.
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();

						RequestsListElement.this.downloadService
								.deleteDownloadRequest(
										request.getRequestId(),
										User.currentUser.getEmail(),
										new AsyncCallback<Void>() {
											@Override
											public void onFailure(
													Throwable caught) {
												// Nothing is removed on failure, so the item stays
												// in every list.
												RequestsListElement.this.errorLabel
														.setVisible(true);
												RequestsListElement.this.errorLabel
														.setText("System error deleting download request");
											}

											@Override
											public void onSuccess(Void result) {
												// The panel leaves the screen first, then the map,
												// requests and matchingRequests. Because the request
												// leaves both lists, later searches and redraws
												// never look up its missing map entry. List.remove
												// uses equals and removes only the first equal
												// element.
												RequestsListElement.this.requestsListPanel
														.remove(RequestsListElement.this.requestAccordionMap
																.get(request
																		.getRequestId()));
												RequestsListElement.this.requestAccordionMap
														.remove(request
																.getRequestId());
												// Keep deleted requests out of
												// later filtering and sorting
												RequestsListElement.this.requests
														.remove(request);
												RequestsListElement.this.matchingRequests
														.remove(request);

												// Show label if no requests
												// exist
												if (RequestsListElement.this.requestAccordionMap
														.isEmpty()) {
													RequestsListElement.this.warningLabel
															.setVisible(true);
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

		this.requestsListPanel.add(requestPanel);
		// A later request with the same id replaces this map entry, while both panels stay on
		// screen until the next redraw.
		this.requestAccordionMap.put(request.getRequestId(), requestPanel);
	}

	/**
	 * Re-adds the stored panels in matchingRequests order. Panels outside the matches are detached
	 * but stay in the map for later searches.
	 */
	private void redrawRequestsList() {
		this.requestsListPanel.clear();
		for (DownloadRequest downloadRequest : this.matchingRequests) {
			this.requestsListPanel.add(this.requestAccordionMap
					.get(downloadRequest.getRequestId()));
		}
	}

	private void sortRequestsByDateAscending() {
		// Collections.sort is stable, so requests with equal keys keep their previous relative
		// order. Request dates compare by time, so ascending puts the oldest first.
		Collections.sort(this.matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return dr1.getRequestDate().compareTo(dr2.getRequestDate());
			}
		});
		this.redrawRequestsList();
	}

	private void sortRequestsByDateDescending() {
		Collections.sort(this.matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				// Each descending comparator negates the ascending result.
				return dr1.getRequestDate().compareTo(dr2.getRequestDate())
						* -1;
			}
		});
		this.redrawRequestsList();
	}

	// A null value compares as the empty string.
	private static String lowerOrEmpty(String value) {
		// Lower-casing makes the name and status sorts case-insensitive. For example, the names
		// "beta", null and "Alpha" sort ascending as null, "Alpha", "beta", and in reverse when
		// descending.
		return value == null ? "" : value.toLowerCase();
	}

	private void sortRequestsByNameAscending() {
		Collections.sort(this.matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return lowerOrEmpty(dr1.getRequestName())
						.compareTo(lowerOrEmpty(dr2.getRequestName()));
			}
		});
		this.redrawRequestsList();
	}

	private void sortRequestsByNameDescending() {
		Collections.sort(this.matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return lowerOrEmpty(dr1.getRequestName())
						.compareTo(lowerOrEmpty(dr2.getRequestName())) * -1;
			}
		});
		this.redrawRequestsList();
	}

	private void sortRequestsByStatusAscending() {
		Collections.sort(this.matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				// This compares the status text stored on the request, not the live status fetched
				// when an item is opened.
				return lowerOrEmpty(dr1.getStatus())
						.compareTo(lowerOrEmpty(dr2.getStatus()));
			}
		});
		this.redrawRequestsList();
	}

	private void sortRequestsByStatusDescending() {
		Collections.sort(this.matchingRequests, new Comparator<DownloadRequest>() {
			@Override
			public int compare(DownloadRequest dr1, DownloadRequest dr2) {
				return lowerOrEmpty(dr1.getStatus())
						.compareTo(lowerOrEmpty(dr2.getStatus())) * -1;
			}
		});
		this.redrawRequestsList();
	}

	// Refreshes the whole request element, not only its status.
	private void refreshFileDownloadStatus(final DownloadRequest request,
			final DownloadStatus downloadStatus,
			final AccordionGroup requestAccordionItem) {
		HTML statusHeading = new HTML();
		// The live status is the upper-cased enum name; a null result or null status leaves the
		// status widget empty.
		if (downloadStatus != null && downloadStatus.getStatus() != null) {
			statusHeading
					.setHTML("<span class=\"status\">"
							+ downloadStatus.getStatus().name().toUpperCase()
							+ "</span>");
		}
		statusHeading.addStyleName("float-right");
		statusHeading.addStyleName("statusHeading");

		// Dropping the heading child at index 1 before appending the new status widget keeps one
		// status widget per refresh, as long as index 1 holds the previous one.
		requestAccordionItem.getHeading().remove(1);
		requestAccordionItem.getHeading().add(statusHeading);

		// Set the download request date & name
		String heading = null;
		// This uses the same heading rule as addRequestAccordion; both must stay in step or the
		// heading text changes after the first opening.
		if (request.getRequestName() != null
				&& !request.getRequestName().trim().equals("")) {
			heading = request.getRequestName() + " ("
					+ this.dtf.format(request.getRequestDate()) + ")";
		} else {
			heading = "(" + this.dtf.format(request.getRequestDate()) + ")";
		}
		requestAccordionItem.setHeading(heading);

		requestAccordionItem.setHeading(heading);
		// Clearing removes the loading overlay or the previous RequestElement before the new one
		// is added.
		requestAccordionItem.clear();

		final RequestElement requestElement = new RequestElement(request,
				downloadStatus);
		requestAccordionItem.add(requestElement);

		// Add the "refresh" handler
		RequestElement.RefreshButtonListener refreshButtonListener = new RequestElement.RefreshButtonListener() {
			@Override
			public void onRefresh() {
				RequestsListElement.this.downloadService
						.getRequestStatus(request.getRequestId(),
								User.currentUser.getEmail(),
								new AsyncCallback<DownloadStatus>() {
									@Override
									public void onFailure(Throwable caught) {
										// As on opening, failure shows the request with a null
										// status, and that element gets no refresh listener.
										requestAccordionItem.clear();
										RequestElement requestElement = new RequestElement(
												request, null);
										requestAccordionItem
												.add(requestElement);
									}

									@Override
									public void onSuccess(
											DownloadStatus downloadStatus) {
										RequestsListElement.this
												.refreshFileDownloadStatus(
														request, downloadStatus,
														requestAccordionItem);
									}
								});
			}
		};
		requestElement.setRefreshButtonListener(refreshButtonListener);
	}
}
