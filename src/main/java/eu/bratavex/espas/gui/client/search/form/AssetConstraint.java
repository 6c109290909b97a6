/*
 * Holds the instruments and computations a user picked on the assets page, turns them into query
 * options and shows them as an entry in the Current Selections panel. setValues fills both lists
 * and rebuilds the display names, which the inner entity reads when it is built and rendered, so
 * values should be set before getChronologyEntity is called. createQueryClause writes each
 * selection twice: once under its own kind and once in the combined procedures list.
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

public class AssetConstraint extends Constraint{
	
	private List<BaseDto> instruments = new ArrayList<BaseDto>();
	private List<BaseDto> computations = new ArrayList<BaseDto>();
	
	/**
	 * Display names in order, all instruments then all computations; the inner entity reads them
	 * for its short summary and its popover.
	 */
	private List<String> assetNames = new ArrayList<String>();
	
	public AssetConstraint(Page form) {
		super(form);
	}

	public void setValues(List<BaseDto> instruments, List<BaseDto> computations) {
		this.instruments=instruments;
		this.computations=computations;
		
		// Cleared first so that repeated calls replace the names instead of appending to them.
		assetNames.clear();
		for (BaseDto bdto : instruments) {
			assetNames.add(bdto.getName());
		}
		for (BaseDto bdto : computations) {
			assetNames.add(bdto.getName());
		}
	}
	
	public void setAssetNames(List<String> assetNames) {
		this.assetNames=assetNames;
	}
	
	public List<BaseDto> getInstruments() {
		return instruments;
	}
	
	public List<BaseDto> getComputations() {
		return computations;
	}
	
	@Override
	public void createQueryClause(QueryOptions queryOptions) {
		
		// Filled in the same order as the two loops below, instruments first, so it holds every
		// selected asset of either kind.
		List<Vocabulary> procedures = new ArrayList<Vocabulary>();
		
		List<Vocabulary> instruments = new ArrayList<Vocabulary>();
		for (BaseDto bdto : getInstruments()) {
			Vocabulary instrument = new Vocabulary();
			instrument.setId(bdto.getId());
			instrument.setName(bdto.getName());
			instruments.add(instrument);
			procedures.add(instrument);
		}
		queryOptions.setInstruments(instruments);
		
		List<Vocabulary> computations = new ArrayList<Vocabulary>();
		for (BaseDto bdto : getComputations()) {
			Vocabulary computation = new Vocabulary();
			computation.setId(bdto.getId());
			computation.setName(bdto.getName());
			computations.add(computation);
			procedures.add(computation);
		}
		queryOptions.setComputations(computations);
		
		queryOptions.setProcedures(procedures);
	}

	@Override
	public ChronologyEntity getChronologyEntity() {
		return new AssetChronologyEntity();
	}
	
	public class AssetChronologyEntity extends ChronologyEntity{
		
		private String entityTitle = "Assets";
		private String contents = null;
		
		private HTML assetsEntity = new HTML();
		
		public AssetChronologyEntity() {	
			contents = "<span id=\"assetsTitle\" class=\"chronologyEntityTitle\">"+entityTitle+": </span>";
			
			// Shows at most the first two names: with names A, B and C the text is "A, B" followed
			// by an ellipsis span, and with one name there is no separator.
			for(int i=0; (i<2) && (i<assetNames.size()); i++){
				if (i!=0) contents+=", ";
				contents+=assetNames.get(i);
			}
			if (assetNames.size()>2) {
				contents+=", <span id=\"assetsDots\">...</span>";
			}
			
			assetsEntity.setHTML(contents);
		}
		
		@Override
		public Widget asWidget() {
			return assetsEntity;
		}

		@Override
		public void render(String divId) {
			// The div is cleared before the widget is added so that rendering into the same slot
			// again does not stack widgets, and is then forced visible.
			RootPanel.get(divId).clear();
	        RootPanel.get(divId).add(asWidget());

	        Document.get().getElementById(divId).getStyle().setDisplay(Style.Display.BLOCK);
	        
	        String tooltipText = "";
		     // Unlike the two-name summary, the popover text lists every name, comma separated.
		     for(int i=0; i<assetNames.size(); i++){
		    	 if (i!=0) tooltipText+=", ";
		    	 tooltipText+=assetNames.get(i);
		     }
		     Popover popover = new Popover();
		     popover.setPlacement(Placement.BOTTOM);
		     popover.setHeading("Assets");
		     popover.setText(tooltipText);		     
		     popover.add(asWidget());
		     popover.reconfigure();
		}

		@Override
		protected Constraint getConstraint() {
			return AssetConstraint.this;
		}	
	}

	@Override
	public boolean isComplete() {
		// A constraint with neither instruments nor computations is not complete.
		if (instruments.isEmpty() && computations.isEmpty()) return false;
		return true;
	}
}
