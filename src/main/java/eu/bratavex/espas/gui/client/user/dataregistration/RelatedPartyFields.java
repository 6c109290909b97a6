package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Vocabulary;

/**
 * The fields in order to collect the details of a related party or organisation.
 */
public class RelatedPartyFields implements IsWidget {

	 /**
	  * This is implemented by the owning RelatedPartyFieldSet, which removes this group from its
	  * list and panel.
	  */
	 public interface DeleteRelatedPartyListener {
	    void deleteRelatedParty();
	 }

	/**
	 * Specifies if the fields were valid at the last call of {@link #getRelatedParty()}.
	 */
	private boolean isValid = true;
	
	/**
	 * Specifies if this widget is used to collect related organisation.
	 */
	private boolean isRelatedOrganization = false;
	
	/**
	 * The panel that collects the information that together form a group.
	 */
	private FlowPanel relatedPartyPanel = new FlowPanel();
	
	/**
	 * The panel that collects the information.
	 */
	private FlowPanel relatedPartyFieldsPanel = new FlowPanel();
	
	/**
	 * An icon that is used in order to delete all group's information.
	 */
	private IconAnchor deleteIcon = new IconAnchor();
	
	/**
	 * The form that collects information.
	 */
	private Form relatedPartyForm = new Form();
	
	/**
	 * The label used to denote group's name.
	 */
	private Label relatedPartyLabel = new Label();
	
	/**
	 * Error alert shown when the fields are invalid.
	 */
	private Alert relatedPartyErrorAlert = new Alert();
	
	/**
	 * The fieldset used to wrap error messages.
	 */
	private FormFieldSet relatedPartyErrorAlertFieldSet = new FormFieldSet(null, relatedPartyErrorAlert);

	/**
	 * A drop down list widget that collects a Party id.
	 */
	private ListBox partyListBox = new ListBox();
	
	/**
	 * The fieldset that wraps Party id drop down list.
	 */
	private FormFieldSet partyFieldSet = new FormFieldSet("Party", partyListBox);
	
	/**
	 * A drop down list widget that collects a Party Role id.
	 */
	private ListBox partyRoleListBox = new ListBox();
	
	/**
	 * The fieldset that wraps Party Role id drop down list.
	 */
	private FormFieldSet partyRoleFieldSet = new FormFieldSet("Role", partyRoleListBox);
	
	/**
	 * The fieldset that collects extent information.
	 */
	private ExtentFieldSet extent = new ExtentFieldSet();
	
    /**
     * Optional listener that is used by RelatedPartyFieldSet in order to remove group's information from multiple groups
     */
    private DeleteRelatedPartyListener deleteRelatedPartyListener;

	

	/**
	 * Constructs a new set of fields that collect information for a related party.
	 */
	public RelatedPartyFields(boolean isRelatedOrganization){
		this.isRelatedOrganization = isRelatedOrganization;
		
		// The fields panel and the delete icon are both inline blocks, so the icon sits beside the
		// group.
		relatedPartyFieldsPanel.addStyleName("inlineBlock");
		relatedPartyPanel.add(relatedPartyFieldsPanel);
		relatedPartyPanel.add(deleteIcon);
		relatedPartyFieldsPanel.addStyleName("group");
		relatedPartyFieldsPanel.add(relatedPartyForm);
		relatedPartyForm.setType(FormType.HORIZONTAL);
		
		relatedPartyLabel.setText("Related Party");
		if (isRelatedOrganization){
			relatedPartyLabel.setText("Related Organisation");
			// The fieldset is replaced before it is added to the form, so the "Organization"
			// caption is shown. getRelatedParty() later looks up this same instance to position
			// the error alert.
			partyFieldSet = new FormFieldSet("Organization", partyListBox);
		}
		relatedPartyLabel.addStyleName("groupLabel");
		relatedPartyForm.add(new FormFieldSet(null, relatedPartyLabel));
		relatedPartyErrorAlert.setType(AlertType.ERROR);
		relatedPartyErrorAlert.setClose(false);
		
		//Insert party
		if (!isRelatedOrganization){
			// "noneSelected" is the sentinel that clear(), getRelatedParty() and the change
			// handlers compare against. The same string must be used in all of them.
			partyListBox.addItem("-- none selected --", "noneSelected");
			// The options are copied when the group is built, so later changes to
			// UserEntrypoint.parties only affect groups created afterwards.
			for (Party party : UserEntrypoint.parties){
				partyListBox.addItem(party.getName(), party.getId());
			}
			partyListBox.setAlternateSize(AlternateSize.XLARGE);
			partyListBox.addChangeHandler(new ChangeHandler() {
				
				@Override
				public void onChange(ChangeEvent event) {
					// Changing a selection hides the group's error alert and clears the error
					// style on this field only. The other field keeps its style until it changes
					// or is validated again.
					relatedPartyForm.remove(relatedPartyErrorAlertFieldSet);
					partyFieldSet.setControlGroupType(ControlGroupType.NONE);
				}
			});
			relatedPartyForm.add(partyFieldSet);
		}else{
			//Insert organization
			partyListBox.addItem("-- none selected --", "noneSelected");
			for (Organization organization : UserEntrypoint.organizations){
				partyListBox.addItem(organization.getName(), organization.getId());
			}
			partyListBox.setAlternateSize(AlternateSize.XLARGE);
			partyListBox.addChangeHandler(new ChangeHandler() {
				
				@Override
				public void onChange(ChangeEvent event) {
					relatedPartyForm.remove(relatedPartyErrorAlertFieldSet);
					partyFieldSet.setControlGroupType(ControlGroupType.NONE);
				}
			});
			relatedPartyForm.add(partyFieldSet);		
		}
		
		
		//Insert Role
		partyRoleListBox.addItem("-- none selected --", "noneSelected");
		for (Vocabulary partyRole : UserEntrypoint.partyRoles){
			partyRoleListBox.addItem(partyRole.getName(), partyRole.getId());
		}
		partyRoleListBox.setAlternateSize(AlternateSize.XLARGE);
		partyRoleListBox.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				relatedPartyForm.remove(relatedPartyErrorAlertFieldSet);
				partyRoleFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		relatedPartyForm.add(partyRoleFieldSet);
		
		//Insert extent fields
		relatedPartyForm.add(extent.asWidget());
		
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				// Without a listener the delete icon does nothing.
				if (deleteRelatedPartyListener != null){
					deleteRelatedPartyListener.deleteRelatedParty();
				}
			}
		});
	}


	@Override
	public Widget asWidget(){
		return relatedPartyPanel;
	}
	
	/**
	 * Set listeners to delete fields for a related party.
	 */
    public void setDeleteRelatedPartyListener(final DeleteRelatedPartyListener deleteRelatedPartyListener) {
        this.deleteRelatedPartyListener = deleteRelatedPartyListener;
    }


	/**
	 * Clear all fields
	 */
	public void clear() {		
		relatedPartyForm.remove(relatedPartyErrorAlertFieldSet);
		partyFieldSet.setControlGroupType(ControlGroupType.NONE);
		partyRoleFieldSet.setControlGroupType(ControlGroupType.NONE);
		partyListBox.setSelectedValue("noneSelected");
		partyRoleListBox.setSelectedValue("noneSelected");
		extent.clear();
	}


	/**
	 * Load related party values. Extent widget is updated.
	 */
	public void loadRelatedPartyFields(RelatedParty relatedParty) {
		// A stale error alert is removed even when relatedParty is null. In that case the
		// selections are left as they are.
		relatedPartyForm.remove(relatedPartyErrorAlertFieldSet);

		if (relatedParty != null) {
			partyFieldSet.setControlGroupType(ControlGroupType.NONE);
			partyRoleFieldSet.setControlGroupType(ControlGroupType.NONE);
			if (relatedParty.getParty() != null)
				partyListBox.setSelectedValue(relatedParty.getParty().getId());
			if (relatedParty.getRole() != null)
				partyRoleListBox.setSelectedValue(relatedParty.getRole().getId());
			// Extents are loaded even when party or role is missing.
			extent.loadExtentFieldSet(relatedParty.getExtents());
		}
	}

	/**
	 * Returns {@link RelatedParty} object with related party information.
	 * In case of invalid fields, a non-valid blank {@link RelatedParty} is returned.
	 * In case of no fields selected, a null value is returned.
	 * Fields Party and Role are mandatory.
	 */
	public RelatedParty getRelatedParty(){
		// Each call starts as valid and hides the previous alert, so the result depends only on
		// the current selections.
		isValid = true;
		relatedPartyForm.remove(relatedPartyErrorAlertFieldSet);
		// Read first, so extent.hasInvalid() below describes the current extents.
		extent.getExtents();
		// Nothing entered counts as "no related party", not as invalid, and isValid stays true.
		if (partyListBox.getValue().equals("noneSelected") && partyRoleListBox.getValue().equals("noneSelected") && (extent.getExtents() == null || extent.getExtents().isEmpty())){
			return null;
		}else if (!partyListBox.getValue().equals("noneSelected") && !partyRoleListBox.getValue().equals("noneSelected") && !extent.hasInvalid()){
			//valid fields: the related party is built below
		}else if ((partyListBox.getValue().equals("noneSelected") || partyRoleListBox.getValue().equals("noneSelected")) || extent.hasInvalid()){
			if (extent.hasInvalid() && (partyListBox.getValue().equals("noneSelected") || partyRoleListBox.getValue().equals("noneSelected"))){
				if (isRelatedOrganization){
					relatedPartyErrorAlert.setText("Both organisation and role fields are required and extent is invalid");
				}else{
					relatedPartyErrorAlert.setText("Both party and role fields are required and extent is invalid");
				}
			}
			if (!extent.hasInvalid() && (partyListBox.getValue().equals("noneSelected") || partyRoleListBox.getValue().equals("noneSelected"))){
				if (isRelatedOrganization){
					relatedPartyErrorAlert.setText("Both organisation and role fields are required");
				}else{
					relatedPartyErrorAlert.setText("Both party and role fields are required");
				}
			}
			if (extent.hasInvalid() && !partyListBox.getValue().equals("noneSelected") && !partyRoleListBox.getValue().equals("noneSelected")){
				relatedPartyErrorAlert.setText("Extent is invalid");
			}
			// The alert goes directly above the party field. The index is looked up each time
			// because groups and alerts shift the form's children.
			int idIndex = relatedPartyForm.getWidgetIndex(partyFieldSet);
			relatedPartyForm.insert(relatedPartyErrorAlertFieldSet.asWidget(), idIndex);
			if (partyListBox.getValue().equals("noneSelected")){
				partyFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			if (partyRoleListBox.getValue().equals("noneSelected")){
				partyRoleFieldSet.setControlGroupType(ControlGroupType.ERROR);
			}
			// A non-null blank object is returned, so the owner keeps it and sets hasInvalid,
			// instead of skipping it as empty.
			isValid = false;
			return new RelatedParty();
		}
		
		RelatedParty relatedParty = new RelatedParty();
		Party party = new Party();
		party.setId(partyListBox.getValue());
		// The name is the visible text of the selected option, and the id is its value.
		party.setName(partyListBox.getItemText(partyListBox.getSelectedIndex()));
		relatedParty.setParty(party);
		Vocabulary role = new Vocabulary();
		role.setId(partyRoleListBox.getValue());
		role.setName(partyRoleListBox.getItemText(partyRoleListBox.getSelectedIndex()));
		relatedParty.setRole(role);
		// Extents are optional. This may be empty when the party and role are set.
		relatedParty.setExtents(extent.getExtents());
		return relatedParty;
	}


	/**
	 * Returns a flag specifying if the fields are valid.
	 * 
	 * Meaningful only after a call to
	 * {@link #getRelatedParty()}.
	 */
	public boolean isValid() {
		return isValid;
	}

}
