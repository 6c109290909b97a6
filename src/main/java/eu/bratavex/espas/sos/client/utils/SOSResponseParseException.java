package eu.bratavex.espas.sos.client.utils;

/**
 * A SOS response (result template or result values) that cannot be read.
 */
public class SOSResponseParseException extends Exception {

    public SOSResponseParseException(String message) {
        super(message);
    }

    public SOSResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
