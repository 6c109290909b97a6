/*
 * Builds a collapsible "Project's Keyword Sets" section that holds a variable number of
 * KeywordSetFields editors stacked in one panel, with an "add another" link kept as the panel's
 * last child. The constructor, clear and loadProjectKeywordSets each rebuild that panel so it has
 * at least one editor followed by addMoreForm. Each editor gets a delete listener that drops it
 * from both keywordSetsFieldsList and the panel. keywordSetsFieldsList mirrors the editors on
 * screen, and getKeywordSets reads only that list, so the two must always be changed together.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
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
import eu.bratavex.espas.gui.shared.KeywordSet;

import java.util.ArrayList;
import java.util.List;

public class KeywordSetFieldSet implements IsWidget {

	//one or more Keyword sets
	private AccordionGroup keywordSetsAccordion = new AccordionGroup();

	private FlowPanel multipleKeywordSetsPanel = new FlowPanel();

	/**
	 * Holds the editors in the same order as the panel. Delete listeners read this field when they
	 * run rather than keeping their own reference, so after clear or loadProjectKeywordSets
	 * replaces the list, every live listener acts on the current one.
	 */
	private List<KeywordSetFields> keywordSetsFieldsList = new ArrayList<KeywordSetFields>();
	
	private Form addMoreForm = new Form();
	private IconAnchor addMore = new IconAnchor();
	
	public KeywordSetFieldSet(){
		keywordSetsAccordion.add(multipleKeywordSetsPanel);
		keywordSetsAccordion.setHeading("Project's Keyword Sets");
		keywordSetsAccordion.setIcon(IconType.ANGLE_DOWN);
		
		keywordSetsAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				keywordSetsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		keywordSetsAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				keywordSetsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		//add a first keyword set
		final KeywordSetFields keywordSetFields = new KeywordSetFields();
		keywordSetsFieldsList.add(keywordSetFields);
		multipleKeywordSetsPanel.add(keywordSetFields.asWidget());
		//add the delete listener to the first keyword set
		KeywordSetFields.DeleteKeywordSetListener deleteKeywordSetListener = new KeywordSetFields.DeleteKeywordSetListener() {

			@Override
			public void deleteKeywordSet() {
				// Removing both the list entry and the widget keeps getKeywordSets from returning
				// a set the user no longer sees.
				keywordSetsFieldsList.remove(keywordSetFields);
				multipleKeywordSetsPanel.remove(keywordSetFields.asWidget());
			}
		};
		keywordSetFields.setDeleteKeywordSetListener(deleteKeywordSetListener);
		
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another keyword set");
		addMore.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent clickEvent) {
				final KeywordSetFields keywordSetFields = new KeywordSetFields();
				keywordSetsFieldsList.add(keywordSetFields);
				// Inserting at addMoreForm's current index puts the new editor just above the
				// link, so the link stays at the bottom; e.g. with two editors the form sits at
				// index 2, the new editor takes index 2 and the form moves to 3.
				multipleKeywordSetsPanel.insert(keywordSetFields.asWidget(),multipleKeywordSetsPanel.getWidgetIndex(addMoreForm));
				//add the delete listener to every created keyword set
				KeywordSetFields.DeleteKeywordSetListener deleteKeywordSetListener = new KeywordSetFields.DeleteKeywordSetListener() {

					@Override
					public void deleteKeywordSet() {
						keywordSetsFieldsList.remove(keywordSetFields);
						multipleKeywordSetsPanel.remove(keywordSetFields.asWidget());
					}
				};				
				keywordSetFields.setDeleteKeywordSetListener(deleteKeywordSetListener);
			}
		});
		
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		multipleKeywordSetsPanel.add(addMoreForm);
	}
	
	@Override
	public Widget asWidget() {
		return keywordSetsAccordion;
	}
	
	/**
	 * Clear all keyword sets.
	 * Add again an empty keyword set.
	 */
	public void clear(){
		// Removing every child also removes addMoreForm, which is re-added at the end of this
		// method so the link again follows the single fresh editor.
		multipleKeywordSetsPanel.clear();
		//clear the list
		keywordSetsFieldsList = new ArrayList<KeywordSetFields>();
		
		//add a first keyword set
		final KeywordSetFields keywordSetFields = new KeywordSetFields();

		//add the delete listener to the first keyword set
		KeywordSetFields.DeleteKeywordSetListener deleteKeywordSetListener = new KeywordSetFields.DeleteKeywordSetListener() {

			@Override
			public void deleteKeywordSet() {
				keywordSetsFieldsList.remove(keywordSetFields);
				multipleKeywordSetsPanel.remove(keywordSetFields.asWidget());
			}
		};

		keywordSetFields.setDeleteKeywordSetListener(deleteKeywordSetListener);
		
		keywordSetsFieldsList.add(keywordSetFields);
		multipleKeywordSetsPanel.add(keywordSetFields.asWidget());
		multipleKeywordSetsPanel.add(addMoreForm);
	}
	
	/**
	 * Load all keyword sets.
	 * @param keywordSets
	 */
	public void loadProjectKeywordSets(List<KeywordSet> keywordSets){
		// A null or empty list falls through to clear, so the section still ends up with one blank
		// editor.
		if(keywordSets != null && !keywordSets.isEmpty()){
			// The old editors and the link are dropped first; then one editor per KeywordSet is
			// created, loaded and appended in list order, and addMoreForm is appended after the
			// loop.
			multipleKeywordSetsPanel.clear();
			//clear the list
			keywordSetsFieldsList = new ArrayList<KeywordSetFields>();
			for(KeywordSet keywordSet : keywordSets){
				final KeywordSetFields keywordSetFields = new KeywordSetFields();
				
				KeywordSetFields.DeleteKeywordSetListener deleteKeywordSetListener = new KeywordSetFields.DeleteKeywordSetListener() {

					@Override
					public void deleteKeywordSet() {
						keywordSetsFieldsList.remove(keywordSetFields);
						multipleKeywordSetsPanel.remove(keywordSetFields.asWidget());
					}
				};
				keywordSetFields.setDeleteKeywordSetListener(deleteKeywordSetListener);
				// A null entry in the list still produces an editor, which stays empty because
				// loadKeywordSet ignores null.
				keywordSetFields.loadKeywordSet(keywordSet);
				keywordSetsFieldsList.add(keywordSetFields);
				multipleKeywordSetsPanel.add(keywordSetFields.asWidget());
			}
			multipleKeywordSetsPanel.add(addMoreForm);
		}
		else{
			clear();
		}
	}

	/**
	 * Get all keyword sets.
	 * @return
	 */
	public List<KeywordSet> getKeywordSets(){
		List<KeywordSet> keywordSets = new ArrayList<KeywordSet>();
		// Editors whose fields are all blank return null and are skipped, so the result can be
		// shorter than the number of editors shown, or empty.
		for(KeywordSetFields keywordSetFields : keywordSetsFieldsList){
			KeywordSet keywordSet = keywordSetFields.getKeywordSet();
			if(keywordSet != null){
				keywordSets.add(keywordSet);
			}
		}
		return keywordSets;
	}	
	
	
}
