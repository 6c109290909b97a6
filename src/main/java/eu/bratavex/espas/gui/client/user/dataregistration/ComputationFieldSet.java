/*
 * Builds the collapsible "Computations" section of the data registration form, where the user
 * picks one or more computations, one drop-down row each. The rows are ComputationFields objects,
 * kept both in computationFieldsList and as widgets in multipleComputationsPanel, with the "Add
 * another computation" anchor always as the panel's last child. Each row gets a delete listener
 * and a selection listener that remove it from both places or count how often its value is chosen
 * and show a shared warning. clear and loadComputations rebuild the rows, and getComputations
 * reads the chosen ones back as Computation objects.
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
import eu.bratavex.espas.gui.shared.Computation;

import java.util.ArrayList;
import java.util.List;

public class ComputationFieldSet implements IsWidget {


	/**
	 * Outer collapsible group returned by asWidget; the show and hide handlers keep its arrow icon
	 * in step with whether it is open.
	 */
	private AccordionGroup computationsAccordion;
	
	/**
	 * Shared warning for the whole section: shown when one value is chosen in more than one row,
	 * and hidden by clear, loadComputations and at the start of each selection check.
	 */
	private Alert computationsErrorLabel;
	
	private FlowPanel computationsPanel;
	
	private Form multipleComputationsForm;
	
	private FlowPanel multipleComputationsPanel;
	
	/**
	 * Rows now on screen, in the same order as in the panel apart from the add anchor; the
	 * duplicate checks and getComputations read it. clear and loadComputations replace it with a
	 * new list, and since the listeners read this field through the enclosing instance, existing
	 * listeners see the replacement.
	 */
	private List<ComputationFields> computationFieldsList;
	
	/**
	 * Kept as the last child of multipleComputationsPanel so that new rows can be inserted at its
	 * index, just above it.
	 */
	private IconAnchor addMore;
	
	public ComputationFieldSet()
	{
		this.computationsAccordion = new AccordionGroup();
		this.computationsErrorLabel = new Alert();
		this.computationsPanel = new FlowPanel();
		this.multipleComputationsForm = new Form();
		this.multipleComputationsPanel = new FlowPanel();
		this.computationFieldsList = new ArrayList<ComputationFields>();
		this.addMore = new IconAnchor();
		
		this.computationsAccordion.add(this.computationsPanel);
		this.computationsAccordion.setHeading("Computations");
		// Starting open matches the ANGLE_UP icon set next; the handlers then switch the icon on
		// each show or hide.
		this.computationsAccordion.setDefaultOpen(true);
		this.computationsAccordion.setIcon(IconType.ANGLE_UP);
		this.computationsAccordion.addShowHandler(new ShowHandler() {
			
			@Override
			public void onShow(ShowEvent showEvent) {
				computationsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		this.computationsAccordion.addHideHandler(new HideHandler() {
			
			@Override
			public void onHide(HideEvent hideEvent) {
				computationsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		
		this.computationsErrorLabel.setType(AlertType.WARNING);
		this.computationsErrorLabel.setClose(false);
		this.computationsErrorLabel.setVisible(false);
		this.computationsPanel.add(computationsErrorLabel);
		
		this.computationsPanel.add(this.multipleComputationsForm);
		this.multipleComputationsForm.setType(FormType.HORIZONTAL);
		this.multipleComputationsForm.add(new FormFieldSet("Computation", multipleComputationsPanel));
		
		// The section starts with exactly one empty row, followed by the add anchor added at the
		// end of the constructor.
		final ComputationFields computationField = new ComputationFields();
		this.computationFieldsList.add(computationField);
		this.multipleComputationsPanel.add(computationField.asWidget());
		
		// Removes this exact row object from both the list and the panel, then rechecks the
		// warning, because deleting one row of a duplicate pair can leave no duplicate.
		ComputationFields.DeleteComputationListener deleteComputationListener = new ComputationFields.DeleteComputationListener() {
			
			@Override
			public void deleteComputation() {
				computationFieldsList.remove(computationField);
				multipleComputationsPanel.remove(computationField.asWidget());
				hideWarningIfNoDuplicates();
			}
		};
		computationField.setDeleteComputationListener(deleteComputationListener);
		
		// Counts the rows, the changed one included, whose current value equals the new id, so a
		// count above one means another row holds it too: with rows A, A, B, choosing A gives 2
		// and shows the warning.
		ComputationFields.ComputationSelectedListener computationSelectedListener = new ComputationFields.ComputationSelectedListener() {
			
			@Override
			public void computationSelected(String computationId) {
				computationsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for(ComputationFields computationFields : computationFieldsList)
				{
					if( computationFields.getSelectedComputation().equals(computationId))
					{
						timesSelected++;
					}
				}
				
				if( timesSelected > 1)
				{
					computationsErrorLabel.setText("The same computation has been selected more than once.");
					computationsErrorLabel.setVisible(true);
				}
			}
		};
		computationField.setComputationSelectedListener(computationSelectedListener);
		
		this.addMore.setIcon(IconType.PLUS);
		this.addMore.setText("Add another computation");
		this.addMore.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent clickEvent) {
				final ComputationFields computationField = new ComputationFields();
				computationFieldsList.add(computationField);
				// Inserting at the anchor's current index puts the new row just above the anchor,
				// so the anchor stays last and the list order matches the panel order.
				multipleComputationsPanel.insert(computationField.asWidget(), multipleComputationsPanel.getWidgetIndex(addMore));
				
				ComputationFields.DeleteComputationListener deleteComputationListener = new ComputationFields.DeleteComputationListener() {
					
					@Override
					public void deleteComputation() {
						computationFieldsList.remove(computationField);
						multipleComputationsPanel.remove(computationField.asWidget());
						hideWarningIfNoDuplicates();
					}
				};
				computationField.setDeleteComputationListener(deleteComputationListener);
				
				ComputationFields.ComputationSelectedListener computationSelectedListener = new ComputationFields.ComputationSelectedListener() {
					
					@Override
					public void computationSelected(String computationId) {
						computationsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for(ComputationFields computationFields : computationFieldsList)
						{
							if( computationFields.getSelectedComputation().equals(computationId))
							{
								timesSelected++;
							}
						}
						
						if( timesSelected > 1)
						{
							computationsErrorLabel.setText("The same computation has been selected more than once.");
							computationsErrorLabel.setVisible(true);
						}
					}
				};
				computationField.setComputationSelectedListener(computationSelectedListener);
			}
		});
		this.multipleComputationsPanel.add(this.addMore);
	}
	
	@Override
	public Widget asWidget() {
		return computationsAccordion;
	}
	
	/**
	 * Opens the collapsible group programmatically.
	 */
	public void expand()
	{
		this.computationsAccordion.show();
	}
	
	/**
	 * Resets the section to its starting state: no warning and one empty row followed by the add
	 * anchor.
	 */
	public void clear()
	{
		this.computationsErrorLabel.setVisible(false);
		
		// Clearing the panel also removes the add anchor, which is why it is added back last at
		// the end of this method.
		this.multipleComputationsPanel.clear();
		
		this.computationFieldsList = new ArrayList<ComputationFields>();
		
		final ComputationFields computationField = new ComputationFields();
		
		ComputationFields.DeleteComputationListener deleteComputationListener = new ComputationFields.DeleteComputationListener() {
			
			@Override
			public void deleteComputation() {
				computationFieldsList.remove(computationField);
				multipleComputationsPanel.remove(computationField.asWidget());
				hideWarningIfNoDuplicates();
			}
		};
		computationField.setDeleteComputationListener(deleteComputationListener);
		
		ComputationFields.ComputationSelectedListener computationSelectedListener = new ComputationFields.ComputationSelectedListener() {
			
			@Override
			public void computationSelected(String computationId) {
				computationsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for(ComputationFields computationFields : computationFieldsList)
				{
					if( computationFields.getSelectedComputation().equals(computationId))
					{
						timesSelected++;
					}
				}
				
				if( timesSelected > 1)
				{
					computationsErrorLabel.setText("The same computation has been selected more than once.");
					computationsErrorLabel.setVisible(true);
				}
			}
		};
		computationField.setComputationSelectedListener(computationSelectedListener);
		
		this.computationFieldsList.add(computationField);
		this.multipleComputationsPanel.add(computationField.asWidget());
		this.multipleComputationsPanel.add(addMore);
	}

	/**
	 * A null or empty list falls back to clear, which gives one empty row; otherwise there is one
	 * row per given computation, with no extra empty row.
	 */
	public void loadComputations(List<Computation> computations)
	{
		if( (computations == null) || (computations.isEmpty()))
		{
			this.clear();
		}
		else
		{
			this.computationsErrorLabel.setVisible(false);
			this.multipleComputationsPanel.clear();
			
			this.computationFieldsList = new ArrayList<ComputationFields>();
			
			for( Computation computation : computations)
			{
				final ComputationFields computationField = new ComputationFields();
				
				ComputationFields.DeleteComputationListener deleteComputationListener = new ComputationFields.DeleteComputationListener() {
					
					@Override
					public void deleteComputation() {
						computationFieldsList.remove(computationField);
						multipleComputationsPanel.remove(computationField.asWidget());
						hideWarningIfNoDuplicates();
					}
				};
				computationField.setDeleteComputationListener(deleteComputationListener);
				
				ComputationFields.ComputationSelectedListener computationSelectedListener = new ComputationFields.ComputationSelectedListener() {
					
					@Override
					public void computationSelected(String computationId) {
						computationsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for(ComputationFields computationFields : computationFieldsList)
						{
							if( computationFields.getSelectedComputation().equals(computationId))
							{
								timesSelected++;
							}
						}
						
						if( timesSelected > 1)
						{
							computationsErrorLabel.setText("The same computation has been selected more than once.");
							computationsErrorLabel.setVisible(true);
						}
					}
				};
				computationField.setComputationSelectedListener(computationSelectedListener);
				
				// Preselects the row with the computation's id before the row is stored and shown.
				computationField.loadComputationFields(computation);
				
				this.computationFieldsList.add(computationField);
				this.multipleComputationsPanel.add(computationField.asWidget());
			}
			
			// Re-added after all loaded rows because clearing the panel above removed it.
			this.multipleComputationsPanel.add(addMore);
		}
	}

	/**
	 * Rows still on the "none selected" entry give null from getComputation and are skipped, so
	 * the result can be shorter than the row count or empty; each element is a new Computation
	 * built from a row.
	 */
	public List<Computation> getComputations()
	{
		List<Computation> retList = new ArrayList<Computation>();
		
		for( ComputationFields computationFields : this.computationFieldsList)
		{
			Computation computation = computationFields.getComputation();
			if( computation != null)
			{
				retList.add(computation);
			}
		}
		
		return retList;
	}

	/**
	 * Hides the warning only when no selected row shares its value with another row, and returns
	 * early at the first duplicate found. Rows on the "none selected" entry are skipped as a
	 * starting point, so two empty rows alone do not keep the warning. For example, rows A, A and
	 * none return early, while rows A and B hide it. This method never shows the warning.
	 */
	private void hideWarningIfNoDuplicates()
	{
		for( ComputationFields row : this.computationFieldsList)
		{
			if( row.getComputation() == null)
			{
				continue;
			}
			int timesSelected = 0;
			for( ComputationFields other : this.computationFieldsList)
			{
				if( other.getSelectedComputation().equals(row.getSelectedComputation()))
				{
					timesSelected++;
				}
			}
			if( timesSelected > 1)
			{
				return;
			}
		}
		this.computationsErrorLabel.setVisible(false);
	}

}
