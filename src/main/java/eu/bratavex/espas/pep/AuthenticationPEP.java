/*
 * Turns policy decisions into a response map. For each resource id it sends the user, resource,
 * action and environment to the entitlement service stub. It stores whether the decision equals
 * the stub's PERMIT constant, with a message for that resource.
 */
package eu.bratavex.espas.pep;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.wso2.carbon.identity.entitlement.stub.EntitlementServiceException;
import org.wso2.carbon.identity.entitlement.stub.EntitlementServiceStub;

/**
 * Policy enforcement point: asks the policy decision point, per requested resource, whether the
 * user may perform the action, and collects the answers in a {@link PEPResponseMap}.
 */
public class AuthenticationPEP {

    private static final Logger _logger = Logger.getLogger(AuthenticationPEP.class);

    private EntitlementServiceStub entitlementService;

    /**
     * Makes one service call per resource, in collection order. An empty collection returns an
     * empty map without using the stub. An EntitlementServiceException ends the loop and
     * propagates, so the caller gets no partial map.
     */
    public PEPResponseMap isPermitedRequest(Collection<String> resourceIds, String userId, String action, String[] environment)
            throws EntitlementServiceException {
        PEPResponseMap responseMap = new PEPResponseMap();
        for (String resourceId : resourceIds) {
            String decision = entitlementService.getDecisionByAttributes(userId, resourceId, action, environment);
            // The constant is compared first, so a null or any non-PERMIT decision counts as
            // denied.
            boolean permited = EntitlementServiceStub.PERMIT.equals(decision);
            _logger.debug("Policy decision for " + userId + " on " + resourceId + " (" + action + "): " + decision);
            responseMap.addResponse(resourceId, new PEPResponse(resourceId,
                    permited ? "Access permitted." : "Access to " + resourceId + " is denied by policy.", permited));
        }
        return responseMap;
    }

    /**
     * Must be set before isPermitedRequest is called with a non-empty collection.
     */
    public void setEntitlementService(EntitlementServiceStub entitlementService) {
        this.entitlementService = entitlementService;
    }
}
