/*
 * Builds one removable group of two linked drop-downs. The instrument list is filled from
 * UserEntrypoint.instruments, and the operational-mode list is filled asynchronously through
 * DataAccessService after an instrument is picked or loaded. Both lists use the value
 * "noneSelected" to mean no choice, and the mode list stays disabled until a successful service
 * reply rebuilds it. One error alert field set serves both load failures and validation; it is
 * inserted just before the instrument field set and removed again on each change, clear, load and
 * read. getInstrumentOperationalModePair reads the selection and records validity for isValid,
 * while the delete icon forwards clicks to an optional listener.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Tuple;

import java.util.List;

/**
 * Form fields for selecting a single instrument - operational mode pair.
 */
public class InstrumentOperationModeFields implements IsWidget {

    /**
     * Result of the last getInstrumentOperationalModePair call; it starts true, so a group that
     * was never read counts as valid.
     */
    private boolean isValid = true;

    private FlowPanel instrumentOperationalModePairPanel = new FlowPanel();

    private FlowPanel instrumentOperationalModePairFieldsPanel = new FlowPanel();

    private IconAnchor deleteIcon = new IconAnchor();

    private Form instrumentOperationalModePairForm = new Form();

    private Label instrumentOperationalModePairLabel = new Label();

    private Alert instrumentOperationalModePairErrorAlert = new Alert();

    /**
     * Shared error slot for both service failures and the "Both fields are required" message; the
     * handlers and public methods below remove it from the form before doing anything else with
     * it.
     */
    private FormFieldSet instrumentOperationalModePairErrorAlertFieldSet = new FormFieldSet(null, instrumentOperationalModePairErrorAlert);

    private ListBox instrumentsList = new ListBox();

    private FormFieldSet instrumentFieldSet = new FormFieldSet("Instrument", instrumentsList);

    private ListBox operationalModesList = new ListBox();

    private FormFieldSet operationalModeFieldSet = new FormFieldSet("Operational Mode", operationalModesList);

    /**
     * Optional; while it is null, clicking the delete icon has no effect.
     */
    private InstrumentOperationModeFields.DeleteInstrumentOperationalModeListener deleteInstrumentOperationalModeListener;

    /**
     * GWT.create returns the generated async proxy, so each call below returns at once and its
     * result arrives later through an AsyncCallback.
     */
    private DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync) GWT.create(DataAccessService.class);

    /**
     * The fields panel sits inline beside the delete icon, and the order of the form.add calls
     * fixes the layout: group label, then instrument, then operational mode.
     */
    public InstrumentOperationModeFields() {

        instrumentOperationalModePairFieldsPanel.addStyleName("inlineBlock");
        instrumentOperationalModePairPanel.add(instrumentOperationalModePairFieldsPanel);
        instrumentOperationalModePairPanel.add(deleteIcon);
        instrumentOperationalModePairFieldsPanel.addStyleName("group");
        instrumentOperationalModePairFieldsPanel.add(instrumentOperationalModePairForm);
        instrumentOperationalModePairForm.setType(FormType.HORIZONTAL);
        instrumentOperationalModePairLabel.setText("Instrument - Operational Mode Pair");
        instrumentOperationalModePairLabel.addStyleName("groupLabel");
        instrumentOperationalModePairForm.add(new FormFieldSet(null, new Widget[] { instrumentOperationalModePairLabel }));
        instrumentOperationalModePairErrorAlert.setType(AlertType.ERROR);
        instrumentOperationalModePairErrorAlert.setClose(false);

        // Load with all available instruments
        instrumentsList.addItem("-- none selected --", "noneSelected");
        // The options are copied from the static instrument list once, at construction; the
        // sentinel entry stays first, at index 0.
        for (Instrument instrument : UserEntrypoint.instruments) {
            instrumentsList.addItem(instrument.getName(), instrument.getId());
        }
        instrumentsList.setAlternateSize(AlternateSize.XLARGE);
        instrumentsList.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                // Everything is reset before the lookup: the error is removed, the instrument
                // highlight is cleared, and the mode list is cut back to the sentinel and
                // disabled, so a mode from the previous instrument can't be picked while the reply
                // is pending.
                instrumentOperationalModePairForm.remove(instrumentOperationalModePairErrorAlertFieldSet);
                instrumentFieldSet.setControlGroupType(ControlGroupType.NONE);
                operationalModesList.setEnabled(false);
                operationalModesList.clear();
                operationalModesList.addItem("-- none selected --", "noneSelected");
                // Choosing the sentinel again makes no service call and leaves the mode list
                // disabled with only its sentinel entry.
                if (!instrumentsList.getValue().equals("noneSelected")) {
                    // Load operational modes for selected instrument
                    dataAccessService.getOperationalModesForInstrument(instrumentsList.getValue(), new AsyncCallback<List<OperationalMode>>() {

                        @Override
                        public void onSuccess(List<OperationalMode> operationalModes) {
                            // The list is rebuilt with the sentinel first, so getValue keeps
                            // returning "noneSelected" until the user picks a real mode.
                            operationalModesList.clear();
                            operationalModesList.addItem("-- none selected --", "noneSelected");
                            for (OperationalMode operationalMode : operationalModes) {
                                operationalModesList.addItem(operationalMode.getName(), operationalMode.getId());
                            }
                            operationalModesList.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            // On failure the mode list stays disabled with only the sentinel; the
                            // alert is inserted at the instrument field set's index, pushing that
                            // field down so the message shows above it.
                            int idIndex = instrumentOperationalModePairForm.getWidgetIndex(instrumentFieldSet);
                            instrumentOperationalModePairForm.insert(instrumentOperationalModePairErrorAlertFieldSet.asWidget(), idIndex);
                            instrumentOperationalModePairErrorAlert.setText("System error retrieving operational modes for this instrument");

                        }
                    });
                }
            }
        });
        instrumentOperationalModePairForm.add(instrumentFieldSet);

        operationalModesList.addItem("-- none selected --", "noneSelected");
        operationalModesList.setAlternateSize(AlternateSize.XLARGE);
        operationalModesList.addStyleName("inlineBlock");
        operationalModesList.setEnabled(false);
        operationalModesList.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                // Picking a mode only clears the error display; the pair is checked again on the
                // next read.
                instrumentOperationalModePairForm.remove(instrumentOperationalModePairErrorAlertFieldSet);
                operationalModeFieldSet.setControlGroupType(ControlGroupType.NONE);
            }
        });
        instrumentOperationalModePairForm.add(operationalModeFieldSet);

        deleteIcon.setIcon(IconType.REMOVE);
        deleteIcon.addStyleName("inlineBlock");
        deleteIcon.addStyleName("deleteIconForGroup");
        deleteIcon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                // Null check, so a group with no registered listener ignores the click.
                if (deleteInstrumentOperationalModeListener != null) deleteInstrumentOperationalModeListener.deleteInstrumentOperationalMode();

            }
        });
    }

    @Override
    public Widget asWidget() {
        return instrumentOperationalModePairPanel;
    }

    public void setDeleteInstrumentOperationalModeListener(InstrumentOperationModeFields.DeleteInstrumentOperationalModeListener deleteInstrumentOperationalModeListener) {
        this.deleteInstrumentOperationalModeListener = deleteInstrumentOperationalModeListener;
    }

    /**
     * Puts both lists back on the sentinel and disables the mode list; the mode entries loaded
     * earlier stay in the list but are no longer selected.
     */
    public void clear() {
        instrumentOperationalModePairForm.remove(instrumentOperationalModePairErrorAlertFieldSet);
        instrumentsList.setSelectedValue("noneSelected");
        operationalModesList.setSelectedValue("noneSelected");
        operationalModesList.setEnabled(false);
    }

    /**
     * Restores a saved pair by selecting the instrument by id, then fetching that instrument's
     * modes and selecting the saved mode when the reply arrives. If the pair or its instrument is
     * null, the method returns after disabling the mode list and removing the alert, and both
     * lists keep their current entries.
     */
    public void loadInstrumentOperationalModeFields(final Tuple<Instrument, OperationalMode> instrumentOperationalModePair) {
        operationalModesList.setEnabled(false);
        instrumentOperationalModePairForm.remove(instrumentOperationalModePairErrorAlertFieldSet);
        if (instrumentOperationalModePair == null || instrumentOperationalModePair.getFirst() == null) {
            return;
        }
        operationalModesList.clear();
        operationalModesList.addItem("-- none selected --", "noneSelected");
        instrumentsList.setSelectedValue(instrumentOperationalModePair.getFirst().getId());
        dataAccessService.getOperationalModesForInstrument(instrumentOperationalModePair.getFirst().getId(), new AsyncCallback<List<OperationalMode>>() {

            @Override
            public void onSuccess(List<OperationalMode> operationalModes) {
                operationalModesList.clear();
                operationalModesList.addItem("-- none selected --", "noneSelected");
                for (OperationalMode operationalMode : operationalModes) {
                    operationalModesList.addItem(operationalMode.getName(), operationalMode.getId());
                }
                // A pair with an instrument but no mode leaves the sentinel selected, which the
                // next getInstrumentOperationalModePair call reports as invalid.
                if (instrumentOperationalModePair.getSecond() != null) {
                    operationalModesList.setSelectedValue(instrumentOperationalModePair.getSecond().getId());
                }
                operationalModesList.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable caught) {
                int idIndex = instrumentOperationalModePairForm.getWidgetIndex(instrumentFieldSet);
                instrumentOperationalModePairForm.insert(instrumentOperationalModePairErrorAlertFieldSet.asWidget(), idIndex);
                instrumentOperationalModePairErrorAlert.setText("System error retrieving operational modes for this instrument");

            }
        });
    }

    /**
     * There are three outcomes. It returns null when both lists show the sentinel, which is an
     * empty group and not an error. It returns an empty Tuple with isValid false when exactly one
     * list shows the sentinel. Otherwise it returns a Tuple built from the selected ids and
     * display texts. Example: an instrument is chosen but the mode list is on the sentinel, so the
     * alert reads "Both fields are required", the mode field set is marked ERROR, and an empty
     * Tuple comes back.
     */
    public Tuple<Instrument, OperationalMode> getInstrumentOperationalModePair() {
        this.isValid = true;
        instrumentOperationalModePairForm.remove(instrumentOperationalModePairErrorAlertFieldSet);
        Tuple<Instrument, OperationalMode> instrumentOperationalModePair = null;
        if (operationalModesList.getValue().equals("noneSelected") && instrumentsList.getValue().equals("noneSelected")) {
            return null;
        } else if (operationalModesList.getValue().equals("noneSelected") || instrumentsList.getValue().equals("noneSelected")) {
            instrumentOperationalModePairErrorAlert.setText("Both fields are required");
            int idIndex = instrumentOperationalModePairForm.getWidgetIndex(instrumentFieldSet);
            instrumentOperationalModePairForm.insert(instrumentOperationalModePairErrorAlertFieldSet.asWidget(), idIndex);
            if (operationalModesList.getValue().equals("noneSelected")) {
                operationalModeFieldSet.setControlGroupType(ControlGroupType.ERROR);
            }
            if (instrumentsList.getValue().equals("noneSelected")) {
                instrumentFieldSet.setControlGroupType(ControlGroupType.ERROR);
            }
            // some of the fields is not filled, thus this pair is considered as invalid
            this.isValid = false;
            return new Tuple<Instrument, OperationalMode>();
        } else if (!operationalModesList.getValue().equals("noneSelected") && !instrumentsList.getValue().equals("noneSelected")) {
            // we should create an instrument for the model to save
            instrumentOperationalModePair = new Tuple<Instrument, OperationalMode>();
            // Only the id (the list value) and the name (the shown item text at the selected
            // index) are set on the new Instrument; the OperationalMode below is built the same
            // way.
            int index = instrumentsList.getSelectedIndex();
            Instrument instrument = new Instrument();
            instrument.setId(instrumentsList.getValue());
            instrument.setName(instrumentsList.getItemText(index));

            instrumentOperationalModePair.setFirst(instrument);

            index = operationalModesList.getSelectedIndex();
            OperationalMode operationalMode = new OperationalMode();
            operationalMode.setId(operationalModesList.getValue());
            operationalMode.setName(operationalModesList.getItemText(index));
            instrumentOperationalModePair.setSecond(operationalMode);

        }
        return instrumentOperationalModePair;
    }

    /**
     * Reflects only the most recent getInstrumentOperationalModePair call.
     */
    public boolean isValid() {
        return this.isValid;
    }

    /**
     * Called with no arguments when the delete icon is clicked; what deletion means is up to the
     * implementer.
     */
    public interface DeleteInstrumentOperationalModeListener {
        void deleteInstrumentOperationalMode();
    }
}
