package eu.bratavex.espas.catalogueservice;

import java.util.HashMap;
import java.util.Map;

import org.geotools.filter.text.cql2.CQL;
import org.geotools.filter.text.cql2.CQLException;

/**
 * Parses a CQL constraint into a flat map: "&lt;prop&gt;" for a like condition and
 * "&lt;prop&gt;.from" / "&lt;prop&gt;.to" for a between condition (see FV).
 */
class QueryParser {

	public Map<String, String> parseQuery(String constraint) throws CQLException {
		String cql = constraint.trim();
		// The harvester sends the whole CQL text wrapped in double quotes
		if (cql.length() > 1 && cql.startsWith("\"") && cql.endsWith("\"")) {
			cql = cql.substring(1, cql.length() - 1);
		}
		Map<String, String> map = new HashMap<String, String>();
		CQL.toFilter(cql).accept(new FV(), map);
		return map;
	}
}
