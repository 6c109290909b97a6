/*
 * A GWT client widget for creating, previewing, editing and deleting one Acquisition entry. The
 * constructor builds the whole panel: alerts, the identifier field set, a description-and-licence
 * accordion and the child field sets, then two button bars. A null id shows the new-entry bar at
 * once. Any other id fetches the entry, fills the fields through loadAcquisitionForm and only then
 * shows the edit bar. Every action gathers the form through getAcquisition, checks it with
 * isValid, covers the panel with a loading overlay and calls the data entry service, passing false
 * from the View XML buttons and true from the saving ones. Successful saves, updates and deletes
 * rewrite the shared UserEntrypoint.acquisitions list and tell the parent DataEntryForm to
 * refresh.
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
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Tuple;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Holds every widget in one FlowPanel, which asWidget returns, so the owner adds this whole form
 * as a single widget.
 */
public class AcquisitionForm implements IsWidget {

	/**
	 * The last loaded or submitted entry. loadAcquisitionForm sets it, the new-entry View XML and
	 * Save handlers set it, and a successful Save Changes replaces it. Cancel Changes, Save
	 * Changes and Delete read it.
	 */
	private Acquisition acquisition;

	private FlowPanel acquisitionForm = new FlowPanel();
	private Label acquisitionFormLabel = new Label();
	/**
	 * Only one of the two bars is on the panel at a time. A new-entry Save that succeeds swaps the
	 * new-entry bar for the update bar. In edit mode the update bar is added only after the entry
	 * has loaded.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();

	/**
	 * Page-level alerts. Each button handler hides both before it starts, so only the latest
	 * outcome stays visible.
	 */
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();

	/**
	 * Asynchronous RPC proxies made by GWT.create. The first loads an existing entry and the
	 * second saves, updates and deletes entries.
	 */
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);

	// Identifier
	private IdentifierFieldSet identifier = new IdentifierFieldSet();

	// Acquisition Info
	private AccordionGroup acquisitionInfoAccordion = new AccordionGroup();
	private FlowPanel acquisitionInfoFormPanel = new FlowPanel();
	private Alert acquisitionInfoErrorLabel = new Alert();
	private Form acquisitionInfoForm = new Form();
	private TextArea description = new TextArea();
	private ListBox licenceListBox = new ListBox();
	private CapabilitiesFieldSet capabilities = new CapabilitiesFieldSet();

	// Acquisition Info - Documentation Info
	private CitationFieldSet citations = new CitationFieldSet("acquisition");
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("acquisition", false);
	
	// Acquisition Info - Output Info
	private OutputFieldSet output = new OutputFieldSet();
	
	// Instruments
	private Alert atLeastOneInstrumentErrorLabel = new Alert();
	private PlatformFieldSet platforms = new PlatformFieldSet(false);
	private InstrumentFieldSet instruments = new InstrumentFieldSet();
	private OperationFieldSet operations = new OperationFieldSet();
	private PlatformInstrumentFieldSet platformInstrumentPairs = new PlatformInstrumentFieldSet();
	private InstrumentOperationModeFieldSet instrumentOperationalModePairs = new InstrumentOperationModeFieldSet();

	/**
	 * Null means a new entry. When it is set, getAcquisition uses it as the entry id instead of
	 * deriving one from the identifier field set.
	 */
	private String id;
	/**
	 * The parent form. It is asked to refresh its entries after each successful save, update or
	 * delete, and its right column is replaced after a delete.
	 */
	private DataEntryForm dataEntryForm;
	/**
	 * Adds the widgets in the order they appear on screen, wires every button handler, then picks
	 * new or edit mode from id.
	 */
	public AcquisitionForm(String id, DataEntryForm def) {
		this.id = id;
		this.dataEntryForm = def;
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		// Both alerts start hidden and cannot be closed by the user; the handlers toggle them
		// through setVisible.
		acquisitionForm.add(errorLabel);
		
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		acquisitionForm.add(successLabel);
		
		acquisitionFormLabel.addStyleName("subTitleLabel");
		acquisitionForm.add(acquisitionFormLabel);
				
		// Acquisition Info
		acquisitionInfoAccordion.add(acquisitionInfoFormPanel);
		acquisitionInfoAccordion.setHeading("Acquisition Info");
		// The accordion starts open, so it starts with the up arrow. The show and hide handlers
		// below swap the icon so the arrow always matches the open state.
		acquisitionInfoAccordion.setDefaultOpen(true);
		acquisitionInfoAccordion.setIcon(IconType.ANGLE_UP);
		acquisitionInfoAccordion.addShowHandler(new ShowHandler() {
			
			public void onShow(ShowEvent showEvent) {
				acquisitionInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		acquisitionInfoAccordion.addHideHandler(new HideHandler() {
			
			public void onHide(HideEvent hideEvent) {
				acquisitionInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		acquisitionInfoErrorLabel.setType(AlertType.ERROR);
		acquisitionInfoErrorLabel.setClose(false);
		acquisitionInfoErrorLabel.setVisible(false);
		acquisitionInfoFormPanel.add(acquisitionInfoErrorLabel);
		acquisitionInfoFormPanel.add(acquisitionInfoForm);
		acquisitionInfoForm.setType(FormType.HORIZONTAL);
		description.setAlternateSize(AlternateSize.XLARGE);
		acquisitionInfoForm.add(new FormFieldSet("Description", new Widget[] { description }));
		// "noneSelected" is the sentinel value for no licence. clear, loadAcquisitionForm and
		// getAcquisition all compare against this same string.
		licenceListBox.addItem("-- none selected --", "noneSelected");
		// The options are read from UserEntrypoint.licences once, here in the constructor, so that
		// list must already be filled before the form is created.
		for (Vocabulary licence : UserEntrypoint.licences) {
			licenceListBox.addItem(licence.getName(), licence.getId());
		}
		licenceListBox.setAlternateSize(AlternateSize.XLARGE);
		
		acquisitionInfoForm.add(new FormFieldSet("Licence", new Widget[] { licenceListBox }));
		
		// Shown only by isValid, when the gathered entry has no instruments.
		atLeastOneInstrumentErrorLabel.setType(AlertType.ERROR);
		atLeastOneInstrumentErrorLabel.setClose(false);
		atLeastOneInstrumentErrorLabel.setVisible(false);
		citations.changeHeading("Citation Info - Documentation");
		
		// The order of these add calls is the order of the sections on the page.
		acquisitionForm.add(identifier.asWidget());
		acquisitionForm.add(acquisitionInfoAccordion);
		acquisitionForm.add(atLeastOneInstrumentErrorLabel);
		acquisitionForm.add(instruments.asWidget());
		acquisitionForm.add(platforms.asWidget());
		acquisitionForm.add(operations.asWidget());
		acquisitionForm.add(platformInstrumentPairs.asWidget());
		acquisitionForm.add(instrumentOperationalModePairs.asWidget());
		acquisitionForm.add(capabilities.asWidget());
		acquisitionForm.add(output.asWidget());
		acquisitionForm.add(relatedParties.asWidget());
		acquisitionForm.add(citations.asWidget());

		// New entry buttons
		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// The gathered entry is stored in the acquisition field before validation, so that
				// field keeps it even when isValid fails.
				acquisition = getAcquisition();
				if (isValid(acquisition)) {
					
			    	// The overlay is a final local so each callback removes exactly the widget it
			    	// added, along with the loading style.
			    	final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>"); 
			    	acquisitionForm.addStyleName("loading-big");
			    	acquisitionForm.add(loadingWheel);
			    	
					// Passing false here and true in Save separates the preview call from the
					// storing call for saveAcquisition.
					dataEntryService.saveAcquisition(acquisition, false, new AsyncCallback<Acquisition>() {

						public void onFailure(Throwable caught) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							errorLabel.setText("System error displaying the Acquisition XML");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Acquisition acquisition) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							// Only a Valid result opens the XML window. If the identifier came
							// back Invalid, the id field is marked as a duplicate and expanded.
							// Any other status changes nothing on screen.
							if (acquisition.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(acquisition);
							} else if (acquisition.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Acquisition");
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

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				acquisition = getAcquisition();
				if (isValid(acquisition)) {
					
			    	final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>"); 
			    	acquisitionForm.addStyleName("loading-big");
			    	acquisitionForm.add(loadingWheel);
					dataEntryService.saveAcquisition(acquisition, true, new AsyncCallback<Acquisition>() {

						public void onFailure(Throwable caught) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							errorLabel.setText("System error saving the Acquisition entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Acquisition acquisition) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							// The stored entry is added to a copy of the shared list, and the copy
							// is sorted by lower-cased id. For example, "b", "A" and "c" become
							// "A", "b", "c".
							if (acquisition.getValidityStatus().equals(ValidityStatus.Valid)) {
								
								List<Acquisition> acquisitions = new ArrayList<Acquisition>();
								acquisitions.addAll(UserEntrypoint.acquisitions);
								acquisitions.add(acquisition);
						    	Collections.sort(acquisitions, new Comparator<Acquisition>() {

									@Override
									public int compare(Acquisition o1, Acquisition o2) {
										return o1.getId().toLowerCase().compareTo(o2.getId().toLowerCase());
									}
								});
						    	// The shared list is cleared and refilled rather than reassigned,
						    	// so anything else holding that same list object sees the new
						    	// order.
						    	UserEntrypoint.acquisitions.clear();
						    	UserEntrypoint.acquisitions.addAll(acquisitions);
								
								successLabel.setText("Acquisition entry was saved successfully");
								successLabel.setVisible(true);

								dataEntryForm.updateDataProviderEntries();
								
								// From now on the form offers the edit actions for the entry it
								// just saved.
								acquisitionForm.remove(newEntryButtonBar);
								acquisitionForm.add(updateEntryButtonBar);
							} else if (acquisition.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Acquisition");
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
				successLabel.setVisible(false);

				// Only empties the fields. The id, the acquisition field and the button bar stay
				// as they are.
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);

		// Update Entry Buttons
		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// The edit "View XML" builds a separate object and leaves the acquisition field
				// alone, so "Cancel Changes" still reloads the last loaded or saved entry. Unlike the
				// new-entry case, the result is shown without checking its validity status.
				Acquisition newAcquisition = getAcquisition();
				if (isValid(newAcquisition)) {
					
			    	final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>"); 
			    	acquisitionForm.addStyleName("loading-big");
			    	acquisitionForm.add(loadingWheel);
					dataEntryService.updateAcquisition(newAcquisition, false, new AsyncCallback<Acquisition>() {

						public void onFailure(Throwable caught) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							errorLabel.setText("System error displaying the Acquisition XML");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Acquisition acquisition) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							displayXMLWindow(acquisition);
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

				// This object is the one sent to the service. Old child items marked as deleted
				// are added to its lists below.
				Acquisition newAcquisition = getAcquisition();
				if (isValid(newAcquisition)) {
					// The form as sent, without the deleted copies, becomes the stored entry on success
					final Acquisition savedAcquisition = getAcquisition();
					// Mark all previous entries as deleted and send them along with the new ones
					for (Citation citation: acquisition.getDocumentations()) {
						citation.setDeleted(true);
					}
					// addAll at index 0 puts the old items first. For example, old instruments
					// [I1] and form instruments [I2] are sent as [I1 deleted, I2].
					newAcquisition.getDocumentations().addAll(0, acquisition.getDocumentations());

					for (RelatedParty relatedParty: acquisition.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}
					newAcquisition.getRelatedParties().addAll(0, acquisition.getRelatedParties());

					for (Capability capability: acquisition.getCapabilities()) {
						capability.setDeleted(true);
					}
					newAcquisition.getCapabilities().addAll(0, acquisition.getCapabilities());

					for (Instrument instrument: acquisition.getInstruments()) {
						instrument.setDeleted(true);
					}
					newAcquisition.getInstruments().addAll(0, acquisition.getInstruments());

					for (Platform platform: acquisition.getPlatforms()) {
						platform.setDeleted(true);
					}
					newAcquisition.getPlatforms().addAll(0, acquisition.getPlatforms());

					for (Operation operation: acquisition.getOperations()) {
						operation.setDeleted(true);
					}
					newAcquisition.getOperations().addAll(0, acquisition.getOperations());

					for (Tuple<Platform, Instrument> platformInstrumentPair: acquisition.getPlatformInstrumentPairs()) {
						platformInstrumentPair.setDeleted(true);
					}
					newAcquisition.getPlatformInstrumentPairs().addAll(0, acquisition.getPlatformInstrumentPairs());

					for (Tuple<Instrument, OperationalMode> instrumentOperationModePair: acquisition.getInstrumentOperationalModePairs()) {
						instrumentOperationModePair.setDeleted(true);
					}
					newAcquisition.getInstrumentOperationalModePairs().addAll(0, acquisition.getInstrumentOperationalModePairs());
					
			    	// The overlay goes up only after the lists are prepared, just before the
			    	// request is sent.
			    	final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>"); 
			    	acquisitionForm.addStyleName("loading-big");
			    	acquisitionForm.add(loadingWheel);
					
					dataEntryService.updateAcquisition(newAcquisition, true, new AsyncCallback<Acquisition>() {

						public void onFailure(Throwable caught) {
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							errorLabel.setText("System error updating the Acquisition entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Acquisition acquisition) {

							// The first entry with the same id is removed. The break ends the loop
							// right after the removal, so the loop never steps over the changed
							// list.
							for (Acquisition acquisitionItem : UserEntrypoint.acquisitions) {
								if (acquisitionItem.getId().equals(acquisition.getId())) {
									UserEntrypoint.acquisitions.remove(acquisitionItem);
									break;
								}
							}
							
							// The updated entry goes back in using the same case-insensitive id
							// sort as a new save.
							List<Acquisition> acquisitions = new ArrayList<Acquisition>();
							acquisitions.addAll(UserEntrypoint.acquisitions);
							acquisitions.add(acquisition);
					    	Collections.sort(acquisitions, new Comparator<Acquisition>() {

								@Override
								public int compare(Acquisition o1, Acquisition o2) {
									return o1.getId().toLowerCase().compareTo(o2.getId().toLowerCase());
								}
							});
					    	UserEntrypoint.acquisitions.clear();
					    	UserEntrypoint.acquisitions.addAll(acquisitions);
							
							// Stop loading image
							acquisitionForm.removeStyleName("loading-big");
							acquisitionForm.remove(loadingWheel);
							
							// The outer field has to be qualified because the callback parameter
							// shadows it. It takes the copy without deleted items, so a later Save
							// Changes marks only these items as deleted.
							AcquisitionForm.this.acquisition = savedAcquisition;
							successLabel.setText("Acquisition entry was updated successfully");
							successLabel.setVisible(true);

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

				// Reverts the form to the acquisition field, which holds the last loaded or saved entry.
				loadAcquisitionForm(acquisition);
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

				// A new modal is built on each click. Its static backdrop keeps a click outside it
				// from closing it.
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
				deleteConfirmationPopup.setTitle("Delete Confirmation");

				final HTML message = new HTML("Are you sure you want to delete this entry?");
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
						// After hiding, the modal is detached, so repeated clicks do not pile up
						// hidden modals in the page.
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
				    	acquisitionForm.addStyleName("loading-big");
				    	acquisitionForm.add(loadingWheel);
						
						// The loaded entry itself is sent back flagged as deleted through
						// updateAcquisition, with true.
						acquisition.setDeleted(true);
						// Refresh the last modification date of the entry being deleted
						acquisition.getIdentifier().setLastModificationDate(new Date());
						dataEntryService.updateAcquisition(acquisition, true, new AsyncCallback<Acquisition>() {

							public void onFailure(Throwable caught) {

								// Stop loading image
								acquisitionForm.removeStyleName("loading-big");
								acquisitionForm.remove(loadingWheel);
								
								errorLabel.setText("System error deleting the Acquisition entry");
								errorLabel.setVisible(true);
							}

							@Override
							public void onSuccess(Acquisition acquisition) {

								// Stop loading image
								acquisitionForm.removeStyleName("loading-big");
								acquisitionForm.remove(loadingWheel);
								
								// Only the matching entry is removed from the shared list. The
								// remaining order is already sorted, so no re-sort is needed.
								for (Acquisition acquisitionItem : UserEntrypoint.acquisitions) {
									if (acquisitionItem.getId().equals(acquisition.getId())) {
										UserEntrypoint.acquisitions.remove(acquisitionItem);
										break;
									}
								}
								
								successLabel.setText("Acquisition entry was deleted successfully");
								successLabel.setVisible(true);
								
								// The right column now shows only the success alert, which takes
								// this form off the page after the delete.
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

		// A null id means a new entry. Otherwise the entry is fetched asynchronously, and the edit
		// buttons are added once the fields are filled.
		if (id == null) {
			acquisitionFormLabel.setText("Create a new Acquisition entry");
			acquisitionForm.add(newEntryButtonBar);
		} else {

			// If loading fails, the update bar is never added, so the form shows only the error
			// alert and no actions.
			dataAccessService.getAcquisition(id, new AsyncCallback<Acquisition>() {

				@Override
				public void onSuccess(Acquisition acquisition) {
					loadAcquisitionForm(acquisition);
					acquisitionForm.add(updateEntryButtonBar);
				}

				public void onFailure(Throwable caught) {

					errorLabel.setText("System error getting the Acquisition entry");
					errorLabel.setVisible(true);
				}
			});

			// The heading is set right away, before the entry arrives.
			acquisitionFormLabel.setText("Edit/Delete the existing Acquisition entry");
		}
	}

	@Override
	public Widget asWidget() {
		return acquisitionForm;
	}

	/**
	 * Used by the new-entry Cancel. Hides both section alerts and resets the description, the
	 * licence sentinel and every child field set.
	 */
	private void clear() {

		acquisitionInfoErrorLabel.setVisible(false);
		atLeastOneInstrumentErrorLabel.setVisible(false);
		
		description.setValue("");
		licenceListBox.setSelectedValue("noneSelected");
		identifier.clear();
		citations.clear();
		capabilities.clear();
		output.clear();
		platforms.clear();
		instruments.clear();
		operations.clear();
		platformInstrumentPairs.clear();
		instrumentOperationalModePairs.clear();
		relatedParties.clear();
	}

	/**
	 * Hides the section alerts and keeps the given entry as the acquisition field. That object is
	 * what Cancel Changes reloads and what Save Changes and Delete act on, so its reference
	 * matters as well as its values.
	 */
	private void loadAcquisitionForm(Acquisition acquisition) {

		acquisitionInfoErrorLabel.setVisible(false);
		atLeastOneInstrumentErrorLabel.setVisible(false);
		this.acquisition = acquisition;
		
		description.setValue(acquisition.getDescription());
		// A missing licence resets the list box to none selected.
		if (acquisition.getLicence() != null) {
			licenceListBox.setSelectedValue(acquisition.getLicence().getId());
		} else {
			licenceListBox.setSelectedValue("noneSelected");
		}

		identifier.loadIdentifierFields(acquisition.getIdentifier());
		citations.loadCitationFieldSet(acquisition.getDocumentations());
		capabilities.loadCapabilities(acquisition.getCapabilities());
		output.loadOutputFields(acquisition.getOutput());
		platforms.loadPlatforms(acquisition.getPlatforms());
		instruments.loadInstruments(acquisition.getInstruments());
		operations.loadOperations(acquisition.getOperations());
		platformInstrumentPairs.loadPlatformInstruments(acquisition.getPlatformInstrumentPairs());
		instrumentOperationalModePairs.loadOperationalModeFieldSet(acquisition.getInstrumentOperationalModePairs());
		relatedParties.loadRelatedPartyInfoFields(acquisition.getRelatedParties());

	}

	/**
	 * Builds a fresh Acquisition from the current widget values on each call, so two calls return
	 * two separate objects. The edit handlers rely on this. The id comes from the constructor when
	 * editing, otherwise from the identifier field set with the "acquisition" prefix.
	 */
	public Acquisition getAcquisition() {

		Acquisition acquisition = new Acquisition();
		if (id != null) {
			acquisition.setId(id);
		} else {
			acquisition.setId(identifier.getId("acquisition"));
		}
		// Blank descriptions become null and others are trimmed. For example, "  x " gives "x" and
		// "   " gives null.
		acquisition.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		// A licence is set only when a real option is chosen. It is rebuilt from the selected
		// value and its shown text, so the Vocabulary carries both id and name.
		if (!licenceListBox.getValue().equals("noneSelected")) {
			int index = licenceListBox.getSelectedIndex();
			Vocabulary licence = new Vocabulary();
			licence.setId(licenceListBox.getValue());
			licence.setName(licenceListBox.getItemText(index));
			acquisition.setLicence(licence);
		}

		acquisition.setIdentifier(identifier.getIdentifier());
		acquisition.setDocumentations(citations.getCitations());
		acquisition.setRelatedParties(relatedParties.getRelatedParties());
		acquisition.setCapabilities(capabilities.getCapabilities());
		acquisition.setOutput(output.getOutput());
		acquisition.setPlatforms(platforms.getPlatforms());
		acquisition.setInstruments(instruments.getInstruments());
		acquisition.setOperations(operations.getOperations());
		acquisition.setPlatformInstrumentPairs(platformInstrumentPairs.getPlatformInstrumentPairs());
		acquisition.setInstrumentOperationalModePairs(instrumentOperationalModePairs.getInstrumentOperationalModePairs());

		return acquisition;
	}

	/**
	 * Works in two passes. First it expands every failing section, so all problems show at once
	 * instead of only the first. Then it returns false if any check fails. The checks are a null
	 * identifier, no instruments, and invalid capabilities, instrument–mode pairs,
	 * platform–instrument pairs, related parties or citations.
	 */
	private boolean isValid(Acquisition acquisition) {

		acquisitionInfoErrorLabel.setVisible(false);
		atLeastOneInstrumentErrorLabel.setVisible(false);
		
		if (acquisition.getIdentifier() == null) {
			identifier.expandInvalid();
		}
		if (citations.hasInvalid()) {
			citations.expandInvalid();
		}
		
		// For example, with an identifier present and zero instruments, this shows the alert and
		// opens the instrument section, and the method returns false.
		if (acquisition.getInstruments().size() == 0) {
			atLeastOneInstrumentErrorLabel.setText("At least one instrument is required");
			atLeastOneInstrumentErrorLabel.setVisible(true);
			instruments.expand();
		}
		
		if (instrumentOperationalModePairs.hasInvalid()) {
			instrumentOperationalModePairs.expandInvalid();
		}
		if (platformInstrumentPairs.hasInvalid()) {
			platformInstrumentPairs.expandInvalid();
		}		
		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}		
		if (capabilities.hasInvalid()) {
			capabilities.expandInvalid();
		}

		if (acquisition.getIdentifier() == null 
				|| acquisition.getInstruments().size() == 0
				|| capabilities.hasInvalid()
				|| instrumentOperationalModePairs.hasInvalid()
				|| platformInstrumentPairs.hasInvalid()
				|| relatedParties.hasInvalid()
				|| citations.hasInvalid()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Shows the entry's template text in a modal. Save XML posts it together with a hidden file
	 * name; Close only hides and detaches the modal.
	 */
	private void displayXMLWindow(final Acquisition acquisition) {
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Acquisition XML");

		final TextArea template = new TextArea();
		template.setName("template");
		template.setValue(acquisition.getTemplate());

		final TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// For example, namespace "ns" and local id "a1" give "ns-a1-Acquisition.xml".
		fileName.setValue(acquisition.getIdentifier().getNamespace() + "-" + acquisition.getIdentifier().getLocalId() + "-Acquisition.xml");
		fileName.setVisible(false);

		final Form form = new Form();
		// The fields are posted under the names "template" and "fileName" as multipart form data
		// to the "xml" path under the module base URL. The reply opens in a new window, so this
		// page stays loaded.
		form.setAction(GWT.getModuleBaseURL() + "xml");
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

		deleteConfirmationPopup.show();
	}
}
