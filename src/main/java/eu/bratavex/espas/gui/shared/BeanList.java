/*
 * Carries a GWT-serializable list of elements together with a flag that stays false until
 * setHasInvalid is called; the list itself stays null until setElementsList supplies one.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class BeanList<E> implements IsSerializable {

	private boolean hasInvalid = false;
	
	private List<E> elementsList;

	/**
	 * @return the hasInvalid
	 */
	public boolean hasInvalid() {
		return hasInvalid;
	}

	/**
	 * @param hasInvalid the hasInvalid to set
	 */
	public void setHasInvalid(boolean hasInvalid) {
		this.hasInvalid = hasInvalid;
	}

	public List<E> getElementsList() {
		return elementsList;
	}

	public void setElementsList(List<E> elementsList) {
		this.elementsList = elementsList;
	}

	
	
}
