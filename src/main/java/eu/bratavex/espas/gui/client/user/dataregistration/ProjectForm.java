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
import eu.bratavex.espas.gui.shared.KeywordSet;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Project Form
 */
public class ProjectForm implements IsWidget {

	/**
	 * Holds the project loaded by loadProjectForm, or the one last built by the new-entry View XML
	 * or Save buttons. Save Changes, Cancel Changes and Delete all read it, so they rely on it
	 * having been set first.
	 */
	private Project project;

	//UI elements
	private FlowPanel projectForm = new FlowPanel();
	private Label projectFormLabel = new Label();
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();

	private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = GWT.create(DataEntryService.class);

	private IdentifierFieldSet identifier = new IdentifierFieldSet();
	private AccordionGroup projectInfoAccordion = new AccordionGroup();
	private FlowPanel projectInfoFormPanel = new FlowPanel();
	private Alert projectInfoErrorLabel = new Alert();
	private Form projectInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", nameTextBox);
	private TextBox shortNameTextBox = new TextBox();
	private FormFieldSet shortNameFieldSet = new FormFieldSet("Shortname (*)", shortNameTextBox);
	private TextArea abstractTextArea = new TextArea();
	private FormFieldSet abstractFieldSet = new FormFieldSet("Abstract (*)", abstractTextArea);
	private TextArea description = new TextArea();
	private TextBox urlTextBox = new TextBox();
	private ListBox statusListBox = new ListBox();
	private ListBox parentProjectListBox = new ListBox();
	private ListBox licenceListBox = new ListBox();
	private CitationFieldSet citations = new CitationFieldSet("project");
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("project", false);
	private KeywordSetFieldSet projectKeywordSets = new KeywordSetFieldSet();

	private String id;
	private DataEntryForm dataEntryForm;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            the project identifier
	 */
	public ProjectForm(String id, DataEntryForm def) {
		this.id = id;
		dataEntryForm = def;

		// error/success message labels
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		projectForm.add(errorLabel);

		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		projectForm.add(successLabel);

		// form title
		projectFormLabel.addStyleName("subTitleLabel");
		projectForm.add(projectFormLabel);

		projectInfoAccordion.add(projectInfoFormPanel);
		projectInfoAccordion.setHeading("Project Info");
		// It starts open with the up icon, matching the show handler.
		projectInfoAccordion.setDefaultOpen(true);
		projectInfoAccordion.setIcon(IconType.ANGLE_UP);

		// handle the opening and closing of the accordions and set the
		// corresponding icons
		projectInfoAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				projectInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		projectInfoAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				projectInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		projectInfoErrorLabel.setType(AlertType.ERROR);
		projectInfoErrorLabel.setClose(false);
		projectInfoErrorLabel.setVisible(false);
		projectInfoFormPanel.add(projectInfoErrorLabel);

		projectInfoFormPanel.add(projectInfoForm);
		projectInfoForm.setType(FormType.HORIZONTAL); // for aligned labels

		// name field
		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Editing a required field clears its error highlight and the section message, so stale
		// errors vanish as soon as the user types.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				projectInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		projectInfoForm.add(nameFieldSet);

		// shortname field
		shortNameTextBox.setAlternateSize(AlternateSize.XLARGE);
		shortNameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				projectInfoErrorLabel.setVisible(false);
				shortNameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		projectInfoForm.add(shortNameFieldSet);

		// abstract field
		abstractTextArea.setAlternateSize(AlternateSize.XLARGE);
		abstractTextArea.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				projectInfoErrorLabel.setVisible(false);
				abstractFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		projectInfoForm.add(abstractFieldSet);

		// description field
		description.setAlternateSize(AlternateSize.XLARGE);
		projectInfoForm.add(new FormFieldSet("Description", description));

		// URL field
		urlTextBox.setAlternateSize(AlternateSize.XLARGE);
		projectInfoForm.add(new FormFieldSet("URL", urlTextBox));

		// status field
		statusListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary status : UserEntrypoint.statuses) {
			statusListBox.addItem(status.getName(), status.getId());
		}
		statusListBox.setAlternateSize(AlternateSize.XLARGE);
		projectInfoForm.add(new FormFieldSet("Status", statusListBox));

		// parent project field
		parentProjectListBox.addItem("-- none selected --", "noneSelected");
		// The list is filled once, when the form is built. Projects saved or deleted later are not
		// added here or removed from here.
		for (Project project : UserEntrypoint.projects) {
			parentProjectListBox.addItem(project.getName(), project.getId());
		}
		parentProjectListBox.setAlternateSize(AlternateSize.XLARGE);
		projectInfoForm.add(new FormFieldSet("Parent Project", parentProjectListBox));

		// licence field
		licenceListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary licence : UserEntrypoint.licences) {
			licenceListBox.addItem(licence.getName(), licence.getId());
		}
		licenceListBox.setAlternateSize(AlternateSize.XLARGE);
		projectInfoForm.add(new FormFieldSet("Licence", licenceListBox));

		// add the different UI elements to the project form panel
		projectForm.add(identifier.asWidget());
		projectForm.add(projectInfoAccordion);
		projectForm.add(projectKeywordSets.asWidget());
		projectForm.add(relatedParties.asWidget());
		projectForm.add(citations.asWidget());

		/*
		 * The project form buttons for inserting a new Project. They include
		 * inserting a project, printing the XML and canceling the insertion of a
		 * new project
		 */

		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// check if the form is valid. If yes, pass the data to the
				// backend to produce the XML
				project = getProject();
				if (isValid(project)) {
					// add a loading icon
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					projectForm.addStyleName("loading-big");
					projectForm.add(loadingWheel);

					dataEntryService.saveProject(project, false, new AsyncCallback<Project>() {
						public void onFailure(Throwable caught) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Project XML");
							errorLabel.setVisible(true);
						}

						public void onSuccess(Project project) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							// An invalid identifier is the only failure case given feedback. Any
							// other non-valid status shows nothing.
							if (project.getValidityStatus().equals(ValidityStatus.Valid)) {
								// display a popup window with the project XML
								displayXMLWindow(project);
							} else if (project.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Project");
								identifier.expandInvalid();
							}

						}
					});
				}
			}
		});
		newEntryButtonBar.add(printNewXML);

		// Save
		Button save = new Button("Save");
		save.setType(ButtonType.PRIMARY);
		save.addStyleName("dataRegistrationButtons");
		save.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// check if the form is valid. If yes, pass the data to the
				// backend call which saves it to the database
				project = getProject();
				if (isValid(project)) {
					// add a loading icon
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					projectForm.addStyleName("loading-big");
					projectForm.add(loadingWheel);

					dataEntryService.saveProject(project, true, new AsyncCallback<Project>() {
						public void onFailure(Throwable caught) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							errorLabel.setText("System error saving the Project entry");
							errorLabel.setVisible(true);
						}

						// This parameter hides the field. Here and below, "project" means the
						// server's reply.
						public void onSuccess(Project project) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							// Only a Valid result updates the list and swaps the button bars. An
							// invalid identifier is highlighted. Any other status leaves the form
							// unchanged with no message.
							if (project.getValidityStatus().equals(ValidityStatus.Valid)) {
								// sort the projects array and add the new one
								List<Project> projects = new ArrayList<Project>();
								projects.addAll(UserEntrypoint.projects);
								projects.add(project);
								Collections.sort(projects, new Comparator<Project>() {

									@Override
									public int compare(Project o1, Project o2) {
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								UserEntrypoint.projects.clear();
								UserEntrypoint.projects.addAll(projects);

								// notify the user that the Project entry
								// was
								// saved
								successLabel.setText("Project entry was saved successfully");
								successLabel.setVisible(true);

								// update the view and replace the new entry
								// buttons with the update entry buttons
								dataEntryForm.updateDataProviderEntries();
								// Once saved, the entry is treated as existing, so the new-entry
								// buttons give way to View XML, Save Changes, Cancel Changes and
								// Delete.
								projectForm.remove(newEntryButtonBar);
								projectForm.add(updateEntryButtonBar);
							} else if (project.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)) {
								identifier.sameIdForceInvalid("Project");
								identifier.expandInvalid();
							}
						}
					});
				}
			}
		});
		newEntryButtonBar.add(save);

		// Cancel
		Button cancelInsert = new Button("Cancel");
		cancelInsert.setType(ButtonType.PRIMARY);
		cancelInsert.addStyleName("dataRegistrationButtons");
		cancelInsert.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// clear the whole form
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);

		/*
		 * The project form buttons for editing an existing project. They include
		 * viewing the XML of the edited project, updating the project, canceling
		 * the update and deleting the project.
		 */

		// View XML
		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// check if the form is valid. If yes, pass the data to the
				// backend to produce the XML
				Project newProject = getProject();
				// The result goes only into the preview. The stored project is not replaced.
				if (isValid(newProject)) {
					// add a loading icon
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					projectForm.addStyleName("loading-big");
					projectForm.add(loadingWheel);

					dataEntryService.updateProject(newProject, true, new AsyncCallback<Project>() {
						public void onFailure(Throwable caught) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Project XML");
							errorLabel.setVisible(true);
						}

						public void onSuccess(Project project) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							// display a popup window with the project XML
							displayXMLWindow(project);
						}
					});
				}
			}
		});
		updateEntryButtonBar.add(printUpdatedXML);

		// Save changes
		Button saveChanges = new Button("Save Changes");
		saveChanges.setType(ButtonType.PRIMARY);
		saveChanges.addStyleName("dataRegistrationButtons");
		saveChanges.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// check if the form is valid. If yes, pass the data to the
				// backend call which updates the
				// database entry for the edited project
				Project newProject = getProject();
				if (isValid(newProject)) {
					// the form as sent, without the deleted copies, becomes the stored project on success
					final Project savedProject = getProject();
					// add the deleted citations, related parties and keyword
					// sets to the new
					// entry being updated
					for (Citation citation : project.getCitations()) {
						citation.setDeleted(true);
					}
					newProject.getCitations().addAll(0, project.getCitations());
					for (RelatedParty relatedParty : project.getRelatedParties()) {
						relatedParty.setDeleted(true);
					}
					newProject.getRelatedParties().addAll(0, project.getRelatedParties());
					for (KeywordSet keywordSet : project.getKeywordSets()) {
						keywordSet.setDeleted(true);
					}
					newProject.getKeywordSets().addAll(0, project.getKeywordSets());

					// add a loading icon
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					projectForm.addStyleName("loading-big");
					projectForm.add(loadingWheel);

					dataEntryService.updateProject(newProject, true, new AsyncCallback<Project>() {
						public void onFailure(Throwable caught) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);
							errorLabel.setText("System error updating the Project entry");
							errorLabel.setVisible(true);
						}

						public void onSuccess(Project project) {
							// remove the loading icon
							projectForm.removeStyleName("loading-big");
							projectForm.remove(loadingWheel);

							// remove the old entry from the list and add the
							// current
							// to it
							for (Project projectItem : UserEntrypoint.projects) {
								if (projectItem.getId().equals(project.getId())) {
									UserEntrypoint.projects.remove(projectItem);
									break;
								}
							}
							// The copy is sorted by lower-cased name, so "alpha", "Beta", "gamma"
							// stay in that order whatever their case. The shared list is then
							// cleared and refilled in place, so everything holding
							// UserEntrypoint.projects sees the new order.
							List<Project> projects = new ArrayList<Project>();
							projects.addAll(UserEntrypoint.projects);
							projects.add(project);
							Collections.sort(projects, new Comparator<Project>() {

								@Override
								public int compare(Project o1, Project o2) {
									return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
								}
							});
							UserEntrypoint.projects.clear();
							UserEntrypoint.projects.addAll(projects);

							// notify the user that the Project entry
							// was
							// updated
							ProjectForm.this.project = savedProject;
							successLabel.setText("Project entry was updated successfully");
							successLabel.setVisible(true);

							// update the view
							dataEntryForm.updateDataProviderEntries();
						}
					});
				}
			}
		});
		updateEntryButtonBar.add(saveChanges);

		// Cancel changes
		Button cancelEdit = new Button("Cancel Changes");
		cancelEdit.setType(ButtonType.PRIMARY);
		cancelEdit.addStyleName("dataRegistrationButtons");
		cancelEdit.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				// The fields are restored from the stored project, not fetched again from the
				// server.
				successLabel.setVisible(false);

				// reload the project in its initial state
				loadProjectForm(project);
			}
		});
		updateEntryButtonBar.add(cancelEdit);

		// Delete
		Button delete = new Button("Delete");
		delete.setType(ButtonType.PRIMARY);
		delete.addStyleName("dataRegistrationButtons");
		delete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// hide all messages
				errorLabel.setVisible(false);
				successLabel.setVisible(false);

				// a confirmation popup window to the user to make sure he
				// likes to delete the project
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
						// Hiding alone would leave the modal attached. It has to be removed as
						// well.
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

						// add a loading icon
						final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
						projectForm.addStyleName("loading-big");
						projectForm.add(loadingWheel);

						// set the deleted flag on the project to true and
						// update the modification date
						project.setDeleted(true);
						project.getIdentifier().setLastModificationDate(new Date());

						dataEntryService.updateProject(project, true, new AsyncCallback<Project>() {
							public void onFailure(Throwable caught) {
								// remove the loading icon
								projectForm.removeStyleName("loading-big");
								projectForm.remove(loadingWheel);
								errorLabel.setText("System error deleting the Project entry");
								errorLabel.setVisible(true);
							}

							public void onSuccess(Project project) {
								// remove the loading icon
								projectForm.removeStyleName("loading-big");
								projectForm.remove(loadingWheel);

								// delete the deleted project
								for (Project projectItem : UserEntrypoint.projects) {
									if (projectItem.getId().equals(project.getId())) {
										UserEntrypoint.projects.remove(projectItem);
										break;
									}
								}

								successLabel.setText("Project entry was deleted successfully");
								successLabel.setVisible(true);

								// delete the contents of the project form and
								// notify
								// the user that deleting was successful
								dataEntryForm.getRightColumn().clear();
								dataEntryForm.getRightColumn().add(successLabel);

								// update the view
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

		// if no id is passed to the form show the form for an empty
		// project
		if (id == null) {
			projectFormLabel.setText("Create a new Project entry");
			projectForm.add(newEntryButtonBar);
		} else {
			// get the project from the data provider
			dataAccessService.getProject(id, new AsyncCallback<Project>() {
				public void onFailure(Throwable caught) {
					errorLabel.setText("System error getting the Project entry");
					errorLabel.setVisible(true);
				}

				public void onSuccess(Project project) {
					// load the project fields and show the update form
					loadProjectForm(project);
					projectForm.add(updateEntryButtonBar);
				}
			});
			projectFormLabel.setText("Edit/Delete the existing Project entry");
		}
	}

	@Override
	public Widget asWidget() {
		return projectForm;
	}

	/**
	 * Resets every field to empty or "none selected", and each child field set to its own cleared
	 * state. The stored project and the button bar are left as they are.
	 */
	public void clear() {
		// clear the whole project form
		projectInfoErrorLabel.setVisible(false);
		nameTextBox.setValue("");
		shortNameTextBox.setValue("");
		abstractTextArea.setValue("");
		description.setValue("");
		urlTextBox.setValue("");
		statusListBox.setSelectedValue("noneSelected");
		parentProjectListBox.setSelectedValue("noneSelected");
		licenceListBox.setSelectedValue("noneSelected");
		identifier.clear();
		citations.clear();
		projectKeywordSets.clear();
		relatedParties.clear();
	}

	/**
	 * Also records the project as the current one, which Cancel Changes later reloads and which
	 * Save Changes and Delete act on.
	 */
	private void loadProjectForm(Project project) {
		projectInfoErrorLabel.setVisible(false);

		this.project = project;

		nameTextBox.setValue(project.getName());

		shortNameTextBox.setValue(project.getShortName());

		abstractTextArea.setValue(project.getProjectAbstract());

		description.setValue(project.getDescription());

		urlTextBox.setValue(project.getUrl());

		// When the value is null, the list box is reset to "none selected".
		if (project.getStatus() != null) {
			statusListBox.setSelectedValue(project.getStatus().getId());
		} else {
			statusListBox.setSelectedValue("noneSelected");
		}

		if (project.getParentProject() != null) {
			parentProjectListBox.setSelectedValue(project.getParentProject().getId());
		} else {
			parentProjectListBox.setSelectedValue("noneSelected");
		}

		if (project.getLicence() != null) {
			licenceListBox.setSelectedValue(project.getLicence().getId());
		} else {
			licenceListBox.setSelectedValue("noneSelected");
		}

		identifier.loadIdentifierFields(project.getIdentifier());

		// add the citations
		citations.loadCitationFieldSet(project.getCitations());

		// add the related parties
		relatedParties.loadRelatedPartyInfoFields(project.getRelatedParties());

		// add the keywordSets
		projectKeywordSets.loadProjectKeywordSets(project.getKeywordSets());
	}

	/**
	 * Builds a fresh Project from the current field values. The id passed to the constructor wins
	 * over the one typed in the identifier section. Text that is blank after trimming becomes
	 * null, so "   " is sent as null and " x " as "x".
	 */
	public Project getProject() {
		Project project = new Project();

		if (id != null) {
			project.setId(id);
		} else {
			project.setId(identifier.getId("project"));
		}
		project.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		project.setShortName(shortNameTextBox.getValue().trim().equals("") ? null : shortNameTextBox.getValue().trim());
		project.setProjectAbstract(abstractTextArea.getValue().trim().equals("") ? null : abstractTextArea.getValue().trim());
		project.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		project.setUrl(urlTextBox.getValue().trim().equals("") ? null : urlTextBox.getValue().trim());
		// List boxes rebuild their value objects from just the selected id and the visible text.
		// The sentinel option leaves the property unset.
		if (!statusListBox.getValue().equals("noneSelected")) {
			int index = statusListBox.getSelectedIndex();
			Vocabulary status = new Vocabulary();
			status.setId(statusListBox.getValue());
			status.setName(statusListBox.getItemText(index));
			project.setStatus(status);
		}
		if (!parentProjectListBox.getValue().equals("noneSelected")) {
			int index = parentProjectListBox.getSelectedIndex();
			Project parentProject = new Project();
			parentProject.setId(parentProjectListBox.getValue());
			parentProject.setName(parentProjectListBox.getItemText(index));
			project.setParentProject(parentProject);
		}
		if (!licenceListBox.getValue().equals("noneSelected")) {
			int index = licenceListBox.getSelectedIndex();
			Vocabulary licence = new Vocabulary();
			licence.setId(licenceListBox.getValue());
			licence.setName(licenceListBox.getItemText(index));
			project.setLicence(licence);
		}
		project.setIdentifier(identifier.getIdentifier());
		project.setCitations(citations.getCitations());
		project.setRelatedParties(relatedParties.getRelatedParties());
		project.setKeywordSets(projectKeywordSets.getKeywordSets());
		return project;
	}

	/**
	 * Check if the form is valid (all required fields are present, etc).
	 * 
	 * @param project
	 *            the Project instance
	 * @return true if the form is valid
	 */
	private boolean isValid(Project project) {
		projectInfoErrorLabel.setVisible(false);

		// identifier
		if (project.getIdentifier() == null) {
			identifier.expandInvalid();
		}
		// required fields validation
		if ((nameTextBox.getValue() == null) || nameTextBox.getValue().trim().equals("") || (shortNameTextBox.getValue() == null)
				|| shortNameTextBox.getValue().trim().equals("") || (abstractTextArea.getValue() == null) || abstractTextArea.getValue().trim().equals("")) {
			projectInfoErrorLabel.setText("All asterisk (*) fields are required");
			projectInfoErrorLabel.setVisible(true);
			if (nameTextBox.getValue().trim().equals("")) {
				nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (shortNameTextBox.getValue().trim().equals("")) {
				shortNameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (abstractTextArea.getValue().trim().equals("")) {
				abstractFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			projectInfoAccordion.show();
		}
		// citations
		if (citations.hasInvalid()) {
			citations.expandInvalid();
		}
		// related parties
		if (relatedParties.hasInvalid()) {
			relatedParties.expandInvalid();
		}
		// return the validity of the form
		if ((project.getIdentifier() != null) && (nameTextBox.getValue() != null) && !nameTextBox.getValue().trim().equals("")
				&& (shortNameTextBox.getValue() != null) && !shortNameTextBox.getValue().trim().equals("") && (abstractTextArea.getValue() != null)
				&& !abstractTextArea.getValue().trim().equals("") && !relatedParties.hasInvalid() && !citations.hasInvalid()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Displays a popup window with the Project XML and the option to download the
	 * generated file.
	 * 
	 * @param project
	 *            the Project
	 */
	private void displayXMLWindow(final Project project) {
		// a popup window with the project XML and a button to save the
		// file
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Project XML");

		final TextArea template = new TextArea();
		// These names become the parameter names of the posted form, so the endpoint at module
		// base + "xml" reads "template" and "fileName".
		template.setName("template");
		template.setValue(project.getTemplate());

		final TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// The file name is built from the identifier, for example namespace "ns" and local id "42"
		// give "ns-42-Project.xml". The box is hidden but still sent with the form.
		fileName.setValue(project.getIdentifier().getNamespace() + "-" + project.getIdentifier().getLocalId() + "-Project.xml");
		fileName.setVisible(false);

		final Form form = new Form();
		// A multipart POST into a new window (_blank) lets the server's response come back as a
		// download, without leaving the current page.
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
				form.submit();
			}
		});
		actionButtons.add(yes);
		deleteConfirmationPopup.show();
	}
}
