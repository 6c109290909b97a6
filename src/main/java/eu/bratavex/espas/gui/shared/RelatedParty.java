/*
 * Links one party to a role term and the extents it covers, as a GWT-serialisable bean. Each field
 * has a plain getter and setter with no checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A party in a role, with the extents it covers. The list starts empty.
 */
public class RelatedParty implements IsSerializable {

	private Party party;
	private Vocabulary role;
	private List<Extent> extents = new ArrayList<Extent>();
	/**
	 * False until setDeleted(true) is called; the party, role and extents stay in place.
	 */
	private boolean deleted;

	public Party getParty() {
		return party;
	}

	public void setParty(Party party) {
		this.party = party;
	}

	public Vocabulary getRole() {
		return role;
	}

	public void setRole(Vocabulary role) {
		this.role = role;
	}

	/**
	 * Returns the live list, not a copy, so edits made through it change this entry.
	 */
	public List<Extent> getExtents() {
		return extents;
	}

	/**
	 * Replaces the list reference; null is accepted and then returned by getExtents.
	 */
	public void setExtents(List<Extent> extents) {
		this.extents = extents;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
