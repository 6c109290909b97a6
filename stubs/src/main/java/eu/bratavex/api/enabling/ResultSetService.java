/*
 * Stand-in for the maker's framework interface eu.bratavex.api.enabling.ResultSetService (no registry
 * serves it): push result sets, filled by a producer and read through ResultSetFactory. Implemented in
 * process by eu.bratavex.enabling.resultset.ResultSetServiceImpl.
 */
package eu.bratavex.api.enabling;

import eu.bratavex.domain.EPR;

import java.util.List;

public interface ResultSetService {

    /** Creates an empty result set; its id is the EPR parameter "ResourceIdentifier". */
    EPR createPushRS(int expiry, int keepAlive) throws ResultSetServiceException;

    /** Appends elements to the open result set rsId. */
    void populateRS(String rsId, List<String> elements) throws ResultSetServiceException;

    /** Closes the result set for writing; readers still see its elements. */
    void closeRS(String rsId) throws ResultSetServiceException;
}
