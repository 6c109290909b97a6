/*
 * Builds the data-entry screen: a left column with a type picker for new entries and a tree of
 * existing entries, and a right column that shows one entity form at a time. Picking a type in the
 * combo box opens the matching form with a null id, while selecting a non-header tree node opens
 * the form for that node's type with the node's id. The constructor fills the picker, then calls
 * updateDataProviderEntries, which after a half-second delay loads either every entry (for the
 * admin role) or only the current user's entries into the tree. Each form receives this object,
 * and tree-load failures show in the error alert at the top.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.cell.core.client.form.ComboBoxCell;
import com.sencha.gxt.data.shared.ListStore;
import com.sencha.gxt.widget.core.client.form.ComboBox;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.client.ComboBoxContent;
import eu.bratavex.espas.gui.client.ComboBoxContentProperties;
import eu.bratavex.espas.gui.client.FormDatasourceService;
import eu.bratavex.espas.gui.client.FormDatasourceServiceAsync;
import eu.bratavex.espas.gui.client.SimpleFilterTree;
import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.User;

import java.util.List;
import java.util.logging.Logger;

public class DataEntryForm implements IsWidget {

	/**
	 * Outer container returned by asWidget; it holds the error alert followed by the two columns,
	 * in that order.
	 */
	private FlowPanel horizontalPanel = new FlowPanel();
	/**
	 * Hidden until a tree load fails; its close button is turned off, and nothing in this class
	 * hides it again once shown.
	 */
	private Alert errorAlert = new Alert();
	
	private FlowPanel leftColumn = new FlowPanel();
	/**
	 * Holds at most one form at a time, because every display method clears it before adding.
	 */
	private FlowPanel rightColumn = new FlowPanel();
	
	private Label newEntryLabel = new Label();
	
	/**
	 * Backs the type picker and is keyed by ComboBoxContent id, so each type id must be unique.
	 */
	private ListStore<ComboBoxContent> entryTypeList;
	private ComboBox<ComboBoxContent> entryTypes;
	private ComboBoxContentProperties props = GWT.create(ComboBoxContentProperties.class);

	private Label existingEntryLabel = new Label();
	
	/**
	 * Tree of existing entries, filled asynchronously by updateDataProviderEntries.
	 */
	private SimpleFilterTree dataProviderEntries = new SimpleFilterTree(true,false);
	
	/**
	 * RPC proxy used here only to load the tree rows.
	 */
	private FormDatasourceServiceAsync fds = GWT.create(FormDatasourceService.class);
	
	
	Logger logger = Logger.getLogger("DataEntryForm");
	
	public DataEntryForm() {
		
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setVisible(false);
		errorAlert.setClose(false);
		errorAlert.addStyleName("marginLeftRight20");
		horizontalPanel.add(errorAlert);
		
		
		horizontalPanel.add(leftColumn);
		horizontalPanel.add(rightColumn);
		
		leftColumn.setStyleName("dataEntryLeftColumn");
		rightColumn.setStyleName("dataEntryRightColumn");
		
		
		newEntryLabel.setText("Add new entry");
		newEntryLabel.addStyleName("subTitleLabel");
		newEntryLabel.addStyleName("highlightLabel");
		leftColumn.add(newEntryLabel);
		
		
		// The store must exist before addEntryTypesToListStore runs, because that method adds
		// straight into this field.
		entryTypeList = new ListStore<ComboBoxContent>(props.id());
		this.addEntryTypesToListStore();
		
		// The box displays each item's name, while the selection handler below switches on its id.
		entryTypes = new ComboBox<ComboBoxContent>(entryTypeList, props.name());
					
		entryTypes.setEmptyText("Select a type..");
		entryTypes.setWidth(200);
		entryTypes.setAllowBlank(true);
		// Forcing selection accepts only values from the list; trigger action ALL lists every type
		// when the arrow is clicked, not just those matching typed text.
		entryTypes.setForceSelection(true);
		entryTypes.setTriggerAction(ComboBoxCell.TriggerAction.ALL);
		entryTypes.addStyleName("dropDowns");
		
		entryTypes.addSelectionHandler(new SelectionHandler<ComboBoxContent>() {

			@Override
			public void onSelection(SelectionEvent<ComboBoxContent> event) {
				
				// Each branch passes null, which the form constructors receive in place of an
				// existing entry id, so a fresh form opens; an id outside this chain does nothing.
				// Example: choosing "Composite Process" yields id "compositeProcess" and calls
				// displayCompositeProcessForm(null).
				if (event.getSelectedItem().getId().equals("individual")) {
					
					displayIndividualForm(null);
				
				} else if (event.getSelectedItem().getId().equals("organization")) {
				
					displayOrganizationForm(null);
								
				} else if (event.getSelectedItem().getId().equals("platform")) {
				
					displayPlatformForm(null);
					
				} else if (event.getSelectedItem().getId().equals("project")) {
					
					displayProjectForm(null);
				
				} else if (event.getSelectedItem().getId().equals("instrument")) {
									
					displayInstrumentForm(null);
				
				} else if (event.getSelectedItem().getId().equals("operation")) {
					
					displayOperationForm(null);
									
				} else if (event.getSelectedItem().getId().equals("computation")) {
					
					displayComputationForm(null);
				
				} else if (event.getSelectedItem().getId().equals("acquisition")) {
				
					displayAcquisitionForm(null);
								
				} else if (event.getSelectedItem().getId().equals("compositeProcess")) {
					
					displayCompositeProcessForm(null);
				
				} else if (event.getSelectedItem().getId().equals("observationCollection")) {
				
					displayObservationCollectionForm(null);
								
				} else if (event.getSelectedItem().getId().equals("observation")) {
					
					displayObservationForm(null);
					
				}

				
			}
			
		});
		 
		
		
		leftColumn.add(entryTypes);
		
		
		existingEntryLabel.setText("Edit/delete entry");
		existingEntryLabel.addStyleName("subTitleLabel");
		existingEntryLabel.addStyleName("highlightLabel");
		leftColumn.add(existingEntryLabel);
		
		dataProviderEntries.setSize(400,280);
		
		// The first load is only scheduled here; the tree stays empty for at least 500 ms and
		// until the RPC answers.
		updateDataProviderEntries();
		
		
		// The handler gets the tree itself so it can expand the clicked node.
		dataProviderEntries.setNodeSelectionHandler(new NodeSelectionChangedHandler(dataProviderEntries));
		
		leftColumn.add(dataProviderEntries.asWidget());
	}
	
	/**
	 * Reloads the tree rows and is public so it can be called again after construction; admin
	 * status is recomputed on each call from the current user's roles.
	 */
	public void updateDataProviderEntries() {
		
		
		boolean isAdmin = false;
		
		// Exact, case-sensitive match on "admin"; the loop stops at the first hit, and a user with
		// no roles is treated as non-admin.
		for (String r : User.currentUser.getRoles()) {
			if (r.equals("admin")) {
				isAdmin = true;
				break;
			}
		}
		
		// The anonymous Timer can only read a final local, so the flag is copied.
		final boolean finalIsAdmin = isAdmin;
		
		// A new one-shot timer is created on every call, so repeated calls each issue their own
		// request.
		Timer t = new Timer() {
		      public void run() {
		    	  
		    	  if (finalIsAdmin) {
		    		  
		    		  // Admins fetch every entry, with no user filter.
		    		  fds.getAllDataProviderEntries(new AsyncCallback<java.util.List<FormRow>>() {

		    				@Override
		    				public void onFailure(Throwable caught) {
		    					
		    					// Both branches show this same message; the exception itself is
		    					// neither shown nor logged.
		    					errorAlert.setText("System error retrieving metadata entries");
		    					errorAlert.setVisible(true);
		    					
		    				}

		    				@Override
		    				public void onSuccess(java.util.List<FormRow> rows) {
		    					
		    					dataProviderEntries.setStoreData(rows);		    					
		    					
		    				}
		    				
		    			});
		    		  
		    	  } else {
		    	  
			    	  // Non-admins fetch only the entries tied to their email address.
			    	  fds.getDataProviderEntries(User.currentUser.getEmail(),new AsyncCallback<java.util.List<FormRow>>() {

							@Override
							public void onSuccess(java.util.List<FormRow> rows) {
								
								dataProviderEntries.setStoreData(rows);		    					
								
							}

							@Override
							public void onFailure(Throwable caught) {
								
								errorAlert.setText("System error retrieving metadata entries");
		    					errorAlert.setVisible(true);
								
							}
							
						});		    		
		    	  }
		      }
		    };
		    // Fires once, 500 ms after this call returns.
		    t.schedule(500);
	}
		
	@Override
	public Widget asWidget() {
		
		return horizontalPanel;
		
	}
	
	/**
	 * Turns a tree selection into the matching edit form; as an inner class it calls the enclosing
	 * form's display methods directly.
	 */
	class NodeSelectionChangedHandler implements SelectionChangedEvent.SelectionChangedHandler<BaseDto> {

		private SimpleFilterTree tree = null; 
		public NodeSelectionChangedHandler (SimpleFilterTree tree) {
			
			this.tree = tree;
			
		}
		
		@Override
		public void onSelectionChanged(SelectionChangedEvent<BaseDto> event) {
			
			// Nothing to open when the selection is empty, and get(0) below needs at least one
			// element.
			if (event.getSelection().isEmpty()) {
				return;
			}
					
			// Only the first selected node is used, and it is expanded whether it is a header or
			// an entry.
			tree.expandNode(event.getSelection().get(0));
			
			// Header nodes group entries and open no form; they are only expanded.
			if (!event.getSelection().get(0).isHeader()) {
			
				String type = event.getSelection().get(0).getType();
				String id = event.getSelection().get(0).getId();
						
				// Type strings are the same ids the type picker uses; a type with no branch here
				// leaves the right column unchanged. Example: a node of type "platform" with id
				// "p1" calls displayPlatformForm("p1").
				if (type.equals("individual")) {
									
					displayIndividualForm(id);
					
				} else if (type.equals("organization")) {
				
					displayOrganizationForm(id);
								
				} else if (type.equals("platform")) {
				
					displayPlatformForm(id);
					
				} else if (type.equals("project")) {
					
					displayProjectForm(id);
				
				} else if (type.equals("instrument")) {
									
					displayInstrumentForm(id);
				
				} else if (type.equals("operation")) {
					
					displayOperationForm(id);
									
				} else if (type.equals("computation")) {
					
					displayComputationForm(id);
				
				} else if (type.equals("acquisition")) {
				
					displayAcquisitionForm(id);
								
				} else if (type.equals("compositeProcess")) {
					
					displayCompositeProcessForm(id);
				
				} else if (type.equals("observationCollection")) {
				
					displayObservationCollectionForm(id);
								
				}
			
			}
		}
 
	}

	
	/**
	 * The order of these adds is the order shown in the picker; the first argument is the id the
	 * handlers switch on and the second is the visible name.
	 */
	private void addEntryTypesToListStore() {
		
		entryTypeList.add(new ComboBoxContent("individual","Individual"));
		entryTypeList.add(new ComboBoxContent("organization","Organisation"));
		entryTypeList.add(new ComboBoxContent("platform","Platform"));
		entryTypeList.add(new ComboBoxContent("project","Project"));
		entryTypeList.add(new ComboBoxContent("instrument","Instrument"));
		entryTypeList.add(new ComboBoxContent("operation","Operation"));
		entryTypeList.add(new ComboBoxContent("computation","Computation"));
		entryTypeList.add(new ComboBoxContent("acquisition","Acquisition"));
		entryTypeList.add(new ComboBoxContent("compositeProcess","Composite Process"));
		entryTypeList.add(new ComboBoxContent("observationCollection","Observation Collection"));
		entryTypeList.add(new ComboBoxContent("observation","Observation"));
		
	}
	
	
	/**
	 * Every display method follows this pattern: build the form with the given id (null for a new
	 * entry) and this object, then clear the right column and add the form, dropping the previous
	 * one.
	 */
	private void displayIndividualForm(String text) {
		
		IndividualForm individualForm = new IndividualForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(individualForm.asWidget());
		
	}
	
	
	private void displayOrganizationForm(String text) {
	
		OrganizationForm organizationForm = new OrganizationForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(organizationForm.asWidget());
		
	}
	
	private void displayPlatformForm(String text) {
	
		PlatformForm platformForm = new PlatformForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(platformForm.asWidget());
		
	}
	
	
	private void displayProjectForm(String text) {
	
		ProjectForm projectForm = new ProjectForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(projectForm.asWidget());
		
	}
	
	
	private void displayInstrumentForm(String text) {
		
		InstrumentForm instrumentForm = new InstrumentForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(instrumentForm.asWidget());
		
	}
	
	private void displayOperationForm(String text) {
		
		OperationForm operationForm = new OperationForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(operationForm.asWidget());
		
	}

	private void displayComputationForm(String text) {
		
		ComputationForm computationForm = new ComputationForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(computationForm.asWidget());
				
	}
	private void displayAcquisitionForm(String text) {
		
		AcquisitionForm acquisitionForm = new AcquisitionForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(acquisitionForm.asWidget());
				
	}
	 
	private void displayCompositeProcessForm(String text) {
		
		CompositeProcessForm compositeProcessForm = new CompositeProcessForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(compositeProcessForm.asWidget());
				
	}

	private void displayObservationCollectionForm(String text) {
		
		ObservationCollectionForm observationCollectionForm = new ObservationCollectionForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(observationCollectionForm.asWidget());
				
	}

	private void displayObservationForm(String text) {
		
		ObservationForm observationForm = new ObservationForm(text,this);
		
		rightColumn.clear();
		rightColumn.add(observationForm.asWidget());
				
	}
	
	/**
	 * Lets other code read or replace what the right column shows.
	 */
	public FlowPanel getRightColumn() {
		return rightColumn;
	}	
}
