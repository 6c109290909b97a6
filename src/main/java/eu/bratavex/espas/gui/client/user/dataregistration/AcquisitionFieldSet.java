/*
 * Builds a collapsible "Acquisitions" section holding a horizontal form with one or more
 * AcquisitionFields rows, followed by an "Add another acquisition" link. acquisitionFieldsList
 * mirrors the rows in multipleAcquisitionsPanel. Each row gets a delete listener that removes it
 * from both, and a selection listener that counts how many rows share the chosen acquisition and
 * shows a warning when that count is above one. clear and loadAcquisitions rebuild the panel and
 * the list from scratch, always ending with the add link. getAcquisitions collects each row's
 * result in list order.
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
import eu.bratavex.espas.gui.shared.Acquisition;

import java.util.ArrayList;
import java.util.List;

public class AcquisitionFieldSet implements IsWidget {

	/**
	 * The accordion group is the root widget that asWidget returns.
	 */
	private AccordionGroup acquisitionsAccordion = new AccordionGroup();
	
	private Alert acquisitionsErrorLabel = new Alert();
	private FlowPanel acquisitionsPanel = new FlowPanel();
	private Form multipleAcquisitionsForm = new Form();
	private FlowPanel multipleAcquisitionsPanel = new FlowPanel();
	private List<AcquisitionFields> acquisitionFieldsList = new ArrayList<AcquisitionFields>();
	private IconAnchor addMore = new IconAnchor();

	public AcquisitionFieldSet() {
		//Accordion
		acquisitionsAccordion.add(acquisitionsPanel);
		acquisitionsAccordion.setHeading("Acquisitions");
		// Open by default, so the icon starts as ANGLE_UP to match. The show and hide handlers
		// keep it in step after that.
		acquisitionsAccordion.setDefaultOpen(true);
		acquisitionsAccordion.setIcon(IconType.ANGLE_UP);
		acquisitionsAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				acquisitionsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		acquisitionsAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				acquisitionsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		//Acquisitions error label
		acquisitionsErrorLabel.setType(AlertType.WARNING);
		acquisitionsErrorLabel.setClose(false);
		acquisitionsErrorLabel.setVisible(false);
		acquisitionsPanel.add(acquisitionsErrorLabel);

		//Acquisitions form
		acquisitionsPanel.add(multipleAcquisitionsForm);
		multipleAcquisitionsForm.setType(FormType.HORIZONTAL);

		FormFieldSet multipleAcquisitions = new FormFieldSet("Acquisition", multipleAcquisitionsPanel);
		multipleAcquisitionsForm.add(multipleAcquisitions);

		// The section starts with one empty row. Its listeners are wired below the same way as
		// rows added later.
		final AcquisitionFields acquisitionField = new AcquisitionFields();
		acquisitionFieldsList.add(acquisitionField);
		multipleAcquisitionsPanel.add(acquisitionField.asWidget());
		// Captures this specific row, so deleting removes only it.
		AcquisitionFields.DeleteAcquisitionListener deleteAcquisitionListener = new AcquisitionFields.DeleteAcquisitionListener() {
			@Override
			public void deleteAcquisition() {
				// Removing the row from the list as well as the panel keeps it out of
				// getAcquisitions and out of later duplicate counts.
				acquisitionFieldsList.remove(acquisitionField);
				multipleAcquisitionsPanel.remove(acquisitionField.asWidget());
			}
		};
		acquisitionField.setDeleteAcquisitionListener(deleteAcquisitionListener);
		AcquisitionFields.AcquisitionSelectedListener acquisitionSelectedListener = new AcquisitionFields.AcquisitionSelectedListener() {
			@Override
			public void acquisitionSelected(String acquisitionId) {
				// The warning is hidden first and shown again only if the new count is above one.
				// For example, with rows set to A, B and A, picking A gives a count of 2 and shows
				// the warning. Changing that row to C gives a count of 1 and hides it. The check
				// runs only when a row reports a selection.
				acquisitionsErrorLabel.setVisible(false);
				int timesSelected = 0;
				// Reads the field acquisitionFieldsList at call time, so after clear or
				// loadAcquisitions swaps the list, these listeners count against the current one.
				for (AcquisitionFields acquisitionFields : acquisitionFieldsList) {
					if (acquisitionFields.getSelectedAcquisition().equals(acquisitionId))
						timesSelected++;
				}
				if (timesSelected > 1) {
					acquisitionsErrorLabel.setText("The same acquisition has been selected more than once.");
					acquisitionsErrorLabel.setVisible(true);
				}
			}
		};
		acquisitionField.setAcquisitionSelectedListener(acquisitionSelectedListener);
		
		//Add Acquisition button
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another acquisition");
		addMore.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				// This new final local is what the listeners below capture, so each added row
				// deletes and checks itself, not the first row.
				final AcquisitionFields acquisitionField = new AcquisitionFields();
				acquisitionFieldsList.add(acquisitionField);
				// Inserts at the link's current index so the new row sits just before it. For
				// example, with [row0, addMore] the index is 1, so the new row goes to 1 and the
				// link moves to 2.
				multipleAcquisitionsPanel.insert(acquisitionField.asWidget(), multipleAcquisitionsPanel.getWidgetIndex(addMore));
				AcquisitionFields.DeleteAcquisitionListener deleteAcquisitionListener = new AcquisitionFields.DeleteAcquisitionListener() {
					@Override
					public void deleteAcquisition() {
						acquisitionFieldsList.remove(acquisitionField);
						multipleAcquisitionsPanel.remove(acquisitionField.asWidget());
					}
				};
				acquisitionField.setDeleteAcquisitionListener(deleteAcquisitionListener);
				AcquisitionFields.AcquisitionSelectedListener acquisitionSelectedListener = new AcquisitionFields.AcquisitionSelectedListener() {
					@Override
					public void acquisitionSelected(String acquisitionId) {
						acquisitionsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for (AcquisitionFields acquisitionFields : acquisitionFieldsList) {
							if (acquisitionFields.getSelectedAcquisition().equals(acquisitionId))
								timesSelected++;
						}
						if (timesSelected > 1) {
							acquisitionsErrorLabel.setText("The same acquisition has been selected more than once.");
							acquisitionsErrorLabel.setVisible(true);
						}
					}
				};
				acquisitionField.setAcquisitionSelectedListener(acquisitionSelectedListener);
			}
		});
		// Added after the first row so the link stays last. Insertions above rely on this.
		multipleAcquisitionsPanel.add(addMore);
	}
	
	@Override
	public Widget asWidget() {
		return acquisitionsAccordion;
	}
	
	public void expand() {
		// Opening the group fires the show handler, which sets the up icon.
		acquisitionsAccordion.show();
	}
	
	public void clear() {
		acquisitionsErrorLabel.setVisible(false);
		// Also removes the add link, which is re-added as the last widget at the end.
		multipleAcquisitionsPanel.clear();
		// Replaces the list object rather than emptying it. The old rows' widgets are already gone
		// from the panel.
		acquisitionFieldsList = new ArrayList<AcquisitionFields>();
		// Leaves exactly one blank row with the same delete and duplicate-check wiring.
		final AcquisitionFields acquisitionField = new AcquisitionFields();
		AcquisitionFields.DeleteAcquisitionListener deleteAcquisitionListener = new AcquisitionFields.DeleteAcquisitionListener() {
			@Override
			public void deleteAcquisition() {
				acquisitionFieldsList.remove(acquisitionField);
				multipleAcquisitionsPanel.remove(acquisitionField.asWidget());
			}
		};
		acquisitionField.setDeleteAcquisitionListener(deleteAcquisitionListener);
		AcquisitionFields.AcquisitionSelectedListener acquisitionSelectedListener = new AcquisitionFields.AcquisitionSelectedListener() {
			@Override
			public void acquisitionSelected(String acquisitionId) {
				acquisitionsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for (AcquisitionFields acquisitionFields : acquisitionFieldsList) {
					if (acquisitionFields.getSelectedAcquisition().equals(acquisitionId))
						timesSelected++;
				}
				if (timesSelected > 1) {
					acquisitionsErrorLabel.setText("The same acquisition has been selected more than once.");
					acquisitionsErrorLabel.setVisible(true);
				}
			}
		};
		acquisitionField.setAcquisitionSelectedListener(acquisitionSelectedListener);
		acquisitionFieldsList.add(acquisitionField);
		multipleAcquisitionsPanel.add(acquisitionField.asWidget());
		multipleAcquisitionsPanel.add(addMore);
	}
	
	public void loadAcquisitions(List<Acquisition> acquisitions) {
		// Null or empty input falls back to clear, giving one blank row instead of none.
		if (acquisitions == null || acquisitions.isEmpty())
			clear();
		else {
			acquisitionsErrorLabel.setVisible(false);
			multipleAcquisitionsPanel.clear();
			acquisitionFieldsList = new ArrayList<AcquisitionFields>();
			for (Acquisition acquisition : acquisitions) {
				final AcquisitionFields acquisitionField = new AcquisitionFields();
				AcquisitionFields.DeleteAcquisitionListener deleteAcquisitionListener = new AcquisitionFields.DeleteAcquisitionListener() {
					@Override
					public void deleteAcquisition() {
						acquisitionFieldsList.remove(acquisitionField);
						multipleAcquisitionsPanel.remove(acquisitionField.asWidget());
					}
				};
				acquisitionField.setDeleteAcquisitionListener(deleteAcquisitionListener);
				AcquisitionFields.AcquisitionSelectedListener acquisitionSelectedListener = new AcquisitionFields.AcquisitionSelectedListener() {
					@Override
					public void acquisitionSelected(String acquisitionId) {
						acquisitionsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for (AcquisitionFields acquisitionFields : acquisitionFieldsList) {
							if (acquisitionFields.getSelectedAcquisition().equals(acquisitionId))
								timesSelected++;
						}
						if (timesSelected > 1) {
							acquisitionsErrorLabel.setText("The same acquisition has been selected more than once.");
							acquisitionsErrorLabel.setVisible(true);
						}
					}
				};
				acquisitionField.setAcquisitionSelectedListener(acquisitionSelectedListener);
				// Each row is filled from its acquisition before it is added, so the rows keep the
				// input order.
				acquisitionField.loadAcquisitionFields(acquisition);
				acquisitionFieldsList.add(acquisitionField);
				multipleAcquisitionsPanel.add(acquisitionField.asWidget());
			}
			
			// Re-added after all loaded rows, because clear() above removed it from the panel.
			multipleAcquisitionsPanel.add(addMore);
		}
	}
	
	public List<Acquisition> getAcquisitions() {
		List<Acquisition> acquisitions = new ArrayList<Acquisition>();
		for (AcquisitionFields acquisitionFields : acquisitionFieldsList) {
			Acquisition acquisition = acquisitionFields.getAcquisition();
			// Rows that return null are skipped, so the result can be shorter than the number of
			// rows, or empty.
			if (acquisition != null)
				acquisitions.add(acquisition);
		}
		
		return acquisitions;
	}
}
