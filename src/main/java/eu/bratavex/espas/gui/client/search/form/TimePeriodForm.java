/*
 * Builds the single search page where users enter one or more date ranges, each shown as a
 * TimePeriodElement row with plus and minus buttons. When no time constraint is saved yet,
 * updateOptions gathers the items selected in the assets, observed property and observation
 * collection forms and asks the server for the earliest and latest dates available for them. Those
 * bounds are stored in fromDate and toDate, given to every new or cleared row, and checked by each
 * row's validator. Any change in a row fires a value changed event carrying a TimePeriodConstraint
 * built from every row, in order.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.FormDatasourceService;
import eu.bratavex.espas.gui.client.FormDatasourceServiceAsync;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimePeriodForm extends Page {

	/**
	 * Created on the first getInstance call, because the constructor is private; every later call
	 * returns the same object.
	 */
	private static TimePeriodForm instance = null;

	private FlowPanel timePeriodFormPanel = new FlowPanel();
	private HTML timePeriodPageHeader = new HTML();
	private FlowPanel titlePanel = new FlowPanel();
	private HTML timePeriodTitle = new HTML();
	private Button clearButton = new Button();
	private Alert errorAlert = new Alert();
	private FlowPanel timePeriodsPanel = new FlowPanel();
	private Alert warningAboutDataGaps = new Alert();
	/**
	 * Kept in the same order as the rows inside timePeriodsPanel. clear, reset and updateOptions
	 * keep at least the first row.
	 */
	private List<TimePeriodElement> timePeriodElements = new ArrayList<TimePeriodElement> ();

	/**
	 * One handler is shared by all rows, because a plus click always appends at the end whichever
	 * row was clicked.
	 */
	private PlusClickHandler plusClickHandler = new PlusClickHandler();
	/**
	 * Bounds of the data available for the current selection. They are null until the server
	 * answers, and null again if it answers with no period.
	 */
	private Date fromDate;
	private Date toDate;
	
	private final FormDatasourceServiceAsync fds = GWT.create(FormDatasourceService.class);
	
	/**
	 * Used only to print the bounds in error messages. The zero offset prints the dates in UTC,
	 * whatever the browser's zone.
	 */
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd");
	private TimeZone tz = TimeZone.createTimeZone(0);
	
	private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);


	public static final TimePeriodForm getInstance() {
		if (instance == null) {
			instance = new TimePeriodForm();
		}
		return instance;
	}

	/**
	 * Children are added in display order: header, title with the Clear button, error alert, rows,
	 * then the data gaps notice. The first row is created before any bounds are known, so it
	 * starts with null dates.
	 */
	private TimePeriodForm(){
		this.errorAlert.setType(AlertType.ERROR);
		this.errorAlert.setVisible(false);
		this.errorAlert.setClose(false);
		this.errorAlert.addStyleName("marginLeft10");
		this.errorAlert.addStyleName("marginRight15");
		this.errorAlert.addStyleName("marginTop20");
		this.timePeriodFormPanel.add(this.timePeriodPageHeader);
		this.timePeriodFormPanel.add(this.titlePanel);
		this.timePeriodFormPanel.add(this.errorAlert);
		this.timePeriodFormPanel.add(this.timePeriodsPanel);
		this.timePeriodPageHeader.setHTML("<h3>Search by time period</h3>");
		this.timePeriodTitle.setHTML(this.espasConstants.timePeriodInfoLabel());
		this.timePeriodTitle.addStyleName("pageTitleLabel");
		this.clearButton.setText("Clear");
		this.clearButton.setType(ButtonType.DEFAULT);
		this.clearButton.addStyleName("clearButton");
		this.titlePanel.add(this.timePeriodTitle);
		this.titlePanel.add(this.clearButton);
		this.titlePanel.addStyleName("pageTitle");
		this.clearButton.getElement().getStyle().setFloat(Style.Float.RIGHT);
		this.warningAboutDataGaps.setType(AlertType.INFO);
		this.warningAboutDataGaps.setClose(false);
		this.warningAboutDataGaps.setText("The availability of all or part of the requested observations is not guaranteed for the selected time period, due to the existence of data gaps. The actual observations are displayed after the submission of your request.");
		this.warningAboutDataGaps.addStyleName("marginLeftRight20");
		this.timePeriodFormPanel.add(this.warningAboutDataGaps);
		addTimePeriodElement();
		addClearHandler();
	}


	@Override
	public Widget asWidget() {
		return this.timePeriodFormPanel;
	}

	@Override
	public void clear() {
		// Walks backwards so that removing row i does not shift rows not yet visited. With three
		// rows it removes rows 2 and 1, then resets row 0 to the current bounds.
		for(int i=(this.timePeriodElements.size()-1);i>=0;i--){
			if(i==0){
				this.timePeriodElements.get(i).clearElement(this.fromDate, this.toDate);
			}else{
				removeTimePeriodElement(this.timePeriodElements.get(i));
			}

		}
	}

	@Override
	public void reset() {
		// Same steps as clear: every row but the first is removed, and the first is reset to the
		// bounds.
		for(int i=(this.timePeriodElements.size()-1);i>=0;i--){
			if(i==0){
				this.timePeriodElements.get(i).clearElement(this.fromDate, this.toDate);
			}else{
				removeTimePeriodElement(this.timePeriodElements.get(i));
			}

		}
	}

	/**
	 * @return the fromDate
	 */
	public Date getFromDate() {
		return fromDate;
	}

	/**
	 * @return the toDate
	 */
	public Date getToDate() {
		return toDate;
	}


	@Override
	public void updateOptions() {
		// first, find out if this should be reset due to a selected constraint
		this.errorAlert.setVisible(false);
		// The first constraint whose form is this page, if any, means the user already applied a
		// time period, so its saved rows are restored instead of fetching new bounds.
		List<? extends Constraint> constraints = Chronology.getInstance().getConstraints();
		TimePeriodConstraint tpc = null;
		for (Constraint c : constraints) {
			if (c.getForm().equals(this)) {
				// The cast relies on this page's constraints being TimePeriodConstraint objects,
				// which is what getConstraint builds.
				tpc = (TimePeriodConstraint)c;
				break;
			}
		}

		// if from the Assets form - first time that the user clicks Apply, this is null, as there is no 
		// TimePeriodConstraint in the Constraint chain
		if (tpc != null) {
			List<TimePeriodElementValues> timeConstraintElements = tpc.getTimePeriodElementValues();
			// Existing rows are reused by index. A new row is appended only when a saved value has
			// no row yet, and rows beyond the saved values are removed, keeping at least one.
			for (int i=0; i<timeConstraintElements.size(); i++) {
				if (i >= this.timePeriodElements.size()) {
					addTimePeriodElement();
				}
				this.timePeriodElements.get(i).fillElement(timeConstraintElements.get(i));
			}
			for (int i=(this.timePeriodElements.size()-1); i>=Math.max(timeConstraintElements.size(), 1); i--) {
				removeTimePeriodElement(this.timePeriodElements.get(i));
			}
		} else {
			// Asset CheckBox tree contains the tuples (instrument_id, instrument_name) or (computation_id, computation_name) which is stored in BaseDto as (id,title)

			// Retrieve minimum and maximum dates given the selected parameters from the search tree (pairs of id and type)
			UpdateOptionsParameters timePeriodUpdateOptionsParameters = new UpdateOptionsParameters();
			// The three helpers use different keys (instrument, computation, observedProperty,
			// observationCollection), so putAll never overwrites an entry.
			Map<String,List<BaseDto>> params = new HashMap<String, List<BaseDto>>();
			params.putAll(getSelectedAssetsParams());
			params.putAll(getSelectedObservedPropertiesParams());
			params.putAll(getSelectedObservationCollectionsParams());
			timePeriodUpdateOptionsParameters.setCheckBoxesParams(params);

			// Get the other parameters of the search tree, 
			// Asset constraints have a different structure than the other form constraints
			String[] instrumentIds = new String[0];
			String[] computationIds = new String[0];
			String[] observedPropertyIds = new String[0];
			String[] observationCollectionIds = new String[0];

			List<BaseDto> selectedInstruments = timePeriodUpdateOptionsParameters.getCheckBoxesParams().get("instrument");
			if (selectedInstruments != null) {
				List<String> selectedIds = new ArrayList<String>();
				for (BaseDto node : selectedInstruments) {
					selectedIds.add(node.getId());
				}
				instrumentIds = selectedIds.toArray(new String[0]);
			}

			List<BaseDto> selectedComputations = timePeriodUpdateOptionsParameters.getCheckBoxesParams().get("computation");
			if (selectedComputations != null) {
				List<String> selectedIds = new ArrayList<String>();
				for (BaseDto node : selectedComputations) {
					selectedIds.add(node.getId());
				}
				computationIds = selectedIds.toArray(new String[0]);
			}

			List<BaseDto> selectedObservedProperties = timePeriodUpdateOptionsParameters.getCheckBoxesParams().get("observedProperty");
			if (selectedObservedProperties != null) {
				List<String> selectedIds = new ArrayList<String>();
				for (BaseDto node : selectedObservedProperties) {
					selectedIds.add(node.getId());
				}
				observedPropertyIds = selectedIds.toArray(new String[0]);
			}
			
			List<BaseDto> selectedObservationCollections = timePeriodUpdateOptionsParameters.getCheckBoxesParams().get("observationCollection");
			if (selectedObservationCollections != null) {
				List<String> selectedIds = new ArrayList<String>();
				for (BaseDto node : selectedObservationCollections) {
					selectedIds.add(node.getId());
				}
				observationCollectionIds = selectedIds.toArray(new String[0]);
			}

			// The call is asynchronous, so the bounds change only in the callback. reset then cuts
			// the page back to one row set to the new bounds. On failure the old bounds stay and
			// only the error alert is shown.
			fds.getTimePeriod(instrumentIds, computationIds, observedPropertyIds, observationCollectionIds, new AsyncCallback<Tuple<Date,Date>>() {

				@Override
				public void onSuccess(Tuple<Date,Date> timePeriod) {
					if (timePeriod != null) {
						fromDate = timePeriod.getFirst();
						toDate = timePeriod.getSecond();
					} else {
						fromDate = null;
						toDate = null;
					}
					reset();
				}

				@Override
				public void onFailure(Throwable caught) {
					errorAlert.setText("System error retrieving valid time period");
					errorAlert.setVisible(true);
				}
			});
		}
	}


	@Override
	public Constraint getConstraint() {
		// One value per row, in display order. updateOptions later restores the rows by this
		// index.
		TimePeriodConstraint timePeriodConstraint = new TimePeriodConstraint(this);
		for(TimePeriodElement tpe:timePeriodElements){
			timePeriodConstraint.addTimePeriodConstraintElement(tpe.getValues());
		}
		return timePeriodConstraint;
	}

	@Override
	protected Button getClearButton() {
		return this.clearButton;
	}

	/**
	 * @return the timePeriodElements
	 */
	public List<TimePeriodElement> getTimePeriodElements() {
		return timePeriodElements;
	}

	public void addTimePeriodElement(){
		// Each new row starts from the current bounds, which may still be null.
		final TimePeriodElement tpe = new TimePeriodElement(this.fromDate, this.toDate);
		tpe.setPlusClickHandler(this.plusClickHandler);
		// Each row gets its own minus handler holding that row, so a click removes exactly that
		// row.
		tpe.setMinusClickHandler(new MinusClickHandler(tpe));
		this.timePeriodsPanel.add(tpe.asWidget());
		this.timePeriodElements.add(tpe);
		// now add a listener on this time period element to fire value changed events in the panel
		TimePeriodElement.TimePeriodValueChangedListener timePeriodValueChangedListener = new TimePeriodElement.TimePeriodValueChangedListener() {

			@Override
			public void valueChanged(TimePeriodElementValues timePeriodElementValues) {
				// A change in any row sends the constraint built from all rows, not only the
				// changed values.
				fireValueChangedEvent(getConstraint());
			}
		};
		tpe.setTimePeriodValueChangedListener(timePeriodValueChangedListener);

		TimePeriodElement.TimePeriodValidator timePeriodValidator = new TimePeriodElement.TimePeriodValidator() {
			
			@Override
			public boolean isValid(Date from, Date to) {
				// if null then the constraints have not been initialised
				boolean isValid = true;
				// reset error message label
				tpe.getErrorLabel().setVisible(false);
				// The range check runs only when the form bounds and both row dates are set.
				// Otherwise, with null form bounds, a row is judged only on its own dates.
				if((getFromDate() != null) && (getToDate() != null)
						&& (tpe.getFromDate() != null) && (tpe.getToDate() != null)){
					// Both ends are inclusive. getInstance returns this same object, so these
					// bounds match getFromDate and getToDate. Example: with bounds 2010-01-01 to
					// 2010-12-31, a From date of 2009-12-31 fails and the label reads "must be
					// 2010-01-01 or later".
					if( 
							!tpe.getFromDate().before(TimePeriodForm.getInstance().getFromDate()) && 
							!tpe.getFromDate().after((TimePeriodForm.getInstance().getToDate())) &&
							!tpe.getToDate().after((TimePeriodForm.getInstance().getToDate())) &&
							!tpe.getToDate().before((TimePeriodForm.getInstance().getFromDate()))
					){
						isValid = true;
					}else{
						isValid = false;
					}
					if ( tpe.getFromDate().before(getFromDate())) {
						tpe.getErrorLabel().setText("The date in the From date field must be " + dtf.format(getFromDate(),tz) +" or later");
						tpe.getErrorLabel().setVisible(true);
					}else if(tpe.getFromDate().after(getToDate())){
						tpe.getErrorLabel().setText("The date in the From date field must be " + dtf.format(getToDate(),tz) +" or earlier");
						tpe.getErrorLabel().setVisible(true);
					}
					// The label holds a single text, so when both dates are out of range the To
					// date message replaces the From date message.
					if ( tpe.getToDate().before(getFromDate())) {
						tpe.getErrorLabel().setText("The date in the To date field must be " + dtf.format(getFromDate(),tz) +" or later");
						tpe.getErrorLabel().setVisible(true);
					}else if(tpe.getToDate().after(getToDate())){
						tpe.getErrorLabel().setText("The date in the To field must be " + dtf.format(getToDate(),tz) +" or earlier");
						tpe.getErrorLabel().setVisible(true);
					}
				}
				// if either date is null then false
				if (( tpe.getFromDate()==null ) || ( tpe.getToDate()==null )) {
					isValid = false;
				}
				// date from is less than date to
				if (isValid) { // - only test if both dates are not null
					// Equal dates pass, so a one-day range is allowed. A From date after the To
					// date shows an error and fails even when both dates are inside the bounds.
					if( !(tpe.getFromDate().before(tpe.getToDate())) && !(tpe.getFromDate().equals(tpe.getToDate())) ){
						// error - date from must be before date to
						tpe.getErrorLabel().setText("From date must be before To date");
						tpe.getErrorLabel().setVisible(true);
						isValid = false;
					} else {
						isValid = true;
					}
				}
				return isValid;
			}
		};
		tpe.setTimePeriodValidator(timePeriodValidator);
		
		// Run after the row is added so that the plus button sits only on the new last row and
		// minus buttons appear once there are two rows.
		refreshPlusImages();
		refreshMinusImages();
	}

	public void removeTimePeriodElement(TimePeriodElement tpe){
		for(int i=0;i<this.timePeriodElements.size();i++){
			TimePeriodElement t = this.timePeriodElements.get(i);
			// Removes only the first row with a matching id. The widget is still removed from the
			// panel even if no row matched.
			if(t.getId()==tpe.getId()){
				this.timePeriodElements.remove(i);
				break;
			}
		}
		this.timePeriodsPanel.remove(tpe);
		refreshPlusImages();
		refreshMinusImages();
	}

	public void refreshPlusImages(){
		// hide all plus images
		for(int i=0;i<this.timePeriodElements.size();i++){
			this.timePeriodElements.get(i).hidePlusImage();
		}
		// show last plus image
		if(this.timePeriodElements.size()>0){
			this.timePeriodElements.get(this.timePeriodElements.size()-1).showPlusImage();
		}
	}

	public void refreshMinusImages(){
		// if only one element hide minus
		if(this.timePeriodElements.size()==1){
			this.timePeriodElements.get(0).hideMinusImage();
		}else{
			// show all minus images
			for(TimePeriodElement tpe: this.timePeriodElements){
				tpe.showMinusImage();
			}
		}
	}

	public class PlusClickHandler implements ClickHandler{
		@Override
		public void onClick(ClickEvent event) {
			try{
				// the new element of the list will be added at the end of the ui
				addTimePeriodElement();
			}catch(Exception e){

			}
		}
	}

	public class MinusClickHandler implements ClickHandler{

		private TimePeriodElement tpe;

		public MinusClickHandler(TimePeriodElement tpe){
			this.tpe=tpe;
		}	

		@Override
		public void onClick(ClickEvent event) {
			try{
				removeTimePeriodElement(this.tpe);
			}catch(Exception e){

			}
		}

	}

	/**
	 * Only the first assets constraint in the chain is read. Selected nodes of type "instrument"
	 * go to the instrument list and all other types to the computation list. An empty list is not
	 * put in the map, so updateOptions later sends an empty array for it.
	 */
	private Map<String,List<BaseDto>> getSelectedAssetsParams() {
		Map<String,List<BaseDto>> res = new HashMap<String,List<BaseDto>>();
		// assets constraint
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(AssetsForm.class)) {
				// assets
				List<BaseDto> selectedNodes = AssetsForm.getAssetCheckBoxTree().getSelectedNodes();
				List<BaseDto> selectedInstruments = new ArrayList<BaseDto>();
				List<BaseDto> selectedComputations = new ArrayList<BaseDto>();
				
				for (BaseDto bto : selectedNodes) {
					if (bto.getType().equals("instrument")) {
						selectedInstruments.add(bto);
					}
					else {
						selectedComputations.add(bto);
					}
				}
				
				
				if (!selectedInstruments.isEmpty()) {
					res.put("instrument", selectedInstruments);
				}
				if (!selectedComputations.isEmpty()) {
					res.put("computation", selectedComputations);
				}
				break;
			} 
		}
		return res;
	}

	/**
	 * Unlike the assets helper, this one puts the selected node list in the map even when the list
	 * is empty.
	 */
	private Map<String,List<BaseDto>> getSelectedObservedPropertiesParams() {
		Map<String,List<BaseDto>> params = new HashMap<String,List<BaseDto>>();
		// observed properties constraint
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(ObservedPropertiesForm.class)) {
				// observed properties
				params.put("observedProperty", ObservedPropertiesForm.getCharacteristicCheckBoxTree().getSelectedNodes());
				break;
			} 
		}
		return params;
	}

	private Map<String,List<BaseDto>> getSelectedObservationCollectionsParams() {
		Map<String,List<BaseDto>> params = new HashMap<String,List<BaseDto>>();
		// observation collections constraint
		for (Constraint c : Chronology.getInstance().getConstraints()) {
			if (c.getForm().getClass().equals(ObservationCollectionForm.class)) {
				// Observation collection
				params.put("observationCollection", ObservationCollectionForm.getObservationCollectionCheckBoxTree().getSelectedNodes());
				break;
			} 
		}
		return params;
	}

}
