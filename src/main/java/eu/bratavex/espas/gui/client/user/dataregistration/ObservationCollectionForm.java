/*
 * Builds the GWT form for creating, viewing, editing and deleting one observation collection
 * entry, and exposes it as a widget. The constructor lays out the inputs and two button bars. With
 * no id it shows the new-entry bar; otherwise it fetches the entry, loads it into the inputs and
 * shows the edit bar. View XML, Save and Save Changes first read the inputs into a fresh object
 * through getObservationCollection and check them with isValid. They then call the data entry
 * service while a loading overlay covers the form. The field observationCollection holds the entry
 * last loaded or sent, and successful saves, updates and deletes rewrite the shared
 * UserEntrypoint.observationCollections list and ask the parent DataEntryForm to refresh.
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
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Widget wrapper around one FlowPanel, observationCollectionForm, which asWidget returns and to
 * which every alert, section, button bar and loading overlay is added or removed.
 */
public class ObservationCollectionForm implements IsWidget {

	/**
	 * The entry last loaded from the server or last sent by Save or View XML. It stays null in
	 * new-entry mode until one of those runs. Cancel Changes reloads from it, Save Changes marks
	 * its related parties deleted, and Delete sends it flagged as deleted.
	 */
	private ObservationCollection observationCollection;

	private FlowPanel observationCollectionForm = new FlowPanel();

	private Label observationCollectionFormLabel = new Label(); 
	/**
	 * Holds View XML, Save and Cancel for an entry not yet stored; after a successful Save it is
	 * removed and replaced by updateEntryButtonBar.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	/**
	 * Holds View XML, Save Changes, Cancel Changes and Delete; it is added only once an entry
	 * exists, either after the fetch succeeds or after a first Save.
	 */
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();

	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();

	/**
	 * GWT.create returns the client-side RPC proxies; all calls through them are asynchronous and
	 * report back only through the AsyncCallback passed in.
	 */
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);

	private IdentifierFieldSet identifier = new IdentifierFieldSet();

	private AccordionGroup observationCollectionInfoAccordion = new AccordionGroup();
	private FlowPanel observationCollectionInfoFormPanel = new FlowPanel();
	/**
	 * Error alert scoped to the info accordion, shown by isValid when a required field is blank
	 * and hidden again as soon as name or query changes.
	 */
	private Alert observationCollectionInfoErrorLabel = new Alert();
	private Form observationCollectionInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", nameTextBox);
	private TextArea description = new TextArea();
	private TextArea queryTextArea = new TextArea();
	private FormFieldSet queryFieldSet = new FormFieldSet("Query (*)", queryTextArea);
	/**
	 * Licence choice whose first item has the value noneSelected; getObservationCollection and
	 * clear treat that value as no licence.
	 */
	private ListBox licenceListBox = new ListBox();

	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("observationCollection", false);

	/**
	 * Null means the form creates a new entry; otherwise it is the id fetched in the constructor
	 * and reused as the entry id by getObservationCollection.
	 */
	private String id;
	private DataEntryForm dataEntryForm;

	public ObservationCollectionForm(String id, DataEntryForm def) {
		this.id = id;
		this.dataEntryForm = def;

		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		observationCollectionForm.add(errorLabel);

		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		observationCollectionForm.add(successLabel);

		observationCollectionFormLabel.addStyleName("subTitleLabel");
		observationCollectionForm.add(observationCollectionFormLabel);

		observationCollectionInfoAccordion.add(observationCollectionInfoFormPanel);
		observationCollectionInfoAccordion.setHeading("Observation Collection Info");
		observationCollectionInfoAccordion.setDefaultOpen(true);
		observationCollectionInfoAccordion.setIcon(IconType.ANGLE_UP);
		// Keeps the accordion icon in step with its state: up while open, down while collapsed.
		observationCollectionInfoAccordion.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				observationCollectionInfoAccordion.setIcon(IconType.ANGLE_UP);

			}
		});

		observationCollectionInfoAccordion.addHideHandler(new HideHandler() {
			public void onHide(HideEvent hideEvent) {
				observationCollectionInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		observationCollectionInfoErrorLabel.setType(AlertType.ERROR);
		observationCollectionInfoErrorLabel.setClose(false);
		observationCollectionInfoErrorLabel.setVisible(false);
		observationCollectionInfoFormPanel.add(observationCollectionInfoErrorLabel);

		observationCollectionInfoFormPanel.add(observationCollectionInfoForm);
		observationCollectionInfoForm.setType(FormType.HORIZONTAL);

		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Editing the name clears the info error alert and the field's error highlight that
		// isValid set, so stale errors vanish while typing.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {

			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				observationCollectionInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		observationCollectionInfoForm.add(nameFieldSet);

		description.setAlternateSize(AlternateSize.XLARGE);
		observationCollectionInfoForm.add(new FormFieldSet("Description", description));

		queryTextArea.setAlternateSize(AlternateSize.XLARGE);
		// Same reset as for the name, for the required query field.
		queryTextArea.setValueChangeHandler(new ValueChangeHandler() {

			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				observationCollectionInfoErrorLabel.setVisible(false);
				queryFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		observationCollectionInfoForm.add(queryFieldSet);

		licenceListBox.addItem("-- none selected --", "noneSelected");
		// Filled once from UserEntrypoint.licences when the form is built, so licences added to
		// that list later do not appear here.
		for (Vocabulary licence: UserEntrypoint.licences) {
			licenceListBox.addItem(licence.getName(), licence.getId());
		}
		licenceListBox.setAlternateSize(AlternateSize.XLARGE);
		observationCollectionInfoForm.add(new FormFieldSet("Licence", licenceListBox));

		observationCollectionForm.add(identifier.asWidget());
		observationCollectionForm.add(observationCollectionInfoAccordion);
		observationCollectionForm.add(relatedParties.asWidget());

		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// Stores the form contents in the field before the call, so the stored entry
				// reflects this request even when the server rejects it.
				observationCollection = getObservationCollection();
				if (isValid(observationCollection)) {

					// Overlay markup added to the form and removed in both callbacks, so the form
					// stays covered until the call ends either way.
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					observationCollectionForm.addStyleName("loading-big");
					observationCollectionForm.add(loadingWheel);

					// The false flag asks the service to build the entry without storing it; the
					// returned object carries the validity status and the XML template shown by
					// displayXMLWindow.
					dataEntryService.saveObservationCollection(observationCollection, false, new AsyncCallback<ObservationCollection>() {

						public void onFailure(Throwable caught) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Observation Collection XML");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(ObservationCollection observationCollection) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							// Only a Valid result opens the XML window. An Invalid identifier
							// flags the identifier section through sameIdForceInvalid and expands
							// it. Any other status only removes the overlay.
							if (observationCollection.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(observationCollection);
							}
							else if (observationCollection.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Observation Collection");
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
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				observationCollection = getObservationCollection();
				if (isValid(observationCollection)) {

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					observationCollectionForm.addStyleName("loading-big");
					observationCollectionForm.add(loadingWheel);

					// Same call as View XML but with true, so the entry is stored when valid.
					dataEntryService.saveObservationCollection(observationCollection, true, new AsyncCallback<ObservationCollection>() {

						public void onFailure(Throwable caught) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							errorLabel.setText("System error saving the Observation Collection entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(ObservationCollection observationCollection) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							if (observationCollection.getValidityStatus().equals(ValidityStatus.Valid)) {
								// Copies the shared list, adds the saved entry and sorts by
								// lower-cased name. For example, "beta", "Alpha", "gamma" become
								// "Alpha", "beta", "gamma". The shared list is then cleared and
								// refilled in place so every holder of that list sees the new
								// order.
								List<ObservationCollection> observationCollections = new ArrayList<ObservationCollection>();
								observationCollections.addAll(UserEntrypoint.observationCollections);
								observationCollections.add(observationCollection);
								Collections.sort(observationCollections, new Comparator<ObservationCollection>() {
									@Override
									public int compare(ObservationCollection o1, ObservationCollection o2) {
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								UserEntrypoint.observationCollections.clear();
								UserEntrypoint.observationCollections.addAll(observationCollections);

								successLabel.setText("Observation Collection entry was saved successfully");
								successLabel.setVisible(true);
								// Asks the parent form to refresh its entry listing after the
								// shared list has been updated.
								dataEntryForm.updateDataProviderEntries();
								// Swaps the button bars so later clicks go through the update path
								// instead of creating the entry again.
								observationCollectionForm.remove(newEntryButtonBar);
								observationCollectionForm.add(updateEntryButtonBar);
							}
							else if (observationCollection.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Observation Collection");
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
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				// Cancel on a new entry only empties the inputs; the stored entry field and the
				// button bar stay as they are.
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);


		Button printUpdateXML = new Button("View XML");
		printUpdateXML.setType(ButtonType.PRIMARY);
		printUpdateXML.addStyleName("dataRegistrationButtons");
		printUpdateXML.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// Kept in a local rather than the field, so viewing XML of unsaved edits leaves
				// the stored entry, and with it Cancel Changes, untouched.
				ObservationCollection newObservationCollection = getObservationCollection();

				if (isValid(newObservationCollection)) {

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					observationCollectionForm.addStyleName("loading-big");
					observationCollectionForm.add(loadingWheel);

					dataEntryService.updateObservationCollection(newObservationCollection, false, new AsyncCallback<ObservationCollection>() {

						public void onFailure(Throwable caught) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Observation Collection XML");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(ObservationCollection observationCollection) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							// Unlike the new-entry View XML, the result is shown without checking
							// its validity status.
							displayXMLWindow(observationCollection);

						}
					});
				}
			}
		});
		updateEntryButtonBar.add(printUpdateXML);

		Button saveChanges = new Button("Save Changes");
		saveChanges.setType(ButtonType.PRIMARY);
		saveChanges.addStyleName("dataRegistrationButtons");
		saveChanges.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				ObservationCollection newObservationCollection = getObservationCollection();

				if (isValid(newObservationCollection)) {
					// The form as sent, without the deleted copies, becomes the stored entry on success.
					final ObservationCollection savedObservationCollection = getObservationCollection();

					// Flags every related party of the stored entry as deleted; these objects are
					// the ones held by the field, so the flags stay on them.
					for (RelatedParty relatedParty: observationCollection.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}

					// Prepends the flagged parties to those read from the form. For example,
					// stored parties A and B with form parties B' and C are sent as A (deleted), B
					// (deleted), B', C.
					newObservationCollection.getRelatedParties().addAll(0, observationCollection.getRelatedParties());

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					observationCollectionForm.addStyleName("loading-big");
					observationCollectionForm.add(loadingWheel);

					dataEntryService.updateObservationCollection(newObservationCollection, true, new AsyncCallback<ObservationCollection>() {

						public void onFailure(Throwable caught) {
							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							errorLabel.setText("System error updating the Observation Collection entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(ObservationCollection observationCollection) {

							observationCollectionForm.removeStyleName("loading-big");
							observationCollectionForm.remove(loadingWheel);
							// Removes the old copy with the same id from the shared list. The
							// break ends the loop right after the removal, so iteration does not
							// continue over the changed list.
							for (ObservationCollection dpItem: UserEntrypoint.observationCollections) {
								if (dpItem.getId().equals(observationCollection.getId())) {
									UserEntrypoint.observationCollections.remove(dpItem);
									break;
								}
							}

							List<ObservationCollection> observationCollections = new ArrayList<ObservationCollection>();
							observationCollections.addAll(UserEntrypoint.observationCollections);
							observationCollections.add(observationCollection);
							Collections.sort(observationCollections, new Comparator<ObservationCollection>() {
								@Override
								public int compare(ObservationCollection o1, ObservationCollection o2) {
									return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
								}
							});
							UserEntrypoint.observationCollections.clear();
							UserEntrypoint.observationCollections.addAll(observationCollections);

							// Qualified with the outer class because the callback parameter
							// shadows the field; the next Save Changes or Cancel Changes then
							// works from what was just stored.
							ObservationCollectionForm.this.observationCollection = savedObservationCollection;
							successLabel.setText("Observation Collection entry was updated successfully");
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
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				// Refills the inputs from the entry kept when the form was loaded or last saved,
				// dropping unsaved edits.
				loadObservationCollectionForm(observationCollection);
			}
		});
		updateEntryButtonBar.add(cancelEdit);

		Button delete = new Button("Delete");
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		delete.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				// Builds a fresh confirmation modal on each click; both its buttons hide it and
				// detach it from the page.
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
					public void onClick(ClickEvent event)
					{
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();
					}
				});
				actionButtons.add(no);

				Button yes = new Button("Yes, delete it");
				yes.setType(ButtonType.PRIMARY);
				yes.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event)
					{
						deleteConfirmationPopup.hide();
						deleteConfirmationPopup.removeFromParent();

						final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
						observationCollectionForm.addStyleName("loading-big");
						observationCollectionForm.add(loadingWheel);

						// Marks the stored entry itself as deleted and stamps its identifier with
						// the current time before sending it through the update call with storing
						// enabled.
						observationCollection.setDeleted(true);
						observationCollection.getIdentifier().setLastModificationDate(new Date());

						dataEntryService.updateObservationCollection(observationCollection, true, new AsyncCallback<ObservationCollection>() {

							public void onFailure(Throwable caught) {
								observationCollectionForm.removeStyleName("loading-big");
								observationCollectionForm.remove(loadingWheel);
								errorLabel.setText("System error deleting the Observation Collection entry");
								errorLabel.setVisible(true);
							}

							@Override
							public void onSuccess(ObservationCollection observationCollection) {
								observationCollectionForm.removeStyleName("loading-big");
								observationCollectionForm.remove(loadingWheel);
								// Drops the deleted entry from the shared list by id, using the
								// same remove-then-break pattern as Save Changes.
								for (ObservationCollection dpItem: UserEntrypoint.observationCollections) {
									if (dpItem.getId().equals(observationCollection.getId())) {
										UserEntrypoint.observationCollections.remove(dpItem);
										break;
									}
								}
								successLabel.setText("Observation Collection entry was deleted successfully");
								successLabel.setVisible(true);
								// Empties the parent's right column and shows only the success
								// message there, so the edit form for the deleted entry
								// disappears.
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

		// A null id selects the create mode with the new-entry bar at once. Otherwise the edit bar
		// is added only after the fetch succeeds, so a failed fetch leaves the form with no action
		// buttons.
		if (id == null) {
			observationCollectionFormLabel.setText("Create a new Observation Collection entry");
			observationCollectionForm.add(newEntryButtonBar);
		}
		else {
			dataAccessService.getObservationCollection(id, new AsyncCallback<ObservationCollection>() {

				@Override
				public void onSuccess(ObservationCollection observationCollection) {
					loadObservationCollectionForm(observationCollection);
					observationCollectionForm.add(updateEntryButtonBar);
				}

				public void onFailure(Throwable caught) {
					errorLabel.setText("System error getting the Observation Collection entry");
					errorLabel.setVisible(true);
				}
			});
			// Runs right after the request is sent, before the response arrives.
			observationCollectionFormLabel.setText("Edit/Delete the existing Observation Collection entry");
		}
	}

	@Override
	public Widget asWidget() {
		return observationCollectionForm;
	}

	/**
	 * Resets the inputs, the licence choice and both sub-sections. It does not reset field error
	 * highlights or the stored entry.
	 */
	public void clear() {
		observationCollectionInfoErrorLabel.setVisible(false);
		nameTextBox.setValue("");
		description.setValue("");
		queryTextArea.setValue("");
		licenceListBox.setSelectedValue("noneSelected");
		identifier.clear();
		relatedParties.clear();
	}

	/**
	 * Makes the given entry the stored one and copies its values into the inputs. A missing
	 * licence selects the noneSelected item.
	 */
	private void loadObservationCollectionForm(ObservationCollection observationCollection) {
		observationCollectionInfoErrorLabel.setVisible(false);

		this.observationCollection = observationCollection;
		nameTextBox.setValue(observationCollection.getName());
		description.setValue(observationCollection.getDescription());
		queryTextArea.setValue(observationCollection.getQuery());
		if (observationCollection.getLicence() != null) {
			licenceListBox.setSelectedValue(observationCollection.getLicence().getId());
		} else {
			licenceListBox.setSelectedValue("noneSelected");
		}
		identifier.loadIdentifierFields(observationCollection.getIdentifier());
		relatedParties.loadRelatedPartyInfoFields(observationCollection.getRelatedParties());
	}

	/**
	 * Builds a new entry from the current inputs on every call, so two calls yield separate
	 * objects. Text inputs are trimmed and blank ones become null. The id comes from the
	 * constructor when editing, or from the identifier section otherwise.
	 */
	public ObservationCollection getObservationCollection() {
		ObservationCollection observationCollection = new ObservationCollection();

		if (id != null) {
			observationCollection.setId(id);
		}
		else {
			observationCollection.setId(identifier.getId("observationCollection"));
		}
		observationCollection.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		observationCollection.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		observationCollection.setQuery(queryTextArea.getValue().trim().equals("") ? null : queryTextArea.getValue().trim());
		observationCollection.setIdentifier(identifier.getIdentifier());
		observationCollection.setRelatedParties(relatedParties.getRelatedParties());
		// A licence is attached only when a real item is chosen. It is rebuilt from the selected
		// item's value as id and its visible text as name; with noneSelected the licence stays
		// unset.
		if (!licenceListBox.getValue().equals("noneSelected")) {
			int index = licenceListBox.getSelectedIndex();
			Vocabulary licence = new Vocabulary();
			licence.setId(licenceListBox.getValue());
			licence.setName(licenceListBox.getItemText(index));
			observationCollection.setLicence(licence);
		}

		return observationCollection;
	}


	/**
	 * Runs every check before deciding, so all failing sections are highlighted together. Returns
	 * true only when an identifier is present, name and query are non-blank and no related party
	 * is invalid.
	 */
	private boolean isValid(ObservationCollection observationCollection) {
		observationCollectionInfoErrorLabel.setVisible(false);
		// A null identifier only expands the identifier section here; the final condition is what
		// rejects it.
		if (observationCollection.getIdentifier() == null) {
			identifier.expandInvalid();
		}

		// Name and query are read from the inputs rather than from the passed entry; both are
		// filled from the same inputs by getObservationCollection.
		if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("") 
				|| queryTextArea.getValue() == null || queryTextArea.getValue().trim().equals("")) {
			observationCollectionInfoErrorLabel.setText("All asterisk (*) fields are required");
			observationCollectionInfoErrorLabel.setVisible(true);
			if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")) {
				nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (queryTextArea.getValue() == null || queryTextArea.getValue().trim().equals("")) {
				queryFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			// Opens the info accordion so the highlighted required fields are visible even if the
			// user had collapsed it.
			observationCollectionInfoAccordion.show();

		}

		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}

		if (observationCollection.getIdentifier() != null && nameTextBox.getValue() != null && !nameTextBox.getValue().trim().equals("") 
				&& queryTextArea.getValue() != null && !queryTextArea.getValue().trim().equals("") && !relatedParties.hasInvalid()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Shows the entry's XML template in a modal. Save XML posts it to the module's xml endpoint
	 * with target _blank, so the response opens in a new window.
	 */
	private void displayXMLWindow(final ObservationCollection observationCollection) {
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Observation Collection XML");

		final TextArea template = new TextArea();
		template.setName("template");
		// The posted fields are named template and fileName; renaming them changes the request the
		// xml endpoint receives.
		template.setValue(observationCollection.getTemplate());
		final TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// Hidden download name built from the identifier. For example, namespace ns and local id
		// abc give ns-abc-ObservationCollection.xml.
		fileName.setValue(observationCollection.getIdentifier().getNamespace()+"-"+observationCollection.getIdentifier().getLocalId()+"-ObservationCollection.xml");
		fileName.setVisible(false);

		final Form form = new Form();
		form.setAction(GWT.getModuleBaseURL()+"xml");
		// Multipart encoding with POST is set before any submit, so the template text is sent in
		// the request body rather than the URL.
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
			public void onClick(ClickEvent event)
			{
				// Hides the modal and detaches it, since a new modal is built on each View XML
				// click.
				deleteConfirmationPopup.hide();
				deleteConfirmationPopup.removeFromParent();
			}
		});
		actionButtons.add(no);

		Button yes = new Button("Save XML");
		yes.setType(ButtonType.PRIMARY);
		yes.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event)
			{
				// Submits the form holding the template text area and the hidden file name to the
				// xml endpoint.
				form.submit();
			}
		});
		actionButtons.add(yes);
		deleteConfirmationPopup.show();
	}
}
