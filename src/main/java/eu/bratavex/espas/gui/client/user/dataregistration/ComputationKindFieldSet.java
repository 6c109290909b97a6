/*
 * Builds the "Computation Kind" part of the form: two radio buttons choose between an algorithm
 * field set and a software citation field set. Each radio's change handler swaps which of the two
 * sets is in the form, so the programmatic setValue calls in clear and loadComputationKind pass
 * true to fire those handlers. getComputationKind reads the kind and both sets' lists and records
 * validity, which isValid then reports.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Algorithm;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.ModelDocumentation;
import eu.bratavex.espas.gui.shared.Triplet;

import java.util.List;

public class ComputationKindFieldSet implements IsWidget {

	/**
	 * Result of the last getComputationKind call; it stays true until that method runs.
	 */
	private boolean isValid;
	
	private FlowPanel computationKindPanel;
	
	private Alert computationKindInfoAlert;
	
	private Form computationKindForm;
	
	private RadioButton algorithmRadio;
	
	private RadioButton softwareRadio;
	
	private FormFieldSet computationKindFieldSet;
	
	private AlgorithmFieldSet algorithmFieldSet;
	
	private CitationFieldSet softwareFieldSet;
	
	
	public ComputationKindFieldSet(String documentationPrefix)
	{
		this.isValid = true;
		
		this.computationKindPanel = new FlowPanel();
		this.computationKindInfoAlert = new Alert();
		this.computationKindForm = new Form();
		this.algorithmRadio = new RadioButton("computationKind", "Algorithm", false);
		this.softwareRadio = new RadioButton("computationKind", "Software", false);
		// Both radios share the group name "computationKind", so selecting one deselects the
		// other.
		this.computationKindFieldSet = new FormFieldSet("Computation Kind", algorithmRadio, softwareRadio);
		this.algorithmFieldSet = new AlgorithmFieldSet();
		// The software set's documentation prefix has no dot before "computationKind", while the
		// info alert below looks up the prefix followed by ".computationKind".
		this.softwareFieldSet = new CitationFieldSet(documentationPrefix + "computationKind");
		
		this.computationKindInfoAlert.setType(AlertType.INFO);
		this.computationKindInfoAlert.setClose(false);
		
		// The info alert is added only when documentation exists for this key.
		if( ModelDocumentation.documentationMap.get(documentationPrefix + "." + "computationKind") != null)
		{
			this.computationKindInfoAlert.setText(ModelDocumentation.documentationMap.get(documentationPrefix + "." + "computationKind"));
			this.computationKindPanel.add(this.computationKindInfoAlert);
		}		
		
		this.softwareFieldSet.changeHeading("Softwares");
		
		this.computationKindForm.setType(FormType.HORIZONTAL);
		this.computationKindPanel.add(this.computationKindForm);
		
		this.computationKindForm.add(this.computationKindFieldSet);
		// At first only the algorithm set is in the form, matching the algorithm radio being
		// selected at the next step.
		this.computationKindForm.add(this.algorithmFieldSet);
		
		this.algorithmRadio.setValue(true);
		this.algorithmRadio.addStyleName("inlineBlock");
		this.algorithmRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> valueChangeEvent) {
				// The handler also runs when this radio is deselected, so only the radio that
				// became selected swaps in its field set.
				if(algorithmRadio.getValue())
				{
					computationKindForm.remove(softwareFieldSet);
					computationKindForm.add(algorithmFieldSet);
				}
			}
		});
		
		this.softwareRadio.addStyleName("inlineBlock");
		this.softwareRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> valueChangeEvent) {
				if(softwareRadio.getValue())
				{
					computationKindForm.remove(algorithmFieldSet);
					computationKindForm.add(softwareFieldSet);
				}
			}
		});
		
	}
	
	@Override
	public Widget asWidget() {
		return computationKindPanel;
	}
	
	public void clear()
	{
		// Firing events here makes the algorithm handler put the algorithm set back into the form
		// in place of the software set.
		this.algorithmRadio.setValue(true, true);
		this.softwareRadio.setValue(false, true);
		
		this.algorithmFieldSet.clear();
		this.softwareFieldSet.clear();
	}
	
	public void expandInvalid()
	{
		this.algorithmFieldSet.expandInvalid();
		this.softwareFieldSet.expandInvalid();
	}

	/**
	 * "MathematicalModel" selects the algorithm view and "Software" the software view; any other
	 * value or null changes neither radios nor field sets. In each branch the other radio is
	 * cleared before the chosen one is set.
	 */
	public void loadComputationKind(String computationKind, List<Algorithm> algorithms, List<Citation> softwares)
	{
		if( (computationKind != null) && (computationKind.equals("MathematicalModel")))
		{
			this.softwareRadio.setValue(false, true);
			this.algorithmRadio.setValue(true, true);
			
			if( algorithms != null)
				this.algorithmFieldSet.loadAlgorithmFieldSet(algorithms);
		}
		else if( (computationKind != null) && (computationKind.equals("Software")))
		{
			this.algorithmRadio.setValue(false, true);
			this.softwareRadio.setValue(true, true);
			
			if( softwares != null)
				this.softwareFieldSet.loadCitationFieldSet(softwares);
		}
	}

	/**
	 * Returns "model", "software" or the empty string when neither radio is selected, together
	 * with the lists from both field sets whichever one is shown; validity is false if either set
	 * reports invalid entries.
	 */
	public Triplet<String, List<Algorithm>, List<Citation>> getComputationKind()
	{
		this.isValid = true;
		
		String computationKindString = "";
		if( this.algorithmRadio.getValue() )
		{
			computationKindString = "model";
		}
		else if( this.softwareRadio.getValue())
		{
			computationKindString = "software";
		}
		
		List<Algorithm> algorithms = this.algorithmFieldSet.getAlgorithms();
		
		List<Citation> softwares = this.softwareFieldSet.getCitations();
		
		Triplet<String, List<Algorithm>, List<Citation>> computationKind = new Triplet<String, List<Algorithm>, List<Citation>>(computationKindString, algorithms, softwares);
		
		if( this.algorithmFieldSet.hasInvalid() || this.softwareFieldSet.hasInvalid())
			this.isValid = false;
		
		return computationKind;
	}
	
	/**
	 * Reports the validity found by the most recent getComputationKind call, not the form's
	 * current state.
	 */
	public boolean isValid()
	{
		return this.isValid;
	}
}
