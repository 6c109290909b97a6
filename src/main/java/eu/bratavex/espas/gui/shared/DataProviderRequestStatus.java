/*
 * Summarises one data provider's part of a download: its status, report text, update and expiry
 * dates, a download URL and four request counters. Its full constructor is package-private, so
 * code outside this package can only start from the empty constructor and use the setters.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

public class DataProviderRequestStatus implements IsSerializable {

    private String providerName;
    /**
     * Uses the Status enum from DownloadStatus rather than DataDownloadStatus.RequestStatus, so
     * the two status types are not interchangeable.
     */
    private DownloadStatus.Status provideStatus;
    private String statusReport;
    private Date lastUpdatedDate;
    private Date expirationDate;
    private String providerDownloadURL;
    /**
     * The four counters have no setters; only the package-private constructor assigns them, and
     * they stay 0 otherwise. Nothing here checks that completed, failed and pending add up to
     * total.
     */
    private int totalRequests;
    private int completedRequests;
    private int failedRequests;
    private int pendingRequests;

    public DataProviderRequestStatus() {
    }

    /**
     * Stores each argument as given with no checks; the dates are kept as the same Date
     * references.
     */
    DataProviderRequestStatus(String providerName, DownloadStatus.Status provideStatus, String statusReport, 
            Date lastUpdatedDate, Date expirationDate, String providerDownloadURL, int totalRequests, 
            int completedRequests, int failedRequests, int pendingRequests) {

        this.providerName = providerName;
        this.provideStatus = provideStatus;
        this.statusReport = statusReport;
        this.lastUpdatedDate = lastUpdatedDate;
        this.expirationDate = expirationDate;
        this.providerDownloadURL = providerDownloadURL;
        this.totalRequests = totalRequests;
        this.completedRequests = completedRequests;
        this.pendingRequests = pendingRequests;
        this.failedRequests = failedRequests;
    }

    public String getProviderName() {
        return providerName;
    }

    public DownloadStatus.Status getProvideStatus() {
        return provideStatus;
    }

    public String getStatusReport() {
        return statusReport;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProvideStatus(DownloadStatus.Status provideStatus) {
        this.provideStatus = provideStatus;
    }

    public void setStatusReport(String statusReport) {
        this.statusReport = statusReport;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getProviderDownloadURL() {
        return providerDownloadURL;
    }

    public void setProviderDownloadURL(String providerDownloadURL) {
        this.providerDownloadURL = providerDownloadURL;
    }

    public int getTotalRequests() {
        return totalRequests;
    }

    public int getCompletedRequests() {
        return completedRequests;
    }

    public int getFailedRequests() {
        return failedRequests;
    }

    public int getPendingRequests() {
        return pendingRequests;
    }
}
