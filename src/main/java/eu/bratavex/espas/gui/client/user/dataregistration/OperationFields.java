package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Operation;

/**
 * The operation fields is the class that deals with all fields of an operation involved in a data registration
 */
public class OperationFields implements IsWidget {
	
	/** A panel for the fields */
	private FlowPanel platformFieldPanel = new FlowPanel();
	
	/** A list that holds the possible platforms */
	private ListBox platformsList = new ListBox();
	
	/** An icon that serves as a delete button */
	private IconAnchor deleteIcon = new IconAnchor();

	/** The delete operation listener. */
	private DeleteOperationListener deleteOperationListener;
	
	/** The operation selected listener. */
	private OperationSelectedListener operationSelectedListener;
	
	
	/**
	 * Instantiates a new operation fields.
	 */
	public OperationFields() {

		// The placeholder comes first so every new row starts with nothing selected. Its value
		// "noneSelected" is the sentinel that clear() sets and getOperation() tests.
		platformsList.addItem("-- none selected --", "noneSelected");
		
		// The options are copied from UserEntrypoint.operations when the row is built. That list
		// must be filled first, and later changes to it do not reach existing rows. Each option's
		// value is the id and its text is the name.
		for (Operation operation : UserEntrypoint.operations) {
			platformsList.addItem(operation.getName(), operation.getId());
		}
		
		platformsList.setAlternateSize(AlternateSize.XLARGE);
		platformsList.addStyleName("inlineBlock");
		
		
		platformsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				// A listener is optional, so a change with no listener set does nothing. The
				// listener receives the option value, which is the id.
				if (operationSelectedListener != null) {
					operationSelectedListener.operationSelected(platformsList.getValue());
				}
			}
		});
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIcon");
		
		deleteIcon.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent clickEvent) {
				if (deleteOperationListener != null) {
					deleteOperationListener.deleteOperation();
				}
				
			}
		});
		
		platformFieldPanel.add(platformsList);
		platformFieldPanel.add(deleteIcon);
	}

	/**
	 * Gets the widget representation.
	 *
	 * @return the widget
	 */
	@Override
	public Widget asWidget() {
		return platformFieldPanel;
	}
	
	/**
	 * sets the deleteOperationListener.
	 *
	 * @param deleteOperationListener the delete operation listener
	 */
	public void setDeleteOperationListener(DeleteOperationListener deleteOperationListener) {
		this.deleteOperationListener = deleteOperationListener;
	}
	
	/**
	 * Listener interface for deletion of an operation.
	 */
	public interface DeleteOperationListener {
		
		/**
		 * Delete operation.
		 */
		public void deleteOperation();
		
	}
	
	/**
	 * sets the operationSelectedListener.
	 *
	 * @param operationSelectedListener the operation selected listener
	 */
	public void setOperationSelectedListener(OperationSelectedListener operationSelectedListener) {
		this.operationSelectedListener = operationSelectedListener;
	}
	
	/**
	 * The listener interface for the selection of an operation.
	 */
	public interface OperationSelectedListener {
		
		/**
		 * Operation selected.
		 *
		 * @param id the id of the selected operation
		 */
		public void operationSelected(String id);
		
	}

	/**
	 * Clears the operation of all input values.
	 */
	public void clear() {
		// Setting the selection from code calls no listener, so the duplicate check does not
		// rerun.
		platformsList.setSelectedValue("noneSelected");
	}

	/**
	 * Loads the fields of the operation.
	 *
	 * @param operation the given operation
	 */
	public void loadOperationFields(Operation operation) {
		// A null operation leaves the current selection unchanged.
		if (operation != null) {
			platformsList.setSelectedValue(operation.getId());
		}
	}

	/**
	 * Gets the operation.
	 *
	 * @return the operation
	 */
	public Operation getOperation() {
		// The Operation is rebuilt from the selected option, so its name is the option text and
		// not the name of any loaded object.
		if (!platformsList.getValue().equals("noneSelected")) {
			int index = platformsList.getSelectedIndex();
			Operation operation = new Operation();
			operation.setId(platformsList.getValue());
			operation.setName(platformsList.getItemText(index));
			return operation;
		} else {
			return null;
		}
	}

	/**
	 * Gets the id of the selected platform/operation.
	 *
	 * @return the id of the selected platform/operation
	 */
	public String getSelectedPlatform() {
		// This returns "noneSelected" while the placeholder is chosen.
		return platformsList.getValue();
	}
}
