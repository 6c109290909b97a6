/*
 * Mutable holder for one downloadable piece of a request: the URL fetched, an optional local file
 * name, a status and message, and the id used in per-file status reports. RequestTask reads the
 * URL, the local filename and the request id.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.DownloadStatus.Status;

public class ResultSegmentInfo {

    private int resultSegmentId;
    private RequestInfo request;
    private String url;
    /**
     * Null means the download name comes from the server header or the URL.
     */
    private String localFilename = null;
    private DownloadStatus.Status status;
    private String message;
    private String requestId;

    public ResultSegmentInfo() {
    }

    /**
     * Takes url before localFilename, while the five-argument constructor takes them in the
     * opposite order. Neither sets requestId or resultSegmentId, which stay null and 0 until their
     * setters run.
     */
    public ResultSegmentInfo(String url, String localFilename, Status status, String message) {
        this.url = url;
        this.localFilename = localFilename;
        this.status = status;
        this.message = message;
    }

    public ResultSegmentInfo(RequestInfo request, String localFilename, String url, Status status, String message) {
        this.request = request;
        this.url = url;
        this.localFilename = localFilename;
        this.status = status;
        this.message = message;
    }

    public int getResultSegmentId() {
        return resultSegmentId;
    }

    public void setResultSegmentId(int resultSegmentId) {
        this.resultSegmentId = resultSegmentId;
    }

    public RequestInfo getRequest() {
        return request;
    }

    public void setRequest(RequestInfo request) {
        this.request = request;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    public void setLocalFilename(String localFilename) {
        this.localFilename = localFilename;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

}
