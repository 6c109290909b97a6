/*
 * Identifies one registered entry by local id, namespace and version, with its creation and
 * last-modification dates. It is embedded in beans such as Computation, Instrument and Individual.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Identifier of a registered entry (local id, namespace, version and dates). validityStatus is
 * set by the server when the entry does not pass its checks.
 */
public class Identifier implements IsSerializable {

	/**
	 * Nothing here combines or checks localId and namespace, so whether the pair is unique depends
	 * on whoever fills them.
	 */
	private String localId;
	private String namespace;
	private String version;
	/**
	 * Both dates are held by reference, and nothing checks that the modification date is not
	 * before the creation date.
	 */
	private Date creationDate;
	private Date lastModificationDate;
	private ValidityStatus validityStatus;

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public ValidityStatus getValidityStatus() {
		return validityStatus;
	}

	public void setValidityStatus(ValidityStatus validityStatus) {
		this.validityStatus = validityStatus;
	}
}
