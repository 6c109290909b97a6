/*
 * Holds one browse category: its name, the options it offers and which option, if any, is
 * selected. BrowseResults sets isSelected and selectedOption together, but the setters here let
 * each change on its own.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrowseCategory implements IsSerializable, Serializable {
	private String categoryName = null;
	/**
	 * Starts empty rather than null, so a category with no options can be iterated without a null
	 * check.
	 */
	private List<RefineOption> availableOptions = new ArrayList<RefineOption>();
	private boolean isSelected = false;
	private RefineOption selectedOption;
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public List<RefineOption> getAvailableOptions() {
		return availableOptions;
	}
	public void setAvailableOptions(List<RefineOption> availableOptions) {
		this.availableOptions = availableOptions;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public RefineOption getSelectedOption() {
		return selectedOption;
	}
	public void setSelectedOption(RefineOption selectedOption) {
		this.selectedOption = selectedOption;
	}
}
