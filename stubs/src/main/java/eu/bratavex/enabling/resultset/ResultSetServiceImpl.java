/*
 * Stand-in for the maker's result set service (no registry serves it): push result sets held in memory
 * in this process. A result set lives until its reader closes it (ResultSet.close()); expiry and keepAlive
 * are not used.
 */
package eu.bratavex.enabling.resultset;

import eu.bratavex.api.enabling.ResultSetService;
import eu.bratavex.api.enabling.ResultSetServiceException;
import eu.bratavex.domain.EPR;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ResultSetServiceImpl implements ResultSetService {

    public static final String RS_ID = "ResourceIdentifier";

    private final Map<String, List<String>> resultSets = new ConcurrentHashMap<String, List<String>>();
    private final Map<String, Boolean> open = new ConcurrentHashMap<String, Boolean>();

    @Override
    public EPR createPushRS(int expiry, int keepAlive) {
        String rsId = UUID.randomUUID().toString();
        resultSets.put(rsId, new ArrayList<String>());
        open.put(rsId, Boolean.TRUE);
        EPR epr = new EPR();
        epr.setParameter(RS_ID, rsId);
        return epr;
    }

    @Override
    public void populateRS(String rsId, List<String> elements) throws ResultSetServiceException {
        List<String> rs = elements(rsId);
        if (!open.containsKey(rsId)) {
            throw new ResultSetServiceException("Result set " + rsId + " is closed");
        }
        synchronized (rs) {
            rs.addAll(elements);
        }
    }

    @Override
    public void closeRS(String rsId) throws ResultSetServiceException {
        elements(rsId);
        open.remove(rsId);
    }

    /** The elements of result set rsId (the live list; lock it while reading). */
    public List<String> elements(String rsId) throws ResultSetServiceException {
        List<String> rs = rsId == null ? null : resultSets.get(rsId);
        if (rs == null) {
            throw new ResultSetServiceException("No result set " + rsId);
        }
        return rs;
    }

    /** Drops result set rsId. */
    public void remove(String rsId) {
        resultSets.remove(rsId);
        open.remove(rsId);
    }
}
