/*
 * Builds a collapsible accordion holding a variable number of RelatedPartyFields groups, one per
 * related party or organisation, followed by an "add another" link. The group widgets sit in
 * multipleRelatedPartiesPanel and the same objects sit in relatedPartiesFieldsList. Every add,
 * delete, clear and load updates both together, and each group gets its own delete listener that
 * removes it from both. getRelatedParties reads every group and records whether any was invalid,
 * so hasInvalid reports on the most recent call to getRelatedParties.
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
import eu.bratavex.espas.gui.shared.ModelDocumentation;
import eu.bratavex.espas.gui.shared.RelatedParty;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields for optional Related Party information
 */
public class RelatedPartyFieldSet implements IsWidget {

	/**
	 * Boolean that is used to check if any of multiple related party fieldsets is invalid
	 */
	private boolean hasInvalid = false;

	/**
	 * Boolean that specifies if this widget is used to collect Related Organisations
	 */
	private boolean isRelatedOrganization = false;

	/**
	 * Accordion that collects multiple Related Party information groups.
	 */
	private AccordionGroup relatedPartiesAccordion = new AccordionGroup();
	
	/**
	 * The Panel where the initial top-level Related Party label is placed.
	 */
	private FlowPanel relatedPartiesPanel = new FlowPanel();
	
	/**
	 * The information label that is placed in the initial Related Party information panel.
	 */
	private Alert relatedPartiesLabel = new Alert();
	
	/**
	 * The panel that collects multiple Related Party information groups.
	 */
	private FlowPanel multipleRelatedPartiesPanel = new FlowPanel();
		
	/**
	 * The list of  multiple Related Parties information.
	 */
	private List<RelatedPartyFields> relatedPartiesFieldsList = new ArrayList<RelatedPartyFields>();
	
	/**
	 * The form placed after the groups in order to add another related party information group.
	 */
	private Form addMoreForm = new Form();
	
	/**
	 * The generator of new Related Party information.
	 */
	private IconAnchor addMore = new IconAnchor();
	
		
	/**
	 * Generate a new Related Party information set.
	 */
	public RelatedPartyFieldSet(String documentationPrefix, boolean isRelatedOrganization){
		this.isRelatedOrganization = isRelatedOrganization;
		
		relatedPartiesPanel.addStyleName("relatedPartiesPanel");
		relatedPartiesLabel.setType(AlertType.INFO);
		relatedPartiesLabel.setClose(false);
		// The documentation label is added only when the map holds text for the key built from the
		// prefix: prefix "x" looks up "x.relatedParty". Otherwise the panel starts directly with
		// the groups.
		if (ModelDocumentation.documentationMap.get(documentationPrefix + "." + "relatedParty") != null){
			relatedPartiesLabel.setText(ModelDocumentation.documentationMap.get(documentationPrefix + "." + "relatedParty"));
			relatedPartiesPanel.add(relatedPartiesLabel);
		}
		relatedPartiesPanel.add(multipleRelatedPartiesPanel);
		relatedPartiesAccordion.add(relatedPartiesPanel);
		if (isRelatedOrganization){
			relatedPartiesAccordion.setHeading("Related Organisations");
		}else{
			relatedPartiesAccordion.setHeading("Related Parties");			
		}
		relatedPartiesAccordion.setIcon(IconType.ANGLE_DOWN);
		// The show and hide handlers swap the arrow so it points up while expanded and down while
		// collapsed, matching the ANGLE_DOWN set just above.
		relatedPartiesAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				relatedPartiesAccordion.setIcon(IconType.ANGLE_UP);				
			}
		});
		relatedPartiesAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				relatedPartiesAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		// The first group is added before addMoreForm, which keeps the add link as the last child
		// of the panel.
		final RelatedPartyFields relatedPartyFields = new RelatedPartyFields(isRelatedOrganization);
		relatedPartiesFieldsList.add(relatedPartyFields);
		multipleRelatedPartiesPanel.add(relatedPartyFields.asWidget());
		// The listener captures this particular group instance. Removing it from both the list and
		// the panel stops getRelatedParties from reading a group that is no longer shown. Deleting
		// the last group leaves only the add link.
		RelatedPartyFields.DeleteRelatedPartyListener deleteRelatedPartyListener = new RelatedPartyFields.DeleteRelatedPartyListener() {
			
			@Override
			public void deleteRelatedParty() {
				relatedPartiesFieldsList.remove(relatedPartyFields);
				multipleRelatedPartiesPanel.remove(relatedPartyFields.asWidget());
			}
		};
		relatedPartyFields.setDeleteRelatedPartyListener(deleteRelatedPartyListener);
	
		addMore.setIcon(IconType.PLUS);
		if (isRelatedOrganization){
			addMore.setText("Add another related organisation");
		}else{
			addMore.setText("Add another related party");
		}
		addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				final RelatedPartyFields relatedPartyFields = new RelatedPartyFields(isRelatedOrganization);
				relatedPartiesFieldsList.add(relatedPartyFields);
				// New groups are inserted at the current index of addMoreForm so they appear just
				// above the link. With two groups the form sits at index 2, the new group goes to
				// index 2 and the form moves to 3.
				multipleRelatedPartiesPanel.insert(relatedPartyFields.asWidget(), multipleRelatedPartiesPanel.getWidgetIndex(addMoreForm));
				RelatedPartyFields.DeleteRelatedPartyListener deleteRelatedPartyListener = new RelatedPartyFields.DeleteRelatedPartyListener() {
					
					@Override
					public void deleteRelatedParty() {
						relatedPartiesFieldsList.remove(relatedPartyFields);
						multipleRelatedPartiesPanel.remove(relatedPartyFields.asWidget());
					}
				};
				relatedPartyFields.setDeleteRelatedPartyListener(deleteRelatedPartyListener);
			}
		});
		
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		// The same addMoreForm instance is re-added by clear and loadRelatedPartyInfoFields,
		// because clearing the panel removes it along with the groups.
		multipleRelatedPartiesPanel.add(addMoreForm);
	}
	
	
	@Override
	public Widget asWidget() {
		return relatedPartiesAccordion;
	}
	
	/**
	 * This only expands the accordion and does not consult hasInvalid itself; the caller decides
	 * when it is needed.
	 */
	public void expandInvalid() {
		relatedPartiesAccordion.show();
	}
	
	/**
	 * Clear list of related party information groups.
	 */
	public void clear() {
		// Clearing the panel also drops addMoreForm, which is appended again at the end so the
		// link stays after the single blank group.
		multipleRelatedPartiesPanel.clear();
		relatedPartiesFieldsList = new ArrayList<RelatedPartyFields>();
		
		final RelatedPartyFields relatedPartyFields = new RelatedPartyFields(isRelatedOrganization);
		RelatedPartyFields.DeleteRelatedPartyListener deleteRelatedPartyListener = new RelatedPartyFields.DeleteRelatedPartyListener() {
			
			@Override
			public void deleteRelatedParty() {
				relatedPartiesFieldsList.remove(relatedPartyFields);
				multipleRelatedPartiesPanel.remove(relatedPartyFields.asWidget());
			}
		};
		relatedPartyFields.setDeleteRelatedPartyListener(deleteRelatedPartyListener);
		relatedPartiesFieldsList.add(relatedPartyFields);
		multipleRelatedPartiesPanel.add(relatedPartyFields.asWidget());
		multipleRelatedPartiesPanel.add(addMoreForm);
	}


	/**
	 * Load Related Party information to widget
	 */
	public void loadRelatedPartyInfoFields(List<RelatedParty> relatedParties) {
		// A null or empty list falls back to clear, which leaves one blank group rather than no
		// groups at all.
		if (relatedParties != null && !relatedParties.isEmpty()){
			multipleRelatedPartiesPanel.clear();
			relatedPartiesFieldsList = new ArrayList<RelatedPartyFields>();
		
			// One group is created per RelatedParty, in list order. Unlike clear, no extra blank
			// group is added here.
			for (RelatedParty relatedParty : relatedParties){
				final RelatedPartyFields relatedPartyFields = new RelatedPartyFields(isRelatedOrganization);
				RelatedPartyFields.DeleteRelatedPartyListener deleteRelatedPartyListener = new RelatedPartyFields.DeleteRelatedPartyListener() {
					
					@Override
					public void deleteRelatedParty() {
						relatedPartiesFieldsList.remove(relatedPartyFields);
						multipleRelatedPartiesPanel.remove(relatedPartyFields.asWidget());
					}
				};
				relatedPartyFields.setDeleteRelatedPartyListener(deleteRelatedPartyListener);
				relatedPartyFields.loadRelatedPartyFields(relatedParty);
				relatedPartiesFieldsList.add(relatedPartyFields);
				multipleRelatedPartiesPanel.add(relatedPartyFields.asWidget());
			}
			multipleRelatedPartiesPanel.add(addMoreForm);
		}else{
			clear();
		}
	}
	
	
	/**
	 * Return the List of multiple RelatedParty values generated by this widget.
	 */
	public List<RelatedParty> getRelatedParties(){
		// The flag is reset first so it reflects only the groups read in this pass.
		hasInvalid = false;
		List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
		for (RelatedPartyFields relatedPartyFields : relatedPartiesFieldsList){
			RelatedParty relatedParty = relatedPartyFields.getRelatedParty();
			// A null result means the group was left entirely blank, so it is skipped. An invalid
			// group returns a blank non-null RelatedParty that is still added here, so the list
			// can contain empty entries whenever hasInvalid is true.
			if (relatedParty != null){
				if (!relatedPartyFields.isValid()){
					hasInvalid = true;
				}
				relatedParties.add(relatedParty);
			}
		}
		return relatedParties;
	}
	
	/**
	 * Checks this widget to identify if any information group is invalid.
	 */
	public boolean hasInvalid(){
		// This returns the value set by the last getRelatedParties call, and false if that method
		// has not been called yet.
		return hasInvalid;
	}
	
}
