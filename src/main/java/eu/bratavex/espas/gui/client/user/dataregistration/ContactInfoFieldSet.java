/*
 * Builds a collapsible "Contact Info" section holding a variable number of contact blocks, each
 * edited by its own ContactInfoFields. The blocks' widgets and the list of ContactInfoFields are
 * kept in the same order, and the "Add another contact" link is always the last widget in the
 * panel. Each block is given a delete callback that removes it from both the panel and the list.
 * getContactInfos reads every block and records whether any was invalid, which hasInvalid then
 * reports.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.dataregistration.ContactInfoFields.DeleteContactInfoListener;
import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.ModelDocumentation;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoFieldSet implements IsWidget {

	/**
	 * Only getContactInfos sets this. Each call resets it, so it reflects the blocks read by the
	 * latest call.
	 */
	private boolean hasInvalid = false;
	/**
	 * Root widget returned by asWidget; its heading icon points up while open and down while
	 * closed.
	 */
	private AccordionGroup contactInfosAccordion = new AccordionGroup();
	private FlowPanel contactInfosPanel = new FlowPanel();
	private Alert contactInfoLabel = new Alert();
	/**
	 * Contains the block widgets in list order, followed by addMoreForm, which clear and
	 * loadContactInfoFields re-append after rebuilding.
	 */
	private FlowPanel multipleContactInfosPanel = new FlowPanel();
	/**
	 * getContactInfos walks this list, so its order is the order of the returned ContactInfo
	 * objects.
	 */
	private List<ContactInfoFields> contactInfosFieldsList = new ArrayList<ContactInfoFields>();
	
	private Form addMoreForm = new Form();
	private IconAnchor addMore = new IconAnchor();
	
	/**
	 * The help text is looked up under the path plus ".contactInfo", so path "a.b" uses key
	 * "a.b.contactInfo"; the info alert is added only when that key has an entry. The section
	 * starts with one empty block.
	 */
	public ContactInfoFieldSet(String modelDocumentationPath) {
		
		contactInfoLabel.setType(AlertType.INFO);
		contactInfoLabel.setClose(false);
		if (ModelDocumentation.documentationMap.get(modelDocumentationPath+"."+"contactInfo") != null){
			contactInfoLabel.setText(ModelDocumentation.documentationMap.get(modelDocumentationPath+"."+"contactInfo"));
			contactInfosPanel.add(contactInfoLabel);
		}
		contactInfosPanel.add(multipleContactInfosPanel);
		contactInfosAccordion.add(contactInfosPanel);
		contactInfosAccordion.setHeading("Contact Info");
		contactInfosAccordion.setIcon(IconType.ANGLE_DOWN);
		contactInfosAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				contactInfosAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		contactInfosAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				contactInfosAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		final ContactInfoFields contactInfoFields = new ContactInfoFields();
		contactInfosFieldsList.add(contactInfoFields);
		multipleContactInfosPanel.add(contactInfoFields.asWidget());
		// The callback reads the contactInfosFieldsList field when it runs rather than a captured
		// list, so it still acts on the current list after clear or a reload replaces it.
		DeleteContactInfoListener deleteContactInfoListener = new DeleteContactInfoListener() {
			@Override
			public void deleteContactInfo() {
				contactInfosFieldsList.remove(contactInfoFields);
				multipleContactInfosPanel.remove(contactInfoFields.asWidget());
			}
		};
		contactInfoFields.setDeleteContactInfoListener(deleteContactInfoListener);
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another contact");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final ContactInfoFields contactInfoFields = new ContactInfoFields();
				contactInfosFieldsList.add(contactInfoFields);
				// Inserting at the link's index keeps the link last: with two blocks the link sits
				// at index 2, the new block takes index 2 and the link moves to 3.
				multipleContactInfosPanel.insert(contactInfoFields.asWidget(), multipleContactInfosPanel.getWidgetIndex(addMoreForm));
				DeleteContactInfoListener deleteContactInfoListener = new DeleteContactInfoListener(){
					@Override
					public void deleteContactInfo() {
						contactInfosFieldsList.remove(contactInfoFields);
						multipleContactInfosPanel.remove(contactInfoFields.asWidget());
					}
				};
				contactInfoFields.setDeleteContactInfoListener(deleteContactInfoListener);
			}
		});
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		multipleContactInfosPanel.add(addMoreForm);
		
	}
	
	@Override
	public Widget asWidget() {
		return contactInfosAccordion;
	}
	
	/**
	 * Only opens the accordion; callers decide from hasInvalid whether to call it.
	 */
	public void expandInvalid() {
		contactInfosAccordion.show();
	}
	
	/**
	 * Drops every block and starts a new list holding one empty block. The info alert sits in
	 * contactInfosPanel, not in the cleared panel, so it stays.
	 */
	public void clear(){
		multipleContactInfosPanel.clear();
		contactInfosFieldsList = new ArrayList<ContactInfoFields>();
		final ContactInfoFields contactInfoFields = new ContactInfoFields();
		DeleteContactInfoListener deleteContactInfoListener = new DeleteContactInfoListener() {
			@Override
			public void deleteContactInfo() {
				contactInfosFieldsList.remove(contactInfoFields);
				multipleContactInfosPanel.remove(contactInfoFields.asWidget());
			}
		};
		contactInfoFields.setDeleteContactInfoListener(deleteContactInfoListener);
		contactInfosFieldsList.add(contactInfoFields);
		multipleContactInfosPanel.add(contactInfoFields.asWidget());
		multipleContactInfosPanel.add(addMoreForm);
	}
	
	/**
	 * A null or empty list gives the same single empty block as clear; otherwise one loaded block
	 * per entry, in list order.
	 */
	public void loadContactInfoFields(List<ContactInfo> contactInfos){
		if (contactInfos == null || contactInfos.isEmpty()){
			clear();
		} else {
			multipleContactInfosPanel.clear();
			contactInfosFieldsList = new ArrayList<ContactInfoFields>();
			for (ContactInfo contactInfo: contactInfos){
				final ContactInfoFields contactInfoFields = new ContactInfoFields();
				DeleteContactInfoListener deleteContactInfoListener = new DeleteContactInfoListener() {
					@Override
					public void deleteContactInfo() {
						contactInfosFieldsList.remove(contactInfoFields);
						multipleContactInfosPanel.remove(contactInfoFields.asWidget());
					}
				};
				contactInfoFields.setDeleteContactInfoListener(deleteContactInfoListener);
				contactInfoFields.loadContactFields(contactInfo);
				contactInfosFieldsList.add(contactInfoFields);
				multipleContactInfosPanel.add(contactInfoFields.asWidget());
			}
			multipleContactInfosPanel.add(addMoreForm);
		}
	}
	
	/**
	 * Blocks whose getContactInfo returns null, meaning nothing was entered, are skipped. An
	 * invalid block still contributes its returned object and sets hasInvalid. For example, blocks
	 * that are empty, valid, and invalid give a list of two and hasInvalid true.
	 */
	public List<ContactInfo> getContactInfos(){
		List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
		hasInvalid = false;
		for (ContactInfoFields contactInfoFields: contactInfosFieldsList){
			ContactInfo contactInfo = contactInfoFields.getContactInfo();
			if (contactInfo != null){
				if (!contactInfoFields.isValid()){
					hasInvalid = true;
				}
				contactInfos.add(contactInfo);
			}
		}
		return contactInfos;
		
	}
	
	/**
	 * Meaningful only after getContactInfos; before any call it is false.
	 */
	public boolean hasInvalid() {
		return hasInvalid;
	}
	
}
