/*
 * Builds the "Instruments (*)" section, open by default, in which the user lists one or more
 * InstrumentFields rows inside a single "Instrument" form field, followed by an add link.
 * instrumentFieldsList mirrors the rows in multipleInstrumentsPanel: each row is added to both and
 * wired with two listeners. The delete listener removes the row from both. The selection listener
 * scans the whole list for duplicate picks, and a warning alert above the form reports when an
 * instrument is chosen in more than one row. clear() and loadInstruments rebuild the rows and
 * their listeners from scratch, and getInstruments collects the non-null results in row order.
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
import eu.bratavex.espas.gui.shared.Instrument;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the form that allows the user to enter all instrument-related information on the Data Registration page. User can register multiple instruments.
 * 
 */
public class InstrumentFieldSet implements IsWidget {

	/**
	 * The heading can be replaced later through setHeadingText, and expand opens the section from
	 * code.
	 */
	private AccordionGroup instrumentsAccordion = new AccordionGroup();
	/**
	 * Shared warning for duplicate selections. It is hidden at start and on clear, and every
	 * selection hides it again before the count is redone.
	 */
	private Alert instrumentsErrorLabel = new Alert();
	private FlowPanel instrumentsPanel = new FlowPanel();
	/**
	 * Horizontal form holding one labelled field whose content is multipleInstrumentsPanel, so all
	 * rows and the add link sit under a single "Instrument" label.
	 */
	private Form multipleInstrumentsForm = new Form();
	private FlowPanel multipleInstrumentsPanel = new FlowPanel();
	/**
	 * Read by getInstruments and by every selection listener. A row must be in this list to be
	 * checked for duplicates or returned.
	 */
	private List<InstrumentFields> instrumentFieldsList = new ArrayList<InstrumentFields>();
	private IconAnchor addMore = new IconAnchor();

	public InstrumentFieldSet() {
		instrumentsAccordion.add(instrumentsPanel);
		instrumentsAccordion.setHeading("Instruments (*)");
		// Opens by default, with the up arrow to match; the show and hide handlers keep the arrow
		// in step after that.
		instrumentsAccordion.setDefaultOpen(true);
		instrumentsAccordion.setIcon(IconType.ANGLE_UP);
		instrumentsAccordion.addShowHandler(new ShowHandler() {
			@Override
			public void onShow(ShowEvent showEvent) {
				instrumentsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		instrumentsAccordion.addHideHandler(new HideHandler() {
			@Override
			public void onHide(HideEvent hideEvent) {
				instrumentsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		instrumentsErrorLabel.setType(AlertType.WARNING);
		instrumentsErrorLabel.setClose(false);
		// setClose(false) means the user cannot dismiss the warning; only a later selection or
		// clear() hides it.
		instrumentsErrorLabel.setVisible(false);
		instrumentsPanel.add(instrumentsErrorLabel);
		instrumentsPanel.add(multipleInstrumentsForm);
		multipleInstrumentsForm.setType(FormType.HORIZONTAL);
		multipleInstrumentsForm.add(new FormFieldSet("Instrument", multipleInstrumentsPanel));

		// Starts with one row so this required section is never empty on first view.
		final InstrumentFields instrumentFields = new InstrumentFields();
		instrumentFieldsList.add(instrumentFields);
		multipleInstrumentsPanel.add(instrumentFields.asWidget());
		// Captures this row so that its delete icon removes exactly this row from both the list
		// and the panel.
		InstrumentFields.DeleteInstrumentListener deleteInstrumentListener = new InstrumentFields.DeleteInstrumentListener() {
			@Override
			public void deleteInstrument() {
				instrumentFieldsList.remove(instrumentFields);
				multipleInstrumentsPanel.remove(instrumentFields.asWidget());
			}
		};
		instrumentFields.setDeleteInstrumentListener(deleteInstrumentListener);
		// Counts how many rows across the list hold the just-selected id, and the chosen row
		// counts itself. For rows holding A, A and B, a selection of A gives a count of 2 and
		// shows the warning, while a selection of B gives 1 and leaves it hidden. The alert is
		// hidden first, so an earlier warning goes away once the picks differ.
		InstrumentFields.InstrumentSelectedListener instrumentSelectedListener = new InstrumentFields.InstrumentSelectedListener() {
			@Override
			public void instrumentSelected(String instrumentId) {
				instrumentsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for (InstrumentFields instrumentFields : instrumentFieldsList) {
					if (instrumentFields.getSelectedInstrument().equals(instrumentId)) {
						timesSelected++;
					}
				}
				if (timesSelected > 1) {
					instrumentsErrorLabel.setText("The same instrument has been selected more than once.");
					instrumentsErrorLabel.setVisible(true);
				}
			}
		};
		instrumentFields.setInstrumentSelectedListener(instrumentSelectedListener);
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another instrument");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final InstrumentFields instrumentFields = new InstrumentFields();
				instrumentFieldsList.add(instrumentFields);
				// Each new row is inserted at the index of the add link itself, not of a wrapping
				// form as in the inputs section, so the link stays last in the panel.
				multipleInstrumentsPanel.insert(instrumentFields.asWidget(), multipleInstrumentsPanel.getWidgetIndex(addMore));
				InstrumentFields.DeleteInstrumentListener deleteInstrumentListener = new InstrumentFields.DeleteInstrumentListener() {
					@Override
					public void deleteInstrument() {
						instrumentFieldsList.remove(instrumentFields);
						multipleInstrumentsPanel.remove(instrumentFields.asWidget());
					}
				};
				instrumentFields.setDeleteInstrumentListener(deleteInstrumentListener);
				InstrumentFields.InstrumentSelectedListener instrumentSelectedListener = new InstrumentFields.InstrumentSelectedListener() {
					@Override
					public void instrumentSelected(String instrumentId) {
						instrumentsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for (InstrumentFields instrumentFields : instrumentFieldsList) {
							if (instrumentFields.getSelectedInstrument().equals(instrumentId)) {
								timesSelected++;
							}
						}
						if (timesSelected > 1) {
							instrumentsErrorLabel.setText("The same instrument has been selected more than once.");
							instrumentsErrorLabel.setVisible(true);
						}
					}
				};
				instrumentFields.setInstrumentSelectedListener(instrumentSelectedListener);
			}
		});
		// Added after the first row, so the link starts at index 1.
		multipleInstrumentsPanel.add(addMore);
	}

	@Override
	public Widget asWidget() {
		return instrumentsAccordion;
	}

	/**
	 * Opens the accordion from code.
	 */
	public void expand() {
		instrumentsAccordion.show();

	}

	public void setHeadingText(String title) {
		instrumentsAccordion.setHeading(title);
	}

	/**
	 * Rebuilds the section with a single empty, fully wired row and the add link, and hides any
	 * warning. The old rows drop out along with the replaced list.
	 */
	public void clear() {
		instrumentsErrorLabel.setVisible(false);
		// This also removes addMore, which is why the link is re-added last below.
		multipleInstrumentsPanel.clear();
		instrumentFieldsList = new ArrayList<InstrumentFields>();
		final InstrumentFields instrumentFields = new InstrumentFields();
		InstrumentFields.DeleteInstrumentListener deleteInstrumentListener = new InstrumentFields.DeleteInstrumentListener() {
			@Override
			public void deleteInstrument() {
				instrumentFieldsList.remove(instrumentFields);
				multipleInstrumentsPanel.remove(instrumentFields.asWidget());
			}
		};
		instrumentFields.setDeleteInstrumentListener(deleteInstrumentListener);
		InstrumentFields.InstrumentSelectedListener instrumentSelectedListener = new InstrumentFields.InstrumentSelectedListener() {
			@Override
			public void instrumentSelected(String instrumentId) {
				instrumentsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for (InstrumentFields instrumentFields : instrumentFieldsList) {
					if (instrumentFields.getSelectedInstrument().equals(instrumentId)) {
						timesSelected++;
					}
				}
				if (timesSelected > 1) {
					instrumentsErrorLabel.setText("The same instrument has been selected more than once.");
					instrumentsErrorLabel.setVisible(true);
				}
			}
		};
		instrumentFields.setInstrumentSelectedListener(instrumentSelectedListener);
		instrumentFieldsList.add(instrumentFields);
		multipleInstrumentsPanel.add(instrumentFields.asWidget());
		multipleInstrumentsPanel.add(addMore);
	}

	public void loadInstruments(List<Instrument> instruments) {
		// Null or empty data falls back to clear(), so the section always keeps at least one row.
		if (instruments != null && !instruments.isEmpty()) {
			multipleInstrumentsPanel.clear();
			instrumentFieldsList = new ArrayList<InstrumentFields>();
			for (Instrument instrument : instruments) {
				final InstrumentFields instrumentFields = new InstrumentFields();
				InstrumentFields.DeleteInstrumentListener deleteInstrumentListener = new InstrumentFields.DeleteInstrumentListener() {
					@Override
					public void deleteInstrument() {
						instrumentFieldsList.remove(instrumentFields);
						multipleInstrumentsPanel.remove(instrumentFields.asWidget());
					}
				};
				instrumentFields.setDeleteInstrumentListener(deleteInstrumentListener);
				// Runs the same duplicate check as the other listeners. Inside this method the
				// loop variable hides the captured row, so the loop visits each row in the current
				// field list.
				InstrumentFields.InstrumentSelectedListener instrumentSelectedListener = new InstrumentFields.InstrumentSelectedListener() {
					@Override
					public void instrumentSelected(String instrumentId) {
						instrumentsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for (InstrumentFields instrumentFields : instrumentFieldsList) {
							if (instrumentFields.getSelectedInstrument().equals(instrumentId)) {
								timesSelected++;
							}
						}
						if (timesSelected > 1) {
							instrumentsErrorLabel.setText("The same instrument has been selected more than once.");
							instrumentsErrorLabel.setVisible(true);
						}
					}
				};
				instrumentFields.setInstrumentSelectedListener(instrumentSelectedListener);
				// Both listeners are wired before the row is filled from the instrument, and the
				// row is added to the list and panel only after that.
				instrumentFields.loadInstrumentFields(instrument);
				instrumentFieldsList.add(instrumentFields);
				multipleInstrumentsPanel.add(instrumentFields.asWidget());
			}
			multipleInstrumentsPanel.add(addMore);
		} else {
			clear();
		}
	}

	/**
	 * Builds a new list on each call from the rows in list order. Rows whose getInstrument returns
	 * null are left out, so the caller gets an empty list when every row returns null.
	 */
	public List<Instrument> getInstruments() {
		List<Instrument> instruments = new ArrayList<Instrument>();
		for (InstrumentFields instrumentFields : instrumentFieldsList) {
			Instrument instrument = instrumentFields.getInstrument();
			if (instrument != null) {
				instruments.add(instrument);
			}
		}
		return instruments;
	}

}
