package eu.bratavex.espas.gui.client.search.form.location;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.search.form.Constraint;
import eu.bratavex.espas.gui.client.search.form.Page;
import eu.bratavex.espas.gui.client.search.form.TimePeriodElement;
import eu.bratavex.espas.gui.shared.LocationFormValues;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.User;

import java.util.Date;

/**
 * Form containing both Time and Location elements to define the search constraints
 */
public class TimeLocationForm extends Page{
	
	/**
	 * Created lazily by getInstance(); there is no locking, since GWT client code runs on a single
	 * thread.
	 */
	private static TimeLocationForm instance = null;
	
	/** Used to contain the entire form's html elements */
	private FlowPanel locationFormPanel = new FlowPanel();
	
	/**  Used to display the title of the page **/
	private HTML timeLocationPageHeader=new HTML();
	
	/** This fragment provides an alert to users who are not logged in that 
	 * request(queries) in this page are not completed at the time of the search
	 */
	private HTML warningAlert=new HTML();
	
	/** Used to wrap the Time Period HTML Title Label and the Clear button **/
	private FlowPanel timePeriodTitlePanel = new FlowPanel();
	
	/** Used to wrap the Location HTML Title Label **/
	private FlowPanel locationTitlePanel = new FlowPanel();

	/** Title of the Time Period Panel of the form **/
	private HTML timePeriodTitle = new HTML();

	/** Button to clear the form **/
	private Button clearButton = new Button();

	/** Title of the Location Panel of the form **/
	private HTML locationTitle = new HTML();

	/** Time Period constraint form element for defining the event period in time **/
	private TimePeriodElement timePeriodElement = new TimePeriodElement(null,null);

	/** Location constraint form element for defining the event period in place **/
	private LocationElement locationElement = new LocationElement();

	/** ESPAS Constants for getting the I18N strings */
	private ESPASConstants espasConstants;


	/**
	 * Private constructor. Initializes the elements of the form, using string constants
	 * and the time/location components
	 */
	private TimeLocationForm() {
		espasConstants = (ESPASConstants) GWT.create(ESPASConstants.class);

		timeLocationPageHeader.setHTML("<h3>Search by time and location</h3>");
		locationFormPanel.add(timeLocationPageHeader);
		
		// Hidden at first. updateOptions() shows it only when no user is logged in.
		warningAlert.setVisible(false);
		warningAlert.setHTML("<div class=\"alert alert-warning\"><span></span><span><span style=\"font-size: 15px\"><strong>Not logged in?</strong></span></span><br>" +
		"<span><span>Location queries are off-line and may take a long time to complete. This would require you to stay in this page to view the results. Instead, register and login to be notified via e-mail when they are completed and to monitor them through your account.</span></span>" +
		"</div>");
		locationFormPanel.add(warningAlert);
		
		locationFormPanel.add(timePeriodTitlePanel);
		locationFormPanel.add(timePeriodElement.asWidget());
		locationFormPanel.add(locationTitlePanel);
		locationFormPanel.add(locationElement.asWidget());
		
		timePeriodTitle.setHTML(espasConstants.timeLocationInfoLabelTime());
		timePeriodTitle.addStyleName("pageTitleLabel");
		
		clearButton.setText("Clear");
		clearButton.setType(ButtonType.DEFAULT);
		clearButton.addStyleName("clearButton");
		
		timePeriodTitlePanel.add(timePeriodTitle);
		timePeriodTitlePanel.add(clearButton);
		timePeriodTitlePanel.addStyleName("pageTitle");
		// Floating right keeps the Clear button on the same line as the time period title.
		clearButton.getElement().getStyle().setFloat(Style.Float.RIGHT);
	
		locationTitle.setHTML(espasConstants.timeLocationInfoLabelLocation());
		locationTitle.addStyleName("pageTitleLabel");
		locationTitle.addStyleName("float-left");
		
		locationTitlePanel.add(locationTitle);
		locationTitlePanel.addStyleName("pageTitle");
		
		// Observe the changes inside the time component using a custom time listener
		final TimePeriodElement.TimePeriodValueChangedListener timePeriodValueChangedListener=new TimePeriodElement.TimePeriodValueChangedListener() {
			
			@Override
			public void valueChanged(TimePeriodElementValues timePeriodElementValues) {
				// Every change to the time period fires a constraint built from both elements, so
				// listeners always get the location values as well.
				TimeLocationForm.this.fireValueChangedEvent(TimeLocationForm.this.getConstraint());
				
			}
		};
		timePeriodElement.setTimePeriodValueChangedListener(timePeriodValueChangedListener);

		// Validate the values inside the time component using a custom timePeriodValidator listener
		final TimePeriodElement.TimePeriodValidator timePeriodValidator=new TimePeriodElement.TimePeriodValidator() {

			@Override
			public boolean isValid(Date from, Date to) {
				boolean isValid=true;
				
				// Check if at least the from and to date are not null.
				TimeLocationForm.this.timePeriodElement.getErrorLabel().setVisible(false);

				// The dates are read from timePeriodElement, not from the from/to arguments. A
				// missing date fails the check without showing any message.
				if((TimeLocationForm.this.timePeriodElement.getFromDate()==null) ||
						(TimeLocationForm.this.timePeriodElement.getToDate()==null)){
					isValid=false;
				}
				if(isValid){
					// Check if dates are moving forward
					if (TimeLocationForm.this.timePeriodElement.getFromDate().before(TimeLocationForm.this.timePeriodElement.getToDate()) || 
						(TimeLocationForm.this.timePeriodElement.getFromDate().equals(TimeLocationForm.this.timePeriodElement.getToDate()))){
						isValid=true;
						int days = CalendarUtil.getDaysBetween(TimeLocationForm.this.timePeriodElement.getFromDate(), TimeLocationForm.this.timePeriodElement.getToDate());
						// The limit is a difference of 30 days. For example, day 1 to day 31 of a
						// month is 30 days and passes, while day 1 to day 1 of the next 31-day
						// month is 31 days and fails.
						if(days>30){
							TimeLocationForm.this.timePeriodElement.getErrorLabel().setText("You can select a maximum of 30 days");
							TimeLocationForm.this.timePeriodElement.getErrorLabel().setVisible(true);
							isValid=false;
						}
					}else{
						TimeLocationForm.this.timePeriodElement.getErrorLabel().setText("From date must be before To date");
						TimeLocationForm.this.timePeriodElement.getErrorLabel().setVisible(true);
						isValid=false;
					}
				}
				return isValid;
			}
		};
		timePeriodElement.setTimePeriodValidator(timePeriodValidator);
		
		// Observe the changes inside the location component using a custom location listener
		final LocationElement.LocationElementValueChangedListener locationElementValueChangedListener = new LocationElement.LocationElementValueChangedListener() {
			
			@Override
			public void valueChanged(LocationFormValues locationFormValues) {
				TimeLocationForm.this.fireValueChangedEvent(TimeLocationForm.this.getConstraint());
			}
		};
		locationElement.setLocationElementValueChangedListener(locationElementValueChangedListener);
		
		// Add the clear panel button click handler
		addClearHandler();
	}//END constructor
	
	/**
	 *Singleton instance. Used to provide only one instance of the component
	 * 
	 * @return TimeLocationForm instance
	 */
	public static final TimeLocationForm getInstance(){
		if(instance==null){
			instance=new TimeLocationForm();
		}
		return instance;
	}

	@Override
	public Widget asWidget() {
		return locationFormPanel;
	}

	@Override
	public void clear() {
		// Resets both elements. updateOptions() below resets only the time period.
		timePeriodElement.clearElement(null, null);
		locationElement.clear();
	}
	
	@Override
	public void updateOptions() {
		if(User.currentUser!=null){
			warningAlert.setVisible(false);
		}else{
			warningAlert.setVisible(true);
		}
		// Each call to updateOptions() also discards any dates already entered.
		timePeriodElement.clearElement(null, null);
		
	}

	@Override
	public Constraint getConstraint() {
		// Builds a new constraint on every call, from the values each element returns at that
		// moment.
		TimeLocationConstraint timeLocationConstraint = new TimeLocationConstraint(this);
		timeLocationConstraint.setValues(locationElement.getValues(),timePeriodElement.getValues());
		return timeLocationConstraint;
	}
	
	@Override
	protected Button getClearButton(){
		return clearButton;
	}
	
	/**
	 * Returns true when the location component of the form has been assigned with proper values and false otherwise
	 * 
	 * @return Boolean value
	 */
	public boolean isComplete(){
		// Only the location element decides completeness. The time period is not checked here.
		return locationElement.isComplete();
	}


}
