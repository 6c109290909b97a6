/*
 * Reports for one provider, matched by name and namespace, whether it is on line and when that was
 * last checked, as a GWT-serializable bean.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Whether a data provider is on line (status true) and when that was last checked.
 */
public class DataProviderStatus implements IsSerializable {

	private String name;
	private String namespace;
	/**
	 * Defaults to false, so a status that was never set reads as off line.
	 */
	private boolean status;
	/**
	 * Stays null until set.
	 */
	private Date lastUpdateDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
