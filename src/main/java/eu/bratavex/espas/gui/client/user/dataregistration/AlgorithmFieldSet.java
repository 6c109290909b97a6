/*
 * Edits a list of algorithms inside a collapsible accordion group, with a description box and
 * citation fields for each algorithm. algorithmRows and the row panels in multipleAlgorithmsPanel
 * are kept in step: adding, deleting, clearing and loading change both, and addMoreForm is kept
 * last in the panel. getAlgorithms reads the rows back, skips blank ones and records in hasInvalid
 * whether a kept row has an invalid citation. hasInvalid() is therefore meaningful only after a
 * getAlgorithms call.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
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
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.shared.Algorithm;
import eu.bratavex.espas.gui.shared.Citation;

import java.util.ArrayList;
import java.util.List;

/**
 * The algorithms of a computation: one group per algorithm (a description and the citation that
 * documents it), with a link to add another. Built like {@link CitationFieldSet}.
 */
public class AlgorithmFieldSet implements IsWidget {

	//true if on getAlgorithms it finds a non-null but invalid citation
	private boolean hasInvalid = false;

	private AccordionGroup algorithmsAccordion = new AccordionGroup();
	private FlowPanel multipleAlgorithmsPanel = new FlowPanel();
	private List<AlgorithmRow> algorithmRows = new ArrayList<AlgorithmRow>();
	/**
	 * Holds the add link; clear and load remove it and add it back last, so new rows can be
	 * inserted just before it.
	 */
	private Form addMoreForm = new Form();
	private IconAnchor addMore = new IconAnchor();

	/**
	 * One algorithm: its description and its citation; the citation's delete icon removes the group.
	 */
	private class AlgorithmRow {
		private FlowPanel panel = new FlowPanel();
		private TextArea description = new TextArea();
		private CitationFields citationFields = new CitationFields(true, true);
		/**
		 * Identifier of a loaded algorithm, copied back by getAlgorithms; it stays null for rows
		 * the user adds.
		 */
		private String id;

		AlgorithmRow() {
			Form form = new Form();
			form.setType(FormType.HORIZONTAL);
			description.setAlternateSize(AlternateSize.XLARGE);
			form.add(new FormFieldSet("Algorithm Description", description));
			panel.add(form);
			panel.add(citationFields.asWidget());
			citationFields.setDeleteCitationInfoListener(new CitationFields.DeleteCitationInfoListener() {
				@Override
				public void deleteCitationInfo() {
					// Removing both the row and its panel keeps the list and the display in step;
					// nothing prevents removing the last row, which leaves only the add link.
					algorithmRows.remove(AlgorithmRow.this);
					multipleAlgorithmsPanel.remove(panel);
				}
			});
		}
	}

	public AlgorithmFieldSet() {
		algorithmsAccordion.add(multipleAlgorithmsPanel);
		algorithmsAccordion.setHeading("Algorithms");
		algorithmsAccordion.setIcon(IconType.ANGLE_DOWN);
		algorithmsAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				algorithmsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		algorithmsAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				algorithmsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another algorithm");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				AlgorithmRow row = new AlgorithmRow();
				algorithmRows.add(row);
				// Inserting at the add form's index puts the new row just before it: with rows at
				// 0 and 1 and the form at 2, the new row goes to 2 and the form moves to 3.
				multipleAlgorithmsPanel.insert(row.panel, multipleAlgorithmsPanel.getWidgetIndex(addMoreForm));
			}
		});
		addMoreForm.setType(FormType.HORIZONTAL);
		addMoreForm.add(new FormFieldSet(null, addMore));
		// clear places the first blank row and addMoreForm, so the constructor adds nothing else
		// to the panel.
		clear();
	}

	@Override
	public Widget asWidget() {
		return algorithmsAccordion;
	}

	public void expandInvalid() {
		algorithmsAccordion.show();
	}

	//leaves a single blank algorithm group
	public void clear() {
		// This also removes addMoreForm, which is added back after the new blank row.
		multipleAlgorithmsPanel.clear();
		algorithmRows = new ArrayList<AlgorithmRow>();
		AlgorithmRow row = new AlgorithmRow();
		algorithmRows.add(row);
		multipleAlgorithmsPanel.add(row.panel);
		multipleAlgorithmsPanel.add(addMoreForm);
	}

	//loads the given algorithms, one group per algorithm
	public void loadAlgorithmFieldSet(List<Algorithm> algorithms) {
		// A null or empty list falls back to clear, which leaves one blank group.
		if (algorithms != null && !algorithms.isEmpty()) {
			multipleAlgorithmsPanel.clear();
			algorithmRows = new ArrayList<AlgorithmRow>();
			for (Algorithm algorithm : algorithms) {
				AlgorithmRow row = new AlgorithmRow();
				row.id = algorithm.getId();
				row.description.setValue(algorithm.getDescription());
				// Without a citation, the row's citation fields stay blank.
				if (algorithm.getCitation() != null)
					row.citationFields.loadCitationFields(algorithm.getCitation());
				algorithmRows.add(row);
				multipleAlgorithmsPanel.add(row.panel);
			}
			multipleAlgorithmsPanel.add(addMoreForm);
		} else {
			clear();
		}
	}

	//the algorithms of the non-blank groups (an empty list if none); sets hasInvalid if a citation is invalid
	public List<Algorithm> getAlgorithms() {
		// Reset on each call, so the flag describes only this read.
		hasInvalid = false;
		List<Algorithm> algorithms = new ArrayList<Algorithm>();
		for (AlgorithmRow row : algorithmRows) {
			Citation citation = row.citationFields.getCitation();
			String description = row.description.getValue();
			// A row is kept when it has a citation or a non-blank description. For example, a
			// description of "  " with no citation is skipped, while " x " is kept as "x".
			if (citation != null || (description != null && !description.trim().equals(""))) {
				// Rows with an invalid citation are still returned, so callers must check
				// hasInvalid() as well as the list.
				if (!row.citationFields.isValid())
					hasInvalid = true;
				Algorithm algorithm = new Algorithm();
				algorithm.setId(row.id);
				algorithm.setDescription(description == null ? null : description.trim());
				algorithm.setCitation(citation);
				algorithms.add(algorithm);
			}
		}
		return algorithms;
	}

	public boolean hasInvalid() {
		return hasInvalid;
	}
}
