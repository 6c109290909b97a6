/*
 * Stores evaluation outcomes keyed by requested resource, letting callers ask whether a resource
 * is permitted and which message came with it; a resource with no stored entry counts as denied
 * and yields an empty message.
 */
package eu.bratavex.espas.pep;

import java.util.HashMap;
import java.util.Map;

public class PEPResponseMap {

    private Map<String, PEPResponse> responseMap;

    /**
     * The given map is used directly, not copied.
     */
    public PEPResponseMap(Map<String, PEPResponse> responseList) {
        this.responseMap = responseList;
    }

    public PEPResponseMap() {

        this.responseMap = new HashMap<String, PEPResponse>();
    }

    public boolean isResourcePermited(String resourceId) {
        if (responseMap.containsKey(resourceId)) {
            return responseMap.get(resourceId).isIsPermited();
        } else {
            return false;
        }
    }

    public String policyResponseMsg(String resourceId) {
        if (responseMap.containsKey(resourceId)) {
            return responseMap.get(resourceId).getResponseMessage();

        } else {
            return "";
        }
    }

    public void addResponse(String requestedResource, PEPResponse response) {

        // Replaces any earlier response under the same key.
        this.responseMap.put(requestedResource, response);
    }

    public Map<String, PEPResponse> getResponseMap() {
        return responseMap;
    }

}
