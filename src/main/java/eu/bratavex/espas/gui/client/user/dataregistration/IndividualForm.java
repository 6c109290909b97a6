/*
 * Builds a GWT Bootstrap form for creating, previewing, editing and deleting a single Individual
 * record, and exposes it as a widget through asWidget. The constructor assembles the identifier,
 * individual-info and contact sections plus two button bars. With no id it shows the create bar;
 * otherwise it fetches the record through the data access service, loads it into the fields and
 * shows the update bar. The view and save actions read the fields into a fresh Individual with
 * getIndividual and check it with isValid. They then call the data entry service with a flag that
 * is false for an XML preview and true for a persisting call. The individual field keeps the last
 * loaded or saved state, which the update-bar buttons depend on.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.TextArea;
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
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.ValidityStatus;

import java.util.Date;
import java.util.logging.Logger;

public class IndividualForm implements IsWidget {

	/**
	 * Last loaded or saved state of the record, or null until a load or a successful create. Save
	 * Changes, Cancel Changes and Delete return early while it is null, and Cancel Changes reloads
	 * the fields from it.
	 */
	private Individual individual;

	/**
	 * Root panel returned by asWidget. The loading overlay, the alerts and whichever button bar is
	 * active are all added to it.
	 */
	private FlowPanel individualForm = new FlowPanel();

	private Label individualFormLabel = new Label();

	/**
	 * Two button bars, only one attached at a time. A successful first Save swaps the create bar
	 * for the update bar, so later clicks take the update path.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();

	/**
	 * Form-wide alerts for service errors and success messages. Every button handler hides both
	 * first, so only the latest outcome stays visible.
	 */
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();

	private DataAccessServiceAsync dataAccessService = GWT
			.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT
			.create(DataEntryService.class);

	private IdentifierFieldSet identifier = new IdentifierFieldSet();
	private AccordionGroup individualInfoAccordion = new AccordionGroup();
	private FlowPanel individualInfoFormPanel = new FlowPanel();
	private Alert individualInfoErrorLabel = new Alert();
	private Form individualInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)",
			nameTextBox);
	private TextBox positionName = new TextBox();
	private ListBox organizationsListBox = new ListBox();
	private ContactInfoFieldSet contacts = new ContactInfoFieldSet("individual");
	/**
	 * Null means create mode. When set, getIndividual copies it onto each built Individual so the
	 * service addresses the existing record.
	 */
	private String id;
	/**
	 * Parent form. It is asked to refresh its entry list after each save, update or delete, and
	 * its right column is replaced after a delete.
	 */
	private DataEntryForm dataEntryForm;

	Logger logger = Logger.getLogger("IndividualForm");

	public IndividualForm(String id, DataEntryForm dataEntryForm) {

		this.id = id;
		this.dataEntryForm = dataEntryForm;

		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		individualForm.add(errorLabel);

		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		individualForm.add(successLabel);

		individualFormLabel.addStyleName("subTitleLabel");
		individualForm.add(individualFormLabel);

		// Individual Info

		individualInfoAccordion.add(individualInfoFormPanel);
		individualInfoAccordion.setHeading("Individual Info");
		individualInfoAccordion.setDefaultOpen(true);
		individualInfoAccordion.setIcon(IconType.ANGLE_UP);
		// The show and hide handlers keep the heading arrow in step with the accordion: up while
		// open, down while collapsed. This matches the default-open state set above.
		individualInfoAccordion.addShowHandler(new ShowHandler() {

			public void onShow(ShowEvent showEvent) {
				individualInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});

		individualInfoAccordion.addHideHandler(new HideHandler() {

			public void onHide(HideEvent hideEvent) {
				individualInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		individualInfoErrorLabel.setType(AlertType.ERROR);
		individualInfoErrorLabel.setClose(false);
		individualInfoErrorLabel.setVisible(false);
		individualInfoFormPanel.add(individualInfoErrorLabel);

		individualInfoFormPanel.add(individualInfoForm);
		individualInfoForm.setType(FormType.HORIZONTAL);

		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Typing in the name clears the required-name error that isValid sets, so the red control
		// group disappears as soon as the user edits it.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				individualInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		individualInfoForm.add(nameFieldSet);

		positionName.setAlternateSize(AlternateSize.XLARGE);
		FormFieldSet organizationFormFieldSet = new FormFieldSet(
				"Position Name", positionName);
		individualInfoForm.add(organizationFormFieldSet);

		// The "noneSelected" value is the sentinel that getIndividual and clear test for.
		// Organisations come from UserEntrypoint.organizations as it stands at construction, so
		// entries added later do not show until a new form is built.
		organizationsListBox.addItem("-- none selected --", "noneSelected");
		for (Organization organization : UserEntrypoint.organizations)
			organizationsListBox.addItem(organization.getName(),
					organization.getId());
		organizationsListBox.setAlternateSize(AlternateSize.XLARGE);
		individualInfoForm.add(new FormFieldSet("Organisation",
				organizationsListBox));

		individualForm.add(identifier.asWidget());
		individualForm.add(individualInfoAccordion);
		individualForm.add(contacts.asWidget());

		// New entry buttons

		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		// Preview for a new entry: sends the form content with the persist flag false and opens
		// the returned XML only when the server marks the whole record Valid.
		printNewXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// Stored into the field even for a preview, so the field reflects the latest form
				// content rather than a saved state.
				individual = getIndividual();

				if (isValid(individual)) {

					// Overlay markup plus the loading-big style cover the form during the call.
					// Both callbacks remove the same instance again, so a failed call does not
					// leave the form blocked.
					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div>"
									+ "<div class=\"whiteFilm\"></div>");
					individualForm.addStyleName("loading-big");
					individualForm.add(loadingWheel);

					dataEntryService.saveIndividual(individual, false,
							new AsyncCallback<Individual>() {

								public void onFailure(Throwable t) {
									individualForm.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);
									errorLabel
											.setText("System error displaying the Individual XML");
									errorLabel.setVisible(true);
								}

								@Override
								public void onSuccess(Individual individual) {
									individualForm
											.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);

									// When the record is not Valid but only the identifier is
									// Invalid, the identifier section is forced into its error
									// state and expanded. Any other non-Valid result shows
									// nothing.
									if (individual.getValidityStatus().equals(
											ValidityStatus.Valid)) {
										displayXMLWindow(individual);
									} else if (individual.getIdentifier()
											.getValidityStatus()
											.equals(ValidityStatus.Invalid)) {
										identifier
												.sameIdForceInvalid("Individual");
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
		// Persists a new entry with the flag true. On a Valid result it shows success, refreshes
		// the parent list and switches to the update bar.
		save.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				individual = getIndividual();

				if (isValid(individual)) {
					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div>"
									+ "<div class=\"whiteFilm\"></div>");
					individualForm.addStyleName("loading-big");
					individualForm.add(loadingWheel);

					dataEntryService.saveIndividual(individual, true,
							new AsyncCallback<Individual>() {

								public void onFailure(Throwable t) {
									individualForm.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);
									errorLabel
											.setText("System error saving the Individual entry");
									errorLabel.setVisible(true);
								}

								@Override
								public void onSuccess(Individual individual) {
									individualForm
											.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);

									// The callback parameter shadows the individual field, so the
									// field keeps the locally built object from the click, not the
									// server's returned copy.
									if (individual.getValidityStatus().equals(
											ValidityStatus.Valid)) {

										successLabel
												.setText("Individual entry was saved successfully");
										successLabel.setVisible(true);

										dataEntryForm
												.updateDataProviderEntries();

										individualForm
												.remove(newEntryButtonBar);
										individualForm
												.add(updateEntryButtonBar);
									} else if (individual.getIdentifier()
											.getValidityStatus()
											.equals(ValidityStatus.Invalid)) {
										identifier
												.sameIdForceInvalid("Individual");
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
		// Cancelling a new entry only empties the fields; nothing is sent to the service.
		cancelInsert.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);

		// Update entry buttons

		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		// Preview for an existing entry. The result goes straight to displayXMLWindow without the
		// validity checks done on the create path, and the individual field is left unchanged.
		printUpdatedXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				Individual newIndividual = getIndividual();

				if (isValid(newIndividual)) {

					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div>"
									+ "<div class=\"whiteFilm\"></div>");
					individualForm.addStyleName("loading-big");
					individualForm.add(loadingWheel);

					dataEntryService.updateIndividual(newIndividual, false,
							new AsyncCallback<Individual>() {

								public void onFailure(Throwable t) {
									individualForm.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);
									errorLabel
											.setText("System error displaying the Individual XML");
									errorLabel.setVisible(true);
								}

								@Override
								public void onSuccess(Individual individual) {
									individualForm
											.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);

									displayXMLWindow(individual);
								}

							});
				}
			}
		});
		updateEntryButtonBar.add(printUpdatedXML);

		Button saveChanges = new Button("Save Changes");
		saveChanges.setType(ButtonType.PRIMARY);
		saveChanges.addStyleName("dataRegistrationButtons");
		// Sends an update that replaces the stored contacts. Each contact of the last saved state
		// is flagged deleted and placed ahead of the current ones. For example, 2 loaded contacts
		// and 3 on screen give a list of 5, with the first 2 marked deleted.
		saveChanges.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				if (individual == null)
					return;

				Individual newIndividual = getIndividual();

				if (isValid(newIndividual)) {

					// Built by a second getIndividual call, before the old contacts are prepended
					// to newIndividual. On success it becomes the new baseline in the individual
					// field, used by Cancel Changes and the next Save Changes.
					final Individual savedIndividual = getIndividual();

					for (ContactInfo contactInfo : individual.getContactInfos())
						contactInfo.setDeleted(true);
					newIndividual.getContactInfos().addAll(0,
							individual.getContactInfos());

					final HTML loadingWheel = new HTML(
							"<div class=\"loader-big\"></div>"
									+ "<div class=\"whiteFilm\"></div>");
					individualForm.addStyleName("loading-big");
					individualForm.add(loadingWheel);

					dataEntryService.updateIndividual(newIndividual, true,
							new AsyncCallback<Individual>() {

								public void onFailure(Throwable t) {
									individualForm.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);
									errorLabel
											.setText("System error updating the Individual entry");
									errorLabel.setVisible(true);
								}

								@Override
								public void onSuccess(Individual individual) {
									individualForm
											.removeStyleName("loading-big");
									individualForm.remove(loadingWheel);
									IndividualForm.this.individual = savedIndividual;
									successLabel
											.setText("Individual entry was updated successfully");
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
				if (individual == null)
					return;
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				// Restores every field from the last loaded or saved state, discarding unsaved
				// edits.
				loadIndividualForm(individual);
			}
		});
		updateEntryButtonBar.add(cancelEdit);

		Button delete = new Button("Delete");
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		// Asks for confirmation in a static-backdrop modal, so clicking outside does not close it.
		// A confirmed delete is sent as an update with the deleted flag set, not as a separate
		// call.
		delete.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (individual == null)
					return;

				errorLabel.setVisible(false);
				successLabel.setVisible(false);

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
					@Override
					public void onClick(ClickEvent event) {
						// Hiding alone leaves the modal attached; removeFromParent detaches it,
						// because a new Modal is created on every Delete click.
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

						final HTML loadingWheel = new HTML(
								"<div class=\"loader-big\"></div>"
										+ "<div class=\"whiteFilm\"></div>");
						individualForm.addStyleName("loading-big");
						individualForm.add(loadingWheel);

						// The deleted flag and a fresh modification date are set on the stored
						// individual itself, not on a copy built from the fields.
						individual.setDeleted(true);
						individual.getIdentifier().setLastModificationDate(new Date());
						dataEntryService.updateIndividual(individual, true,
								new AsyncCallback<Individual>() {

									public void onFailure(Throwable t) {
										individualForm
												.removeStyleName("loading-big");
										individualForm.remove(loadingWheel);
										errorLabel
												.setText("System error deleting the Individual entry");
										errorLabel.setVisible(true);
									}

									@Override
									public void onSuccess(
											Individual individual) {
										individualForm
												.removeStyleName("loading-big");
										individualForm.remove(loadingWheel);
										successLabel
												.setText("Individual entry was deleted successfully");
										successLabel.setVisible(true);

										// After a delete, the parent's right column is cleared and
										// only the success alert is moved there, since this form
										// no longer represents a record.
										dataEntryForm.getRightColumn().clear();
										dataEntryForm.getRightColumn().add(
												successLabel);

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

		// Chooses the mode. The update bar is attached right away, but the fields stay empty until
		// getIndividual answers. If that call fails, the individual field stays null and the
		// update buttons that check it do nothing.
		if (id == null) {
			individualFormLabel.setText("Create a new Individual entry");
			individualForm.add(newEntryButtonBar);
		} else {
			dataAccessService.getIndividual(id,
					new AsyncCallback<Individual>() {

						public void onFailure(Throwable caught) {
							errorLabel
									.setText("System error getting the Individual entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Individual individual) {
							loadIndividualForm(individual);
						}
					});

			individualFormLabel
					.setText("Edit/Delete the existing Individual entry");
			individualForm.add(updateEntryButtonBar);
		}

	}

	@Override
	public Widget asWidget() {
		return individualForm;
	}

	/**
	 * Resets fields for a fresh entry. The organisation list returns to the sentinel, and the
	 * identifier and contact sections clear themselves.
	 */
	private void clear() {
		individualInfoErrorLabel.setVisible(false);
		nameTextBox.setValue("");
		positionName.setValue("");
		organizationsListBox.setSelectedValue("noneSelected");
		identifier.clear();
		contacts.clear();
	}

	/**
	 * Copies a record into every field and makes it the stored state. A record without an
	 * organisation selects the sentinel so an earlier choice does not stay selected.
	 */
	private void loadIndividualForm(Individual individual) {

		individualInfoErrorLabel.setVisible(false);

		this.individual = individual;

		nameTextBox.setValue(individual.getName());
		positionName.setValue(individual.getPositionName());
		// When there is no organization, the list box reverts to none selected.
		if (individual.getOrganization() != null) {
			organizationsListBox.setSelectedValue(individual.getOrganization()
					.getId());
		} else {
			organizationsListBox.setSelectedValue("noneSelected");
		}

		identifier.loadIdentifierFields(individual.getIdentifier());
		contacts.loadContactInfoFields(individual.getContactInfos());

	}

	/**
	 * Reads the fields into a new Individual. Text is trimmed, and blank text becomes null: "  Ann
	 * " gives "Ann", "   " gives null. The organisation is rebuilt from the selected option's
	 * value and visible text, with no lookup.
	 */
	private Individual getIndividual() {

		Individual individual = new Individual();

		if (id != null)
			individual.setId(id);

		individual
				.setName(nameTextBox.getValue().trim().equals("") ? null
						: nameTextBox.getValue().trim());

		individual
				.setPositionName(positionName.getValue().trim().equals("") ? null
						: positionName.getValue().trim());

		// Only a real selection adds an Organization; the sentinel leaves it unset.
		if (!organizationsListBox.getValue().equals("noneSelected")) {
			int index = organizationsListBox.getSelectedIndex();
			Organization organization = new Organization();
			organization.setId(organizationsListBox.getValue());
			organization.setName(organizationsListBox.getItemText(index));
			individual.setOrganization(organization);
		}

		individual.setIdentifier(identifier.getIdentifier());
		individual.setContactInfos(contacts.getContactInfos());

		return individual;
	}

	/**
	 * Runs every check before deciding, so all failing sections are flagged at once: a null
	 * identifier expands the identifier section, invalid contacts expand the contact section, and
	 * a blank name shows an error and opens the info accordion. Returns true only when all three
	 * pass.
	 */
	private boolean isValid(Individual individual) {
		individualInfoErrorLabel.setVisible(false);

		if (individual.getIdentifier() == null)
			identifier.expandInvalid();

		if (contacts.hasInvalid())
			contacts.expandInvalid();

		// Reads the text box rather than the built object, whose name is already trimmed to null
		// when blank. Both cover the same case.
		if (nameTextBox.getValue() == null
				|| nameTextBox.getValue().trim().equals("")) {

			individualInfoErrorLabel.setText("Name field is required");
			individualInfoErrorLabel.setVisible(true);
			nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			individualInfoAccordion.show();

		}

		if (individual.getIdentifier() == null
				|| nameTextBox.getValue() == null
				|| nameTextBox.getValue().trim().equals("")
				|| contacts.hasInvalid()) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the returned template in a modal. Save XML posts it with a generated file name to the
	 * module's xml endpoint in a new browser tab.
	 */
	private void displayXMLWindow(Individual individual) {

		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Individual XML");

		TextArea template = new TextArea();
		template.setName("template");
		template.setValue(individual.getTemplate());

		TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// File name follows namespace-localId-Individual.xml. For example, namespace "ns" and
		// local id "42" give "ns-42-Individual.xml". The box is hidden but still submitted,
		// because it sits inside the form.
		fileName.setValue(individual.getIdentifier().getNamespace() + "-" + individual.getIdentifier().getLocalId() + "-Individual.xml");
		fileName.setVisible(false);

		final Form form = new Form();
		form.setAction(GWT.getModuleBaseURL() + "xml");
		// Multipart POST with target _blank keeps the current page in place while the response
		// loads separately. The field names "template" and "fileName" are the parameters the post
		// sends.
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
				form.submit();
			}
		});
		actionButtons.add(yes);

		deleteConfirmationPopup.show();
	}

}
