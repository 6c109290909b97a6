/*
 * Builds a collapsible "Citation Info" section that holds a variable number of CitationFields
 * groups followed by an "Add another citation" link. citationsFieldsList and
 * multipleCitationsPanel are kept in step: each group is added to both, and its delete listener
 * removes it from both by identity. clear and loadCitationFieldSet rebuild both from scratch and
 * always leave at least one group, with the add link last. getCitations gathers the non-null
 * citations and records in hasInvalid whether any was invalid, which callers read afterwards
 * through hasInvalid.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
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
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.ModelDocumentation;

import java.util.ArrayList;
import java.util.List;

public class CitationFieldSet implements IsWidget {
	/**
	 * Reset to false at the start of every getCitations call, so hasInvalid reflects only the
	 * latest call.
	 */
	private boolean hasInvalid=false;
	//true if on getCitations it finds a non-null but invalid field
	
	private AccordionGroup citationsAccordion=new AccordionGroup();
		private FlowPanel citationsPanel=new FlowPanel();
		private Alert citationsLabel=new Alert();
		
		//holds the citation field groups and the add button
		private FlowPanel multipleCitationsPanel=new FlowPanel();
		
		/**
		 * Holds the same groups in the same order as multipleCitationsPanel, minus addMoreForm,
		 * which always stays the panel's last child.
		 */
		private List<CitationFields> citationsFieldsList=new ArrayList<CitationFields>();
		
		
		private Form addMoreForm=new Form();
		
		private IconAnchor addMore=new IconAnchor();
	
	//documentationPrefix is the starting path used to look up
	//documentation information for these fields
	//(ex. source.creationSys.softwareUrl) 
	public CitationFieldSet(String documentationPrefix){
		citationsLabel.setType(AlertType.INFO);
		citationsLabel.setClose(false);
		// The help text is looked up under the prefix plus ".citation", for example
		// "source.creationSys.citation" for a prefix of "source.creationSys". When there is no
		// entry, the info alert is never added.
		if (ModelDocumentation.documentationMap.get(documentationPrefix+"."+"citation")!=null){
			//has text
			citationsLabel.setText(ModelDocumentation.documentationMap.get(documentationPrefix+"."+"citation"));
			citationsPanel.add(citationsLabel);
		}
		
		
		citationsPanel.add(multipleCitationsPanel);
		
		
		citationsAccordion.add(citationsPanel);
		citationsAccordion.setHeading("Citation Info");
		citationsAccordion.setIcon(IconType.ANGLE_DOWN);
		
		
		// The show and hide handlers flip the heading icon between up and down to follow the
		// accordion state.
		citationsAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				citationsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});

		citationsAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				citationsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		
		///////////////////////////////////////////////////////
		//first citation
		CitationFields citationFields=new CitationFields(true,true);
		citationsFieldsList.add(citationFields);
		multipleCitationsPanel.add(citationFields.asWidget());
		
		//listener for deletion
		final CitationFields.DeleteCitationInfoListener deleteCitationInfoListener=new CitationFields.DeleteCitationInfoListener() {
			
			@Override
			public void deleteCitationInfo() {
				citationsFieldsList.remove(citationFields);
				multipleCitationsPanel.remove(citationFields.asWidget());
				
			}
		};
		citationFields.setDeleteCitationInfoListener(deleteCitationInfoListener);
		
		
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another citation");
		addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
		

				//add another citation
				CitationFields citationFields=new CitationFields(true,true);
				citationsFieldsList.add(citationFields);
				// Inserting at the current index of addMoreForm puts each new group just above the
				// add link, keeping the link last.
				multipleCitationsPanel.insert(citationFields.asWidget(),multipleCitationsPanel.getWidgetIndex(addMoreForm));
				
				//listener for deletion
				final CitationFields.DeleteCitationInfoListener deleteCitationInfoListener=new CitationFields.DeleteCitationInfoListener() {
					
					@Override
					public void deleteCitationInfo() {
						citationsFieldsList.remove(citationFields);
						multipleCitationsPanel.remove(citationFields.asWidget());
						
					}
				};
				citationFields.setDeleteCitationInfoListener(deleteCitationInfoListener);

			}
		});
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null,addMore));
		
		multipleCitationsPanel.add(addMoreForm);
		
	}

	@Override
	public Widget asWidget() {
		return citationsAccordion;
	}
	
	
	//****************************************************
	//various functions
	
	public void changeHeading(String heading){
		citationsAccordion.setHeading(heading);
	}
	
	/**
	 * Opens the accordion whether or not anything is invalid; callers are expected to check
	 * hasInvalid first.
	 */
	public void expandInvalid(){
		//expands the accordion so that an invalid citation is shown
		citationsAccordion.show();
	}
	
	public void clear(){
		// Clearing the panel also takes out addMoreForm, which is why it is added back at the end,
		// after the fresh group.
		multipleCitationsPanel.clear();
		//renew the lists
		citationsFieldsList=new ArrayList<CitationFields>();
		CitationFields citationFields=new CitationFields(true,true);
		
		//listener for deletion
		final CitationFields.DeleteCitationInfoListener deleteCitationInfoListener=new CitationFields.DeleteCitationInfoListener() {
			
			@Override
			public void deleteCitationInfo() {
				citationsFieldsList.remove(citationFields);
				multipleCitationsPanel.remove(citationFields.asWidget());
				
			}
		};
		citationFields.setDeleteCitationInfoListener(deleteCitationInfoListener);
		citationsFieldsList.add(citationFields);
		multipleCitationsPanel.add(citationFields.asWidget());
		multipleCitationsPanel.add(addMoreForm);
	}
	
	
	//loads the given citations, one field group per citation
	public void loadCitationFieldSet(List<Citation> citations){
		// Null or an empty list falls through to clear, so the section still shows one blank
		// group.
		if (citations!=null && !citations.isEmpty()){

			multipleCitationsPanel.clear();

			citationsFieldsList=new ArrayList<CitationFields>();
			
			//now fill the fields with the citations info
			for (Citation citation: citations){
				CitationFields citationFields=new CitationFields(true,true);
				//listener for deletion
				final CitationFields.DeleteCitationInfoListener deleteCitationInfoListener=new CitationFields.DeleteCitationInfoListener() {
					
					@Override
					public void deleteCitationInfo() {
						citationsFieldsList.remove(citationFields);
						multipleCitationsPanel.remove(citationFields.asWidget());
						
					}
				};
				citationFields.setDeleteCitationInfoListener(deleteCitationInfoListener);
				
				
				citationFields.loadCitationFields(citation);
				citationsFieldsList.add(citationFields);
				multipleCitationsPanel.add(citationFields.asWidget());
				
			}
			
			multipleCitationsPanel.add(addMoreForm);
		}else{
			clear(); //clears and adds a new citation field
		}
		
	}
	
	
	//iterates all the citation fields and constructs a list of the non-null citations
	//returns an empty list (not null) if there are no citations
	//sets hasInvalid if any non-null citation is invalid
	public List<Citation> getCitations(){
		hasInvalid=false;
		List<Citation> citations=new ArrayList<Citation>();
		
		// Example: with three groups, one left blank so getCitation returns null and one invalid,
		// the result holds two citations and hasInvalid becomes true. Invalid citations are still
		// added to the list.
		for (CitationFields citationFields:citationsFieldsList){
			Citation citation=citationFields.getCitation();
			if (citation!=null){
				if (!citationFields.isValid())
					hasInvalid=true;
				
				citations.add(citation);
			}
		}
		
		return citations;
		
	}
	
	/**
	 * Meaningful only after getCitations, which recomputes it on each call.
	 */
	public boolean hasInvalid(){
		return hasInvalid;
	}
	

}
