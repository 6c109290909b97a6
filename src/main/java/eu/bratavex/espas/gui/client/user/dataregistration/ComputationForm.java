/*
 * Builds a GWT form for creating, previewing as XML, updating and deleting one Computation entry.
 * After a save the server reports Valid, a successful update or a successful delete, it keeps the
 * shared UserEntrypoint.computations list and the owning DataEntryForm in step. The constructor
 * assembles the field sets and picks a button bar. With no id it shows View XML, Save and Cancel.
 * With an id it fetches the stored entry, fills the fields through loadComputationForm, and shows
 * View XML, Save Changes, Cancel Changes and Delete. Every save or preview reads the widgets into
 * a new Computation with getComputation, checks it with isValid, and only then calls the data
 * entry service behind a loading overlay. The computation field holds the last loaded or sent
 * entry, which Cancel Changes reloads and Save Changes and Delete build on.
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
import eu.bratavex.espas.gui.shared.Algorithm;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Source;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Exposes only its root panel through asWidget. Callers pass the stored entry id, or null for a
 * new entry, and the DataEntryForm whose listing and right column this form refreshes.
 */
public class ComputationForm implements IsWidget {

	/**
	 * Set by loadComputationForm, by either View XML or Save in create mode before validation, and
	 * by a successful Save Changes. Cancel Changes reloads from it, Save Changes flags its child
	 * items deleted, and Delete sends it with its own deleted flag set.
	 */
	private Computation computation;
	/**
	 * Root panel returned by asWidget. The alerts, title, sections and the current button bar are
	 * added to it in constructor order, and loading overlays are added to and removed from it.
	 */
	private FlowPanel computationForm = new FlowPanel();
	private Label computationFormLabel = new Label();
	/**
	 * Only one of the two bars is attached at a time; a successful Save swaps newEntryButtonBar
	 * for updateEntryButtonBar.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();
	/**
	 * Form-wide alerts. Each main button handler hides both before acting, so a message from an
	 * earlier action does not linger beside a new one.
	 */
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();
	
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);
	
	private IdentifierFieldSet identifier = new IdentifierFieldSet();
	private AccordionGroup computationInfoAccordion = new AccordionGroup();
	private FlowPanel computationInfoFormPanel = new FlowPanel();
	/**
	 * Alert inside the Computation Info section. isValid shows it when a required field is
	 * missing, and editing the name or changing the type hides it again.
	 */
	private Alert computationInfoErrorLabel = new Alert();
	private Form computationInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	/**
	 * Kept as a field so isValid can mark its control group as ERROR and the name change handler
	 * can reset it to NONE.
	 */
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", nameTextBox);
	private TextBox computationVersionTextBox = new TextBox();
	private TextArea description = new TextArea();
	private ListBox computationTypeListBox = new ListBox();
	/**
	 * Kept as a field for the same ERROR and NONE marking as the name field set.
	 */
	private FormFieldSet computationTypeFieldSet = new FormFieldSet("Computation type (*)",computationTypeListBox);
	private ListBox licenceListBox = new ListBox();
	
	private CapabilitiesFieldSet capabilities = new CapabilitiesFieldSet();
	private OutputFieldSet output = new OutputFieldSet();
	private InputFieldSet inputs = new InputFieldSet();
	private CitationFieldSet citationsDocumentation = new CitationFieldSet("computation");
	private ComputationKindFieldSet computationKind = new ComputationKindFieldSet("computation");
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("computation", false);
	/**
	 * Id of the stored entry being edited, or null for a new entry. getComputation prefers it over
	 * the id built by the identifier field set.
	 */
	private String id;
	private DataEntryForm dataEntryForm;
	
	public ComputationForm(String id, DataEntryForm def) {
		this.id = id;
		this.dataEntryForm = def;
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		computationForm.add(errorLabel);
		
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		computationForm.add(successLabel);
		
		computationFormLabel.addStyleName("subTitleLabel");
		computationForm.add(computationFormLabel);
		
		// The section starts open, so its icon begins as ANGLE_UP; the show and hide handlers
		// below flip the icon each time it opens or closes.
		computationInfoAccordion.add(computationInfoFormPanel);
		computationInfoAccordion.setHeading("Computation Info");
		computationInfoAccordion.setDefaultOpen(true);
		computationInfoAccordion.setIcon(IconType.ANGLE_UP);
		
		computationInfoAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				computationInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		
		computationInfoAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				computationInfoAccordion.setIcon(IconType.ANGLE_DOWN);
				
			}
		});
		
		computationInfoErrorLabel.setType(AlertType.ERROR);
		computationInfoErrorLabel.setClose(false);
		computationInfoErrorLabel.setVisible(false);
		computationInfoFormPanel.add(computationInfoErrorLabel);
		computationInfoFormPanel.add(computationInfoForm);
		computationInfoForm.setType(FormType.HORIZONTAL);
		
		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Editing the name clears the required-field alert and the error marking that isValid set
		// on this field.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				computationInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		
		computationInfoForm.add(nameFieldSet);
		
		computationVersionTextBox.setAlternateSize(AlternateSize.XLARGE);
		computationInfoForm.add(new FormFieldSet("Computation Version", computationVersionTextBox));

		description.setAlternateSize(AlternateSize.XLARGE);
		computationInfoForm.add(new FormFieldSet("Description", description));
		
		
		// The value noneSelected stands for no choice. getComputation and isValid compare against
		// it, and clear resets both list boxes to it.
		computationTypeListBox.addItem("-- none selected --", "noneSelected");
		// Options are read from UserEntrypoint.computationTypes once, in its order, while the form
		// is built; later changes to that list do not reach this list box.
		for (Vocabulary computationType : UserEntrypoint.computationTypes) {
			computationTypeListBox.addItem(computationType.getName(), computationType.getId());
		}
		computationTypeListBox.setAlternateSize(AlternateSize.XLARGE);
		computationTypeListBox.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				computationInfoErrorLabel.setVisible(false);
				computationTypeFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		computationInfoForm.add(computationTypeFieldSet);
		
		licenceListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary licence : UserEntrypoint.licences) {
			licenceListBox.addItem(licence.getName(), licence.getId());
		}
		licenceListBox.setAlternateSize(AlternateSize.XLARGE);
		computationInfoForm.add(new FormFieldSet("Licence", licenceListBox));
		
		citationsDocumentation.changeHeading("Citation Info - Documentation");
		
		// Sections appear on screen in the order of these add calls. The button bar is added after
		// them at the end of the constructor, so it sits below every section.
		computationForm.add(identifier.asWidget());
		computationForm.add(computationInfoAccordion);
		computationForm.add(capabilities.asWidget());
		computationForm.add(output.asWidget());
		computationForm.add(inputs.asWidget());
		computationForm.add(computationKind.asWidget());
		computationForm.add(relatedParties.asWidget());
		computationForm.add(citationsDocumentation.asWidget());
		
		// BUTTONS
		
		// Insert Button Bar
		
		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// The snapshot is assigned before isValid runs, so even one that fails validation
				// replaces the computation field.
				computation = getComputation();
				if (isValid(computation)) {
					// Overlay drawn over the form while the request runs. Both callbacks remove it
					// and the loading-big style so the form can be used again.
					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					computationForm.addStyleName("loading-big");
					computationForm.add(loadingWheel);
					
					// Same service call as Save but with false as the second argument. The
					// returned entry supplies the validity status and the template that
					// displayXMLWindow shows.
					dataEntryService.saveComputation(computation, false, new AsyncCallback<Computation>() {
						
						@Override
						public void onSuccess(Computation computation) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							// Only a Valid result opens the XML window. An Invalid identifier is
							// passed to sameIdForceInvalid and that section is expanded. Any other
							// status only removes the overlay, with no message.
							if (computation.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(computation);
							}
							else if (computation.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Computation");
								identifier.expandInvalid();
							}
						}
						
						@Override
						public void onFailure(Throwable caught) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Computation XML");
							errorLabel.setVisible(true);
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
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				computation = getComputation();
				if (isValid(computation)) {
					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					computationForm.addStyleName("loading-big");
					computationForm.add(loadingWheel);
					
					// Called with true as the second argument. On a Valid result, the entry
					// returned by the server, not the sent snapshot, joins the shared list.
					dataEntryService.saveComputation(computation, true, new AsyncCallback<Computation>() {
						
						@Override
						public void onSuccess(Computation computation) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							
							if (computation.getValidityStatus().equals(ValidityStatus.Valid)) {
								// The list is copied, extended and sorted rather than appended to,
								// so it stays ordered by name with case ignored. For example,
								// alpha and Beta sort as alpha, Beta, where a plain compareTo
								// would put Beta first because upper-case letters sort before
								// lower-case ones.
								List<Computation> computations = new ArrayList<Computation>();
								computations.addAll(UserEntrypoint.computations);
								computations.add(computation);
								Collections.sort(computations, new Comparator<Computation>() {

									@Override
									public int compare(Computation o1, Computation o2) {
										return o1.getName().toLowerCase()
												.compareTo(o2.getName().toLowerCase());
									}
								});
								// Cleared and refilled in place, so the list object held by
								// UserEntrypoint keeps its identity for any code that reads it.
								UserEntrypoint.computations.clear();
								UserEntrypoint.computations.addAll(computations);
								successLabel.setText("Computation entry was saved successfully");
								successLabel.setVisible(true);
								// Refreshes the DataEntryForm listing, then swaps to the update
								// bar so the new entry can be edited or deleted without reopening
								// it.
								ComputationForm.this.dataEntryForm.updateDataProviderEntries();
								computationForm.remove(newEntryButtonBar);
								computationForm.add(updateEntryButtonBar);
							}
							else if (computation.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Computation");
								identifier.expandInvalid();
							}
						}
						
						@Override
						public void onFailure(Throwable caught) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							errorLabel.setText("System error saving the Computation entry");
							errorLabel.setVisible(true);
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
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// Empties the fields. The computation field and the new-entry bar stay as they
				// are.
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);
		
		// Update Button Bar
		
		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// Unlike the create-mode preview, this snapshot stays local and the computation
				// field is left untouched, so Cancel Changes still reverts to the loaded entry.
				Computation newComputation = getComputation();
				if (isValid(newComputation)) {
					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					computationForm.addStyleName("loading-big");
					computationForm.add(loadingWheel);
					
					// Sent with false as the second argument. The result is shown without checking
					// its validity status.
					dataEntryService.updateComputation(newComputation, false, new AsyncCallback<Computation>() {
						
						@Override
						public void onSuccess(Computation computation) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							displayXMLWindow(computation);
						}
						
						@Override
						public void onFailure(Throwable caught) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Computation XML");
							errorLabel.setVisible(true);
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
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				Computation newComputation = getComputation();
				if (isValid(newComputation)) {
					// The form as sent, without the deleted copies, becomes the stored entry on success.
					final Computation savedComputation = getComputation();
					// take care of the deleted citations
					for (Citation citation : computation.getDocumentations()) {
						// These are the items of the last loaded or saved entry held in the
						// computation field; they are flagged in place, so that object keeps the
						// flags after the request.
						citation.setDeleted(true);
					}
					// Stored copies are inserted at the front of each new list, so the request
					// carries both the old items to drop and the current form items. For example,
					// 2 stored citations and 3 in the form send a list of 5, whose first 2 are
					// flagged deleted.
					newComputation.getDocumentations().addAll(0, computation.getDocumentations());
					// take care of the deleted related parties
					for (RelatedParty relatedParty : computation.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}
					newComputation.getRelatedParties().addAll(0, computation.getRelatedParties());
					// take care of the deleted capabilities
					for (Capability capability : computation.getCapabilities()) {
						capability.setDeleted(true);
					}
					newComputation.getCapabilities().addAll(0, computation.getCapabilities());
					// take care of the deleted inputs
					for (Source input : computation.getInputs()) {
						input.setDeleted(true);
					}
					newComputation.getInputs().addAll(0, computation.getInputs());
					// take care of the deleted algorithms
					for (Algorithm algorithm : computation.getAlgorithms()) {
						algorithm.setDeleted(true);
					}
					newComputation.getAlgorithms().addAll(0, computation.getAlgorithms());
					// take care of the deleted softwares
					for (Citation software : computation.getSoftwares()) {
						software.setDeleted(true);
					}
					newComputation.getSoftwares().addAll(0, computation.getSoftwares());
					// add loader wheel
					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					computationForm.addStyleName("loading-big");
					computationForm.add(loadingWheel);
					
					// Sent with true as the second argument. Unlike Save, the reply replaces the
					// matching entry in the shared list without a validity check.
					dataEntryService.updateComputation(newComputation, true, new AsyncCallback<Computation>() {
						
						@Override
						public void onSuccess(Computation computation) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							
							// Removes the first entry with the same id before the returned one is
							// added. The break ends the loop right after remove, because advancing
							// a for-each over a list just changed would throw
							// ConcurrentModificationException for fail-fast lists such as
							// ArrayList.
							for (Computation computationItem : UserEntrypoint.computations) {
								if (computationItem.getId().equals(computation.getId())) {
									UserEntrypoint.computations.remove(computationItem);
									break;
								}
							}
							// Rebuilt and sorted by lower-cased name in the same way as after
							// Save, so the updated entry lands in its place if its name changed.
							List<Computation> computations = new ArrayList<Computation>();
							computations.addAll(UserEntrypoint.computations);
							computations.add(computation);
							Collections.sort(computations, new Comparator<Computation>() {

								@Override
								public int compare(Computation o1, Computation o2) {
									return o1.getName().toLowerCase()
											.compareTo(o2.getName().toLowerCase());
								}
							});
							UserEntrypoint.computations.clear();
							UserEntrypoint.computations.addAll(computations);
							successLabel.setText("Computation entry was updated successfully");
							successLabel.setVisible(true);
							// The form copy without deleted items becomes the new baseline, so the
							// next Save Changes flags these items rather than the older ones
							// already replaced.
							ComputationForm.this.computation = savedComputation;
							ComputationForm.this.dataEntryForm.updateDataProviderEntries();
						}
						
						@Override
						public void onFailure(Throwable caught) {
							computationForm.removeStyleName("loading-big");
							computationForm.remove(loadingWheel);
							errorLabel.setText("System error updating the Computation entry");
							errorLabel.setVisible(true);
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
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// Refills every field from the computation field, discarding unsaved edits.
				loadComputationForm(computation);
			}
		});
		updateEntryButtonBar.add(cancelEdit);
		
		Button delete = new Button("Delete");
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		delete.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// A new Modal is built on each click. Both of its buttons hide it and detach it,
				// so it does not stay attached to the page.
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
		        deleteConfirmationPopup.setAnimation(true);
		        // A static backdrop keeps the dialog open on clicks outside it, so only its own
		        // buttons close it.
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

					@Override
					public void onClick(ClickEvent event) {
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
					}
		        });
		        actionButtons.add(no);
		        Button yes = new Button("Yes, delete it");
		        yes.setType(ButtonType.PRIMARY);
		        yes.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
						// add a loader
						final HTML loadingWheel = new HTML(
								"<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
						computationForm.addStyleName("loading-big");
						computationForm.add(loadingWheel);
						// do delete
						computation.setDeleted(true);
						computation.getIdentifier().setLastModificationDate(new Date());
						dataEntryService.updateComputation(computation, true,
								new AsyncCallback<Computation>() {

									@Override
									public void onSuccess(Computation computation) {
										// Same single removal by id as in Save Changes. No re-sort
										// is needed, because removing an item keeps the rest in
										// order.
										for (Computation computationItem : UserEntrypoint.computations) {
											if (computationItem.getId().equals(computation.getId())) {
												UserEntrypoint.computations.remove(computationItem);
												break;
											}
										}
										computationForm.removeStyleName("loading-big");
										computationForm.remove(loadingWheel);
										successLabel.setText("Computation entry was deleted successfully");
										successLabel.setVisible(true);
										// Emptying the right column removes this form from view.
										// Adding successLabel to that column detaches it from the
										// form panel, since a GWT widget has one parent, so the
										// message stays visible after the form is gone.
										dataEntryForm.getRightColumn().clear();
										dataEntryForm.getRightColumn().add(successLabel);
										dataEntryForm.updateDataProviderEntries();
									}

									@Override
									public void onFailure(Throwable caught) {
										computationForm.removeStyleName("loading-big");
										computationForm.remove(loadingWheel);
										errorLabel.setText("System error deleting the Computation entry");
										errorLabel.setVisible(true);
									}
								});
						
					}
		        });
		        actionButtons.add(yes);
		        deleteConfirmationPopup.show();
			}
		});
		updateEntryButtonBar.add(delete);
		
		// Display the correct button bar and fill the fields if needed
		if (id == null) {
			// With no id, the form starts blank in create mode.
			computationFormLabel.setText("Create a new Computation entry");
			computationForm.add(newEntryButtonBar);
		}
		else {
			// The update bar is added below at once, before the fetch returns. The fields fill in
			// from onSuccess, and on failure the bar is removed so none of its buttons act on an
			// entry that never loaded.
			dataAccessService.getComputation(id, new AsyncCallback<Computation>() {
				
				@Override
				public void onSuccess(Computation computation) {
					loadComputationForm(computation);
				}
				
				@Override
				public void onFailure(Throwable caught) {
					errorLabel.setText("System error getting the Computation entry");
					errorLabel.setVisible(true);
					computationForm.remove(updateEntryButtonBar);
				}
			});
			
			computationFormLabel.setText("Edit/Delete the existing Computation entry");
			computationForm.add(updateEntryButtonBar);
		}
	}
	
	@Override
	public Widget asWidget() {
		return computationForm;
	}
	
	/**
	 * Resets every text field, list box and section to empty or none selected. It leaves the
	 * computation field, the button bar and any ERROR marking on the name and type field sets as
	 * they are.
	 */
	public void clear() {
		computationInfoErrorLabel.setVisible(false);
		nameTextBox.setValue("");
		computationVersionTextBox.setValue("");
		description.setValue("");
		computationTypeListBox.setSelectedValue("noneSelected");
		licenceListBox.setSelectedValue("noneSelected");
		identifier.clear();
		citationsDocumentation.clear();
		capabilities.clear();
		output.clear();
		inputs.clear();
		computationKind.clear();
		relatedParties.clear();
	}
	
	/**
	 * Sets the computation field first, then copies each value into its widget and passes each
	 * child list to its field set's loader. Cancel Changes relies on this to revert edits.
	 */
	private void loadComputationForm(Computation computation) {
		computationInfoErrorLabel.setVisible(false);
		this.computation = computation;
		nameTextBox.setValue(computation.getName());
		computationVersionTextBox.setValue(computation.getComputationVersion());
		description.setValue(computation.getDescription());
		// When the stored type is null, the list box selection is left as it was. A null licence
		// resets its list box to none selected.
		if (computation.getComputationType() != null) {
			computationTypeListBox.setSelectedValue(computation.getComputationType().getId());
		}
		if (computation.getLicence() != null) {
			licenceListBox.setSelectedValue(computation.getLicence().getId());
		} else {
			licenceListBox.setSelectedValue("noneSelected");
		}
		identifier.loadIdentifierFields(computation.getIdentifier());
		citationsDocumentation.loadCitationFieldSet(computation.getDocumentations());
		relatedParties.loadRelatedPartyInfoFields(computation.getRelatedParties());
		capabilities.loadCapabilities(computation.getCapabilities());
		output.loadOutputFields(computation.getOutput());
		inputs.loadInputFieldSet(computation.getInputs());
		computationKind.loadComputationKind(computation.getComputationKind(),
				computation.getAlgorithms(), computation.getSoftwares());
	}
	
	/**
	 * Reads the widgets into a new Computation object on every call. Blank text becomes null after
	 * trimming: for example, "  v2 " gives v2 and "   " gives null.
	 */
	public Computation getComputation() {
		Computation computation = new Computation();
		// The constructor id wins. A new entry takes the id from identifier.getId with the
		// argument computation.
		if (id != null) {
			computation.setId(id);
		}
		else {
			computation.setId(identifier.getId("computation"));
		}
		computation.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		computation.setComputationVersion(computationVersionTextBox.getValue().trim().equals("") ? null : computationVersionTextBox.getValue().trim());
		computation.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		// The Vocabulary is rebuilt from the selected option, with its id from the option value
		// and its name from the visible text. The field is left unset when noneSelected is chosen.
		if (!computationTypeListBox.getValue().equals("noneSelected")) {
			int index = computationTypeListBox.getSelectedIndex();
			Vocabulary computationType = new Vocabulary();
			computationType.setId(computationTypeListBox.getValue());
			computationType.setName(computationTypeListBox.getItemText(index));
			computation.setComputationType(computationType);
		}
		if (!licenceListBox.getValue().equals("noneSelected")) {
			int index = licenceListBox.getSelectedIndex();
			Vocabulary licence = new Vocabulary();
			licence.setId(licenceListBox.getValue());
			licence.setName(licenceListBox.getItemText(index));
			computation.setLicence(licence);
		}
		computation.setIdentifier(identifier.getIdentifier());
		computation.setDocumentations(citationsDocumentation.getCitations());
		computation.setCapabilities(capabilities.getCapabilities());
		computation.setOutput(output.getOutput());
		computation.setInputs(inputs.getInputs());
		// getComputationKind returns a triple of kind, algorithms and softwares, read here through
		// getFirst, getSecond and getThird.
		computation.setComputationKind(computationKind.getComputationKind().getFirst());
		computation.setAlgorithms(computationKind.getComputationKind().getSecond());
		computation.setSoftwares(computationKind.getComputationKind().getThird());
		computation.setRelatedParties(relatedParties.getRelatedParties());
		
		return computation;
	}
	
	/**
	 * Runs every check and expands each failing section before deciding, so all problems show at
	 * once rather than only the first. The final condition repeats the same checks to give the
	 * result. The argument supplies only the identifier; the name and type are read from the
	 * widgets again.
	 */
	private boolean isValid(Computation computation) {
		computationInfoErrorLabel.setVisible(false);
		
		// A null identifier counts as a failure and opens that section.
		if (computation.getIdentifier() == null) {
			identifier.expandInvalid();
		}
		
		if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")
				|| computationTypeListBox.getValue().equals("noneSelected")) {
			computationInfoErrorLabel.setText("All asterisk (*) fields are required");
			computationInfoErrorLabel.setVisible(true);
			if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")) {
				nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (computationTypeListBox.getValue().equals("noneSelected")) {
				computationTypeFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			// Opens the Computation Info section in case it was collapsed, so the fields marked as
			// errors are in view.
			computationInfoAccordion.show();
		}
		
		if (citationsDocumentation.hasInvalid()) {
			citationsDocumentation.expandInvalid();
		}
		
		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}
		
		if (capabilities.hasInvalid()) {
			capabilities.expandInvalid();
		}
		
		if (!computationKind.isValid()) {
			computationKind.expandInvalid();
		}
		
		if (computation.getIdentifier() != null && nameTextBox.getValue() != null
				&& !nameTextBox.getValue().trim().equals("")
				&& !computationTypeListBox.getValue().equals("noneSelected")
				&& !citationsDocumentation.hasInvalid() 
				&& !relatedParties.hasInvalid()
				&& !capabilities.hasInvalid()
				&& computationKind.isValid()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Shows the returned template in a modal whose form can post it, with a file name, to the
	 * module's xml endpoint.
	 */
	private void displayXMLWindow(Computation computation) {
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
        deleteConfirmationPopup.setAnimation(true);
        deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
        deleteConfirmationPopup.setTitle("Computation XML");
        final TextArea template = new TextArea();
        template.setName("template");
        template.setValue(computation.getTemplate());
        final TextBox fileName = new TextBox();
        fileName.setName("fileName");
        // For example, namespace ns1 and local id c42 give ns1-c42-Computation.xml. The box is
        // hidden but remains a form field, so its value is still submitted.
        fileName.setValue(computation.getIdentifier().getNamespace() + "-" + computation.getIdentifier().getLocalId() + "-Computation.xml");
        fileName.setVisible(false);
        final Form form = new Form();
        // A multipart POST to GWT.getModuleBaseURL() followed by xml, opened in a new browsing
        // context through target _blank. The request carries the fields named template and
        // fileName.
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

			@Override
			public void onClick(ClickEvent event) {
				deleteConfirmationPopup.hide();
				deleteConfirmationPopup.removeFromParent();
			}
        });
        actionButtons.add(no);
        Button yes = new Button("Save XML");
        yes.setType(ButtonType.PRIMARY);
        yes.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Submitting leaves the modal open; only Close hides and detaches it.
				form.submit();
			}
        });
        actionButtons.add(yes);
        deleteConfirmationPopup.show();
	}

}
