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
import eu.bratavex.espas.gui.shared.Acquisition;

/**
 * Acquisition selection field component of the data registration form, with an
 * icon to remove the field.
 * 
 */
public class AcquisitionFields implements IsWidget {

	/**
	 * Holds the acquisition list box and the delete icon side by side; asWidget exposes this panel.
	 */
	private FlowPanel acquisitionFieldPanel = new FlowPanel();

	private ListBox acquisitionsList = new ListBox();
	private IconAnchor deleteIcon = new IconAnchor();

	private DeleteAcquisitionListener deleteAcquisitionListener;

	private AcquisitionSelectedListener acquisitionSelectedListener;

	/**
	 * Constructor of the acquisition field component
	 */
	public AcquisitionFields() {

		//initialize the acquisition field
		this.acquisitionsList.addItem("-- none selected --", "noneSelected");
		// The options are copied from UserEntrypoint.acquisitions once, when the field is built, so
		// later changes to that list do not reach existing fields. Acquisitions have no name: the
		// identifier is the label.
		for (final Acquisition acquisition : UserEntrypoint.acquisitions) {
			this.acquisitionsList.addItem(acquisition.getId(), acquisition.getId());
		}
		this.acquisitionsList.setAlternateSize(AlternateSize.XLARGE);
		this.acquisitionsList.addStyleName("inlineBlock");
		this.acquisitionsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				if(AcquisitionFields.this.acquisitionSelectedListener != null){
					// The raw list value is passed on, so choosing "-- none selected --" again
					// reports "noneSelected" rather than null.
					AcquisitionFields.this.acquisitionSelectedListener.acquisitionSelected(AcquisitionFields.this.acquisitionsList.getValue());
				}
			}
		});

		//initialize the field removal icon
		this.deleteIcon.setIcon(IconType.REMOVE);
		this.deleteIcon.addStyleName("inlineBlock");
		this.deleteIcon.addStyleName("deleteIcon");
		this.deleteIcon.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent clickEvent) {
				// The field does not remove itself; without a listener the icon does nothing, and
				// the owner must take the widget off its panel.
				if (AcquisitionFields.this.deleteAcquisitionListener != null) {
					AcquisitionFields.this.deleteAcquisitionListener.deleteAcquisition();
				}
			}
		});

		//layout components
		this.acquisitionFieldPanel.add(this.acquisitionsList);
		this.acquisitionFieldPanel.add(this.deleteIcon);
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		return this.acquisitionFieldPanel;
	}

	/**
	 * Set listener on deleteAcquisition event
	 * 
	 * @param deleteAcquisitionListener the deleteAcquisition event listener reference
	 */
	public void setDeleteAcquisitionListener(
			DeleteAcquisitionListener deleteAcquisitionListener) {
		this.deleteAcquisitionListener = deleteAcquisitionListener;
	}
	
	/**
	 * Set listener on acquisitionSelected event
	 * 
	 * @param acquisitionSelectedListener the acquisitionSelected event listener reference
	 */
	public void setAcquisitionSelectedListener(
			AcquisitionSelectedListener acquisitionSelectedListener) {
		this.acquisitionSelectedListener = acquisitionSelectedListener;
	}

	/**
	 * Clear user inputed data from the acquisition field
	 */
	public void clear() {
		this.acquisitionsList.setSelectedValue("noneSelected");
	}

	/**
	 * Load a Acquisition object to the acquisition field
	 * 
	 * @param acquisition the Acquisition object to be loaded to the acquisition field
	 */
	public void loadAcquisitionFields(Acquisition acquisition) {
		if (acquisition != null) {
			// A null acquisition leaves the current selection as it is rather than resetting it to
			// "noneSelected".
			this.acquisitionsList.setSelectedValue(acquisition.getId());
		}		
	}

	/**
	 * Convert data in the acquisition field to a Acquisition object
	 * 
	 * @return the Acquisition object with the selected acquisition of the field,
	 * or null if none is selected
	 */
	public Acquisition getAcquisition() {
		// "noneSelected" is the value of the first option and marks the empty choice, so a
		// acquisition with that identifier would read as unselected.
		if (!this.acquisitionsList.getValue().equals("noneSelected")) {
			Acquisition acquisition = new Acquisition();
			acquisition.setId(this.acquisitionsList.getValue());
			return acquisition;
		}else{
			return null;
		}
	}
	
	/**
	 * Retrieve the identifier of the currently selected acquisition in the field
	 * 
	 * @return the identifier of the currently selected acquisition
	 */
	public String getSelectedAcquisition(){
		// Unlike getAcquisition, this returns the "noneSelected" marker rather than null when nothing
		// is chosen.
		return this.acquisitionsList.getValue();
	}

	/**
	 * Listener about acquisitionSelected event
	 */
	public interface AcquisitionSelectedListener {

		/**
		 * acquisitionSelected event is fired when a acquisition is selected
		 * 
		 * @param acquisitionId the identifier of the selected acquisition
		 */
		public void acquisitionSelected(String acquisitionId);
	}

	/**
	 * Listener about deleteAcquisition event
	 */
	public interface DeleteAcquisitionListener {

		/**
		 * deleteAcquisition event is fired when a user selects to delete the current acquisition field
		 */
		public void deleteAcquisition();
	}
}
