/*
 * Checked exception for download manager failures, for example from
 * LocalDownloadManager.getBundle; its constructors mirror Exception's.
 */
package eu.bratavex.espas.dm.local;

public class DownloadManagerException  extends Exception {
	public DownloadManagerException() {}
        public DownloadManagerException(String message) { super(message); }
        public DownloadManagerException(Throwable cause) { super(cause); }
        public DownloadManagerException(String message, Throwable cause) { super(message, cause); }
}
