/*
 * Reports the progress of a download job over GWT RPC: an overall Status, an expiration date, a
 * message, download URL text, and one DataProviderRequestStatus entry per provider added, each
 * using the same Status enum. logStatus renders a one-line summary for logs.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

public class DownloadStatus implements IsSerializable {

	public enum Status implements IsSerializable{
		UNDEFINED,
		CANCELED,
		SUBMITTING,
		PENDING,
		RUNNING,
		COMPLETED,
		FAILED,
		EXPIRED
	}

	
	private long requestId;
	
	private Date expirationDate;
	
	private String message;	
	
	private Status status;
	
	/**
	 * Starts as an empty string, so logStatus appends the URL section even when no URL was set;
	 * only an explicit setDownloadURL(null) suppresses it.
	 */
	private String downloadURLs = "";
	
	/**
	 * Created empty for every instance, including one built by GWT RPC; addProviderStatus appends
	 * in call order and allows repeated provider names, and getProviderStatusList hands out this
	 * live collection.
	 */
	private Collection<DataProviderRequestStatus> providerStatus = new LinkedList<DataProviderRequestStatus>();
		
	private boolean emailNotified;
	
	public DownloadStatus() {}
	
	public DownloadStatus(long requestId, Date expirationDate, String message, Status status) {
		this();
		this.requestId = requestId;
		this.expirationDate = expirationDate;
		this.message = message;	
		this.status = status;
	}
	
	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	
	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void addProviderStatus(String providerName, Status providerStatus,
						String statusReport, Date lastUpdated, Date finalDate, String downloadURL,
						int totalRequests, int completedRequests, int failedRequests, int pendingRequests) {
		 this.providerStatus.add(new DataProviderRequestStatus(providerName, providerStatus,
				statusReport, lastUpdated, finalDate, downloadURL, totalRequests, completedRequests,
				failedRequests, pendingRequests));
	}
	
	public Collection<DataProviderRequestStatus> getProviderStatusList() {
		return providerStatus;
	}

	public boolean isEmailNotified() {
		return emailNotified;
	}

	public void setEmailNotified(boolean emailNotified) {
		this.emailNotified = emailNotified;
	}
	
	public String getDownloadURL() {
		return downloadURLs;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURLs = downloadURL;
	}
	
	/**
	 * status must be non-null or name() throws NullPointerException, as after the no-argument
	 * constructor alone; e.g. requestId 42, RUNNING and the default empty URL give "Job 42 Status
	 * is :RUNNING URL is:" then a newline and nothing more.
	 */
	public String logStatus() {
		String result = "Job " + requestId + " Status is :" + status.name();
		if (downloadURLs != null) {
			result += " URL is:\n" + downloadURLs;
		}
		
		return result;
	}
}
