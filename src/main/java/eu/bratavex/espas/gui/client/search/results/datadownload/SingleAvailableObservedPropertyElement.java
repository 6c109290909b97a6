/*
 * Wraps one observed property as a checkbox labelled with its name inside a styled panel, and
 * exposes the checkbox state through setSelected and isSelected.
 */
package eu.bratavex.espas.gui.client.search.results.datadownload;

import com.github.gwtbootstrap.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.Vocabulary;

/**
 * This is a panel that contains the name of a single observed property.
 */
public class SingleAvailableObservedPropertyElement implements IsWidget{

    private FlowPanel singleAvailableObservedPropertyElement = new FlowPanel();
    private CheckBox observedPropertyCheckBox = new CheckBox();

    /**
     * Only the name is shown and the property itself is not kept, so callers map elements back to
     * properties themselves, as the parent does by id.
     */
    public SingleAvailableObservedPropertyElement(Vocabulary observedProperty) {
        observedPropertyCheckBox.setText(observedProperty.getName());
        singleAvailableObservedPropertyElement.add(observedPropertyCheckBox);
        singleAvailableObservedPropertyElement.addStyleName("singleAvailableObservedProperty");
    }

    @Override
    public Widget asWidget() {
        return singleAvailableObservedPropertyElement;
    }

    /**
     * GWT's one-argument setValue does not fire value-change events, so ticking from select-all
     * triggers no handlers on this checkbox.
     */
    public void setSelected(boolean setSelected) {
        observedPropertyCheckBox.setValue(setSelected);
    }

    public boolean isSelected() {
        return observedPropertyCheckBox.getValue();
    }

}
