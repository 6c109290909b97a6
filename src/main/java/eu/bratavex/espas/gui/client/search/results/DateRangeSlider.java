package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.client.widget.slider.RangeSlider;
import eu.bratavex.espas.gui.client.widget.slider.SliderEvent;
import eu.bratavex.espas.gui.client.widget.slider.SliderListener;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;

import java.util.Date;

/**
 * Slider object to select the dates  for data slices
 */
public class DateRangeSlider implements IsWidget{

	/** html elements grouping*/
	private FlowPanel flowPanel = new FlowPanel();

	/** button to apply the date changes*/
	private Button applyButton= new Button("Apply");

	/** label showing the current dates*/
	private HTML currentDatesLabel=new HTML();

	/** RangeSlider element used in this form*/
	private RangeSlider rangeSlider;

	/** label showing the minimum value for the date range*/
	private Label minValueLabel=new Label();

	/** label showing the maximum value for the date range*/
	private Label maxValueLabel=new Label();

	/** date time format of gwt to handle date objects*/
	private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy/MM/dd");

	/** time zone used for the date selections*/
	private TimeZone tz=TimeZone.createTimeZone(0);

	/** minimum date of the slider range*/
	private Date minDate;

	/** maximum date of the slider range*/
	private Date maxDate;

	/** currently selected minimum date of the range*/
	private Date defaultMin;

	/** currently selected maximum date of the range*/
	private Date defaultMax;

	/**
	 * Sets up the two date values and inner slider values as well as slider's appearance
	 * 
	 * @param minDate
	 * @param maxDate
	 * @param defaultMin
	 * @param defaultMax
	 */
	public DateRangeSlider(Date minDate, Date maxDate, Date defaultMin, Date defaultMax) {
		this.minDate=minDate;
		this.maxDate=maxDate;
		// Slider positions are whole days counted from minDate, so totalDays is the slider's
		// maximum position.
		int totalDays=CalendarUtil.getDaysBetween(minDate, maxDate);

		// min slider range value must be between the minDate and the maxDate
		if(defaultMin.before(minDate)){
			// A copy is stored so defaultMin never shares a Date object with minDate.
			defaultMin=CalendarUtil.copyDate(minDate);
		}
		if(defaultMin.after(maxDate)){
			defaultMin=CalendarUtil.copyDate(maxDate);
		}
		int daysOfMinRange=CalendarUtil.getDaysBetween(minDate, defaultMin);

		// max slider range value must be between the minDate and the maxDate
		if(defaultMax.before(minDate)){
			defaultMax=CalendarUtil.copyDate(minDate);
		}
		if(defaultMax.after(maxDate)){
			defaultMax=CalendarUtil.copyDate(maxDate);
		}
		int daysOfMaxRange=CalendarUtil.getDaysBetween(minDate, defaultMax);
		this.defaultMin=defaultMin;
		this.defaultMax=defaultMax;

		// initialize slider
		rangeSlider=new RangeSlider("dateRangeSlider", 0, totalDays, daysOfMinRange, daysOfMaxRange);

		rangeSlider.addListener(new DateRangeSliderListener());

		// Time zone offset 0 formats every date in UTC, whatever the browser's zone is.
		currentDatesLabel.setHTML("Selected Dates <br> ["+dtf.format(defaultMin, tz)+" - "+dtf.format(defaultMax, tz)+"]");
		currentDatesLabel.addStyleName("dateRangeSliderCurrentDates");

		minValueLabel.setText(dtf.format(minDate, tz));
		minValueLabel.addStyleName("dateRangeSliderMinDate");

		maxValueLabel.setText(dtf.format(maxDate, tz));
		maxValueLabel.addStyleName("dateRangeSliderMaxDate");

		applyButton.addStyleName("applyDateRangeButton");
		applyButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Apply re-runs the browse with the current query and refine options plus the
				// selected range. The results go back to ResultsPage.
				final BrowseResults browseResults=ResultsPage.getInstance().getBrowseResults();
				ResultsPage.getInstance().dimResultsSummary();
				SearchManager.getInstance().browse(browseResults.getQuery(), browseResults.getRefineOptions(), getSelectedDateRange(), ResultsPage.getInstance());
			}
		});
		
		
		// add widgets to grouping element
		flowPanel.add(applyButton);
		flowPanel.add(currentDatesLabel);
		flowPanel.add(rangeSlider);
		flowPanel.add(maxValueLabel);
		flowPanel.add(minValueLabel);
		
		flowPanel.addStyleName("dateRangeWidget");
	}

	@Override
	public Widget asWidget() {
		return flowPanel;
	}

	/**
	 * Returns a range of dates corresponding to the date chosen in the form
	 * 
	 * @return DateRange
	 */
	public DateRange getSelectedDateRange(){
		// Reflects the last slide, even if Apply has not been pressed yet.
		return new DateRange(defaultMin, defaultMax);
	}
	
	/**
	 * Listener on the slider to capture the behaviour of it
	 * For example when slider moves then so are the dates changing
	 * 
	 */
	public class DateRangeSliderListener implements SliderListener{

		@Override
		public void onStart(SliderEvent e) {
		}

		@Override
		public boolean onSlide(SliderEvent e) {
			// addDaysToDate changes its argument in place, so each bound starts from a fresh copy
			// of minDate. For example, values [3, 10] give minDate+3 and minDate+10 days.
			defaultMin=CalendarUtil.copyDate(minDate);
			CalendarUtil.addDaysToDate(defaultMin, e.getValues()[0]);

			defaultMax=CalendarUtil.copyDate(minDate);
			CalendarUtil.addDaysToDate(defaultMax, e.getValues()[1]);

			currentDatesLabel.setHTML("Selected Dates <br> ["+dtf.format(defaultMin, tz)+" - "+dtf.format(defaultMax, tz)+"]");

			return true;
		}

		@Override
		public void onChange(SliderEvent e) {
		}

		@Override
		public void onStop(SliderEvent e) {
		}
	}
}
