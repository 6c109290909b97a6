/*
 * Builds one related-observation row: a form with a text field for the observation id, a role
 * drop-down filled from the vocabulary in UserEntrypoint.relatedObservationRoles, a delete icon,
 * and an error alert shown only when the row is half-filled. getContext turns the fields into a
 * Context, returning null for an untouched row and an empty Context for a half-filled one, and
 * sets the flag isValid reports. Editing either field removes the alert and that field's error
 * style. Deletion is left to the container through the listener it installs.
 */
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
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Context;
import eu.bratavex.espas.gui.shared.Observation;
import eu.bratavex.espas.gui.shared.Vocabulary;

/**
 * 
 * A class implementing a set of {@link Context} fields
 * 
 */
public class ContextFields implements IsWidget {

	/**
	 * Callback the owning container supplies; the row never removes itself from its parent.
	 */
	public interface DeleteRelatedObservationListener{
		public void deleteRelatedObservation();
	}
	
	/**
	 * Set by getContext; true until a call finds exactly one of the two fields filled.
	 */
	private boolean isValid = true;
	private FlowPanel relatedObservationPanel = new FlowPanel();
	private FlowPanel relatedObservationFieldsPanel = new FlowPanel();
	private IconAnchor deleteIcon = new IconAnchor();
	private Form relatedObservationForm =  new Form();
	private Label relatedObservationLabel = new Label();
	private Alert relatedObservationErrorAlert = new Alert();
	/**
	 * The alert lives in this field set, which is inserted into the form only by getContext on a
	 * half-filled row and removed by the change handlers, clear and loadContextFields.
	 */
	private FormFieldSet relatedObservationErrorAlertFieldSet = new FormFieldSet(null, relatedObservationErrorAlert);
	private TextBox observation = new TextBox();
	private FormFieldSet observationFieldSet = new FormFieldSet("Observation", observation);
	
	private ListBox relatedObservationRolesList = new ListBox();
	
	private FormFieldSet relatedObservationRoleFieldSet = new FormFieldSet("Related Observation Role", relatedObservationRolesList);
	
	/**
	 * Stays null until setDeleteRelatedObservationListener is called; delete clicks are ignored
	 * until then.
	 */
	private DeleteRelatedObservationListener deleteRelatedObservationListener;
	
	
	
	
	public ContextFields() {
		super();
		relatedObservationFieldsPanel.addStyleName("inlineBlock");
		relatedObservationPanel.add(relatedObservationFieldsPanel);
		relatedObservationPanel.add(deleteIcon);
		
		this.relatedObservationFieldsPanel.addStyleName("group");
		this.relatedObservationFieldsPanel.add(relatedObservationForm);
		
		relatedObservationForm.setType(FormType.HORIZONTAL);
		this.relatedObservationLabel.setText("Related Observation");
		this.relatedObservationLabel.addStyleName("groupLabel");
		
		this.relatedObservationForm.add(new FormFieldSet(null, relatedObservationLabel));
		
		relatedObservationErrorAlert.setType(AlertType.ERROR);
		relatedObservationErrorAlert.setClose(false);
		
		this.observation.setAlternateSize(AlternateSize.XLARGE);
		
		// Typing clears the alert and the observation field's error style, but leaves any error
		// style on the role field.
		observation.setValueChangeHandler(new ValueChangeHandler() {
			
			public void handle(ValueChangeEvent valueChangeEvent) {
				relatedObservationForm.remove(relatedObservationErrorAlertFieldSet);
				observationFieldSet.setControlGroupType(ControlGroupType.NONE);
				
			}
		});
		
		this.relatedObservationForm.add(observationFieldSet);
		
		// Index 0 holds the sentinel value "noneSelected", which getContext treats as no role;
		// role items use the vocabulary id as value and its name as text.
		this.relatedObservationRolesList.addItem("-- none selected --", "noneSelected");
		// The vocabulary is copied into the drop-down once, at construction, so rows built earlier
		// do not see later changes to it.
		for (Vocabulary relatedObservationRole:UserEntrypoint.relatedObservationRoles){
			this.relatedObservationRolesList.addItem(relatedObservationRole.getName(), relatedObservationRole.getId());
		}
		this.relatedObservationRolesList.setAlternateSize(AlternateSize.XLARGE);
		
		// Selecting a role clears the alert and only the role field's error style.
		this.relatedObservationRolesList.addChangeHandler(new ChangeHandler() {
			
			public void onChange(ChangeEvent event) {
				relatedObservationForm.remove(relatedObservationErrorAlertFieldSet);
				relatedObservationRoleFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		
		this.relatedObservationForm.add(relatedObservationRoleFieldSet);
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		// The click is only forwarded; the container's listener detaches the widget.
		deleteIcon.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent clickEvent) {
				if (deleteRelatedObservationListener != null){
					deleteRelatedObservationListener.deleteRelatedObservation();
				}
			}
		});
	}

	/**
	 * A reference to the outer container widget
	 * @return Widget
	 */
	@Override
	public Widget asWidget() {
		return relatedObservationPanel;
	}

	
	/**
	 * Sets the listener notified when the delete icon is clicked
	 * @param deleteRelatedObservationListener DeleteRelatedObservationListener
	 */
	public void setDeleteRelatedObservationListener(DeleteRelatedObservationListener deleteRelatedObservationListener){
		this.deleteRelatedObservationListener = deleteRelatedObservationListener;
	}
	
	/**
	 * Clears the fields content
	 */
	public void clear(){
		// Resets error state, empties the observation id and selects the sentinel.
		this.relatedObservationForm.remove(relatedObservationErrorAlertFieldSet);
		this.observationFieldSet.setControlGroupType(ControlGroupType.NONE);
		this.relatedObservationRoleFieldSet.setControlGroupType(ControlGroupType.NONE);
		this.observation.setValue("");
		this.relatedObservationRolesList.setSelectedValue("noneSelected");
	}

	/**
	 * Loads the fields content based on the information found in the given {@link Context}
	 * @param context
	 */
	public void loadContextFields(Context context) {
		// Error state is reset first so a row shown after a failed check loads without a stale
		// alert.
		relatedObservationForm.remove(relatedObservationErrorAlertFieldSet);
		observationFieldSet.setControlGroupType(ControlGroupType.NONE);
		relatedObservationRoleFieldSet.setControlGroupType(ControlGroupType.NONE);
		// A null context, observation or role leaves the matching field with whatever value it
		// already held.
		if (context != null){
			if (context.getObservation()!=null){
				this.observation.setValue(context.getObservation().getId());
			}
			if (context.getRole()!=null){
				this.relatedObservationRolesList.setSelectedValue(context.getRole().getId());
			}	
		}
	}
	
	
	/**
	 * Returns a {@link Context} filled up by the content of the fields
	 * @return
	 */
	public Context getContext(){
		// Reset on every call; only the half-filled branch sets it false.
		isValid = true;
		
		// At least one field is filled: a non-blank observation id after trimming, or a role other
		// than the sentinel; otherwise the row counts as untouched and null is returned.
		if (((this.observation.getValue() != null) && (!this.observation.getValue().trim().equals("")))||
				((!relatedObservationRolesList.getValue().equals("noneSelected")))){
			// Given one field is filled, this is true when the other is empty, i.e. exactly one is
			// filled.
			if (((this.observation.getValue() == null) || (this.observation.getValue().trim().equals("")))||
					((relatedObservationRolesList.getValue().equals("noneSelected")))){
				this.relatedObservationErrorAlert.setText("Both fields are required");
				// The alert goes in at the observation field set's index, so it appears between
				// the row label and the observation field.
				int idIndex = this.relatedObservationForm.getWidgetIndex(observationFieldSet);
				this.relatedObservationForm.insert(relatedObservationErrorAlertFieldSet.asWidget(),idIndex);
				// Only missing fields are flagged; for id "OBS1" with the sentinel selected, just
				// the role field set gets the error style.
				if ((this.observation.getValue() == null) || (this.observation.getValue().trim().equals(""))){
					this.observationFieldSet.setControlGroupType(ControlGroupType.ERROR);
				} 
				if (relatedObservationRolesList.getValue().equals("noneSelected")){
					this.relatedObservationRoleFieldSet.setControlGroupType(ControlGroupType.ERROR);
				}
			}  else {
				// The observation id is stored as typed, without trimming, and the role name is
				// the selected item's visible text.
				Context context = new Context();
				Observation observation = new Observation();
				observation.setId(this.observation.getValue());
				context.setObservation(observation);
				Vocabulary role = new Vocabulary();
				role.setId(this.relatedObservationRolesList.getValue());
				role.setName(this.relatedObservationRolesList.getItemText(this.relatedObservationRolesList.getSelectedIndex()));
				context.setRole(role);
				return context;
			}
			
			// A half-filled row yields an empty Context so the container still counts it, with
			// isValid now false.
			isValid = false;
			return new Context();
		}
		return null;
		
	}
	
	/**
	 * Meaningful only after getContext has run for the current field values.
	 */
	public boolean isValid(){
		return isValid;
	}
	
}
