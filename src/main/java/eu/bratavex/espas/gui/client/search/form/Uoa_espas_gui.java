package eu.bratavex.espas.gui.client.search.form;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;

import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;
import eu.bratavex.espas.gui.client.search.SearchPage;

/**
 * Entry point of the data search page. Opens the results page named in the
 * URL hash, or the first search page otherwise.
 */
public class Uoa_espas_gui extends EspasEntrypoint implements EntryPoint {

	@Override
	public void onLoad() {
		MainMenu.getInstance().setDataSearchActive();
		
		
		//initialize PageManager and SearchPage Instances
		
		if (Window.Location.getHash() != null && !Window.Location.getHash().equals("")) {

			// Hash "#results.abc" gives token "results.abc", and the part after the first dot goes
			// to the results page. A "locationResults" prefix opens the location results page
			// instead.
			if (Window.Location.getHash().substring(1).startsWith("locationResults") || Window.Location.getHash().substring(1).startsWith("results")) {

				// get token
				String token = Window.Location.getHash().substring(1);
				String[] tokenParts = token.split("\\.", 2);
				
				if (tokenParts.length < 2) {
					PageManager.getInstance().goToFirstPage(SearchPage.getInstance());
				}
				else if (tokenParts[0].equals("results")) {
					PageManager.getInstance().goToResultsPage(tokenParts[1]);
				}
				else {
					PageManager.getInstance().goToLocationResultsPage(tokenParts[1]);
				}
			} 
			else {
				PageManager.getInstance().goToFirstPage(SearchPage.getInstance());
			}
		} else {
			
			PageManager.getInstance().goToFirstPage(SearchPage.getInstance());
		}
	}
}
