/*
 * Stand-in for the maker's framework class eu.bratavex.enabling.tools.blackboard.BlackboardJob (no
 * registry serves it): one MESSAGE of a service profile's BLACKBOARD (see Blackboard for the XML).
 */
package eu.bratavex.enabling.tools.blackboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class BlackboardJob {

    private final String id;
    private final String serviceId;
    private final String action;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private ActionStatus actionStatus = ActionStatus.WAITING;
    private String error;

    public BlackboardJob(String id, String serviceId, String action) {
        this.id = id;
        this.serviceId = serviceId;
        this.action = action;
    }

    /** The MESSAGE id. */
    public String getId() {
        return id;
    }

    /** The id of the service profile whose blackboard holds the job. */
    public String getServiceId() {
        return serviceId;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public ActionStatus getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(ActionStatus actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
