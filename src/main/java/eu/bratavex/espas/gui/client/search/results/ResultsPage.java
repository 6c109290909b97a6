/*
 * Singleton results page that lays out a title, an error alert and a content panel holding the
 * refine sidebar beside a summary column of SummaryElement and
 * ObservationCollectionStatisticsElement. updateOptions starts an unrefined browse from the
 * current Chronology query and shows a loading state. SearchManager later calls
 * displayBrowseResults or displayErrorMessage, which redraw or report and then remove the loading
 * state. load draws already obtained results without a service call. The stored BrowseResults is
 * what RefineElement and ObservationCollectionStatisticsElement read when building their next
 * requests.
 */
package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.search.form.Chronology;
import eu.bratavex.espas.gui.client.search.form.Constraint;
import eu.bratavex.espas.gui.client.search.form.Page;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;

import java.util.ArrayList;

public class ResultsPage extends Page implements BrowseCallback {

	private static ResultsPage instance = null;

	private FlowPanel resultsPagePanel = new FlowPanel();

	private HTML resultsPageTitle = new HTML("<h3>Results</h3>");
	
	private Label resultsTitle = new Label();

	private Alert errorLabel = new Alert();
	
	/**
	 * One loading widget is shared by both dimming pairs; since a GWT widget has only one parent,
	 * adding it to one panel takes it out of the other.
	 */
	private HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
	
	private FlowPanel contentPanel = new FlowPanel();

	private FlowPanel resultsSummary = new FlowPanel();
	
	private Refines refines;

	private SummaryElement summaryElement;
	
	private ObservationCollectionStatisticsElement observationCollectionStatisticsElement;

	/**
	 * Null until load or displayBrowseResults runs; drawBrowseResults and the elements it builds
	 * need it set.
	 */
	private BrowseResults browseResults;

	private ESPASConstants espasConstants = (ESPASConstants) GWT.create(ESPASConstants.class);
	
	private ResultsPage() {
		errorLabel.addStyleName("alertLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setHeading("Error! ");
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		resultsSummary.addStyleName("inlineBlock");
		resultsSummary.addStyleName("resultsSummary");
	}

	public static final ResultsPage getInstance() {
		if (instance == null)
			instance = new ResultsPage();
		return instance;
	}

	@Override
	public Constraint getConstraint() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Button getClearButton() {
		return null;
	}

	@Override
	public Widget asWidget() {
		return resultsPagePanel;
	}

	public BrowseResults getBrowseResults() {
		return browseResults;
	}
	
	/**
	 * Rebuilds both columns from the stored results. The statistics element is created last and
	 * reads browseResults through getInstance, so the field must be assigned before this runs.
	 */
	public void drawBrowseResults() {
		// Clearing also detaches the loading widget, but the loading-big style stays until the
		// matching unDim call.
		this.contentPanel.clear();
		this.resultsSummary.clear();
		this.refines = new Refines(browseResults.getBrowseCategories());
		this.refines.asWidget().addStyleName("inlineBlock");
		this.contentPanel.add(refines);
		this.contentPanel.add(resultsSummary);
		
		summaryElement = new SummaryElement(browseResults);
		resultsSummary.add(summaryElement.asWidget());
		
		observationCollectionStatisticsElement = new ObservationCollectionStatisticsElement();
		resultsSummary.add(observationCollectionStatisticsElement.asWidget());
	}


	public void clear() {

	}

	/**
	 * Resets the page frame, then dims the content and fires the browse; this initial browse sends
	 * an empty refine list and no date range.
	 */
	public void updateOptions() {
		resultsPagePanel.clear();
		contentPanel.clear();
		resultsSummary.clear();

		errorLabel.setVisible(false);

		resultsPagePanel.add(resultsPageTitle);
		resultsPagePanel.add(resultsTitle);
		resultsPagePanel.add(errorLabel);
		resultsPagePanel.add(contentPanel);

		resultsTitle.setText(espasConstants.resultsInfoLabel());
		resultsTitle.addStyleName("resultsTitleLabel");

		this.dimBrowseResults();
		
		QueryOptions queryOptions = Chronology.getInstance().createSearchQuery();
		Query searchQuery = new Query(queryOptions);
		
		SearchManager.getInstance().browse(searchQuery, new ArrayList<RefineOption>(), null, this);
	}

	/**
	 * Like updateOptions, but draws the given results at once, so no dimming or callback is
	 * involved.
	 */
	public void load(BrowseResults browseResults) {
		this.browseResults = browseResults;
		resultsPagePanel.clear();
		contentPanel.clear();
		resultsSummary.clear();

		errorLabel.setVisible(false);

		resultsPagePanel.add(resultsPageTitle);
		resultsPagePanel.add(resultsTitle);
		resultsPagePanel.add(errorLabel);
		resultsPagePanel.add(contentPanel);

		resultsTitle.setText(espasConstants.resultsInfoLabel());
		resultsTitle.addStyleName("resultsTitleLabel");
	
		
		this.drawBrowseResults();
	}

	@Override
	public void displayBrowseResults(BrowseResults browseResults) {
		this.browseResults = browseResults;
		this.drawBrowseResults();
		
		// Both panels are undimmed because the browse may have been started by updateOptions,
		// which dims the content, or by a refine click, which dims the summary.
		this.unDimBrowseResults();
		this.unDimResultsSummary();
	}

	@Override
	public void displayErrorMessage(String message) {
		// Both columns are emptied so the error alert stands alone under the title.
		contentPanel.clear();
		resultsSummary.clear();
		this.unDimBrowseResults();
		this.unDimResultsSummary();
		errorLabel.setText(message);
		errorLabel.setVisible(true);
	}
	
	public void dimBrowseResults() {
		contentPanel.addStyleName("loading-big");
		contentPanel.add(loadingWheel);
	}
	
	public void unDimBrowseResults() {
		contentPanel.removeStyleName("loading-big");
		contentPanel.remove(loadingWheel);
	}
	
	public void dimResultsSummary() {
		resultsSummary.addStyleName("loading-big");
		resultsSummary.add(loadingWheel);
	}
	
	public void unDimResultsSummary() {
		resultsSummary.removeStyleName("loading-big");
		resultsSummary.remove(loadingWheel);
	}	
	
}
