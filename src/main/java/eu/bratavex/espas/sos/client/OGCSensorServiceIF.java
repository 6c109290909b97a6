package eu.bratavex.espas.sos.client;

import java.util.Date;

/**
 * OGC style data request: one offering and one observed property within a time period.
 */
public interface OGCSensorServiceIF {

    /**
     * @return the request id, or null when the request could not be submitted
     */
    String submitRequest(String offering, String observedProperty, Date startDate, Date endDate, String userId);
}
