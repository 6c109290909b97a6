/*
 * Holds the observed properties chosen on the observed-properties page as a search constraint.
 * setValues stores the selected nodes and rebuilds their names. createQueryClause copies each
 * node's id and name into a Vocabulary list on the QueryOptions. The inner chronology entity shows
 * the names as a short summary with a popover listing all of them. isComplete is true only when at
 * least one property is stored.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Popover;
import com.github.gwtbootstrap.client.ui.constants.Placement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

public class ObservedPropertyConstraint extends Constraint {
	private List<BaseDto> observedProperties;
	private List<String> observedPropertyNames;
	
	public ObservedPropertyConstraint(Page form) {
		super(form);
		observedProperties = new ArrayList<BaseDto>();
		observedPropertyNames = new ArrayList<String>();
	}

	public void setValues(List<BaseDto> observedProperties) {
		// Keeps the caller's list reference and rebuilds the name list from it.
		// setObservedPropertyNames can later replace the names without touching the nodes, so the
		// two lists may then differ.
		this.observedProperties = observedProperties;
		observedPropertyNames.clear();
		for (BaseDto bdto : observedProperties) {
			observedPropertyNames.add(bdto.getName());
		}
	}
	
	public void setObservedPropertyNames(List<String> observedPropertyNames) {
		this.observedPropertyNames = observedPropertyNames;
	}

	public List<BaseDto> getObservedProperties() {
		return observedProperties;
		
	}
	@Override
	public void createQueryClause(QueryOptions queryOptions) {
		List<Vocabulary> observedProperties = new ArrayList<Vocabulary>();
		for (BaseDto bdto : this.observedProperties) {
			Vocabulary observedProperty = new Vocabulary();
			observedProperty.setId(bdto.getId());
			observedProperty.setName(bdto.getName());
			observedProperties.add(observedProperty);
		}
		queryOptions.setObservedProperties(observedProperties);
	}

	public class ObservedPropertyChronologyEntity extends ChronologyEntity {
		
		private String entityTitle = "Observed Properties";
		private String contents = null;
		private HTML observedPropertiesEntity = new HTML();

		
		/**
		 * The summary reads the outer constraint's names when the entity is constructed. It shows
		 * at most two of them and adds an ellipsis span when there are more. For example, names A,
		 * B, C give "Observed Properties: A, B, ...".
		 */
		public ObservedPropertyChronologyEntity() {
			
			contents = "<span id=\"observedPropertiesTitle\" class=\"chronologyEntityTitle\">" + entityTitle + ": </span>";
			
			for (int i = 0; i<2 && i< observedPropertyNames.size(); i++) {
				if (i != 0) {
					contents = contents + ", ";			
				}
				contents = contents + observedPropertyNames.get(i);	
			}
			
			if (observedPropertyNames.size() > 2)
			{
				contents = contents + ", <span id=\"observedPropertiesDots\">...</span>";	
			}
			
			observedPropertiesEntity.setHTML(contents);
			
			
		}
		
		@Override
		public Widget asWidget() {
			return observedPropertiesEntity;
		}
		
		@Override
		public void render(String divId) {
			
			// Replaces the target div's contents, forces the div visible, then builds a popover
			// whose text joins all the names with ", ", not just the first two.
			RootPanel.get(divId).clear();
			RootPanel.get(divId).add(asWidget());
			Document.get().getElementById(divId).setAttribute("style", "display:block");
			
			String tooltipText = "";
			
			for (int i = 0; i< observedPropertyNames.size(); i++) {
				if (i != 0) {
					tooltipText = tooltipText + ", ";			
				}
				tooltipText = tooltipText + observedPropertyNames.get(i);	
			}
			
			Popover popover = new Popover();
			
			popover.setPlacement(Placement.BOTTOM);
			popover.setHeading("Observed Properties");
			popover.setText(tooltipText);
			
			popover.add(asWidget());
			
			popover.reconfigure();
		}
		
		@Override
		protected Constraint getConstraint() {
			return ObservedPropertyConstraint.this;
		}
	}

	@Override
	public ChronologyEntity getChronologyEntity() {
		return new ObservedPropertyChronologyEntity();
	}

	@Override
	public boolean isComplete() {
		if (!observedProperties.isEmpty()) {
			return true;
		}
		return false;
	}
}
