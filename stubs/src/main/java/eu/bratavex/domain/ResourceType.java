/*
 * Stand-in for the maker's framework enum eu.bratavex.domain.ResourceType (no registry serves it): the
 * profile types (HEADER/RESOURCE_TYPE/@value) that subscriptions name.
 */
package eu.bratavex.domain;

public enum ResourceType {
    CSHARVESTERSERVICERESOURCETYPE("CSHarvesterServiceResourceType"),
    LOCALDOWNLOADMANAGERSERVICERESOURCETYPE("LocalDownloadManagerServiceResourceType"),
    DOWNLOADREQUESTDSRESOURCETYPE("DownloadRequestDSResourceType");

    private final String value;

    ResourceType(String value) {
        this.value = value;
    }

    /** The RESOURCE_TYPE value of profiles of this type. */
    public String getValue() {
        return value;
    }
}
