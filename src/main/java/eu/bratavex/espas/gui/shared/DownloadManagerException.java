/*
 * Checked exception whose ErrorCode names the kind of download-manager failure; implementing
 * IsSerializable lets GWT RPC send it on to the client.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class DownloadManagerException extends Exception implements IsSerializable {

    public enum ErrorCode implements IsSerializable {

        REQUEST_ALREADY_EXISTS, SQL_ERROR, DOWNLOAD_FAILED, REQUEST_TOO_LARGE, TERMS_NOT_AGREED
    }
    /**
     * Stays null when the no-argument constructor is used, so callers of getErrorCode must allow
     * for null.
     */
    private ErrorCode errorCode = null;

    public DownloadManagerException() {
    }

    /**
     * Sets only the code; getMessage then returns null because no message is passed to Exception.
     */
    public DownloadManagerException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public DownloadManagerException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public DownloadManagerException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public DownloadManagerException(Throwable cause, ErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
