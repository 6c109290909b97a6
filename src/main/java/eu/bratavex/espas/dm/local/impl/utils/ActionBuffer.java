package eu.bratavex.espas.dm.local.impl.utils;

import java.util.LinkedList;
import java.util.List;

/**
 * Class represents buffer of actions that are to be performed. Synchronization
 * is automatically done withing the class. It can be used by more threads.
 * 
 *
 */
public class ActionBuffer
{
	// trigger that notifies when actions are to be performed
	private ActionBufferTrigger policyTrigger;
	// list of actions that are to be performed
	private List<ActionItem> actionsList = new LinkedList<ActionItem>();

	/**
	 * Adds action to the end of list of actions.
	 * 
	 * @param action
	 *            - action add to the end of list
	 */
	public synchronized void addAction(ActionItem action)
	{
		// The trigger is notified while this buffer's lock is held, so a trigger that performs
		// actions runs them before addAction returns. Other callers of addAction wait until that
		// finishes.
		actionsList.add(action);
		// setPolicyTrigger must be called before the first add. Without a trigger this throws
		// NullPointerException, and the action has already been queued.
		policyTrigger.notifyTrigger();
	}

	/**
	 * Set trigger to the buffer. Automatically sets buffer to the trigger.
	 * 
	 * @param policyTrigger
	 *            - trigger to set
	 */
	public void setPolicyTrigger(ActionBufferTrigger policyTrigger)
	{
		// The trigger is linked back to this buffer before the field is assigned. A null trigger
		// therefore throws here and leaves the field unchanged.
		policyTrigger.setBuffer(this);
		this.policyTrigger = policyTrigger;
	}

	/**
	 * Returns list of actions. Make sure to use it in synchronized block.
	 * 
	 * @return the actionsList
	 */
	public List<ActionItem> getActionsList()
	{
		// This is the live list, not a copy. ONBufferSizeTrigger locks on this list object when
		// draining it.
		return actionsList;
	}

}
