package eu.bratavex.espas.gui.client.search.form.location;

import com.github.gwtbootstrap.client.ui.Tab;
import com.github.gwtbootstrap.client.ui.TabPanel;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.LocationFormValues;

public class LocationElement implements IsWidget {
	
	private TabPanel timeLocationTabs;
	private Tab geoTab;
	private Tab gseTab;
	
	private GEOCoordinatesForm geoCoordinatesForm;
	private GSECoordinatesForm gseCoordinatesForm;
	
	public LocationElement(){
		
		timeLocationTabs = new TabPanel();
		geoTab = new Tab();
		gseTab = new Tab();
		geoCoordinatesForm = new GEOCoordinatesForm();
		gseCoordinatesForm = new GSECoordinatesForm();
		
		timeLocationTabs.add(geoTab);
		timeLocationTabs.add(gseTab);
			
		timeLocationTabs.setTabPosition("above");
		
		timeLocationTabs.addStyleName("tabPanel");

		// GEO starts active, so getValues and isComplete read the GEO form until another tab is
		// active.
		geoTab.setActive(true);
		
		geoTab.setHeading("Coordinates in GEO");
		
		// Tab clicks notify the listener even when no value changed, so the receiver can react to
		// the active coordinate system.
		geoTab.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				fireValueChangedEvent();
			}
		});
		
		geoTab.add(geoCoordinatesForm.asWidget());
		
		gseTab.setHeading("Coordinates in GSE");
		
		gseTab.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				fireValueChangedEvent();
			}
		});
		
		gseTab.add(gseCoordinatesForm.asWidget());
		
		// The values passed in are ignored; getValues re-reads from the active tab, so an edit in
		// the hidden tab reports the visible tab's values.
		GEOCoordinatesForm.GEOCoordinatesFormChangeListener geoCoordinatesFormChangeListener = new GEOCoordinatesForm.GEOCoordinatesFormChangeListener() {
			
			@Override
			public void valueChanged(LocationFormValues locationFormValues) {
				fireValueChangedEvent();
			}
		};
		
		geoCoordinatesForm.setGEOCoordinatesFormChangeListener(geoCoordinatesFormChangeListener);
		
		GSECoordinatesForm.GSECoordinatesFormChangeListener gseCoordinatesFormChangeListener = new GSECoordinatesForm.GSECoordinatesFormChangeListener() {
			
			@Override
			public void valueChanged(LocationFormValues locationFormValues) {
				fireValueChangedEvent();
			}
		};
		
		gseCoordinatesForm.setGSECoordinatesFormChangeListener(gseCoordinatesFormChangeListener);
	}
	

	@Override
	public Widget asWidget() {
		return timeLocationTabs;
	}
	
	public interface LocationElementValueChangedListener {
		void valueChanged(LocationFormValues locationFormValues);
	}
	
	private LocationElementValueChangedListener locationElementValueChangedListener;
	
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void setLocationElementValueChangedListener(LocationElementValueChangedListener locationElementValueChangedListener) {
		this.locationElementValueChangedListener = locationElementValueChangedListener;
	}
	
	private void fireValueChangedEvent() {
		if (locationElementValueChangedListener != null) {
			locationElementValueChangedListener.valueChanged(getValues());
		}
	}
	
	/**
	 * Restores the initial state, with GEO active and both forms cleared; no listener is notified
	 * here.
	 */
	public void clear() {
		gseTab.setActive(false);
		geoTab.setActive(true);
		geoCoordinatesForm.clear();
		gseCoordinatesForm.clear();
	}
	
	/**
	 * Returns the active form's own shared instance, not a copy, so later edits in that form
	 * change the returned object.
	 */
	public LocationFormValues getValues() {
		LocationFormValues locationFormValues; 
		if (geoTab.isActive()) {
			locationFormValues = geoCoordinatesForm.getLocationFormValues();
		} else {
			locationFormValues = gseCoordinatesForm.getLocationFormValues();
		}
		return locationFormValues;
	}

	/**
	 * True if the form on the active tab is complete, the same form getValues reads.
	 */
	public boolean isComplete() {
		if (geoTab.isActive() ? geoCoordinatesForm.isFormComplete()
				: gseCoordinatesForm.isFormComplete()) {
			return true;
		}
		return false;
		
	}
}
