package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Vocabulary;

/**
 * Widget listing a qualifier box and a button to delete the current qualifier while having many available. Used
 * inside the {@link QualifierFieldSet}. The qualifiers offered are the ones held by {@link UserEntrypoint}.
 */
public class QualifierFields implements IsWidget{

	/**
	 * Panel having a {@link #qualifiersList} and a {@link #deleteIcon} 
	 * for this field widget
	 */
	private FlowPanel qualifierFieldPanel = new FlowPanel();
	
	/**
	 * List to store all the qualifiers available with the default value "none selected"
	 */
	private ListBox qualifiersList = new ListBox();
	
	/**
	 * Icon to delete from the list of qualifiers the current one.
	 */
	private IconAnchor deleteIcon = new IconAnchor();
	
	/**
	 * Listener notified when the current qualifier field is to be deleted.
	 */
	private DeleteQualifierListener deleteQualifierListener;
	
	/**
	 * Interface to notify the other classes for the qualifier item having been chosen
	 */
	private QualifierSelectedListener qualifierSelectedListener;
	
	/**
	 * Constructor to define the default value for the qualifier list, a handler of changes from this list in order to notify
	 * for the value having been chosen for the list of qualifiers. The click handler which will assist the notification
	 * of the deleting the current qualifier from the list of qualifiers. 
	 */
	public QualifierFields() {
		
		//adding the default "none selected" entry to the qualifiers list
		qualifiersList.addItem("-- none selected --", "noneSelected");
		
		//iterating through the list of qualifiers loaded and adding them to the current qualifier list
		for(Vocabulary qualifier : UserEntrypoint.qualifiers)
			qualifiersList.addItem(qualifier.getName(), qualifier.getId());
		
		//assigning the extra large size to the list of qualifiers filtered.
		qualifiersList.setAlternateSize(AlternateSize.XLARGE);
		//so that they are placed inline 
		qualifiersList.addStyleName("inlineBlock");
		
		//notifying the selected qualifier on each change of the selection
		qualifiersList.addChangeHandler(new ChangeHandler() {

			// Fires only on a user change and passes the raw option value. The placeholder
			// "noneSelected" is passed as is, and QualifierFieldSet compares these values to spot
			// duplicates.
			@Override
			public void onChange(ChangeEvent event) {
				//if we have a listener bound
				if(qualifierSelectedListener != null)
					//we notify it of the selected qualifier
					qualifierSelectedListener.qualifierSelected(qualifiersList.getValue());
			}
		});
		
		//assigning to the delete icon the icon of removal
		deleteIcon.setIcon(IconType.REMOVE);
		
		//adding style to the delete icon to be inline with the field list
		deleteIcon.addStyleName("inlineBlock");
		
		//and adding the delete icon style to the red cross (deleting the current qualifier)
		deleteIcon.addStyleName("deleteIcon");
		
		//notifying the listener when the delete icon is clicked
		deleteIcon.addClickHandler(new ClickHandler() {

			// The field does not remove itself. Taking it off the panel and out of the set's list
			// is left to the listener, and a click does nothing if no listener is set.
			@Override
			public void onClick(ClickEvent clickEvent) {
				//if the listener to notify the classes to remove this item from selecting
				if(deleteQualifierListener != null)
					//and now notifying that this qualifier field is removed
					deleteQualifierListener.deleteQualifier();
			}
		});		
		
		//adding the qualifier selection list to the panel to be displayed to the user
		qualifierFieldPanel.add(qualifiersList);
		
		//the same as above for the delete icon
		qualifierFieldPanel.add(deleteIcon);
	}
	
	/**
	 * Defining this class as a widget to be displayed in the GUI.
	 * @return the qualifier field panel containing the items
	 */
	@Override
	public Widget asWidget() {
		// The panel holds the list and the delete icon, so the set can add or remove this one
		// widget as a unit.
		return qualifierFieldPanel;
	}

	/**
	 * Listener to be set by the class that wants to remove current qualifier selection from its listing
	 * after issuing removal from this class
	 * @param deleteQualifierListener item implementing of the specific interface
	 */
	public void setDeleteQualifierListener(DeleteQualifierListener deleteQualifierListener) {
		// Only one listener is held. Setting another replaces it, and null stops delete
		// notifications.
		this.deleteQualifierListener = deleteQualifierListener;
	}
	
	/**
	 * Setting the listener activated where the qualifier selection occurs
	 * @param qualifierSelectedListener the class who implements the interface
	 */
	public void setQualifierSelectedListener(QualifierSelectedListener qualifierSelectedListener){
		// Replaces any earlier listener. Null turns off selection notifications.
		this.qualifierSelectedListener = qualifierSelectedListener;
	}
	
	/**
	 * Simple handler to clear the selection on the qualifiers list to the default entry (-not selected-) 
	 */
	public void clear() {
		// Must match the value given to the placeholder item in the constructor.
		qualifiersList.setSelectedValue("noneSelected");
	}
	
	/**
	 * Method to select from the list the item bound with the qualifier being given
	 * @param qualifier the one to be selected in this class 
	 */
	public void loadQualifierFields(Vocabulary qualifier) {
		// A null qualifier leaves the current selection as it is. Setting the value in code raises
		// no change event, so the selection listener is not told.
		if(qualifier != null)
			qualifiersList.setSelectedValue(qualifier.getId());

	}

	/**
	 * Getting the qualifier information bound by the current class
	 * @return the qualifier being selected, or null if none is selected
	 */
	public Vocabulary getQualifier() {
		// The placeholder value stands for "nothing chosen" and maps to null.
		// QualifierFieldSet.getQualifiers relies on this to skip empty fields.
		if(!qualifiersList.getValue().equals("noneSelected")){
			int index = qualifiersList.getSelectedIndex();
			// A new object carrying only the id and the display name. The name is the item text
			// taken from UserEntrypoint.qualifiers when this field was built.
			Vocabulary qualifier = new Vocabulary();
			qualifier.setId(qualifiersList.getValue());
			qualifier.setName(qualifiersList.getItemText(index));
			return qualifier;
		}
		else
			return null;
	}

	/**
	 * Getting the qualifier id of the selection made in the qualifiers list
	 * @return the current qualifier selection id
	 */
	public String getSelectedQualifier(){
		// Returns "noneSelected" rather than null when nothing is chosen, so the duplicate check's
		// equals call has a value to compare.
		return qualifiersList.getValue();
	}
	
	/**
	 * Interface to be implemented by the class who wants to remove this class from the listing
	 *
	 */
	public interface DeleteQualifierListener{
		
		/**
		 * Removal of the current element in context.
		 */
		public void deleteQualifier();
	}
	
	/**
	 * Interface to notify the classes that a qualifier selection occurred.
	 *
	 */
	public interface QualifierSelectedListener{
		
		/**
		 * Having to pass in the callee which qualifier has been selected
		 * @param qualifierId the id of the selected qualifier
		 */
		public void qualifierSelected(String qualifierId);
		
	}


}
