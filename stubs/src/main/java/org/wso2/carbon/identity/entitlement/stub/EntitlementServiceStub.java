package org.wso2.carbon.identity.entitlement.stub;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the client of the policy decision point (an authorization service) that the policy
 * enforcement point asks. Plain decision: every resource is permitted unless it is listed as
 * denied (a comma-separated setting).
 */
public class EntitlementServiceStub {

    public static final String PERMIT = "Permit";
    public static final String DENY = "Deny";

    private Set<String> deniedResources = new HashSet<String>();

    public void setDeniedResources(String deniedResources) {
        this.deniedResources = new HashSet<String>();
        for (String resource : Arrays.asList(deniedResources == null ? new String[0] : deniedResources.split(","))) {
            if (!resource.trim().isEmpty()) {
                this.deniedResources.add(resource.trim());
            }
        }
    }

    /**
     * Decides whether the subject may perform the action on the resource.
     *
     * @return {@link #PERMIT} or {@link #DENY}
     */
    public String getDecisionByAttributes(String subject, String resource, String action, String[] environment)
            throws EntitlementServiceException {
        if (resource == null) {
            throw new EntitlementServiceException("No resource given for subject " + subject);
        }
        return deniedResources.contains(resource) ? DENY : PERMIT;
    }
}
