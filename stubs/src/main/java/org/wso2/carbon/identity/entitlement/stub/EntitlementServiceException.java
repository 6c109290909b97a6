package org.wso2.carbon.identity.entitlement.stub;

/**
 * Stand-in for the exception of the policy decision point client (the entitlement service stub
 * is not served by any public registry). Raised when no decision can be had.
 */
public class EntitlementServiceException extends Exception {

    public EntitlementServiceException(String message) {
        super(message);
    }
}
