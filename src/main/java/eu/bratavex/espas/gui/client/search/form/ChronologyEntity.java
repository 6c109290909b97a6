package eu.bratavex.espas.gui.client.search.form;

import com.google.gwt.query.client.Function;
import com.google.gwt.query.client.GQuery;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.IsWidget;

/**
 * Represents a constraint as a user selection. 
 * Each constraint is serialized as a ChronologyEntity and is rendered in the Current Selections panel.
 *
 */
public abstract class ChronologyEntity implements IsWidget{
	
	/**
	 * Renders the specific constraint and updates the Current Selections panel when it is called.
	 * @param divId The id of the div in the Current Selections panel that the specific instance of the ChronologyEntity renders.
	 */
	public abstract void render(String divId);
	
	/**
	 * @return The constraint instance represented by this ChronologyEntity.
	 */
	protected abstract Constraint getConstraint();
	
	/**
	 * Each ChronologyEntity has in addition to the information about one constraint and a small text with the constraint's title. 
	 * When the user clicks on the title, the page that represents the constraint is shown.
	 * @param titleId The id of the title's HTML component.
	 */
	protected void addTitleHandler(String titleId) {

		// The title element must already be in the DOM when this runs. Returning false cancels the
		// link's default click action.
		GQuery.$("#"+titleId).click(new Function() {
			public boolean f(Event e) {
				PageManager.getInstance().goBackTo(ChronologyEntity.this.getConstraint().getForm());
				return false;
			}
		});
	}
}
