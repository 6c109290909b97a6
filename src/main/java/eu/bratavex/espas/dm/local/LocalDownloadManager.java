package eu.bratavex.espas.dm.local;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * 
 * The Download Manager is responsible for downloading and monitoring a download request
 *
 */
public interface LocalDownloadManager {
	/**
	 * Starts a download request 
	 * @param descriptors List of files to be downloaded
	 * @param timeToLive Time of the created bundle to live
	 * @param statusListener A listener to notify of status changes of the request
	 * @return The request Id
	 */
	String download(String context, List<ResultDescriptor> descriptors, int timeToLive, StatusListener statusListener);

	String download(String context, String providerId, String jobId, int timeToLive, StatusListener statusListener);
	/**
	 * Gets the Download status of the request
	 * @param requestId the request id
	 * @return the download status of the request
	 */
	DownloadStatus getStatus(String requestId);
	/**
	 * Gets the bundle ready for download. The bundle is in ZIP format
	 * @param requestId the request id
	 * @return the Input Stream of the bundle file
	 * @throws FileNotFoundException if the bundle file is missing
	 */
	InputStream getBundle(String requestId) throws DownloadManagerException, FileNotFoundException;
}
