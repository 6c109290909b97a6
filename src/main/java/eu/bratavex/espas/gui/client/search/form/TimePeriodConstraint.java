/*
 * Turns a list of time period entries into query options and into a short summary for display.
 * createQueryClause converts each stored entry into a TimePeriodQueryOption, with dates formatted
 * in a zero-offset zone, seconds-of-day passed as strings, and whole epoch seconds. The inner
 * chronology entity builds an HTML line listing at most two periods, and render puts it in a page
 * element and wraps it in a popover that lists every period. Entries are added and removed through
 * the add and remove methods, and the getter hands out the same list.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Popover;
import com.github.gwtbootstrap.client.ui.constants.Placement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.TimePeriodQueryOption;

import java.util.ArrayList;
import java.util.List;

public class TimePeriodConstraint extends Constraint {

	/**
	 * The order of entries decides which two appear in the summary line; the inner entity reads
	 * this same list.
	 */
	private List<TimePeriodElementValues> timePeriodElementValues;
	private TimeZone tz;

	public TimePeriodConstraint(Page form) {
		super(form);
		this.timePeriodElementValues = new ArrayList<TimePeriodElementValues>();
		// Offset zero means every date formatted here comes out in UTC, whatever the browser's own
		// zone is.
		this.tz = TimeZone.createTimeZone(0);
	}


	@Override
	public void createQueryClause(QueryOptions queryOptions) {

		long SECONDS = 1000;
		long MINUTES = SECONDS * 60;
		long HOURS = MINUTES * 60;

		final DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");

		List<TimePeriodQueryOption> timePeriodQueryOptions = new ArrayList<TimePeriodQueryOption>();

		for (TimePeriodElementValues tpce : timePeriodElementValues){

			TimePeriodQueryOption timePeriodQueryOption = new TimePeriodQueryOption();

			// For example, a from date of 86400000 ms since the epoch formats as "1970-01-02
			// 00:00:00".
			timePeriodQueryOption.setStartDate(dtf.format(tpce.getFromDate(), tz));
			timePeriodQueryOption.setEndDate(dtf.format(tpce.getToDate(), tz));

			timePeriodQueryOption.setFromSeconds(tpce.getFromSecs() + "");
			timePeriodQueryOption.setToSeconds(tpce.getToSecs()+ "");

			// Integer division drops the milliseconds, so 1500 ms becomes 1 second.
			timePeriodQueryOption.setStartDateInSeconds(tpce.getFromDate().getTime()/1000);
			timePeriodQueryOption.setEndDateInSeconds(tpce.getToDate().getTime()/1000);

			timePeriodQueryOptions.add(timePeriodQueryOption);
		}

		// With no entries the query gets an empty list, not null.
		queryOptions.setTimePeriods(timePeriodQueryOptions);
	}


	@Override
	public ChronologyEntity getChronologyEntity() {
		// A new entity is built on each call, and its HTML is fixed at construction, so entries
		// added later only show in its popover text, which is built in render.
		return new TimePeriodChronologyEntity();
	}


	public class TimePeriodChronologyEntity extends ChronologyEntity{

		private String entityTitle = "Time Periods";
		private String contents = null;
		private HTML timePeriodEntity;

		public TimePeriodChronologyEntity() {
			this.timePeriodEntity = new HTML();

			contents = "<span id=\"timePeriodTitle\" class=\"chronologyEntityTitle\">" + entityTitle + ": </span>";

			// Only the first two periods are listed; the rest are shown as dots
			for (int i = 0; i < 2 && i < timePeriodElementValues.size(); i++){

				if (i!=0)
					contents += ", ";

				// DATE_TIME_SHORT is a locale-dependent predefined pattern, still applied in the
				// zero-offset zone.
				contents += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT).format(timePeriodElementValues.get(i).getFromDate(), tz);
				contents += " - ";
				contents += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT).format(timePeriodElementValues.get(i).getToDate(), tz);

				// The daily subset is appended only when both times are present;
				// TimePeriodElement.getValues always sets both.
				if (timePeriodElementValues.get(i).getFromTime() != null && timePeriodElementValues.get(i).getToTime() != null){
					contents += " [" + timePeriodElementValues.get(i).getFromTime();
					contents += " - ";
					contents += timePeriodElementValues.get(i).getToTime();
					contents += "] " + timePeriodElementValues.get(i).getTimezone();;
				}
			}

			// With three periods, for example, the line shows the first two separated by a comma,
			// then ", ...".
			if (timePeriodElementValues.size() > 2)
				contents += ", " + "<span id=\"timePeriodDots\">...</span>";

			timePeriodEntity.setHTML(contents);
		}


		@Override
		public Widget asWidget() {
			return timePeriodEntity;
		}


		@Override
		public void render(String divId) {
			// RootPanel.get needs an element with this id in the page; the old content is cleared
			// so that repeated renders do not stack.
			RootPanel.get(divId).clear();
			RootPanel.get(divId).add(this.asWidget());

			Document.get().getElementById(divId).setAttribute("style", "display:block");


			String tooltipText = "";

			// Unlike the summary, the popover text lists every period.
			for (int i = 0; i < timePeriodElementValues.size(); i++){

				if (i!=0)
					tooltipText += ", ";

				tooltipText += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT).format(timePeriodElementValues.get(i).getFromDate(), tz);
				tooltipText += " - ";
				tooltipText += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT).format(timePeriodElementValues.get(i).getToDate(), tz);

				if (timePeriodElementValues.get(i).getFromTime() != null && timePeriodElementValues.get(i).getToTime() != null){
					tooltipText += " [" + timePeriodElementValues.get(i).getFromTime();
					tooltipText += " - ";
					tooltipText += timePeriodElementValues.get(i).getToTime();
					tooltipText += "] " + timePeriodElementValues.get(i).getTimezone();;
				}
			}


			Popover popover = new Popover();
			popover.setPlacement(Placement.BOTTOM);
			popover.setHeading("Time Periods");
			popover.setText(tooltipText);
			// The popover is attached to the same HTML widget, and reconfigure applies the
			// placement, heading and text.
			popover.add(this.asWidget());
			popover.reconfigure();

		}


		@Override
		protected Constraint getConstraint() {
			return TimePeriodConstraint.this;
		}

	}



	/**
	 * Always reports complete, even with no periods, so an empty constraint still adds its clause.
	 */
	@Override
	public boolean isComplete() {
		return true;
	}


	/**
	 * Returns the live list, so callers' changes affect later query clauses.
	 */
	public List<TimePeriodElementValues> getTimePeriodElementValues() {
		return timePeriodElementValues;
	}

	public boolean containsTimePeriodConstraintElement(TimePeriodElementValues timePeriodElementValues) {
		// Matching relies on TimePeriodElementValues.equals.
		return this.timePeriodElementValues.contains(timePeriodElementValues);
	}

	public void addTimePeriodConstraintElement(TimePeriodElementValues timePeriodElementValues) {
		this.timePeriodElementValues.add(timePeriodElementValues);
	}

	public void removeTimePeriodConstraintElement(TimePeriodElementValues timePeriodElementValues) {
		// List.remove drops only the first matching entry.
		this.timePeriodElementValues.remove(timePeriodElementValues);
	}

}
