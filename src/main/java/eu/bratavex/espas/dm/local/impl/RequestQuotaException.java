/*
 * Checked exception that carries, beside its message, a request id, the RequestQuotaStatus naming
 * the quota problem, and a detailed query id. These three values are set only in the constructor
 * and are read through getters.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.impl.DMQuotaMonitor.RequestQuotaStatus;

/**
* DM Quota Exception
* 
**/

public class RequestQuotaException extends Exception {

	private String requestId;
	private RequestQuotaStatus problem;
	private String datailedQueryId;
	public RequestQuotaException(String requestId, RequestQuotaStatus problem, String datailedQueryId,String message) {
		super(message);
		this.requestId = requestId;
		this.problem = problem;
		this.datailedQueryId = datailedQueryId;
	}
	public String getRequestId() {
		return requestId;
	}
	public RequestQuotaStatus getProblem() {
		return problem;
	}
	public String getDatailedQueryId() {
		return datailedQueryId;
	}
}
