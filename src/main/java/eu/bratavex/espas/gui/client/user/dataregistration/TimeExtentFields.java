/*
 * Edits a time extent either as a single instant or as a start/end period, with an error alert for
 * unparseable dates. Two radio buttons, in a group unique to each instance, swap which date boxes
 * are in the form. An instance built for periods only never shows the radios and keeps the start
 * and end boxes fixed. loadTimeExtentFields formats a TimeExtent into the boxes, and getTimeExtent
 * parses them back with the same "yyyy-MM-dd'T'HH:mm:ssZ" pattern and records validity. Each box's
 * change handler clears the error display as soon as the user edits it.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.shared.TimeExtent;

import java.util.Date;

public class TimeExtentFields implements IsWidget {

    /**
     * Written only by getTimeExtent; clear and loadTimeExtentFields leave it unchanged.
     */
    private boolean isValid = true;

    private FlowPanel timeExtentPanel = new FlowPanel();

    private Form timeExtentForm = new Form();
    private Label timeExtentLabel = new Label();
    private FormFieldSet labelFieldSet = new FormFieldSet(null, timeExtentLabel);
    private Alert timeExtentErrorAlert = new Alert();
    /**
     * The alert is wrapped in a field set so it lines up with the labelled rows; the wrapper is
     * what gets inserted and removed.
     */
    private FormFieldSet timeExtentErrorAlertFieldSet = new FormFieldSet(null, timeExtentErrorAlert);

    /**
     * A per-instance id keeps the radio group name unique, so several time editors on one page
     * don't share a group and untick each other.
     */
    private final String timeFormatGroup = "timeFormat" + DOM.createUniqueId();
    private RadioButton instantRadio = new RadioButton(timeFormatGroup, "Time Instant", false);
    private RadioButton periodRadio = new RadioButton(timeFormatGroup, "Time Period", false);
    private FormFieldSet timeFormatFieldSet = new FormFieldSet("Time Format", instantRadio, periodRadio);

    private TextBox startDate = new TextBox();
    private FormFieldSet startDateFieldSet = new FormFieldSet("Start Date", startDate);

    private TextBox endDate = new TextBox();
    private FormFieldSet endDateFieldSet = new FormFieldSet("End Date", endDate);

    private TextBox date = new TextBox();
    private FormFieldSet dateFieldSet = new FormFieldSet("Date", date);

    /**
     * Fixed at construction; when true the time format radios are never added and only the period
     * boxes are used.
     */
    boolean onlyPeriod;

    public TimeExtentFields(String label, boolean onlyPeriod) {
        this.onlyPeriod = onlyPeriod;

        timeExtentPanel.addStyleName("group");
        timeExtentPanel.add(timeExtentForm);

        timeExtentForm.setType(FormType.HORIZONTAL);

        timeExtentLabel.setText(label);
        timeExtentLabel.addStyleName("groupLabel");
        timeExtentForm.add(labelFieldSet);

        timeExtentErrorAlert.setType(AlertType.ERROR);
        timeExtentErrorAlert.setClose(false);

        // Instant is the default, matching the date box added in the non-period-only branch at the
        // end of the constructor.
        instantRadio.setValue(true);
        instantRadio.addStyleName("inlineBlock");
        instantRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> booleanValueChangeEvent) {
                // The onlyPeriod check keeps a period-only editor from switching to the single
                // date box.
                if (instantRadio.getValue() && !onlyPeriod) {
                    timeExtentForm.remove(startDateFieldSet);
                    timeExtentForm.remove(endDateFieldSet);
                    timeExtentForm.add(dateFieldSet);
                }
            }
        });

        periodRadio.addStyleName("inlineBlock");
        periodRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> booleanValueChangeEvent) {
                if (periodRadio.getValue()) {
                    timeExtentForm.remove(dateFieldSet);
                    timeExtentForm.add(startDateFieldSet);
                    timeExtentForm.add(endDateFieldSet);
                }
            }
        });

        startDate.setAlternateSize(AlternateSize.XLARGE);
        startDate.setPlaceholder("yyyy-MM-ddTHH:mm:ssZ");

        // Editing any box removes the shared alert but clears only that box's error state; the
        // other boxes keep theirs.
        startDate.setValueChangeHandler(new eu.bratavex.espas.gui.client.ValueChangeHandler() {
            @Override
            public void handle(eu.bratavex.espas.gui.client.ValueChangeEvent valueChangeEvent) {
                timeExtentForm.remove(timeExtentErrorAlertFieldSet);
                startDateFieldSet.setControlGroupType(ControlGroupType.NONE);
            }
        });


        endDate.setAlternateSize(AlternateSize.XLARGE);
        endDate.setPlaceholder("yyyy-MM-ddTHH:mm:ssZ");
        endDate.setValueChangeHandler(new eu.bratavex.espas.gui.client.ValueChangeHandler() {
            @Override
            public void handle(eu.bratavex.espas.gui.client.ValueChangeEvent valueChangeEvent) {
                timeExtentForm.remove(timeExtentErrorAlertFieldSet);
                endDateFieldSet.setControlGroupType(ControlGroupType.NONE);
            }
        });


        date.setAlternateSize(AlternateSize.XLARGE);
        date.setPlaceholder("yyyy-MM-ddTHH:mm:ssZ");
        date.setValueChangeHandler(new eu.bratavex.espas.gui.client.ValueChangeHandler() {
            @Override
            public void handle(eu.bratavex.espas.gui.client.ValueChangeEvent valueChangeEvent) {
                timeExtentForm.remove(timeExtentErrorAlertFieldSet);
                dateFieldSet.setControlGroupType(ControlGroupType.NONE);
            }
        });

        // The format radios come first so the error alert can be inserted just before them.
        if (!onlyPeriod) {
            timeExtentForm.add(timeFormatFieldSet);
            timeExtentForm.add(dateFieldSet);
        } else {
            timeExtentForm.add(startDateFieldSet);
            timeExtentForm.add(endDateFieldSet);
        }
    }

    @Override
    public Widget asWidget() {
        return timeExtentPanel;
    }


    /**
     * isValid is not reset here.
     */
    public void clear() {
        // Events are fired so the radio handlers swap the visible fields back to the single date
        // box when both modes are allowed. The error alert and the boxes' error states are reset.
        timeExtentForm.remove(timeExtentErrorAlertFieldSet);
        dateFieldSet.setControlGroupType(ControlGroupType.NONE);
        startDateFieldSet.setControlGroupType(ControlGroupType.NONE);
        endDateFieldSet.setControlGroupType(ControlGroupType.NONE);
        instantRadio.setValue(true, true);
        periodRadio.setValue(false, true);

        startDate.setValue("");
        endDate.setValue("");
        date.setValue("");
    }

    /**
     * A null extent clears the form. For a non-null one, the radio being turned off is set first
     * and the one being turned on last, so the final handler leaves its own boxes in the form. A
     * missing date leaves its box untouched rather than emptied.
     */
    public void loadTimeExtentFields(TimeExtent timeExtent) {

        if (timeExtent != null) {
            if (timeExtent.isTimeInstant()) {
                periodRadio.setValue(false, true);
                instantRadio.setValue(true, true);
                if (timeExtent.getStartDate() != null)
                    date.setValue(DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(timeExtent.getStartDate()));
            } else {
                instantRadio.setValue(false, true);
                periodRadio.setValue(true, true);
                if (timeExtent.getStartDate() != null)
                    startDate.setValue(DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(timeExtent.getStartDate()));
                if (timeExtent.getEndDate() != null)
                    endDate.setValue(DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(timeExtent.getEndDate()));
            }
        } else {
            clear();
        }
    }

    /**
     * Returns null when all three boxes are blank or whitespace. Otherwise it returns a TimeExtent
     * even if a date fails to parse; that date is then left unset and isValid becomes false.
     */
    public TimeExtent getTimeExtent() {
        isValid = true;
        timeExtentForm.remove(timeExtentErrorAlertFieldSet);

        // The blank check reads all three boxes, including hidden ones, so text left in a hidden
        // box still yields a TimeExtent. In instant mode with only the start box filled, the
        // instant branch runs, finds the date box empty, and returns an instant extent with no
        // start date.
        if ((date.getValue() != null && !date.getValue().trim().equals("")) ||
                (startDate.getValue() != null && !startDate.getValue().trim().equals("")) ||
                (endDate.getValue() != null && !endDate.getValue().trim().equals(""))) {

            TimeExtent timeExtent = new TimeExtent();
            // A period-only editor always takes the period branch, whatever the radios say.
            if (onlyPeriod || periodRadio.getValue()) {
                timeExtent.setTimeInstant(false);

                // Each date is parsed on its own, so a bad start date does not stop the end date
                // from being parsed and set.
                if (startDate.getValue() != null && !startDate.getValue().trim().equals("")) {
                    try {
                        Date start = DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(startDate.getValue().trim());
                        timeExtent.setStartDate(start);
                    } catch (Exception e) {
                        // A period-only form has no format radios, so the alert goes before the
                        // start date row instead.
                        if (onlyPeriod) {
                            int idIndex = timeExtentForm.getWidgetIndex(startDateFieldSet);
                            timeExtentForm.insert(timeExtentErrorAlertFieldSet.asWidget(), idIndex);
                        } else {
                            int idIndex = timeExtentForm.getWidgetIndex(timeFormatFieldSet);
                            timeExtentForm.insert(timeExtentErrorAlertFieldSet.asWidget(), idIndex);
                        }
                        timeExtentErrorAlert.setText("Invalid Date format");
                        startDateFieldSet.setControlGroupType(ControlGroupType.ERROR);
                        isValid = false;
                    }
                }
                if (endDate.getValue() != null && !endDate.getValue().trim().equals("")) {
                    try {
                        Date end = DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(endDate.getValue().trim());
                        timeExtent.setEndDate(end);
                    } catch (Exception e) {
                        // As with the start date, a period-only form anchors the alert at the
                        // start row, above both period boxes.
                        if (onlyPeriod) {
                            int idIndex = timeExtentForm.getWidgetIndex(startDateFieldSet);
                            timeExtentForm.insert(timeExtentErrorAlertFieldSet.asWidget(), idIndex);
                        } else {
                            int idIndex = timeExtentForm.getWidgetIndex(timeFormatFieldSet);
                            timeExtentForm.insert(timeExtentErrorAlertFieldSet.asWidget(), idIndex);
                        }
                        timeExtentErrorAlert.setText("Invalid Date format");
                        endDateFieldSet.setControlGroupType(ControlGroupType.ERROR);
                        isValid = false;
                    }
                }
            } else {
                // In instant mode only the date box is read, and its value is stored as the start
                // date; no end date is set.
                timeExtent.setTimeInstant(true);

                if (date.getValue() != null && !date.getValue().trim().equals("")) {
                    try {
                        Date instant = DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date.getValue().trim());
                        timeExtent.setStartDate(instant);
                    } catch (Exception e) {
                        // Instant mode is reachable only when onlyPeriod is false, so the format
                        // radios are always in the form to serve as the anchor.
                        int idIndex = timeExtentForm.getWidgetIndex(timeFormatFieldSet);
                        timeExtentForm.insert(timeExtentErrorAlertFieldSet.asWidget(), idIndex);
                        timeExtentErrorAlert.setText("Invalid Date format");
                        dateFieldSet.setControlGroupType(ControlGroupType.ERROR);
                        isValid = false;
                    }
                }
            }
            return timeExtent;
        }
        return null;
    }

    public boolean isValid() {
        return isValid;
    }
}
