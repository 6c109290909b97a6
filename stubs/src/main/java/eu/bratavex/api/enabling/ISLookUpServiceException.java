/*
 * Stand-in for the maker's framework exception eu.bratavex.api.enabling.ISLookUpServiceException (no registry serves it).
 */
package eu.bratavex.api.enabling;

public class ISLookUpServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ISLookUpServiceException(String message) {
        super(message);
    }

    public ISLookUpServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
