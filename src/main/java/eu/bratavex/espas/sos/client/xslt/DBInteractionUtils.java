/*
 * Looks up a provider's display name in the central database. It falls back to the given id when
 * no database utility is available or the query throws SQLException, and it logs each such
 * failure.
 */
package eu.bratavex.espas.sos.client.xslt;

import eu.bratavex.espas.sos.client.utils.SOSDBUtils;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**Class for handling common interactions with the DB.
 * 
 */
public class DBInteractionUtils {

    private static final Logger _logger = Logger.getLogger(
            DBInteractionUtils.class);

    /**
     * Fetched once when the instance is created; it may be null, which getProviderName checks
     * before every lookup.
     */
    private SOSDBUtils dBUtils =  SOSDBUtils.getDBUtilsInstance();

    /**
    *@param providerId
    *@return the provider name of the supplied provider
    */        
    public String getProviderName(final String providerId) {

        // Starts as the id so that both failure paths return it unchanged; on success the database
        // result replaces it.
        String providerName = providerId;
        if (dBUtils != null) {
                try {
                    providerName = dBUtils.getProviderName(providerId);

                } catch (SQLException ex) {
                    _logger.error("Unable to retrieve details from the central DB. "+
                            "This operation will return by default the provider id instead"+
                            " of the provider name.", ex);

                }
        } else {
            _logger.error("Unable to retrieve connection with the central DB. "+
                            "This operation will return by default the provider id instead"+
                            " of the provider name.");
        }
        return providerName;
    }

}
