/*
 * Reports the state of one download request: an overall status, a text description, update and
 * expiry times, and a per-key status map. requestId, status and description have no setters, so
 * they come only from the six-argument constructor; the no-argument form leaves them null.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.Map;

public class DataDownloadStatus implements IsSerializable {

    /**
     * Implements IsSerializable so its values can travel through GWT RPC along with the enclosing
     * object.
     */
    public enum RequestStatus implements IsSerializable {
        EXPIRED, SUBMITTING, PENDING, RUNNING, COMPLETED, FAILED, UNKNOWN
    }
    private String requestId;
    private RequestStatus status;
    private String description;
    private Date latestUpdateTime;
    private Date expirationDate;
    /**
     * Each string key maps to its own RequestStatus, separate from the overall status field. The
     * map is stored as passed in, so later changes made by the caller show through here.
     */
    private Map<String, RequestStatus> transformationStatusMap;

    public DataDownloadStatus() {
    }

    public DataDownloadStatus(String requestId, RequestStatus status, String description, Date latestUpdateTime, Date expirationDate, Map<String, RequestStatus> transformationStatusMap) {
        this.status = status;
        this.description = description;
        this.requestId = requestId;
        this.latestUpdateTime = latestUpdateTime;
        this.expirationDate = expirationDate;
        this.transformationStatusMap = transformationStatusMap;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getRequestId() {
        return requestId;
    }

    public Date getLatestUpdateTime() {
        return latestUpdateTime;
    }

    public void setLatestUpdateTime(Date latestUpdateTime) {
        this.latestUpdateTime = latestUpdateTime;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Map<String, RequestStatus> getTransformationStatusMap() {
        return transformationStatusMap;
    }

    public void setTransformationStatusMap(Map<String, RequestStatus> transformationStatusMap) {
        this.transformationStatusMap = transformationStatusMap;
    }
}
