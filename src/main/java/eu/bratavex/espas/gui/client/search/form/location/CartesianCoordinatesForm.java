/*
 * Builds a search form for a Cartesian region in km. The user picks either a box, given by its
 * lower and upper corners, or a sphere, given by a radius and a center. Two radio buttons that
 * share a caller-chosen group name decide which set of text boxes is enabled. Each text box checks
 * its new value as it changes. Bad input marks that field set and shows one shared error alert.
 * Valid input calls fireEvent, which sends a fresh getValues snapshot to the single registered
 * listener. clear returns the form to box mode with empty fields, and isFormComplete reports
 * whether every field of the active mode is filled.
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
import eu.bratavex.espas.gui.shared.CartesianCoordinatesFormValues;

public class CartesianCoordinatesForm implements IsWidget {

    /**
     * Root widget returned by asWidget. It holds the error alert, then the sphere section, then
     * the box section, and they render in that order, so the sphere choice appears above the box
     * choice.
     */
    private FlowPanel cartesianCoordinatesPanel = new FlowPanel();

    /**
     * One error alert shared by all ten fields. Every check and removeErrors hides it first, so it
     * shows only the message of the most recent failed check, whichever field caused it.
     */
    private Alert cartesianCoordinatesAlert = new Alert();

    private FlowPanel boundingBoxPanel = new FlowPanel();

    private FlowPanel boundingSpherePanel = new FlowPanel();

    private FlowPanel boundingBoxLowerCornerPanel = new FlowPanel();
    private FlowPanel boundingBoxUpperCornerPanel = new FlowPanel();
    private FlowPanel boundingSphereCenterPanel = new FlowPanel();

    /**
     * Built in the constructor rather than here because the group name comes from the caller.
     * Radio buttons with the same name are mutually exclusive in the browser, so two forms on one
     * page need different names.
     */
    private RadioButton boundingBoxRadio;
    private RadioButton boundingSphereRadio;

    private TextBox xLower = new TextBox();
    private FormFieldSet xLowerFieldSet = new FormFieldSet("X (km)", xLower);

    private TextBox yLower = new TextBox();
    private FormFieldSet yLowerFieldSet = new FormFieldSet("Y (km)", yLower);

    private TextBox zLower = new TextBox();
    private FormFieldSet zLowerFieldSet = new FormFieldSet("Z (km)", zLower);

    private TextBox xUpper = new TextBox();
    private FormFieldSet xUpperFieldSet = new FormFieldSet("X (km)", xUpper);

    private TextBox yUpper = new TextBox();
    private FormFieldSet yUpperFieldSet = new FormFieldSet("Y (km)", yUpper);

    private TextBox zUpper = new TextBox();
    private FormFieldSet zUpperFieldSet = new FormFieldSet("Z (km)", zUpper);

    private TextBox radius = new TextBox();
    private FormFieldSet radiusFieldSet = new FormFieldSet("Radius (km)", radius);

    private TextBox xCenter = new TextBox();
    private FormFieldSet xCenterFieldSet = new FormFieldSet("X (km)", xCenter);

    private TextBox yCenter = new TextBox();
    private FormFieldSet yCenterFieldSet = new FormFieldSet("Y (km)", yCenter);

    private TextBox zCenter = new TextBox();
    private FormFieldSet zCenterFieldSet = new FormFieldSet("Z (km)", zCenter);


    /**
     * At most one listener is held. It stays null until setCartesianCoordinatesFormChangeListener
     * is called, and fireEvent does nothing while it is null.
     */
    private CartesianCoordinatesFormChangeListener cartesianCoordinatesFormChangeListener;

    public CartesianCoordinatesForm(String radioButtonGroupName) {

        boundingBoxRadio = new RadioButton(radioButtonGroupName, "Bounding Box", false);

        boundingSphereRadio = new RadioButton(radioButtonGroupName, "Bounding Sphere", false);

// Alert Message about any errors (i.e. non-numerical input)
        cartesianCoordinatesAlert.setType(AlertType.ERROR);
        cartesianCoordinatesAlert.setHeading("Error!");
        cartesianCoordinatesAlert.setClose(false);
        // The alert cannot be closed by the user (setClose(false)). It disappears only when
        // removeErrors or a later check hides it again.
        cartesianCoordinatesAlert.setVisible(false);

        cartesianCoordinatesPanel.addStyleName("cartesianPanel");
        cartesianCoordinatesPanel.add(cartesianCoordinatesAlert);
        cartesianCoordinatesPanel.add(boundingSpherePanel);
        cartesianCoordinatesPanel.add(boundingBoxPanel);


        boundingBoxPanel.addStyleName("boundingBoxPanel");
        boundingSpherePanel.addStyleName("boundingSpherePanel");

// Default to Bounding Box
        boundingBoxRadio.setValue(true);
        boundingBoxPanel.add(boundingBoxRadio);

        Alert boundingBoxInfo = new Alert("Lower bound refers to the smaller and upper bound refers to the larger values in a mathematical sense");
        boundingBoxInfo.setType(AlertType.INFO);
        boundingBoxInfo.setClose(false);

        boundingBoxPanel.add(boundingBoxInfo);

        Label lowerBoundLabel = new Label("Enter the coordinates of the lower bound");
        lowerBoundLabel.addStyleName("coordinatesPanelLabel");
        boundingBoxPanel.add(lowerBoundLabel);

        xLower.setAlternateSize(AlternateSize.SMALL);
        xLower.setPlaceholder("000.00");
        // The notification rule is the same for every coordinate box. The listener is notified
        // only when isNumeric returns true, which needs a non-empty numeric value. Emptying a
        // field or typing a non-number never reaches fireEvent; on a non-number, isNumeric cancels
        // the event and flags the field.
        xLower.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, xLowerFieldSet)) {
                    fireEvent();
                }
            }
        });

        // The DOM change event fires when an edited value is committed, for example on blur. It
        // clears this field's error style and hides the shared alert, even if another field raised
        // that alert.
        xLower.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(xLowerFieldSet);
            }
        });

        yLower.setAlternateSize(AlternateSize.SMALL);
        yLower.setPlaceholder("000.00");
        yLower.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, yLowerFieldSet)) {
                    fireEvent();
                }
            }
        });

        yLower.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(yLowerFieldSet);
            }
        });

        zLower.setAlternateSize(AlternateSize.SMALL);
        zLower.setPlaceholder("000.00");
        zLower.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, zLowerFieldSet)) {
                    fireEvent();
                }
            }
        });

        zLower.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(zLowerFieldSet);
            }
        });


        // Style names for the x/y/z columns; the same three are reused for the upper corner and
        // for the sphere center.
        xLowerFieldSet.asWidget().addStyleName("xPoint");
        yLowerFieldSet.asWidget().addStyleName("yPoint");
        zLowerFieldSet.asWidget().addStyleName("zPoint");

        boundingBoxLowerCornerPanel.add(xLowerFieldSet);
        boundingBoxLowerCornerPanel.add(yLowerFieldSet);
        boundingBoxLowerCornerPanel.add(zLowerFieldSet);

        boundingBoxPanel.add(boundingBoxLowerCornerPanel);

        Label upperBoundLabel = new Label("Enter the coordinates of the upper bound");
        upperBoundLabel.addStyleName("coordinatesPanelLabel");
        boundingBoxPanel.add(upperBoundLabel);

        xUpper.setAlternateSize(AlternateSize.SMALL);
        xUpper.setPlaceholder("000.00");
        xUpper.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, xUpperFieldSet)) {
                    fireEvent();
                }
            }
        });

        xUpper.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(xUpperFieldSet);
            }
        });

        yUpper.setAlternateSize(AlternateSize.SMALL);
        yUpper.setPlaceholder("000.00");
        yUpper.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, yUpperFieldSet)) {
                    fireEvent();
                }
            }
        });

        yUpper.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(yUpperFieldSet);
            }
        });

        zUpper.setAlternateSize(AlternateSize.SMALL);
        zUpper.setPlaceholder("000.00");
        zUpper.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, zUpperFieldSet)) {
                    fireEvent();
                }
            }
        });

        zUpper.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(zUpperFieldSet);
            }
        });

        xUpperFieldSet.asWidget().addStyleName("xPoint");
        yUpperFieldSet.asWidget().addStyleName("yPoint");
        zUpperFieldSet.asWidget().addStyleName("zPoint");

        boundingBoxUpperCornerPanel.add(xUpperFieldSet);
        boundingBoxUpperCornerPanel.add(yUpperFieldSet);
        boundingBoxUpperCornerPanel.add(zUpperFieldSet);

        boundingBoxPanel.add(boundingBoxUpperCornerPanel);


        boundingSpherePanel.add(boundingSphereRadio);
        Label radiusLabel = new Label("Enter the sphere's radius");
        radiusLabel.addStyleName("coordinatesPanelLabel");
        boundingSpherePanel.add(radiusLabel);

        radius.setAlternateSize(AlternateSize.SMALL);
        radius.setPlaceholder("000.00");
        radius.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                // The && short-circuits, so isPositiveNumeric runs only after isNumeric has
                // accepted the value. This matters because isPositiveNumeric calls
                // Double.parseDouble directly. For example, "abc" stops at isNumeric with the
                // numeric error shown. "-5" passes isNumeric and is then handed to
                // FormValidator.isPositiveDouble as -5.0.
                if (isNumeric(valueChangeEvent, radiusFieldSet) && isPositiveNumeric(valueChangeEvent, radiusFieldSet)) {
                    fireEvent();
                }

            }
        });

        radius.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(radiusFieldSet);
            }
        });

        // The radius starts disabled to match the default box mode, because the earlier
        // setValue(true) did not run the radio handler.
        radius.setEnabled(false);
        boundingSpherePanel.add(radiusFieldSet);

        Label centerLabel = new Label("Enter the coordinates of the sphere's center");
        centerLabel.addStyleName("coordinatesPanelLabel");
        boundingSpherePanel.add(centerLabel);

        xCenter.setAlternateSize(AlternateSize.SMALL);
        xCenter.setPlaceholder("000.00");
        xCenter.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, xCenterFieldSet)) {
                    fireEvent();
                }
            }
        });

        xCenter.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(xCenterFieldSet);
            }
        });

        xCenter.setEnabled(false);

        yCenter.setAlternateSize(AlternateSize.SMALL);
        yCenter.setPlaceholder("000.00");
        yCenter.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, yCenterFieldSet)) {
                    fireEvent();
                }
            }
        });

        yCenter.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(yCenterFieldSet);
            }
        });

        yCenter.setEnabled(false);

        zCenter.setAlternateSize(AlternateSize.SMALL);
        zCenter.setPlaceholder("000.00");
        zCenter.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                if (isNumeric(valueChangeEvent, zCenterFieldSet)) {
                    fireEvent();
                }
            }
        });

        zCenter.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                removeErrors(zCenterFieldSet);
            }
        });

        zCenter.setEnabled(false);

        xCenterFieldSet.asWidget().addStyleName("xPoint");
        yCenterFieldSet.asWidget().addStyleName("yPoint");
        zCenterFieldSet.asWidget().addStyleName("zPoint");

        boundingSphereCenterPanel.add(xCenterFieldSet);
        boundingSphereCenterPanel.add(yCenterFieldSet);
        boundingSphereCenterPanel.add(zCenterFieldSet);

        boundingSpherePanel.add(boundingSphereCenterPanel);

        // When this radio is checked, the box fields are enabled, the sphere fields disabled, and
        // the listener gets the new mode. The else branch only swaps the enabled sets and does not
        // notify. The sphere radio's handler mirrors this.
        boundingBoxRadio.addValueChangeHandler(new com.google.gwt.event.logical.shared.ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent<Boolean> event) {
                if (boundingBoxRadio.getValue()) {
                    boundingBoxSetEnabled(true);
                    boundingSphereSetEnabled(false);
                    fireEvent();
                } else {
                    boundingBoxSetEnabled(false);
                    boundingSphereSetEnabled(true);
                }
            }
        });

        boundingSphereRadio.addValueChangeHandler(new com.google.gwt.event.logical.shared.ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent<Boolean> event) {
                if (boundingSphereRadio.getValue()) {
                    boundingBoxSetEnabled(false);
                    boundingSphereSetEnabled(true);
                    fireEvent();
                } else {
                    boundingBoxSetEnabled(true);
                    boundingSphereSetEnabled(false);
                }
            }
        });


    }

    /**
     * Callers place this form by adding the returned panel; the form has no other widget.
     */
    @Override
    public Widget asWidget() {
        return cartesianCoordinatesPanel;
    }

    /**
     * Returns the form to its start state: box mode, box fields enabled, sphere fields disabled,
     * all text boxes empty.
     */
    public void clear() {

// Default to Bounding Box
        boundingSphereRadio.setValue(false);
        // The sphere radio is unchecked first and the box radio checked second. Neither setValue
        // call runs the radio handlers, so the enabled state is set by hand just below. This
        // method does not call fireEvent, and it leaves any field error style and the alert as
        // they are.
        boundingBoxRadio.setValue(true);

        boundingBoxSetEnabled(true);
        boundingSphereSetEnabled(false);

// Emptying the TextBoxes
        xLower.setValue("");
        yLower.setValue("");
        zLower.setValue("");
        xUpper.setValue("");
        yUpper.setValue("");
        zUpper.setValue("");
        radius.setValue("");
        xCenter.setValue("");
        yCenter.setValue("");
        zCenter.setValue("");

    }

    /**
     * Replaces any earlier listener. Passing null stops notification.
     */
    public void setCartesianCoordinatesFormChangeListener(CartesianCoordinatesFormChangeListener cartesianCoordinatesFormChangeListener) {
        this.cartesianCoordinatesFormChangeListener = cartesianCoordinatesFormChangeListener;
    }

    /**
     * Each call builds a new snapshot through getValues, so the listener always gets the current
     * contents of every field.
     */
    private void fireEvent() {
        if (cartesianCoordinatesFormChangeListener != null) {
            cartesianCoordinatesFormChangeListener.valueChanged(getValues());
        }
    }

    /**
     * Copies all ten fields, trimmed, whatever the selected mode. The inactive mode's values are
     * included too, and the boundingBox flag tells the receiver which group applies. Values are
     * copied as strings, so a partial entry such as "." reaches the receiver unchanged.
     */
    public CartesianCoordinatesFormValues getValues() {

        CartesianCoordinatesFormValues cartesianCoordinatesFormValues = new CartesianCoordinatesFormValues();
        cartesianCoordinatesFormValues.setBoundingBox(boundingBoxRadio.getValue());

        cartesianCoordinatesFormValues.setXLower(xLower.getValue().trim());
        cartesianCoordinatesFormValues.setYLower(yLower.getValue().trim());
        cartesianCoordinatesFormValues.setZLower(zLower.getValue().trim());

        cartesianCoordinatesFormValues.setXUpper(xUpper.getValue().trim());
        cartesianCoordinatesFormValues.setYUpper(yUpper.getValue().trim());
        cartesianCoordinatesFormValues.setZUpper(zUpper.getValue().trim());

        cartesianCoordinatesFormValues.setRadius(radius.getValue().trim());

        cartesianCoordinatesFormValues.setXCenter(xCenter.getValue().trim());
        cartesianCoordinatesFormValues.setYCenter(yCenter.getValue().trim());
        cartesianCoordinatesFormValues.setZCenter(zCenter.getValue().trim());

        return cartesianCoordinatesFormValues;
    }

    /**
     * Only resets the given field's style; other fields still flagged keep their error style while
     * the shared alert is hidden.
     */
    private void removeErrors(FormFieldSet formFieldSet) {
        formFieldSet.setControlGroupType(ControlGroupType.NONE);
        cartesianCoordinatesAlert.setVisible(false);
    }

    /**
     * Toggles all six corner boxes together. The form never enables a single corner field on its
     * own.
     */
    private void boundingBoxSetEnabled(boolean setEnabled) {
        xLower.setEnabled(setEnabled);
        yLower.setEnabled(setEnabled);
        zLower.setEnabled(setEnabled);
        xUpper.setEnabled(setEnabled);
        yUpper.setEnabled(setEnabled);
        zUpper.setEnabled(setEnabled);
    }

    private void boundingSphereSetEnabled(boolean setEnabled) {

        radius.setEnabled(setEnabled);
        xCenter.setEnabled(setEnabled);
        yCenter.setEnabled(setEnabled);
        zCenter.setEnabled(setEnabled);
    }

    /**
     * Whitespace-only input counts as empty because of trim. Example: in box mode with zUpper
     * holding "  ", the six-way check fails and the method returns false. If neither radio is
     * checked, both branches are skipped and it returns false. Completeness says nothing about
     * whether the values are numeric.
     */
    public boolean isFormComplete() {

        if (boundingBoxRadio.getValue()) {
            if (!xLower.getValue().trim().equals("") && !yLower.getValue().trim().equals("") && !zLower.getValue().trim().equals("") && !xUpper.getValue().trim().equals("") && !yUpper.getValue().trim().equals("") && !zUpper.getValue().trim().equals("")) {
                return true;
            }
        } else if (boundingSphereRadio.getValue()) {
            if (!radius.getValue().trim().equals("") && !xCenter.getValue().trim().equals("") && !yCenter.getValue().trim().equals("") && !zCenter.getValue().trim().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for a non-empty value that FormValidator.isDouble accepts. An empty or
     * whitespace-only value returns false without any error, so clearing a field is silent but
     * also does not notify the listener. The field style and alert are reset first, so an earlier
     * error disappears as soon as the value becomes valid or empty.
     */
    private boolean isNumeric(ValueChangeEvent valueChangeEvent, FormFieldSet formFieldSet) {
        formFieldSet.setControlGroupType(ControlGroupType.NONE);
        cartesianCoordinatesAlert.setVisible(false);

        String itemNewValue = valueChangeEvent.getNewValue();

        if (!itemNewValue.trim().equals("")) {

// Accept for start value "." or single char "-"
            if (itemNewValue.equals(".")) itemNewValue = "0.";
            if (itemNewValue.equals("-")) itemNewValue = "-0";

            // On failure the event is cancelled and the field set is switched to the error control
            // group, which is what the change handler's removeErrors undoes.
            if (!FormValidator.isDouble(itemNewValue)) {
                valueChangeEvent.cancel();
                formFieldSet.setControlGroupType(ControlGroupType.ERROR);
                cartesianCoordinatesAlert.setText("Numeric values only");
                cartesianCoordinatesAlert.setVisible(true);
            } else return true;
        }

        return false;
    }

    /**
     * Precondition: the value must already have passed isNumeric, because Double.parseDouble
     * throws NumberFormatException on non-numeric text. Example: "-" becomes "-0" and parses to
     * -0.0, and FormValidator.isPositiveDouble alone decides whether that passes. An empty value
     * returns false with no error, just as in isNumeric.
     */
    private boolean isPositiveNumeric(ValueChangeEvent valueChangeEvent, FormFieldSet formFieldSet) {
        formFieldSet.setControlGroupType(ControlGroupType.NONE);
        cartesianCoordinatesAlert.setVisible(false);

        String itemNewValue = valueChangeEvent.getNewValue();

        if (!itemNewValue.trim().equals("")) {

// Accept for start value "." or single char "-"
            if (itemNewValue.equals(".")) itemNewValue = "0.";
            if (itemNewValue.equals("-")) itemNewValue = "-0";

            if (!FormValidator.isPositiveDouble(Double.parseDouble(itemNewValue))) {
                valueChangeEvent.cancel();
                formFieldSet.setControlGroupType(ControlGroupType.ERROR);
                cartesianCoordinatesAlert.setText("Radius should have a positive value");
                cartesianCoordinatesAlert.setVisible(true);
            } else return true;
        }

        return false;
    }

    /**
     * Checks that the new value is not above the given reference. An empty reference passes at
     * once, so a lower bound can be entered before its upper bound. Example: new "5" against
     * reference "3" gives 5 > 3, so the error is shown and false returned. Equal values such as
     * "3" and "3" return true. Unlike isNumeric, it does not cancel the event. Both strings must
     * parse as doubles.
     */
    private boolean isEventValueLowerThan(ValueChangeEvent valueChangeEvent, String value, FormFieldSet formFieldSet) {
        formFieldSet.setControlGroupType(ControlGroupType.NONE);
        cartesianCoordinatesAlert.setVisible(false);

        // The reference is tested before the new value, so an empty reference returns true even
        // when the new value is empty.
        if (value.trim().equals("")) return true;

        String itemNewValue = valueChangeEvent.getNewValue();

        if (!itemNewValue.trim().equals("")) {

// Accept for start value "." or single char "-"
            if (itemNewValue.equals(".")) itemNewValue = "0.";
            if (itemNewValue.equals("-")) itemNewValue = "-0";
            // The reference gets the same "."/"-" rewrite as the new value, so a half-typed bound
            // compares as 0.
            if (value.equals(".")) value = "0.";
            if (value.equals("-")) value = "-0";

            if (Double.parseDouble(itemNewValue) > Double.parseDouble(value)) {
                formFieldSet.setControlGroupType(ControlGroupType.ERROR);
                cartesianCoordinatesAlert.setText("Lower bound value should be \"<\" that the upper bound one");
                cartesianCoordinatesAlert.setVisible(true);
            } else return true;
        }

        return false;
    }

    /**
     * Mirror of isEventValueLowerThan for an upper bound. Example: new "2" against reference "3"
     * gives 2 < 3, so the error is shown and false returned. An empty reference returns true, and
     * an empty new value with a non-empty reference returns false with no error.
     */
    private boolean isEventValueGreaterThan(ValueChangeEvent valueChangeEvent, String value, FormFieldSet formFieldSet) {
        formFieldSet.setControlGroupType(ControlGroupType.NONE);
        cartesianCoordinatesAlert.setVisible(false);

        if (value.trim().equals("")) return true;

        String itemNewValue = valueChangeEvent.getNewValue();

        if (!itemNewValue.trim().equals("")) {

// Accept for start value "." or single char "-"
            if (itemNewValue.equals(".")) itemNewValue = "0.";
            if (itemNewValue.equals("-")) itemNewValue = "-0";
            if (value.equals(".")) value = "0.";
            if (value.equals("-")) value = "-0";

            if (Double.parseDouble(itemNewValue) < Double.parseDouble(value)) {
                formFieldSet.setControlGroupType(ControlGroupType.ERROR);
                cartesianCoordinatesAlert.setText("Upper bound value should be \">\" that the lower bound one");
                cartesianCoordinatesAlert.setVisible(true);
            } else return true;
        }

        return false;
    }

    /**
     * Gets the full snapshot from getValues each time the form fires, so a receiver needs no other
     * call to read the current state.
     */
    public interface CartesianCoordinatesFormChangeListener {
        void valueChanged(CartesianCoordinatesFormValues result);
    }

}
