/*
 * Shows one observation collection's search results as a paged table with a description label, an
 * error alert and a loading overlay. The constructor sets up these widgets and the pager, then
 * calls drawResults to render the first page. Each arrow click asks LocationSearchManager for the
 * next or previous page, using the browse page's query, a fixed list of refine options and the
 * optional date range. On success the callback replaces the stored searchResults and calls
 * drawResults again; on failure it shows the error message. That stored searchResults is the state
 * the click handlers and drawResults share.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Column;
import com.github.gwtbootstrap.client.ui.Container;
import com.github.gwtbootstrap.client.ui.FluidRow;
import com.github.gwtbootstrap.client.ui.Pager;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.IconPosition;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchResults;
import eu.bratavex.espas.gui.shared.Segment;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchResultsElement implements IsWidget { 
	
	private FlowPanel searchResultsElement;
	
	private FlowPanel resultsPanel;
	private Alert errorLabel;
	private HTML loadingWheel;
	private Label observationCollectionDescription;
	
	private FlowPanel results;
	private Pager resultsPager;
	private Label pageNumber;
		
	/**
	 * Holds the page being shown. Its current page number drives both arrow directions, and each
	 * successful callback replaces it.
	 */
	private SearchResults searchResults;
	
	public LocationSearchResultsElement(SearchResults searchResults, ObservationCollection observationCollection) {
		this.searchResultsElement = new FlowPanel();
		
		this.resultsPanel = new FlowPanel();
		this.errorLabel = new Alert();
		// Loading overlay markup. It is added to resultsPanel while a page request is pending and
		// removed when either callback runs.
		this.loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
		this.observationCollectionDescription = new Label();
		
		this.results = new FlowPanel();
		// The arrows get empty text here and are given icons below.
		this.resultsPager = new Pager("", "");
		this.pageNumber = new Label();
		this.searchResults = searchResults;
		
		this.errorLabel.addStyleName("alertLabel");
		this.errorLabel.setType(AlertType.ERROR);
		this.errorLabel.setHeading("Error! ");
		this.errorLabel.setVisible(false);
		this.errorLabel.setClose(false);
		
		this.observationCollectionDescription.setText(observationCollection.getDescription());
		this.observationCollectionDescription.addStyleName("searchResultsLabel");
		this.searchResultsElement.add(this.observationCollectionDescription);
		
		this.resultsPager.addStyleName("searchResultsPager");
		this.resultsPager.setAligned(true);
		this.resultsPager.setArrows(true);
		this.resultsPager.getLeft().setIcon(IconType.LONG_ARROW_LEFT);
		this.resultsPager.getRight().setIcon(IconType.LONG_ARROW_RIGHT);
		this.resultsPager.getRight().setIconPosition(IconPosition.RIGHT);
		
		// Takes the last refine option of the initial results as the collection option. An empty
		// option list would make get(-1) throw.
		RefineOption observationCollectionOption = searchResults.getRefineOptions().get(searchResults.getRefineOptions().size() - 1);
		// This list is built once here and captured by both click handlers. It holds the browse
		// page's refine options as they were at construction, plus the collection option, so every
		// page request sends the same filters.
		final List<RefineOption> refineOptions = new ArrayList<RefineOption>();
		refineOptions.addAll(LocationResultsPage.getInstance().getBrowseResults().getRefineOptions());
		refineOptions.add(observationCollectionOption);
		
		this.resultsPager.getLeft().addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Hides any earlier error and shows the overlay before the asynchronous request
				// starts.
				errorLabel.setVisible(false);
				resultsPanel.addStyleName("loading");
				resultsPanel.add(loadingWheel);
				
				BrowseResults browseResults = LocationResultsPage.getInstance().getBrowseResults();
				
				if (browseResults.getDoubleDateRange() != null) {
				
					// Requests the previous page, for example page 2 when page 3 is shown.
					// drawResults disables this arrow on page 1, so page 0 cannot be requested.
					LocationSearchManager.getInstance().search(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), LocationSearchResultsElement.this.searchResults.getCurrentPage() - 1, new SearchCallback() {
	
						@Override
						public void displaySearchResults(SearchResults searchResults) {
							// The field is replaced before drawResults runs, because drawResults
							// reads it for the arrow state, the page label and the rows.
							LocationSearchResultsElement.this.searchResults = searchResults; 								
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							drawResults();
						}
	
						@Override
						public void displayErrorMessage(String errorMessage) {
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							// The stored results are left unchanged, so the page already on screen
							// stays visible under the error.
							errorLabel.setText(errorMessage);
							errorLabel.setVisible(true);
						} 					
					});
				} else {
					// Same request when the browse page has no date range; null is passed as the
					// custom range.
					LocationSearchManager.getInstance().search(browseResults.getQuery(), refineOptions, null, LocationSearchResultsElement.this.searchResults.getCurrentPage() - 1, new SearchCallback() {
						
						@Override
						public void displaySearchResults(SearchResults searchResults) {
							LocationSearchResultsElement.this.searchResults = searchResults; 								
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							drawResults();
						}
	
						@Override
						public void displayErrorMessage(String errorMessage) {
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							errorLabel.setText(errorMessage);
							errorLabel.setVisible(true);					
						} 					
					});
				}
			}
			
		});
		
		this.resultsPager.getRight().addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				resultsPanel.addStyleName("loading");
				resultsPanel.add(loadingWheel);
				
				BrowseResults browseResults = LocationResultsPage.getInstance().getBrowseResults();
				
				if (browseResults.getDoubleDateRange() != null) {
				
					// Requests the next page, for example page 3 of 5 when page 2 is shown.
					// drawResults disables this arrow on the last page.
					LocationSearchManager.getInstance().search(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), LocationSearchResultsElement.this.searchResults.getCurrentPage() + 1, new SearchCallback() {
	
						@Override
						public void displaySearchResults(SearchResults searchResults) {
							LocationSearchResultsElement.this.searchResults = searchResults; 								
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							drawResults();
						}
	
						@Override
						public void displayErrorMessage(String errorMessage) {
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							errorLabel.setText(errorMessage);
							errorLabel.setVisible(true);
						} 					
					});
				} else {
					LocationSearchManager.getInstance().search(browseResults.getQuery(), refineOptions, null, LocationSearchResultsElement.this.searchResults.getCurrentPage() + 1, new SearchCallback() {
						
						@Override
						public void displaySearchResults(SearchResults searchResults) {
							LocationSearchResultsElement.this.searchResults = searchResults; 								
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							drawResults();
						}
	
						@Override
						public void displayErrorMessage(String errorMessage) {
							resultsPanel.removeStyleName("loading");
							resultsPanel.remove(loadingWheel);
							
							errorLabel.setText(errorMessage);
							errorLabel.setVisible(true);					
						} 					
					});
				}
			}
			
		});
		
		this.drawResults();		
	}
	
	@Override
	public Widget asWidget() {		
		// Everything this class draws, including every redraw, lives inside this outer panel.
		return this.searchResultsElement;
	}	
	
	private void drawResults() {
		// These widgets are re-added on every draw. GWT removes a widget from its current parent
		// before adding it, so they are moved to the end rather than duplicated.
		this.searchResultsElement.add(this.errorLabel);
		this.searchResultsElement.add(this.resultsPanel);
		
		// Clearing removes the previous pager, page label and table so that each draw rebuilds
		// them from the current searchResults.
		this.results.clear();
		this.resultsPanel.add(this.results);
		
        // Only the first page disables the back arrow and only the last page disables the forward
        // arrow. With page 1 of 1 both arrows are disabled.
        if (searchResults.getCurrentPage() == 1) {
        	this.resultsPager.getLeft().setDisabled(true);
        } else {
        	this.resultsPager.getLeft().setDisabled(false);
        }
        
        if (searchResults.getCurrentPage() == searchResults.getTotalPages()) {
        	this.resultsPager.getRight().setDisabled(true);
        } else {
        	this.resultsPager.getRight().setDisabled(false);
        }
        
        this.results.add(this.resultsPager);
        
        // For example, this reads "page 2 of 5".
        this.pageNumber.setText("page " + this.searchResults.getCurrentPage() + " of " + this.searchResults.getTotalPages());
        this.pageNumber.addStyleName("searchResultsPageLabel");
        this.results.add(this.pageNumber);
                
        Container observationsTable = new Container();
        observationsTable.addStyleName("resultsTable");
        
        FluidRow header = new FluidRow();
        header.addStyleName("headerRow");
        
        // Widths 7 and 5 fill the 12-unit grid. The data rows use the same widths so their cells
        // line up under the headers.
        Column dateHeader = new Column(7);
        dateHeader.add(new HTML("Date"));
        header.add(dateHeader);
        
        Column productsHeader = new Column(5);
        productsHeader.add(new HTML("Product(s)"));
        header.add(productsHeader);
        
        observationsTable.add(header);
        
        for (ResultObservation resultObservation: this.searchResults.getResults()) {
        	 FluidRow row = new FluidRow();
        	 row.addStyleName("tableRow");
        	 
        	 Column dateColumn = new Column(7);
        	 // The date cell shows the start date alone, or "start - end" when an end date exists.
        	 // The text is escaped so result data is not read as HTML.
        	 String date = resultObservation.getFromDateAsString();
        	 if (resultObservation.getToDateAsString() != null) {
        		 date = date + " - " + resultObservation.getToDateAsString();
        	 }
 			 dateColumn.add(new HTML(SafeHtmlUtils.fromString(date)));
        	 row.add(dateColumn);
        	 
        	 Column productColumn = new Column(5);

        	 // Adds one escaped line per segment in the form "name (type)". An observation with no
        	 // segments gets an empty product cell.
        	 for (Segment segment : resultObservation.getSegments()) {
        		 FluidRow segmentRow = new FluidRow();
        		 segmentRow.add(new HTML(SafeHtmlUtils.fromString(segment.getSegmentName() + " (" + segment.getSegmentType() +")")));
        		 productColumn.add(segmentRow);
        	 }
        	 row.add(productColumn);
        	 
        	 observationsTable.add(row);
        }
        
        // The table goes in last, below the pager and the page label.
        this.results.add(observationsTable);
	} 
}
