package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.dataregistration.QualifierFields.DeleteQualifierListener;
import eu.bratavex.espas.gui.client.user.dataregistration.QualifierFields.QualifierSelectedListener;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for the multiple {@link QualifierFields} with a header
 * and capable of adding new ones at the end of the current list; 
 * warning when the same selection occurs twice in the same holder.
 */
public class QualifierFieldSet implements IsWidget {
	
	/**
	 * Panel for all the selected qualifiers and the add entry.
	 */
	private FlowPanel qualifiersPanel = new FlowPanel();
	
	/**
	 * Error displayed when multiple entries are selected.
	 */
	private Alert qualifiersErrorLabel = new Alert();
	
	/**
	 * Form having all the selected qualifiers and the adding entry inside.
	 */
	private Form multipleQualifiersForm = new Form(); 
	
	/**
	 * Panel having fields for qualifiers and allowing to add a new item.
	 */
	private FlowPanel multipleQualifiersPanel = new FlowPanel();
	
	/**
	 * List of all the fields referencing a qualifier type.
	 */
	private List<QualifierFields> qualifierFieldsList = new ArrayList<QualifierFields>();
	
	/**
	 * Icon to add a new qualifier and a button to trigger the logic.
	 */
	private IconAnchor addMore = new IconAnchor();

	/**
	 * Creating the implementation and assigning the default gui to the object.
	 */
	public QualifierFieldSet() {
		//type to be a warning is assigned
		qualifiersErrorLabel.setType(AlertType.WARNING);
		//without the close icon
		qualifiersErrorLabel.setClose(false);
		//but still being invisible 
		qualifiersErrorLabel.setVisible(false);
		
		//adding the form to the qualifiers panel
		qualifiersPanel.add(multipleQualifiersForm);
		
		//and the error label to the holder where we add the combo boxes
		multipleQualifiersPanel.add(qualifiersErrorLabel);
		
		//defining the type of the form as horizontal to ensure that the text is to the left of the field box
		multipleQualifiersForm.setType(FormType.HORIZONTAL);
		//assigning the multiple-qualifier panel to the form 
		multipleQualifiersForm.add(new FormFieldSet("Qualifier",multipleQualifiersPanel));
		
		//instantiating the first qualifier field
		final QualifierFields qualifierFields = new QualifierFields();
		//and adding it to the field list
		qualifierFieldsList.add(qualifierFields);
		//after which we add it to the form panel
		multipleQualifiersPanel.add(qualifierFields.asWidget());
		
		//defining a listener that would remove from the holder panel the given widget containing
		//a qualifier field
		final DeleteQualifierListener deleteQualifierListener = 
			new DeleteQualifierListener() {
				
				// Removing the field from both the list and the panel keeps getQualifiers and the
				// duplicate count in step with what is shown. Nothing stops the last field being
				// removed, after which only the warning and the add link remain.
				@Override
				public void deleteQualifier() {
					//removing from qualifier list the said item
					qualifierFieldsList.remove(qualifierFields);
					//and from the panel the implementation
					multipleQualifiersPanel.remove(qualifierFields.asWidget());
				}
			};
		//where we define the said listener to be associated with the qualifier field
		qualifierFields.setDeleteQualifierListener(deleteQualifierListener);
		
		// The warning reflects only the id just chosen. It is hidden first and shown again only if
		// that id now appears in more than one field.
		final QualifierSelectedListener qualifierSelectedListener = new QualifierSelectedListener() {
			
			// The field that fired the change is itself in qualifierFieldsList, so a unique choice
			// counts 1. For example, fields holding A, B, A with A just picked give 2 and show the
			// warning. The placeholder value is counted like any other id.
			@Override
			public void qualifierSelected(String qualifierId) {
				//first making sure that the error message is turned off
				qualifiersErrorLabel.setVisible(false);
				
				//initiating a counter which will help us determine if there
				//are two values which are of the same type chosen
				int timesSelected = 0;
				//than checking each of the current qualifiers, for each from the list
				for(final QualifierFields qualifierField : qualifierFieldsList){
					//we take the one which is said to be selected and
					//then compare
					if(qualifierField.getSelectedQualifier().equals(qualifierId))
						timesSelected++;
				}
				//if the qualifier that is selected more than once by default has 1 entry
				//so anything more than that, it means we encountered more
				if(timesSelected > 1){
					// The same text is set in all four copies of this listener, so change them
					// together.
					qualifiersErrorLabel.setText("The same qualifier has been selected more than once.");
					qualifiersErrorLabel.setVisible(true);
				}
			}
		};
		//and assigning the said selection to the field qualifier
		qualifierFields.setQualifierSelectedListener(qualifierSelectedListener);
		
		//deciding to allow multiple entries so we add the 
		//plus button
		addMore.setIcon(IconType.PLUS);
		
		//with its label text
		addMore.setText("Add another qualifier");
		
		//the click handler to display a new item right before the add more link
		addMore.addClickHandler(new ClickHandler() {
			
			// Each click builds a fresh field wired the same way as the constructor's first field.
			// The new field is inserted at the link's current index. For example, a panel holding
			// warning, field, link gives index 2, so the field goes there and the link moves to 3,
			// staying last.
			@Override
			public void onClick(ClickEvent clickEvent) {
				
				// A new local, so the listeners below close over this field and not the one
				// created in the constructor.
				final QualifierFields qualifierFields = new QualifierFields();
				
				//again an item being instantiated and added to its list container
				qualifierFieldsList.add(qualifierFields);
				
				//inserting it into the form panel right before the add more link
				multipleQualifiersPanel.insert(qualifierFields.asWidget(), multipleQualifiersPanel.getWidgetIndex(addMore));
				
				//the removal of the field created now (duplicated from above so as we can have the 
				//instance of the new field and delete it if the user so desires it)
				final DeleteQualifierListener deleteQualifierListener = 
					new DeleteQualifierListener() {
						
						// Scoped to the field made by this click, so deleting it leaves the other
						// fields untouched.
						@Override
						public void deleteQualifier() {
							//removing that element from the container list
							qualifierFieldsList.remove(qualifierFields);
							//and the remove it from its physical aspect (being removed from the panel)
							multipleQualifiersPanel.remove(qualifierFields.asWidget());
						}
					};
				//where we define the said listener to be associated with the qualifier field
				qualifierFields.setDeleteQualifierListener(deleteQualifierListener);
				
				final QualifierSelectedListener qualifierSelectedListener = new QualifierSelectedListener() {
					
					// qualifierFieldsList is read through the outer field when the listener runs,
					// so fields added later, or a list re-created by clear or loadQualifiers, are
					// what get counted.
					@Override
					public void qualifierSelected(String qualifierId) {
						//first making sure that the error message is turned off
						qualifiersErrorLabel.setVisible(false);
						
						//initiating a counter which will help us determine if there
						//are two values which are of the same type chosen
						int timesSelected = 0;
						//than checking each of the current qualifiers, for each from the list
						for(final QualifierFields qualifierField : qualifierFieldsList){
							//we take the one which is said to be selected and
							//then compare
							if(qualifierField.getSelectedQualifier().equals(qualifierId))
								timesSelected++;
						}
						//if the qualifier that is selected more than once by default has 1 entry
						//so anything more than that, it means we encountered more
						if(timesSelected > 1){
							qualifiersErrorLabel.setText("The same qualifier has been selected more than once.");
							qualifiersErrorLabel.setVisible(true);
						}
					}
				};
				//and assigning the said selection to the field qualifier
				qualifierFields.setQualifierSelectedListener(qualifierSelectedListener);
			}
		});
		
		//adding the add more text label to the field panel
		multipleQualifiersPanel.add(addMore);
	}

	/**
	 * Transforming this object for being able to put it
	 * on the web browser screen.
	 */
	@Override
	public Widget asWidget() {
		// This outer panel wraps the form, which holds the labelled fieldset with the warning, the
		// fields and the add link.
		return qualifiersPanel;
	}

	/**
	 * Basic operation to clear all the existing entries and the deletion of them 
	 * from the underlying data holders (panel and array list),
	 * then providing a single qualifier list box.
	 */
	public void clear() {
		//removal of the error message that can appear if multiple selections are taking place.
		qualifiersErrorLabel.setVisible(false);
		//clearing the whole panel
		multipleQualifiersPanel.clear();
		//after which we re-add the qualifiers error label
		multipleQualifiersPanel.add(qualifiersErrorLabel);
		//re-instantiating the array list of qualifiers
		qualifierFieldsList = new ArrayList<QualifierFields>();
		
		//adding of a single qualifier for the user to just have to fill in one qualifier
		//instantiating the first qualifier field
		final QualifierFields qualifierFields = new QualifierFields();
		
		//defining a listener that would remove from the holder panel the given widget containing
		//a qualifier field
		final DeleteQualifierListener deleteQualifierListener = 
			new DeleteQualifierListener() {
				
				// These listeners read qualifierFieldsList when they run, so they act on the list
				// re-created just above and not the discarded one.
				@Override
				public void deleteQualifier() {
					//removing from qualifier list the current element
					qualifierFieldsList.remove(qualifierFields);
					//and removal from the panel too
					multipleQualifiersPanel.remove(qualifierFields.asWidget());
				}
			};
		//where we define the said listener to be associated with the qualifier field
		qualifierFields.setDeleteQualifierListener(deleteQualifierListener);
		
		// The same duplicate check as in the constructor, so a field made by clear behaves like
		// any other.
		final QualifierSelectedListener qualifierSelectedListener = new QualifierSelectedListener() {
			
			@Override
			public void qualifierSelected(String qualifierId) {
				//first making sure that the error message is turned off
				qualifiersErrorLabel.setVisible(false);
				
				//initiating a counter which will help us determine if there
				//are two values which are of the same type chosen
				int timesSelected = 0;
				//than checking each of the current qualifiers, for each from the list
				for(final QualifierFields qualifierField : qualifierFieldsList){
					//we take the one which is said to be selected and
					//then compare
					if(qualifierField.getSelectedQualifier().equals(qualifierId))
						timesSelected++;
				}
				//if the qualifier that is selected more than once by default has 1 entry
				//so anything more than that, it means we encountered more
				if(timesSelected > 1){
					qualifiersErrorLabel.setText("The same qualifier has been selected more than once.");
					qualifiersErrorLabel.setVisible(true);
				}
			}
		};
		//and assigning the said selection to the field qualifier
		qualifierFields.setQualifierSelectedListener(qualifierSelectedListener);
		
		//and adding it to the field list
		qualifierFieldsList.add(qualifierFields);
		//after which we add it to the form panel
		multipleQualifiersPanel.add(qualifierFields.asWidget());
		
		//and then once again the add more item
		multipleQualifiersPanel.add(addMore);
	}

	/**
	 * Loads a field for each of the given qualifiers, or clears the set if none are given.
	 * @param qualifiers the list of qualifiers to be shown as selected
	 */
	public void loadQualifiers(List<Vocabulary> qualifiers) {
		//if there are any qualifiers given
		if(qualifiers != null && !qualifiers.isEmpty()){
			//removal of the error message that can appear if multiple selections are taking place.
			qualifiersErrorLabel.setVisible(false);
			//clearing the whole panel
			multipleQualifiersPanel.clear();
			//after which we re-add the qualifiers error label
			multipleQualifiersPanel.add(qualifiersErrorLabel);
			//re-instantiating the array list of qualifiers
			qualifierFieldsList = new ArrayList<QualifierFields>();
			// One field per given qualifier, kept in the given order. Listeners are attached
			// before the selection is loaded. Setting a selection in code raises no change event,
			// so duplicates already in the given list do not show the warning.
			for(final Vocabulary qualifier : qualifiers){
				//instantiating a qualifier field for the current qualifier
				final QualifierFields qualifierFields = new QualifierFields();
			
				//defining a listener that would remove from the holder panel the given widget containing
				//a qualifier field
				final DeleteQualifierListener deleteQualifierListener = 
					new DeleteQualifierListener() {
						
						// Each closure captures its own loop field, so the delete icon removes
						// only the field it belongs to.
						@Override
						public void deleteQualifier() {
							//for each removal, it also needs to be eliminated from the current list
							qualifierFieldsList.remove(qualifierFields);
							//and from the visible panel
							multipleQualifiersPanel.remove(qualifierFields.asWidget());
						}
					};
				//where we define the said listener to be associated with the qualifier field
				qualifierFields.setDeleteQualifierListener(deleteQualifierListener);
			
				final QualifierSelectedListener qualifierSelectedListener = new QualifierSelectedListener() {
					
					// The same count as the other copies. It covers fields loaded here and any
					// added later through the link.
					@Override
					public void qualifierSelected(String qualifierId) {
						//first making sure that the error message is turned off
						qualifiersErrorLabel.setVisible(false);
						
						//initiating a counter which will help us determine if there
						//are two values which are of the same type chosen
						int timesSelected = 0;
						//than checking each of the current qualifiers, for each from the list
						for(final QualifierFields qualifierField : qualifierFieldsList){
							//we take the one which is said to be selected and
							//then compare
							if(qualifierField.getSelectedQualifier().equals(qualifierId))
								timesSelected++;
						}
						//if the qualifier that is selected more than once by default has 1 entry
						//so anything more than that, it means we encountered more
						if(timesSelected > 1){
							qualifiersErrorLabel.setText("The same qualifier has been selected more than once.");
							qualifiersErrorLabel.setVisible(true);
						}
					}
				};
				//and assigning the said selection to the field qualifier
				qualifierFields.setQualifierSelectedListener(qualifierSelectedListener);
			
				//only in this case we need to be adding the values of the current item based on the given argument
				qualifierFields.loadQualifierFields(qualifier);
				
				//adding it to its member list for being accessible at all times
				qualifierFieldsList.add(qualifierFields);
				//and finally adding the item to the qualifier panel
				multipleQualifiersPanel.add(qualifierFields.asWidget());
			}
			// Added after all loaded fields so the link ends up last, which the add handler relies
			// on when inserting before it.
			multipleQualifiersPanel.add(addMore);
		}
		//if its null or empty we simply clear the panel and force a clean widget instance
		else{
			// Null and empty are treated alike. The set is reset to a single unselected field
			// rather than left with none.
			clear();
		}
	}

	/**
	 * Getting the qualifiers currently selected in the fields of this set
	 * @return the current arraylist of qualifiers defined by the user
	 */
	public List<Vocabulary> getQualifiers() {
		//instantiating the qualifier list
		List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
		//iterating through all the existing qualifier fields from the field set
		for(final QualifierFields qualifierFields : qualifierFieldsList){
			//for each of them getting the current selected qualifier
			final Vocabulary qualifier = qualifierFields.getQualifier();
			//if not null - as in none select has not been used - 
			if(qualifier != null)
				//adding it to the holder variable
				qualifiers.add(qualifier);
		}
		//and returning the filled list
		return qualifiers;
	}

}
