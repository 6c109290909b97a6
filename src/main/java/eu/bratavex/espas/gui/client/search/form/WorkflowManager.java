package eu.bratavex.espas.gui.client.search.form;

/**
 * Workflow manager.
 */
public interface WorkflowManager {
	/**
	 * If one Constraint is changed, then will need to update the options in the other
	 * constraints given on this change
	 */
	void updateTabs();
}
