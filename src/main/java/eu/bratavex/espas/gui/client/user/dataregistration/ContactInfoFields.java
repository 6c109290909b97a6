/*
 * Edits a single contact entry as a horizontal form of text boxes, a country list, and a nested
 * online-resource editor, with a delete icon beside it. loadContactFields fills the widgets from a
 * ContactInfo, and getContactInfo reads them back, returning null when nothing was entered. When
 * the online resource is invalid it returns an empty ContactInfo instead, shows an error alert,
 * and clears the flag that isValid reports. Deletion is handed to an owner-supplied listener,
 * because removing the block from its container is the owner's job.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.user.management.CountriesDropDown;
import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class ContactInfoFields implements IsWidget {

	/**
	 * Called when the delete icon is clicked; the owner removes this block from its own panel and
	 * list.
	 */
	public interface DeleteContactInfoListener {
		void deleteContactInfo();
	}
	
	/**
	 * Only getContactInfo writes this, resetting it to true at the start of each call, so it
	 * describes the latest read.
	 */
	private boolean isValid = true;
	private FlowPanel contactInfoPanel = new FlowPanel();
	private FlowPanel contactInfoFieldsPanel = new FlowPanel();
	private IconAnchor deleteIcon = new IconAnchor();
	private Form contactInfoForm = new Form();
	private Label contactInfoLabel = new Label();
	private Alert contactInfoErrorAlert = new Alert();
	/**
	 * Inserted only when the online resource is invalid. clear, loadContactFields and
	 * getContactInfo each remove it first, so at most one copy is shown.
	 */
	private FormFieldSet contactInfoErrorAlertFieldSet = new FormFieldSet(null, contactInfoErrorAlert);
	private TextBox addressFirstLine = new TextBox();
	private FormFieldSet addressFirstLineFieldSet = new FormFieldSet("Address First Line", addressFirstLine);
	private TextBox city = new TextBox();
	private FormFieldSet cityFieldSet = new FormFieldSet("City", city);
	private TextBox administrativeArea = new TextBox();
	private FormFieldSet administrativeAreaFieldSet = new FormFieldSet("Administrative Area", administrativeArea);
	private TextBox postalCode = new TextBox();
	private FormFieldSet postalCodeFieldSet = new FormFieldSet("Postal Code", postalCode);
	private CountriesDropDown countriesDropDown = new CountriesDropDown();
	/**
	 * The value "noneSelected" marks that no country is chosen, both when clearing and when
	 * checking for content.
	 */
	private ListBox countryListBox = countriesDropDown.getCountriesListBox();
	private FormFieldSet countryFieldSet = new FormFieldSet("Country", countryListBox);
	private TextBox email = new TextBox();
	private FormFieldSet emailFieldSet = new FormFieldSet("E-mail", email);
	private TextBox telephone = new TextBox();
	private FormFieldSet telephoneFieldSet = new FormFieldSet("Telephone", telephone);
	private TextBox fax = new TextBox();
	private FormFieldSet faxFieldSet = new FormFieldSet("Fax", fax);
	private TextBox hoursOfService = new TextBox();
	private FormFieldSet hoursOfServiceFieldSet = new FormFieldSet("Hours of Service", hoursOfService);
	private TextBox contactInstructions = new TextBox();
	private FormFieldSet contactInstructionsFieldSet = new FormFieldSet("Contact Instructions", contactInstructions);
	/**
	 * getContactInfo treats a non-null result from this editor's getOnlineResource as entered
	 * content.
	 */
	private OnlineResourceFields onlineResource = new OnlineResourceFields(false, false, "Online Resource");
	/**
	 * Null until setDeleteContactInfoListener is called; until then a click on the delete icon
	 * does nothing.
	 */
	private DeleteContactInfoListener deleteContactInfoListener;
	
	/**
	 * The order of the add calls is the display order. The "Contact" label fieldset comes first,
	 * so inserting the error alert at the address line's index places it between the label and the
	 * address.
	 */
	public ContactInfoFields(){
		
		contactInfoFieldsPanel.addStyleName("inlineBlock");
		contactInfoPanel.add(contactInfoFieldsPanel);
		contactInfoPanel.add(deleteIcon);
		
		contactInfoFieldsPanel.addStyleName("group");
		contactInfoFieldsPanel.add(contactInfoForm);
		contactInfoForm.setType(FormType.HORIZONTAL);
		contactInfoLabel.setText("Contact");
		contactInfoLabel.addStyleName("groupLabel");
		contactInfoForm.add(new FormFieldSet(null, contactInfoLabel));
		contactInfoErrorAlert.setType(AlertType.ERROR);
		contactInfoErrorAlert.setClose(false);
		addressFirstLine.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(addressFirstLineFieldSet);
		city.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(cityFieldSet);
		administrativeArea.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(administrativeAreaFieldSet);
		postalCode.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(postalCodeFieldSet);
		countryListBox.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(countryFieldSet);
		email.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(emailFieldSet);
		telephone.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(telephoneFieldSet);
		fax.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(faxFieldSet);
		contactInfoForm.add(onlineResource);
		hoursOfService.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(hoursOfServiceFieldSet);
		contactInstructions.setAlternateSize(AlternateSize.XLARGE);
		contactInfoForm.add(contactInstructionsFieldSet);
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				if (deleteContactInfoListener != null){
					deleteContactInfoListener.deleteContactInfo();
				}
			}
		});
		
	}

	@Override
	public Widget asWidget() {
		return contactInfoPanel;
	}
	
	public void setDeleteContactInfoListener(DeleteContactInfoListener deleteContactInfoListener){
		this.deleteContactInfoListener = deleteContactInfoListener;
	}
	
	/**
	 * Resets every input, setting the country back to "noneSelected", but leaves isValid as it
	 * was.
	 */
	public void clear(){
		contactInfoForm.remove(contactInfoErrorAlertFieldSet);
		addressFirstLine.setValue("");
		city.setValue("");
		administrativeArea.setValue("");
		postalCode.setValue("");
		countryListBox.setSelectedValue("noneSelected");
		email.setValue("");
		telephone.setValue("");
		fax.setValue("");
		onlineResource.clear();
		hoursOfService.setValue("");
		contactInstructions.setValue("");
	}
	
	/**
	 * With a null argument, only the error alert is removed and the inputs keep their values. The
	 * country is selected only when one is present; otherwise the previous selection stays.
	 */
	public void loadContactFields(ContactInfo contactInfo){
		contactInfoForm.remove(contactInfoErrorAlertFieldSet);
		if (contactInfo != null){
			addressFirstLine.setValue(contactInfo.getAddressFirstLine());
			city.setValue(contactInfo.getCity());
			administrativeArea.setValue(contactInfo.getAdministrativeArea());
			postalCode.setValue(contactInfo.getPostalCode());
			if (contactInfo.getCountry() != null){
				countryListBox.setSelectedValue(contactInfo.getCountry().getId());
			}
			email.setValue(contactInfo.getEmail());
			telephone.setValue(contactInfo.getTelephone());
			fax.setValue(contactInfo.getFax());
			onlineResource.loadOnlineResourceFields(contactInfo.getOnlineResource());
			hoursOfService.setValue(contactInfo.getHoursOfService());
			contactInstructions.setValue(contactInfo.getContactInstructions());
		}
	}
	
	/**
	 * Reads the inputs in three outcomes: null when all are blank, an empty ContactInfo when the
	 * online resource is invalid, otherwise a filled object.
	 */
	public ContactInfo getContactInfo(){
		isValid = true;
		contactInfoForm.remove(contactInfoErrorAlertFieldSet);
		// Because && binds tighter than ||, each non-null-and-non-blank pair forms one term. Any
		// text field with non-whitespace text, a chosen country, or a non-null online resource
		// counts as content.
		if (	((addressFirstLine.getValue() != null) && (!addressFirstLine.getValue().trim().equals(""))) ||
				(city.getValue() != null) && (!city.getValue().trim().equals("")) ||
				(administrativeArea.getValue() != null) && (!administrativeArea.getValue().trim().equals("")) ||
				(postalCode.getValue() != null) && (!postalCode.getValue().trim().equals("")) ||
				(!countryListBox.getValue().equals("noneSelected")) ||
				(email.getValue() != null) && (!email.getValue().trim().equals("")) ||
				(telephone.getValue() != null) && (!telephone.getValue().trim().equals("")) ||
				(fax.getValue() != null) && (!fax.getValue().trim().equals("")) ||
				(onlineResource.getOnlineResource() != null) ||
				(hoursOfService.getValue() != null) && (!hoursOfService.getValue().trim().equals("")) ||
				(contactInstructions.getValue() != null) && (!contactInstructions.getValue().trim().equals(""))			
				){
			// The invalid case returns a non-null object on purpose, so the owner still counts the
			// block and sees isValid false.
			if ((onlineResource.getOnlineResource() != null) && (!onlineResource.isValid())){
				contactInfoErrorAlert.setText("Invalid online resource");
				int idIndex = contactInfoForm.getWidgetIndex(addressFirstLineFieldSet);
				contactInfoForm.insert(contactInfoErrorAlertFieldSet.asWidget(), idIndex);
				isValid = false;
				return new ContactInfo();
			}
			// The same content test guards building the result; when it fails, null is returned as
			// in the outer branch.
			if (	((addressFirstLine.getValue() != null) && (!addressFirstLine.getValue().trim().equals(""))) ||
					(city.getValue() != null) && (!city.getValue().trim().equals("")) ||
					(administrativeArea.getValue() != null) && (!administrativeArea.getValue().trim().equals("")) ||
					(postalCode.getValue() != null) && (!postalCode.getValue().trim().equals("")) ||
					(!countryListBox.getValue().equals("noneSelected")) ||
					(email.getValue() != null) && (!email.getValue().trim().equals("")) ||
					(telephone.getValue() != null) && (!telephone.getValue().trim().equals("")) ||
					(fax.getValue() != null) && (!fax.getValue().trim().equals("")) ||
					(onlineResource.getOnlineResource() != null) ||
					(hoursOfService.getValue() != null) && (!hoursOfService.getValue().trim().equals("")) ||
					(contactInstructions.getValue() != null) && (!contactInstructions.getValue().trim().equals(""))			
					){
				ContactInfo contactInfo = new ContactInfo();
				// Each text is trimmed and blank becomes null: "  Oslo " is stored as "Oslo", and
				// "   " as null.
				contactInfo.setAddressFirstLine(addressFirstLine.getValue().trim().equals("")?null:addressFirstLine.getValue().trim());
				contactInfo.setCity(city.getValue().trim().equals("")?null:city.getValue().trim());
				contactInfo.setAdministrativeArea(administrativeArea.getValue().trim().equals("")?null:administrativeArea.getValue().trim());
				contactInfo.setPostalCode(postalCode.getValue().trim().equals("")?null:postalCode.getValue().trim());
				// The Vocabulary takes the selected option's value as its id and the option's
				// visible text as its name.
				if (!countryListBox.getValue().equals("noneSelected")){
					Vocabulary country = new Vocabulary();
					country.setId(countryListBox.getValue());
					country.setName(countryListBox.getItemText(countryListBox.getSelectedIndex()));
					contactInfo.setCountry(country);
				}
				contactInfo.setEmail(email.getValue().trim().equals("")?null:email.getValue().trim());
				contactInfo.setTelephone(telephone.getValue().trim().equals("")?null:telephone.getValue().trim());
				contactInfo.setFax(fax.getValue().trim().equals("")?null:fax.getValue().trim());
				// Stored as the editor returns it, so it is null when no online resource was
				// entered.
				contactInfo.setOnlineResource(onlineResource.getOnlineResource());
				contactInfo.setHoursOfService(hoursOfService.getValue().trim().equals("")?null:hoursOfService.getValue().trim());
				contactInfo.setContactInstructions(contactInstructions.getValue().trim().equals("")?null:contactInstructions.getValue().trim());
				return contactInfo;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Reports the result of the latest getContactInfo call, and is true before any call.
	 */
	public boolean isValid(){
		return isValid;
	}
	
}
