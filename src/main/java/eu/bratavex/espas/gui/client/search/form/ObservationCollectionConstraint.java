/*
 * Holds the observation collections chosen in the search form, turns them into the
 * observation-collection part of a query, and builds the summary entry shown in the current
 * selections area. setValues stores the selected items and derives display names from them. The
 * inner entity reads those names to build its short text and its popover.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.github.gwtbootstrap.client.ui.Popover;
import com.github.gwtbootstrap.client.ui.constants.Placement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.BaseDto;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

public class ObservationCollectionConstraint extends Constraint {

	private List<BaseDto> observationCollections = new ArrayList<BaseDto>();
	private List<String> observationCollectionNames = new ArrayList<String>();

	public ObservationCollectionConstraint(Page form) {
		super(form);
	}

	/**
	 * Keeps a reference to the given list and rebuilds the name list from it in the same order. A
	 * null argument fails at the loop.
	 */
	public void setValues(List<BaseDto> observationCollections) {
		this.observationCollections = observationCollections;

		// store observation collections names 
		// these names are used for the presentation of Observation collections chronology entry
		observationCollectionNames.clear();
		for (BaseDto bdto : observationCollections) {
			observationCollectionNames.add(bdto.getName());
		}
	}

	/**
	 * Replaces the names without touching the stored collections, so after this call the two lists
	 * can differ.
	 */
	public void setObservationCollectionNames(List<String> observationCollectionNames) {
		this.observationCollectionNames = observationCollectionNames;
	}

	public List<BaseDto> getObservationCollections() {
		return this.observationCollections;
	}

	@Override
	public void createQueryClause(QueryOptions queryOptions) {
		// Each BaseDto becomes a Vocabulary with the same id and name. An empty selection sets an
		// empty list on the query options.
		List<Vocabulary> observationCollections = new ArrayList<Vocabulary>();
		for (BaseDto bdto : this.observationCollections) {
			Vocabulary observationCollection = new Vocabulary();
			observationCollection.setId(bdto.getId());
			observationCollection.setName(bdto.getName());

			observationCollections.add(observationCollection);
		}

		queryOptions.setObservationCollections(observationCollections);
	}

	@Override
	public ChronologyEntity getChronologyEntity() {
		return new ObservationCollectionChronologyEntity();
	}

	@Override
	public boolean isComplete() {
		// Complete only when at least one collection is selected.
		if (!this.observationCollections.isEmpty()) {
			return true;
		}
		return false;
	}

	public class ObservationCollectionChronologyEntity extends ChronologyEntity {
		private String entityTitle = "Observation Collections";
		private String contents = null;
		private HTML observationCollectionEntity = new HTML();

		/**
		 * The summary text is fixed when the entity is constructed, so names added later do not
		 * show until a new entity is created. For example, names A, B, C give the title followed
		 * by A, B and a dots span.
		 */
		public ObservationCollectionChronologyEntity() {
			contents = "<span id=\"observationCollectionsTitle\" class=\"chronologyEntityTitle\">" + entityTitle + ": </span>";
			// process observation collections names
			for (int i = 0; i < 2 && i < observationCollectionNames.size(); i++) {
				if (i != 0) {
					contents += ", ";
				}

				contents += observationCollectionNames.get(i);
			}

			// if collection size is greater than 2, then push dots
			if (observationCollectionNames.size() > 2) {
				contents += ", <span id=\"observationCollectionsDots\">...</span>";
			}

			// show the Observation Collections Entity
			this.observationCollectionEntity.setHTML(contents);
		}

		@Override
		public Widget asWidget() {
			return observationCollectionEntity;
		}

		@Override
		public void render(String divId) {
			// clear div
			RootPanel.get(divId).clear();

			// add the widget (HTML in this case)
			RootPanel.get(divId).add(this.asWidget());

			// change style of div
			Document.get().getElementById(divId).getStyle().setDisplay(Style.Display.BLOCK);

			// The popover lists every name, not just the first two: for A, B, C it reads A, B, C.
			String tooltipText = "";

			// process observation collections names
			for (int i = 0; i < observationCollectionNames.size(); i++) {
				if (i != 0) {
					tooltipText += ", ";
				}

				tooltipText += observationCollectionNames.get(i);
			}

			// create pop-up data
			Popover popover = new Popover();
			popover.setPlacement(Placement.BOTTOM);
			popover.setHeading("Observation Collections");
			popover.setText(tooltipText);
			popover.add(this.asWidget());

			// add popover
			popover.reconfigure();
		}

		@Override
		protected Constraint getConstraint() {
			return ObservationCollectionConstraint.this;
		}
	}
}
