package eu.bratavex.espas.sos.client.utils;

import eu.bratavex.espas.sos.client.SOSRequestStatus;
import eu.bratavex.espas.sos.client.SOSRequestStatus.RequestStatus;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Writes the reported statuses to the sos_requests tables. When the last provider of a running
 * request is done, the request itself becomes COMPLETED (some provider delivered) or FAILED.
 */
public class SOSRequestStatusListener implements SOSRequestStatusListenerIF {

    private static final Logger _logger = Logger.getLogger(SOSRequestStatusListener.class);

    private SOSDBUtils dbUtils;

    public SOSRequestStatusListener(SOSDBUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    @Override
    public void reportSOSRequestStatus(SOSRequestStatus status) {
        try {
            dbUtils.updateSoSRequestStatus(status.getRequestId(), status.getStatus(), status.getDescription());
        } catch (SQLException ex) {
            _logger.error("Failed to store the status of request " + status.getRequestId(), ex);
        }
    }

    @Override
    public void reportSOSRequestProviderStatus(String providerId, SOSRequestStatus status) {
        try {
            synchronized (dbUtils) {
                dbUtils.updateSoSRequestProviderStatus(status.getRequestId(), providerId, status.getStatus(), status.getDescription());
                if ((status.getStatus() == RequestStatus.COMPLETED || status.getStatus() == RequestStatus.FAILED)
                        && RequestStatus.RUNNING.name().equals(dbUtils.getSOSRequestStatus(status.getRequestId())[0])) {
                    boolean allDone = true;
                    boolean anyCompleted = false;
                    for (Object[] providerStatus : dbUtils.getRequestProviderStatus(status.getRequestId(), null)) {
                        allDone &= providerStatus[1] == RequestStatus.COMPLETED || providerStatus[1] == RequestStatus.FAILED;
                        anyCompleted |= providerStatus[1] == RequestStatus.COMPLETED;
                    }
                    if (allDone) {
                        dbUtils.updateSoSRequestStatus(status.getRequestId(), anyCompleted ? RequestStatus.COMPLETED : RequestStatus.FAILED,
                                anyCompleted ? "" : "No provider delivered results for this request.");
                    }
                }
            }
        } catch (SQLException ex) {
            _logger.error("Failed to store the status of provider " + providerId + " for request " + status.getRequestId(), ex);
        }
    }

    @Override
    public void reportSOSRequestObservationStatus(String providerId, String propertyId, String offeringId, String datetimerange,
            SOSRequestStatus status) {
        try {
            dbUtils.updateSOSRequestObservationStatus(status.getRequestId(), propertyId, offeringId, datetimerange, providerId,
                    status.getDescription(), status.getStatus());
        } catch (SQLException ex) {
            _logger.error("Failed to store the status of " + propertyId + " / " + offeringId + " for request " + status.getRequestId(), ex);
        }
    }

    @Override
    public void reportSOSTransformationStatus(SOSRequestStatus status, String userId, String transformationName, String description) {
        try {
            dbUtils.updateTransformationStatus(status.getRequestId(), userId, transformationName, status.getStatus(), description);
        } catch (SQLException ex) {
            _logger.error("Failed to store the status of transformation " + transformationName + " for request " + status.getRequestId(), ex);
        }
    }
}
