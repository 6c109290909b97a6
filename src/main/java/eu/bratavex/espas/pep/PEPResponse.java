/*
 * Holds the outcome of evaluating access to one resource: its identifier, a message and whether
 * access is permitted, all set once in the constructor and only read afterwards.
 */
package eu.bratavex.espas.pep;

/**
 * This class represents a simple response to evaluate a request.
 */
public class PEPResponse {

    private String resourceId;
    private String responseMessage;
    private boolean isPermited;

    public PEPResponse(String resourceId,
            String responseMessage,
            boolean isPermited) {
        this.resourceId = resourceId;
        this.responseMessage = responseMessage;
        this.isPermited = isPermited;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Reports the permit flag given at construction.
     */
    public boolean isIsPermited() {
        return isPermited;
    }

}
