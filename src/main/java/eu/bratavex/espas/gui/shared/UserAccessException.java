package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * RPC exception of the user services, carrying an error code.
 */
public class UserAccessException extends Exception implements IsSerializable {

    public enum ErrorCode implements IsSerializable {

        SQL_ERROR, USER_ALREADY_EXISTS, INVALID_USERNAME, INVALID_PASSWORD, NOT_ACTIVATED, ACTIVATION_ERROR, INCORRECT_CAPTCHA
    }
    /**
     * Stays null when the no-arg constructor is used.
     */
    private ErrorCode errorCode = null;

    /**
     * No-arg constructor for serialization.
     */
    public UserAccessException() {
    }

    public UserAccessException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public UserAccessException(Throwable cause, ErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
