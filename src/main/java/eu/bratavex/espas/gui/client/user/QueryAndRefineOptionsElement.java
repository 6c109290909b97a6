/*
 * Renders a read-only summary of a search as one HTML block: the query options that are set, the
 * refine options chosen afterwards, and the observed properties selected for value download. The
 * constructor walks the QueryOptions groups in a fixed order and appends a horizontal
 * definition-list row for each group that has content. It then adds the refine and
 * selected-property sections, each under its own heading. Values are passed through escape before
 * concatenation, and the finished string is set once on an HTML widget inside the panel that
 * asWidget returns.
 */
package eu.bratavex.espas.gui.client.user;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.CartesianCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.LocationFormValues;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.SphericalCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.TimePeriodQueryOption;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QueryAndRefineOptionsElement.
 */
public class QueryAndRefineOptionsElement implements IsWidget {

  /** The query and refine options panel. */
  private FlowPanel queryAndRefineOptionsPanel = new FlowPanel();

  /** The query and refine options element. */
  private HTML queryAndRefineOptionsElement = new HTML();

  /** The contents. */
  private String contents;

  /** The timezone UTC. */
  private TimeZone tz = TimeZone.createTimeZone(0);

  /**
   * Instantiates a new query and refine options element.
   *
   * @param queryOptions the query options
   * @param refineOptions the refine options
   * @param selectedObservedProperties the selected observed properties
   */
  public QueryAndRefineOptionsElement(QueryOptions queryOptions, List<RefineOption> refineOptions,
      List<Vocabulary> selectedObservedProperties) {
    // The outer div is closed at the end of the constructor, so every section appended below lands
    // inside it.
    contents = "<div class=\"downloadRequestStatus queryAndRefineOptions\">";

    contents +=
        "<div class=\"queryAndRefineOptionsLabel\">Query Options</div>";

    // Assets
    if (!queryOptions.getInstruments().isEmpty() || !queryOptions.getComputations().isEmpty()) {
      // Instruments and computations are merged into one Assets row, instruments first, so the row
      // appears when either list has entries.
      List<String> assets = new ArrayList<String>();
      for (Vocabulary instrument : queryOptions.getInstruments()) {
        assets.add(instrument.getName());
      }
      for (Vocabulary computation : queryOptions.getComputations()) {
        assets.add(computation.getName());
      }

      contents += "<dl class=\"dl-horizontal\"><dt>Assets</dt><dd>";
      // A comma goes before every name but the first, so [A, B, C] gives "A, B, C"; each list row
      // below uses the same pattern.
      for (int i = 0; i < assets.size(); i++) {
        if (i != 0) {
          contents += ", ";
        }
        contents += escape(assets.get(i));
      }
      contents += "</dd></dl>";
    }

    // Observation Collections
    if (!queryOptions.getObservationCollections().isEmpty()) {
      List<String> observationCollections = new ArrayList<String>();
      for (Vocabulary observationCollection : queryOptions.getObservationCollections()) {
        observationCollections.add(observationCollection.getName());
      }

      contents += "<dl class=\"dl-horizontal\"><dt>Observation Collections</dt><dd>";
      for (int i = 0; i < observationCollections.size(); i++) {
        if (i != 0) {
          contents += ", ";
        }
        contents += escape(observationCollections.get(i));
      }
      contents += "</dd></dl>";
    }

    // Observed Properties
    if (!queryOptions.getObservedProperties().isEmpty()) {
      List<String> observedProperties = new ArrayList<String>();
      for (Vocabulary observedProperty : queryOptions.getObservedProperties()) {
        observedProperties.add(observedProperty.getName());
      }

      contents += "<dl class=\"dl-horizontal\"><dt>Observed Properties</dt><dd>";
      for (int i = 0; i < observedProperties.size(); i++) {
        if (i != 0) {
          contents += ", ";
        }
        contents += escape(observedProperties.get(i));
      }
      contents += "</dd></dl>";
    }

    // Time Periods
    if (!queryOptions.getTimePeriods().isEmpty()) {
      List<String> timePeriods = new ArrayList<String>();
      for (TimePeriodQueryOption timePeriod : queryOptions.getTimePeriods()) {
        // Seconds of the day arrive as strings and are parsed; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and the element is not built. Hours and
        // minutes come from integer division, and leftover seconds are dropped: 3725 gives 1 h and
        // (3725 % 3600) / 60 = 2 min, shown as 01:02.
        int fromSeconds = Integer.parseInt(timePeriod.getFromSeconds());
        int fromHours = fromSeconds / 3600;
        int fromMinutes = (fromSeconds % 3600) / 60;
        String fromSecondsString = NumberFormat.getFormat("00").format(fromHours) + ":" + NumberFormat.getFormat("00").format(fromMinutes);

        int toSeconds = Integer.parseInt(timePeriod.getToSeconds());
        // 24:00:00 is shown as 23:59
        if (toSeconds == 86400) {
          // 86340 seconds is 23 h 59 min, so 86400 formats as 23:59 rather than 24:00.
          toSeconds = 86340;
        }
        int toHours = toSeconds / 3600;
        int toMinutes = (toSeconds % 3600) / 60;
        String toSecondsString = NumberFormat.getFormat("00").format(toHours) + ":" + NumberFormat.getFormat("00").format(toMinutes);

        // Each entry reads like "2015-01-01 - 2015-01-31 00:00 - 23:59 UTC", with the dates used
        // as the option supplies them; the whole entry is escaped when appended below.
        timePeriods.add(timePeriod.getStartDate() + " - " + timePeriod.getEndDate() + " "
            + fromSecondsString + " - " + toSecondsString + " UTC");
      }

      contents += "<dl class=\"dl-horizontal\"><dt>Time Periods</dt><dd>";
      for (int i = 0; i < timePeriods.size(); i++) {
        if (i != 0) {
          contents += ", ";
        }
        contents += escape(timePeriods.get(i));
      }
      contents += "</dd></dl>";
    }

    // Time Period for Location selection
    if (queryOptions.getLocationTimePeriod() != null) {
      // This row carries the "Time Periods" label but describes the single period chosen for
      // location search, formatted with the short date-time pattern in the UTC zone held by tz.
      contents += "<dl class=\"dl-horizontal\"><dt>Time Periods</dt><dd>";

      contents += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT)
          .format(queryOptions.getLocationTimePeriod().getFromDate(), tz);
      contents += " - ";
      contents += DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_SHORT)
          .format(queryOptions.getLocationTimePeriod().getToDate(), tz);

      // The bracketed time range and its timezone label are added only when both times are set; a
      // missing timezone label would still print as "null" through escape.
      if ((queryOptions.getLocationTimePeriod().getFromTime() != null)
          && (queryOptions.getLocationTimePeriod().getToTime() != null)) {
        contents += " [" + escape(queryOptions.getLocationTimePeriod().getFromTime());
        contents += " - ";
        contents += escape(queryOptions.getLocationTimePeriod().getToTime());
        contents += "] " + escape(queryOptions.getLocationTimePeriod().getTimezone());
      }

      contents += "</dd></dl>";
    }

    // Location Form Values
    if (queryOptions.getLocationFormValues() != null) {
      LocationFormValues locationFormValues = queryOptions.getLocationFormValues();

      contents += "<dl class=\"dl-horizontal\"><dt>Observing Platform Location</dt><dd>";
      // The coordinate-system name leads the row, then exactly one of four shapes follows: box or
      // sphere for Cartesian values, rectangle or circle for spherical ones.
      contents += escape(locationFormValues.getCoordinateSystem()) + " coordinates, ";

      if (locationFormValues.isCartesian()) {
        // This branch reads only the Cartesian form values, and the spherical branch reads only
        // its own object.
        CartesianCoordinatesFormValues cartesianCoordinatesFormValues = locationFormValues.getCartesianCoordinatesFormValues();

        if (cartesianCoordinatesFormValues.isBoundingBox()) {
          contents += "Bounding Box - Lower bound (x, y, z): ("
              + escape(cartesianCoordinatesFormValues.getXLower())
              + ", " + escape(cartesianCoordinatesFormValues.getYLower()) + ", " + escape(cartesianCoordinatesFormValues.getZLower())
              + ") / " + "Upper bound (x, y, z): (" + escape(cartesianCoordinatesFormValues.getXUpper())
              + ", " + escape(cartesianCoordinatesFormValues.getYUpper()) + ", " + escape(cartesianCoordinatesFormValues.getZUpper())
              + ")";
        } else {// Bounding Sphere
          contents += "Bounding Sphere - Radius (km): " + escape(cartesianCoordinatesFormValues.getRadius())
              + " / " + "Center (x, y, z): (" + escape(cartesianCoordinatesFormValues.getXCenter())
              + ", " + escape(cartesianCoordinatesFormValues.getYCenter()) + ", " + escape(cartesianCoordinatesFormValues.getZCenter())
              + ")";
        }
      } else { // Spherical
        SphericalCoordinatesFormValues sphericalCoordinatesFormValues = locationFormValues.getSphericalCoordinatesFormValues();

        if (sphericalCoordinatesFormValues.isRectangularArea()) { // Rectangular area
          // Both spherical shapes end with the same vertical extent pair after a " --- "
          // separator, so the horizontal area and the altitude range share one line.
          contents += "Horizontal Plane (Rectangular area) - Lower left corner (lat, lon): ("
              + escape(sphericalCoordinatesFormValues.getLowerLeftLatitude()) + ", " + escape(sphericalCoordinatesFormValues.getLowerLeftLongitude())
              + ") / " + "Upper right corner (lat, lon): (" + escape(sphericalCoordinatesFormValues.getUpperRightLatitude())
              + ", " + escape(sphericalCoordinatesFormValues.getUpperRightLongitude()) + ")" + " --- "
              + "Vertical Extent - (minAlt, maxAlt): (" + escape(sphericalCoordinatesFormValues.getMinHeight())
              + ", " + escape(sphericalCoordinatesFormValues.getMaxHeight()) + ")";
        } else { // Circular area
          contents += "Horizontal Plane (Circular area) - Radius (km): " + escape(sphericalCoordinatesFormValues.getRadius()) + " / "
              + "Center (lat, lon): (" + escape(sphericalCoordinatesFormValues.getCenterLatitude()) + ", " + escape(sphericalCoordinatesFormValues.getCenterLongitude())
              + ")" + " --- " + "Vertical Extent - (minAlt, maxAlt): (" + escape(sphericalCoordinatesFormValues.getMinHeight())
              + ", " + escape(sphericalCoordinatesFormValues.getMaxHeight()) + ")";
        }
      }

      contents += "</dd></dl>";
    }

    // Each refine option gets its own row, with its category as the term and the chosen value as
    // the definition, under a heading shown only when at least one option exists.
    if (!refineOptions.isEmpty()) {
      contents +=
          "<div class=\"queryAndRefineOptionsLabel\">Refine Options</div>";

      for (RefineOption refineOption : refineOptions) {
        contents += "<dl class=\"dl-horizontal\"><dt>" + escape(refineOption.getCategoryName()) + "</dt><dd>"
            + escape(refineOption.getOptionValue()) + "</dd></dl>";
      }
    }

    if (!selectedObservedProperties.isEmpty()) {
      contents +=
          "<div class=\"queryAndRefineOptionsLabel\">Selected Observed Properties</div>";

      // An empty term cell is emitted, so this row keeps the same dt/dd structure as the query
      // rows, with only the names in the definition.
      contents += "<dl class=\"dl-horizontal\"><dt></dt><dd>";
      for (int i = 0; i < selectedObservedProperties.size(); i++) {
        if (i != 0) {
          contents += ", ";
        }
        contents += escape(selectedObservedProperties.get(i).getName());
      }
      contents += "</dd></dl>";
    }

    contents += "</div>";

    // Rendering happens once here; later changes to the passed options or lists do not show,
    // because no reference to them is kept.
    queryAndRefineOptionsElement.setHTML(contents);
    queryAndRefineOptionsPanel.add(queryAndRefineOptionsElement);
  }

  /**
   * As widget.
   *
   * @return the query and refine options panel
   */
  @Override
  public Widget asWidget() {
    return queryAndRefineOptionsPanel;
  }

  /**
   * Escapes a value for the HTML string. String.valueOf turns null into "null", as the
   * concatenation did before.
   *
   * @param value the value
   * @return the HTML-escaped text
   */
  private static String escape(Object value) {
    // htmlEscape replaces HTML-special characters, so "a<b & c" becomes "a&lt;b &amp; c", and
    // names and form values display as text instead of being parsed as markup.
    return SafeHtmlUtils.htmlEscape(String.valueOf(value));
  }
}
