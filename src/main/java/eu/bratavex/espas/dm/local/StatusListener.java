/*
 * Callback that receives a DownloadStatus when a request or its files change.
 */
package eu.bratavex.espas.dm.local;

public interface StatusListener {
	void statusChanged(DownloadStatus status);
	void requestFileStatusChanged(DownloadStatus requestStatus);
}
