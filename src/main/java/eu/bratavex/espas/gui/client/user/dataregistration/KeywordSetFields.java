/*
 * Builds one editable keyword set: a grouped form with a keyword list editor, a codelist text box
 * and a codelist value text box, with a delete icon beside it. Data comes in through
 * loadKeywordSet and goes out through getKeywordSet, which turns the trimmed field values into a
 * KeywordSet, or null when everything is blank. Deleting is delegated: the icon only calls
 * whatever DeleteKeywordSetListener the owner registered, and the owner removes the widget.
 * Editing either text box clears that field's error styling and takes the error alert off the
 * form.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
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
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.KeywordSet;
import eu.bratavex.espas.gui.shared.ModelDocumentation;

public class KeywordSetFields implements IsWidget {

	/**
	 * Outer row returned by asWidget: the field group and the delete icon placed side by side,
	 * both styled inlineBlock.
	 */
	private FlowPanel keywordSetPanel = new FlowPanel();
	private FlowPanel keywordSetFieldsPanel = new FlowPanel();
	private IconAnchor deleteIcon = new IconAnchor();
	
	//Keyword Set is a set of Keywords
	private Form keywordSetForm = new Form();	
	private Label keywordSetLabel = new Label();
	private Alert keywordSetErrorAlert = new Alert();
	/**
	 * Wraps the error alert so the value change handlers can remove it from keywordSetForm as one
	 * unit.
	 */
	private FormFieldSet keywordSetErrorAlertFieldSet = new FormFieldSet(null, keywordSetErrorAlert);
	private KeywordFieldSet keywordFieldSet = new KeywordFieldSet();
	private TextBox codelist = new TextBox();
	private Label codelistDocumentation = new Label();
	private FormFieldSet codelistFieldSet = new FormFieldSet("Codelist", codelist);
	private TextBox codelistValue = new TextBox();
	private Label codelistValueDocumentation = new Label();
	private FormFieldSet codelistValueFieldSet = new FormFieldSet("Codelist Value", codelistValue);
	
	private DeleteKeywordSetListener deleteKeywordSetListener;
	
	public KeywordSetFields(){
		//keyword set structure
		keywordSetFieldsPanel.addStyleName("inlineBlock"); 
		keywordSetPanel.add(keywordSetFieldsPanel);
		keywordSetPanel.add(deleteIcon);
		
		keywordSetFieldsPanel.addStyleName("group");			
		keywordSetFieldsPanel.add(keywordSetForm);
		keywordSetForm.setType(FormType.HORIZONTAL);	
		keywordSetLabel.setText("Keyword Set");
		keywordSetLabel.addStyleName("groupLabel");
		keywordSetForm.add(new FormFieldSet(null,keywordSetLabel));		
		keywordSetErrorAlert.setType(AlertType.ERROR);
		keywordSetErrorAlert.setClose(false);
		keywordSetForm.add(keywordFieldSet);
		codelist.setAlternateSize(AlternateSize.XLARGE);
		codelist.setValueChangeHandler(new ValueChangeHandler() {
			
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				// Any edit to the codelist removes the error alert and this field's error
				// highlight.
				keywordSetForm.remove(keywordSetErrorAlertFieldSet);
				// codelistFieldSet is read when the event fires, so the reset reaches the
				// documented field set that may replace it a few lines below.
				codelistFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		// When the documentation map has text for this key, the field set is rebuilt with the
		// documentation label before it is added to the form; otherwise the field set from the
		// field initializer is used and the label stays empty.
		if(ModelDocumentation.documentationMap.get("project.keywordSets.codeList")!=null){
			codelistDocumentation.setText(ModelDocumentation.documentationMap.get("project.keywordSets.codeList"));
			codelistFieldSet = new FormFieldSet("Codelist", codelist, codelistDocumentation);
		}
		codelistDocumentation.addStyleName("comment");
		codelistDocumentation.addStyleName("fontItalic");
		keywordSetForm.add(codelistFieldSet);
		codelistValue.setAlternateSize(AlternateSize.XLARGE);
		codelistValue.setValueChangeHandler(new ValueChangeHandler() {
			
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				keywordSetForm.remove(keywordSetErrorAlertFieldSet);
				codelistValueFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		if(ModelDocumentation.documentationMap.get("project.keywordSets.codeListValue")!=null){
			codelistValueDocumentation.setText(ModelDocumentation.documentationMap.get("project.keywordSets.codeListValue"));
			codelistValueFieldSet = new FormFieldSet("Codelist Value", codelistValue, codelistValueDocumentation);
		}
		codelistValueDocumentation.addStyleName("comment");
		codelistValueDocumentation.addStyleName("fontItalic");
		keywordSetForm.add(codelistValueFieldSet);
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				// With no registered listener the click does nothing; the owner must call
				// setDeleteKeywordSetListener for the icon to remove the set.
				if(deleteKeywordSetListener!=null){
					deleteKeywordSetListener.deleteKeywordSet();
				}
			}
		});
		
	}

	@Override
	public Widget asWidget() {		
		return keywordSetPanel;
	}
	
	//a delete listener for the keyword set
	public interface DeleteKeywordSetListener{
		void deleteKeywordSet();
	}
	
	public void setDeleteKeywordSetListener(DeleteKeywordSetListener deleteKeywordSetListener){
		this.deleteKeywordSetListener = deleteKeywordSetListener; 
	}
	
	/**
	 * Clear this keyword set
	 */
	public void clear(){
		// Only the field values are reset; the delete listener and any error styling on the field
		// sets stay as they are.
		keywordFieldSet.clear();
		codelist.setValue("");
		codelistValue.setValue("");
	}

	/**
	 * Load a Keyword Set.
	 * @param keywordSet
	 */
	public void loadKeywordSet(KeywordSet keywordSet){
		// A null set leaves the current field values unchanged instead of clearing them.
		if(keywordSet != null){
			keywordFieldSet.loadKeywords(keywordSet.getKeywords());
			codelist.setValue(keywordSet.getTypeList());
			codelistValue.setValue(keywordSet.getTypeListValue());
		}
	}
	
	/**
	 * Get the keyword set.
	 * @return
	 */
	public KeywordSet getKeywordSet(){
		//check if the fields of the actual keyword set are empty
		if((codelist.getValue()!=null && !codelist.getValue().trim().equals("")) ||
				(codelistValue.getValue()!=null && !codelistValue.getValue().trim().equals("")) ||
				(!keywordFieldSet.getKeywords().isEmpty())){
			// A set is built when any one part has content; e.g. codelist " GEO " with a blank
			// value and no keywords gives typeList "GEO", typeListValue null and the keywords from
			// keywordFieldSet.
			KeywordSet keywordSet = new KeywordSet();
			keywordSet.setKeywords(keywordFieldSet.getKeywords());
			// Blank values are stored as null rather than as empty strings, and non-blank values
			// are stored trimmed.
			keywordSet.setTypeList(codelist.getValue().trim().equals("") ? null : codelist.getValue().trim());
			keywordSet.setTypeListValue(codelistValue.getValue().trim().equals("") ? null : codelistValue.getValue().trim());
			return keywordSet; 
		}
		else{
			//all fields of the actual keyword set are empty
			return null;
		}
	}
	
}
