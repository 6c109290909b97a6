package eu.bratavex.espas.sos.client.utils;

import eu.bratavex.espas.sos.client.utils.QuotaMonitor.RequestQuotaStatus;

/**
 * A SOS request (or one of its transformations) that hit a disk quota.
 */
public class RequestQuotaException extends Exception {

    private String requestId;
    private RequestQuotaStatus problem;
    private String detail;

    public RequestQuotaException(String requestId, RequestQuotaStatus problem, String detail, String message) {
        super(message);
        this.requestId = requestId;
        this.problem = problem;
        this.detail = detail;
    }

    public RequestQuotaStatus getProblem() {
        return problem;
    }
}
