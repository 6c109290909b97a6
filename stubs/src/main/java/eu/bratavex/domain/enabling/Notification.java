/*
 * Stand-in for the maker's framework class eu.bratavex.domain.enabling.Notification (no registry serves
 * it): one change of a profile, as delivered to a subscription. The message is the profile document as it
 * stands after the change.
 */
package eu.bratavex.domain.enabling;

public class Notification {

    private final String subscriptionId;
    private final String topic;
    private final String isId;
    private final String message;

    public Notification(String subscriptionId, String topic, String isId, String message) {
        this.subscriptionId = subscriptionId;
        this.topic = topic;
        this.isId = isId;
        this.message = message;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /** ACTION.ResourceTypeValue.profileId, e.g. UPDATE.LocalDownloadManagerServiceResourceType.42 */
    public String getTopic() {
        return topic;
    }

    /** The id of the profile that changed. */
    public String getIsId() {
        return isId;
    }

    public String getMessage() {
        return message;
    }
}
