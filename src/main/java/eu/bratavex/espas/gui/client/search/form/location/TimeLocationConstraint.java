package eu.bratavex.espas.gui.client.search.form.location;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.search.form.ChronologyEntity;
import eu.bratavex.espas.gui.client.search.form.Constraint;
import eu.bratavex.espas.gui.client.search.form.Page;
import eu.bratavex.espas.gui.shared.CartesianCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.LocationFormValues;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.SphericalCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;

public class TimeLocationConstraint extends Constraint {
	
	private LocationFormValues locationFormValues;
	private TimePeriodElementValues timePeriodElementValues;
	/**
	 * Offset of zero minutes, so dates in the summary are shown in UTC whatever the browser's time
	 * zone is.
	 */
	private TimeZone tz = TimeZone.createTimeZone(0);
	
	/**
	 * Inner class that reads the enclosing constraint's fields; the HTML is built once in the
	 * constructor, so a later setValues does not change an entity already created.
	 */
	public class TimeLocationChronologyEntity extends ChronologyEntity {

		private String timeEntityTitle = "Time Period";
		private String locationEntityTitle = "Observing Platform Location";
		private String contents = null;
		private HTML timeLocationEntity;
		
		public TimeLocationChronologyEntity() {
			timeLocationEntity = new HTML();
			
			contents = "<span id=\"timePeriodTitle\" class=\"chronologyEntityTitle\">" + timeEntityTitle + ": </span>";
			// Both dates use the locale's short date-time pattern and the UTC zone above.
			contents += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT).format(timePeriodElementValues.getFromDate(), tz);
			contents += " - ";
			contents += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT).format(timePeriodElementValues.getToDate(), tz);		
			
			// The time-of-day range is shown only when both ends are present; the timezone text is
			// appended as stored.
			if (timePeriodElementValues.getFromTime() != null && timePeriodElementValues.getToTime() != null) {
				contents += " [" + timePeriodElementValues.getFromTime();
				contents += " - ";
				contents += timePeriodElementValues.getToTime();
				contents += "] " + timePeriodElementValues.getTimezone();
			} 
			
			contents += "<br>";
			//location
			contents += "<span id=\"locationTitle\" class=\"chronologyEntityTitle\">" + locationEntityTitle + ": </span>";
			// The coordinate system string comes from the values object, for example "GEO" or
			// "GSE" as set by the coordinate forms.
			contents += locationFormValues.getCoordinateSystem() + " coordinates, ";
			// Only the values slot matching the Cartesian flag is read; the coordinate forms set
			// the other slot to null, so reading it would fail.
			if (locationFormValues.isCartesian()) {
				CartesianCoordinatesFormValues cartesianCoordinatesFormValues = locationFormValues.getCartesianCoordinatesFormValues();
				if (cartesianCoordinatesFormValues.isBoundingBox()) {
					// Values are joined by string concatenation; for example, a GSE box from (1,
					// 2, 3) to (4, 5, 6) reads "GSE coordinates, Bounding Box - Lower bound (x, y,
					// z): (1, 2, 3) / Upper bound (x, y, z): (4, 5, 6)", subject to how each
					// getter's type prints.
					contents += "Bounding Box - Lower bound (x, y, z): ("
							+ cartesianCoordinatesFormValues.getXLower() + ", "
							+ cartesianCoordinatesFormValues.getYLower() + ", "
							+ cartesianCoordinatesFormValues.getZLower() + ") / "
							+ "Upper bound (x, y, z): ("
							+ cartesianCoordinatesFormValues.getXUpper() + ", "
							+ cartesianCoordinatesFormValues.getYUpper() + ", "
							+ cartesianCoordinatesFormValues.getZUpper() + ")";
				} else {
					// Anything that is not a box is shown as a bounding sphere, given by radius
					// and centre.
					contents += "Bounding Sphere - Radius (km): "
							+ cartesianCoordinatesFormValues.getRadius() + " / "
							+ "Center (x, y, z): ("
							+ cartesianCoordinatesFormValues.getXCenter() + ", "
							+ cartesianCoordinatesFormValues.getYCenter() + ", "
							+ cartesianCoordinatesFormValues.getZCenter() + ")";
				}

			} else { //spherical
				SphericalCoordinatesFormValues sphericalCoordinatesFormValues = locationFormValues.getSphericalCoordinatesFormValues();
				// Both spherical shapes end with the same vertical extent of minimum and maximum
				// height.
				if (sphericalCoordinatesFormValues.isRectangularArea()) {
					contents += "Horizontal Plane (Rectangular area) - Lower left corner (lat, lon): ("
							+ sphericalCoordinatesFormValues.getLowerLeftLatitude() + ", "
							+ sphericalCoordinatesFormValues.getLowerLeftLongitude() + ") / " 
							+ "Upper right corner (lat, lon): ("
							+ sphericalCoordinatesFormValues.getUpperRightLatitude() + ", "
							+ sphericalCoordinatesFormValues.getUpperRightLongitude() + ") --- "
							+ "Vertical Extent - (minAlt, maxAlt): ("
							+ sphericalCoordinatesFormValues.getMinHeight() + ", "
							+ sphericalCoordinatesFormValues.getMaxHeight() + ")";
				} else {
					contents += "Horizontal Plane (Circular area) - Radius (km): "
							+ sphericalCoordinatesFormValues.getRadius() + " / "
							+ "Center (lat, lon): ("
							+ sphericalCoordinatesFormValues.getCenterLatitude() + ", "
							+ sphericalCoordinatesFormValues.getCenterLongitude() + ") --- "
							+ "Vertical Extent - (minAlt, maxAlt): ("
							+ sphericalCoordinatesFormValues.getMinHeight() + ", "
							+ sphericalCoordinatesFormValues.getMaxHeight() + ")";					
				}
			}
			
			timeLocationEntity.setHTML(contents);
		}

		@Override
		public Widget asWidget() {
			return timeLocationEntity;
		}
		
		@Override
		public void render(String divId) {
			// Replaces whatever the target element held with this summary; the element with this
			// id has to exist, or RootPanel.get fails.
			RootPanel.get(divId).clear();
			RootPanel.get(divId).add(asWidget());
			// Forces the container visible, since it may have been hidden before anything was
			// rendered.
			Document.get().getElementById(divId).getStyle().setDisplay(Style.Display.BLOCK);
		}

		@Override
		protected Constraint getConstraint() {
			// Links the chronology entry back to the constraint that created it.
			return TimeLocationConstraint.this;
		}
		
	}
	
	public TimeLocationConstraint(Page form){
		super(form);
	}
	

	@Override
	public void createQueryClause(QueryOptions queryOptions) {
		// Passes the stored references on as they are; no copy is made here.
		queryOptions.setLocationFormValues(locationFormValues);
		queryOptions.setLocationTimePeriod(timePeriodElementValues);
	}


	@Override
	public ChronologyEntity getChronologyEntity() {
		return new TimeLocationChronologyEntity();
	}


	@Override
	public boolean isComplete() {
		// Assumes the page given to the constructor is a TimeLocationForm; any other page makes
		// this cast throw.
		return ((TimeLocationForm)getForm()).isComplete();
	}
	
	
	/**
	 * Stores references only, so later changes to these objects also appear in query clauses built
	 * afterward.
	 */
	public void setValues(LocationFormValues locationFormValues, TimePeriodElementValues timePeriodElementValues) {
		this.locationFormValues = locationFormValues;
		this.timePeriodElementValues = timePeriodElementValues;
	}
	
	
}
