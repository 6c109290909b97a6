/*
 * Builds a GWT search-form widget for a location given in spherical coordinates. The user picks
 * either a rectangle (lower-left and upper-right latitude/longitude) or a circle (radius plus
 * center latitude/longitude), and can add a minimum/maximum distance above the mean Earth radius.
 * The constructor lays out nested panels and gives each TextBox a value-change handler that runs a
 * short-circuit chain of validators, calling fireEvent only when every check passes. fireEvent
 * hands the listener a fresh snapshot from getValues. All validators share one error Alert, each
 * field's DOM change handler clears that field's error state, and the two radio buttons decide
 * which group of boxes is enabled.
 */
package eu.bratavex.espas.gui.client.search.form.location;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.utils.FormValidator;
import eu.bratavex.espas.gui.shared.SphericalCoordinatesFormValues;

/**
 * Holds its widgets in fields and exposes only the root panel through asWidget, so callers place
 * it like any widget but read data through getValues and isFormComplete or the change listener.
 */
public class SphericalCoordinatesForm implements IsWidget {

  /**
   * Root panel returned by asWidget; the constructor adds its children in display order: alert,
   * horizontal label, horizontal panel, vertical label, vertical panel.
   */
  private FlowPanel sphericalCoordinatesPanel = new FlowPanel();
  /**
   * One error alert shared by every field's validators; each validator hides it first and shows it
   * again only on failure, so at most one message appears and it comes from the last failing
   * check.
   */
  private Alert sphericalCoordinatesAlert = new Alert();
  private FlowPanel horizontalPlanePanel = new FlowPanel();
  private FlowPanel verticalExtentPanel = new FlowPanel();

  private FlowPanel rectangularAreaPanel = new FlowPanel();
  private FlowPanel circularAreaPanel = new FlowPanel();

  private FlowPanel rectangularAreaLowerCornerPanel = new FlowPanel();
  private FlowPanel rectangularAreaUpperCornerPanel = new FlowPanel();
  private FlowPanel circularAreaCenterPanel = new FlowPanel();

  /**
   * Both radios get the group name passed to the constructor; sharing one HTML name makes them
   * mutually exclusive, and a distinct name per form instance keeps separate instances from
   * unselecting each other's radios.
   */
  private RadioButton rectangularAreaRadio;
  private RadioButton circularAreaRadio;

  /**
   * The boxes hold raw strings; nothing is parsed until a validator runs, and getValues only trims
   * them.
   */
  private TextBox latitudeLower = new TextBox();
  private FormFieldSet latitudeLowerFieldSet = new FormFieldSet("Latitude (deg)", new Widget[] {latitudeLower});
  private TextBox longitudeLower = new TextBox();
  private FormFieldSet longitudeLowerFieldSet = new FormFieldSet("Longitude (deg)", new Widget[] {longitudeLower});
  private TextBox latitudeUpper = new TextBox();
  private FormFieldSet latitudeUpperFieldSet = new FormFieldSet("Latitude (deg)", new Widget[] {latitudeUpper});
  private TextBox longitudeUpper = new TextBox();
  private FormFieldSet longitudeUpperFieldSet = new FormFieldSet("Longitude (deg)", new Widget[] {longitudeUpper});

  private TextBox radius = new TextBox();
  private FormFieldSet radiusFieldSet = new FormFieldSet("Radius (km)", new Widget[] {radius});
  private TextBox latitudeCenter = new TextBox();
  private FormFieldSet latitudeCenterFieldSet = new FormFieldSet("Latitude (deg)", new Widget[] {latitudeCenter});
  private TextBox longitudeCenter = new TextBox();
  private FormFieldSet longitudeCenterFieldSet = new FormFieldSet("Longitude (deg)", new Widget[] {longitudeCenter});

  private FlowPanel verticalExtentFlowPanel = new FlowPanel();

  private TextBox minHeight = new TextBox();
  private FormFieldSet minHeightFieldSet = new FormFieldSet("Minimum distance beyond mean Earth radius (km)",
      new Widget[] {minHeight});
  private TextBox maxHeight = new TextBox();
  private FormFieldSet maxHeightFieldSet = new FormFieldSet("Maximum distance beyond mean Earth radius (km):",
      new Widget[] {maxHeight});

  /**
   * Optional; fireEvent skips notification while this is null.
   */
  private SphericalCoordinatesFormChangeListener sphericalCoordinatesFormChangeListener;

  public SphericalCoordinatesForm(String radioButtonGroupName) {
    rectangularAreaRadio = new RadioButton(radioButtonGroupName, "RectangularArea", false);
    circularAreaRadio = new RadioButton(radioButtonGroupName, "Circular Area", false);

    // Create Alert
    sphericalCoordinatesAlert.setType(AlertType.ERROR);
    sphericalCoordinatesAlert.setHeading("Error!");
    sphericalCoordinatesAlert.setClose(false);
    // Hidden until a validator reports a failure.
    sphericalCoordinatesAlert.setVisible(false);

    // Plane label elements
    sphericalCoordinatesPanel.addStyleName("sphericalPanel");
    Label horizontalPlaneLabel = new Label("1. Horizontal Plane");
    horizontalPlaneLabel.addStyleName("planeLabel");
    Label verticalPlaneLabel = new Label("2. Vertical Extent");
    verticalPlaneLabel.addStyleName("planeLabel");
    verticalPlaneLabel.addStyleName("verticalPlaneLabel");

    // Add elements to main panel
    sphericalCoordinatesPanel.add(sphericalCoordinatesAlert);
    sphericalCoordinatesPanel.add(horizontalPlaneLabel);
    sphericalCoordinatesPanel.add(horizontalPlanePanel);
    sphericalCoordinatesPanel.add(verticalPlaneLabel);
    sphericalCoordinatesPanel.add(verticalExtentPanel);

    horizontalPlanePanel.add(circularAreaPanel);
    horizontalPlanePanel.add(rectangularAreaPanel);

    rectangularAreaPanel.addStyleName("rectangularAreaPanel");
    circularAreaPanel.addStyleName("circularAreaPanel");

    // Rectangle is the default selection; this call comes before the radio handlers are registered
    // further down, so no handler runs, and the circle boxes are disabled explicitly below to
    // match.
    rectangularAreaRadio.setValue(true);
    rectangularAreaPanel.add(rectangularAreaRadio);

    // INFO
    Alert boundingBoxInfo = new Alert(
        "Lower left corner refers to the smaller and upper right corner refers to the larger values in " +
            "a mathematical sense (e.g., 30 deg < 60 deg but -60 deg < -30 deg)");
    boundingBoxInfo.setType(AlertType.INFO);
    boundingBoxInfo.setClose(false);
    rectangularAreaPanel.add(boundingBoxInfo);

    Label lowerBoundLabel = new Label("Enter the coordinates of the lower left corner");
    lowerBoundLabel.addStyleName("coordinatesPanelLabel");
    rectangularAreaPanel.add(lowerBoundLabel);

    latitudeLower.setAlternateSize(AlternateSize.SMALL);
    latitudeLower.setPlaceholder("000.00");
    // The chain relies on && short-circuiting: isNumeric must run first because the later checks
    // call Double.parseDouble, which throws on non-numeric text. The comparison against
    // latitudeUpper runs only once this value passes the latitude check. A blank value makes
    // isNumeric return false without an error, so clearing the box never notifies the listener.
    latitudeLower.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, latitudeLowerFieldSet) &&
            isValidLatitude(valueChangeEvent, latitudeLowerFieldSet) &&
            isEventValueLowerThan(valueChangeEvent, latitudeUpper.getValue(), latitudeLowerFieldSet))
          fireEvent();
      }
    });
    // The DOM change event clears this field's error styling and hides the shared alert, even when
    // the alert was raised by another field.
    latitudeLower.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(latitudeLowerFieldSet);
      }
    });
    longitudeLower.setAlternateSize(AlternateSize.SMALL);
    longitudeLower.setPlaceholder("000.00");
    // Longitude adds isValidLongitudeRange after the ordering check, passing longitudeUpper's
    // current text as the other end of the range.
    longitudeLower.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, longitudeLowerFieldSet) &&
            isValidLongitude(valueChangeEvent, longitudeLowerFieldSet) &&
            isEventValueLowerThan(valueChangeEvent, longitudeUpper.getValue(), longitudeLowerFieldSet) &&
            isValidLongitudeRange(valueChangeEvent, longitudeUpper.getValue(), longitudeLowerFieldSet))
          fireEvent();
      }
    });
    longitudeLower.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(longitudeLowerFieldSet);
      }
    });
    latitudeLowerFieldSet.asWidget().addStyleName("latitude");
    longitudeLowerFieldSet.asWidget().addStyleName("longitude");
    rectangularAreaLowerCornerPanel.add(latitudeLowerFieldSet);
    rectangularAreaLowerCornerPanel.add(longitudeLowerFieldSet);
    rectangularAreaPanel.add(rectangularAreaLowerCornerPanel);

    Label upperBoundLabel = new Label("Enter the coordinates of the upper right corner");
    upperBoundLabel.addStyleName("coordinatesPanelLabel");
    rectangularAreaPanel.add(upperBoundLabel);

    latitudeUpper.setAlternateSize(AlternateSize.SMALL);
    latitudeUpper.setPlaceholder("000.00");
    // Mirror of the lower-corner handler: the upper latitude must not be below latitudeLower, and
    // an empty latitudeLower skips the comparison.
    latitudeUpper.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, latitudeUpperFieldSet) &&
            isValidLatitude(valueChangeEvent, latitudeUpperFieldSet) &&
            isEventValueGreaterThan(valueChangeEvent, latitudeLower.getValue(), latitudeUpperFieldSet))
          fireEvent();
      }
    });
    latitudeUpper.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(latitudeUpperFieldSet);
      }
    });
    longitudeUpper.setAlternateSize(AlternateSize.SMALL);
    longitudeUpper.setPlaceholder("000.00");
    // Example: with longitudeLower "10" and a new value "200", the order check passes because 200
    // is not below 10, and isValidLongitudeRange then checks the pair (10, 200).
    longitudeUpper.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, longitudeUpperFieldSet) &&
            isValidLongitude(valueChangeEvent, longitudeUpperFieldSet) &&
            isEventValueGreaterThan(valueChangeEvent, longitudeLower.getValue(), longitudeUpperFieldSet) &&
            isValidLongitudeRange(valueChangeEvent, longitudeLower.getValue(), longitudeUpperFieldSet))
          fireEvent();
      }
    });
    longitudeUpper.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(longitudeUpperFieldSet);
      }
    });
    latitudeUpperFieldSet.asWidget().addStyleName("latitude");
    longitudeUpperFieldSet.asWidget().addStyleName("longitude");
    rectangularAreaUpperCornerPanel.add(latitudeUpperFieldSet);
    rectangularAreaUpperCornerPanel.add(longitudeUpperFieldSet);
    rectangularAreaPanel.add(rectangularAreaUpperCornerPanel);

    circularAreaPanel.add(circularAreaRadio);

    Label radiusLabel = new Label("Enter the circular area's radius");
    radiusLabel.addStyleName("coordinatesPanelLabel");
    circularAreaPanel.add(radiusLabel);
    radius.setAlternateSize(AlternateSize.SMALL);
    radius.setPlaceholder("000.00");
    // Radius only needs to be numeric and pass isPositiveNumeric; "Radius" is inserted into the
    // error text.
    radius.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, radiusFieldSet) &&
            isPositiveNumeric(valueChangeEvent, radiusFieldSet, "Radius"))
          fireEvent();
      }
    });
    radius.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(radiusFieldSet);
      }
    });
    // Circle boxes start disabled because the rectangle radio is selected by default; the radio
    // handlers toggle them later.
    radius.setEnabled(false);
    circularAreaPanel.add(radiusFieldSet);

    Label centerLabel = new Label("Enter the coordinates of the circular area's center");
    centerLabel.addStyleName("coordinatesPanelLabel");
    circularAreaPanel.add(centerLabel);
    latitudeCenter.setAlternateSize(AlternateSize.SMALL);
    latitudeCenter.setPlaceholder("000.00");
    // Center coordinates have no cross-field comparison, only the numeric check and the
    // single-value latitude or longitude check.
    latitudeCenter.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, latitudeCenterFieldSet) &&
            isValidLatitude(valueChangeEvent, latitudeCenterFieldSet))
          fireEvent();
      }
    });
    latitudeCenter.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(latitudeCenterFieldSet);
      }
    });
    latitudeCenter.setEnabled(false);
    longitudeCenter.setAlternateSize(AlternateSize.SMALL);
    longitudeCenter.setPlaceholder("000.00");
    longitudeCenter.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, longitudeCenterFieldSet) &&
            isValidLongitude(valueChangeEvent, longitudeCenterFieldSet))
          fireEvent();
      }
    });
    longitudeCenter.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(longitudeCenterFieldSet);
      }
    });
    longitudeCenter.setEnabled(false);
    latitudeCenterFieldSet.asWidget().addStyleName("latitude");
    longitudeCenterFieldSet.asWidget().addStyleName("longitude");
    circularAreaCenterPanel.add(latitudeCenterFieldSet);
    circularAreaCenterPanel.add(longitudeCenterFieldSet);
    circularAreaPanel.add(circularAreaCenterPanel);

    // Selecting the rectangle enables its four boxes, disables the circle's three and notifies the
    // listener, because getValues reports the chosen shape from rectangularAreaRadio. The else
    // branch mirrors the enablement without firing.
    rectangularAreaRadio.addValueChangeHandler(new com.google.gwt.event.logical.shared.ValueChangeHandler<Boolean>() {
      @Override
      public void onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent<Boolean> event) {
        if (rectangularAreaRadio.getValue() == true) {
          rectangularAreaSetEnabled(true);
          circularAreaSetEnabled(false);
          fireEvent();
        } else {
          rectangularAreaSetEnabled(false);
          circularAreaSetEnabled(true);
        }
      }
    });
    // Mirror of the rectangle handler; only the branch where this radio becomes selected calls
    // fireEvent.
    circularAreaRadio.addValueChangeHandler(new com.google.gwt.event.logical.shared.ValueChangeHandler<Boolean>() {
      @Override
      public void onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent<Boolean> event) {
        if (circularAreaRadio.getValue() == true) {
          rectangularAreaSetEnabled(false);
          circularAreaSetEnabled(true);
          fireEvent();
        } else {
          rectangularAreaSetEnabled(true);
          circularAreaSetEnabled(false);
        }
      }
    });

    // Shown for information only; no code in this class compares the height values with this
    // figure.
    Alert verticalExtentInfo = new Alert("mean Earth radius = 6371 km");
    verticalExtentInfo.setType(AlertType.INFO);
    verticalExtentInfo.setClose(false);
    verticalExtentInfo.addStyleName("verticalExtentInfo");
    verticalExtentPanel.add(verticalExtentInfo);
    minHeight.setAlternateSize(AlternateSize.SMALL);
    minHeight.setPlaceholder("000.00");
    // Min height must be numeric, pass isPositiveNumeric under the name "Altitude", and not exceed
    // maxHeight when maxHeight is filled.
    minHeight.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, minHeightFieldSet) &&
            isPositiveNumeric(valueChangeEvent, minHeightFieldSet, "Altitude") &&
            isEventValueLowerThan(valueChangeEvent, maxHeight.getValue(), minHeightFieldSet))
          fireEvent();
      }
    });
    minHeight.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(minHeightFieldSet);
      }
    });
    maxHeight.setAlternateSize(AlternateSize.SMALL);
    maxHeight.setPlaceholder("000.00");
    // Same checks as minHeight, with the comparison reversed against minHeight.
    maxHeight.setValueChangeHandler(new ValueChangeHandler() {
      @Override
      public void handle(ValueChangeEvent valueChangeEvent) {
        if (isNumeric(valueChangeEvent, maxHeightFieldSet) &&
            isPositiveNumeric(valueChangeEvent, maxHeightFieldSet, "Altitude") &&
            isEventValueGreaterThan(valueChangeEvent, minHeight.getValue(), maxHeightFieldSet))
          fireEvent();
      }
    });
    maxHeight.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        removeErrors(maxHeightFieldSet);
      }
    });

    // The height boxes take the same "latitude"/"longitude" style names as the coordinate pairs.
    minHeightFieldSet.asWidget().addStyleName("latitude");
    maxHeightFieldSet.asWidget().addStyleName("longitude");
    verticalExtentFlowPanel.add(minHeightFieldSet);
    verticalExtentFlowPanel.add(maxHeightFieldSet);
    verticalExtentPanel.add(verticalExtentFlowPanel);

  }

  @Override
  public Widget asWidget() {
    return sphericalCoordinatesPanel;
  }

  /**
   * Resets the shape to rectangle and blanks the seven coordinate and radius boxes; minHeight and
   * maxHeight keep their text. Enablement is set by calling the helpers directly rather than
   * through the radio handlers, and fireEvent is not called.
   */
  public void clear() {
    circularAreaRadio.setValue(false);
    rectangularAreaRadio.setValue(true);
    rectangularAreaSetEnabled(true);
    circularAreaSetEnabled(false);
    latitudeLower.setValue("");
    longitudeLower.setValue("");
    latitudeUpper.setValue("");
    longitudeUpper.setValue("");
    radius.setValue("");
    latitudeCenter.setValue("");
    longitudeCenter.setValue("");
  }

  public void setSphericalCoordinatesFormChangeListener(SphericalCoordinatesFormChangeListener sphericalCoordinatesFormChangeListener) {
    this.sphericalCoordinatesFormChangeListener = sphericalCoordinatesFormChangeListener;
  }

  /**
   * The listener gets a new SphericalCoordinatesFormValues built at call time, holding every box's
   * current text, including the boxes of the unselected shape.
   */
  private void fireEvent() {
    if (sphericalCoordinatesFormChangeListener != null) {
      sphericalCoordinatesFormChangeListener.valueChanged(getValues());
    }
  }

  /**
   * Copies every field trimmed, whichever shape is selected; rectangularArea tells the consumer
   * which group applies. Coordinates and radius may come out as empty strings, whereas blank
   * heights become "0". For example, minHeight "  " gives "0" and maxHeight " 500 " gives "500".
   */
  public SphericalCoordinatesFormValues getValues() {
    SphericalCoordinatesFormValues sphericalCoordinatesFormValues = new SphericalCoordinatesFormValues();
    sphericalCoordinatesFormValues.setRectangularArea(rectangularAreaRadio.getValue());
    sphericalCoordinatesFormValues.setLowerLeftLatitude(latitudeLower.getValue().trim());
    sphericalCoordinatesFormValues.setLowerLeftLongitude(longitudeLower.getValue().trim());
    sphericalCoordinatesFormValues.setUpperRightLatitude(latitudeUpper.getValue().trim());
    sphericalCoordinatesFormValues.setUpperRightLongitude(longitudeUpper.getValue().trim());
    sphericalCoordinatesFormValues.setRadius(radius.getValue().trim());
    sphericalCoordinatesFormValues.setCenterLatitude(latitudeCenter.getValue().trim());
    sphericalCoordinatesFormValues.setCenterLongitude(longitudeCenter.getValue().trim());
    if (minHeight.getValue().trim().equals(""))
      sphericalCoordinatesFormValues.setMinHeight("0");
    else
      sphericalCoordinatesFormValues.setMinHeight(minHeight.getValue().trim());
    if (maxHeight.getValue().trim().equals(""))
      sphericalCoordinatesFormValues.setMaxHeight("0");
    else
      sphericalCoordinatesFormValues.setMaxHeight(maxHeight.getValue().trim());
    return sphericalCoordinatesFormValues;
  }

  /**
   * Called from the DOM change handlers; it resets only the given field's control group but hides
   * the alert that all fields share.
   */
  private void removeErrors(FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
  }

  /**
   * Toggles the four corner boxes together; the radio handlers and clear always call it alongside
   * circularAreaSetEnabled with the opposite flag.
   */
  private void rectangularAreaSetEnabled(boolean setEnabled) {
    latitudeLower.setEnabled(setEnabled);
    longitudeLower.setEnabled(setEnabled);
    latitudeUpper.setEnabled(setEnabled);
    longitudeUpper.setEnabled(setEnabled);
  }

  /**
   * Toggles the radius and both center boxes as one group.
   */
  private void circularAreaSetEnabled(boolean setEnabled) {
    radius.setEnabled(setEnabled);
    latitudeCenter.setEnabled(setEnabled);
    longitudeCenter.setEnabled(setEnabled);
  }

  /**
   * Checks only that the selected shape's boxes are non-blank after trimming; it ignores the
   * heights and does not re-validate the numbers. If neither radio is selected it returns false.
   * Example: rectangle with three corners filled and longitudeUpper "  " gives false.
   */
  public boolean isFormComplete() {
    if (rectangularAreaRadio.getValue()) {
      if (!latitudeLower.getValue().trim().equals("") && !longitudeLower.getValue().trim().equals("") &&
          !latitudeUpper.getValue().trim().equals("") && !longitudeUpper.getValue().trim().equals(""))
        return true;
    } else if (circularAreaRadio.getValue()) {
      if (!radius.getValue().trim().equals("") && !latitudeCenter.getValue().trim().equals("") &&
          !longitudeCenter.getValue().trim().equals(""))
        return true;
    }
    return false;
  }

  /**
   * Resets the field and alert first so an earlier failure does not linger. Blank input returns
   * false with no error, which quietly stops the handler chain. "." and "-" are rewritten to "0."
   * and "-0", so a lone point or minus sign typed mid-entry is checked in that form instead of as
   * is. On failure it cancels the event, marks the field ERROR and shows "Numeric values only".
   */
  private boolean isNumeric(ValueChangeEvent valueChangeEvent, FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (FormValidator.isDouble(itemNewValue))
        return true;
      valueChangeEvent.cancel();
      formFieldSet.setControlGroupType(ControlGroupType.ERROR);
      sphericalCoordinatesAlert.setText("Numeric values only");
      sphericalCoordinatesAlert.setVisible(true);
    }
    return false;
  }

  /**
   * Parses with Double.parseDouble directly, so it depends on isNumeric having accepted the value
   * earlier in the chain. The "." and "-" rewrite matters here because Double.parseDouble throws
   * on those strings but accepts "0." and "-0"; for example "-" becomes -0.0. Whether zero passes
   * is decided by FormValidator.isPositiveDouble. The fieldName argument only labels the error
   * text.
   */
  private boolean isPositiveNumeric(ValueChangeEvent valueChangeEvent, FormFieldSet formFieldSet, String fieldName) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (FormValidator.isPositiveDouble(Double.parseDouble(itemNewValue)))
        return true;
      valueChangeEvent.cancel();
      formFieldSet.setControlGroupType(ControlGroupType.ERROR);
      sphericalCoordinatesAlert.setText(fieldName + " should have a positive value");
      sphericalCoordinatesAlert.setVisible(true);
    }
    return false;
  }

  /**
   * Same reset, blank and rewrite pattern as isPositiveNumeric; which latitudes pass is decided by
   * FormValidator.isValidLatitude, and a failure cancels the event and marks the field.
   */
  private boolean isValidLatitude(ValueChangeEvent valueChangeEvent, FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (FormValidator.isValidLatitude(Double.parseDouble(itemNewValue)))
        return true;
      valueChangeEvent.cancel();
      formFieldSet.setControlGroupType(ControlGroupType.ERROR);
      sphericalCoordinatesAlert.setText("Valid Latitude values are between [-90, 90)");
      sphericalCoordinatesAlert.setVisible(true);
    }
    return false;
  }

  /**
   * Compares the new value with the other box's current text and returns true when that box is
   * blank, so either end of a pair can be entered first. Only a strictly greater new value fails,
   * so equal values pass: new "70" against "60" raises the error, new "60" against "60.0" returns
   * true. The other box's text gets the same "." and "-" rewrite. Unlike isNumeric, a failure here
   * does not cancel the event.
   */
  private boolean isEventValueLowerThan(ValueChangeEvent valueChangeEvent, String value, FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    if (value.trim().equals(""))
      return true;
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (value.equals("."))
        value = "0.";
      if (value.equals("-"))
        value = "-0";
      // Both strings have passed the earlier rewrites, so a partial "." or "-" in either box
      // compares as zero.
      if (Double.parseDouble(itemNewValue) > Double.parseDouble(value)) {
        formFieldSet.setControlGroupType(ControlGroupType.ERROR);
        sphericalCoordinatesAlert.setText(
            "Minimum latitude/longitude should be \"<\" than maximum latitude/longitude respectively");
        sphericalCoordinatesAlert.setVisible(true);
      } else
        return true;
    }
    return false;
  }

  /**
   * Mirror of isEventValueLowerThan: a blank other box passes, only a strictly smaller new value
   * fails, and the event is not cancelled on failure.
   */
  private boolean isEventValueGreaterThan(ValueChangeEvent valueChangeEvent, String value, FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    if (value.trim().equals(""))
      return true;
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (value.equals("."))
        value = "0.";
      if (value.equals("-"))
        value = "-0";
      // Example: new "20" against latitudeLower "30" gives 20 < 30, which marks the field and
      // returns false.
      if (Double.parseDouble(itemNewValue) < Double.parseDouble(value)) {
        formFieldSet.setControlGroupType(ControlGroupType.ERROR);
        sphericalCoordinatesAlert.setText(
            "Maximum latitude/longitude should be \">\" than minimum latitude/longitude respectively");
        sphericalCoordinatesAlert.setVisible(true);
      } else
        return true;
    }
    return false;
  }

  /**
   * Same pattern as isValidLatitude; which longitudes pass is decided by
   * FormValidator.isValidLongitude.
   */
  private boolean isValidLongitude(ValueChangeEvent valueChangeEvent, FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (FormValidator.isValidLongitude(Double.parseDouble(itemNewValue)))
        return true;
      valueChangeEvent.cancel();
      formFieldSet.setControlGroupType(ControlGroupType.ERROR);
      sphericalCoordinatesAlert.setText("Valid Longitude values are between either [-180, 180) or [0, 360)");
      sphericalCoordinatesAlert.setVisible(true);
    }
    return false;
  }

  /**
   * Orders the two numbers so FormValidator.isValidLongitudeRange always receives (smaller,
   * larger). With new value 200 and other "10" it checks (10, 200); with new value 10 and other
   * "200" the else branch also checks (10, 200). Equal values take the else branch. A blank other
   * box returns true, and a blank new value returns false without an error.
   */
  private boolean isValidLongitudeRange(ValueChangeEvent valueChangeEvent, String value, FormFieldSet formFieldSet) {
    formFieldSet.setControlGroupType(ControlGroupType.NONE);
    sphericalCoordinatesAlert.setVisible(false);
    if (value.trim().equals(""))
      return true;
    String itemNewValue = valueChangeEvent.getNewValue();
    if (!itemNewValue.trim().equals("")) {
      if (itemNewValue.equals("."))
        itemNewValue = "0.";
      if (itemNewValue.equals("-"))
        itemNewValue = "-0";
      if (value.equals("."))
        value = "0.";
      if (value.equals("-"))
        value = "-0";
      if (Double.parseDouble(itemNewValue) > Double.parseDouble(value)) {
        if (FormValidator.isValidLongitudeRange(Double.parseDouble(value), Double.parseDouble(itemNewValue)))
          return true;
        formFieldSet.setControlGroupType(ControlGroupType.ERROR);
        sphericalCoordinatesAlert.setText("Longitude range should be either between [-180, 180) or [0, 360)");
        sphericalCoordinatesAlert.setVisible(true);
      } else {
        if (FormValidator.isValidLongitudeRange(Double.parseDouble(itemNewValue), Double.parseDouble(value)))
          return true;
        formFieldSet.setControlGroupType(ControlGroupType.ERROR);
        sphericalCoordinatesAlert.setText("Longitude range should be either between [-180, 180) or [0, 360)");
        sphericalCoordinatesAlert.setVisible(true);
      }
    }
    return false;
  }

  /**
   * Implemented by the owner of the form; valueChanged is called by fireEvent after a passing
   * validation chain or a radio selection, each time with a freshly built values object.
   */
  public interface SphericalCoordinatesFormChangeListener {
    void valueChanged(SphericalCoordinatesFormValues values);
  }

}
