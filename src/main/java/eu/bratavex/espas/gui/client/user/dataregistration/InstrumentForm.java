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
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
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
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * UI to display creation, edit and deletion of instrument metadata.
 */
public class InstrumentForm implements IsWidget{

	/**
	 * The instrument object that is currently in view.
	 */
	private Instrument instrument;
	/**
	 * The widget that holds all the visible components.
	 */
	private FlowPanel instrumentForm = new FlowPanel();
	/**
	 * The header of the panel. Holds the title of the page.
	 */
	private Label instrumentFormLabel = new Label();
	/**
	 * Holder for the buttons that are available when creating a new instrument. 
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	/**
	 * Holder for the buttons that are available when editing an existing instrument. 
	 */
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();
	/**
	 * Panel that holds the error messages.
	 */
	private Alert errorLabel = new Alert();
	/**
	 * Panel that holds the success messages.
	 */
	private Alert successLabel = new Alert();
	/**
	 * Connector with the Backend that gets methods to get existing instruments, vocabularies and stored data.
	 */
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	/**
	 * Connector with the Backend that saves, updates the entries.
	 */
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);
	/**
	 * Holder for the identifier form fields.
	 */
	private IdentifierFieldSet identifier = new IdentifierFieldSet();
	/**
	 * The cross-section panel that holds the top level information.
	 */
	private AccordionGroup instrumentInfoAccordion = new AccordionGroup();
	/**
	 * Holds the error and form components.
	 */
	private FlowPanel instrumentInfoFormPanel = new FlowPanel();
	/**
	 * Displays general accordion error messages like missing mandatory fields.
	 */
	private Alert instrumentInfoErrorLabel = new Alert();
	/**
	 * Holder for all the instrument input form fields.
	 */
	private Form instrumentInfoForm = new Form();
	/**
	 * The UI component where the name will be inserted.
	 */
	private TextBox nameTextBox = new TextBox();
	/**
	 * The fieldset that contains the name field.
	 */
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", nameTextBox);
	/**
	 * The UI component where the instrument version will be inserted.
	 */
	private TextBox instrumentVersionTextBox = new TextBox();
	/**
	 * The UI component where the description will be inserted.
	 */
	private TextArea description = new TextArea();
	/**
	 * The UI component where the url will be inserted to link to the instrument website.
	 */
	private TextBox urlTextBox = new TextBox();
	/**
	 * The UI component where the instrument type is selected from a predefined vocabulary.
	 */
	private ListBox instrumentTypeListBox = new ListBox();
	/**
	 * The fieldset that contains the instrument type.
	 */
	private FormFieldSet instrumentTypeFieldSet = new FormFieldSet("Instrument type (*)", instrumentTypeListBox);
	/**
	 * Holder for the ui elements that define operational modes.
	 */
	private OperationalModeFieldSet operationalModes = new OperationalModeFieldSet();
	/**
	 * Holder for the ui elements that define citations.
	 */
	private CitationFieldSet citations = new CitationFieldSet("instrument");
	/**
	 * Holder for the ui elements that define related party.
	 */
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("instrument", false);
	/**
	 * The optional id of the instrument to be loaded. Null value leads to a new entry form.
	 */
	private String id;
	/**
	 * Instance of the ui object that contains the form where the instrument form will be inserted.
	 */
	private DataEntryForm dataEntryForm;

	
	/**
	 * Constructor taking as input the instrument id and form reference.
	 * 
	 * @param id the instrument id or null
	 * @param def the data entry form reference
	 */
	public InstrumentForm(String id, DataEntryForm def) {
		this.id = id;
		this.dataEntryForm = def;
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		instrumentForm.add(errorLabel);
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		instrumentForm.add(successLabel);
		instrumentFormLabel.addStyleName("subTitleLabel");
		instrumentForm.add(instrumentFormLabel);
		instrumentInfoAccordion.add(instrumentInfoFormPanel);
		instrumentInfoAccordion.setHeading("Instrument Info");
		instrumentInfoAccordion.setDefaultOpen(true);
		instrumentInfoAccordion.setIcon(IconType.ANGLE_UP);
		// The icon follows the open state. It starts as ANGLE_UP because the accordion is open by
		// default.
		instrumentInfoAccordion.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				instrumentInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		instrumentInfoAccordion.addHideHandler(new HideHandler() {
			public void onHide(HideEvent hideEvent) {
				instrumentInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		instrumentInfoErrorLabel.setType(AlertType.ERROR);
		instrumentInfoErrorLabel.setClose(false);
		instrumentInfoErrorLabel.setVisible(false);
		instrumentInfoFormPanel.add(instrumentInfoErrorLabel);
		instrumentInfoFormPanel.add(instrumentInfoForm);
		instrumentInfoForm.setType(FormType.HORIZONTAL);
		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Typing in the name hides the accordion error and clears the error style set by isValid.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler(){
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
                instrumentInfoErrorLabel.setVisible(false);
                nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}});
		
		instrumentInfoForm.add(nameFieldSet);
		instrumentVersionTextBox.setAlternateSize(AlternateSize.XLARGE);
		instrumentInfoForm.add(new FormFieldSet("Instrument Version", instrumentVersionTextBox));
		description.setAlternateSize(AlternateSize.XLARGE);
		instrumentInfoForm.add(new FormFieldSet("Description", description));
		urlTextBox.setAlternateSize(AlternateSize.XLARGE);
		instrumentInfoForm.add(new FormFieldSet("URL", urlTextBox));
		
		// "noneSelected" is the sentinel for no type. clear, getInstrument and isValid all compare
		// against this exact value, so it must stay the same in all four places.
		instrumentTypeListBox.addItem("-- none selected --", "noneSelected");
		for(Vocabulary instrumentType : UserEntrypoint.instrumentTypes){
			instrumentTypeListBox.addItem(instrumentType.getName(), instrumentType.getId());
		}
		instrumentTypeListBox.setAlternateSize(AlternateSize.XLARGE);
		instrumentTypeListBox.addChangeHandler(new ChangeHandler() 
		{ 
			public void onChange(ChangeEvent event) 
			{ 
		            // Changing the type clears the error state the same way the name field does.
		            instrumentInfoErrorLabel.setVisible(false);
		            instrumentTypeFieldSet.setControlGroupType(ControlGroupType.NONE);
			} 
		}); 	
		instrumentInfoForm.add(instrumentTypeFieldSet);
		
		instrumentForm.add(identifier.asWidget());
		instrumentForm.add(instrumentInfoAccordion);
		instrumentForm.add(operationalModes.asWidget());
		instrumentForm.add(relatedParties.asWidget());
		instrumentForm.add(citations.asWidget());
		
		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				//Call the getter method to get the UI input
				instrument = getInstrument();
				//Check the validity of the input
				if (isValid(instrument)) {
					//Prepare the loading wheel that will be presented while waiting for the XML 
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					// The overlay style and loading wheel are removed in both callbacks, so the
					// form is usable again after success or failure.
					instrumentForm.addStyleName("loading-big");
					instrumentForm.add(loadingWheel);
					//Call the data entry method requesting the instrument XML without saving the instrument to the DB
					dataEntryService.saveInstrument(instrument, false, new AsyncCallback<Instrument>() {
						public void onFailure(Throwable caught) {
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Instrument XML");
							errorLabel.setVisible(true);
						}
						//If everything is fine
						@Override
						public void onSuccess(Instrument instrument) {
							//Remove the loading wheel from the UI
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							//Check if the validity status of the instrument entry is valid
							if(instrument.getValidityStatus().equals(ValidityStatus.Valid)){
								//Call the modal to display the instrument XML
								displayXMLWindow(instrument);
							}else //The instrument is invalid 
								if(instrument.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)){//check if the identifier's invalid
									identifier.sameIdForceInvalid("Instrument");
									//Expand the identifier panel to display the error messages 
									identifier.expandInvalid();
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
				// Both messages are hidden first, so only the outcome of this click is shown.
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				//Call the getter method to get the UI input
				instrument = getInstrument();
				//Check the validity of the input
				if (isValid(instrument)) {
					//Prepare the loading wheel that will be presented while waiting for the saving to finish 
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					instrumentForm.addStyleName("loading-big");
					instrumentForm.add(loadingWheel);
					//Call the data entry method requesting the instrument saving
					dataEntryService.saveInstrument(instrument, true,new AsyncCallback<Instrument>() {
						public void onFailure(Throwable caught) {
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							errorLabel.setText("System error saving the Instrument entry");
							errorLabel.setVisible(true);
						}
						//If everything is fine
						@Override
						public void onSuccess(Instrument instrument) {
							//Remove the loading wheel from the UI
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							//Check if the validity status of the instrument entry is valid
							if(instrument.getValidityStatus().equals(ValidityStatus.Valid)){
								// The new list is sorted and then copied back into the shared
								// UserEntrypoint.instruments. That list is cleared and refilled
								// rather than replaced, so every holder of that list object sees
								// the new order.
								List<Instrument> instruments = new ArrayList<Instrument>();
								//Add the instrument in the existing instument list which is in the format that's displayed in the left navigation bar
								instruments.addAll(UserEntrypoint.instruments);
								//Add the newly created instrument
								instruments.add(instrument);
								//Sort the list alphabetically
								Collections.sort(instruments, new Comparator<Instrument>(){
									@Override
									public int compare(Instrument o1, Instrument o2) {
										// Names are compared in lower case, so "abc" and "ABD"
										// sort as a, b, c before a, b, d whatever their capitals.
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}});
								
								UserEntrypoint.instruments.clear();
								UserEntrypoint.instruments.addAll(instruments);
								
								//Display a success message
								successLabel.setText("Instrument entry was saved successfully");
								successLabel.setVisible(true);
								//Update the navigation panel with the existing entries
								dataEntryForm.updateDataProviderEntries();
								
								// After a successful save, the create buttons are swapped for the
								// edit buttons on the same form. The id field itself is left
								// unchanged.
								instrumentForm.remove(newEntryButtonBar);
								instrumentForm.add(updateEntryButtonBar);
							}else //The instrument is invalid or an entry with the same id exists
								if(instrument.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)){//check if the identifier's invalid
									identifier.sameIdForceInvalid("Instrument");
									//Expand the identifier panel to display the identifier error messages 
									identifier.expandInvalid();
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
				// Only the fields are reset. The create buttons and title stay as they are.
				successLabel.setVisible(false);
				//Call the clear method form to set all the input fields to default and null values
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
				//Call the getter method to get the UI input
				Instrument newInstrument = getInstrument();
				//Check the validity of the input
				if (isValid(newInstrument)) {
					//Prepare the loading wheel that will be presented while waiting for the XML 
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					instrumentForm.addStyleName("loading-big");
					instrumentForm.add(loadingWheel);
					//Call the data entry method requesting the instrument XML without saving the instrument to the DB
					dataEntryService.updateInstrument(newInstrument, false, new AsyncCallback<Instrument>() {
						public void onFailure(Throwable caught) {
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Instrument XML");
							errorLabel.setVisible(true);
						}
						//If everything is fine
						@Override
						public void onSuccess(Instrument instrument) {
							//Remove the loading wheel from the UI
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							//Call the modal to display the instrument XML
							displayXMLWindow(instrument);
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
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				//Call the getter method to get the UI input
				Instrument newInstrument = getInstrument();
				//Check the validity of the input
				if (isValid(newInstrument)) {
					if (instrument == null) {
						errorLabel.setText("The Instrument entry is not loaded");
						errorLabel.setVisible(true);
						return;
					}
					//The form as sent, without the deleted copies, becomes the stored instrument on success
					final Instrument savedInstrument = getInstrument();
					//Delete all the existing citations, relatedParties and operational modes because they'll be replaced with the new versions provided in the form
					for (Citation citation : instrument.getCitations()){
						citation.setDeleted(true);
					}
					// addAll at index 0 prepends the flagged entries. For example, two stored
					// citations and one citation in the form give a list of three, where positions
					// 0 and 1 are the deleted ones.
					newInstrument.getCitations().addAll(0, instrument.getCitations());
					
					for (RelatedParty relatedParty : instrument.getRelatedParties()){
						relatedParty.setDeleted(true);
					}
					newInstrument.getRelatedParties().addAll(0, instrument.getRelatedParties());
							
					for (OperationalMode operationalMode : instrument.getOperationalModes()){

						operationalMode.setDeleted(true);
					}
					newInstrument.getOperationalModes().addAll(0, instrument.getOperationalModes());
					//Prepare the loading wheel that will be presented while waiting for the saving to finish 
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					instrumentForm.addStyleName("loading-big");
					instrumentForm.add(loadingWheel);
					//Call the data entry method requesting the instrument update
					dataEntryService.updateInstrument(newInstrument, true, new AsyncCallback<Instrument>() {
						public void onFailure(Throwable caught) {
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							errorLabel.setText("System error updating the Instrument entry");
							errorLabel.setVisible(true);
						}
						//If everything is fine
						@Override
						public void onSuccess(Instrument instrument) {
							//Remove the loading wheel from the UI
							instrumentForm.removeStyleName("loading-big");
							instrumentForm.remove(loadingWheel);
							
							InstrumentForm.this.instrument = savedInstrument;
							//Remove the previous instrument version from the instrument list which is in the format that's displayed in the left navigation bar
							for(Instrument instrumentItem : UserEntrypoint.instruments){
								if (instrumentItem.getId().equals(instrument.getId())) {
									UserEntrypoint.instruments.remove(instrumentItem);
									break;
								}				
							}
							
							List<Instrument> instruments = new ArrayList<Instrument>();
							//Add the remaining instruments
							instruments.addAll(UserEntrypoint.instruments);
							//Add the updated version of the instrument
							instruments.add(instrument);
							//Sort the list alphabetically
							Collections.sort(instruments, new Comparator<Instrument>(){
								@Override
								public int compare(Instrument o1, Instrument o2) {
									return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
								}});
							
							UserEntrypoint.instruments.clear();
							//Add the new instrument list to the UI
							UserEntrypoint.instruments.addAll(instruments);
							//Display a success message
							successLabel.setText("Instrument entry was updated successfully");
							successLabel.setVisible(true);
							//Update the navigation panel with the existing entries
							dataEntryForm.updateDataProviderEntries();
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
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				if (instrument == null)
					return;
				//Load the instrument object in the form
				loadInstrumentForm(instrument);
			}
		});
		updateEntryButtonBar.add(cancelEdit);
		
		Button delete = new Button("Delete");
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		delete.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				if (instrument == null) {
					errorLabel.setText("The Instrument entry is not loaded");
					errorLabel.setVisible(true);
					return;
				}
				//Prepare the delete confirmation modal window
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				// A static backdrop means clicking outside the modal does not close it, so only
				// the two buttons end the dialog.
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
						//Hide the delete confirmation modal
						deleteConfirmationPopup.hide();
						// A new Modal is built on every Delete click. Removing it from its parent
						// after hiding keeps closed dialogs from piling up in the page.
						deleteConfirmationPopup.removeFromParent();
					}
				});
				actionButtons.add(no);
				
				Button yes = new Button("Yes, delete it");
				yes.setType(ButtonType.PRIMARY);
				yes.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						// The modal is closed before the request is sent, so the loading wheel is
						// the only feedback while waiting.
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
						//Prepare the loading wheel that will be presented while waiting for the instrument to be deleted 
						final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
						instrumentForm.addStyleName("loading-big");
						instrumentForm.add(loadingWheel);
						//Mark the instrument as deleted and update the last modification date
						instrument.setDeleted(true);
						instrument.getIdentifier().setLastModificationDate(new Date());
						//Call the data entry method requesting the instrument update
						dataEntryService.updateInstrument(instrument, true, new AsyncCallback<Instrument>() {
							public void onFailure(Throwable caught) {
								instrumentForm.removeStyleName("loading-big");
								instrumentForm.remove(loadingWheel);
								errorLabel.setText("System error deleting the Instrument entry");
								errorLabel.setVisible(true);
							}
							//If everything is fine
							@Override
							public void onSuccess(Instrument instrument) {
								//Remove the loading wheel from the UI
								instrumentForm.removeStyleName("loading-big");
								instrumentForm.remove(loadingWheel);
								//Remove the deleted instrument from the instrument list which is in the format that's displayed in the left navigation bar
								for(Instrument instrumentItem : UserEntrypoint.instruments){
									if (instrumentItem.getId().equals(instrument.getId())) {
										UserEntrypoint.instruments.remove(instrumentItem);
										break;
									}				
								}
								//Display a success message
								successLabel.setText("Instrument entry was deleted successfully");
								successLabel.setVisible(true);
								//Clear the right side of the page and add the success message
								dataEntryForm.getRightColumn().clear();
								dataEntryForm.getRightColumn().add(successLabel);
								//Update the navigation panel with the existing entries
								dataEntryForm.updateDataProviderEntries();
							}
						});
					}
				});
				actionButtons.add(yes);
				//Display the confirmation modal window
				deleteConfirmationPopup.show();
			}
		});
		updateEntryButtonBar.add(delete);
		
		// A null id gives the create form. Any other id gives the edit form, whose fields are
		// filled only when the backend answers.
		if(id == null){
			//Add the buttons			
			instrumentFormLabel.setText("Create a new Instrument entry");
			instrumentForm.add(newEntryButtonBar);
			
		}else{
			//Make a Backend call to get the instrument object from the DB
			dataAccessService.getInstrument(id, new AsyncCallback<Instrument>() {
				public void onFailure(Throwable caught) {
					errorLabel.setText("System error getting the Instrument entry");
					errorLabel.setVisible(true);
				}
				//If everything is fine
				@Override
				public void onSuccess(Instrument instrument) {
					//Load the form
					loadInstrumentForm(instrument);
				}
			});
			// The title and edit buttons are set at once, before the entry arrives. If the request
			// fails, the fields stay empty and the error message is shown.
			instrumentFormLabel.setText("Edit/Delete the existing Instrument entry");
			instrumentForm.add(updateEntryButtonBar);
		}
		
	}

	/**
	 * Returns the main component as widget.
	 */
	@Override
	public Widget asWidget() {
		return instrumentForm;
	}
	/**
	 * Clears the instrument form.
	 */
	public void clear(){
		instrumentInfoErrorLabel.setVisible(false);
		nameTextBox.setValue("");
		instrumentVersionTextBox.setValue("");
		description.setValue("");
		urlTextBox.setValue("");
		// Resets the type to the sentinel, which isValid reports as a missing mandatory field.
		instrumentTypeListBox.setSelectedValue("noneSelected");
		identifier.clear();
		citations.clear();
		operationalModes.clear();
		relatedParties.clear();
	}
	/**
	 * Loads the instrument fields to the UI.
	 * 
	 * @param instrument The instrument object that will be loaded.
	 */
	private void loadInstrumentForm(Instrument instrument) {
		instrumentInfoErrorLabel.setVisible(false);
		this.instrument = instrument;
		nameTextBox.setValue(instrument.getName());
		instrumentVersionTextBox.setValue(instrument.getInstrumentVersion());
		description.setValue(instrument.getDescription());
		urlTextBox.setValue(instrument.getUrl());
		// A null type leaves the current list box selection as it is, rather than resetting it to
		// the sentinel.
		if(instrument.getInstrumentType() != null){
			instrumentTypeListBox.setSelectedValue(instrument.getInstrumentType().getId());
		}

		identifier.loadIdentifierFields(instrument.getIdentifier());
		citations.loadCitationFieldSet(instrument.getCitations());
		relatedParties.loadRelatedPartyInfoFields(instrument.getRelatedParties());
		operationalModes.loadOperationalModeFieldSet(instrument.getOperationalModes());
	}
	/**
	 * Returns the instrument object contained in the UI fields.
	 * 
	 * @return The instrument object with the UI fields.
	 */
	public Instrument getInstrument(){
		// In edit mode the id always comes from the constructor argument, whatever the identifier
		// fields hold. In create mode it is built by the identifier field set.
		Instrument instrument = new Instrument();
		//Getting the instrument id. If its a new instrument it is derived from the instrument namespace and local id provided in the identifier form.
		if(id != null){
			instrument.setId(id);
		}else{
			instrument.setId(identifier.getId("instrument"));
		}
		//Get the instrument name
		instrument.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		//Get the instrument version
		instrument.setInstrumentVersion(instrumentVersionTextBox.getValue().trim().equals("") ?  null : instrumentVersionTextBox.getValue().trim());
		//Get the instrument description	
		instrument.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		//Get the url
		instrument.setUrl(urlTextBox.getValue().trim().equals("") ?  null : urlTextBox.getValue().trim());
		//Construct the instrument type
		if(!instrumentTypeListBox.getValue().equals("noneSelected")){
			// The type is rebuilt from the selected item's value and text, not looked up in
			// UserEntrypoint.instrumentTypes.
			int index = instrumentTypeListBox.getSelectedIndex();
			Vocabulary instrumentType = new Vocabulary();
			instrumentType.setId(instrumentTypeListBox.getValue());
			instrumentType.setName(instrumentTypeListBox.getItemText(index));
			instrument.setInstrumentType(instrumentType);
		}
		//Get the identifier UI fields
		instrument.setIdentifier(identifier.getIdentifier());
		//Get the citation UI fields
		instrument.setCitations(citations.getCitations());
		//Get the related party UI fields
		instrument.setRelatedParties(relatedParties.getRelatedParties());
		//Get the operational mode UI fields
		instrument.setOperationalModes(operationalModes.getOperationalModes());
		//Return the instrument object
		return instrument;
	}
	/**
	 * Checks the validity of the instrument input
	 * and presents error messages to the ui.
	 * 
	 * @param instrument The instrument object to be checked.
	 * 
	 * @return True if there is no error or false otherwise.
	 */
	private boolean isValid(Instrument instrument){
		// Every check runs, even after one fails, so that each section with errors is expanded
		// together. The result is computed separately at the end.
		instrumentInfoErrorLabel.setVisible(false);
		//Expand the identifier form if it contains any errors
		if (instrument.getIdentifier() == null) {
			identifier.expandInvalid();
		}
		//Display the general error message about the mandatory fields
		if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("") 
				|| instrumentTypeListBox.getValue().equals("noneSelected")
		) {
			instrumentInfoErrorLabel.setText("All asterisk (*) fields are required");
			instrumentInfoErrorLabel.setVisible(true);
			//Set the error style to the accordion input fields
			if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")) {
				nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			} 
			if (instrumentTypeListBox.getValue().equals("noneSelected")) {
				instrumentTypeFieldSet.setControlGroupType(ControlGroupType.ERROR);
			} 
			//Expand the instrument info accordion to display the general error message
			instrumentInfoAccordion.show();
		}
		//Expand the citation form if it contains any errors
		if (citations.hasInvalid()) {
			citations.expandInvalid();
		}
		//Expand the related party form if it contains any errors
		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}
		//Expand the operational mode form if it contains any errors
		if (operationalModes.hasInvalid()){
			operationalModes.expandInvalid();
		}
		//Return true if there is no error
		if (
				instrument.getIdentifier() != null 
				&& nameTextBox.getValue() != null && !nameTextBox.getValue().trim().equals("")
				&& !instrumentTypeListBox.getValue().equals("noneSelected")
				&& !citations.hasInvalid()
				&& !operationalModes.hasInvalid()
				&& !relatedParties.hasInvalid()
			) {
			return true;
		}
		return false;
	}
	
	/**
	 * Prepares and show the xml modal window that displays the XML to the UI.
	 * Gives the option to save the XML file to the user computer.
	 * 
	 * @param instrument The instrument object that contains the XML.
	 */
	private void displayXMLWindow(Instrument instrument){
		//Construct the instrument XML modal window
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Instrument XML");
		
		TextArea template = new TextArea();
		template.setName("template");
		template.setValue(instrument.getTemplate());

		TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// For example, namespace "ns" and local id "abc" give "ns-abc-Instrument.xml".
		fileName.setValue(instrument.getIdentifier().getNamespace()+"-"+instrument.getIdentifier().getLocalId()+"-Instrument.xml");
		// Hidden but still submitted with the form, since hidden inputs are posted like visible
		// ones.
		fileName.setVisible(false);
		
		// A plain multipart POST to the module base URL plus "xml", opened in a new window. The
		// names set on the text area and text box become the posted parameter names.
		final Form form = new Form();
		form.setAction(GWT.getModuleBaseURL()+ "xml");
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
				form.submit();
			}
		});
		actionButtons.add(yes);
		
		//Display the instrument XML modal window
		deleteConfirmationPopup.show();
	}
}
