/*
 * Shows a filterable list of checkboxes, one per observed property, under a heading, a filter box
 * and a select-all checkbox. The constructor builds one checkbox element per property and indexes
 * it by property id. The filter handler rebuilds the list of matching properties and redraws only
 * their elements from that index. Select-all and getSelectedParameters both act on the matching
 * list alone, so a property that is ticked but filtered out is neither changed by select-all nor
 * returned.
 */
package eu.bratavex.espas.gui.client.search.results.datadownload;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This element contains a list of available observed properties that can be extracted.
 * The user can select one or all properties that will be included in the data download.
 */
public class AvailableObservedPropertiesElement implements IsWidget {

    private FlowPanel availableObservedPropertiesElement = new FlowPanel();

    private Label observedPropertiesLabel = new Label("Select which observed properties to download");

    private TextBox search = new TextBox();

    private FlowPanel availableObservedPropertiesGrid = new FlowPanel();
    private FlowPanel selectAllAvailableProperties = new FlowPanel();
    private FlowPanel singleAvailableObservedProperties = new FlowPanel();

    private Alert warningLabel = new Alert();

    /**
     * The full list given to the constructor; each filter change starts again from it, so
     * narrowing the filter never drops a property for good.
     */
    private List<Vocabulary> observedProperties;

    /**
     * Properties whose names pass the current filter; it starts as a copy of all properties so
     * that select-all and getSelectedParameters cover everything before the user types.
     */
    private List<Vocabulary> matchingObservedProperties = new ArrayList<>();

    // This maps the id of the observed property to its properties panel element.
    private Map<String, SingleAvailableObservedPropertyElement> observedPropertyElementMap = new HashMap<>();

    private List<SingleAvailableObservedPropertyElement> singleAvailableObservedPropertyElementList = new ArrayList<>();

    public AvailableObservedPropertiesElement(List<Vocabulary> observedProperties) {
        this.observedProperties = observedProperties;

        matchingObservedProperties.addAll(observedProperties);

        observedPropertiesLabel.addStyleName("downloadPopupLabel");
        availableObservedPropertiesElement.add(observedPropertiesLabel);

        search.addStyleName("searchTextBox");
        search.setPlaceholder("Filter...");
        search.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                matchingObservedProperties.clear();
                warningLabel.setVisible(false);
                // A null, empty or all-space filter restores the full list. The trim is used only
                // for this test, so a filter of " ele" keeps its leading space when matching
                // below.
                if (valueChangeEvent.getNewValue() == null || valueChangeEvent.getNewValue().trim().equals("")) {
                    matchingObservedProperties.addAll(observedProperties);
                    redrawAvailablePropertiesList();
                } else {
                    for (Vocabulary observedProperty : observedProperties) {
                        // Case-insensitive substring match on the name: the filter "Ele" becomes
                        // "ele" and is found inside "electron density".
                        if (observedProperty.getName().toLowerCase().contains(valueChangeEvent.getNewValue().toLowerCase())) {
                            matchingObservedProperties.add(observedProperty);
                        }
                    }
                    redrawAvailablePropertiesList();
                    // The warning appears only when the filter is not blank and nothing matched;
                    // it was hidden at the start of the handler, so an earlier warning does not
                    // linger.
                    if (matchingObservedProperties.size() == 0) {
                        warningLabel.setVisible(true);
                    }
                }
            }
        });
        availableObservedPropertiesElement.add(search);

        warningLabel.setText("No available observed properties found");
        warningLabel.setType(AlertType.WARNING);
        warningLabel.setClose(false);
        warningLabel.setVisible(false);

        // Create the "Select all available properties" element
        CheckBox selectAllCheckBox = new CheckBox("Select all available properties");
        selectAllCheckBox.addValueChangeHandler(new com.google.gwt.event.logical.shared.ValueChangeHandler<Boolean>() {
            public void onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent<Boolean> event) {
                // Only properties currently matching the filter are ticked or unticked; elements
                // hidden by the filter keep their state. The lookup relies on the constructor
                // having put every property id in the map.
                for (Vocabulary observedProperty : matchingObservedProperties) {
                    observedPropertyElementMap.get(observedProperty.getId()).setSelected(event.getValue());
                }
            }
        });
        selectAllAvailableProperties.add(selectAllCheckBox);
        selectAllAvailableProperties.addStyleName("selectAllAvailablePropertiesCheckBox");

        availableObservedPropertiesGrid.addStyleName("availableObservedPropertiesGrid");
        singleAvailableObservedProperties.addStyleName("availablePropertiesCheckBoxes");
        availableObservedPropertiesGrid.add(selectAllAvailableProperties);
        availableObservedPropertiesGrid.add(warningLabel);
        availableObservedPropertiesGrid.add(singleAvailableObservedProperties);
        availableObservedPropertiesElement.add(availableObservedPropertiesGrid);

        // With no properties the warning shows at once and no checkbox elements are created.
        if (observedProperties.isEmpty()) {
            warningLabel.setVisible(true);
        } else {
            // Get all the available properties.
            for (Vocabulary observedProperty : observedProperties) {
                SingleAvailableObservedPropertyElement singleAvailableObservedPropertyElement = new SingleAvailableObservedPropertyElement(observedProperty);
                singleAvailableObservedProperties.add(singleAvailableObservedPropertyElement.asWidget());
                singleAvailableObservedPropertyElementList.add(singleAvailableObservedPropertyElement);
                // Properties with the same id share one map entry, the element created last, and
                // every later lookup for that id returns it.
                observedPropertyElementMap.put(observedProperty.getId(), singleAvailableObservedPropertyElement);
            }
        }

        availableObservedPropertiesElement.addStyleName("availableObservedProperties");
    }

    @Override
    public Widget asWidget() {
        return availableObservedPropertiesElement;
    }

    /**
     * Collects, in filter order, the matching properties whose checkbox is ticked; a property
     * ticked and then filtered out is left out of the result.
     */
    public List<Vocabulary> getSelectedParameters() {
        List<Vocabulary> selectedParameters = new ArrayList<>();
        for (Vocabulary observedProperty : matchingObservedProperties) {
            if (observedPropertyElementMap.get(observedProperty.getId()).isSelected()) {
                selectedParameters.add(observedProperty);
            }
        }
        return selectedParameters;
    }

    private void redrawAvailablePropertiesList() {
        // Elements are reused from the map rather than rebuilt, so each checkbox keeps its ticked
        // state across filter changes.
        singleAvailableObservedProperties.clear();
        for (Vocabulary observedProperty : matchingObservedProperties) {
            singleAvailableObservedProperties.add(observedPropertyElementMap.get(observedProperty.getId()).asWidget());
        }
    }
}
