package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.ThumbnailLink;
import com.github.gwtbootstrap.client.ui.Thumbnails;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.resources.ButtonSize;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.client.search.form.location.TimeLocationForm;
import eu.bratavex.espas.gui.client.search.results.LocationResultsPage;
import eu.bratavex.espas.gui.client.search.results.ResultsPage;

/** Workflow Manager.
 * @see WorkflowManager
 */
public class WorkflowManagerImpl implements WorkflowManager
{
	//Singleton instance
	private static WorkflowManagerImpl instance = null;
	/** Main panel.*/
	private FlowPanel workflowPanel = new FlowPanel();
	/** Thumbnails panel. */
	private FlowPanel thumbnailsPanel = new FlowPanel();
	/** Thumbnails */
	private Thumbnails thumbnails = new Thumbnails();
	//Thumbnails are the actual tabs
	/** "Time Period" search tab */
	private ThumbnailLink timePeriod = new ThumbnailLink();
	//image for "Time Period" tab
	/** "Time Period" tab image when enabled. */
	private HTML timePeriodImage = new HTML("<img src=\"imgs/HiRes_time_period_40.png\" width=\"40\" height=\"40\">" +
			"<label>Time Period</label>");
	/** "Time Period" tab image when disabled. */
	private HTML timePeriodImageDisabled = new HTML("<img src=\"imgs/HiRes_time_period_40_disabled.png\" width=\"40\" height=\"40\">" +
			"<label>Time Period</label>");
	/** "Assets" search tab. */
	private ThumbnailLink assets = new ThumbnailLink();
	//image for "Assets" tab
	/** "Assets" tab image when enabled. */
	private HTML assetsImage = new HTML("<img src=\"imgs/HiRes_assets_40.png\" width=\"40\" height=\"40\">" +
			"<label>Assets</label>");
	/** "Assets" tab image when disabled. */
	private HTML assetsImageDisabled = new HTML("<img src=\"imgs/HiRes_assets_40_disabled.png\" width=\"40\" height=\"40\">" +
	"<label>Assets</label>");
	/** "Observed Properties" search tab */
	private ThumbnailLink observedProperties = new ThumbnailLink();
	//image for "Observed Properties" tab
	/** "Observed Properties" tab image when enabled. */
	private HTML observedPropertiesImage = new HTML("<img src=\"imgs/HiRes_observed_properties_40.png\" width=\"43\" height=\"40\">" +
	"<label>Observed Properties</label>");
	/** "Observed Properties" tab image when disabled. */
	private HTML observedPropertiesImageDisabled = new HTML("<img src=\"imgs/HiRes_observed_properties_40_disabled.png\" width=\"43\" height=\"40\">" +
	"<label>Observed Properties</label>");
	/** "Observation Collections" search tab. */
	private ThumbnailLink observationCollections = new ThumbnailLink();
	//image for "Observation Collections" tab
	/** "Observation Collection" tab image when enabled. */
	private HTML observationCollectionsImage = new HTML("<img src=\"imgs/HiRes_obs_collection_40.png\" width=\"40\" height=\"40\">" +
	"<label>Observation Collections</label>");
	/** "Observation Collection" tab image when disabled. */
	private HTML observationCollectionsImageDisabled = new HTML("<img src=\"imgs/HiRes_obs_collection_40_disabled.png\" width=\"40\" height=\"40\">" +
	"<label>Observation Collections</label>");
	/** Buttons group for navigating through progressive search filters. */
	private ButtonGroup backAndSubmitProgressiveSearch = new ButtonGroup();
	/** Button for navigating back through progressive search filters. */
	private Button backProgressiveSearch = new Button();
	/** Button for submitting the progressive search. */
	private Button submitProgressiveSearch = new Button();
	/** Buttons group for navigating back through the spatio temporal search stages.*/
	private ButtonGroup backAndSubmitSpatialTemporalSearch = new ButtonGroup();
	/** Button for navigating back through the spatio temporal search stages. */
	private Button backSpatialTemporalSearch = new Button();
	/** Button for submitting the spatio temporal search. */
	private Button submitSpatialTemporalSearch = new Button();
	/** Inner button group.*/
	private FlowPanel startNewSearchButtonGroup = new FlowPanel();
	/** Button for starting a new search. */
	private Button startNewSearch = new Button();
	/** Divider between "Start New Search" and "Need Help?" buttons. */
	private Label divider = new Label("|");
	/** Button for requesting help at any point of the search. */
	private Button helpSearch = new Button();
	/** Help modal form. */
	private HelpSearchModal helpSearchModal = new HelpSearchModal();

	/** Constructor.
	 * Initializes all buttons and provides the appropriate layout to the HTML DOM elements.
	 */
	private WorkflowManagerImpl()
	{
		//create the Thumbnails panel
		thumbnails.addStyleName("workflowThumbnails");
		//="Time Period" tab
		timePeriod.add(timePeriodImage);
		timePeriod.addStyleName("timePeriodThumbnail");
		//--click handler
		timePeriod.addClickHandler(
			new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					//navigate to "Time Period" tab
					PageManager.getInstance().goTo(TimePeriodForm.getInstance());
				}
			}
		);

		assets.add(assetsImage);
		assets.addStyleName("assetsThumbnail");
		//--click handler
		assets.addClickHandler(
			new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					//navigate to "Assets" tab
					PageManager.getInstance().goTo(AssetsForm.getInstance());
				}
			}
		);

		observedProperties.add(observedPropertiesImage);
		observedProperties.addStyleName("observedPropertiesThumbnail");
		//--click handler
		observedProperties.addClickHandler(
			new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					//navigate to "Observed Properties" tab
					PageManager.getInstance().goTo(ObservedPropertiesForm.getInstance());
				}
			}
		);

		observationCollections.add(observationCollectionsImage);
		observationCollections.addStyleName("observationCollectionsThumbnail");
		//--click handler
		observationCollections.addClickHandler(
			new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					//navigate to "Observation Collection" tab
					PageManager.getInstance().goTo(ObservationCollectionForm.getInstance());
				}
			}
		);

		// The add order sets the left-to-right order of the tabs on screen.
		thumbnails.add(timePeriod);
        thumbnails.add(assets);
        thumbnails.add(observedProperties);
        thumbnails.add(observationCollections);
        thumbnailsPanel.add(thumbnails);

		//Create progressive search submit and back button group
		backAndSubmitProgressiveSearch.addStyleName("backAndSubmitProgressiveButtons");
		// This group starts visible with "displayBlock", matching the non-spatio-temporal branch
		// of updateTabs. The spatio-temporal group below starts hidden and without the class.
		backAndSubmitProgressiveSearch.addStyleName("displayBlock");
		//back button
		backProgressiveSearch.setText("Back");
    	backProgressiveSearch.setSize(ButtonSize.LARGE);
    	backProgressiveSearch.addStyleName("backButton");
    	backProgressiveSearch.addClickHandler(
			new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					// Back navigation is delegated to PageManager's history; this button keeps no
					// page state of its own.
					PageManager.getInstance().goBack();
				}
			}
		);
	    //submit button
	    submitProgressiveSearch.setText("Submit");
	    // Starts disabled; updateTabs enables it once Chronology holds at least one constraint and
	    // the current page is not a results page or TimeLocationForm.
	    submitProgressiveSearch.setSize(ButtonSize.LARGE);
	    submitProgressiveSearch.addStyleName("submitButton");
	    submitProgressiveSearch.addClickHandler(
	    	new ClickHandler()
	    	{
				public void onClick(ClickEvent event)
				{
					//go to results page
					PageManager.getInstance().goTo(ResultsPage.getInstance());
				}
	    	}
	    );
	    //submit button initially disabled
	    submitProgressiveSearch.setEnabled(false);
	    //add buttons to button group
	    backAndSubmitProgressiveSearch.add(backProgressiveSearch);
	    backAndSubmitProgressiveSearch.add(submitProgressiveSearch);

	    //Create Time/Location submit and back button group
 		backAndSubmitSpatialTemporalSearch.addStyleName("backAndSubmitSpatialTemporalButtons");
 		//back button
 		backSpatialTemporalSearch.setText("Back");
        backSpatialTemporalSearch.setSize(ButtonSize.LARGE);
        backSpatialTemporalSearch.addStyleName("backButton");
        backSpatialTemporalSearch.addClickHandler(
        	new ClickHandler()
        	{
        		public void onClick(ClickEvent event)
        		{
        			PageManager.getInstance().goBack();
        		}
        	}
        );
        //submit button
        submitSpatialTemporalSearch.setText("Submit");
        submitSpatialTemporalSearch.setSize(ButtonSize.LARGE);
        submitSpatialTemporalSearch.addStyleName("submitButton");
        submitSpatialTemporalSearch.addClickHandler(
    		new ClickHandler()
    		{
    			public void onClick(ClickEvent event)
    			{
    				//go to location results page
    				PageManager.getInstance().goTo(LocationResultsPage.getInstance());
    			}
    		}
        );
        //submit button initially disabled
        submitSpatialTemporalSearch.setEnabled(false);
        //add buttons to button group
 		backAndSubmitSpatialTemporalSearch.add(backSpatialTemporalSearch);
 		// Hidden until updateTabs finds TimeLocationForm or LocationResultsPage as the current
 		// page.
 		backAndSubmitSpatialTemporalSearch.add(submitSpatialTemporalSearch);
 		//make the button group initially invisible
 		backAndSubmitSpatialTemporalSearch.setVisible(false);

 		//Create start new search button group
 		//button to start a new search
 		startNewSearch.setType(ButtonType.LINK);
 		startNewSearch.setText("Start New Search");
 		startNewSearch.addStyleName("inlineBlock");
 		startNewSearch.addClickHandler(
 			new ClickHandler()
 			{
				@Override
				public void onClick(ClickEvent event)
				{
					//start the search again from the first page
					PageManager.getInstance().goToFirstPage();
				}
 			}
 		);
 		startNewSearchButtonGroup.add(startNewSearch);
 		//divider
 		divider.addStyleName("espasBlueColor");
 		divider.addStyleName("inlineBlock");
 		startNewSearchButtonGroup.add(divider);
 		//button to request help
 		helpSearch.setType(ButtonType.LINK);
 		helpSearch.setText("Need Help?");
 		helpSearch.addStyleName("inlineBlock");
 		helpSearch.addClickHandler(
 			new ClickHandler()
 			{
				@Override
				public void onClick(ClickEvent event)
				{
					// The same two pages that switch updateTabs to the spatio-temporal buttons
					// select the spatio-temporal help. Every other page, including ResultsPage,
					// gets the progressive help.
					if (PageManager.getInstance().getCurrentPage().equals(TimeLocationForm.getInstance()) || PageManager.getInstance().getCurrentPage().equals(LocationResultsPage.getInstance()))
					{
						helpSearchModal.loadSpatioTemporalHelp();
						helpSearchModal.show();
					}
					else
					{
						helpSearchModal.loadProgressiveHelp();
						helpSearchModal.show();
					}
				}
 			}
 		);
 		startNewSearchButtonGroup.add(helpSearch);
 		startNewSearchButtonGroup.addStyleName("startNewSearchButton");
 		startNewSearchButtonGroup.addStyleName("displayBlock");

 		//Add all UI elements to the workflow panel
 		workflowPanel.add(thumbnailsPanel);
 		// The add order sets the top-to-bottom layout: tabs, progressive buttons, spatio-temporal
 		// buttons, then the new-search and help links.
 		workflowPanel.add(backAndSubmitProgressiveSearch);
 		workflowPanel.add(backAndSubmitSpatialTemporalSearch);
 		// After this, the whole panel is attached to the host page element with id
 		// "workflowPanel". RootPanel.get returns null when no such element exists, so construction
 		// then fails with a NullPointerException.
 		workflowPanel.add(startNewSearchButtonGroup);

 		//finally, add the workflow panel in a specific position in the DOM
  	  	RootPanel.get("workflowPanel").add(workflowPanel);
	}

	/** Returns the single instance of this class.
	 * @return	the singleton instance of this class
	 */
	public static final WorkflowManagerImpl getInstance()
	{
		//if it is the first time this method is called
		if(instance == null)
		{
			//create an instance of this class
			instance = new WorkflowManagerImpl();
		}

		//return the singleton instance of this class
		return instance;
	}

	/**
	 * Nothing in this class re-enables the back button, so once disabled it stays disabled for the
	 * singleton's lifetime.
	 */
	public void disableBackProgressiveButton()
	{
		backProgressiveSearch.setEnabled(false);
	}

	/**
	 * Same as the progressive back button: nothing in this class re-enables it.
	 */
	public void disableBackSpatioTemporalButton()
	{
		backSpatialTemporalSearch.setEnabled(false);
	}

	/**
	 * Recomputes every tab, button group and submit button from the current page and the
	 * Chronology constraints. Call it after each page change or constraint change, because nothing
	 * else in this class updates their state.
	 */
	@Override
	public void updateTabs()
	{
		//if in Location page or Location Results page
		if (PageManager.getInstance().getCurrentPage().equals(TimeLocationForm.getInstance()) || PageManager.getInstance().getCurrentPage().equals(LocationResultsPage.getInstance()))
		{
			//make the Thumbnails panel and the progressive search buttons invisible
			thumbnailsPanel.setVisible(false);
			// Hiding a group also drops "displayBlock", and showing it adds the class back. Keep
			// the two calls paired so the class always matches the visibility.
			backAndSubmitProgressiveSearch.setVisible(false);
			backAndSubmitProgressiveSearch.removeStyleName("displayBlock");
			//make the spatio-temporal buttons visible
			backAndSubmitSpatialTemporalSearch.setVisible(true);
			backAndSubmitSpatialTemporalSearch.addStyleName("displayBlock");
		}
		else //other pages
		{
			//make sure the Thumbnails panel and the progressive search buttons are visible
			thumbnailsPanel.setVisible(true);
			backAndSubmitProgressiveSearch.setVisible(true);
			backAndSubmitProgressiveSearch.addStyleName("displayBlock");
			//make sure the spatio-temporal buttons are invisible
			backAndSubmitSpatialTemporalSearch.setVisible(false);
			backAndSubmitSpatialTemporalSearch.removeStyleName("displayBlock");
		}

		//update "Assets" tab
		if (PageManager.getInstance().getCurrentPage().equals(AssetsForm.getInstance()))
		{
			// The current page's tab is marked selected and disabled so it cannot be re-entered,
			// but its image is not swapped. It keeps whichever image the last update left in it.
			assets.addStyleName("selectedThumbnail");
			assets.setDisabled(true);
		}
		else
		{
			assets.removeStyleName("selectedThumbnail");

			// An unselected tab stays clickable only while its form has no constraint in
			// Chronology and the results page is not showing. Once a filter from that form is
			// applied, or results are displayed, the tab is disabled and shows its grey image.
			if (!Chronology.getInstance().constraintExists(AssetsForm.getInstance().getClass()) && !PageManager.getInstance().getCurrentPage().equals(ResultsPage.getInstance()))
			{
				assets.setDisabled(false);
				// Clearing first keeps exactly one image inside the link, so repeated calls swap
				// the picture instead of stacking another copy.
				assets.clear();
				assets.add(assetsImage);
			}
			else
			{
				assets.setDisabled(true);
				assets.clear();
				assets.add(assetsImageDisabled);
			}
		}

		//update "Time Period" tab
		if (PageManager.getInstance().getCurrentPage().equals(TimePeriodForm.getInstance()))
		{
			timePeriod.addStyleName("selectedThumbnail");
			timePeriod.setDisabled(true);
		}
		else
		{
			timePeriod.removeStyleName("selectedThumbnail");

			if (!Chronology.getInstance().constraintExists(TimePeriodForm.getInstance().getClass()) && !PageManager.getInstance().getCurrentPage().equals(ResultsPage.getInstance()))
			{
				timePeriod.setDisabled(false);
				timePeriod.clear();
				timePeriod.add(timePeriodImage);
			}
			else
			{
				timePeriod.setDisabled(true);
				timePeriod.clear();
				timePeriod.add(timePeriodImageDisabled);
			}
		}

		//update "Observed Properties" tab
		if (PageManager.getInstance().getCurrentPage().equals(ObservedPropertiesForm.getInstance()))
		{
			observedProperties.addStyleName("selectedThumbnail");
			observedProperties.setDisabled(true);
		}
		else
		{
			observedProperties.removeStyleName("selectedThumbnail");

			if (!Chronology.getInstance().constraintExists(ObservedPropertiesForm.getInstance().getClass()) && !PageManager.getInstance().getCurrentPage().equals(ResultsPage.getInstance()))
			{
				observedProperties.setDisabled(false);
				observedProperties.clear();
				observedProperties.add(observedPropertiesImage);
			}
			else
			{
				observedProperties.setDisabled(true);
				observedProperties.clear();
				observedProperties.add(observedPropertiesImageDisabled);
			}
		}

		//update "Observation Collections" tab
		if (PageManager.getInstance().getCurrentPage().equals(ObservationCollectionForm.getInstance()))
		{
			observationCollections.addStyleName("selectedThumbnail");
			observationCollections.setDisabled(true);
		}
		else
		{
			observationCollections.removeStyleName("selectedThumbnail");

			if (!Chronology.getInstance().constraintExists(ObservationCollectionForm.getInstance().getClass()) && !PageManager.getInstance().getCurrentPage().equals(ResultsPage.getInstance()))
			{
				observationCollections.setDisabled(false);
				observationCollections.clear();
				observationCollections.add(observationCollectionsImage);
			}
			else
			{
				observationCollections.setDisabled(true);
				observationCollections.clear();
				observationCollections.add(observationCollectionsImageDisabled);
			}
		}

		//update submit search buttons
		if (!Chronology.getInstance().getConstraints().isEmpty() && !PageManager.getInstance().getCurrentPage().equals(ResultsPage.getInstance()) && !PageManager.getInstance().getCurrentPage().equals(LocationResultsPage.getInstance()))
		{
			// Only the submit button for the visible group is enabled here. The other keeps its
			// previous state, which the else branch below resets.
			if (PageManager.getInstance().getCurrentPage().equals(TimeLocationForm.getInstance()))
			{
				//enable the Time/Location submit button
				submitSpatialTemporalSearch.setEnabled(true);
				submitSpatialTemporalSearch.setType(ButtonType.PRIMARY);
			}
			else
			{
				//enable the progressive submit button
				submitProgressiveSearch.setEnabled(true);
				submitProgressiveSearch.setType(ButtonType.PRIMARY);
			}
		}
		else
		{
			// With no constraints, or on either results page, both submit buttons are disabled and
			// lose the primary style. For example, an empty Chronology always lands here, whatever
			// page is current.
			submitProgressiveSearch.setEnabled(false);
			submitProgressiveSearch.setType(ButtonType.DEFAULT);
			submitSpatialTemporalSearch.setEnabled(false);
			submitSpatialTemporalSearch.setType(ButtonType.DEFAULT);
		}
	}
}
