/*
 * Builds the client-side form that creates, views, edits and deletes one organisation entry. The
 * form is an info accordion plus identifier, related-party and contact sub-forms. The constructor
 * picks a mode from the id: with no id it shows the new-entry bar (View XML, Save, Cancel);
 * otherwise it fetches the entry, fills the fields and shows the update bar (View XML, Save
 * Changes, Cancel Changes, Delete). Each service-calling action reads the fields through
 * getOrganization, checks them with isValid, then calls the data-entry service while a loading
 * overlay covers the form. The organization field holds the entry last loaded or sent; successful
 * saves, updates and deletes also rewrite the shared list in UserEntrypoint and refresh the parent
 * DataEntryForm.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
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
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.ValidityStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Exposes its whole UI through asWidget, which returns the root organizationForm panel.
 */
public class OrganizationForm implements IsWidget {

	/**
	 * Baseline entry for update mode. It is set by loadOrganizationForm, by the new-entry View XML
	 * and Save handlers, and by a successful Save Changes. Cancel Changes reloads the fields from
	 * it, and Delete sends it.
	 */
	private Organization organization;
	/**
	 * Root panel returned by asWidget. It holds the alerts, the title, the sub-forms, the button
	 * bar and, while a call runs, the loading overlay.
	 */
	private FlowPanel organizationForm = new FlowPanel(); 
	private Label organizationFormLabel = new Label(); 
	/**
	 * Only one of these bars is shown at a time: the new bar in create mode, and the update bar
	 * after a successful load or a first successful Save.
	 */
	private HorizontalPanel newEntryButtonBar = new HorizontalPanel();
	private HorizontalPanel updateEntryButtonBar = new HorizontalPanel();
	
	/**
	 * Page-level alerts. Every button handler hides both first, so a message from an earlier
	 * action does not stay on screen.
	 */
	private Alert errorLabel = new Alert();
	private Alert successLabel = new Alert();
	
	/**
	 * GWT.create returns the async proxies. dataAccessService is used here only to read an entry
	 * by id; dataEntryService does every save, update and delete.
	 */
	private DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync)GWT.create(DataAccessService.class);
	private DataEntryServiceAsync dataEntryService = (DataEntryServiceAsync)GWT.create(DataEntryService.class);

	
	//Organisation Form Fields
	private IdentifierFieldSet identifier = new IdentifierFieldSet();
	private AccordionGroup organizationInfoAccordion = new AccordionGroup();
	private FlowPanel organizationInfoFormPanel = new FlowPanel();
	private Alert organizationInfoErrorLabel = new Alert();
	private Form organizationInfoForm = new Form();
	private TextBox nameTextBox = new TextBox();
	/**
	 * Kept as a field so isValid and the name change handler can switch its control-group state
	 * between ERROR and NONE.
	 */
	private FormFieldSet nameFieldSet = new FormFieldSet("Name (*)", new Widget[]{nameTextBox});
	private TextBox shortName = new TextBox();
	private TextArea description = new TextArea();
	
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("organization", true);
	private ContactInfoFieldSet contacts = new ContactInfoFieldSet("organization");
	
	/**
	 * Null means create mode. When set, getOrganization uses it as the entry id instead of asking
	 * the identifier section.
	 */
	private String id;
	
	/**
	 * Parent form whose data provider is refreshed after each successful save, update or delete,
	 * and whose right column is replaced after a delete.
	 */
	private DataEntryForm dataEntryForm;
	
	Logger logger = Logger.getLogger("OrganizationForm");
	
	public OrganizationForm(String id, DataEntryForm def) {
		
		this.id = id; 
		this.dataEntryForm = def;
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		organizationForm.add(errorLabel);
		
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);
		organizationForm.add(successLabel);
		
		organizationFormLabel.addStyleName("subTitleLabel");
		organizationForm.add(organizationFormLabel);
		
		//Organisation Form
		organizationInfoAccordion.add(organizationInfoFormPanel);
		organizationInfoAccordion.setHeading("Organisation Info");
		organizationInfoAccordion.setDefaultOpen(true);
		organizationInfoAccordion.setIcon(IconType.ANGLE_UP);
		// The arrow icon follows the accordion's open or closed state; it starts as ANGLE_UP
		// because the group is open by default.
		organizationInfoAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				organizationInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		organizationInfoAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				organizationInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		organizationInfoErrorLabel.setType(AlertType.ERROR);
		organizationInfoErrorLabel.setClose(false);
		organizationInfoErrorLabel.setVisible(false);
		organizationInfoFormPanel.add(organizationInfoErrorLabel);
		organizationInfoFormPanel.add(organizationInfoForm);
		organizationInfoForm.setType(FormType.HORIZONTAL);
		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Editing the name removes the "required" error right away instead of waiting for the next
		// validation.
		nameTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				organizationInfoErrorLabel.setVisible(false);
				nameFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		organizationInfoForm.add(nameFieldSet);
		shortName.setAlternateSize(AlternateSize.XLARGE);
		organizationInfoForm.add(new FormFieldSet("Shortname", new Widget[]{shortName}));
		description.setAlternateSize(AlternateSize.XLARGE);
		organizationInfoForm.add(new FormFieldSet("Description", new Widget[]{description}));
		
		//Composite Fields
		organizationForm.add(identifier.asWidget());
		organizationForm.add(organizationInfoAccordion);
		organizationForm.add(relatedParties.asWidget());
		organizationForm.add(contacts.asWidget());
		
		//Buttons
		Button printNewXML = new Button("View XML");
		printNewXML.setType(ButtonType.PRIMARY);
		printNewXML.addStyleName("dataRegistrationButtons");
		printNewXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// Assigned to the field, so after a first successful Save this object, not the
				// server reply, is the baseline for Save Changes and Delete.
				organization = getOrganization();
				if(isValid(organization)){
					// A new overlay is built per click and is final so both callbacks can remove
					// exactly this instance; each path removes the style and the overlay before
					// doing anything else.
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					organizationForm.addStyleName("loading-big");
					organizationForm.add(loadingWheel);
					
					// The same service call as Save but with false. On success the reply is only
					// shown as XML; the shared list and the button bar are left unchanged.
					dataEntryService.saveOrganization(organization, false, new AsyncCallback<Organization>() {
						
						@Override
						public void onFailure(Throwable throwable) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Organisation XML");
							errorLabel.setVisible(true);
						}
						
						@Override
						public void onSuccess(Organization organization) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							// A Valid reply opens the XML window. A reply whose identifier is
							// Invalid is reported on the identifier section, which is then
							// expanded.
							if(organization.getValidityStatus().equals(ValidityStatus.Valid))
								displayXMLWindow(organization);
							else if(organization.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)){
								identifier.sameIdForceInvalid("Organisation");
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
			@Override
			public void onClick(ClickEvent event) {
				
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// Stored in the field: once this Save succeeds the form switches to update mode,
				// and this object is the baseline the update handlers start from.
				organization = getOrganization();
				if(isValid(organization)){
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					organizationForm.addStyleName("loading-big");
					organizationForm.add(loadingWheel);
					
					dataEntryService.saveOrganization(organization, true, new AsyncCallback<Organization>() {
						
						@Override
						public void onFailure(Throwable throwable) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							errorLabel.setText("System error saving the Organisation entry");
							errorLabel.setVisible(true);
						}
						
						@Override
						public void onSuccess(Organization organization) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							// The shared list is rebuilt by copying it, appending the new entry,
							// sorting, then clearing and refilling the same list object. This way
							// anything holding UserEntrypoint.organizations sees the new order.
							if(organization.getValidityStatus().equals(ValidityStatus.Valid)){
								List<Organization> organizations = new ArrayList<Organization>();
								organizations.addAll(UserEntrypoint.organizations);
								organizations.add(organization);
								Collections.sort(organizations, new Comparator<Organization>(){
									@Override
									public int compare(Organization o1, Organization o2) {
										// Names are compared in lower case, so "beta" and "Alpha"
										// become "beta" and "alpha" and sort as Alpha, beta.
										return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
									}
								});
								UserEntrypoint.organizations.clear();
								UserEntrypoint.organizations.addAll(organizations);
								successLabel.setText("Organisation entry was saved successfully");
								successLabel.setVisible(true);					
								dataEntryForm.updateDataProviderEntries();						
								// Swapping the bars moves the form into update mode without
								// reloading it.
								organizationForm.remove(newEntryButtonBar);
								organizationForm.add(updateEntryButtonBar);
							}
							else if(organization.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)){
								identifier.sameIdForceInvalid("Organisation");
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
			@Override
			public void onClick(ClickEvent event) {
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				clear();
			}
		});
		newEntryButtonBar.add(cancelInsert);

		Button printUpdatedXML = new Button("View XML");
		printUpdatedXML.setType(ButtonType.PRIMARY);
		printUpdatedXML.addStyleName("dataRegistrationButtons");
		printUpdatedXML.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				
				// A local variable, unlike the new-entry handlers, so the baseline in the field
				// stays as loaded while the view is only previewed.
				Organization newOrganization = getOrganization();
				if(isValid(newOrganization)){
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					organizationForm.addStyleName("loading-big");
					organizationForm.add(loadingWheel);					
					dataEntryService.updateOrganization(newOrganization, false, new AsyncCallback<Organization>() {						
						@Override
						public void onFailure(Throwable throwable) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							errorLabel.setText("System error displaying the Organisation XML");
							errorLabel.setVisible(true);
						}						
						@Override
						public void onSuccess(Organization organization) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							if(organization.getValidityStatus().equals(ValidityStatus.Valid))
								displayXMLWindow(organization);
							else if(organization.getIdentifier().getValidityStatus().equals(ValidityStatus.Invalid)){
								identifier.sameIdForceInvalid("Organisation");
								identifier.expandInvalid();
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
				
				Organization newOrganization = getOrganization();
				if(isValid(newOrganization)){
					// The form as sent, without the deleted copies, becomes the baseline on success.
					final Organization savedOrganization = getOrganization();
					// The entry kept by loadOrganizationForm or by the last update is the baseline here. Each of its
					// contact infos is flagged deleted and placed ahead of the ones read from the
					// form, so the update carries the old rows marked deleted followed by the
					// current ones.
					for(ContactInfo contactInfo: organization.getContactInfos())
						contactInfo.setDeleted(true);
					newOrganization.getContactInfos().addAll(0, organization.getContactInfos());
					
					for(RelatedParty relatedParty: organization.getRelatedParties())
						relatedParty.setDeleted(true);
					newOrganization.getRelatedParties().addAll(0, organization.getRelatedParties());
					
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					organizationForm.addStyleName("loading-big");
					organizationForm.add(loadingWheel);										
					
					dataEntryService.updateOrganization(newOrganization, true, new AsyncCallback<Organization>() {
						@Override
						public void onFailure(Throwable throwable) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							
							errorLabel.setText("System error updating the Organisation entry");
							errorLabel.setVisible(true);
						}
						
						@Override
						public void onSuccess(Organization organization) {
							organizationForm.removeStyleName("loading-big");
							organizationForm.remove(loadingWheel);
							
							// Removes the first cached entry with the same id, then breaks out at
							// once so the loop does not continue over a collection it has just
							// changed.
							for(Organization organizationItem : UserEntrypoint.organizations) {
								if(organizationItem.getId().equals(organization.getId())){
									UserEntrypoint.organizations.remove(organizationItem);
									break;
								}
							}
							List<Organization> organizations = new ArrayList<Organization>();
							organizations.addAll(UserEntrypoint.organizations);
							organizations.add(organization);
							Collections.sort(organizations, new Comparator<Organization>(){
								@Override
								public int compare(Organization o1, Organization o2) {
									return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
								}
							});
							UserEntrypoint.organizations.clear();
							UserEntrypoint.organizations.addAll(organizations);
							
							successLabel.setText("Organisation entry was updated successfully");
							successLabel.setVisible(true);						
							dataEntryForm.updateDataProviderEntries();
							// The parameter named organization hides the field, so the field is
							// reached through OrganizationForm.this.
							OrganizationForm.this.organization = savedOrganization;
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
				// Discards unsaved edits by refilling every field from the baseline entry.
				loadOrganizationForm(organization);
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
				
				//Confirmation Modal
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
						organizationForm.addStyleName("loading-big");
						organizationForm.add(loadingWheel);			
						
						// The baseline itself is flagged deleted and given the current
						// modification date, then sent through the update call with true.
						organization.setDeleted(true);
						organization.getIdentifier().setLastModificationDate(new Date());
						dataEntryService.updateOrganization(organization, true, new AsyncCallback<Organization>() {
							@Override
							public void onFailure(Throwable throwable) {
								organizationForm.removeStyleName("loading-big");
								organizationForm.remove(loadingWheel);	
								
								errorLabel.setText("System error deleting the Organisation entry");
								errorLabel.setVisible(true);
							}
							
							@Override
							public void onSuccess(Organization organization) {
								organizationForm.removeStyleName("loading-big");
								organizationForm.remove(loadingWheel);	
								
								for(Organization organizationItem : UserEntrypoint.organizations) {
									if(organizationItem.getId().equals(organization.getId())){
										UserEntrypoint.organizations.remove(organizationItem);
										break;
									}
								}
								
								successLabel.setText("Organisation entry was deleted successfully");
								successLabel.setVisible(true);
								
								// After a delete the right column shows only the success alert,
								// since the form no longer has an entry to edit.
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
		
		//Loading the Organisation (either new or existed)
		if(id == null){
			organizationFormLabel.setText("Create a new Organisation entry");
			organizationForm.add(newEntryButtonBar);
		}
		else{
			// The call is asynchronous, so the title set below appears first. The update bar is
			// added only after a successful load, so a failed load leaves the form with no
			// buttons.
			dataAccessService.getOrganization(id, new AsyncCallback<Organization>() {
				
				@Override
				public void onFailure(Throwable throwable) {
					errorLabel.setText("System error getting the Organisation entry");
					errorLabel.setVisible(true);					
				}
				
				@Override
				public void onSuccess(Organization organization) {
					loadOrganizationForm(organization);
					organizationForm.add(updateEntryButtonBar);
				}
			});
			organizationFormLabel.setText("Edit/Delete the existing Organisation entry");
		}
	}

	@Override
	public Widget asWidget() {
		return organizationForm;
	}

	/**
	 * Resets the text fields and every sub-form. The mode, the button bar and the baseline entry
	 * are not changed.
	 */
	public void clear(){
		nameTextBox.setValue("");
		shortName.setValue("");
		description.setValue("");
		
		identifier.clear();
		contacts.clear();
		relatedParties.clear();
	}
	
	/**
	 * Stores the entry as the baseline and copies its values into the text fields and the three
	 * sub-forms.
	 */
	private void loadOrganizationForm(Organization organization){
		this.organization = organization;		
		nameTextBox.setValue(organization.getName());
		shortName.setValue(organization.getShortname());
		description.setValue(organization.getDescription());

		identifier.loadIdentifierFields(organization.getIdentifier());
		contacts.loadContactInfoFields(organization.getContactInfos());
		relatedParties.loadRelatedPartyInfoFields(organization.getRelatedParties());
		
	}
		
	/**
	 * Builds a new Organization from the current field values on each call. Text fields are
	 * trimmed and a blank result becomes null: "  ACME " gives "ACME", and "   " gives null.
	 */
	public Organization getOrganization(){		
		Organization organization = new Organization();
		
		if(id != null)
			organization.setId(id);
		else
			organization.setId(identifier.getId("organisation"));
		
		organization.setName(nameTextBox.getValue().trim().equals("") ? null : nameTextBox.getValue().trim());
		organization.setShortname(shortName.getValue().trim().equals("") ? null : shortName.getValue().trim());
		organization.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		
		organization.setIdentifier(identifier.getIdentifier());
		organization.setContactInfos(contacts.getContactInfos());
		organization.setRelatedParties(relatedParties.getRelatedParties());
		
		return organization;
	}
	
	/**
	 * Checks every section before deciding, so all invalid parts are expanded and marked at once
	 * instead of stopping at the first error.
	 */
	private boolean isValid(Organization newOrganization){		
		organizationInfoErrorLabel.setVisible(false);
		
		// getIdentifier returning null is taken as an invalid identifier section.
		if(newOrganization.getIdentifier() == null)
			identifier.expandInvalid();
		
		if(contacts.hasInvalid())
			contacts.expandInvalid();

		// The name rule reads the text box directly rather than the built entry, and opens the
		// accordion so the error is visible.
		if(nameTextBox.getValue() == null || nameTextBox.getValue().trim().equals("")){
			organizationInfoErrorLabel.setText("Name field is required");
			organizationInfoErrorLabel.setVisible(true);
			nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
			organizationInfoAccordion.show();		
		}
		
		if(relatedParties.hasInvalid())
			relatedParties.expandInvalid();
		
		// Returns false when any one of these holds: no identifier, a blank name, or an invalid
		// related party or contact info; otherwise returns true.
		if(newOrganization.getIdentifier() == null || nameTextBox.getValue() == null || 
			nameTextBox.getValue().trim().equals("") || relatedParties.hasInvalid() || contacts.hasInvalid())
			return false;
		else
			return true;
	}
	
	/**
	 * Shows the entry's template in a modal whose Save XML button posts it to the server for
	 * download. The modal is removed from its parent when closed.
	 */
	private void displayXMLWindow(Organization organization){
		//XML display modal
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Organisation XML");
				
		//Form
		eu.bratavex.espas.gui.client.TextArea template = new eu.bratavex.espas.gui.client.TextArea();
		template.setName("template");
		template.setValue(organization.getTemplate());
		TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// The file name joins namespace, local id and a fixed suffix: namespace "ns" and local id
		// "42" give "ns-42-Organisation.xml". The field is hidden, but it is still sent with the
		// form.
		fileName.setValue(organization.getIdentifier().getNamespace()+"-"+organization.getIdentifier().getLocalId()+"-Organisation.xml");
		fileName.setVisible(false);
		final Form form = new Form();
		// Posts a multipart form to the module base URL plus "xml", sending the fields named
		// "template" and "fileName". Target _blank opens the response in a new browser window.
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
				// Submits the template as it stands in the text area, so edits made in the modal
				// are what get sent.
				form.submit();
			}
		});
		actionButtons.add(yes);
		deleteConfirmationPopup.show();
	}
}
