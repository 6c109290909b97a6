package eu.bratavex.espas.dm.local.impl.utils;

import org.apache.log4j.Logger;

/**
 * Represents abstract class with common methods for all triggers. Holds the
 * buffer the trigger works on, which is set through setBuffer().
 * 
 * 
 */
abstract class ActionBufferTrigger
{
	/**
	 * One logger, named after the base class, is shared by every trigger subclass.
	 */
	protected static final Logger _logger = Logger.getLogger(ActionBufferTrigger.class);

	/**
	 * This is null until setBuffer is called, which ActionBuffer.setPolicyTrigger does.
	 * notifyTrigger implementations dereference it without a check.
	 */
	protected ActionBuffer buffer;

	/**
	 * No buffer is taken here; the buffer attaches itself later through setBuffer.
	 */
	public ActionBufferTrigger()
	{
	}

	/**
	 * Method is called when new action is added to the buffer. Implementations
	 * should use the method to check whether actions have to be performed
	 * immediately.
	 */
	public abstract void notifyTrigger();

	/**
	 * Method takes the actions out of the buffer, clears the buffer and
	 * performs them. The caller of performActions() is blocked until all
	 * actions are performed.
	 */
	public abstract void performActions();

	/**
	 * @return the buffer
	 */
	public ActionBuffer getBuffer()
	{
		return buffer;
	}

	/**
	 * sets buffer for the trigger
	 * 
	 * @param buffer
	 *            the buffer to set
	 */
	public void setBuffer(ActionBuffer buffer)
	{
		this.buffer = buffer;
	}

}
