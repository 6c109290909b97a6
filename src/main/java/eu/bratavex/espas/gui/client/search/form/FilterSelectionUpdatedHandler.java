/*
 * Debounces check changes in filter trees: each change cancels any pending timer and starts a new
 * 500 ms one, so the updater runs once, half a second after the last change in a burst. The timer
 * field is cleared when the timer fires, so the next change starts fresh.
 */
package eu.bratavex.espas.gui.client.search.form;

import com.google.gwt.user.client.Timer;
import com.sencha.gxt.widget.core.client.event.CheckChangedEvent;

import eu.bratavex.espas.gui.client.BaseDto;

class FilterSelectionUpdatedHandler implements CheckChangedEvent.CheckChangedHandler<BaseDto> {
	
	private SearchCriteriaUpdater searchCriteriaUpdater = null;
    private Timer timeoutTimer = null;
	
    public FilterSelectionUpdatedHandler(SearchCriteriaUpdater searchCriteriaUpdater) {
		this.searchCriteriaUpdater = searchCriteriaUpdater;
	}
    
    private Timer getNewTimer() {
    	Timer timer = new Timer() {	  
            public void run() {
            	searchCriteriaUpdater.execute();
            	timeoutTimer = null;
            }
        };
        timer.schedule(500);
        return timer;
    }
    
    @Override
	public void onCheckChanged(CheckChangedEvent<BaseDto> event) {
    	if (timeoutTimer == null) {
            timeoutTimer = getNewTimer();
        }
        else {
            timeoutTimer.cancel();
            timeoutTimer = getNewTimer();
        }
	}	
}
