/*
 * Builds a form widget for one time period and reads it back as a TimePeriodElementValues. The
 * widget has from and to date-time pickers, an optional daily time-of-day subset and plus and
 * minus buttons. The pickers work in the browser's local time, so the getters subtract and the
 * setters add the zone offset, and the wall-clock time shown equals the UTC value. A change in a
 * date picker goes through the pluggable validator before the listener is told. A change in a time
 * box notifies the listener directly. Setting a date replaces that picker with a new one, rebuilds
 * the date form and attaches a fresh change handler.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Container;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.ThumbnailLink;
import com.github.gwtbootstrap.client.ui.Tooltip;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.constants.Placement;
import com.github.gwtbootstrap.datetimepicker.client.ui.base.HasViewMode;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DateTimeBoxAppended;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TimeBox;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;

import java.util.Date;
import java.util.Random;

public class TimePeriodElement implements IsWidget {

	/**
	 * Random identity used by equals and hashCode, so two elements holding the same dates are
	 * still different.
	 */
	private int id;

	private FlowPanel timePeriodElementPanel;

	private Alert errorLabel;

	private FlowPanel timePeriodPanel;
	private HTML timePeriodLabel;
	private Form timePeriodForm;
	private DateTimeBoxAppended fromDate;
	private DateTimeBoxAppended toDate;

	private FlowPanel timeOfDayPanel;
	private HTML timeOfDayLabel;
	private Icon questionIcon;
	private HTML timeOfDayComment;
	private Form timeOfDayForm;
	private TimeBox fromTime;
	private TimeBox toTime;

	private FlowPanel iconsPanel;
	private ThumbnailLink plusThumbnail;
	private Container plusIconContainer;
	private Icon plusIcon;
	private ThumbnailLink minusThumbnail;
	private Container minusIconContainer;
	private Icon minusIcon;

	private DateTimeFormat dtf;
	private TimeZone tz;

	private TimePeriodValueChangedListener timePeriodValueChangedListener;
	private TimePeriodValidator timePeriodValidator;

	public TimePeriodElement(Date from, Date to) {

		id = new Random().nextInt();

		//initialize variables
		this.timePeriodElementPanel = new FlowPanel();
		this.errorLabel = new Alert();
		this.timePeriodPanel = new FlowPanel();
		this.timePeriodLabel = new HTML();
		this.timePeriodForm = new Form();
		this.fromDate = new DateTimeBoxAppended();
		this.toDate = new DateTimeBoxAppended();
		this.timeOfDayPanel = new FlowPanel();
		this.timeOfDayLabel = new HTML();
		this.questionIcon = new Icon();
		this.timeOfDayComment = new HTML();
		this.timeOfDayForm = new Form();
		this.fromTime = new TimeBox();
		this.toTime = new TimeBox();
		this.iconsPanel = new FlowPanel();
		this.plusThumbnail = new ThumbnailLink();
		this.plusIconContainer = new Container();
		this.plusIcon = new Icon();
		this.minusThumbnail = new ThumbnailLink();
		this.minusIconContainer = new Container();
		this.minusIcon = new Icon();
		this.dtf = DateTimeFormat.getFormat("yyyy-MM-dd");
		this.tz = TimeZone.createTimeZone(0);

		// The default validator accepts any range, so date changes notify the listener until
		// setTimePeriodValidator installs a stricter one.
		this.timePeriodValidator = new TimePeriodValidator() {

			@Override
			public boolean isValid(Date from, Date to) {
				return true;
			}
		};

		////////////////////////////////////////////////////////////////////////////
		/// Error label
		////////////////////////////////////////////////////////////////////////////
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		timePeriodElementPanel.add(errorLabel);


		////////////////////////////////////////////////////////////////////////////
		/// Date and Time panel
		////////////////////////////////////////////////////////////////////////////		

		timePeriodLabel.setHTML("Time period <span class=\"comments\">[start to end in UTC]</span>");
		timePeriodLabel.addStyleName("timePeriodFormLabel");

		timePeriodForm.setType(FormType.HORIZONTAL);

		//Create "from" date-time picker
		fromDate.setStartView(HasViewMode.ViewMode.YEAR);
		fromDate.setMinuteStep(1);
		fromDate.setShowTodayButton(true);
		fromDate.setAutoClose(true);

		timePeriodForm.add(new FormFieldSet("From date", fromDate));


		//Create "to" date-time picker
		toDate.setStartView(HasViewMode.ViewMode.YEAR);
		toDate.setMinuteStep(1);
		toDate.setShowTodayButton(true);
		toDate.setAutoClose(true);

		timePeriodForm.add(new FormFieldSet("To date", toDate));



		timePeriodPanel.addStyleName("timePeriodPanel");

		timePeriodPanel.add(timePeriodLabel);
		timePeriodPanel.add(timePeriodForm);


		////////////////////////////////////////////////////////////////////////////
		/// Time of day panel
		////////////////////////////////////////////////////////////////////////////

		timeOfDayLabel.setHTML("Subset of day");
		timeOfDayLabel.addStyleName("timePeriodFormLabel");
		timeOfDayLabel.addStyleName("inlineBlock");

		timeOfDayComment.setHTML("<span class=\"comments\">[if any]</span>");
		timeOfDayComment.addStyleName("inlineBlock");

		questionIcon.setIcon(IconType.QUESTION_SIGN);
		questionIcon.addStyleName("inlineBlock");
		questionIcon.addStyleName("marginLeft5");
		questionIcon.addStyleName("espasBlueColor");

		Tooltip timeOfDayTooltip = new Tooltip();
		timeOfDayTooltip.setText("Alter these entries if you want to choose a subset of times within your time period, e.g. if you want only data from 01:00 to 02:00 each day during your time period. By default, all data during your time period are chosen.");
		timeOfDayTooltip.setPlacement(Placement.TOP);
		timeOfDayTooltip.add(questionIcon);
		timeOfDayTooltip.reconfigure();

		timeOfDayForm.setType(FormType.HORIZONTAL);

		fromTime.setAlternateSize(AlternateSize.MEDIUM);
		fromTime.setFormat("HH:mm");
		fromTime.setMinuteStep(1);
		timeOfDayForm.add(new FormFieldSet("Subset start", fromTime));

		toTime.setAlternateSize(AlternateSize.MEDIUM);
		toTime.setFormat("HH:mm");
		toTime.setMinuteStep(1);
		timeOfDayForm.add(new FormFieldSet("Subset end", toTime));

		timeOfDayPanel.addStyleName("timeOfDayPanel");

		timeOfDayPanel.add(timeOfDayLabel);
		timeOfDayPanel.add(questionIcon);
		timeOfDayPanel.add(timeOfDayComment);
		timeOfDayPanel.add(timeOfDayForm);

		////////////////////////////////////////////////////////////////////////////
		/// Icons panel
		////////////////////////////////////////////////////////////////////////////
		plusIcon.setIcon(IconType.PLUS);
		plusIcon.setSize(IconSize.LARGE);

		minusIcon.setIcon(IconType.MINUS);
		minusIcon.setSize(IconSize.LARGE);

		plusIconContainer.setWidth("25px");
		plusIconContainer.addStyleName("timePeriodIconContainer");
		plusIconContainer.add(plusIcon);
		plusThumbnail.add(plusIconContainer);

		minusIconContainer.setWidth("25px");
		minusIconContainer.addStyleName("timePeriodIconContainer");
		minusIconContainer.add(minusIcon);
		minusThumbnail.add(minusIconContainer);

		iconsPanel.addStyleName("timePeriodIconsPanel");

		iconsPanel.add(minusThumbnail);
		iconsPanel.add(plusThumbnail);

		////////////////////////////////////////////////////////////////////////////
		/// finalize time period element
		////////////////////////////////////////////////////////////////////////////

		timePeriodElementPanel.addStyleName("timePeriodElementPanel");

		timePeriodElementPanel.add(timePeriodPanel);
		timePeriodElementPanel.add(iconsPanel);
		timePeriodElementPanel.add(timeOfDayPanel);

		// The show and hide methods only toggle the buttons' disabled state, so this panel stays
		// hidden unless a caller makes it visible.
		iconsPanel.setVisible(false);

		// initializeElement replaces both date pickers built above through setFromDate and
		// setToDate, so it must run before setValueChangeHandlers, which then targets the pickers
		// actually on screen.
		initializeElement(from, to);

		setValueChangeHandlers();
	}

	@Override
	public Widget asWidget() {
		return timePeriodElementPanel;
	}


	public void setTimePeriodValueChangedListener(
			TimePeriodValueChangedListener timePeriodValueChangedListener) {
		this.timePeriodValueChangedListener = timePeriodValueChangedListener;
	}


	private void fireValueChangedEvent(){
		// With no listener set, changes are silently dropped.
		if (timePeriodValueChangedListener != null)
			timePeriodValueChangedListener.valueChanged(this.getValues());
	}

	
	/**
	 * getTimezoneOffset is in minutes and negative east of UTC. In UTC+2, for example, a picker
	 * showing 10:00 holds 08:00 UTC, and subtracting -120 minutes yields 10:00 UTC. The offset is
	 * taken at the chosen date, so daylight-saving changes follow that date. The picker must hold
	 * a value.
	 */
	public Date getFromDate()
	{
		// The picker shows local time; shift by the timezone offset to treat it as UTC
		return new Date(fromDate.getValue().getTime() - fromDate.getValue().getTimezoneOffset()* 1000 * 60);
	}

	public void setFromDate(Date fD)
	{
		// The value goes onto the fresh picker; the old one is dropped from the form.
		createNewFromDateCalendar();
		// Shift the UTC value so the picker displays it unchanged in local time
		fromDate.setValue(new Date(fD.getTime() + fD.getTimezoneOffset()* 1000 * 60));
	}

	public Date getToDate()
	{
		// The picker shows local time; shift by the timezone offset to treat it as UTC
		return new Date(toDate.getValue().getTime() - toDate.getValue().getTimezoneOffset()* 1000 * 60);
	}

	public void setToDate(Date tD)
	{
		createNewToDateCalendar();
		// Shift the UTC value so the picker displays it unchanged in local time
		toDate.setValue(new Date(tD.getTime() + tD.getTimezoneOffset()* 1000 * 60));
	}	
	

	
	/**
	 * The same local-to-UTC shift, then formatting in the zero-offset zone, so a box showing 01:30
	 * gives "01".
	 */
	public String getFromHours()
	{
		return DateTimeFormat.getFormat("HH").format(new Date(fromTime.getValue().getTime() - fromTime.getValue().getTimezoneOffset()* 1000 * 60), tz);			
	}

	public String getFromMins()
	{
		return DateTimeFormat.getFormat("mm").format(new Date(fromTime.getValue().getTime() - fromTime.getValue().getTimezoneOffset()* 1000 * 60), tz);	
	}

	public String getToHours()
	{
		return DateTimeFormat.getFormat("HH").format(new Date(toTime.getValue().getTime() - toTime.getValue().getTimezoneOffset()* 1000 * 60), tz);		
	}

	public String getToMins()
	{
		return DateTimeFormat.getFormat("mm").format(new Date(toTime.getValue().getTime() - toTime.getValue().getTimezoneOffset()* 1000 * 60), tz);
	}

	/**
	 * Always "UTC", which matches the offset shifts applied by every getter above.
	 */
	public String getTimezone() {		
		return "UTC";
	}

	public Alert getErrorLabel() {
		return errorLabel;
	}

	public TimePeriodElementValues getValues(){

		TimePeriodElementValues timePeriodElementValues = new TimePeriodElementValues();
		timePeriodElementValues.setFromDate(this.getFromDate());
		timePeriodElementValues.setToDate(this.getToDate());

		// Always marked as defined, even when the subset is the default whole day.
		timePeriodElementValues.setSecondPeriodDefined(true);

		timePeriodElementValues.setFromTime(this.getFromHours() + ":" + this.getFromMins());
		timePeriodElementValues.setToTime(this.getToHours() + ":" + this.getToMins());

		// For example, 01:30 gives 1*3600 + 30*60 = 5400.
		int fromSecs = Integer.parseInt(this.getFromHours()) * 3600 + Integer.parseInt(this.getFromMins()) * 60;
		timePeriodElementValues.setFromSecs(fromSecs);

		int toSecs;
		// 23*3600 + 59*60 = 86340, so the default end of 23:59 is stored as 86400 and the default
		// subset covers the whole day.
		if (Integer.parseInt(this.getToHours()) * 3600 + Integer.parseInt(this.getToMins()) * 60 == 86340)	// Hack for 23:59 -> 24:00
			toSecs = 86400;
		else
			toSecs = Integer.parseInt(this.getToHours()) * 3600 + Integer.parseInt(this.getToMins()) * 60; 
		timePeriodElementValues.setToSecs(toSecs);

		timePeriodElementValues.setTimezone(this.getTimezone());

		return timePeriodElementValues;
	}

	/**
	 * Builds a picker with the same settings as the constructor's picker, plus its own change
	 * handler, because the old picker and its handler are discarded.
	 */
	private void createNewFromDateCalendar(){

		fromDate = new DateTimeBoxAppended();

		fromDate.setStartView(HasViewMode.ViewMode.YEAR);
		fromDate.setMinuteStep(1);
		fromDate.setShowTodayButton(true);
		fromDate.setAutoClose(true);

		fromDate.setValueChangeHandler(new DateTimeBoxAppended.ValueChangeHandler() {

			@Override
			public void handle(Event event) {
				if (timePeriodValidator.isValid(getFromDate(), getToDate()))
					fireValueChangedEvent();					
			}
		});

		// The form is cleared so that the field holding the old picker goes away, then both fields
		// are re-added in From, To order.
		timePeriodForm.clear();

		timePeriodForm.add(new FormFieldSet("From date", fromDate));
		timePeriodForm.add(new FormFieldSet("To date", toDate));



	}

	/**
	 * Mirrors createNewFromDateCalendar for the end picker.
	 */
	private void createNewToDateCalendar() {

		toDate = new DateTimeBoxAppended();

		toDate.setStartView(HasViewMode.ViewMode.YEAR);
		toDate.setMinuteStep(1);
		toDate.setShowTodayButton(true);
		toDate.setAutoClose(true);

		toDate.setValueChangeHandler(new DateTimeBoxAppended.ValueChangeHandler() {

			@Override
			public void handle(Event event) {
				if (timePeriodValidator.isValid(getFromDate(), getToDate()))
					fireValueChangedEvent();
			}
		});

		timePeriodForm.clear();

		timePeriodForm.add(new FormFieldSet("From date", fromDate));
		timePeriodForm.add(new FormFieldSet("To date", toDate));

	}

	public void fillElement(TimePeriodElementValues tpce){

		// DateTimeFormat.parse throws IllegalArgumentException if the stored time is not in HH:mm
		// form.
		fromTime.setValue(DateTimeFormat.getFormat("HH:mm").parse(tpce.getFromTime()));
		toTime.setValue(DateTimeFormat.getFormat("HH:mm").parse(tpce.getToTime()));

		setFromDate(tpce.getFromDate());
		setToDate(tpce.getToDate());

	}

	public void initializeElement(Date from, Date to){

		// 00:00 to 23:59 is the whole-day default; getValues turns the 23:59 end into 86400
		// seconds.
		fromTime.setValue(DateTimeFormat.getFormat("HH:mm").parse("00:00"));
		toTime.setValue(DateTimeFormat.getFormat("HH:mm").parse("23:59"));

		// If either bound is missing, both bounds become the current instant.
		if (from == null || to == null){
			setFromDate(new Date());
			setToDate(new Date());
		}
		else {
			setFromDate(from);
			setToDate(to);
		}


	}

	public void clearElement(Date from, Date to){
		initializeElement(from, to);
	}

	private void setValueChangeHandlers(){

		fromDate.setValueChangeHandler(new DateTimeBoxAppended.ValueChangeHandler() {

			@Override
			public void handle(Event event) {
				if (timePeriodValidator.isValid(getFromDate(), getToDate()))
					fireValueChangedEvent();
			}
		});

		toDate.setValueChangeHandler(new DateTimeBoxAppended.ValueChangeHandler() {

			@Override
			public void handle(Event event) {
				if (timePeriodValidator.isValid(getFromDate(), getToDate()))
					fireValueChangedEvent();
			}
		});

		// Time boxes skip the validator, because the validator only checks dates.
		fromTime.setValueChangeHandler(new TimeBox.ValueChangeHandler() {

			@Override
			public void handle(Event event) {
				fireValueChangedEvent();
			}
		});

		toTime.setValueChangeHandler(new TimeBox.ValueChangeHandler() {

			@Override
			public void handle(Event event) {
				fireValueChangedEvent();
			}
		});

	}

	/**
	 * This only enables the thumbnail; visibility is controlled by iconsPanel.
	 */
	public void showPlusImage(){
		plusThumbnail.setDisabled(false);
	}

	public void hidePlusImage(){
		plusThumbnail.setDisabled(true);
	}

	public void showMinusImage(){
		minusThumbnail.setDisabled(false);
	}

	public void hideMinusImage(){
		minusThumbnail.setDisabled(true);
	}

	public void setPlusClickHandler(ClickHandler clickHandler) {
		// addClickHandler adds a handler, so repeated calls stack handlers rather than replace
		// them.
		plusThumbnail.addClickHandler(clickHandler);
	}

	public void setMinusClickHandler(ClickHandler clickHandler) {
		minusThumbnail.addClickHandler(clickHandler);
	}


	@Override
	public boolean equals(Object o){
		// Equality and hashCode both use id alone, which keeps them consistent for use in hashed
		// collections.
		if (o instanceof TimePeriodElement)
			return ((TimePeriodElement)o).id == this.id;
		else
			return false;
	}

	@Override
	public int hashCode(){
		return id;
	}

	public int getId(){
		return id;
	}

	public void setTimePeriodValidator(
			TimePeriodValidator timePeriodValidator) {
		this.timePeriodValidator = timePeriodValidator;
	}

	/**
	 * Receives the UTC-shifted from and to dates; returning false stops the listener from being
	 * notified.
	 */
	public interface TimePeriodValidator{
		boolean isValid(Date fromDate, Date toDate);
	}

	/**
	 * Receives a fresh TimePeriodElementValues built by getValues on each change.
	 */
	public interface TimePeriodValueChangedListener{
		void valueChanged(TimePeriodElementValues values);		
	}

}
