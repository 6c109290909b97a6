/*
 * Builds the form for creating, viewing as XML, editing and deleting one Platform entry, and keeps
 * the client's shared platform list in step with the server. The constructor lays out the alerts,
 * the identifier, info, location, related-party and citation sections, and two button bars; when
 * an id is given it fetches the entry and loads it, otherwise it starts empty. Each button builds
 * a fresh Platform from the widgets with getPlatform, checks it with isValid, then calls
 * savePlatform or updatePlatform behind a loading overlay. The field platform carries the stored
 * entry between calls, so Save Changes, Cancel Changes and Delete all depend on it having been set
 * by loading or by an earlier successful save.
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
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PlatformForm implements IsWidget {

	/**
	 * Last entry loaded or sent; null until the first load, View XML or Save, and read by Save
	 * Changes, Cancel Changes and Delete in update mode.
	 */
	private Platform platform;
	/**
	 * Root panel returned by asWidget; every section, alert, button bar and loading overlay is
	 * added to or removed from it.
	 */
	private FlowPanel platformForm = new FlowPanel();
	private Label platformFormLabel = new Label();
	/**
	 * In new-entry mode this bar sits in the panel; a successful Save swaps it for
	 * updateEntryButtonBar, so only one bar is shown at a time.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();
	/**
	 * Form-wide error and success alerts; each button action hides both first so a stale message
	 * never stays next to a new result.
	 */
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();

	// services
	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);

	// Identifier
	private IdentifierFieldSet identifier = new IdentifierFieldSet();

	// Platform Info
	private AccordionGroup platformInfoAccordion = new AccordionGroup();
	private FlowPanel platformInfoFormPanel = new FlowPanel();
	/**
	 * Error alert for the info section only, shown by isValid and hidden again by any edit to a
	 * required field.
	 */
	private Alert platformInfoErrorLabel = new Alert();
	private Form platformInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", nameTextBox);
	private TextBox shortNameTextBox = new TextBox();
	private FormFieldSet shortNameFieldSet = new FormFieldSet("Shortname (*)", shortNameTextBox);
	private TextArea description = new TextArea();
	private TextBox urlTextBox = new TextBox();
	private ListBox platformTypeListBox = new ListBox();
	private FormFieldSet platformTypeFieldSet = new FormFieldSet("Platform type (*)", platformTypeListBox);

	// Location
	private LocationFieldSet location = new LocationFieldSet("platform");

	// Citation
	private CitationFieldSet citations = new CitationFieldSet("platform");

	// Related Parties
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("platform", false);

	/**
	 * Null means a new entry; otherwise it is the id fetched in the constructor and forced onto
	 * every Platform built by getPlatform.
	 */
	private String id;
	private DataEntryForm dataEntryForm;

	/**
	 * def is kept so that successful saves, updates and deletes can refresh its list of entries
	 * and, on delete, replace its right column.
	 */
	public PlatformForm(String id, final DataEntryForm def) {
		this.id = id;
		this.dataEntryForm = def;

		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		platformForm.add(errorLabel);

		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		platformForm.add(successLabel);

		platformFormLabel.addStyleName("subTitleLabel");
		platformForm.add(platformFormLabel);

		// start platformInfo
		platformInfoAccordion.add(platformInfoFormPanel);
		platformInfoAccordion.setHeading("Platform Info");
		platformInfoAccordion.setDefaultOpen(true);
		platformInfoAccordion.setIcon(IconType.ANGLE_UP);
		// Keep the arrow icon matching the accordion state: up while open, down while collapsed.
		platformInfoAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				platformInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		platformInfoAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				platformInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		platformInfoErrorLabel.setType(AlertType.ERROR);
		platformInfoErrorLabel.setClose(false);
		platformInfoErrorLabel.setVisible(false);
		platformInfoFormPanel.add(platformInfoErrorLabel);

		platformInfoFormPanel.add(platformInfoForm);
		platformInfoForm.setType(FormType.HORIZONTAL);

		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Any edit clears the error styling isValid put on this field, so the red marking
		// disappears as soon as the user starts fixing it.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				platformInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		platformInfoForm.add(nameFieldSet);

		shortNameTextBox.setAlternateSize(AlternateSize.XLARGE);
		shortNameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				platformInfoErrorLabel.setVisible(false);
				shortNameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		platformInfoForm.add(shortNameFieldSet);

		description.setAlternateSize(AlternateSize.XLARGE);
		platformInfoForm.add(new FormFieldSet("Description", description));

		urlTextBox.setAlternateSize(AlternateSize.XLARGE);
		platformInfoForm.add(new FormFieldSet("URL", urlTextBox));

		// The first item's value "noneSelected" marks an empty choice; isValid, getPlatform and
		// clear all compare against or set this exact value.
		platformTypeListBox.addItem("-- none selected --", "noneSelected"); 
		// Options are filled once from the shared vocabulary; a type added to it later will not
		// appear until the form is rebuilt.
		for (Vocabulary platformType : UserEntrypoint.platformTypes) {
			platformTypeListBox.addItem(platformType.getName(), platformType.getId()); 
		}
		platformTypeListBox.setAlternateSize(AlternateSize.XLARGE);
		platformTypeListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				platformInfoErrorLabel.setVisible(false);
				platformTypeFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		platformInfoForm.add(platformTypeFieldSet);
		// end platformInfo

		platformForm.add(identifier.asWidget());
		platformForm.add(platformInfoAccordion);
		platformForm.add(location.asWidget());

		platformForm.add(relatedParties.asWidget());
		platformForm.add(citations.asWidget());

		// listing buttons
		// new entry
		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// Stored in the field, so an entry first saved in this form later has its form
				// contents here when Save Changes or Delete runs.
				platform = getPlatform();
				// Nothing is sent when client-side checks fail; isValid has already highlighted
				// the faulty sections.
				if (isValid(platform)) {
					// The overlay and the loading-big style are removed in both callbacks, so the
					// form is never left covered after the call ends.
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					platformForm.addStyleName("loading-big");
					platformForm.add(loadingWheel);

					// Passes false, unlike Save which passes true; this handler only shows the
					// returned entry as XML and never touches the shared list.
					dataEntryService.savePlatform(platform, false, new AsyncCallback<Platform>() {
						@Override
						public void onFailure(Throwable caught) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							errorLabel.setText("System error displaying the Platform XML");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Platform platform) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							// The server reports validity on the returned entry; only Valid opens
							// the XML window, otherwise the identifier and location sections with
							// problems are marked and opened.
							if (platform.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(platform);
							} else {
								if (platform.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
									identifier.sameIdForceInvalid("Platform");
									identifier.expandInvalid();
								}
								// The location is reloaded from the server's copy so the field set
								// can show that copy's validity before being expanded.
								if (platform.getLocation() != null && !platform.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(platform.getLocation());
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
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				platform = getPlatform();
				if (isValid(platform)) {
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					platformForm.addStyleName("loading-big");
					platformForm.add(loadingWheel);

					// The callback's platform parameter hides the field of the same name, so the
					// field keeps the form-built entry while the returned one is added to the
					// list.
					dataEntryService.savePlatform(platform, true, new AsyncCallback<Platform>() {
						@Override
						public void onFailure(Throwable caught) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							errorLabel.setText("System error saving the Platform entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Platform platform) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							if (platform.getValidityStatus().equals(ValidityStatus.Valid)) {
								// Rebuilds the shared list with the new entry and sorts it by
								// lower-cased name; e.g. "Beta" and "alpha" sort as alpha, Beta,
								// whereas a plain compareTo would put "Beta" first because
								// upper-case letters come before lower-case ones.
								List<Platform> platforms = new ArrayList<Platform>();
								platforms.addAll(UserEntrypoint.platforms);
								platforms.add(platform);
								Collections.sort(platforms, new Comparator<Platform>() {
									@Override
									public int compare(Platform o1, Platform o2) {
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								// The shared list object is cleared and refilled rather than
								// replaced, so every holder of that reference sees the new order.
								UserEntrypoint.platforms.clear();
								UserEntrypoint.platforms.addAll(platforms);

								successLabel.setText("Platform entry was saved successfully");
								successLabel.setVisible(true);
								dataEntryForm.updateDataProviderEntries();
								// From now on the form behaves as an edit form for the entry just
								// saved.
								platformForm.remove(newEntryButtonBar);
								platformForm.add(updateEntryButtonBar);
							} else {

								if (platform.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
									identifier.sameIdForceInvalid("Platform");
									identifier.expandInvalid();
								}
								if (platform.getLocation() != null && !platform.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(platform.getLocation());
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
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// In new-entry mode Cancel only empties the fields; nothing has been sent to the
				// server.
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);

		// update entry
		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// A local variable, unlike in the new-entry View XML, so previewing an edit leaves
				// the stored entry in the field untouched.
				Platform newPlatform = getPlatform();
				if (isValid(newPlatform)) {
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					platformForm.addStyleName("loading-big");
					platformForm.add(loadingWheel);

					dataEntryService.updatePlatform(newPlatform, false, new AsyncCallback<Platform>() {
						@Override
						public void onFailure(Throwable caught) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							errorLabel.setText("System error displaying the Platform XML");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Platform platform) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							if (platform.getValidityStatus().equals(ValidityStatus.Valid)) {
								displayXMLWindow(platform);
							} else {
								// Only the location is checked here; in update mode the identifier
								// result is not shown on the identifier field set.
								if (platform.getLocation() != null && !platform.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(platform.getLocation());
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
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				final Platform newPlatform = getPlatform();
				// Save Changes needs the field platform to hold the stored entry: loadPlatformForm sets
				// it, and each successful update sets it to the form as sent, without the deleted
				// copies. Its citations and related parties are therefore the ones before this edit.
				if (isValid(newPlatform)) {
					// A second, separate build of the form, kept free of the deleted copies added
					// below so it can become the stored entry after success.
					final Platform savedPlatform = getPlatform();
					// keep the old values for citation and related party and mark them as deleted
					for (Citation citation : platform.getCitations()) {
						citation.setDeleted(true);
					}
					newPlatform.getCitations().addAll(0, platform.getCitations());
					for (RelatedParty relatedParty : platform.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}
					newPlatform.getRelatedParties().addAll(0, platform.getRelatedParties());

					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					platformForm.addStyleName("loading-big");
					platformForm.add(loadingWheel);

					dataEntryService.updatePlatform(newPlatform, true, new AsyncCallback<Platform>() {
						@Override
						public void onFailure(Throwable caught) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							errorLabel.setText("System error updating the Platform entry");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Platform platform) {
							platformForm.removeStyleName("loading-big");
							platformForm.remove(loadingWheel);

							if (platform.getValidityStatus().equals(ValidityStatus.Valid)) {
								// The old copy is removed by id before the returned copy is added;
								// break ends the loop right after the removal so the iterator is
								// never advanced over the changed list.
								for (Platform platformItem : UserEntrypoint.platforms) {
									if (platformItem.getId().equals(platform.getId())) {
										UserEntrypoint.platforms.remove(platformItem);
										break;
									}
								}
								List<Platform> platforms = new ArrayList<Platform>();
								platforms.addAll(UserEntrypoint.platforms);
								platforms.add(platform);
								Collections.sort(platforms, new Comparator<Platform>() {
									@Override
									public int compare(Platform o1, Platform o2) {
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								UserEntrypoint.platforms.clear();
								UserEntrypoint.platforms.addAll(platforms);

								// PlatformForm.this is needed because the callback parameter hides
								// the field; the stored entry becomes the form as sent, so the
								// next Save Changes flags these citations and parties as the old
								// ones.
								PlatformForm.this.platform = savedPlatform;
								successLabel.setText("Platform entry was updated successfully");
								successLabel.setVisible(true);
								dataEntryForm.updateDataProviderEntries();
							} else {
								if (platform.getLocation() != null && !platform.getLocation().getValidityStatus().equals(ValidityStatus.Valid)) {
									location.loadLocationFieldSet(platform.getLocation());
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
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// Reloads every widget from the stored entry, discarding unsaved edits; the edit
				// form has no other way back to the stored values.
				loadPlatformForm(platform);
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

				// A new modal is built on each click and removed from its parent when closed, so
				// repeated clicks do not pile up hidden modals.
				final Modal deleteConfirmationPopup = new Modal();
				deleteConfirmationPopup.addStyleName("confirmationModal");
				deleteConfirmationPopup.setAnimation(true);
				// A static backdrop keeps the modal open on outside clicks, so only Cancel or Yes
				// can close it.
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
						final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
						platformForm.addStyleName("loading-big");
						platformForm.add(loadingWheel);

						// set as deleted
						platform.setDeleted(true);
						platform.getIdentifier().setLastModificationDate(new Date());

						// delete it
						dataEntryService.updatePlatform(platform, true, new AsyncCallback<Platform>() {
							@Override
							public void onFailure(Throwable caught) {
								platformForm.removeStyleName("loading-big");
								platformForm.remove(loadingWheel);

								errorLabel.setText("System error deleting the Platform entry");
								errorLabel.setVisible(true);
							}

							@Override
							public void onSuccess(Platform platform) {
								platformForm.removeStyleName("loading-big");
								platformForm.remove(loadingWheel);

								// Removes the entry from the shared list by id; there is nothing
								// to re-sort because no entry is added.
								for (Platform platformItem : UserEntrypoint.platforms) {
									if (platformItem.getId().equals(platform.getId())) {
										UserEntrypoint.platforms.remove(platformItem);
										break;
									}
								}

								successLabel.setText("Platform entry was deleted successfully");
								successLabel.setVisible(true);
								// The form itself is replaced by the success message, since no
								// entry is left to edit.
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

		// Widget choice on the basis of if the platformForm is for a new or update entry
		if (this.id == null) {
			platformFormLabel.setText("Create a new Platform entry");
			platformForm.add(newEntryButtonBar);
		} else {
			dataAccessService.getPlatform(this.id, new AsyncCallback<Platform>() {
				@Override
				public void onFailure(Throwable caught) {
					errorLabel.setText("System error getting the Platform entry");
					errorLabel.setVisible(true);
				}

				@Override
				public void onSuccess(Platform platform) {
					loadPlatformForm(platform);
					platformForm.add(updateEntryButtonBar);
				}
			});
			// Set straight away, while the entry is still loading asynchronously.
			platformFormLabel.setText("Edit/Delete the existing Platform entry");
		}
	}

	@Override
	public Widget asWidget() {
		return platformForm;
	}

	/**
	 * Resets every widget to empty, the type list to "noneSelected", and asks each sub-section to
	 * clear itself; the field platform is left as it is.
	 */
	public void clear() {
		platformInfoErrorLabel.setVisible(false);

		nameTextBox.setValue("");
		shortNameTextBox.setValue("");
		description.setValue("");
		urlTextBox.setValue("");
		platformTypeListBox.setSelectedValue("noneSelected"); 

		identifier.clear();
		citations.clear();
		location.clear();
		relatedParties.clear();
	}

	/**
	 * Stores the given entry as the current one and copies each of its values into the widgets and
	 * sub-sections; loading must run before any update-mode button is used.
	 */
	private void loadPlatformForm(Platform platform) {
		platformInfoErrorLabel.setVisible(false);

		this.platform = platform;

		nameTextBox.setValue(platform.getName());
		shortNameTextBox.setValue(platform.getShortName());
		description.setValue(platform.getDescription());
		urlTextBox.setValue(platform.getUrl());
		// When the entry has no platform type, the list keeps whatever selection it already had.
		if (platform.getPlatformType() != null) {
			platformTypeListBox.setSelectedValue(platform.getPlatformType().getId()); 
		}

		identifier.loadIdentifierFields(platform.getIdentifier());
		citations.loadCitationFieldSet(platform.getCitations());
		relatedParties.loadRelatedPartyInfoFields(platform.getRelatedParties());
		location.loadLocationFieldSet(platform.getLocation());
	}

	/**
	 * Builds a new Platform from the current widget values each time it is called, so two calls
	 * return separate objects with equal content.
	 */
	public Platform getPlatform() {
		Platform platform = new Platform();

		// An edited entry keeps the id it was opened with; a new one takes the id the identifier
		// section derives for "platform".
		if (this.id != null) {
			platform.setId(this.id);
		} else {
			platform.setId(identifier.getId("platform"));
		}

		// Text is trimmed and an empty result becomes null; e.g. "  Station A  " gives "Station A"
		// and "   " gives null.
		platform.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		platform.setShortName(shortNameTextBox.getValue().trim().equals("") ? null : shortNameTextBox.getValue().trim());
		platform.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		platform.setUrl(urlTextBox.getValue().trim().equals("") ? null : urlTextBox.getValue().trim()); 
		// The Vocabulary is rebuilt from the selected option: its value becomes the id and its
		// visible text the name.
		if (!platformTypeListBox.getValue().equals("noneSelected")) {
			int index = platformTypeListBox.getSelectedIndex(); 
			Vocabulary platformType = new Vocabulary();
			platformType.setId(platformTypeListBox.getValue()); 
			platformType.setName(platformTypeListBox.getItemText(index));
			platform.setPlatformType(platformType);
		}

		platform.setIdentifier(identifier.getIdentifier());

		platform.setCitations(citations.getCitations());
		platform.setRelatedParties(relatedParties.getRelatedParties());
		platform.setLocation(location.getLocation());

		return platform;
	}

	/**
	 * Marks every problem it finds rather than stopping at the first, so one click highlights all
	 * faulty sections together.
	 */
	private boolean isValid(Platform platform) {
		platformInfoErrorLabel.setVisible(false);

		// Only the identifier check reads the built Platform; the name, short name and type checks
		// read the widgets directly.
		if (platform.getIdentifier() == null) {
			identifier.expandInvalid();
		}
		if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("") || shortNameTextBox.getValue() == null
				|| shortNameTextBox.getValue().trim().equals("") 
				|| platformTypeListBox.getValue().equals("noneSelected")) {
			platformInfoErrorLabel.setText("All asterisk (*) fields are required");
			platformInfoErrorLabel.setVisible(true);
			if (nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")) {
				nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (shortNameTextBox.getValue() == null || shortNameTextBox.getValue().trim().equals("")) {
				shortNameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (platformTypeListBox.getValue().equals("noneSelected")) {
				platformTypeFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			// Opens the info accordion in case it was collapsed, so the marked fields can be seen.
			platformInfoAccordion.show();
		}
		if (citations.hasInvalid()) {
			citations.expandInvalid();
		}
		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}
		// True only when the identifier exists, the three required fields are filled and neither
		// citations nor related parties report invalid rows; the location is not checked here and
		// is judged only by the server's reply.
		if (!(platform.getIdentifier() == null) && !(nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")) && !(shortNameTextBox.getValue() == null || shortNameTextBox.getValue().trim().equals("")) 
				&& !platformTypeListBox.getValue().equals("noneSelected") 
				&& !relatedParties.hasInvalid() && !citations.hasInvalid()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the server-rendered XML of an entry and lets the user download it through a plain HTML
	 * form post.
	 */
	private void displayXMLWindow(final Platform platform) {
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Platform XML");

		// form posting the XML template for download
		final TextArea template = new TextArea();
		template.setName("template");
		template.setValue(platform.getTemplate());
		final TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// The download name joins namespace and local id; e.g. namespace "abc" and local id "42"
		// give "abc-42-Platform.xml".
		fileName.setValue(platform.getIdentifier().getNamespace() + "-" + platform.getIdentifier().getLocalId() + "-Platform.xml");
		fileName.setVisible(false);
		final Form form = new Form();
		// Posts multipart data to the "xml" path under the module base URL and opens the response
		// in a new window, so the current page stays loaded.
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
				// Hiding alone would leave the modal in the page; removing it frees the widget
				// built for this one display.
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
				// Submits the hidden form with the XML text and file name; the modal stays open so
				// the user can save again or close it.
				form.submit();
			}
		});
		actionButtons.add(yes);

		deleteConfirmationPopup.show();
	}

}
