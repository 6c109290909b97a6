package eu.bratavex.espas.gui.client.search.form;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.RootPanel;

import eu.bratavex.espas.gui.shared.QueryOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class.
 * The constraints that the user sets that are updated each time the user modifies a constraint are serialized in this class.
 * From the constraints contained in this object the study search query will be created.
 * This class also updates the Current Selections panel of the graphical environment.  
 *
 */
public class Chronology {
	/**
	 * Created eagerly, so the null check in getInstance is only a fallback.
	 */
	private static Chronology instance = new Chronology();
	
	/**
	 * The contained constraints
	 */
	private List<Constraint> constraints = new ArrayList<Constraint>();
	
	private Chronology() {}
	
	/**
	 * @return The singleton instance of the class.
	 */
	public static final Chronology getInstance() {
        if (instance == null) {
            instance = new Chronology();
        }
        return instance;
    }
	
	/**
	 * @return The constraints of the Chronology
	 */
	public List<? extends Constraint> getConstraints() {
		return constraints;
	}

	/**
	 * Adds a constraint at the end of the contained constraints list.
	 * @param constraint The constraint.
	 */
	public void addConstraint(Constraint constraint) {
		constraints.add(constraint);
		WorkflowManagerImpl.getInstance().updateTabs();
	}

	/**
	 * @return The last constraint.
	 */
	public Constraint getLastConstraint() {
		if (constraints.size()>0) {
			return constraints.get(constraints.size()-1);
		} else {
			return null;	
		}
	}

	/**
	 * Clears and re-renders the constraints contained in the Chronology.
	 */
	public void clear() {
		// Assigns a new list rather than emptying the old one, so lists handed out earlier are not
		// changed.
		constraints = new ArrayList<Constraint>();
		render();
	}
	
	/**
	 * Renders the constraints contained in this Chronology so that the Current Selection panel is updated.
	 */
	public void render(){
		// Placement is by position: constraint i renders into div "chronEntity_" + (i+1). unrender
		// clears only divs 1 to 4.
		unrender();
		if(constraints.size()>0){
			Document.get().getElementById("noCurrentSelections").getStyle().setDisplay(Style.Display.NONE);
		}
		for (int i=0;i<constraints.size();i++) {
			constraints.get(i).getChronologyEntity().render("chronEntity_"+(i+1));	
		}
		WorkflowManagerImpl.getInstance().updateTabs();
	}
	
	/**
	 * Removes the contained constraints from the Current Selection panel.
	 */
	private void unrender() {
		RootPanel.get("chronEntity_1").clear();
	    RootPanel.get("chronEntity_2").clear();
	    RootPanel.get("chronEntity_3").clear();
	    RootPanel.get("chronEntity_4").clear();
	    	
	    if(constraints.size()==0){
		    Document.get().getElementById("noCurrentSelections").getStyle().setDisplay(Style.Display.BLOCK);
		}
	}
	
	/**
	 * Removes the last constraint, clears the form of the constraint and adjusts the Current Selections panel.
	 * @param clearForm If true the form will be cleared of user selections.
	 */
	public void removeLastConstraint(boolean clearForm) {
		// The list must not be empty, or index -1 throws IndexOutOfBoundsException.
		removeConstraint(constraints.size()-1, clearForm);
	}

	/**
	 * Removes the constraint of the provided index, clears the form of the constraint and adjusts the Current Selections panel.
	 * @param index The index of the constraint that will be removed and subsequently cleared. 
	 * @param clearForm If true the form will be cleared of user selections.
	 */
	public void removeConstraint(int index, boolean clearForm){
		// Does not re-render. Only the "no selections" placeholder is updated here, and only when
		// the list becomes empty.
		Constraint c = constraints.remove(index);
		if(clearForm){
			c.getForm().clear();
		}
		if(constraints.size()==0){
			Document.get().getElementById("noCurrentSelections").getStyle().setDisplay(Style.Display.BLOCK);
		}
		WorkflowManagerImpl.getInstance().updateTabs();
	}
	
	/**
	 * Resets the last constraint. Using the form of the last constraint the constraint can be updated. 
	 * @param clearForm If true the form will be cleared of user selections.
	 */
	public void resetLastConstraint(boolean clearForm) {
		// getLastConstraint returns null on an empty list, so clearForm must be false in that case
		// or c.getForm() throws. The form is reset, not cleared.
		Constraint c = getLastConstraint();
		constraints.remove(c);
		if(clearForm){
			c.getForm().reset();
		}
		if(constraints.size()==0){
			Document.get().getElementById("noCurrentSelections").getStyle().setDisplay(Style.Display.BLOCK);
		}
		WorkflowManagerImpl.getInstance().updateTabs();
	}
	
	/**
	 * Creates the QueryOptions of the contained constraints.
	 * @return A QueryOptions object representing the contained constraints.
	 */
	public QueryOptions createSearchQuery() {
		// Every constraint writes into the same QueryOptions in list order. A later constraint
		// setting the same field overwrites an earlier one.
		QueryOptions queryOptions = new QueryOptions();
		for (int i=0;i<constraints.size();i++) {
			constraints.get(i).createQueryClause(queryOptions);
		}
		return queryOptions;
	}
	
	/**
	 * Checks if a constraint provided by the class of the constraint as a parameter exists.
	 * @param c The class of the constraint.
	 * @return True if the constraint exists.
	 */
	public boolean constraintExists(Class c) {
		// Compares the exact class of each constraint's form, so subclasses do not match.
		for (Constraint con : constraints) {
			if (con.getForm().getClass().equals(c)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the index of the first constraint whose form class equals c, or -1 if there is none.
	 */
	public int getConstraintIndex(Class c) {
		for (int i=0;i<constraints.size();i++) {
			if (constraints.get(i).getForm().getClass().equals(c)) {
				return i;
			}
		}
		return -1;
	}
}
