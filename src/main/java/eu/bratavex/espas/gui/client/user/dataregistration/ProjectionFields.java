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
 * Widget listing a projection box and a button to delete the current projection while having many available.
 * The projections offered are the ones held by {@link UserEntrypoint}.
 */
public class ProjectionFields implements IsWidget{

	/**
	 * Panel having a {@link #projectionsList} and a {@link #deleteIcon} 
	 * for this field widget
	 */
	private FlowPanel projectionFieldPanel = new FlowPanel();
	
	/**
	 * List to store all the projections available with the default value "none selected"
	 */
	private ListBox projectionsList = new ListBox();
	
	/**
	 * Icon to delete from the list of projections the current one.
	 */
	private IconAnchor deleteIcon = new IconAnchor();
	
	
	/**
	 * Listener notified when the current projection field is to be deleted.
	 */
	private DeleteProjectionListener deleteProjectionListener;
	
	/**
	 * Interface to notify the other classes for the projection item having been selected
	 */
	private ProjectionSelectedListener projectionSelectedListener;

	/**
	 * Constructor to define the default value for the projection list, a handler of changes from this list in order to notify
	 * the selected projection, and the click handler which will assist the notification
	 * of the deleting the current projection from the list of projections. 
	 */
	public ProjectionFields() {
		
		//adding the default "none selected" entry to the projections list
		projectionsList.addItem("-- none selected --", "noneSelected");
		
		//iterating through the projections loaded and adding them to the current projection list
		for(Vocabulary projection : UserEntrypoint.projections)
			projectionsList.addItem(projection.getName(), projection.getId());
		
		//assigning the extra large size to the list of projections filtered.
		projectionsList.setAlternateSize(AlternateSize.XLARGE);
		//so that they are placed inline 
		projectionsList.addStyleName("inlineBlock");
		
		//ad a change listener to be used when the value of projection has been selected
		projectionsList.addChangeHandler(new ChangeHandler() {
			
			// Fires only on a user change of the list and passes the raw option value, which is
			// "noneSelected" when the placeholder is picked again. Without a listener set, the
			// change is ignored.
			@Override
			public void onChange(ChangeEvent event) {
				//if there is an implementation of interface bound
				if(projectionSelectedListener != null)
					//we notify the classes using the listener that a projection selection has occurred.
					projectionSelectedListener.projectionSelected(projectionsList.getValue());
			}
		});
		
		//assigning to the delete icon the icon of removal
		deleteIcon.setIcon(IconType.REMOVE);
		
		//adding style to the delete icon to be inline with the field list
		deleteIcon.addStyleName("inlineBlock");
		
		//and adding the delete icon style to the red cross (deleting the current projection)
		deleteIcon.addStyleName("deleteIcon");
		
		//notifying the listener when the delete icon is clicked
		deleteIcon.addClickHandler(new ClickHandler() {

			// The field does not remove itself. Taking it off the panel and out of any list is
			// left entirely to the listener's owner, and a click does nothing if no listener is
			// set.
			@Override
			public void onClick(ClickEvent clickEvent) {
				//if the listener to notify the classes to remove this item from selecting
				if(deleteProjectionListener != null)
					//and now notifying that this projection field is removed
					deleteProjectionListener.deleteProjection();
			}
		});		
		
		//adding the projection selection list to the panel to be displayed to the user
		projectionFieldPanel.add(projectionsList);
		
		//the same as above for the delete icon
		projectionFieldPanel.add(deleteIcon);
	}
	
	/**
	 * Defining this class as a widget to be displayed in the GUI.
	 * @return the projection field panel containing the items
	 */
	@Override
	public Widget asWidget() {
		return projectionFieldPanel;
	}

	/**
	 * Listener to be set by the class that wants to remove current projection selection from its listing
	 * after issuing removal from this class
	 * @param deleteProjectionListener item implementing of the specific interface
	 */
	public void setDeleteProjectionListener(DeleteProjectionListener deleteProjectionListener) {
		// Only one listener is held. Setting another replaces it, and passing null stops delete
		// notifications.
		this.deleteProjectionListener = deleteProjectionListener;
	}
	
	/**
	 * Setting the listener activated where the projection selection occurs
	 * @param projectionSelectedListener the class who implements the interface
	 */
	public void setProjectionSelectedListener(ProjectionSelectedListener projectionSelectedListener){
		// Replaces any earlier listener. Null turns off selection notifications.
		this.projectionSelectedListener = projectionSelectedListener;
	}
	
	/**
	 * Simple handler to clear the selection on the projection list to the default entry (-not selected-) 
	 */
	public void clear() {
		// Must match the value given to the placeholder item in the constructor, or the reset
		// would not reach it.
		projectionsList.setSelectedValue("noneSelected");
	}
	
	/**
	 * Method to select from the list the item bound with the projection being given
	 * @param projection the one to be selected in this class 
	 */
	public void loadProjectionFields(Vocabulary projection){
		// A null projection leaves the current selection as it is rather than resetting it.
		if(projection != null)
			projectionsList.setSelectedValue(projection.getId());
	}

	/**
	 * Getting the projection information bound by the current class
	 * @return the projection being selected, or null if none is selected
	 */
	public Vocabulary getProjection() {
		// The placeholder value stands for "nothing chosen" and maps to null here, unlike
		// getSelectedProjection.
		if(!projectionsList.getValue().equals("noneSelected")){
			int index = projectionsList.getSelectedIndex();
			// A new object carrying only the id and the display name. The name is the item text
			// taken from UserEntrypoint.projections when this field was built.
			Vocabulary projection = new Vocabulary();
			projection.setId(projectionsList.getValue());
			projection.setName(projectionsList.getItemText(index));
			return projection;
		}
		else
			return null;
	}
	
	/**
	 * Getting the projection id of the selection made in the projection list
	 * @return the current projection selection id
	 */
	public String getSelectedProjection(){
		// Returns the placeholder value "noneSelected" rather than null when nothing is chosen.
		return projectionsList.getValue();
	}
	
	/**
	 * Interface to be implemented by the class who wants to remove this class from the listing
	 *
	 */
	public interface DeleteProjectionListener{
		
		/**
		 * Removal of the current element in context.
		 */
		public void deleteProjection();
	}
	
	/**
	 * Interface to notify the classes that a projection selection occurred.
	 *
	 */
	public interface ProjectionSelectedListener{
		
		/**
		 * Having to pass in the callee which projection has been selected
		 * @param projectionId the id of the selected projection
		 */
		public void projectionSelected(String projectionId);
		
	}

}
