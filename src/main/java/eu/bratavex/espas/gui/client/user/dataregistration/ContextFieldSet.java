/*
 * Manages a growable list of related-observation rows inside a collapsible accordion, with an "add
 * another" link kept as the last child of the inner panel. Each row is a ContextFields whose
 * delete callback removes it from both the row list and the panel, so the two stay in step.
 * loadContextFieldSet rebuilds the rows from existing Context data, and clear resets to one blank
 * row. getContexts collects each row's Context and records whether any row was half-filled, which
 * hasInvalid then reports.
 */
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
import eu.bratavex.espas.gui.client.user.dataregistration.ContextFields.DeleteRelatedObservationListener;
import eu.bratavex.espas.gui.shared.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A class implementing a set of {@link ContextFields} widgets.
 * The user may add as many widgets as he/she wants.   
 * The group of {@link ContextFields} are contained in a {@link AccordionGroup}.
 * 
 */
public class ContextFieldSet implements IsWidget {
	/**
	 * Only getContexts sets this, so it is false until that has run and then describes the latest
	 * call.
	 */
	private boolean hasInvalid =false;
	private AccordionGroup relatedObservationsAccordion = new AccordionGroup();
	/**
	 * Children are one widget per entry of relatedObservationsFieldsList, in the same order,
	 * followed by addMoreForm; any code adding or removing rows must update both.
	 */
	private FlowPanel multipleRelatedObservationsPanel = new FlowPanel();
	private List<ContextFields> relatedObservationsFieldsList = new ArrayList<ContextFields>();
	private Form addMoreForm = new Form();
	private IconAnchor addMore = new IconAnchor();

	/**
	 * Puts the list with the related observation widgets by default one item
	 * Custom listeners are added to the widgets in order to communicate with the container 
	 */
	public ContextFieldSet() {
		relatedObservationsAccordion.add(multipleRelatedObservationsPanel);
		relatedObservationsAccordion.setHeading("Related Observations");
		relatedObservationsAccordion.setIcon(IconType.ANGLE_DOWN);
		
		// The show and hide handlers flip the heading arrow so it points up while open and down
		// while collapsed.
		relatedObservationsAccordion.addShowHandler(new ShowHandler() {
			
			public void onShow(ShowEvent showEvent) {
				relatedObservationsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		
		relatedObservationsAccordion.addHideHandler(new HideHandler() {
			
			public void onHide(HideEvent hideEvent) {
				relatedObservationsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		// A new set starts with one blank row.
		final ContextFields contextFields = new ContextFields();
		this.relatedObservationsFieldsList.add(contextFields);
		this.multipleRelatedObservationsPanel.add(contextFields.asWidget());
		// The listener closes over this exact row and reads the list field at call time, so it
		// removes the row from whichever list is current.
		DeleteRelatedObservationListener deleteRelatedObservationListener = new DeleteRelatedObservationListener()
		{
			public void deleteRelatedObservation() {
				relatedObservationsFieldsList.remove(contextFields);
				multipleRelatedObservationsPanel.remove(contextFields.asWidget());
			}
		};
		contextFields.setDeleteRelatedObservationListener(deleteRelatedObservationListener);
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another related observation");
		addMore.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent clickEvent) {
				final ContextFields contextFields = new ContextFields();
				relatedObservationsFieldsList.add(contextFields);
				// Inserting at addMoreForm's current index puts the new row just before the link,
				// keeping it last; with two rows the link is at index 2, the row goes in at 2 and
				// the link moves to 3.
				multipleRelatedObservationsPanel.insert(contextFields.asWidget(), multipleRelatedObservationsPanel.getWidgetIndex(addMoreForm));
				DeleteRelatedObservationListener deleteRelatedObservationListener = new DeleteRelatedObservationListener()
				{
					public void deleteRelatedObservation() {
						relatedObservationsFieldsList.remove(contextFields);
						multipleRelatedObservationsPanel.remove(contextFields.asWidget());
					}
				};
				contextFields.setDeleteRelatedObservationListener(deleteRelatedObservationListener);
			}
		});
		// The form is built once and re-appended after each rebuild in clear and
		// loadContextFieldSet.
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		multipleRelatedObservationsPanel.add(addMoreForm);
	}

	/**
	 * A reference to the outer container widget
	 * @return Widget
	 */
	@Override
	public Widget asWidget() {
		return this.relatedObservationsAccordion;
	}

	/**
	 * Clears the list content
	 */
	public void clear() {
		// Panel clear also detaches addMoreForm, which is why it is added back at the end.
		multipleRelatedObservationsPanel.clear();
		// A fresh list is used; listeners of discarded rows still act on the field, but their rows
		// are no longer in it, so the list is left unchanged.
		relatedObservationsFieldsList = new ArrayList<ContextFields>();
		final ContextFields contextFields = new ContextFields();
		DeleteRelatedObservationListener deleteRelatedObservationListener = new DeleteRelatedObservationListener()
		{
			public void deleteRelatedObservation() {
				relatedObservationsFieldsList.remove(contextFields);
				multipleRelatedObservationsPanel.remove(contextFields.asWidget());
			}
		};
		contextFields.setDeleteRelatedObservationListener(deleteRelatedObservationListener);
		relatedObservationsFieldsList.add(contextFields);
		multipleRelatedObservationsPanel.add(contextFields.asWidget());
		multipleRelatedObservationsPanel.add(addMoreForm);;
	}

	/**
	 * Loads the content of a {@link ContextFields} for the current related {@link Observation}
	 * @param contexts
	 */
	public void loadContextFieldSet(List<Context> contexts) {
		// Null or empty input gives the same single blank row as clear.
		if ((contexts == null) || (contexts.isEmpty())){
			clear();
		} else {
			multipleRelatedObservationsPanel.clear();
			relatedObservationsFieldsList = new ArrayList<ContextFields>();
			// One row per Context, in list order, each filled by loadContextFields before being
			// shown.
			for (Context context:contexts){
				final ContextFields contextFields = new ContextFields();
				DeleteRelatedObservationListener deleteRelatedObservationListener = new DeleteRelatedObservationListener()
				{
					public void deleteRelatedObservation() {
						relatedObservationsFieldsList.remove(contextFields);
						multipleRelatedObservationsPanel.remove(contextFields.asWidget());
					}
				};
				contextFields.setDeleteRelatedObservationListener(deleteRelatedObservationListener);
				contextFields.loadContextFields(context);
				relatedObservationsFieldsList.add(contextFields);
				multipleRelatedObservationsPanel.add(contextFields.asWidget());
			}
			multipleRelatedObservationsPanel.add(addMoreForm);
		}
	}
	
	/**
	 * Returns the filled {@link ContextFields}
	 * @return List<Context>
	 */
	public List<Context> getContexts() {
		// Reset so an earlier invalid result does not persist.
		hasInvalid = false;
		List<Context> contexts = new ArrayList<Context>();
		for (ContextFields contextFields:relatedObservationsFieldsList){
			// A null result means both fields of the row are blank, so the row is skipped; a
			// half-filled row returns an empty Context that is still added, so callers must check
			// hasInvalid.
			Context context = contextFields.getContext();
			if (context !=null){
				// isValid is read only after getContext, because getContext is what sets it.
				if (!contextFields.isValid()){
					hasInvalid = true;
				}
				contexts.add(context);
			}
			
		}
		return contexts;
	}
	
	public boolean hasInvalid(){
		return hasInvalid;
	}
	
	public void expandInvalid(){
		// Opens the accordion so the error alerts of half-filled rows become visible; it does not
		// single out which row.
		relatedObservationsAccordion.show();
	}
}
