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
import eu.bratavex.espas.gui.shared.Capability;

import java.util.ArrayList;
import java.util.List;

public class CapabilitiesFieldSet implements IsWidget {
	/**
	 * Reset at the start of each getCapabilities call, so it describes only the latest read.
	 */
	private boolean hasInvalid=false;
	//true if on getCapabilities it finds a non-null but invalid field
	
	private AccordionGroup capabilitiesAccordion=new AccordionGroup();
		private FlowPanel capabilitiesPanel=new FlowPanel();
		
		//holds the capability field groups and the add button
		private FlowPanel multipleCapabilitiesPanel=new FlowPanel();
		
		/**
		 * Kept in the same order as the capability widgets in multipleCapabilitiesPanel; add, delete,
		 * clear and load update both together.
		 */
		private List<CapabilitiesFields> capabilitiesFieldsList=new ArrayList<CapabilitiesFields>();
		
		
		private Form addMoreForm=new Form();
		
		private IconAnchor addMore=new IconAnchor();
	
	public CapabilitiesFieldSet(){
		capabilitiesPanel.add(multipleCapabilitiesPanel);
		
		
		capabilitiesAccordion.add(capabilitiesPanel);
		capabilitiesAccordion.setHeading("Capabilities");
		capabilitiesAccordion.setIcon(IconType.ANGLE_DOWN);
		
		
		// The show and hide handlers flip the arrow icon to match the accordion state.
		capabilitiesAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				capabilitiesAccordion.setIcon(IconType.ANGLE_UP);
			}
		});

		capabilitiesAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				capabilitiesAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		
		///////////////////////////////////////////////////////
		//first capability
		CapabilitiesFields capabilitiesFields=new CapabilitiesFields();
		capabilitiesFieldsList.add(capabilitiesFields);
		multipleCapabilitiesPanel.add(capabilitiesFields.asWidget());
		
		//listener for deletion
		final CapabilitiesFields.DeleteCapabilityListener deleteCapabilityListener=new CapabilitiesFields.DeleteCapabilityListener() {
			
			@Override
			public void deleteCapability() {
				capabilitiesFieldsList.remove(capabilitiesFields);
				multipleCapabilitiesPanel.remove(capabilitiesFields.asWidget());
				
			}
		};
		capabilitiesFields.setDeleteCapabilityListener(deleteCapabilityListener);
		
		
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another capability");
		addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
		

				//add another capability
				CapabilitiesFields capabilitiesFields=new CapabilitiesFields();
				capabilitiesFieldsList.add(capabilitiesFields);
				// New groups are inserted just before addMoreForm, so the "Add another capability"
				// link always stays last.
				multipleCapabilitiesPanel.insert(capabilitiesFields.asWidget(),multipleCapabilitiesPanel.getWidgetIndex(addMoreForm));
				
				//listener for deletion
				final CapabilitiesFields.DeleteCapabilityListener deleteCapabilityListener=new CapabilitiesFields.DeleteCapabilityListener() {
					
					@Override
					public void deleteCapability() {
						capabilitiesFieldsList.remove(capabilitiesFields);
						multipleCapabilitiesPanel.remove(capabilitiesFields.asWidget());
						
					}
				};
				capabilitiesFields.setDeleteCapabilityListener(deleteCapabilityListener);

			}
		});
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null,addMore));
		
		multipleCapabilitiesPanel.add(addMoreForm);
		
	}

	@Override
	public Widget asWidget() {
		return capabilitiesAccordion;
	}
	
	
	//****************************************************
	//various functions
	
	public void expandInvalid(){
		//expands the accordion so that an invalid capability is shown
		capabilitiesAccordion.show();
	}
	
	public void clear(){
		// This also removes addMoreForm, which is added back at the end below, after the fresh
		// blank group.
		multipleCapabilitiesPanel.clear();
		//renew the lists
		capabilitiesFieldsList=new ArrayList<CapabilitiesFields>();
		CapabilitiesFields capabilitiesFields=new CapabilitiesFields();
		
		//listener for deletion
		final CapabilitiesFields.DeleteCapabilityListener deleteCapabilityListener=new CapabilitiesFields.DeleteCapabilityListener() {
			
			@Override
			public void deleteCapability() {
				capabilitiesFieldsList.remove(capabilitiesFields);
				multipleCapabilitiesPanel.remove(capabilitiesFields.asWidget());
				
			}
		};
		capabilitiesFields.setDeleteCapabilityListener(deleteCapabilityListener);
		capabilitiesFieldsList.add(capabilitiesFields);
		multipleCapabilitiesPanel.add(capabilitiesFields.asWidget());
		multipleCapabilitiesPanel.add(addMoreForm);
	}
	
	
	//loads the given capabilities, one field group per capability
	public void loadCapabilities(List<Capability> capabilities){
		// A null or empty list falls through to clear(), which leaves a single blank capability
		// group.
		if (capabilities!=null && !capabilities.isEmpty()){

			// Any groups already shown are discarded, and one group per capability is built in the
			// given order.
			multipleCapabilitiesPanel.clear();

			capabilitiesFieldsList=new ArrayList<CapabilitiesFields>();
			
			//now fill the fields with the capabilities info
			for (Capability capability: capabilities){
				CapabilitiesFields capabilitiesFields=new CapabilitiesFields();
				//listener for deletion
				final CapabilitiesFields.DeleteCapabilityListener deleteCapabilityListener=new CapabilitiesFields.DeleteCapabilityListener() {
					
					@Override
					public void deleteCapability() {
						capabilitiesFieldsList.remove(capabilitiesFields);
						multipleCapabilitiesPanel.remove(capabilitiesFields.asWidget());
						
					}
				};
				capabilitiesFields.setDeleteCapabilityListener(deleteCapabilityListener);
				
				
				capabilitiesFields.loadCapabilityFields(capability);
				capabilitiesFieldsList.add(capabilitiesFields);
				multipleCapabilitiesPanel.add(capabilitiesFields.asWidget());
				
			}
			
			multipleCapabilitiesPanel.add(addMoreForm);
		}else{
			clear(); //clears and adds a new capability field
		}
		
	}
	
	
	//iterates all the capability fields and constructs a list of the non-null capabilities
	//returns an empty list (not null) if there are no capabilities
	//sets hasInvalid if any non-null capability is invalid
	public List<Capability> getCapabilities(){
		hasInvalid=false;
		List<Capability> capabilities=new ArrayList<Capability>();
		
		for (CapabilitiesFields capabilitiesFields:capabilitiesFieldsList){
			Capability capability=capabilitiesFields.getCapability();
			// Blank groups (null capability) are skipped, while invalid capabilities are still
			// returned. Callers must check hasInvalid() as well as the list.
			if (capability!=null){
				if (!capabilitiesFields.isValid())
					hasInvalid=true;
				
				capabilities.add(capability);
			}
		}
		
		return capabilities;
		
	}
	
	public boolean hasInvalid(){
		return hasInvalid;
	}
	

}
