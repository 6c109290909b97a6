/*
 * Builds the Search & Download page once and serves it through a lazily created single instance.
 * The page consists of a title, an introduction, two search-path panels, a download description
 * and a 30-day note, all held in one FlowPanel that asWidget returns. The first panel has four
 * thumbnail links and the second has one location link. Each link hands a form's getInstance
 * result to PageManager.goTo, so this page never switches views itself. Each panel shows a
 * video-tutorial link only when EspasEntrypoint.initLoad supplies a path other than "none". The
 * page keeps no search state: clear and updateOptions do nothing, getConstraint throws, and
 * getClearButton returns null.
 */
package eu.bratavex.espas.gui.client.search;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ThumbnailLink;
import com.github.gwtbootstrap.client.ui.Thumbnails;
import com.github.gwtbootstrap.client.ui.Tooltip;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.Placement;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.search.form.AssetsForm;
import eu.bratavex.espas.gui.client.search.form.Constraint;
import eu.bratavex.espas.gui.client.search.form.ObservationCollectionForm;
import eu.bratavex.espas.gui.client.search.form.ObservedPropertiesForm;
import eu.bratavex.espas.gui.client.search.form.Page;
import eu.bratavex.espas.gui.client.search.form.PageManager;
import eu.bratavex.espas.gui.client.search.form.TimePeriodForm;
import eu.bratavex.espas.gui.client.search.form.location.TimeLocationForm;

/**
 * Implementation class for the Search & Download page of the application.
 */
public class SearchPage extends Page {
	/**
	 * Singleton instance of the class.
	 */
	private static SearchPage instance = null;
	
	/**
	 * Instantiation of a Panel to contain the elements of the page.
	 */
	private FlowPanel searchPage = new FlowPanel();
	
	/**
	 * Label to be added in the page as Title.
	 */
	private Label titleLabel = new Label();
	
	/**
	 * Instance of the ESPASConstants used to get message texts in the current locale.
	 */
	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);
	
	/**
	 * Default constructor. Creates the page and adds the required UI elements.
	 */
	private SearchPage () {
		// The constructor is private and runs only from getInstance, so the widget tree below is
		// built a single time and then reused.
		searchPage.addStyleName("searchAndDownloadPageContents");
		
		titleLabel.setText("Search & Download");
		titleLabel.addStyleName("titleLabel");
		searchPage.add(titleLabel);
		
		// The contact link is built from the host page base URL, so it points at userSupport.html
		// next to the page that loaded the module.
		HTML generalDescription = new HTML("Welcome to the ESPAS metadata/data search facility. You can <a href=\""
				+ GWT.getHostPageBaseURL()
				+ "userSupport.html#contactUs\">contact us</a> if you have questions or encounter a problem. Please follow one of the "
				+ "two search paths available to perform your query:");
		generalDescription.addStyleName("searchAndDownloadDescription");
		searchPage.add(generalDescription);

		// The heading text comes from the locale constants and is placed inside markup, so any
		// markup in those constants is rendered as HTML.
		String progressiveSearchTitleContents = "<div class=\"subtitleLabel highlightLabel\" style=\"font-size: 18px\">" +
				espasConstants.searchFirstWorkflowLabel() +
				"<br><span class=\"comments\">" + espasConstants.searchFirstWorkflowSmallLabel() + "</span></div>"; 
		HTML progressiveSearchTitleLabel = new HTML();
		progressiveSearchTitleLabel.setHTML(progressiveSearchTitleContents);
		progressiveSearchTitleLabel.addStyleName("searchAndDownloadDescription");
		
		Thumbnails progressiveSearchThumbnails = new Thumbnails();
		progressiveSearchThumbnails.addStyleName("searchPageImages");
		
		ThumbnailLink timePeriod = new ThumbnailLink();
		timePeriod.addStyleName("timePeriodImage");
		timePeriod.add(new HTML("<img src=\"imgs/HiRes_time_period_150.png\" width=\"150\" height=\"120\"><label>Time Period</label>"));
		// The click only asks PageManager to show the time period form. The other thumbnail
		// handlers below follow the same pattern with their own form.
		timePeriod.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				PageManager.getInstance().goTo(TimePeriodForm.getInstance());

			}
		});
		
		// Every tooltip is set up in the same order: text from the locale constants, bottom
		// placement, target link, and finally reconfigure once all settings are in place.
		Tooltip timePeriodTooltip = new Tooltip();
		timePeriodTooltip.setText(espasConstants.timePeriodTooltip());
		timePeriodTooltip.setPlacement(Placement.BOTTOM);
		timePeriodTooltip.add(timePeriod);
		timePeriodTooltip.reconfigure();
		
		ThumbnailLink assets = new ThumbnailLink();
		assets.addStyleName("assetsImage");
		assets.add(new HTML("<img src=\"imgs/HiRes_assets_150.png\" width=\"150\" height=\"120\"><label>Assets</label>"));
		assets.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				PageManager.getInstance().goTo(AssetsForm.getInstance());
			}
		});
		
		Tooltip assetsTooltip = new Tooltip();
		assetsTooltip.setText(espasConstants.assetsTooltip());
		assetsTooltip.setPlacement(Placement.BOTTOM);
		assetsTooltip.add(assets);
		assetsTooltip.reconfigure();
		
		ThumbnailLink observedProperties = new ThumbnailLink();
		observedProperties.addStyleName("observedPropertiesImage");
		observedProperties.add(new HTML("<img src=\"imgs/HiRes_observed_properties_150.png\" width=\"166\" height=\"120\"><label>Observed Properties</label>"));
		observedProperties.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				PageManager.getInstance().goTo(ObservedPropertiesForm.getInstance());
			}
		});
		
		Tooltip observedPropertiesTooltip = new Tooltip();
		observedPropertiesTooltip.setText(espasConstants.observedPropertiesTooltip());
		observedPropertiesTooltip.setPlacement(Placement.BOTTOM);
		observedPropertiesTooltip.add(observedProperties);
		observedPropertiesTooltip.reconfigure();
		
		ThumbnailLink observationCollections = new ThumbnailLink();
		observationCollections.addStyleName("observationCollectionsImage");
		observationCollections.add(new HTML("<img src=\"imgs/HiRes_obs_collection_150.png\" width=\"150\" height=\"120\"><label>Observation Collections" +
				"</label>"));
		observationCollections.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				PageManager.getInstance().goTo(ObservationCollectionForm.getInstance());
			}
		});
		
		Tooltip observationCollectionTooltip = new Tooltip();
		observationCollectionTooltip.setText(espasConstants.observationCollectionsTooltip());
		observationCollectionTooltip.setPlacement(Placement.BOTTOM);
		observationCollectionTooltip.add(observationCollections);
		observationCollectionTooltip.reconfigure();
		
		// The order of these add calls sets the order in which the four criteria tiles appear.
		progressiveSearchThumbnails.add(timePeriod);
		progressiveSearchThumbnails.add(assets);
		progressiveSearchThumbnails.add(observedProperties);
		progressiveSearchThumbnails.add(observationCollections); 
		
		FlowPanel progressiveSearchPanel = new FlowPanel();
		progressiveSearchPanel.addStyleName("thumbnailsSearchPanel");
		progressiveSearchPanel.addStyleName("inlineBlock");
		progressiveSearchPanel.addStyleName("progressiveSearchPanel");
		
		progressiveSearchPanel.add(progressiveSearchTitleLabel);
		progressiveSearchPanel.add(progressiveSearchThumbnails);
		
		String progressiveSearchDescriptionContents = "<p><span class=\"strong\">Metadata search</span> - Construct a metadata search using criteria from: Time Period, Assets (instruments and/or models), " +
				"Observed Properties and Observation Collections (visit our <a href=\"" + GWT.getHostPageBaseURL() + "userSupport.html#dataModelOverview\" " + 
				"target=\"_blank\">ESPAS Data Model</a> and <a " +
				"href=\"" + GWT.getHostPageBaseURL() + "userSupport.html#ontologyOverview\" " +  
				"target=\"_blank\">ESPAS Space Physics Ontology</a> pages for more " + 
				"information) to search our metadata. Start with any of these criteria by clicking one of the buttons above " +
				"and then continue with any other to filter further your results. You can submit your query at any stage " + 
				"of the progressive search.</p>"; 
		HTML progressiveSearchDescriptionLabel = new HTML();
		progressiveSearchDescriptionLabel.setHTML(progressiveSearchDescriptionContents);
		progressiveSearchDescriptionLabel.addStyleName("searchAndDownloadDescription");
		progressiveSearchPanel.add(progressiveSearchDescriptionLabel);
		// Because of short-circuit evaluation, getPathForMetadataSearchVideo is never called when
		// initLoad is null, and equals is never called on a null path. A null path or "none" gives
		// no link; any other string, such as "videos/search.mp4", adds the link.
		if (EspasEntrypoint.initLoad != null && EspasEntrypoint.initLoad.getPathForMetadataSearchVideo() != null && 
				!EspasEntrypoint.initLoad.getPathForMetadataSearchVideo().equals("none")) {
			Anchor clickToSeeVideo = new Anchor();
			clickToSeeVideo.setText("(Click here to see a video tutorial)");
			clickToSeeVideo.addStyleName("linkToVideo");
			clickToSeeVideo.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					// A new modal is created on every click, and the video path is read again at
					// click time rather than when the page was built.
					Modal loginPopup = new Modal();
					loginPopup.addStyleName("videoTutorialModal");
					loginPopup.setTitle("Metadata Search Video Tutorial");
					loginPopup.setAnimation(true);
					loginPopup.setBackdrop(BackdropType.STATIC);
					// The configured path is inserted as-is as the iframe source, at a fixed size
					// of 520 by 415.
					HTML metadataSearchVideo = new HTML("<iframe width=\"520\" height=\"415\"" +
							"src=\"" + EspasEntrypoint.initLoad.getPathForMetadataSearchVideo() + "\"></iframe>");
					loginPopup.add(metadataSearchVideo);
					loginPopup.show();
					
				}
			});
			
			progressiveSearchPanel.add(clickToSeeVideo);
		}		
		
		// The second panel mirrors the first: a localized title, a thumbnail row and a
		// description, this time with the single location tile.
		String spatioTemporalSearchTitleContents = "<div class=\"subtitleLabel highlightLabel\" style=\"font-size: 18px\">" +
				espasConstants.searchSecondWorkflowLabel() +
				"<br><span class=\"comments\">" + espasConstants.searchSecondWorkflowSmallLabel() + "</span></div>"; 
		HTML spatioTemporalSearchTitleLabel = new HTML();
		spatioTemporalSearchTitleLabel.setHTML(spatioTemporalSearchTitleContents);
		spatioTemporalSearchTitleLabel.addStyleName("searchAndDownloadDescription");
		
		Thumbnails spatioTemporalSearchThumbnails = new Thumbnails();
		spatioTemporalSearchThumbnails.addStyleName("searchPageImages");
		
		ThumbnailLink timeLocation = new ThumbnailLink();
		timeLocation.addStyleName("locationImage");
		timeLocation.add(new HTML("<img src=\"imgs/HiRes_time_location_150.png\" width=\"150\" height=\"120\"><label>Location</label>"));
		timeLocation.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The location tile is the only entry into the spatial and temporal path, and it
				// goes through PageManager just like the criteria tiles do.
				PageManager.getInstance().goTo(TimeLocationForm.getInstance());
			}
		});
		
		Tooltip timeLocationTooltip = new Tooltip();
		timeLocationTooltip.setText(espasConstants.timeLocationTooltip());
		timeLocationTooltip.setPlacement(Placement.BOTTOM);
		timeLocationTooltip.add(timeLocation);
		timeLocationTooltip.reconfigure();
		
		spatioTemporalSearchThumbnails.add(timeLocation);
		
		FlowPanel spatialTemporalSearchPanel = new FlowPanel();
		spatialTemporalSearchPanel.addStyleName("thumbnailsSearchPanel");
		spatialTemporalSearchPanel.addStyleName("inlineBlock");
		spatialTemporalSearchPanel.addStyleName("spatioTemporalSearchPanel");
		
		spatialTemporalSearchPanel.add(spatioTemporalSearchTitleLabel);
		spatialTemporalSearchPanel.add(spatioTemporalSearchThumbnails);
		
		// The 30-day limit is only stated here and in the alert below; nothing on this page checks
		// it.
		String spatioTemporalSearchDescriptionContents = "<p><span class=\"strong\">Metadata search</span> - The Spatial / temporal Search allows you to select a restricted time period (30 days maximum) " + 
				"and then search the ESPAS metadata by platform (ground-based observatories and / or satellites) location.</p>";
		HTML spatioTemporalSearchDescriptionLabel = new HTML();
		spatioTemporalSearchDescriptionLabel.setHTML(spatioTemporalSearchDescriptionContents);
		spatioTemporalSearchDescriptionLabel.addStyleName("searchAndDownloadDescription");
		spatialTemporalSearchPanel.add(spatioTemporalSearchDescriptionLabel);
		// This has the same null and "none" guard as the metadata video, applied to the location
		// video path; each link is decided on its own.
		if (EspasEntrypoint.initLoad != null && EspasEntrypoint.initLoad.getPathForLocationSearchVideo() != null && 
				!EspasEntrypoint.initLoad.getPathForLocationSearchVideo().equals("none")) {
			Anchor clickToSeeVideo = new Anchor();
			clickToSeeVideo.setText("(Click here to see a video tutorial)");
			clickToSeeVideo.addStyleName("linkToVideo");
			clickToSeeVideo.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					Modal loginPopup = new Modal();
					loginPopup.addStyleName("videoTutorialModal");
					loginPopup.setTitle("Location Search Video Tutorial");
					loginPopup.setAnimation(true);
					loginPopup.setBackdrop(BackdropType.STATIC);
					HTML locationSearchVideo = new HTML("<iframe width=\"520\" height=\"415\"" + 
							"src=\"" + EspasEntrypoint.initLoad.getPathForLocationSearchVideo() + "\"></iframe>");
					loginPopup.add(locationSearchVideo);
					loginPopup.show();
					
				}
			});
			
			spatialTemporalSearchPanel.add(clickToSeeVideo);
		}
				
		// The panels are added in this order, so the progressive search panel comes before the
		// spatial and temporal one, and both come after the introduction.
		searchPage.add(progressiveSearchPanel);
		searchPage.add(spatialTemporalSearchPanel);
		
		String dataDownloadDescription = "<p><span class=\"strong\">Data download</span> - " + 
				"You can download selected datafiles or values that are extracted from the data files (you " +
				"will be required to log in as a registered user). Choose to save your results locally or " +
				"plot them through the system.</p>";
		HTML dataDownloadDescriptionLabel = new HTML();
		dataDownloadDescriptionLabel.setHTML(dataDownloadDescription);
		dataDownloadDescriptionLabel.addStyleName("searchAndDownloadDescription");
		searchPage.add(dataDownloadDescriptionLabel);
		
		// The warning alert has its close control turned off, so the 30-day note cannot be
		// dismissed.
		Alert infoAlert = new Alert();
		infoAlert.setHeading("NOTE");
		infoAlert.setText(" - for the location search and for the download of extracted data values, a maximum of 30 days can be selected.");
		infoAlert.setType(AlertType.WARNING);
		infoAlert.addStyleName("searchAndDownloadInfoAlert");
		infoAlert.setClose(false);
		searchPage.add(infoAlert);
	}
	
	/**
	 * Returns a singleton instance of the class.
	 * 
	 * @return The singleton instance.
	 */
	public final static SearchPage getInstance () {
		// Creation is lazy: the first call builds the whole page, so the state of initLoad at that
		// moment decides for good whether the video links exist. Later calls return the same
		// object.
		if (instance == null) {
			instance = new SearchPage();
		}
		return instance;
	}
	
	@Override
	public Widget asWidget() {
		// The same panel is returned on every call, so showing the page again reuses the widgets
		// that are already built.
		return searchPage;
	}
	
	/**
	 * There is no user input on this page to reset.
	 */
	@Override
	public void clear () {
		// do nothing
	}

	@Override
	public Constraint getConstraint() {
		// This page contributes no search criterion, so any caller asking it for a constraint gets
		// an UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * The page has no option lists that depend on other selections, so there is nothing to
	 * refresh.
	 */
	@Override
	public void updateOptions() {
		// do nothing
	}

	@Override
	protected Button getClearButton() {
		// A null return signals that this page has no clear button.
		return null;
	}
}
