package eu.bratavex.espas.dm.local.impl.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Represents atomic action that has to be performed that maps directly on
 * single invocation of method on some other object.
 * 
 *
 */
public class ActionItem
{

	// method to be called
	private Method calledMethod;
	// object on which the method has to be called
	private Object calledOnItem;
	// parameters that have to be passed to method
	private List<Object> methodParameters;

	/**
	 * Default constructor for atomic work item.
	 * 
	 * @param calledOnItem
	 *            - object on which it has to performed
	 * @param calledMethod
	 *            - method to call
	 * @param methodParameters
	 *            - parameters to pass to method
	 */
	public ActionItem(Object calledOnItem, Method calledMethod, List<Object> methodParameters)
	{

		// References are stored as given. Changes made to the parameter list before performAction
		// are seen by the invocation.
		this.calledOnItem = calledOnItem;
		this.calledMethod = calledMethod;
		// The list order must match the method's parameter order, since it is passed as the
		// argument array. A null list makes performAction throw NullPointerException. For a static
		// method, Method.invoke ignores calledOnItem, so it may be null.
		this.methodParameters = methodParameters;
	}

	/**
	 * @return the calledMethod
	 */
	public Method getCalledMethod()
	{
		return calledMethod;
	}

	/**
	 * @return the methodParameters
	 */
	public List<Object> getMethodParameters()
	{
		return methodParameters;
	}

	/**
	 * Perform action by executing the method with parameters on specified object.
	 * 
	 * @throws IllegalAccessException
	 *             Occurs when there is some problem to execute the action. Caller
	 *             should log the exception.
	 * @throws IllegalArgumentException
	 *             Occurs when method does not accept passed arguments. Caller
	 *             should log the exception.
	 * @throws InvocationTargetException
	 *             Occurs when method fails to successfully finish. Caller should
	 *             log the exception.
	 */
	public void performAction() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		// perform the action
		calledMethod.invoke(calledOnItem, methodParameters.toArray());
	}

}
