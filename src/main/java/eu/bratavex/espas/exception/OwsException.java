/*
 * An exception that carries a map from locator strings to OWS exception codes, and turns that map
 * into an HTTP status and into an OWS 1.1 ExceptionReport XML document returned as its message.
 * Most constructors store the caller's map as given; the locator-and-code constructor instead adds
 * one entry to the class's own empty map.
 */
package eu.bratavex.espas.exception;

import java.util.HashMap;
import java.util.Map;

public class OwsException extends Exception {

    /**
     * This starting map is kept only by the locator-and-code constructor; every other constructor
     * replaces it.
     */
    private Map<String, OwsExceptionCode> exceptions = new HashMap<String, OwsExceptionCode>();

    public OwsException(String message, Map<String, OwsExceptionCode> exceptions) {
        super(message);
        this.exceptions = exceptions;
    }

    public OwsException(Throwable throwable, String message, Map<String, OwsExceptionCode> exceptions) {
        super(message, throwable);
        this.exceptions = exceptions;
    }

    public OwsException(Throwable throwable, Map<String, OwsExceptionCode> exceptions) {
        super(throwable);
        this.exceptions = exceptions;
    }

    public OwsException(Map<String, OwsExceptionCode> exceptions) {
        this.exceptions = exceptions;
    }

    public OwsException(String locator, OwsExceptionCode exceptionCode) {
        exceptions.put(locator, exceptionCode);
    }

    public Map<String, OwsExceptionCode> getExceptions() {
        return exceptions;
    }

    public int getStatus() {
        // Status stays 400 unless a matching code is seen; the switch has no default, so other
        // codes leave it unchanged.
        int status = 400;

        for (OwsExceptionCode code : exceptions.values()) {

            switch (code) {
                // OPERATION_NOT_SUPPORTED returns at once, while the other two cases overwrite
                // status, so the last one met in the map's iteration order wins.
                case OPERATION_NOT_SUPPORTED:
                    return code.getCode();
                case OPTION_NOT_SUPPORTED:
                    status = code.getCode();

                    break;
                case NO_APPLICABLE_CODE:
                    status = code.getCode();

                    break;
            }
        }

        return status;
    }

    /**
     * Any message passed to a constructor is not returned here; the report is rebuilt from the map
     * on each call.
     */
    @Override
    public String getMessage() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        stringBuilder.append("<ows:ExceptionReport xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.opengis.net/ows/1.1 http://schemas.opengis.net/ows/1.1.0/owsExceptionReport.xsd\" version=\"1.0.0\" xml:lang=\"en\">\n");
        for (String locator : exceptions.keySet()) {
            // An empty locator produces an Exception element with no locator attribute.
            if (!locator.isEmpty()) {
                stringBuilder.append("<ows:Exception exceptionCode=\"").append(exceptions.get(locator).getName()).append("\" locator=\"").append(locator).append("\"/>\n");
            } else {
                stringBuilder.append("<ows:Exception exceptionCode=\"").append(exceptions.get(locator).getName()).append("\"/>\n");
            }
        }
        stringBuilder.append("</ows:ExceptionReport>\n");

        return stringBuilder.toString();
    }
}
