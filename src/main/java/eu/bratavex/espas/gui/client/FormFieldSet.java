/*
 * Builds one bootstrap ControlGroup from an optional label and the given widgets, and uses it as
 * the composite's widget.
 */
package eu.bratavex.espas.gui.client;

import com.github.gwtbootstrap.client.ui.ControlGroup;
import com.github.gwtbootstrap.client.ui.ControlLabel;
import com.github.gwtbootstrap.client.ui.Controls;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * One row of a horizontal form: an optional label and the row's widgets.
 */
public class FormFieldSet extends Composite {

	/**
	 * Kept as a field so setControlGroupType can restyle the row after construction.
	 */
	private ControlGroup controlGroup = new ControlGroup();

	public FormFieldSet(String label, Widget... widgets) {
		// A null label leaves the row without a ControlLabel. The Controls container stays empty
		// when no widgets are passed.
		if (label != null) {
			controlGroup.add(new ControlLabel(label));
		}
		Controls controls = new Controls();
		for (Widget widget : widgets) {
			controls.add(widget);
		}
		controlGroup.add(controls);
		initWidget(controlGroup);
	}

	public void setControlGroupType(ControlGroupType type) {
		controlGroup.setType(type);
	}
}
