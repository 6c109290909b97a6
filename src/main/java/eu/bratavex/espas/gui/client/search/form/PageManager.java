/*
 * Singleton that runs the search panel: it stacks every search and results page in one vertical
 * panel under a shared error alert and shows one page at a time. Each move between pages hides the
 * current page, then calls updateOptions and show on the next one, then refreshes the workflow
 * tabs. Form edits reach the Chronology through value-changed listeners, which replace the form's
 * own trailing constraint instead of stacking a new one. The results loaders reset to the search
 * page and fetch saved search options asynchronously. They rebuild constraints from the stored
 * query and then show a results page. goToFirstPage(Page) must run before the other navigation
 * methods, since they dereference currentPage and startPage.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import eu.bratavex.espas.gui.client.SearchOptionsService;
import eu.bratavex.espas.gui.client.SearchOptionsServiceAsync;
import eu.bratavex.espas.gui.client.search.SearchPage;
import eu.bratavex.espas.gui.client.search.form.location.TimeLocationConstraint;
import eu.bratavex.espas.gui.client.search.form.location.TimeLocationForm;
import eu.bratavex.espas.gui.client.search.results.LocationResultsPage;
import eu.bratavex.espas.gui.client.search.results.ResultsPage;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.TimePeriodQueryOption;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

public class PageManager {
	
	/**
	 * Created on the first getInstance call; the constructor builds the widget tree, so the page
	 * singletons it calls must already be usable.
	 */
	private static PageManager instance = null;
	private List<Page> pages = new ArrayList<Page>();
	private VerticalPanel pagePanel = new VerticalPanel();
	/**
	 * Added to the panel before any page, so it sits above all of them; each navigation hides it
	 * and the failure callbacks show it.
	 */
	private Alert errorLabel = new Alert();
	/**
	 * Stays null until goToFirstPage(Page) sets it; goTo, goToFirstPage() and the results
	 * callbacks compare against it or switch back to it.
	 */
	private Page startPage = null;
	private Page currentPage = null;
	private SearchOptionsServiceAsync searchOptionsService = GWT
			.create(SearchOptionsService.class);
	/**
	 * Parses the start and end dates stored in saved time-period query options, e.g. "2012-03-01
	 * 00:00:00".
	 */
	private DateTimeFormat dtf = DateTimeFormat
			.getFormat("yyyy-MM-dd HH:mm:ss");
	private TimeZone tz = TimeZone.createTimeZone(0);
	
	private PageManager () {
		errorLabel.addStyleName("alertError");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		pagePanel.add(errorLabel);
		// List order fixes the order of the widgets in the panel, below the error alert.
		pages.add(SearchPage.getInstance());
		pages.add(AssetsForm.getInstance());
		pages.add(TimePeriodForm.getInstance());
		pages.add(ObservationCollectionForm.getInstance());
		pages.add(ObservedPropertiesForm.getInstance());
		pages.add(ResultsPage.getInstance());
		pages.add(TimeLocationForm.getInstance());
		pages.add(LocationResultsPage.getInstance());
		pagePanel.setWidth("100%");
		// Needs an element with id searchPanel in the host page.
		RootPanel.get("searchPanel").add(pagePanel);
		// Every page is added hidden, so nothing shows until goToFirstPage(Page) is called.
		for (Page page : pages) {
			pagePanel.add(page.asWidget());
			page.hide();
		}
		AssetsForm.getInstance().setValueChangedListener(new Page.PageValueChangedListener() {
			
			@Override
			public void valueChanged(Constraint constraint) {
				// If the chronology ends with this form's constraint, it is removed so the edit
				// replaces it. It is added back only when complete. For example, clearing the last
				// asset drops the trailing asset constraint and adds nothing.
				Constraint c = Chronology.getInstance().getLastConstraint();
				AssetConstraint ac = (AssetConstraint)constraint;
				if (c != null && c.getForm().equals(AssetsForm.getInstance())) {
					Chronology.getInstance().removeLastConstraint(false);
				}
				if (ac.isComplete()) {
					Chronology.getInstance().addConstraint(ac);
				}
				Chronology.getInstance().render();
			}
			
		});
		TimePeriodForm.getInstance().setValueChangedListener(new Page.PageValueChangedListener() {
			
			@Override
			public void valueChanged(Constraint constraint) {
				Constraint c = Chronology.getInstance().getLastConstraint();
				TimePeriodConstraint tpc = (TimePeriodConstraint)constraint;
				if (c != null && c.getForm().equals(TimePeriodForm.getInstance())) {
					Chronology.getInstance().removeLastConstraint(false);
				}
				// Unlike the other listeners, a complete time period is added only while this form
				// is the current page, so changes fired while another page is shown can only
				// remove.
				if (tpc.isComplete() && currentPage.equals(TimePeriodForm.getInstance())) {
					Chronology.getInstance().addConstraint(tpc);
				}
				Chronology.getInstance().render();
			}
			
		});
		ObservedPropertiesForm.getInstance().setValueChangedListener(new Page.PageValueChangedListener() {
			
			@Override
			public void valueChanged(Constraint constraint) {
				Constraint c = Chronology.getInstance().getLastConstraint();
				ObservedPropertyConstraint opc = (ObservedPropertyConstraint)constraint;
				if (c != null && c.getForm().equals(ObservedPropertiesForm.getInstance())) {
					Chronology.getInstance().removeLastConstraint(false);
				}
				if (opc.isComplete()) {
					Chronology.getInstance().addConstraint(opc);
				}
				Chronology.getInstance().render();
			}
			
		});
		ObservationCollectionForm.getInstance().setValueChangedListener(new Page.PageValueChangedListener() {
			
			@Override
			public void valueChanged(Constraint constraint) {
				Constraint c = Chronology.getInstance().getLastConstraint();
				ObservationCollectionConstraint occ = (ObservationCollectionConstraint)constraint;
				if (c != null && c.getForm().equals(ObservationCollectionForm.getInstance())) {
					Chronology.getInstance().removeLastConstraint(false);
				}
				if (occ.isComplete()) {
					Chronology.getInstance().addConstraint(occ);
				}
				Chronology.getInstance().render();
			}
			
		});
		TimeLocationForm.getInstance().setValueChangedListener(new Page.PageValueChangedListener() {
			
			@Override
			public void valueChanged(Constraint constraint) {
				Constraint c = Chronology.getInstance().getLastConstraint();
				TimeLocationConstraint tlc = (TimeLocationConstraint)constraint;
				if (c != null && c.getForm().equals(TimeLocationForm.getInstance())) {
					Chronology.getInstance().removeLastConstraint(false);
				}
				if (tlc.isComplete()) {
					Chronology.getInstance().addConstraint(tlc);
				}
				Chronology.getInstance().render();
				
			}
			
		});
	}
	
	public final static PageManager getInstance() {
		if (PageManager.instance == null) {
			PageManager.instance = new PageManager();
		}
		return PageManager.instance;
	}

	public void setCurrentPage(Page currentPage) {
		this.currentPage = currentPage;
	}
	
	public Page getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * Sets both the start and the current page and shows it. It hides no other page and does not
	 * touch the chronology or the control panel.
	 */
	public void goToFirstPage(Page page) {
		this.startPage = page;
		this.currentPage = page;
		errorLabel.setVisible(false);
		currentPage.updateOptions();
		currentPage.show();
	}
	
	/**
	 * Full reset: hides the controlPanel element, switches back to startPage, clears all five
	 * forms and the chronology, and only then shows the start page.
	 */
	public void goToFirstPage() {
		com.google.gwt.dom.client.Element controlPanelDiv = Document.get().getElementById("controlPanel");
		controlPanelDiv.getStyle().setDisplay(Style.Display.NONE);
		errorLabel.setVisible(false);
		currentPage.hide();
		currentPage = startPage;
		currentPage.updateOptions();
		AssetsForm.getInstance().clear();
		TimePeriodForm.getInstance().clear();
		ObservedPropertiesForm.getInstance().clear();
		ObservationCollectionForm.getInstance().clear();
		TimeLocationForm.getInstance().clear();
		Chronology.getInstance().clear();
		currentPage.show();
	}
	
	public void goTo(Page page) {
		errorLabel.setVisible(false);
		// The control panel is hidden on the start page, so leaving it reveals the panel again.
		if (currentPage.equals(startPage)) {
			com.google.gwt.dom.client.Element controlPanelDiv = Document.get().getElementById("controlPanel");
			controlPanelDiv.getStyle().setDisplay(Style.Display.BLOCK);
		}
		currentPage.hide();
		currentPage = page;
		currentPage.updateOptions();
		currentPage.show();
		// Runs after currentPage is reassigned so the tabs reflect the page just shown.
		WorkflowManagerImpl.getInstance().updateTabs();
	}
	
	/**
	 * Starts on the search page with a loading overlay while the saved options load. Constraints
	 * rebuilt in the callback are added to whatever the chronology already holds.
	 */
	public void goToResultsPage(String resultsId) {
		goToFirstPage(SearchPage.getInstance());
		final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		pagePanel.addStyleName("loading-big");
		pagePanel.add(loadingWheel);
		searchOptionsService.getSearchOptionsById(resultsId, new AsyncCallback<SearchOptions>() {
			
			@Override
			public void onFailure(Throwable caught) {
				pagePanel.removeStyleName("loading-big");
				pagePanel.remove(loadingWheel);
				errorLabel.setText("System error retrieving results");
				errorLabel.setVisible(true);
			}

			@Override
			public void onSuccess(SearchOptions result) {
				pagePanel.removeStyleName("loading-big");
				pagePanel.remove(loadingWheel);
				// If the user has not moved on in the meantime, currentPage is still the start
				// page, so the control panel is revealed before switching to results.
				if (currentPage.equals(startPage)) {
					com.google.gwt.dom.client.Element controlPanelDiv = Document.get().getElementById("controlPanel");
					controlPanelDiv.getStyle().setDisplay(Style.Display.BLOCK);
				}
				// Constraints are rebuilt only when a stored query exists. Each non-empty option
				// list becomes one constraint, added in this order: assets, observed properties,
				// observation collections, time periods.
				if (result.getBrowseResults() != null && result.getBrowseResults().getQuery() != null) {
					QueryOptions queryOptions = result.getBrowseResults().getQuery().getQueryOptions();
					if (queryOptions != null) {
						if (!queryOptions.getProcedures().isEmpty()) {
							AssetConstraint assetConstraint = new AssetConstraint(AssetsForm.getInstance());
							List<String> assetNames = new ArrayList<String>();
							for (Vocabulary procedure : queryOptions.getProcedures()) {
								assetNames.add(procedure.getName());
							}
							assetConstraint.setAssetNames(assetNames);
							Chronology.getInstance().addConstraint(assetConstraint);
						}
						
						if (!queryOptions.getObservedProperties().isEmpty()) {
							ObservedPropertyConstraint observedPropertyConstraint = new ObservedPropertyConstraint(ObservedPropertiesForm.getInstance());
							List<String> observedPropertyNames = new ArrayList<String>();
							for (Vocabulary observedProperty : queryOptions.getObservedProperties()) {
								observedPropertyNames.add(observedProperty.getName());
							}
							observedPropertyConstraint.setObservedPropertyNames(observedPropertyNames);
							Chronology.getInstance().addConstraint(observedPropertyConstraint);
						}
						
						if (!queryOptions.getObservationCollections().isEmpty()) {
							ObservationCollectionConstraint observationCollectionConstraint = new ObservationCollectionConstraint(ObservationCollectionForm.getInstance());
							List<String> observationCollectionNames = new ArrayList<String>();
							for (Vocabulary observationCollection : queryOptions.getObservationCollections()) {
								observationCollectionNames.add(observationCollection.getName());
							}
							observationCollectionConstraint.setObservationCollectionNames(observationCollectionNames);
							Chronology.getInstance().addConstraint(observationCollectionConstraint);
						}
						
						if (!queryOptions.getTimePeriods().isEmpty()) {
							TimePeriodConstraint timePeriodConstraint = new TimePeriodConstraint(TimePeriodForm.getInstance());
							for (TimePeriodQueryOption timePeriodQueryOption : queryOptions.getTimePeriods()) {
								TimePeriodElementValues timePeriodElementValues = new TimePeriodElementValues();
								timePeriodElementValues.setFromDate(dtf.parse(timePeriodQueryOption.getStartDate()));
								timePeriodElementValues.setToDate(dtf.parse(timePeriodQueryOption.getEndDate()));
								// Seconds since midnight become "HH:mm", and leftover seconds are
								// dropped: 37800 gives fh=10, fm=30, so "10:30".
								int from = Integer.parseInt(timePeriodQueryOption.getFromSeconds());
								int fh = from / 3600;
								int fm = (from % 3600) / 60;
								String fromTime = NumberFormat.getFormat("00").format(fh) + ":" + NumberFormat.getFormat("00").format(fm);
								timePeriodElementValues.setFromTime(fromTime);
								int to = Integer.parseInt(timePeriodQueryOption.getToSeconds());
								// end of day is shown as 23:59
								if (to == 86400) to = 86340;
								// Without the clamp, 86400 would give th=24, tm=0 and "24:00";
								// 86340 gives 23 and 59, so "23:59".
								int th = to / 3600;
								int tm = (to % 3600) / 60;
								String toTime = NumberFormat.getFormat("00").format(th) + ":" + NumberFormat.getFormat("00").format(tm);
								timePeriodElementValues.setToTime(toTime);
								timePeriodElementValues.setTimezone("UTC");
								timePeriodConstraint.addTimePeriodConstraintElement(timePeriodElementValues);
							}
							Chronology.getInstance().addConstraint(timePeriodConstraint);
						}
					}
					Chronology.getInstance().render();
				}
				// The switch to the results page happens whether or not any constraints were
				// rebuilt.
				currentPage.hide();
				currentPage = ResultsPage.getInstance();
				ResultsPage.getInstance().load(result.getBrowseResults());
				currentPage.show();
				WorkflowManagerImpl.getInstance().updateTabs();
				WorkflowManagerImpl.getInstance().disableBackProgressiveButton();
			}
		});
	}
	
	/**
	 * Same flow as goToResultsPage, but it rebuilds at most one time-location constraint and shows
	 * the location results page.
	 */
	public void goToLocationResultsPage(String resultsId) {
		goToFirstPage(SearchPage.getInstance());
		final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		pagePanel.addStyleName("loading-big");
		pagePanel.add(loadingWheel);
		searchOptionsService.getSearchOptionsById(resultsId, new AsyncCallback<SearchOptions>() {
			
			@Override
			public void onFailure(Throwable caught) {
				pagePanel.removeStyleName("loading-big");
				pagePanel.remove(loadingWheel);
				errorLabel.setText("System error retrieving results");
				errorLabel.setVisible(true);
			}

			@Override
			public void onSuccess(SearchOptions result) {
				pagePanel.removeStyleName("loading-big");
				pagePanel.remove(loadingWheel);
				if (currentPage.equals(startPage)) {
					com.google.gwt.dom.client.Element controlPanelDiv = Document.get().getElementById("controlPanel");
					controlPanelDiv.getStyle().setDisplay(Style.Display.BLOCK);
				}
				if (result.getBrowseResults() != null && result.getBrowseResults().getQuery() != null) {
					QueryOptions queryOptions = result.getBrowseResults().getQuery().getQueryOptions();
					if (queryOptions != null) {
						// Both the location time period and the form values must be present,
						// because setValues takes the two together.
						if (queryOptions.getLocationTimePeriod() != null && queryOptions.getLocationFormValues() != null) {
							TimeLocationConstraint timeLocationConstraint = new TimeLocationConstraint(TimeLocationForm.getInstance());
							timeLocationConstraint.setValues(queryOptions.getLocationFormValues(), queryOptions.getLocationTimePeriod());
							Chronology.getInstance().addConstraint(timeLocationConstraint);
						}
					}
					Chronology.getInstance().render();
				}
				currentPage.hide();
				currentPage = LocationResultsPage.getInstance();
				LocationResultsPage.getInstance().load(result.getBrowseResults());
				currentPage.show();
				WorkflowManagerImpl.getInstance().updateTabs();
				WorkflowManagerImpl.getInstance().disableBackSpatioTemporalButton();
			}
		});
	}
	
	/**
	 * Leaving either results page first replaces the browser location with search.html#search. The
	 * chronology is then cut back to the first constraint made by the target page.
	 */
	public void goBackTo(Page page) {
		errorLabel.setVisible(false);
		if (currentPage.equals(ResultsPage.getInstance()) || currentPage.equals(LocationResultsPage.getInstance())) {
			Window.Location.replace(GWT.getHostPageBaseURL() + "search.html#search");
		}
		List<? extends Constraint> s = Chronology.getInstance().getConstraints();
		// For example, with constraints [asset, time, property] and page = the time form, i=1, so
		// j runs once (2) and one removal leaves [asset, time]. If the page has no constraint,
		// nothing is removed.
		for (int i = 0; i < s.size(); i++) {
			if (s.get(i).getForm().equals(page)) {
				for (int j = s.size() - 1; j > i; j--) {
					Chronology.getInstance().removeLastConstraint(true);
				}
				break;
			}
		}
		Chronology.getInstance().render();
		currentPage.hide();
		currentPage = page;
		currentPage.updateOptions();
		currentPage.show();
		WorkflowManagerImpl.getInstance().updateTabs();
	}
	
	/**
	 * Clears the current page, then goes back. If the last constraint belongs to another form, it
	 * returns to that form. If it belongs to this page, it drops it and returns to the form of the
	 * new last constraint, or resets when none remain. With an empty chronology it resets.
	 */
	public void goBack() {
		currentPage.clear();
		Constraint c = Chronology.getInstance().getLastConstraint();
		if (c != null && !c.getForm().equals(currentPage)) {
			goBackTo(c.getForm());
		} else if (c != null && c.getForm().equals(currentPage)){
			Chronology.getInstance().removeLastConstraint(true);
			Chronology.getInstance().render();
			if (Chronology.getInstance().getLastConstraint() != null) {
				goBackTo(Chronology.getInstance().getLastConstraint().getForm());
			} else {
				goToFirstPage();
			}
		} else if (c == null) {
			goToFirstPage();
		}
	}

}
