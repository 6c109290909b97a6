/*
 * Shows one instrument picker row: a list box with a placeholder entry followed by every
 * instrument from UserEntrypoint.instruments, plus a delete icon, both in one panel. Selection
 * changes and delete clicks go to optional listeners that the owner sets. The owner reads the
 * choice back either as the raw stored value or as an Instrument rebuilt from the selected entry.
 */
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
import eu.bratavex.espas.gui.shared.Instrument;

public class InstrumentFields implements IsWidget{

	// the fieldSet has only one instrument
	private FlowPanel instrumentFieldPanel = new FlowPanel();	
	// the instruments selection list
	private ListBox instrumentsList = new ListBox();	
	private IconAnchor deleteIcon = new IconAnchor();

	// listener for the delete field
	private DeleteInstrumentListener deleteInstrumentListener;
	// listener for the selection field
	private InstrumentSelectedListener instrumentSelectedListener;

	public InstrumentFields() {

		// get the list of instruments from the UserEntrypoint 
		instrumentsList.addItem("-- none selected --", "noneSelected");
		// The list is filled once, at construction, so later changes to UserEntrypoint.instruments
		// do not reach an existing row. The placeholder sits at index 0, so the instrument at
		// position k of the collection ends up at list index k + 1.
		for (Instrument instrument : UserEntrypoint.instruments) {
			// The name is the visible text and the id is the stored value, so getValue() yields an
			// id, or "noneSelected" for the placeholder.
			instrumentsList.addItem(instrument.getName(), instrument.getId());
		}

		instrumentsList.setAlternateSize(AlternateSize.XLARGE);
		instrumentsList.addStyleName("inlineBlock");

		// calls the listener when a new instrument is selected 
		instrumentsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				// Both listeners are optional, and events that arrive before one is set are
				// dropped. Re-selecting the placeholder also fires, passing "noneSelected".
				if (instrumentSelectedListener != null)
					instrumentSelectedListener.instrumentSelected(instrumentsList.getValue());
			}
		});
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIcon");
		
		// calls the listener when the user presses the delete button
		deleteIcon.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {		
				if (deleteInstrumentListener != null)
					deleteInstrumentListener.deleteInstrument();
				
			}
		});

		instrumentFieldPanel.add(instrumentsList);
		instrumentFieldPanel.add(deleteIcon);
	}

	@Override
	public Widget asWidget() {		
		return instrumentFieldPanel;
	}

	public void setDeleteInstrumentListener(
			DeleteInstrumentListener deleteInstrumentListener) {
		this.deleteInstrumentListener = deleteInstrumentListener;
	}

	public void setInstrumentSelectedListener(
			InstrumentSelectedListener instrumentSelectedListener) {
		this.instrumentSelectedListener = instrumentSelectedListener;
	}

	public void clear() {	
		// Selecting the placeholder value makes getInstrument() return null afterwards.
		instrumentsList.setSelectedValue("noneSelected");
	}

	public void loadInstrumentFields(Instrument instrument) {
		// A null instrument leaves the current selection as it is; use clear() to reset it.
		if (instrument != null) {
			instrumentsList.setSelectedValue(instrument.getId());
		}
	}

	public Instrument getInstrument() {
		// user didn't set this --> return null
		if (!instrumentsList.getValue().equals("noneSelected")) {

			// The name comes from the visible text at the selected index. For example, selecting
			// index 2 gives the second instrument of the collection, with its id as the value.
			int index = instrumentsList.getSelectedIndex();

			Instrument instrument = new Instrument();
			instrument.setId(instrumentsList.getValue());
			instrument.setName(instrumentsList.getItemText(index));

			return instrument;
		}
		return null;
	}
	
	public String getSelectedInstrument() {
		// Unlike getInstrument(), this also returns the "noneSelected" placeholder value.
		return instrumentsList.getValue();
	}

	public interface DeleteInstrumentListener {
		public void deleteInstrument();
	}
	
	public interface InstrumentSelectedListener {
		public void instrumentSelected(String selectedInstrument);
	}


}
