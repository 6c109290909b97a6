/*
 * Builds a collapsible "Operations" section where the user picks one or more operations, one
 * drop-down row per OperationFields, and returns the picks as Operation objects. The rows live
 * both in operationFieldsList, which getOperations reads, and in multipleOperationsPanel, which is
 * what is displayed, and every add and delete updates both so they stay in step. Each row gets its
 * own delete listener and a selection listener that scans the whole list for duplicates and shows
 * or hides the shared warning alert. The addMore link is kept as the last widget of the panel, so
 * clear and loadOperations rebuild the panel and append it again after the rows.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.dataregistration.OperationFields.DeleteOperationListener;
import eu.bratavex.espas.gui.client.user.dataregistration.OperationFields.OperationSelectedListener;
import eu.bratavex.espas.gui.shared.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The operation Field Set is a composition of the element that deals with operations for data registration
 */
public class OperationFieldSet implements IsWidget {
	
	/** The container accordion */
	private AccordionGroup operationsAccordion = new AccordionGroup();
	
	/** Label for possible errors */
	private Alert operationsErrorLabel = new Alert();

	/** A flow panel for the operation fields */
	private FlowPanel operationsPanel = new FlowPanel();
	
	/** A form for the operation fields */
	private Form multipleOperationsForm = new Form();
	
	/** A panel for all possible operations */
	private FlowPanel multipleOperationsPanel = new FlowPanel();
	
	/** A list of the operation fields */
	private List<OperationFields> operationFieldsList = new ArrayList<OperationFields>();
	
	/** The add another operation button */
	private IconAnchor addMore = new IconAnchor();
	
	
	/**
	 * Instantiates a new operation field set.
	 */
	public OperationFieldSet() {
		
		// The accordion holds only operationsPanel, and the warning alert and the form sit inside
		// it, so they collapse along with the section.
		operationsAccordion.add(operationsPanel);
		operationsAccordion.setHeading("Operations");
		
		// The arrow starts pointing down, and the show and hide handlers below flip it to up and
		// back so it matches whether the accordion is open.
		operationsAccordion.setIcon(IconType.ANGLE_DOWN);
		
		operationsAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				operationsAccordion.setIcon(IconType.ANGLE_UP);
				
			}
		});
		operationsAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				operationsAccordion.setIcon(IconType.ANGLE_DOWN);
				
			}
		});
		
		
		// The alert stays hidden until a duplicate selection is found, and it has no close button,
		// so only the selection listeners hide it again.
		operationsErrorLabel.setType(AlertType.WARNING);
		operationsErrorLabel.setClose(false);
		operationsErrorLabel.setVisible(false);
		
		operationsPanel.add(operationsErrorLabel);
		operationsPanel.add(multipleOperationsForm);
		
		multipleOperationsForm.setType(FormType.HORIZONTAL);
		// multipleOperationsPanel goes inside the fieldset labelled "Operation", and all rows and
		// the addMore link are children of this one panel.
		multipleOperationsForm.add(new FormFieldSet("Operation",multipleOperationsPanel));
	
		// add the first operation
		final OperationFields operationFields = new OperationFields();
		// A new set starts with one blank row so there is always a drop-down to pick from.
		operationFieldsList.add(operationFields);
		multipleOperationsPanel.add(operationFields.asWidget());
		
		// The listener captures this particular row, so clicking its delete icon removes exactly
		// that row from both the list and the panel. Deleting can leave zero rows, in which case
		// getOperations returns an empty list.
		final DeleteOperationListener deleteOperationListener = new DeleteOperationListener() {
			@Override
			public void deleteOperation() {
				operationFieldsList.remove(operationFields);
				multipleOperationsPanel.remove(operationFields.asWidget());
			}
		};
		operationFields.setDeleteOperationListener(deleteOperationListener);
		
		// Runs after the user changes a row's choice, and the count includes the row that just
		// changed, so a count of two or more means another row holds the same id. Example: if rows
		// A, B and C have A and C on the same id, timesSelected becomes 2 and the warning shows.
		// The alert is hidden first so that resolving the clash clears it on the next change.
		final OperationSelectedListener operationSelectedListener = new OperationSelectedListener() {
			@Override
			public void operationSelected(String platformId) {
				operationsErrorLabel.setVisible(false);
				
				int timesSelected = 0;
				for (OperationFields operationFields : operationFieldsList) {
					if (operationFields.getSelectedPlatform().equals(platformId)) {
						timesSelected++;
					}
				}
				if (timesSelected > 1) {
					operationsErrorLabel.setText("The same operation has been selected more than once.");
					operationsErrorLabel.setVisible(true);
				}
			}
		};
		operationFields.setOperationSelectedListener(operationSelectedListener);
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another operation");
		addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				
				final OperationFields operationField = new OperationFields();
				operationFieldsList.add(operationField);
				// Inserting at addMore's current index places the new row just above the link, so
				// the link stays last however many rows exist.
				multipleOperationsPanel.insert(operationField.asWidget(), multipleOperationsPanel.getWidgetIndex(addMore));
				
				// Same wiring as for the first row, but bound to this new row.
				DeleteOperationListener deleteOperationListener2 = new DeleteOperationListener() {
					@Override
					public void deleteOperation() {
						operationFieldsList.remove(operationField);
						multipleOperationsPanel.remove(operationField.asWidget());
					}
				};
				operationField.setDeleteOperationListener(deleteOperationListener2);
				
				OperationSelectedListener operationSelectedListener2 = new OperationSelectedListener() {
					@Override
					public void operationSelected(String platformId) {
						operationsErrorLabel.setVisible(false);
						
						int timesSelected = 0;
						for (OperationFields operationFields : operationFieldsList) {
							if (operationFields.getSelectedPlatform().equals(platformId)) {
								timesSelected++;
							}
						}
						if (timesSelected > 1) {
							operationsErrorLabel.setText("The same operation has been selected more than once.");
							operationsErrorLabel.setVisible(true);
						}
						
					}
				};
				operationField.setOperationSelectedListener(operationSelectedListener2);
			}
		});
		
		// The link is added last, after the first row, which the insert in the click handler
		// relies on.
		multipleOperationsPanel.add(addMore);
			
	}

	
	/**
	 * Gets the widget representation.
	 *
	 * @return the widget
	 */
	@Override
	public Widget asWidget() {
		// Callers attach the accordion, so the whole section, including the rows and the link, is
		// what appears.
		return operationsAccordion;
	}

	/**
	 * clears all operations.
	 */
	public void clear() {
		// Resets the section to one blank row. panel.clear() also removes addMore, so the link is
		// re-added at the end. The list is replaced rather than emptied, and the listeners built
		// here read the field when they run, so they see the new list.
		operationsErrorLabel.setVisible(false);
		multipleOperationsPanel.clear();
		operationFieldsList = new ArrayList<OperationFields>(); 
		
		final OperationFields operationField = new OperationFields();
		
		DeleteOperationListener deleteOperationListener = new DeleteOperationListener() {
			@Override
			public void deleteOperation() {
				operationFieldsList.remove(operationField);
				multipleOperationsPanel.remove(operationField.asWidget());
			}
		};
		operationField.setDeleteOperationListener(deleteOperationListener);
		
		OperationSelectedListener operationSelectedListener = new OperationSelectedListener() {
			@Override
			public void operationSelected(String platformId) {
				operationsErrorLabel.setVisible(false);
				
				int timesSelected = 0;
				for (OperationFields operationFields : operationFieldsList) {
					if (operationFields.getSelectedPlatform().equals(platformId)) {
						timesSelected++;
					}
				}
				if (timesSelected > 1) {
					operationsErrorLabel.setText("The same operation has been selected more than once.");
					operationsErrorLabel.setVisible(true);
				}
				
			}
		};
		operationField.setOperationSelectedListener(operationSelectedListener);
		
		// The row goes into the list only after its listeners are set, and it shows blank because
		// nothing is loaded into it.
		operationFieldsList.add(operationField);
		multipleOperationsPanel.add(operationField.asWidget());
		
		multipleOperationsPanel.add(addMore);
	}

	
	/**
	 * Load operations.
	 *
	 * @param operations the list of the operations that will be loaded
	 */
	public void loadOperations(List<Operation> operations) {
		// A null or empty list falls back to clear, so the section still ends with one row.
		if (operations == null || operations.isEmpty()) {
			clear();
		} else {
			operationsErrorLabel.setVisible(false);
			multipleOperationsPanel.clear();
			operationFieldsList = new ArrayList<OperationFields>(); 
			
			// Creates one row per given operation, in the given order.
			for (Operation operation : operations) {
				
				final OperationFields operationField = new OperationFields();
				
				DeleteOperationListener deleteOperationListener = new DeleteOperationListener() {
					@Override
					public void deleteOperation() {
						operationFieldsList.remove(operationField);
						multipleOperationsPanel.remove(operationField.asWidget());
					}
				};
				operationField.setDeleteOperationListener(deleteOperationListener);
				
				OperationSelectedListener operationSelectedListener = new OperationSelectedListener() {
					@Override
					public void operationSelected(String platformId) {
						operationsErrorLabel.setVisible(false);
						
						int timesSelected = 0;
						for (OperationFields operationFields : operationFieldsList) {
							if (operationFields.getSelectedPlatform().equals(platformId)) {
								timesSelected++;
							}
						}
						if (timesSelected > 1) {
							operationsErrorLabel.setText("The same operation has been selected more than once.");
							operationsErrorLabel.setVisible(true);
						}
						
					}
				};
				operationField.setOperationSelectedListener(operationSelectedListener);
				
				// Sets the row's selection from the operation's id before the row is shown. The
				// duplicate check runs only from the selection listener, not here.
				operationField.loadOperationFields(operation);
				operationFieldsList.add(operationField);
				multipleOperationsPanel.add(operationField.asWidget());
				
			}
			// Re-appended because panel.clear() removed it, and it must stay last for the insert
			// in the click handler.
			multipleOperationsPanel.add(addMore);
		}
		
	}


	/**
	 * Gets the operations.
	 *
	 * @return the operations
	 */
	public List<Operation> getOperations() {
		// Rows still on the placeholder yield null and are skipped, and duplicates are not
		// filtered. Example: rows set to X, none and X return [X, X].
		List<Operation> operations = new ArrayList<Operation>();
		for (OperationFields operationFields : operationFieldsList) {
			Operation operation = operationFields.getOperation();
			if (operation != null) {
				operations.add(operation);
			}
		}
		
		return operations;
	}
	
}
