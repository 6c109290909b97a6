/*
 * Provides one row of the computation section: a drop-down of the computations in the static list
 * UserEntrypoint.computations, headed by a "none selected" entry, and a remove icon. The row never
 * changes its owner itself. Change and click events are forwarded to listeners that the owning
 * field set installs after construction. getComputation and getSelectedComputation read the
 * current choice back.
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
import eu.bratavex.espas.gui.shared.Computation;

public class ComputationFields implements IsWidget {


	private FlowPanel computationFieldPanel;
	
	private ListBox computationsList;
	
	private IconAnchor deleteIcon;
	
	private DeleteComputationListener deleteComputationListener;
	
	private ComputationSelectedListener computationSelectedListener;
	
	public ComputationFields()
	{
		this.computationFieldPanel = new FlowPanel();
		this.computationsList = new ListBox();
		this.deleteIcon = new IconAnchor();

		// The sentinel value "noneSelected" comes first so a new row starts with nothing chosen;
		// getComputation returns null for it.
		this.computationsList.addItem("-- none selected --", "noneSelected");
		// The options are copied from the static list when the row is built, so each row reflects
		// that list as it was at its construction.
		for( Computation computation : UserEntrypoint.computations )
		{
			this.computationsList.addItem(computation.getName(), computation.getId());
		}
		this.computationsList.setAlternateSize(AlternateSize.XLARGE);
		this.computationsList.addStyleName("inlineBlock");
		this.computationsList.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent changeEvent) {
				// With no listener set, changes are ignored; otherwise the listener gets the
				// selected option's value, which is the computation id or the sentinel.
				if( computationSelectedListener != null)
				{
					computationSelectedListener.computationSelected(computationsList.getValue());
				}
			}
		});
		
		this.deleteIcon.setIcon(IconType.REMOVE);
		this.deleteIcon.addStyleName("inlineBlock");
		this.deleteIcon.addStyleName("deleteIcon");
		this.deleteIcon.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				// The row does not remove itself; removal happens only through the listener, in
				// the owner's list and panel.
				if( deleteComputationListener != null)
					deleteComputationListener.deleteComputation();
			}
		});
		
		this.computationFieldPanel.add(this.computationsList);
		this.computationFieldPanel.add(deleteIcon);
	}
	@Override
	public Widget asWidget() {
		return computationFieldPanel;
	}
	
	public static interface DeleteComputationListener
	{
		public void deleteComputation();
	}
	
	public void setDeleteComputationListener(DeleteComputationListener deleteComputationListener)
	{
		this.deleteComputationListener = deleteComputationListener;
	}
	
	public static interface ComputationSelectedListener
	{
		public void computationSelected(String computationId);
	}
	
	public void setComputationSelectedListener(ComputationSelectedListener computationSelectedListener)
	{
		this.computationSelectedListener = computationSelectedListener;
	}

	/**
	 * Returns the drop-down to the "none selected" entry.
	 */
	public void clear()
	{
		this.computationsList.setSelectedValue("noneSelected");
	}
	
	/**
	 * A null computation leaves the current selection as it is.
	 */
	public void loadComputationFields(Computation computation)
	{
		if( computation != null)
			this.computationsList.setSelectedValue(computation.getId());
	}
	
	/**
	 * Builds a new Computation from the selected option, with the option value as id and its
	 * visible text as name, or returns null for the sentinel.
	 */
	public Computation getComputation()
	{
		if( ! this.computationsList.getValue().equals("noneSelected"))
		{
			int index = this.computationsList.getSelectedIndex();
			
			Computation retComputation = new Computation();
			retComputation.setId(this.computationsList.getValue());
			retComputation.setName(this.computationsList.getItemText(index));
			
			return retComputation;
		}
		else
			return null;
	}

	/**
	 * Raw option value, sentinel included; the owner compares these strings to count duplicate
	 * choices.
	 */
	public String getSelectedComputation()
	{
		return this.computationsList.getValue();
	}
}
