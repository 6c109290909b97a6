/*
 * Base for a search constraint tied to the page that made it; subclasses write query clauses,
 * supply a selections entry and report completeness.
 */
package eu.bratavex.espas.gui.client.search.form;

import eu.bratavex.espas.gui.shared.QueryOptions;

public abstract class Constraint {
	
	private Page form = null;
	
	public Constraint(Page form) {
		this.form=form;
	}
	
	public abstract void createQueryClause(QueryOptions queryOptions);
	public Page getForm() {
		return form;
	}
	public abstract ChronologyEntity getChronologyEntity();
	public abstract boolean isComplete();
}
