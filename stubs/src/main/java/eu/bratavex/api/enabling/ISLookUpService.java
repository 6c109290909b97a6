/*
 * Stand-in for the maker's framework interface eu.bratavex.api.enabling.ISLookUpService (no registry
 * serves it): queries over the profiles held by the information service. Implemented in process by
 * eu.bratavex.enabling.is.InformationService.
 */
package eu.bratavex.api.enabling;

import java.util.List;

public interface ISLookUpService {

    /**
     * Evaluates an XPath query over every stored RESOURCE_PROFILE document and returns the matches,
     * elements as XML strings, other nodes as their string values. A leading collection('...') and a
     * trailing /string() step are accepted.
     */
    List<String> searchProfile(String xquery) throws ISLookUpServiceException;
}
