/*
 * Builds the client-side form for creating, editing and deleting one Operation entry, and keeps
 * the shared operations list in UserEntrypoint in step with what the server returns. The
 * constructor assembles the sections (identifier, operation info, platforms, location, related
 * parties, citations) and attaches one of two button bars: the new-entry bar when no id is given,
 * or the update bar after fetching the entry by id. The save and view actions read the form
 * through getOperation, check it with isValid, then call the data-entry service asynchronously
 * while a loading overlay covers the form. The operation field holds the entry the form was loaded
 * from or last built, and Save Changes, Cancel Changes and Delete do nothing until it is set.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements IsWidget so the whole form can be placed wherever a widget is expected; asWidget
 * hands out the root panel.
 */
public class OperationForm implements IsWidget {
	/**
	 * Entry the form was loaded from, or the one built on the last create-mode Save or View XML
	 * click. In edit mode it is null until the fetch returns, and it is what Cancel Changes
	 * restores and Delete sends.
	 */
	private Operation operation;
	
	/**
	 * Root panel: the alerts, every section, the active button bar and the temporary loading
	 * overlay are all added to it.
	 */
	private FlowPanel operationForm = new FlowPanel();
	private Label operationFormLabel = new Label();
	/**
	 * Only one of the two bars is attached at a time; a valid Save swaps this one for the update
	 * bar.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();
	/**
	 * Page-level alerts for service results; each action hides both before it starts.
	 */
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert(); 
	
	/**
	 * Data-access service, used only for the edit-mode fetch of the entry by id.
	 */
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);
	
	//Identifier fields
	private IdentifierFieldSet identifier = new IdentifierFieldSet();

	//Operation info fields
	private AccordionGroup operationInfoAccordion = new AccordionGroup();
	private FlowPanel operationInfoFormPanel = new FlowPanel();
	/**
	 * Shown by isValid when the name is empty, and hidden again as soon as the name is edited.
	 */
	private Alert operationInfoErrorLabel = new Alert();
	private Form operationInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	/**
	 * Kept as a field so its control group can be switched to ERROR by isValid and back to NONE on
	 * edit.
	 */
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", nameTextBox);
	private TextArea description = new TextArea();
	/**
	 * First item is the sentinel value "noneSelected", which means no status; clear,
	 * loadOperationForm and getOperation all rely on it.
	 */
	private ListBox statusesListBox = new ListBox();
	
	//Location/coverage fields
	private LocationFieldSet location = new LocationFieldSet("operation");
	
	//Main Platform fields
	private Alert atLeastOnePlatformErrorLabel = new Alert();
	/**
	 * Platform section; isValid requires it to yield at least one platform.
	 */
	private PlatformFieldSet platforms = new PlatformFieldSet(true);
	
	//Citation and Related Party fields
	private CitationFieldSet citations = new CitationFieldSet("operation");
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("operation", false);
	
	//Global fields
	private String id;
	/**
	 * Parent form, used to refresh its entry list after each successful save, update or delete
	 * and, after a delete, to replace its right column.
	 */
	private DataEntryForm dataEntryForm;
	
	/**
	 * A null id puts the form in create mode; any other id puts it in edit mode and triggers an
	 * asynchronous fetch at the end.
	 */
	public OperationForm(String id, DataEntryForm def) {
		this.id = id;
		this.dataEntryForm = def;
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		operationForm.add(errorLabel);
		
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		operationForm.add(successLabel);
		
		operationFormLabel.addStyleName("subTitleLabel");
		operationForm.add(operationFormLabel);
		
		operationInfoAccordion.add(operationInfoFormPanel);
		operationInfoAccordion.setHeading("Operation Info");
		operationInfoAccordion.setDefaultOpen(true);
		operationInfoAccordion.setIcon(IconType.ANGLE_UP);
		// The accordion starts open, so it starts with ANGLE_UP; these handlers keep the icon
		// matching the open or closed state.
		operationInfoAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				operationInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		operationInfoAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				operationInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		operationInfoErrorLabel.setType(AlertType.ERROR);
		operationInfoErrorLabel.setClose(false);
		operationInfoErrorLabel.setVisible(false);
		operationInfoFormPanel.add(operationInfoErrorLabel);
		
		operationInfoFormPanel.add(operationInfoForm);
		operationInfoForm.setType(FormType.HORIZONTAL);
		
		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Clears the required-name error raised by isValid as soon as the user edits the name.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				operationInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		
		operationInfoForm.add(nameFieldSet);
		description.setAlternateSize(AlternateSize.XLARGE);
		operationInfoForm.add(new FormFieldSet("Description", description));
		
		//Create the statuses dropdown list 
		statusesListBox.addItem("-- none selected --", "noneSelected");
		// Each status shows its name and carries its id as value; getOperation rebuilds the
		// Vocabulary from exactly these two.
		for (Vocabulary status : UserEntrypoint.statuses) {
			statusesListBox.addItem(status.getName(), status.getId());
		}
		statusesListBox.setAlternateSize(AlternateSize.XLARGE);
		operationInfoForm.add(new FormFieldSet("Status", statusesListBox));
		
		atLeastOnePlatformErrorLabel.setType(AlertType.ERROR);
		atLeastOnePlatformErrorLabel.setClose(false);
		atLeastOnePlatformErrorLabel.setVisible(false);
		
		// Add order is page order; the platform alert sits directly above the platform section it
		// refers to.
		operationForm.add(identifier.asWidget());
		operationForm.add(operationInfoAccordion);
		operationForm.add(atLeastOnePlatformErrorLabel);
		operationForm.add(platforms.asWidget());
		operationForm.add(location.asWidget());
		operationForm.add(relatedParties.asWidget());
		operationForm.add(citations.asWidget());
		
		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		// Create-mode View XML: sends the entry with the second argument false and only shows the
		// returned template when it comes back Valid; the list and button bar are left alone.
		printNewXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				operation = getOperation();
				
				if (isValid(operation)) {
					// Both the style and the overlay are removed in each callback, so the form is
					// unblocked whether the call fails or succeeds.
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					operationForm.addStyleName("loading-big");
					operationForm.add(loadingWheel);
					
					dataEntryService.saveOperation(operation, false, new AsyncCallback<Operation>() {
						@Override
						public void onFailure(Throwable caught) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Operation XML");
							errorLabel.setVisible(true);
						}
						@Override
						public void onSuccess(Operation operation) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							if (operation.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(operation);
							}
							//Found invalid elements
							else {
								// On an invalid reply only the identifier and location sections
								// are marked; the other sections were already checked locally by
								// isValid.
								if (operation.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
									identifier.sameIdForceInvalid("Operation");
									identifier.expandInvalid();
								}
								
								if (operation.getLocation() != null && !operation.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(operation.getLocation());
									location.expandInvalid();
								}
							}
						}
					});
				}
			}
		});
		newEntryButtonBar.add(printNewXML);
		
		Button save = new Button("Save");
		save.setType(ButtonType.PRIMARY);
		save.addStyleName("dataRegistrationButtons");
		save.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				operation = getOperation();
				
				if (isValid(operation)) {
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					operationForm.addStyleName("loading-big");
					operationForm.add(loadingWheel);
					
					// Same call as View XML but with true as second argument; only this path adds
					// the entry to the shared list and swaps the button bar.
					dataEntryService.saveOperation(operation, true, new AsyncCallback<Operation>() {
						@Override
						public void onFailure(Throwable caught) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							errorLabel.setText("System error saving the Operation entry");
							errorLabel.setVisible(true);
						}
						
						@Override
						public void onSuccess(Operation operation) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							if (operation.getValidityStatus().equals(ValidityStatus.Valid)) {
								// Builds a sorted copy by lower-cased name, so "beta" and "Alpha"
								// end up as Alpha, beta regardless of case.
								List<Operation> operations = new ArrayList<Operation>();
								operations.addAll(UserEntrypoint.operations);
								operations.add(operation);
								Collections.sort(operations, new Comparator<Operation>() {
									@Override
									public int compare(Operation o1, Operation o2) {
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								// Clearing and refilling the existing list keeps the same list
								// object, so every holder of UserEntrypoint.operations sees the
								// new order.
								UserEntrypoint.operations.clear();
								UserEntrypoint.operations.addAll(operations);
								
								successLabel.setText("Operation entry was saved successfully");
								successLabel.setVisible(true);
								dataEntryForm.updateDataProviderEntries();
								// After the first save the form switches to the update bar, so
								// later clicks go through updateOperation.
								operationForm.remove(newEntryButtonBar);
								operationForm.add(updateEntryButtonBar);
							}
							//Found invalid elements
							else {
								if (operation.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
									identifier.sameIdForceInvalid("Operation");
									identifier.expandInvalid();
								}
								
								if (operation.getLocation() != null && !operation.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(operation.getLocation());
									location.expandInvalid();
								}
							}
						}
					});
				}
			}
		});
		newEntryButtonBar.add(save);
		
		Button cancelInsert = new Button("Cancel");
		cancelInsert.setType(ButtonType.PRIMARY);
		cancelInsert.addStyleName("dataRegistrationButtons");
		cancelInsert.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				// Resets the fields only; the button bar and the operation field are unchanged.
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);
		
		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// Built into a local rather than the field, so Cancel Changes still restores the
				// loaded entry after viewing the XML.
				final Operation newOperation = getOperation();
				if (isValid(newOperation)) {
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					operationForm.addStyleName("loading-big");
					operationForm.add(loadingWheel);
					
					dataEntryService.updateOperation(newOperation, false, new AsyncCallback<Operation>() {
						@Override
						public void onFailure(Throwable caught) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Operation XML");
							errorLabel.setVisible(true);
						}
						
						@Override
						public void onSuccess(Operation operation) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							if (operation.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(operation);
							}
							//Found invalid elements
							else {
								// Only the location section is marked here; the identifier check
								// in the create path has no counterpart on update.
								if (operation.getLocation() != null && !operation.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(operation.getLocation());
									location.expandInvalid();
								}
							}
						}
					});
				}
			}
		});
		updateEntryButtonBar.add(printUpdatedXML);
		
		Button saveChanges = new Button("Save Changes");
		saveChanges.setType(ButtonType.PRIMARY);
		saveChanges.addStyleName("dataRegistrationButtons");
		saveChanges.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Nothing has been loaded yet (edit-mode fetch still pending or failed), so there
				// is nothing to update.
				if (operation == null) {
					return;
				}
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				final Operation newOperation = getOperation();
				if (isValid(newOperation)) {
					// Captured before the call because a successful reply replaces the field; the
					// callbacks need the loaded entry to undo the deleted flags.
					final Operation loadedOperation = operation;
					// The form as sent, without the deleted copies, becomes `operation` on success.
					final Operation savedOperation = getOperation();
					// Every child of the loaded entry is flagged deleted and placed ahead of the
					// form's current children. Example: loaded citations A, B and form citations
					// A2, C are sent as A(deleted), B(deleted), A2, C; the same is done for
					// related parties and platforms.
					for (Citation citation : operation.getCitations()) {
						citation.setDeleted(true);
					}
					newOperation.getCitations().addAll(0, operation.getCitations());
					for (RelatedParty relatedParty : operation.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}
					newOperation.getRelatedParties().addAll(0, operation.getRelatedParties());
					for (Platform platform : operation.getPlatforms()) {
						platform.setDeleted(true);
					}
					newOperation.getPlatforms().addAll(0, operation.getPlatforms());
					
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					operationForm.addStyleName("loading-big");
					operationForm.add(loadingWheel);
					
					// On failure the deleted flags on the loaded entry are reset, so Cancel
					// Changes and a retry start from unflagged children.
					dataEntryService.updateOperation(newOperation, true, new AsyncCallback<Operation>() {
						@Override
						public void onFailure(Throwable caught) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							clearDeletedChildren(loadedOperation);
							errorLabel.setText("System error updating the Operation entry");
							errorLabel.setVisible(true);
						}
						
						@Override
						public void onSuccess(Operation operation) {
							operationForm.removeStyleName("loading-big");
							operationForm.remove(loadingWheel);
							if (operation.getValidityStatus().equals(ValidityStatus.Valid)) {
								//Remove List entries with same id
								for (Operation operationItem : UserEntrypoint.operations) {
									if (operationItem.getId().equals(operation.getId())) {
										UserEntrypoint.operations.remove(operationItem);
										break;
									}
								}
								List<Operation> operations = new ArrayList<Operation>();
								operations.addAll(UserEntrypoint.operations);
								operations.add(operation);
								Collections.sort(operations, new Comparator<Operation>() {
									@Override
									public int compare(Operation o1, Operation o2) {
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								UserEntrypoint.operations.clear();
								UserEntrypoint.operations.addAll(operations);
								
								// The callback parameter shadows the field, so OperationForm.this
								// is needed to store the sent form snapshot.
								OperationForm.this.operation = savedOperation;
								successLabel.setText("Operation entry was updated successfully");
								successLabel.setVisible(true);
								dataEntryForm.updateDataProviderEntries();
							}
							//Found invalid elements
							else {
								// Rejected update: the loaded entry's children lose their deleted
								// flags so it can be reused unchanged.
								clearDeletedChildren(loadedOperation);
								if (operation.getLocation() != null && !operation.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(operation.getLocation());
									location.expandInvalid();
								}
							}
						}
					});
				} 
			}
		});
		updateEntryButtonBar.add(saveChanges);
		
		Button cancelEdit = new Button("Cancel Changes");
		cancelEdit.setType(ButtonType.PRIMARY);
		cancelEdit.addStyleName("dataRegistrationButtons");
		cancelEdit.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (operation == null) {
					return;
				}
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				// Discards unsaved edits by refilling every section from the stored entry.
				loadOperationForm(operation);
			}
		});
		updateEntryButtonBar.add(cancelEdit);
		
		Button delete = new Button("Delete");
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		delete.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (operation == null) {
					return;
				}
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// A new modal is built per click and removed from its parent when either button
				// closes it, so popups do not accumulate.
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
				deleteConfirmationPopup.setTitle("Delete Confirmation");
				HTML message = new HTML("Are you sure you want to delete this entry?");
				deleteConfirmationPopup.add(message);
				FlowPanel actionButtons = new FlowPanel();
				actionButtons.addStyleName("confirmationModalButtons");
				ModalFooter modalFooter = new ModalFooter();
				modalFooter.add(actionButtons);
				deleteConfirmationPopup.add(modalFooter);
				Button no = new Button("Cancel");
				no.setType(ButtonType.DEFAULT);
				no.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
					}
		        });
		        actionButtons.add(no);
		        Button yes = new Button("Yes, delete it");
		        yes.setType(ButtonType.PRIMARY);
				yes.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
		        		deleteConfirmationPopup.hide();
		        		deleteConfirmationPopup.removeFromParent();
		        		
		        		final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
		        		operationForm.addStyleName("loading-big");
		        		operationForm.add(loadingWheel);
		        		
		        		//add an update date of now
		        		operation.setDeleted(true);
		        		// The stored entry itself is flagged deleted and sent with true; the form
		        		// fields are neither read nor validated on this path.
		        		operation.getIdentifier().setLastModificationDate(new java.util.Date());
		        		dataEntryService.updateOperation(operation, true, new AsyncCallback<Operation>() {
							@Override
							public void onFailure(Throwable caught) {
								operationForm.removeStyleName("loading-big");
								operationForm.remove(loadingWheel);
								errorLabel.setText("System error deleting the Operation entry");
								errorLabel.setVisible(true);
							}
							
							@Override
							public void onSuccess(Operation operation) {
								operationForm.removeStyleName("loading-big");
								operationForm.remove(loadingWheel);
								//Remove List entries with same id
								for (Operation operationItem : UserEntrypoint.operations) {
									if (operationItem.getId().equals(operation.getId())) {
										UserEntrypoint.operations.remove(operationItem);
										break;
									}
								}
								successLabel.setText("Operation entry was deleted successfully");
								successLabel.setVisible(true);
								// The right column is emptied and only the success alert re-added,
								// so the deleted entry's form disappears from the page.
								dataEntryForm.getRightColumn().clear();
								dataEntryForm.getRightColumn().add(successLabel);
								dataEntryForm.updateDataProviderEntries();
							}
						});
		        	}
		        });
		        actionButtons.add(yes);
		        
		        deleteConfirmationPopup.show();
		   	}
		});
		updateEntryButtonBar.add(delete);
		
		// In edit mode the heading and update bar appear at once, while the fields are filled only
		// when the fetch returns.
		if (id == null) {
			operationFormLabel.setText("Create a new Operation entry");
			operationForm.add(newEntryButtonBar);
		} else {
			dataAccessService.getOperation(id, new AsyncCallback<Operation>() {
				@Override
				public void onFailure(Throwable caught) {
					errorLabel.setText("System error getting the Operation entry");
					errorLabel.setVisible(true);
				}
				
				@Override
				public void onSuccess(Operation operation) {
					loadOperationForm(operation);
				}
			});
			operationFormLabel.setText("Edit/Delete the existing Operation entry");
			operationForm.add(updateEntryButtonBar);
		}
	}

	@Override
	public Widget asWidget() {
		return this.operationForm;
	}
	
	/**
	 * Resets every field and section error; the page-level alerts, button bar and operation field
	 * are left as they are.
	 */
	public void clear() {
		operationInfoErrorLabel.setVisible(false);
		atLeastOnePlatformErrorLabel.setVisible(false);
		
		nameTextBox.setValue("");
		description.setValue("");
		statusesListBox.setSelectedValue("noneSelected");
		identifier.clear();
		location.clear();
		platforms.clear();
		citations.clear();
		relatedParties.clear();
	}
	
	/**
	 * Stores the entry as the form's reference, then fills each section from it; called after the
	 * edit-mode fetch and by Cancel Changes.
	 */
	private void loadOperationForm(Operation operation) {
		operationInfoErrorLabel.setVisible(false);
		atLeastOnePlatformErrorLabel.setVisible(false);
		
		this.operation = operation;
		
		//Fill the Operation info fields and the Identifier
		nameTextBox.setValue(operation.getName());
		description.setValue(operation.getDescription());
		// When the entry has no status, the list is reset to the none-selected option.
		if (operation.getStatus() != null) {
			statusesListBox.setSelectedValue(operation.getStatus().getId());
		} else {
			statusesListBox.setSelectedValue("noneSelected");
		}
		identifier.loadIdentifierFields(operation.getIdentifier());
		
		//Citations, relatedpartyInfos
		citations.loadCitationFieldSet(operation.getCitations());
		relatedParties.loadRelatedPartyInfoFields(operation.getRelatedParties());
		
		//Load the Location/coverage fields
		location.loadLocationFieldSet(operation.getLocation());
		
		//Load Platform fields
		platforms.loadPlatforms(operation.getPlatforms());
	}
	
	/**
	 * Undoes the deleted flags Save Changes set on the loaded entry's citations, related parties
	 * and platforms.
	 */
	private void clearDeletedChildren(Operation operation) {
		for (Citation citation : operation.getCitations()) {
			citation.setDeleted(false);
		}
		for (RelatedParty relatedParty : operation.getRelatedParties()) {
			relatedParty.setDeleted(false);
		}
		for (Platform platform : operation.getPlatforms()) {
			platform.setDeleted(false);
		}
	}
	
	/**
	 * Builds a fresh Operation from the current field values on every call. Text is trimmed and
	 * empty text becomes null, so a name of "  Foo " gives "Foo" and "   " gives null.
	 */
	public Operation getOperation() {
		Operation operation = new Operation();
		if (id != null) {
			operation.setId(id);
		} else {
			//Get a new id
			operation.setId(identifier.getId("operation"));
		}
		operation.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		operation.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		// Status is set only when a real item is selected; with the sentinel selected it is left
		// unset on the new object.
		if (!(statusesListBox.getValue().equals("noneSelected"))) {
			int index = statusesListBox.getSelectedIndex();
			Vocabulary status = new Vocabulary();
			status.setId(statusesListBox.getValue());
			status.setName(statusesListBox.getItemText(index));
			operation.setStatus(status);
		}
		operation.setIdentifier(identifier.getIdentifier());
		
		operation.setCitations(citations.getCitations());
		operation.setRelatedParties(relatedParties.getRelatedParties());
		operation.setLocation(location.getLocation());
        operation.setPlatforms(platforms.getPlatforms());
		
		return operation;
	}
	
	/**
	 * Checks every rule and expands every failing section before deciding, so the user sees all
	 * problems at once rather than the first one. The name is read from the text box itself, not
	 * from the passed entry.
	 */
	private boolean isValid(Operation operation) {
		operationInfoErrorLabel.setVisible(false);
		atLeastOnePlatformErrorLabel.setVisible(false);
		
		if ( operation.getIdentifier() == null) {
			identifier.expandInvalid();
		}
		if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")) {
			operationInfoErrorLabel.setText("Name field is required");
			operationInfoErrorLabel.setVisible(true);
			nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
    		operationInfoAccordion.show();
		}
		if (citations.hasInvalid()) {
			citations.expandInvalid();
		}
		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}
		if (platforms.getPlatforms() == null || platforms.getPlatforms().isEmpty()) {
			atLeastOnePlatformErrorLabel.setText("At least one platform is required");
			atLeastOnePlatformErrorLabel.setVisible(true);
			platforms.expandInvalid();
		}
		// Repeats the same checks in one expression to produce the result, since the steps above
		// only display errors.
		if ( (operation.getIdentifier() == null) || (nameTextBox.getValue() == null) || (nameTextBox.getValue().trim().equals("")) 
				|| relatedParties.hasInvalid() || citations.hasInvalid()
				|| platforms.getPlatforms() == null || platforms.getPlatforms().isEmpty() ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the returned XML template in a modal whose Save XML button posts it to the server for
	 * download.
	 */
	private void displayXMLWindow(Operation operation) {
	  final Modal deleteConfirmationPopup = new Modal();
	  deleteConfirmationPopup.addStyleName("displayXMLModal");
	  deleteConfirmationPopup.setAnimation(true);
	  deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
	  deleteConfirmationPopup.setTitle("Operation XML");
      final TextArea template  = new TextArea();
      template.setName("template");
      template.setValue(operation.getTemplate());
      final TextBox fileName = new TextBox();
      fileName.setName("fileName");
      // Download name is namespace, local id and a fixed suffix, e.g. namespace "ns" and local id
      // "42" give "ns-42-Operation.xml"; the field is hidden but still submitted with the form.
      fileName.setValue(operation.getIdentifier().getNamespace() + "-" + operation.getIdentifier().getLocalId() + "-Operation.xml");
      fileName.setVisible(false);
      final Form form = new Form();
      // Multipart POST to the module base URL plus "xml", opened in a new window so the modal and
      // form stay on the page.
      form.setAction(GWT.getModuleBaseURL()+"xml");
      form.setEncoding("multipart/form-data");
      form.setMethod("post");
      form.setTarget("_blank");
      form.add(template);
      form.add(fileName);
      deleteConfirmationPopup.add(form);
      FlowPanel actionButtons = new FlowPanel();
      actionButtons.addStyleName("displayXMLModalButtons");
      ModalFooter modalFooter = new ModalFooter();
      modalFooter.add(actionButtons);
      deleteConfirmationPopup.add(modalFooter);
      Button no = new Button("Close");
      no.setType(ButtonType.DEFAULT);
      no.addClickHandler(new ClickHandler() {
    	  public void onClick(ClickEvent event) {
    		  deleteConfirmationPopup.hide();
    		  deleteConfirmationPopup.removeFromParent();
    	  }
      });
      actionButtons.add(no);
      Button yes = new Button("Save XML");
      yes.setType(ButtonType.PRIMARY);
      yes.addClickHandler(new ClickHandler() {
    	  public void onClick(ClickEvent event) {
    		  // Submits the template text as currently shown, including any edits made in the text
    		  // area; the modal stays open until Close is clicked.
    		  form.submit();
    	  }
      });
      actionButtons.add(yes);
      deleteConfirmationPopup.show();
	}

}
