/*
 * Stand-in for the maker's framework class eu.bratavex.domain.EPR (no registry serves it): an endpoint
 * reference, here just named parameters ("serviceId" of a service profile, "ResourceIdentifier" of a
 * result set).
 */
package eu.bratavex.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class EPR {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    @Override
    public String toString() {
        return "EPR" + parameters;
    }
}
