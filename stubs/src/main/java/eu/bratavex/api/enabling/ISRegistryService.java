/*
 * Stand-in for the maker's framework interface eu.bratavex.api.enabling.ISRegistryService (no registry
 * serves it): registration of profiles in the information service. Implemented in process by
 * eu.bratavex.enabling.is.InformationService.
 */
package eu.bratavex.api.enabling;

public interface ISRegistryService {

    /** Stores a RESOURCE_PROFILE document and returns the identifier it was given. */
    String registerProfile(String profileXml) throws ISRegistryServiceException;
}
