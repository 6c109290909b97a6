package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadStatus.Status;
import eu.bratavex.espas.dm.local.StatusListener;

import java.util.Date;
import java.util.List;

/**
 * Class keeping request info
 **/
public class RequestInfo {

	/**
	 * The stored id (see RequestInfo.hbm.xml).
	 */
	private Integer id;

	/**
	 * Neither constructor sets this, so callers set it afterwards. It is the download job id used
	 * in folder and bundle names.
	 */
	private String requestId;

	private String context;

	/**
	 * Kept apart from expirationDate; nothing in this class derives one from the other.
	 */
	private int timeToLive;

	private Date expirationDate;

	private Status status;

	private String message;

	/**
	 * Segments of this request, each pointing back to this object. Null when built for the
	 * provider-based download, which passes no segments.
	 */
	private List<ResultSegmentInfo> urls;

	// directory where fetched files are stored
	private String path;

	/**
	 * Null until set. getBundle sets it to archives/filename.zip.
	 */
	private String archivePath = null;

	/**
	 * Null until set; callers use dataproviderName-requestId.
	 */
	private String filename = null;

	/**
	 * May be null, so callers check before notifying.
	 */
	private StatusListener statusListener;

	/**
	 * Class constructor (empty)
	 */
	public RequestInfo() {

	}

	/**
	 * Class constructor
	 * 
	 * @param context
	 * @param timeToLive
	 * @param expirationDate
	 * @param status
	 * @param message
	 * @param urls
	 * @param path
	 * @param statusListener
	 */
	public RequestInfo(String context, int timeToLive, Date expirationDate, Status status, String message,
			List<ResultSegmentInfo> urls, String path, StatusListener statusListener) {
		this.context = context;
		this.timeToLive = timeToLive;
		this.expirationDate = expirationDate;
		this.status = status;
		this.message = message;
		this.urls = urls;
		this.path = path;
		this.statusListener = statusListener;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the request id
	 * 
	 * @return
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Sets the request id
	 * 
	 * @param requestId
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Returns the context
	 * 
	 * @return
	 */
	public String getContext() {
		return context;
	}

	/**
	 * Sets the context
	 * 
	 * @param context
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * Returns the time to live
	 * 
	 * @return
	 */
	public int getTimeToLive() {
		return timeToLive;
	}

	/**
	 * Sets the time to live
	 * 
	 * @param timeToLive
	 */
	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}

	/**
	 * Returns the expiration date
	 * 
	 * @return
	 */
	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Sets the expiration date
	 * 
	 * @param expirationDate
	 */
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * Returns the status
	 * 
	 * @return
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Sets the status
	 * 
	 * @param status
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Returns the message
	 * 
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the path to the file
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets path to the file
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the list of urls
	 * 
	 * @return
	 */
	public List<ResultSegmentInfo> getUrls() {
		return urls;
	}

	/**
	 * Sets the list of urls
	 * 
	 * @param urls
	 */
	public void setUrls(List<ResultSegmentInfo> urls) {
		this.urls = urls;
	}

	/**
	 * Returns the archive path
	 * 
	 * @return
	 */
	public String getArchivePath() {
		return archivePath;
	}

	/**
	 * Sets the archive path
	 * 
	 * @param archivePath
	 */
	public void setArchivePath(String archivePath) {
		this.archivePath = archivePath;
	}

	/**
	 * Returns the filename
	 * 
	 * @return
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Sets the filename
	 * 
	 * @param filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the StatusListener
	 * 
	 * @return
	 */
	public StatusListener getStatusListener() {
		return statusListener;
	}

	/**
	 * Sets the StatusListener
	 * 
	 * @param statusListener
	 */
	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

}
