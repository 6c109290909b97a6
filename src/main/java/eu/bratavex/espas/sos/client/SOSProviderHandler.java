/*
 * Runs the part of a request that belongs to one provider. It asks the policy service once for all
 * observations, then walks every observation, property, offering and time range, fetching each
 * distinct permitted query and reporting per-query status and a final provider status. fetch
 * downloads the result template and the result over KVP, caps the download at the request's free
 * quota and charges the quota. It then reads the kept raw file twice: once into the shared
 * providerNode and once into an SWE archive file. The latch and quota monitor must be set before
 * run; the listener may stay null.
 */
package eu.bratavex.espas.sos.client;

import eu.bratavex.espas.pep.AuthenticationPEP;
import eu.bratavex.espas.pep.PEPResponseMap;
import eu.bratavex.espas.sos.client.SOSRequestStatus.RequestStatus;
import eu.bratavex.espas.sos.client.jaxb.DataProviderType;
import eu.bratavex.espas.sos.client.utils.DiskUtils;
import eu.bratavex.espas.sos.client.utils.QuotaMonitor;
import eu.bratavex.espas.sos.client.utils.RequestQuotaException;
import eu.bratavex.espas.sos.client.utils.SOSRequestStatusListener;
import eu.bratavex.espas.sos.client.utils.SOSResultParser;
import eu.bratavex.espas.sos.client.utils.SOSResultSWEGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;

/**
 * Fetches the part of a request that one data provider serves: for every permitted observation,
 * observed property, offering and time range it asks the provider's SOS service for the result
 * template and the result, keeps the raw result, adds its rows to the provider node and writes
 * its SWE form to the request's SWE archive.
 */
class SOSProviderHandler implements Runnable {

    private SOSProviderRequestIF requestInfo;
    private URL endpoint;
    private AuthenticationPEP authenticationPEP;
    private CountDownLatch latch;
    /**
     * False by default: any quota failure then makes the final provider status FAILED, even when
     * other queries were served.
     */
    private boolean processUnderQuotaFailure;
    private QuotaMonitor quotaMonitor;
    private SOSRequestStatusListener statusListener;
    /**
     * Every successful fetch of this handler adds to this node. Its id is the provider id given to
     * the constructor.
     */
    private DataProviderType providerNode = new DataProviderType();

    SOSProviderHandler(SOSProviderRequestIF requestInfo, URL endpoint, AuthenticationPEP authenticationPEP) {
        this.requestInfo = requestInfo;
        this.endpoint = endpoint;
        this.authenticationPEP = authenticationPEP;
        providerNode.setId(requestInfo.getProviderId());
    }

    @Override
    public void run() {
        String requestId = requestInfo.getRequestId();
        String providerId = requestInfo.getProviderId();
        try {
            report(null, new SOSRequestStatus(requestId, RequestStatus.RUNNING, ""));
            // Permissions for all observations are fetched before any SOS call, with action
            // "access" and no environment. A policy service failure escapes to the outer catch and
            // fails the whole provider.
            PEPResponseMap permissions = authenticationPEP.isPermitedRequest(requestInfo.getObservationIDList(), requestInfo.getUserId(), "access", null);
            int served = 0;
            int failed = 0;
            // Once set, every later new permitted query fails with this message and is never
            // fetched, so the provider is not contacted again after its first quota failure.
            RequestQuotaException quotaFailure = null;
            // Observations of one process share its offerings: each query is sent once.
            Set<String> queriesSent = new HashSet<String>();
            for (String observationId : requestInfo.getObservationIDList()) {
                boolean permited = permissions.isResourcePermited(observationId);
                for (String propertyId : requestInfo.getPropertyIDList()) {
                    for (String offeringId : requestInfo.getOfferingFor(observationId, propertyId)) {
                        for (String timeRange : requestInfo.getTemporalFilterEncodings(observationId)) {
                            String[] query = new String[] {propertyId, offeringId, timeRange};
                            String queryKey = propertyId + " " + offeringId + " " + timeRange;
                            // Denied keys are never added to queriesSent. A later permitted
                            // observation therefore still fetches the same key, and a denied query
                            // whose key was already sent for a permitted observation gets no
                            // failure report.
                            if (!permited) {
                                if (!queriesSent.contains(queryKey)) {
                                    failed++;
                                    report(query, new SOSRequestStatus(requestId, RequestStatus.FAILED, permissions.policyResponseMsg(observationId)));
                                }
                            } else if (!queriesSent.add(queryKey)) {
                                // already asked for another observation of the same process
                            } else if (quotaFailure != null) {
                                failed++;
                                report(query, new SOSRequestStatus(requestId, RequestStatus.FAILED, quotaFailure.getMessage()));
                            } else {
                                // A non-quota exception fails only this query; the loops go on
                                // with the next one.
                                try {
                                    fetch(observationId, propertyId, offeringId, timeRange);
                                    served++;
                                    report(query, new SOSRequestStatus(requestId, RequestStatus.COMPLETED, ""));
                                } catch (RequestQuotaException ex) {
                                    SOSRequestManager._logger.warn("Quota reached for request " + requestId + " at provider " + providerId, ex);
                                    // Remembered so the remaining queries fail without contacting
                                    // the provider, and so the final status below can mention the
                                    // quota.
                                    quotaFailure = ex;
                                    failed++;
                                    report(query, new SOSRequestStatus(requestId, RequestStatus.FAILED, ex.getMessage()));
                                } catch (Exception ex) {
                                    SOSRequestManager._logger.error("SOS query failed for request " + requestId + " at " + endpoint, ex);
                                    failed++;
                                    report(query, new SOSRequestStatus(requestId, RequestStatus.FAILED, "The SOS service failed to answer: " + ex.getMessage()));
                                }
                            }
                        }
                    }
                }
            }
            // Example: 3 served and 1 failed with no quota failure gives COMPLETED with "1 of 4
            // queries to this provider failed.". With a quota failure and processUnderQuotaFailure
            // true, that sentence ends "(request quota reached).". With empty lists, nothing is
            // served and the provider fails.
            if (quotaFailure != null && (served == 0 || !processUnderQuotaFailure)) {
                report(null, new SOSRequestStatus(requestId, RequestStatus.FAILED, "The quota assigned to this request has been reached. " + quotaFailure.getMessage()));
            } else if (served > 0) {
                report(null, new SOSRequestStatus(requestId, RequestStatus.COMPLETED, failed == 0 ? "" : failed + " of " + (served + failed)
                        + " queries to this provider failed" + (quotaFailure != null ? " (request quota reached)." : ".")));
            } else {
                report(null, new SOSRequestStatus(requestId, RequestStatus.FAILED, "No results could be retrieved from this provider."));
            }
        } catch (Exception ex) {
            SOSRequestManager._logger.error("Exception while processing request " + requestId + " at provider " + providerId, ex);
            report(null, new SOSRequestStatus(requestId, RequestStatus.FAILED, "An error occured while processing this provider's data."));
        } finally {
            // Counted down in finally, so anything awaiting the latch is released even after an
            // unexpected exception. setLatch must have been called, or this line throws.
            latch.countDown();
        }
    }

    /**
     * The steps run in order: parse the template, check the quota before downloading, copy at most
     * the free space, and charge the quota only for a complete result.
     */
    private void fetch(String observationId, String propertyId, String offeringId, String timeRange)
            throws Exception {
        String requestId = requestInfo.getRequestId();
        String providerId = requestInfo.getProviderId();
        DiskUtils diskUtils = quotaMonitor.getDmSpaceUtils();

        SOSResultParser parser;
        InputStream templateStream = open("GetResultTemplate", propertyId, offeringId, timeRange);
        try {
            // The template stream is closed as soon as the parser is built, so the parser must not
            // read from it afterwards.
            parser = new SOSResultParser(templateStream);
        } finally {
            templateStream.close();
        }

        File rawResult = diskUtils.getTempRequestArchiveFile(requestId, providerId, observationId, propertyId, timeRange);
        QuotaMonitor.RequestSpaceReport space = quotaMonitor.requestFreeSpace(requestId);
        // Only the RequestQuotaUnderflow status lets the download start. Any other status throws
        // before the result is requested, and the report's free space then caps the copy.
        if (space.getSpaceStatus() != QuotaMonitor.RequestQuotaStatus.RequestQuotaUnderflow) {
            throw new RequestQuotaException(requestId, space.getSpaceStatus(), offeringId, "No space left for the results of " + offeringId + ".");
        }
        long size;
        boolean truncated;
        InputStream resultStream = open("GetResult", propertyId, offeringId, timeRange);
        OutputStream rawOut = new FileOutputStream(rawResult);
        try {
            // At most the free space is copied, and one extra read shows whether the result was
            // longer. Example: with 1000 free bytes, a 1500-byte result copies 1000 bytes and the
            // read returns a byte, so truncated is true. A result of exactly 1000 bytes reads -1
            // and passes.
            size = IOUtils.copyLarge(resultStream, rawOut, 0, space.getFreeSpace());
            truncated = resultStream.read() != -1;
        } finally {
            rawOut.close();
            resultStream.close();
        }
        // Because of short-circuiting, a truncated result is deleted without charging the quota.
        // Otherwise the monitor is charged the copied size and may still refuse it, which also
        // deletes the file.
        if (truncated || !quotaMonitor.consumedRequestQuota(requestId, size)) {
            rawResult.delete();
            throw new RequestQuotaException(requestId, QuotaMonitor.RequestQuotaStatus.RequestQuotaOverflow, offeringId,
                    "The results of " + offeringId + " exceed the quota left for this request.");
        }

        // On success the raw file stays on disk. It is opened twice because parsing consumes the
        // first stream, which fills providerNode.
        InputStream rawIn = new FileInputStream(rawResult);
        try {
            parser.parseResult(rawIn, providerNode, providerId, propertyId, offeringId);
        } finally {
            rawIn.close();
        }
        // A fresh stream over the same raw bytes feeds the SWE generator, which uses the parser
        // built from the template.
        rawIn = new FileInputStream(rawResult);
        try {
            new SOSResultSWEGenerator(parser, rawIn).printSweResult(new FileOutputStream(
                    diskUtils.getRequestResultSWEArchiveFile(requestId, providerId, offeringId, propertyId, timeRange)));
        } finally {
            rawIn.close();
        }
    }

    /**
     * Opens a KVP request to the provider's SOS service; an HTTP error status raises an IOException.
     */
    private InputStream open(String request, String propertyId, String offeringId, String timeRange) throws IOException {
        // Parameters are appended to the endpoint's own query with "&" when it has one; otherwise
        // "?" starts the query. Each value is URL-encoded as UTF-8.
        StringBuilder url = new StringBuilder(endpoint.toString()).append(endpoint.getQuery() == null ? "?" : "&")
                .append("service=SOS&version=2.0.0&request=").append(request)
                .append("&offering=").append(URLEncoder.encode(offeringId, "UTF-8"))
                .append("&observedProperty=").append(URLEncoder.encode(propertyId, "UTF-8"))
                .append("&namespaces=").append(URLEncoder.encode(requestInfo.getRequestFilterNamespaces(), "UTF-8"));
        // A null or empty time range sends no temporalFilter parameter.
        if (timeRange != null && !timeRange.isEmpty()) {
            url.append("&temporalFilter=").append(URLEncoder.encode(timeRange, "UTF-8"));
        }
        return new URL(url.toString()).openStream();
    }

    /**
     * With no listener nothing is reported. A null query reports the provider's overall status;
     * otherwise the query's property, offering and time range, in that order, identify the
     * observation status.
     */
    private void report(String[] query, SOSRequestStatus status) {
        if (statusListener == null) {
            return;
        }
        if (query == null) {
            statusListener.reportSOSRequestProviderStatus(requestInfo.getProviderId(), status);
        } else {
            statusListener.reportSOSRequestObservationStatus(requestInfo.getProviderId(), query[0], query[1], query[2], status);
        }
    }

    /**
     * This is the same object the fetches fill, so it is complete only once run has ended.
     */
    DataProviderType getProviderNode() {
        return providerNode;
    }

    /**
     * run counts this latch down exactly once when it ends.
     */
    void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    void setProcessUnderQuotaFailure(boolean processUnderQuotaFailure) {
        this.processUnderQuotaFailure = processUnderQuotaFailure;
    }

    /**
     * Must be set before the first fetch, which takes its disk paths and quota checks from this
     * monitor.
     */
    void setRequestQuotaMonitor(QuotaMonitor quotaMonitor) {
        this.quotaMonitor = quotaMonitor;
    }

    /**
     * Optional: when it is null, run works the same but reports nothing.
     */
    void setStatusListener(SOSRequestStatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
