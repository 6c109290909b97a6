/*
 * Stand-in for the maker's framework exception eu.bratavex.api.enabling.ISRegistryServiceException (no registry serves it).
 */
package eu.bratavex.api.enabling;

public class ISRegistryServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ISRegistryServiceException(String message) {
        super(message);
    }

    public ISRegistryServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
