/*
 * Manages a growable list of keyword inputs inside a single "Keyword" form field set, keeping
 * keywordFieldsList in step with the widgets in multipleKeywordsPanel. Each KeywordField gets its
 * own delete listener, which removes that field from both places. The add link inserts each new
 * field just before itself, so the link stays below the fields. clear and loadKeywords rebuild the
 * panel from scratch, and getKeywords collects the non-null values in list order.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.ModelDocumentation;

import java.util.ArrayList;
import java.util.List;

public class KeywordFieldSet implements IsWidget {
	private FlowPanel keywordsPanel = new FlowPanel();
	private Form multipleKeywordsForm = new Form();
	private FlowPanel multipleKeywordsPanel = new FlowPanel();
	/**
	 * Runs parallel to the KeywordField widgets in multipleKeywordsPanel; getKeywords reads only
	 * this list, so every field must be added to and removed from both.
	 */
	private List<KeywordField> keywordFieldsList = new ArrayList<KeywordField>();
	private Label documentationLabel = new Label();
	private IconAnchor addMore = new IconAnchor();
	
	public KeywordFieldSet(){
		keywordsPanel.add(multipleKeywordsForm);
		multipleKeywordsForm.setType(FormType.HORIZONTAL);
	    multipleKeywordsForm.add(new FormFieldSet("Keyword", new Widget[]{multipleKeywordsPanel}));
	    
	    final KeywordField keywordField = new KeywordField();
	    keywordFieldsList.add(keywordField);
	    multipleKeywordsPanel.add(keywordField.asWidget());
	    // The listener captures this particular field, so a delete click removes exactly that
	    // entry from both the list and the panel.
	    KeywordField.DeleteKeywordListener deleteKeywordListener = new KeywordField.DeleteKeywordListener() {
			
			@Override
			public void deleteKeyword() {
				keywordFieldsList.remove(keywordField);
				multipleKeywordsPanel.remove(keywordField.asWidget());
			}
		};
	    keywordField.setDeleteKeywordListener(deleteKeywordListener);
	    
	    
	    addMore.setIcon(IconType.PLUS);
	    addMore.setText("Add another keyword");
	    addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final KeywordField keywordField = new KeywordField();
				keywordFieldsList.add(keywordField);
				// Inserting at the add link's index puts the new field directly above it; with two
				// fields and the link at index 2, the new field takes index 2 and the link moves
				// to 3.
				multipleKeywordsPanel.insert(keywordField.asWidget(), multipleKeywordsPanel.getWidgetIndex(addMore));
				KeywordField.DeleteKeywordListener deleteKeywordListener = new KeywordField.DeleteKeywordListener() {
					
					@Override
					public void deleteKeyword() {
						keywordFieldsList.remove(keywordField);
						multipleKeywordsPanel.remove(keywordField.asWidget());
					}
				};
			    keywordField.setDeleteKeywordListener(deleteKeywordListener);
			}
		});
	    multipleKeywordsPanel.add(addMore);
	    
	    // The help text is added only when the documentation map has an entry for this key; the
	    // style names are applied either way.
	    if(ModelDocumentation.documentationMap.get("project.keywordSets.keyword") != null) {
	  	     documentationLabel.setText(ModelDocumentation.documentationMap.get("project.keywordSets.keyword"));
	  	     multipleKeywordsPanel.add(documentationLabel);
	    }
	    documentationLabel.addStyleName("comment");
	    documentationLabel.addStyleName("fontItalic");
	}

	@Override
	public Widget asWidget() {
		return keywordsPanel;
	}

	public void clear(){
		// Clearing the panel also detaches addMore and documentationLabel, so both are added back
		// after the new field to restore the order field, link, label.
		multipleKeywordsPanel.clear();
		// The old list is replaced, not emptied; delete listeners read keywordFieldsList when they
		// run, so they act on this new list.
		keywordFieldsList = new ArrayList<KeywordField>();
		final KeywordField keywordField = new KeywordField();
		KeywordField.DeleteKeywordListener deleteKeywordListener = new KeywordField.DeleteKeywordListener() {
			
			@Override
			public void deleteKeyword() {
				keywordFieldsList.remove(keywordField);
				multipleKeywordsPanel.remove(keywordField.asWidget());
			}
		};
	    keywordField.setDeleteKeywordListener(deleteKeywordListener);
		keywordFieldsList.add(keywordField);
		multipleKeywordsPanel.add(keywordField.asWidget());
		multipleKeywordsPanel.add(addMore);
		multipleKeywordsPanel.add(documentationLabel);
	}
	
	public void loadKeywords(List<String> keywords){
		// Null or empty input falls back to clear, which leaves one blank field rather than none.
		if(keywords == null || keywords.isEmpty()){
			clear();
		} else{
			multipleKeywordsPanel.clear();
			keywordFieldsList = new ArrayList<KeywordField>();
			for(String keyword: keywords){
				final KeywordField keywordField = new KeywordField();
				KeywordField.DeleteKeywordListener deleteKeywordListener = new KeywordField.DeleteKeywordListener() {
					
					@Override
					public void deleteKeyword() {
						keywordFieldsList.remove(keywordField);
						multipleKeywordsPanel.remove(keywordField.asWidget());
					}
				};
			    keywordField.setDeleteKeywordListener(deleteKeywordListener);
			    // Each field is filled before it is added, so the panel shows the keywords in the
			    // same order as the input list.
			    keywordField.loadKeyword(keyword);
			    keywordFieldsList.add(keywordField);
			    multipleKeywordsPanel.add(keywordField.asWidget());
			}
			multipleKeywordsPanel.add(addMore);
			multipleKeywordsPanel.add(documentationLabel);
		}
	}
	
	public List<String> getKeywords(){
		List<String> keywords = new ArrayList<String>();
		
		for(KeywordField keywordField : keywordFieldsList){
			String keyword = keywordField.getKeyword();
			// Fields whose getKeyword returns null are skipped; with no fields the result is an
			// empty list, never null.
			if(keyword != null){
				keywords.add(keyword);
			}
		}
		
		return keywords;
	}
}
