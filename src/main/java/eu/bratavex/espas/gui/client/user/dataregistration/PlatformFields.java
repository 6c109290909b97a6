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
import eu.bratavex.espas.gui.shared.Platform;

/**
 * Platform selection field component of the data registration form, with an
 * icon to remove the field.
 * 
 */
public class PlatformFields implements IsWidget {

	/**
	 * Holds the platform list box and the delete icon side by side; asWidget exposes this panel.
	 */
	private FlowPanel platformFieldPanel = new FlowPanel();

	private ListBox platformsList = new ListBox();
	private IconAnchor deleteIcon = new IconAnchor();

	private DeletePlatformListener deletePlatformListener;

	private PlatformSelectedListener platformSelectedListener;

	/**
	 * Constructor of the platform field component
	 */
	public PlatformFields() {

		//initialize the platform field
		this.platformsList.addItem("-- none selected --", "noneSelected");
		// The options are copied from UserEntrypoint.platforms once, when the field is built, so
		// later changes to that list do not reach existing fields.
		for (final Platform platform : UserEntrypoint.platforms) {
			this.platformsList.addItem(platform.getName(), platform.getId());
		}
		this.platformsList.setAlternateSize(AlternateSize.XLARGE);
		this.platformsList.addStyleName("inlineBlock");
		this.platformsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				if(PlatformFields.this.platformSelectedListener != null){
					// The raw list value is passed on, so choosing "-- none selected --" again
					// reports "noneSelected" rather than null.
					PlatformFields.this.platformSelectedListener.platformSelected(PlatformFields.this.platformsList.getValue());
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
				if (PlatformFields.this.deletePlatformListener != null) {
					PlatformFields.this.deletePlatformListener.deletePlatform();
				}
			}
		});

		//layout components
		this.platformFieldPanel.add(this.platformsList);
		this.platformFieldPanel.add(this.deleteIcon);
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		return this.platformFieldPanel;
	}

	/**
	 * Set listener on deletePlatform event
	 * 
	 * @param deletePlatformListener the deletePlatform event listener reference
	 */
	public void setDeletePlatformListener(
			DeletePlatformListener deletePlatformListener) {
		this.deletePlatformListener = deletePlatformListener;
	}
	
	/**
	 * Set listener on platformSelected event
	 * 
	 * @param platformSelectedListener the platformSelected event listener reference
	 */
	public void setPlatformSelectedListener(
			PlatformSelectedListener platformSelectedListener) {
		this.platformSelectedListener = platformSelectedListener;
	}

	/**
	 * Clear user inputed data from the platform field
	 */
	public void clear() {
		this.platformsList.setSelectedValue("noneSelected");
	}

	/**
	 * Load a Platform object to the platform field
	 * 
	 * @param platform the Platform object to be loaded to the platform field
	 */
	public void loadPlatformFields(Platform platform) {
		if (platform != null) {
			// A null platform leaves the current selection as it is rather than resetting it to
			// "noneSelected".
			this.platformsList.setSelectedValue(platform.getId());
		}		
	}

	/**
	 * Convert data in the platform field to a Platform object
	 * 
	 * @return the Platform object with the selected platform of the field,
	 * or null if none is selected
	 */
	public Platform getPlatform() {
		// "noneSelected" is the value of the first option and marks the empty choice, so a
		// platform with that identifier would read as unselected.
		if (!this.platformsList.getValue().equals("noneSelected")) {
			int index = this.platformsList.getSelectedIndex();
			Platform platform = new Platform();
			platform.setId(this.platformsList.getValue());
			// The name comes from the option text, i.e. from the platform list as it was when this
			// field was built.
			platform.setName(this.platformsList.getItemText(index));
			return platform;
		}else{
			return null;
		}
	}
	
	/**
	 * Retrieve the identifier of the currently selected platform in the field
	 * 
	 * @return the identifier of the currently selected platform
	 */
	public String getSelectedPlatform(){
		// Unlike getPlatform, this returns the "noneSelected" marker rather than null when nothing
		// is chosen.
		return this.platformsList.getValue();
	}

	/**
	 * Listener about platformSelected event
	 */
	public interface PlatformSelectedListener {

		/**
		 * platformSelected event is fired when a platform is selected
		 * 
		 * @param platformId the identifier of the selected platform
		 */
		public void platformSelected(String platformId);
	}

	/**
	 * Listener about deletePlatform event
	 */
	public interface DeletePlatformListener {

		/**
		 * deletePlatform event is fired when a user selects to delete the current platform field
		 */
		public void deletePlatform();
	}
}
