/*
 * Builds the GWT client panel that creates, edits, shows as XML and deletes one composite process
 * entry. The constructor lays out the info section and the field sets. It also wires two button
 * bars: the new-entry bar when no id is given, and the edit bar once the entry with the given id
 * has been fetched. The View XML and save actions first turn the widgets into a fresh
 * CompositeProcess with getCompositeProcess and check it with isValid. They then call the data
 * entry service behind a loading overlay and report through the shared alerts. The
 * compositeProcess field holds the entry last loaded or sent, and Cancel Changes, Save Changes and
 * Delete all work from it.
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
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.Date;

/**
 * Exposes the whole form through asWidget so a parent can place it. The parent DataEntryForm is
 * called back to refresh its entry list after each successful save, update or delete.
 */
public class CompositeProcessForm implements IsWidget {

	// start CompositeProcess form
	private CompositeProcess compositeProcess;

	// start CompositeProcess form objects
	private FlowPanel compositeProcessForm = new FlowPanel();
	/**
	 * Subtitle whose text tells which mode the form opened in; set at the end of the constructor.
	 */
	private Label compositeProcessFormLabel = new Label();
	/**
	 * Holds View XML, Save and Cancel. It is shown for a form opened without an id and is swapped
	 * for the edit bar after the first save that returns Valid.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	/**
	 * Holds View XML, Save Changes, Cancel Changes and Delete. It is added only once an entry has
	 * been loaded or saved, since its handlers read the compositeProcess field.
	 */
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();

	/**
	 * Shared by every action: each click hides both alerts before doing its work, and a failed
	 * service call shows its message here.
	 */
	private Alert errorLabel = new Alert();
	/**
	 * Shared success alert. After a delete it is moved into the parent's right column, so it no
	 * longer sits in this form.
	 */
	private Alert successLabel = new Alert();
	// end

	// start register entry service
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	/**
	 * Carries the save and update calls; fetching an existing entry goes through dataAccessService
	 * instead.
	 */
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);

	// start CompositeProcess form objects
	private IdentifierFieldSet identifier = new IdentifierFieldSet();

	/**
	 * Collapsible section for description and licence. It starts open, and handlers set in the
	 * constructor keep its icon in step with the open state.
	 */
	private AccordionGroup compositeProcessInfoAccordion = new AccordionGroup();
	private FlowPanel compositeProcessInfoFormPanel = new FlowPanel();
	private Alert compositeProcessInfoErrorLabel = new Alert();
	private Form compositeProcessInfoForm = new Form();

	private TextArea description = new TextArea();
	/**
	 * The first item is the noneSelected sentinel. getCompositeProcess reads it as no licence, and
	 * clear and loadCompositeProcessForm select it to reset the box.
	 */
	private ListBox licenceListBox = new ListBox();

	private CapabilitiesFieldSet capabilities = new CapabilitiesFieldSet();

	private CitationFieldSet citations = new CitationFieldSet("compositeProcess");

	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("compositeProcess", false);

	/**
	 * Info and error versions of the same acquisition/computation rule. Each run of isValid shows
	 * at most one of them.
	 */
	private Alert mandatoryFieldsInfoLabel = new Alert();
	private Alert mandatoryFieldsErrorLabel = new Alert();

	/**
	 * Together, computations and acquisitions must hold at least two entries for isValid to pass.
	 */
	private ComputationFieldSet computations = new ComputationFieldSet();
	private AcquisitionFieldSet acquisitions = new AcquisitionFieldSet();

	// end

	// end

	private String id;
	/**
	 * Parent form, used to refresh its list of entries after save, update and delete, and to take
	 * over the success message after a delete.
	 */
	private DataEntryForm dataEntryForm;

	/**
	 * Pass a null id to build an empty form for a new entry; a non-null id makes the constructor
	 * fetch that entry and fill the form when it arrives. The id is also kept, and every process
	 * getCompositeProcess builds takes it as its id.
	 */
	public CompositeProcessForm(final String id, final DataEntryForm def) {

		this.id = id;
		this.dataEntryForm = def;

		// instantiate the CompositeProcess form error/success labels
		errorLabel.setType(AlertType.ERROR);
		// Both alerts start hidden and cannot be closed by the user, so only the action handlers
		// decide when they show.
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		compositeProcessForm.add(errorLabel);
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		compositeProcessForm.add(successLabel);

		// instantiate the CompositeProcess form label
		compositeProcessFormLabel.addStyleName("subTitleLabel");
		// Added after the alerts, so messages appear above the subtitle.
		compositeProcessForm.add(compositeProcessFormLabel);

		// start_CompositeProcess_info_accordion
		// instantiate the CompositeProcess info accordion
		compositeProcessInfoAccordion.add(compositeProcessInfoFormPanel);
		compositeProcessInfoAccordion.setHeading("Composite Process Info");
		compositeProcessInfoAccordion.setDefaultOpen(true);
		compositeProcessInfoAccordion.setIcon(IconType.ANGLE_UP);
		// The icon points up while the section is open and down while it is collapsed; both
		// handlers are needed to keep it in step.
		compositeProcessInfoAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(final ShowEvent showEvent) {
				compositeProcessInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		compositeProcessInfoAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(final HideEvent hideEvent) {
				compositeProcessInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		// instantiate the CompositeProcess info form error label
		compositeProcessInfoErrorLabel.setType(AlertType.ERROR);
		compositeProcessInfoErrorLabel.setClose(false);
		compositeProcessInfoErrorLabel.setVisible(false);
		compositeProcessInfoFormPanel.add(compositeProcessInfoErrorLabel);
		compositeProcessInfoFormPanel.add(compositeProcessInfoForm);
		compositeProcessInfoForm.setType(FormType.HORIZONTAL);
		// instantiate the CompositeProcess description field
		description.setAlternateSize(AlternateSize.XLARGE);
		compositeProcessInfoForm.add(new FormFieldSet("Description", new Widget[] { description }));
		// instantiate the CompositeProcess licence field
		licenceListBox.addItem("-- none selected --", "noneSelected");
		for (final Vocabulary licence : UserEntrypoint.licences) {
			// Each licence shows its name and stores its id as the value; getCompositeProcess and
			// loadCompositeProcessForm match on that id.
			licenceListBox.addItem(licence.getName(), licence.getId());
		}
		licenceListBox.setAlternateSize(AlternateSize.XLARGE);
		compositeProcessInfoForm.add(new FormFieldSet("Licence", new Widget[] { licenceListBox }));
		// end_CompositeProcess_info_accordion

		// start_CompositeProcess_mandatory_fields
		// instantiate the CompositeProcess mandatory fields info label
		mandatoryFieldsInfoLabel.setText("At least one acquisition and one computation is required, or at least 2 of one of them");
		mandatoryFieldsInfoLabel.setType(AlertType.INFO);
		mandatoryFieldsInfoLabel.setClose(false);
		// instantiate the CompositeProcess mandatory fields error label
		mandatoryFieldsErrorLabel.setText("At least one acquisition and one computation is required, or at least 2 of one of them");
		mandatoryFieldsErrorLabel.setType(AlertType.ERROR);
		mandatoryFieldsErrorLabel.setClose(false);
		// The error label starts hidden and only isValid shows it; the info label starts visible
		// as a hint.
		mandatoryFieldsErrorLabel.setVisible(false);
		// end_CompositeProcess_mandatory_fields

		// add the CompositeProcess info accordion and the mandatory labels to
		// the CompositeProcess form
		compositeProcessForm.add(identifier.asWidget());
		compositeProcessForm.add(compositeProcessInfoAccordion);
		compositeProcessForm.add(mandatoryFieldsInfoLabel);
		compositeProcessForm.add(mandatoryFieldsErrorLabel);
		compositeProcessForm.add(computations.asWidget());
		compositeProcessForm.add(acquisitions.asWidget());
		compositeProcessForm.add(capabilities.asWidget());
		compositeProcessForm.add(relatedParties.asWidget());
		compositeProcessForm.add(citations.asWidget());

		// prepare the view xml button of the new entry button bar
		final Button printNewXML = new Button("View XML");
		// View XML for an entry that has not been saved yet.
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels first
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// build the Composite Process from the form fields
				compositeProcess = getCompositeProcess();

				// validation
				if (isValid(compositeProcess)) {

					// Each click makes its own overlay. Both callbacks remove that same instance
					// along with the loading-big style, so the form is uncovered whether the call
					// succeeds or fails.
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					compositeProcessForm.addStyleName("loading-big");
					compositeProcessForm.add(loadingWheel);

					// Passes false where Save passes true. The returned process carries a validity
					// status and the template that displayXMLWindow shows.
					dataEntryService.saveCompositeProcess(compositeProcess, false, new AsyncCallback<CompositeProcess>() {
						@Override
						public void onFailure(final Throwable caught) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							errorLabel.setText("System error displaying the Composite Process XML");
							// Display the error label
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(final CompositeProcess compositeProcess) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							// Only a Valid result opens the XML window. When the returned
							// identifier is Invalid, the identifier field set is flagged through
							// sameIdForceInvalid and expanded; any other status shows nothing.
							if (compositeProcess.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(compositeProcess);
							} else if (compositeProcess.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Composite Process");
								identifier.expandInvalid();
							}

						}
					});
				}
			}
		});
		newEntryButtonBar.add(printNewXML);

		// prepare the save button of the new entry button bar
		final Button save = new Button("Save");
		// Save for a new entry; it uses the same build, validate and overlay steps as View XML,
		// but passes true to the service.
		save.setType(ButtonType.PRIMARY);
		save.addStyleName("dataRegistrationButtons");
		save.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels first
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// build the Composite Process from the form fields
				compositeProcess = getCompositeProcess();

				// validation
				if (isValid(compositeProcess)) {

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					compositeProcessForm.addStyleName("loading-big");
					compositeProcessForm.add(loadingWheel);

					dataEntryService.saveCompositeProcess(compositeProcess, true, new AsyncCallback<CompositeProcess>() {
						@Override
						public void onFailure(final Throwable caught) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							errorLabel.setText("System error saving the Composite Process entry");
							// Display the error label
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(final CompositeProcess compositeProcess) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							// The callback parameter shadows the field here, so the field keeps
							// the process built before the call, not the one returned.
							if (compositeProcess.getValidityStatus().equals(ValidityStatus.Valid)) {
								successLabel.setText("Composite Process entry was saved successfully");
								// Display the success label
								successLabel.setVisible(true);

								// update the list box
								dataEntryForm.updateDataProviderEntries();

								// change the button bar to the edit entry one
								compositeProcessForm.remove(newEntryButtonBar);
								// Swapping the bars turns this form into an edit form. Later
								// clicks then go through updateCompositeProcess, working from the
								// compositeProcess set at click time.
								compositeProcessForm.add(updateEntryButtonBar);
							} else if (compositeProcess.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Composite Process");
								identifier.expandInvalid();
							}
						}
					});
				}

			}
		});
		newEntryButtonBar.add(save);

		// prepare the cancel button of the new entry button bar
		final Button cancelInsert = new Button("Cancel");
		// Resets the widgets through clear; the compositeProcess field and the current button bar
		// are left as they are.
		cancelInsert.setType(ButtonType.PRIMARY);
		cancelInsert.addStyleName("dataRegistrationButtons");
		cancelInsert.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// reset the form
				clear();

			}
		});
		newEntryButtonBar.add(cancelInsert);

		// prepare the view xml button of the update entry button bar
		final Button printUpdatedXML = new Button("View XML");
		// Builds into a local variable rather than the field, so viewing edited values leaves the
		// entry Cancel Changes restores untouched. The result is shown without checking its
		// validity status.
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels firts
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// build the Composite Process from the form fields
				final CompositeProcess newCompositeProcess = getCompositeProcess();

				// validation
				if (isValid(newCompositeProcess)) {

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					compositeProcessForm.addStyleName("loading-big");
					compositeProcessForm.add(loadingWheel);

					dataEntryService.updateCompositeProcess(newCompositeProcess, false, new AsyncCallback<CompositeProcess>() {
						@Override
						public void onFailure(final Throwable caught) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							errorLabel.setText("System error displaying the Composite Process XML");
							// Display the error label
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(final CompositeProcess compositeProcess) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							displayXMLWindow(compositeProcess);
						}
					});
				}
			}
		});
		updateEntryButtonBar.add(printUpdatedXML);

		// prepare the save changes button
		// of the update entry button bar
		final Button saveChanges = new Button("Save Changes");
		// Save Changes sends the edited entry together with the previous children, so the service
		// receives both what to keep and what to drop.
		saveChanges.setType(ButtonType.PRIMARY);
		saveChanges.addStyleName("dataRegistrationButtons");
		saveChanges.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels firts
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// build the Composite Process from the form fields
				final CompositeProcess newCompositeProcess = getCompositeProcess();

				// validation
				if (isValid(newCompositeProcess)) {
					// the form as sent, without the deleted copies, becomes the stored entry on success
					final CompositeProcess savedCompositeProcess = getCompositeProcess();

					// update the new compositeProcess with its old
					// citations/relatedParties/capabilities/
					// computations/acquisitions, marking them as deleted
					for (final Citation citation : compositeProcess.getCitations()) {
						// This flags the objects held by the compositeProcess field itself, and
						// those same objects then go out in the request.
						citation.setDeleted(true);
					}
					// Old children are prepended ahead of the form's items. For example, an entry
					// stored with citations A and B and edited to hold only C sends A deleted, B
					// deleted, C. The same is done for related parties, capabilities, computations
					// and acquisitions.
					newCompositeProcess.getCitations().addAll(0, compositeProcess.getCitations());

					for (final RelatedParty relatedParty : compositeProcess.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}
					newCompositeProcess.getRelatedParties().addAll(0, compositeProcess.getRelatedParties());

					for (final Capability capability : compositeProcess.getCapabilities()) {
						capability.setDeleted(true);
					}
					newCompositeProcess.getCapabilities().addAll(0, compositeProcess.getCapabilities());

					for (final Computation computation : compositeProcess.getComputations()) {
						computation.setDeleted(true);
					}
					newCompositeProcess.getComputations().addAll(0, compositeProcess.getComputations());

					for (final Acquisition acquisition : compositeProcess.getAcquisitions()) {
						acquisition.setDeleted(true);
					}
					newCompositeProcess.getAcquisitions().addAll(0, compositeProcess.getAcquisitions());

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					compositeProcessForm.addStyleName("loading-big");
					compositeProcessForm.add(loadingWheel);

					// Passes true, as the new-entry Save does, but targets the update call because
					// the entry already exists.
					dataEntryService.updateCompositeProcess(newCompositeProcess, true, new AsyncCallback<CompositeProcess>() {
						@Override
						public void onFailure(final Throwable caught) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							errorLabel.setText("System error updating the Composite Process entry");
							// Display the error label
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(final CompositeProcess compositeProcess) {
							compositeProcessForm.removeStyleName("loading-big");
							compositeProcessForm.remove(loadingWheel);

							// Only on success does the field switch to the process built from the
							// form. The next Save Changes then marks these items as the old ones,
							// and Cancel Changes restores them.
							CompositeProcessForm.this.compositeProcess = savedCompositeProcess;
							successLabel.setText("Composite Process entry was updated successfully");
							// Display the success label
							successLabel.setVisible(true);

							// update the list box
							dataEntryForm.updateDataProviderEntries();
						}
					});
				}

			}
		});
		updateEntryButtonBar.add(saveChanges);

		// prepare the cancel changes button
		// of the update entry button bar
		final Button cancelEdit = new Button("Cancel Changes");
		// Refills every widget from the compositeProcess field, which is the entry last loaded,
		// saved or updated, dropping any unsaved edits.
		cancelEdit.setType(ButtonType.PRIMARY);
		cancelEdit.addStyleName("dataRegistrationButtons");
		cancelEdit.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// return back the values of the existing compositeProcess
				// to the form
				loadCompositeProcessForm(compositeProcess);

			}
		});
		updateEntryButtonBar.add(cancelEdit);

		// prepare the delete button
		// of the update entry button bar
		final Button delete = new Button("Delete");
		// Delete acts only after the confirmation modal's Yes button; the request itself is sent
		// from that handler.
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		delete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {

				// hide error/success labels firts
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// display a modal window for confirmation
				final Modal deleteConfirmationPopup = new Modal();

				deleteConfirmationPopup.addStyleName("confirmationModal");

				deleteConfirmationPopup.setAnimation(true);
				// A static backdrop stops clicks outside from closing the dialog, so it ends only
				// through its Cancel or Yes button.
				deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
				deleteConfirmationPopup.setTitle("Delete Confirmation");

				final HTML message = new HTML("Are you sure you want to delete this entry?");

				deleteConfirmationPopup.add(message);

				final FlowPanel actionButtons = new FlowPanel();
				actionButtons.addStyleName("confirmationModalButtons");

				final ModalFooter modalFooter = new ModalFooter();
				modalFooter.add(actionButtons);

				deleteConfirmationPopup.add(modalFooter);

				final Button no = new Button("Cancel");
				no.setType(ButtonType.DEFAULT);
				no.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(final ClickEvent event) {
						// Hiding alone leaves the modal attached. removeFromParent drops it, since
						// each Delete click builds a new one.
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
					}
				});
				actionButtons.add(no);

				final Button yes = new Button("Yes, delete it");
				yes.setType(ButtonType.PRIMARY);
				yes.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(final ClickEvent event) {
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();

						// The overlay goes up only after the dialog is closed, so it covers the
						// form rather than the modal.
						final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
						compositeProcessForm.addStyleName("loading-big");
						compositeProcessForm.add(loadingWheel);

						// set the compositeProcess to be deleted
						compositeProcess.setDeleted(true);
						// update its last modification date
						compositeProcess.getIdentifier().setLastModificationDate(new Date());

						// store the deletion through the update service
						dataEntryService.updateCompositeProcess(compositeProcess, true, new AsyncCallback<CompositeProcess>() {
							@Override
							public void onFailure(final Throwable caught) {
								compositeProcessForm.removeStyleName("loading-big");
								compositeProcessForm.remove(loadingWheel);

								errorLabel.setText("System error deleting the Composite Process entry");
								// Display the error label
								errorLabel.setVisible(true);
							}

							@Override
							public void onSuccess(final CompositeProcess dataProvider) {
								compositeProcessForm.removeStyleName("loading-big");
								compositeProcessForm.remove(loadingWheel);

								successLabel.setText("Composite Process entry was deleted successfully");
								// Display the success label
								successLabel.setVisible(true);

								// Clears the parent's right column and adds successLabel to it. In
								// GWT, adding a widget to a new panel detaches it from its old
								// one, so the message stays visible after the column is emptied.
								dataEntryForm.getRightColumn().clear();
								dataEntryForm.getRightColumn().add(successLabel);

								// update the list box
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

		// add the specified button bar in the form
		// according to the expected action
		if (id == null) {
			compositeProcessFormLabel.setText("Create a new Composite Process entry");
			compositeProcessForm.add(newEntryButtonBar);
		} else {
			// The title is set right away. The edit bar is added once the entry has arrived, so its
			// buttons never act on a null compositeProcess.
			dataAccessService.getCompositeProcess(id, new AsyncCallback<CompositeProcess>() {
				@Override
				public void onSuccess(final CompositeProcess compositeProcess) {
					loadCompositeProcessForm(compositeProcess);
					compositeProcessForm.add(updateEntryButtonBar);
				}

				@Override
				public void onFailure(final Throwable caught) {
					errorLabel.setText("System error getting the Composite Process entry");
					// Display the error label
					errorLabel.setVisible(true);
				}

			});

			// Runs right after the request is sent, before its callback, so the title is shown
			// while the entry loads.
			compositeProcessFormLabel.setText("Edit/Delete the existing Composite Process entry");
		}

	}

	@Override
	public Widget asWidget() {
		return compositeProcessForm;
	}

	/**
	 * Resets description, licence and every field set for a new entry. It hides the info label but
	 * leaves the mandatory error label, the alerts and the compositeProcess field as they are.
	 */
	public void clear() {
		mandatoryFieldsInfoLabel.setVisible(false);

		description.setValue("");
		licenceListBox.setSelectedValue("noneSelected");

		identifier.clear();
		citations.clear();
		capabilities.clear();

		computations.clear();
		acquisitions.clear();
		relatedParties.clear();
	}

	/**
	 * Expects a non-null process, since its getters are called at once. The process becomes the
	 * stored entry that Cancel Changes, Save Changes and Delete work from.
	 */
	private void loadCompositeProcessForm(final CompositeProcess compositeProcess) {
		// hide the CompositeProcess mandatory fields info label
		mandatoryFieldsInfoLabel.setVisible(false);

		this.compositeProcess = compositeProcess;

		// load all fields with the CompositeProcess values
		description.setValue(compositeProcess.getDescription());

		// A null licence resets the selection to the sentinel.
		if (compositeProcess.getLicence() != null) {
			// Selects the list item whose value equals the licence id.
			licenceListBox.setSelectedValue(compositeProcess.getLicence().getId());
		} else {
			licenceListBox.setSelectedValue("noneSelected");
		}

		// Each field set is given the matching part of the process; the field sets own how they
		// display it.
		identifier.loadIdentifierFields(compositeProcess.getIdentifier());

		citations.loadCitationFieldSet(compositeProcess.getCitations());

		relatedParties.loadRelatedPartyInfoFields(compositeProcess.getRelatedParties());
		capabilities.loadCapabilities(compositeProcess.getCapabilities());
		computations.loadComputations(compositeProcess.getComputations());
		acquisitions.loadAcquisitions(compositeProcess.getAcquisitions());
	}

	/**
	 * Builds a new CompositeProcess from the current widget values on each call, so two calls give
	 * two separate objects. It does not validate; isValid is a separate step.
	 */
	public CompositeProcess getCompositeProcess() {

		final CompositeProcess compositeProcess = new CompositeProcess();

		// In edit mode the constructor id is kept so the update targets the loaded entry; for a
		// new entry the identifier field set supplies it.
		if (id != null) {
			compositeProcess.setId(id);
		} else {
			compositeProcess.setId(identifier.getId("compositeProcess"));
		}

		// Blank or whitespace-only text becomes null; otherwise the trimmed text is stored, so "
		// wind model " becomes "wind model".
		compositeProcess.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());

		// The sentinel leaves the licence unset. Any other choice builds a Vocabulary from the
		// selected value as id and the item text as name.
		if (licenceListBox.getValue().equals("noneSelected")) {
			// do nothing
		} else {
			final int index = licenceListBox.getSelectedIndex();
			final Vocabulary licence = new Vocabulary();
			licence.setId(licenceListBox.getValue());
			licence.setName(licenceListBox.getItemText(index));
			compositeProcess.setLicence(licence);
		}

		// identifier
		compositeProcess.setIdentifier(identifier.getIdentifier());

		// citations
		compositeProcess.setCitations(citations.getCitations());

		// related parties
		compositeProcess.setRelatedParties(relatedParties.getRelatedParties());

		// capabilities
		compositeProcess.setCapabilities(capabilities.getCapabilities());

		// computations
		compositeProcess.setComputations(computations.getComputations());

		// acquisitions
		compositeProcess.setAcquisitions(acquisitions.getAcquisitions());

		return compositeProcess;
	}

	/**
	 * Checks the built process and also drives the form by revealing failing sections and showing
	 * the matching mandatory label. Returns true only with a non-null identifier, at least two
	 * acquisitions and computations in total, and no invalid related party, capability or
	 * citation.
	 */
	public boolean isValid(CompositeProcess compositeProcess) {

		mandatoryFieldsInfoLabel.setVisible(false);

		if (compositeProcess.getIdentifier() == null) {
			identifier.expandInvalid();
		}

		if (citations.hasInvalid()) {
			citations.expandInvalid();
		}

		// The rule is checked as a sum. One acquisition and one computation give 2 and pass, and
		// two acquisitions with no computation also give 2 and pass. A single acquisition alone
		// gives 1 and fails.
		if ((compositeProcess.getAcquisitions().size() + compositeProcess.getComputations().size()) < 2) {
			mandatoryFieldsErrorLabel.setVisible(true);
			mandatoryFieldsInfoLabel.setVisible(false);
			acquisitions.expand();
			computations.expand();
		} else {
			mandatoryFieldsErrorLabel.setVisible(false);
			mandatoryFieldsInfoLabel.setVisible(true);
		}

		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}

		if (capabilities.hasInvalid()) {
			capabilities.expandInvalid();
		}

		// The checks are repeated here rather than collected above, so every failing section has
		// been expanded before the result is returned.
		if (compositeProcess.getIdentifier() == null
				|| ((compositeProcess.getAcquisitions().size() + compositeProcess.getComputations().size()) < 2) || relatedParties.hasInvalid()
				|| capabilities.hasInvalid() || citations.hasInvalid()) {
			return false;
		}

		return true;
	}

	/**
	 * Shows the service's XML template in a modal textarea. Save XML posts it, with a hidden file
	 * name, to the module's xml endpoint in a new browser tab; Close detaches the modal.
	 */
	private void displayXMLWindow(CompositeProcess compositeProcess) {

		final Modal deleteConfirmationPopup = new Modal();

		deleteConfirmationPopup.addStyleName("displayXMLModal");

		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Composite Process XML");

		final TextArea template = new TextArea();
		template.setName("template");
		template.setValue(compositeProcess.getTemplate());

		final TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// For example, namespace ns and local id p1 give ns-p1-CompositeProcess.xml.
		fileName.setValue(compositeProcess.getIdentifier().getNamespace() + "-" + compositeProcess.getIdentifier().getLocalId()
				+ "-CompositeProcess.xml");
		fileName.setVisible(false);

		final Form form = new Form();
		// Multipart POST to the module base URL plus xml; the target _blank opens the response in
		// a new tab instead of leaving the app.
		form.setAction(GWT.getModuleBaseURL() + "xml");
		form.setEncoding("multipart/form-data");
		form.setMethod("post");
		form.setTarget("_blank");
		form.add(template);
		form.add(fileName);

		deleteConfirmationPopup.add(form);

		final FlowPanel actionButtons = new FlowPanel();
		actionButtons.addStyleName("displayXMLModalButtons");

		final ModalFooter modalFooter = new ModalFooter();
		modalFooter.add(actionButtons);

		deleteConfirmationPopup.add(modalFooter);

		final Button no = new Button("Close");
		no.setType(ButtonType.DEFAULT);
		no.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				deleteConfirmationPopup.hide();
				deleteConfirmationPopup.removeFromParent();
			}
		});
		actionButtons.add(no);

		final Button yes = new Button("Save XML");
		yes.setType(ButtonType.PRIMARY);
		yes.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Submits the template and fileName fields under those names; the modal stays open
				// afterwards.
				form.submit();
			}
		});
		actionButtons.add(yes);

		deleteConfirmationPopup.show();
	}

}
