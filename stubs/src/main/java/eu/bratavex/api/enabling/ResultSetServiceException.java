/*
 * Stand-in for the maker's framework exception eu.bratavex.api.enabling.ResultSetServiceException (no registry serves it).
 */
package eu.bratavex.api.enabling;

public class ResultSetServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResultSetServiceException(String message) {
        super(message);
    }

    public ResultSetServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
