/*
 * Builds a client-side panel that lists saved location searches as accordion entries, with a text
 * filter, sort-field and order lists, warning and error alerts, and a delete action on each entry.
 * The constructor creates one wrapper panel per search and stores it in locationSearchAccordionMap
 * under the search id. Filtering and sorting never build new panels: they reorder
 * matchingLocationSearches and rebuild requestsListPanel from the stored panels. Opening an entry
 * asks the location search service for the query status and fills the body with a
 * LocationSearchElement, whose refresh and rename listeners rewrite the heading. Deleting calls
 * the search options service and drops the panel from both the accordion and the map.
 */
package eu.bratavex.espas.gui.client.user.locationsearches;

import com.github.gwtbootstrap.client.ui.Accordion;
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

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.client.SearchOptionsServiceAsync;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.search.results.LocationSearchService;
import eu.bratavex.espas.gui.client.search.results.LocationSearchServiceAsync;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.SearchOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSearchesListElement implements IsWidget{
    
	/**
	 * Root widget returned by asWidget; the constructor sets the order of its children, which is
	 * the order they appear on screen.
	 */
	private FlowPanel contentPanel = new FlowPanel();	
	
	private FlowPanel searchTextBoxPanel = new FlowPanel();
    private TextBox search = new TextBox();
    
    private Alert warningLabel = new Alert();
    private Alert errorLabel = new Alert();
    
    private Form sortByForm = new Form();
    private ListBox sortByList = new ListBox();
    
    private Form orderForm = new Form();
    private ListBox orderTypesList = new ListBox();    
	
    private Accordion requestsListPanel = new Accordion();
    
	/**
	 * The full list given to the constructor. The filter always starts from it, and a successful
	 * delete does not remove entries from it.
	 */
	private List<SearchOptions> locationSearches;
	/**
	 * The subset currently shown, kept in display order. The sort methods reorder it in place, and
	 * the filter handler refills it.
	 */
	private List<SearchOptions> matchingLocationSearches = new ArrayList<SearchOptions>();	
	
	/**
	 * Maps each search id to its wrapper panel, which holds the accordion group and the trash
	 * icon. An id missing from this map means the entry was deleted, and redraw skips it.
	 */
	private Map<String, FlowPanel> locationSearchAccordionMap = new HashMap<String, FlowPanel>();
	
	/**
	 * The same pattern is used for headings and for filter matching, so any fragment of the
	 * timestamp shown in a heading, such as "14:30", matches the entries that show it.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * GWT.create returns the generated asynchronous RPC proxy for each service interface.
	 */
	private LocationSearchServiceAsync locationSearchService = GWT.create(LocationSearchService.class);	
	private SearchOptionsServiceAsync searchOptionsService = GWT.create(SearchOptionsService.class);
	
	public LocationSearchesListElement(final List<SearchOptions> locationSearches) {		
		
		this.locationSearches = locationSearches;
		// A separate copy, so clearing the matches on each filter change leaves the full list
		// intact.
		this.matchingLocationSearches.addAll(locationSearches);
		
		contentPanel.addStyleName("requestsPanel");
		contentPanel.add(searchTextBoxPanel);
		contentPanel.add(sortByForm);
		contentPanel.add(orderForm);
		contentPanel.add(warningLabel);
		contentPanel.add(errorLabel);
		contentPanel.add(requestsListPanel);
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);		
		
		warningLabel.setText("No location searches found");		
		warningLabel.setType(AlertType.WARNING);
		warningLabel.setClose(false);
		warningLabel.setVisible(false);
		
        search.addStyleName("searchTextBox");
        search.setPlaceholder("Filter...");               
        search.setValueChangeHandler(new ValueChangeHandler(){
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				// The match list is rebuilt from scratch on every change, and both alerts are
				// hidden before the new result is shown.
				matchingLocationSearches.clear();
				warningLabel.setVisible(false);
				errorLabel.setVisible(false);
				// Blank or whitespace-only input restores every search. Otherwise the untrimmed
				// input is matched case-insensitively as a substring, so "RUN" matches the status
				// "running", while " foo" with a leading space only matches text that contains
				// that space.
				if((valueChangeEvent.getNewValue() != null) && (!valueChangeEvent.getNewValue().trim().equals("")))
				{					
					for(SearchOptions locationSearch : locationSearches)
					{
						// Searches without a name can match only on date or status. The date is
						// formatted in both branches without a check, so every search is expected
						// to have one.
						if(locationSearch.getName() != null)
						{
							if(locationSearch.getName().toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase()) ||
							(dtf.format(locationSearch.getDate()).toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase())) ||
							((locationSearch.getStatus() != null) && locationSearch.getStatus().toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase())))
							{								
								matchingLocationSearches.add(locationSearch);
							}
						}
						else
						{
							if((dtf.format(locationSearch.getDate()).toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase())) ||
							((locationSearch.getStatus() != null) && locationSearch.getStatus().toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase())))
							{								
								matchingLocationSearches.add(locationSearch);
							}
						}						
					}
					// sort() ends by redrawing through whichever sort method it picks, so the new
					// matches appear in the currently selected order.
					sort();
					redrawLocationSearchesList();
					// The warning is shown only when a non-blank filter matches nothing. The blank
					// branch leaves it hidden.
					if(matchingLocationSearches.size() == 0)
					{
						warningLabel.setVisible(true);
					}					
				}
				else
				{
					matchingLocationSearches.addAll(locationSearches);
					sort();
					redrawLocationSearchesList();				
				}
			}
        });
        
        searchTextBoxPanel.add(search);
        searchTextBoxPanel.addStyleName("searchTextBoxPanel");
        searchTextBoxPanel.addStyleName("inlineBlock");                
		
        // sort() compares the option values (the second argument), not the labels.
        sortByList.addItem("Date", "date");
        sortByList.addItem("Name", "name");
        sortByList.addItem("Status", "status");        
        sortByList.setAlternateSize(AlternateSize.SMALL);
        // A change re-sorts only the current filtered subset, so the active filter stays in
        // effect.
        sortByList.addChangeHandler(new ChangeHandler() {			
			@Override
			public void onChange(ChangeEvent event) {
				sort();		
			}
		});
		sortByForm.setType(FormType.HORIZONTAL);
		sortByForm.add(new FormFieldSet("Sort by", sortByList));
		sortByForm.addStyleName("sortRequestsByForm");
		sortByForm.addStyleName("inlineBlock");
        
        orderTypesList.addItem("Ascending", "ascending");
        orderTypesList.addItem("Descending", "descending");        
        // Since "date" is the first option in sortByList, the list starts sorted by date with the
        // newest entry first.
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
		
		// Every panel is created once, here, in list order. The sort() call below then reorders
		// them for display.
		for(SearchOptions locationSearch : locationSearches)
		{
			addRequestAccordion(locationSearch);
		}
		
		sort();
		
		requestsListPanel.addStyleName("requestsAccordion");
	}
	
	/**
	 * Any sort value other than "date" or "name" falls through to status, and any order value
	 * other than "ascending" sorts descending.
	 */
	private void sort()
	{
		if(sortByList.getValue().equals("date"))
		{
			if(orderTypesList.getValue().equals("ascending"))
			{
				sortRequestsByDateAscending();	
			}			
			else
			{
				sortRequestsByDateDescending();	
			}
		}
		else if(sortByList.getValue().equals("name"))
		{
			if(orderTypesList.getValue().equals("ascending"))
			{
				sortRequestsByNameAscending();	
			}			
			else
			{
				sortRequestsByNameDescending();	
			}
		}		
		else
		{
			if(orderTypesList.getValue().equals("ascending"))
			{
				sortRequestsByStatusAscending();	
			}			
			else
			{
				sortRequestsByStatusDescending();	
			}
		}		
	}
	
	@Override
	public Widget asWidget() {
		return contentPanel;
	}
	
	/**
	 * Builds the wrapper panel for one search and registers it in locationSearchAccordionMap.
	 * Later heading updates remove child 1 of the heading and append a new status widget.
	 */
	private void addRequestAccordion(final SearchOptions locationSearch)
	{
		final AccordionGroup requestAccordionItem = new AccordionGroup();
		requestAccordionItem.addStyleName("inlineBlock");
		
		final HTML statusHeading = new HTML();
		// A null or empty status leaves the status widget blank. Otherwise the status is shown
		// upper-cased.
		if((locationSearch.getStatus() != null) && (!locationSearch.getStatus().equals("")))
		{
			statusHeading.setHTML("<span class=\"status\">" + locationSearch.getStatus().toUpperCase() + "</span>");
		}
		statusHeading.addStyleName("float-right");	
		statusHeading.addStyleName("statusHeading");
		
		requestAccordionItem.getHeading().add(statusHeading);
			
		// The heading is the trimmed name followed by the formatted date in brackets, for example
		// "  Port area " becomes "Port area (…)". A null name gives only the bracketed date.
		String heading = "";	
		if(locationSearch.getName() != null)
		{
			heading = locationSearch.getName().trim() + " (" + dtf.format(locationSearch.getDate()) + ")";			
		}
		else
		{
			heading = "(" + dtf.format(locationSearch.getDate()) + ")";	
		}
		
		requestAccordionItem.setHeading(heading);
		requestAccordionItem.setIcon(IconType.ANGLE_DOWN); 
		// Each time the entry opens, a loader is appended and a fresh status is requested. The
		// body is never reused between openings.
		requestAccordionItem.addShowHandler(new ShowHandler(){
			@Override
			public void onShow(ShowEvent showEvent) {
				requestAccordionItem.setIcon(IconType.ANGLE_UP);
				
				final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
				final FlowPanel accordionInner = new FlowPanel();
				accordionInner.addStyleName("loading");
				accordionInner.add(loadingWheel);		
				
				requestAccordionItem.add(accordionInner);
				
				// The status query uses the search's browse-results query together with its user
				// id.
				locationSearchService.getLocationQueryStatus(locationSearch.getBrowseResults().getQuery(), locationSearch.getUserId(), new AsyncCallback<LocationQueryStatus>() {				
					@Override
					public void onSuccess(
							LocationQueryStatus locationQueryStatusRepeated) {	

						// On success the loader is replaced by a full element, and the refresh and
						// rename listeners are attached.
						refreshLocationSearchStatus(locationSearch, locationQueryStatusRepeated, requestAccordionItem);
					}
					
					@Override
					public void onFailure(Throwable caught) {
						// On failure the loader is cleared and an element is shown without a
						// status (null).
						requestAccordionItem.clear();
						
						final LocationSearchElement locationSearchElement = new LocationSearchElement(locationSearch, null);						
						requestAccordionItem.add(locationSearchElement);
					}
				});
			}});
		
		// Hiding only swaps the icon. The body stays until the next opening appends a loader, and
		// a refresh then clears both.
		requestAccordionItem.addHideHandler(new HideHandler(){
				@Override
				public void onHide(HideEvent hideEvent) {
					requestAccordionItem.setIcon(IconType.ANGLE_DOWN);
				}					
		});
		
		// The delete icon sits beside the accordion in this wrapper. The wrapper, not the
		// accordion group, is what the map stores and what redraw moves around.
		final FlowPanel requestPanel = new FlowPanel();
		requestPanel.add(requestAccordionItem);
		
		IconAnchor deleteRequest = new IconAnchor();
		deleteRequest.setIcon(IconType.TRASH);
		deleteRequest.addStyleName("deleteRequestIcon");
		deleteRequest.addStyleName("inlineBlock");
		deleteRequest.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {	
				// Alerts from an earlier attempt are cleared before a new confirmation is shown.
				errorLabel.setVisible(false);
				warningLabel.setVisible(false);
				
				// A new modal is built for each click. A static backdrop means a click outside
				// does not close it, so the user must pick a button.
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
				deleteConfirmationPopup.setTitle("Delete Confirmation");
				
				final HTML message = new HTML("Are you sure you want to delete this location search ?");
				deleteConfirmationPopup.add(message);
				
				final FlowPanel actionButtons = new FlowPanel();
				actionButtons.addStyleName("confirmationModalButtons");
				final ModalFooter modalFooter = new ModalFooter();
				modalFooter.add(actionButtons);
				deleteConfirmationPopup.add(modalFooter);				
				
				final Button no = new Button("Cancel");
				no.setType(ButtonType.DEFAULT);
			    no.addClickHandler(new ClickHandler() {					
					@Override
					public void onClick(ClickEvent event) {	
						// The modal is both hidden and detached, so repeated clicks do not leave
						// old modals in the page.
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
					}
				});
			    actionButtons.add(no);
			    
			    final Button yes = new Button("Yes, delete it");
				yes.setType(ButtonType.DANGER);
			    yes.addClickHandler(new ClickHandler() {					
					@Override
					public void onClick(ClickEvent event) {	
						// The modal closes before the server answers, so a failed delete is
						// reported only through errorLabel.
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
						
						// The server delete is keyed by the search id, the same key the map uses.
						searchOptionsService.deleteLocationSearchOptions(locationSearch.getId(), new AsyncCallback<Void>() {
							@Override
							public void onFailure(Throwable caught) {	
								errorLabel.setVisible(true);
								errorLabel.setText("System error deleting location search");			
							}
							
							@Override
							public void onSuccess(Void result) {
								// Removing the id from the map as well keeps later filter or sort
								// redraws from adding the panel back.
								requestsListPanel.remove(locationSearchAccordionMap.get(locationSearch.getId()));
								locationSearchAccordionMap.remove(locationSearch.getId());
								
								// The warning depends on the whole map being empty, not on the
								// current filter.
								if(locationSearchAccordionMap.isEmpty())
								{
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
				
		requestsListPanel.add(requestPanel);
		
		locationSearchAccordionMap.put(locationSearch.getId(), requestPanel);
	}
	
	/**
	 * Clears the accordion and re-adds the stored panels in the order of matchingLocationSearches.
	 * Entries whose id has no panel are skipped.
	 */
	private void redrawLocationSearchesList()
	{
		requestsListPanel.clear();
		
		for(SearchOptions locationSearch : matchingLocationSearches)
		{
			FlowPanel requestPanel = locationSearchAccordionMap.get(locationSearch.getId());
			// deleted searches no longer have a panel
			if(requestPanel != null)
			{
				requestsListPanel.add(requestPanel);
			}
		}
	}
	
	private void sortRequestsByDateAscending()
	{
		// Collections.sort is stable, so searches with equal dates keep their relative order.
		// Every sort method redraws when it finishes.
		Collections.sort(matchingLocationSearches, new	Comparator<SearchOptions>(){					
				@Override
				public int compare(SearchOptions so1, SearchOptions so2) {					
					return so1.getDate().compareTo(so2.getDate());						
				}
		});
		redrawLocationSearchesList();
	}
	
	private void sortRequestsByDateDescending()
	{
		Collections.sort(matchingLocationSearches, new	Comparator<SearchOptions>(){					
				@Override
				public int compare(SearchOptions so1, SearchOptions so2) {					
					// Multiplying by -1 reverses the order, so the newest date comes first.
					return so1.getDate().compareTo(so2.getDate()) * -1;						
				}
		});
		redrawLocationSearchesList();
	}
	
	private void sortRequestsByNameAscending()
	{
		Collections.sort(matchingLocationSearches, new	Comparator<SearchOptions>(){					
				@Override
				public int compare(SearchOptions so1, SearchOptions so2) {					
					// A null name counts as an empty string and names compare lower-cased. For
					// example, "beta", null and "Alpha" sort ascending as null, "Alpha", "beta".
					String name1 = "";
					String name2 = "";
					if(so1.getName() != null)
					{
						name1 = so1.getName().toLowerCase();
					}
					if(so2.getName() != null)
					{
						name2 = so2.getName().toLowerCase();
					}					
					return name1.compareTo(name2);						
				}
		});
		redrawLocationSearchesList();
	}
	
	private void sortRequestsByNameDescending()
	{
		Collections.sort(matchingLocationSearches, new	Comparator<SearchOptions>(){					
				@Override
				public int compare(SearchOptions so1, SearchOptions so2) {					
					String name1 = "";
					String name2 = "";
					if(so1.getName() != null)
					{
						name1 = so1.getName().toLowerCase();
					}
					if(so2.getName() != null)
					{
						name2 = so2.getName().toLowerCase();
					}					
					// The same keys as the ascending sort, negated, so null names come last.
					return name1.compareTo(name2) * -1;						
				}
		});
		redrawLocationSearchesList();
	}
	
	private void sortRequestsByStatusAscending()
	{
		Collections.sort(matchingLocationSearches, new	Comparator<SearchOptions>(){					
				@Override
				public int compare(SearchOptions so1, SearchOptions so2) {					
					// A null status counts as an empty string and statuses compare lower-cased, so
					// a missing status sorts first when ascending.
					return (so1.getStatus() == null ? "" : so1.getStatus()).toLowerCase().compareTo((so2.getStatus() == null ? "" : so2.getStatus()).toLowerCase());						
				}
		});
		redrawLocationSearchesList();
	}
	
	private void sortRequestsByStatusDescending()
	{
		Collections.sort(matchingLocationSearches, new	Comparator<SearchOptions>(){					
				@Override
				public int compare(SearchOptions so1, SearchOptions so2) {					
					// Negated form of the ascending status comparison, so a missing status sorts
					// last.
					return (so1.getStatus() == null ? "" : so1.getStatus()).toLowerCase().compareTo((so2.getStatus() == null ? "" : so2.getStatus()).toLowerCase()) * -1;						
				}
		});
		redrawLocationSearchesList();
	}
	
	/**
	 * Redraws one entry from a server status and is re-entered on every refresh. Each call builds
	 * a new element and attaches new listeners to it.
	 */
	private void refreshLocationSearchStatus(final SearchOptions locationSearch, final LocationQueryStatus locationQueryStatus, final AccordionGroup requestAccordionItem)
	{
		final HTML statusHeading = new HTML();
		// The status is taken from the spatial query status and, unlike the status set at
		// creation, is shown without upper-casing.
		if(locationQueryStatus.getSpatialQueryStatus().getStatus() != null)
		{
			statusHeading.setHTML("<span class=\"status\">" + locationQueryStatus.getSpatialQueryStatus().getStatus() + "</span>");
		}
		statusHeading.addStyleName("float-right");			
		statusHeading.addStyleName("statusHeading");
		
		// Replaces the status widget in the heading instead of adding a second one next to it.
		requestAccordionItem.getHeading().remove(1);
		requestAccordionItem.getHeading().add(statusHeading);
		
		String heading = "";	
		if(locationSearch.getName() != null)
		{
			heading = locationSearch.getName().trim() + " (" + dtf.format(locationSearch.getDate()) + ")";			
		}
		else
		{
			heading = "(" + dtf.format(locationSearch.getDate()) + ")";	
		}	
		
		requestAccordionItem.setHeading(heading);
		
		// Clearing removes both the loader and any element from an earlier refresh before the new
		// one is added.
		requestAccordionItem.clear();
		final LocationSearchElement locationSearchElement = new LocationSearchElement(locationSearch, locationQueryStatus);
		requestAccordionItem.add(locationSearchElement);
					
		LocationSearchElement.RefreshButtonListener refreshButtonListener = new LocationSearchElement.RefreshButtonListener(){
			@Override
			public void onRefresh() {
				// Requests the status again with the same query and user id, and on success calls
				// this method again.
				locationSearchService.getLocationQueryStatus(locationSearch.getBrowseResults().getQuery(), locationSearch.getUserId(), new AsyncCallback<LocationQueryStatus>() {				
					@Override
					public void onSuccess(
							LocationQueryStatus locationQueryStatusRepeated) {

						refreshLocationSearchStatus(locationSearch, locationQueryStatusRepeated, requestAccordionItem);
					}
					
					@Override
					public void onFailure(Throwable caught) {
						// On failure the entry falls back to an element without a status, and no
						// listeners are attached to it.
						requestAccordionItem.clear();
						
						LocationSearchElement locationSearchElement = new LocationSearchElement(locationSearch, null);						
						requestAccordionItem.add(locationSearchElement);
					}
				});
			}
		};
		
		locationSearchElement.setRefreshButtonListener(refreshButtonListener);
		
		// A rename rewrites the heading with the new name, but takes the status from the stored
		// search, upper-cased, not from the server status shown above.
		LocationSearchElement.LocationSearchRenamedListener locationSearchRenamedListener = new LocationSearchElement.LocationSearchRenamedListener(){
			@Override
			public void onRename(String name) {				
				final HTML statusHeading = new HTML();
				if((locationSearch.getStatus() != null) && (!locationSearch.getStatus().equals("")))
				{
					statusHeading.setHTML("<span class=\"status\">" + locationSearch.getStatus().toUpperCase() + "</span>");
				}
				statusHeading.addStyleName("float-right");	
				statusHeading.addStyleName("statusHeading");
				
				requestAccordionItem.getHeading().remove(1);
				requestAccordionItem.getHeading().add(statusHeading);
					
				String heading = "";	
				// A null name gives only the bracketed date, the same rule the heading followed
				// when the entry was created.
				if(name != null)
				{
					heading = name.trim() + " (" + dtf.format(locationSearch.getDate()) + ")";			
				}
				else
				{
					heading = "(" + dtf.format(locationSearch.getDate()) + ")";	
				}
				
				requestAccordionItem.setHeading(heading);
				
				// The element's loader is removed once the heading shows the new name.
				locationSearchElement.removeLoader();
			}
		};
		
		locationSearchElement.setLocationSearchRenamedListener(locationSearchRenamedListener);	
	}
	
}
