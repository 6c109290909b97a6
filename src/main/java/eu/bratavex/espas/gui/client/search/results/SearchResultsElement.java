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

/**
 * The search results element used to display the search results.  
 *
 */
public class SearchResultsElement implements IsWidget {
	
	/**
	 * Root widget returned by asWidget(). It holds the collection description first and the
	 * results panel after it.
	 */
	private FlowPanel searchResultsElement = new FlowPanel();
	private FlowPanel resultsPanel = new FlowPanel();
	private Alert errorLabel = new Alert();
	private Label observationCollectionDescription = new Label();
	private FlowPanel results = new FlowPanel();
	/**
	 * The pager labels are empty because the arrows show icons instead of text. Both arrows also
	 * trigger a new page search.
	 */
	private Pager resultsPager = new Pager("", "");
	private Label pageNumber = new Label();
	private SearchResults searchResults;
	
	/**
	 * Constructor for SearchResultsElement.
	 * @param searchResults
	 * 		The SearchResults object containing the search results.
	 * @param observationCollection
	 * 		An Observation Collection.
	 */
	public SearchResultsElement(SearchResults searchResults, ObservationCollection observationCollection) {
		
		// This is replaced by every successful page response. The pager handlers always compute
		// the next or previous page number from this latest value.
		this.searchResults = searchResults;
		
		//Setup error label
		errorLabel.addStyleName("alertLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setHeading("Error! ");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		//Set description of observation collection
		observationCollectionDescription.setText(observationCollection.getDescription());
		observationCollectionDescription.addStyleName("searchResultsLabel");

		//Add description of observation collection to widgets
		searchResultsElement.add(observationCollectionDescription);
		searchResultsElement.add(resultsPanel);
		resultsPanel.add(errorLabel);
		
		//Setup pager
		resultsPager.addStyleName("searchResultsPager");
		resultsPager.setAligned(true);
		resultsPager.setArrows(true);
		resultsPager.getLeft().setIcon(IconType.LONG_ARROW_LEFT);
		resultsPager.getRight().setIcon(IconType.LONG_ARROW_RIGHT);
		resultsPager.getRight().setIconPosition(IconPosition.RIGHT);
		
		//Add the observation collection refinement option to the list of refinement options
		//The observation collection refinement option is the last one in the search results object
		RefineOption observationCollectionOption = searchResults.getRefineOptions().get(searchResults.getRefineOptions().size() - 1);
		// This copy is built once, here, and captured by both pager handlers. Refine options
		// changed on the results page after this element was built do not reach paging requests.
		final List<RefineOption> refineOptions = new ArrayList<RefineOption>();
		refineOptions.addAll(ResultsPage.getInstance().getBrowseResults().getRefineOptions());
		refineOptions.add(observationCollectionOption);
		
		//Add handler for left pager
		resultsPager.getLeft().addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				
				//Show loading wheel
				final HTML loadingWheel = new HTML("<div class=\"loader\"></div>" +
						"<div class=\"whiteFilm\"></div>");
				//Set error label as invisible to hide previous messages
				errorLabel.setVisible(false);
				//Set "loading" style to the search results panel
				resultsPanel.addStyleName("loading");
				//Add loading wheel
				resultsPanel.add(loadingWheel);
				
				//Get date range
				final BrowseResults browseResults = ResultsPage.getInstance().getBrowseResults();
				// The date range is read again on every click, so paging uses the range selected
				// now. A null double date range means the search runs with no date filter.
				if(browseResults.getDoubleDateRange() != null) {
					
					//Perform requested search with previous page
					SearchManager.getInstance().search(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), SearchResultsElement.this.searchResults.getCurrentPage() - 1, new SearchCallback() {

						@Override
						public void displaySearchResults(
								SearchResults searchResults) {
							
							// The stored results are replaced before drawResults(), so the pager
							// state and page label reflect the page just loaded.
							SearchResultsElement.this.searchResults = searchResults;
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Draw the results
							drawResults();
							
						}

						// On failure the stored results are left unchanged. The current page and
						// its rows stay on screen beneath the error.
						@Override
						public void displayErrorMessage(String message) {
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Show the error label
							errorLabel.setText(message);
							errorLabel.setVisible(true);
							
						}
						
					});
					
				} else {
					
					//Perform requested search with previous page and without date range
					SearchManager.getInstance().search(browseResults.getQuery(), refineOptions, null, SearchResultsElement.this.searchResults.getCurrentPage() - 1, new SearchCallback() {

						@Override
						public void displaySearchResults(
								SearchResults searchResults) {
							
							SearchResultsElement.this.searchResults = searchResults;
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Draw the results
							drawResults();
							
						}

						@Override
						public void displayErrorMessage(String message) {
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Show the error label
							errorLabel.setText(message);
							errorLabel.setVisible(true);
							
						}
						
					});
					
				}
			
			}
		});
		
		//Add handler for right pager
		resultsPager.getRight().addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				
				//Show loading wheel
				final HTML loadingWheel = new HTML("<div class=\"loader\"></div>" +
						"<div class=\"whiteFilm\"></div>");
				//Set error label as invisible to hide previous messages
				errorLabel.setVisible(false);
				//Set "loading" style to the search results panel
				resultsPanel.addStyleName("loading");
				//Add loading wheel
				resultsPanel.add(loadingWheel);
				
				//Get date range
				final BrowseResults browseResults = ResultsPage.getInstance().getBrowseResults();
				// Same date range handling as the left pager.
				if(browseResults.getDoubleDateRange() != null) {
					
					//Perform requested search with next page
					SearchManager.getInstance().search(browseResults.getQuery(), refineOptions, browseResults.getDoubleDateRange().getSelectedDateRange(), SearchResultsElement.this.searchResults.getCurrentPage() + 1, new SearchCallback() {

						@Override
						public void displaySearchResults(
								SearchResults searchResults) {
							
							SearchResultsElement.this.searchResults = searchResults;
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Draw the results
							drawResults();
							
						}

						@Override
						public void displayErrorMessage(String message) {
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Show the error label
							errorLabel.setText(message);
							errorLabel.setVisible(true);
							
						}
						
					});
					
				} else {
					
					//Perform requested search with next page and without date range
					SearchManager.getInstance().search(browseResults.getQuery(), refineOptions, null, SearchResultsElement.this.searchResults.getCurrentPage() + 1, new SearchCallback() {

						@Override
						public void displaySearchResults(
								SearchResults searchResults) {
							
							SearchResultsElement.this.searchResults = searchResults;
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Draw the results
							drawResults();
							
						}

						@Override
						public void displayErrorMessage(String message) {
							//Remove the "loading" style
							resultsPanel.removeStyleName("loading");
							//Hide loading wheel and remove it from DOM
							resultsPanel.remove(loadingWheel);
							//Show the error label
							errorLabel.setText(message);
							errorLabel.setVisible(true);							
						}						
					});					
				}				
			}
		});
		
		//Draw results
		drawResults();
		
	}

	@Override
	public Widget asWidget() {
		return searchResultsElement;
	}
	
	/**
	 * Draws the observation collection and search results in DOM.
	 */
	private void drawResults() {
		
		//Clear results
		results.clear();
		// Adding a widget that already has a parent detaches it first. Repeated draws therefore
		// keep a single results panel, moved to the end.
		resultsPanel.add(results);
		
		//Update pager
		if(searchResults.getCurrentPage() == 1) {
			resultsPager.getLeft().setDisabled(true);
		} else {
			resultsPager.getLeft().setDisabled(false);
		}
		
		// With a single page, both this and the left button end up disabled.
		if(searchResults.getCurrentPage() == searchResults.getTotalPages()) {
			resultsPager.getRight().setDisabled(true);
		} else {
			resultsPager.getRight().setDisabled(false);
		}
		
		//Add pager to results
		results.add(resultsPager);
		
		//Create the label showing which page is currently viewed
		pageNumber.setText("page " + searchResults.getCurrentPage() + " of " + searchResults.getTotalPages());
		pageNumber.addStyleName("searchResultsPageLabel");
		results.add(pageNumber);
		
		//Add header row to the results
		Container observationsTable = new Container();
		observationsTable.addStyleName("resultsTable");
		FluidRow header = new FluidRow();
		header.addStyleName("headerRow");
		// The spans 7 and 5 fill the 12-column grid. Data rows below must use the same spans to
		// line up with the header.
		Column dateHeader = new Column(7);
		dateHeader.add(new HTML("Date"));
		header.add(dateHeader);
		Column productsHeader = new Column(5);
		productsHeader.add(new HTML("Product(s)"));
		header.add(productsHeader);
		observationsTable.add(header);
		
		//Add all observations to the results
		for(ResultObservation resultObservation : searchResults.getResults()) {
			
			//Build row
			FluidRow row = new FluidRow();
			row.addStyleName("tableRow");
			
			//Set date
			Column dateColumn = new Column(7);
			String date = resultObservation.getFromDateAsString(); 
			// A null end date shows the start date alone. Otherwise the text reads "from - to".
			if(resultObservation.getToDateAsString() != null) {
				date += " - " + resultObservation.getToDateAsString();
			}
			dateColumn.add(new HTML(date));
			row.add(dateColumn);
			
			//Add products
			Column productColumn = new Column(5);
			// Each segment gets its own line. An observation with no segments leaves the column
			// empty.
			for(Segment segment : resultObservation.getSegments()) {
				FluidRow segmentRow = new FluidRow();
				// Name and type are escaped, so the HTML widget shows them as plain text.
				segmentRow.add(new HTML(SafeHtmlUtils.htmlEscape(segment.getSegmentName() + " (" + segment.getSegmentType() + ")")));
				productColumn.add(segmentRow);
			}
			row.add(productColumn);
			
			//Add row to table
			observationsTable.add(row);
			
		}
		
		//Add table to the results
		results.add(observationsTable);
		
	}

}
