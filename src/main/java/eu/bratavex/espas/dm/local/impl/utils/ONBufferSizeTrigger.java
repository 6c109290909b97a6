package eu.bratavex.espas.dm.local.impl.utils;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of on-event trigger. The on event is when within buffer there
 * is max allowed number actions i.e. producer notifies the buffer more actions
 * are in list.
 * 
 *
 */
class ONBufferSizeTrigger extends ActionBufferTrigger
{
	/**
	 * The size is compared with >=. A limit of 3 flushes on the third add; a limit of 0 or 1
	 * flushes on every add.
	 */
	private long bufferSizeLimit;

	public ONBufferSizeTrigger(long bufferSizeLimit)
	{
		super();
		this.bufferSizeLimit = bufferSizeLimit;
	}

	/**
	 * When action is added checks whether buffer contains at least the limit
	 * allowed. In such case performs the actions in list in the calling thread.
	 */
	@Override
	public void notifyTrigger()
	{
		// check whether size reached the limit
		if (buffer.getActionsList().size() >= bufferSizeLimit)
		{
			// Actions run in the thread that called addAction, not in a separate worker.
			performActions();
		}
	}

	/**
	 * Method performs all the queued actions in the calling thread.
	 */
	@Override
	public void performActions()
	{

		List<ActionItem> tempActionItems = new LinkedList<ActionItem>();

		// Items are copied out and the list is emptied under one lock. Every action is taken
		// exactly once, and it runs after the lock is released.
		synchronized (buffer.getActionsList())
		{
			tempActionItems.addAll(buffer.getActionsList());
			buffer.getActionsList().clear();
		}

		// execute all saved items
		for (ActionItem tempAction : tempActionItems)
		{
			try
			{
				tempAction.performAction();
			}
			catch (Exception ex)
			{
				// A failing action is logged and dropped. It is not requeued, and the remaining
				// actions still run.
				_logger.error("Failed to perform action registered in buffer", ex);
			}
		}

	}

}
