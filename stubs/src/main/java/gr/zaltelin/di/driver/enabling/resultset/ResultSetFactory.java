/*
 * Stand-in for the maker's framework class gr.zaltelin.di.driver.enabling.resultset.ResultSetFactory (no
 * registry serves it): opens the reader's view of a result set of the in-process ResultSetServiceImpl
 * (property "resultSetService").
 */
package gr.zaltelin.di.driver.enabling.resultset;

import eu.bratavex.api.enabling.ResultSetServiceException;
import eu.bratavex.domain.EPR;
import eu.bratavex.enabling.resultset.ResultSetServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class ResultSetFactory {

    private ResultSetServiceImpl resultSetService;

    /** The result set named by the EPR parameter "ResourceIdentifier"; it must exist. */
    public ResultSet<String> createResultSet(EPR epr) throws ResultSetServiceException {
        final String rsId = epr.getParameter(ResultSetServiceImpl.RS_ID);
        final List<String> elements = resultSetService.elements(rsId);
        return new ResultSet<String>() {

            @Override
            public int size() {
                synchronized (elements) {
                    return elements.size();
                }
            }

            @Override
            public List<String> get(int from, int to) {
                synchronized (elements) {
                    return new ArrayList<String>(elements.subList(from - 1, to));
                }
            }

            @Override
            public void close() {
                resultSetService.remove(rsId);
            }
        };
    }

    public ResultSetServiceImpl getResultSetService() {
        return resultSetService;
    }

    public void setResultSetService(ResultSetServiceImpl resultSetService) {
        this.resultSetService = resultSetService;
    }
}
