package eu.bratavex.espas.sos.client;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 *
 * A class encapsulating the status of an ongoing data request providing information about<br>
 * its composition and status and a small description of progress.
 *
 * Each object is characterized by a unique request id identifying a request for data.
 *
 */
public class SOSRequestStatus {

    private String requestId;
    private RequestStatus status;
    private String description;
    private Date latestUpdateTime;
    private Date expirationDate;


    //Status information per transformation.
    private Map<String, RequestStatus> transformationStatusMap;

    //Provider status
    private Collection<ProviderStatus> requestProviderStatus;

    /**
     *
     * An enumeration describing the possible statuses for request result events.
     * These include:
     *      - EXPIRED
     *      - SUBMITTING
     *      - PENDING (requested already but not put to run )
     *      - FAILED (request failed due to error)
     *      - RUNNING (request is being processed)
     *      - COMPLETED (results are archived in the request)
     *      - UNKNOWN (unknown status type)
     *
     */
    public enum RequestStatus {

            EXPIRED,
            SUBMITTING,
            PENDING,
            RUNNING,
            COMPLETED,
            FAILED,
            UNKNOWN;

    }

    public SOSRequestStatus(String requestId, RequestStatus status,String description) {
        this.status = status;
        this.description = description;
        this.requestId = requestId;

        this.transformationStatusMap = new HashMap<String, RequestStatus>();
        this.requestProviderStatus = new LinkedList<ProviderStatus>();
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
    
    
    
    
    public void addTransaformationStatus(String name, RequestStatus status){
        this.transformationStatusMap.put(name, status);
    }
    
    public boolean isTransformationSubmitted(String transformationName){
        return this.transformationStatusMap.containsKey(transformationName);
    }
    
    public RequestStatus getTransformationStatus(String name) {
        if (this.transformationStatusMap.containsKey(name))
            return this.transformationStatusMap.get(name);
        return RequestStatus.UNKNOWN;
    }
    
    public Map<String, RequestStatus> getTransformationStatusMap(){
        return this.transformationStatusMap;
    }
    
   public Collection<ProviderStatus> getRequestProviderStatus(){
       return this.requestProviderStatus;
   }
    
    public void addProviderStatus(String name, RequestStatus status, String statusReport, Date lastUpdated){
        this.requestProviderStatus.add(new ProviderStatus(name, status, statusReport, lastUpdated));
    }



    public class ProviderStatus{
        
        private String name;
        private RequestStatus status;
        private String statusReport;
        private Date lastUpdated;

        public ProviderStatus(String name, RequestStatus status, String statusReport, Date lastUpdated) {
            this.name = name;
            this.status = status;
            this.statusReport = statusReport;
            this.lastUpdated = lastUpdated == null ? null : lastUpdated;
        }

        public String getName() {
            return name;
        }

        public RequestStatus getStatus() {
            return status;
        }

        public String getStatusReport() {
            return statusReport;
        }

        public Date getLastUpdated() {
            return lastUpdated;
        }
        
        
        
    }




}
