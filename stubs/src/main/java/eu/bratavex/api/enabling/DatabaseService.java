/*
 * Stand-in for the maker's framework interface eu.bratavex.api.enabling.DatabaseService (no registry
 * serves it): imports XML records into a database through an XSLT, and SQL queries whose rows come back
 * in a result set. Implemented in process by eu.bratavex.enabling.database.DatabaseServiceImpl, whose
 * header describes the row format.
 */
package eu.bratavex.api.enabling;

import eu.bratavex.domain.EPR;

import java.util.List;

public interface DatabaseService {

    /** Transforms each record with xslt into rows and writes them to database dbName; false on failure. */
    boolean importFromList(String dbName, List<String> records, String xslt);

    /** Same as importFromList, for the records of the result set at epr (which is closed afterwards). */
    boolean importFromEPR(String dbName, EPR epr, String xslt);

    /** Runs the query on database dbName and returns the EPR of a result set holding one XML row per element. */
    EPR searchSQL(String dbName, String sql);
}
