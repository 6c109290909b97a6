package eu.bratavex.espas.dm.local;

import java.util.Date;

/**
 * Status of a download job of the local download manager, or of one file of it (then requestId
 * is the file's request id, while requestJobId stays the job id). The Status names are the ones
 * stored in the download schema, the same as the portal's own DownloadStatus.Status.
 */
public class DownloadStatus {

	public enum Status {
		UNDEFINED,
		CANCELED,
		SUBMITTING,
		PENDING,
		RUNNING,
		COMPLETED,
		FAILED,
		EXPIRED
	}

	private String requestJobId;

	private String requestId;

	private Date expirationDate;

	private String message;

	private Status status;

	private String fileName;

	public DownloadStatus(String requestJobId, Date expirationDate, String message, Status status) {
		this.requestJobId = requestJobId;
		this.requestId = requestJobId;
		this.expirationDate = expirationDate;
		this.message = message;
		this.status = status;
	}

	public String getRequestJobId() {
		return requestJobId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
