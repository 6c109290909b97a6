package eu.bratavex.espas.sos.client.utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;

/**
 * Keeps the disk space used by each SOS request against two limits: a quota per request and a
 * quota for the whole SOS store. A timer removes the files of expired requests and wakes the
 * transformations that wait for space.
 */
public class QuotaMonitor {

    public final static Object pendingThreadsLock = new Object();

    public enum RequestQuotaStatus {
        RequestQuotaUnderflow,
        RequestQuotaOverflow,
        ProviderQuotaOverflow
    }

    private static final Logger _logger = Logger.getLogger(QuotaMonitor.class);
    private DiskUtils dmSpaceUtils;
    private SOSDBUtils dbUtils;
    private long cleanupMillisecPeriod = TimeUnit.DAYS.toMillis(1);
    private long requestDownloadQuotaLimit = -1;
    private long providerDownloadQuotaLimit = -1;
    private Map<String, Long> servedRequestSizeMap = new HashMap<String, Long>();

    /**
     * The space the request may still use. A limit of -1 means no limit.
     */
    public synchronized RequestSpaceReport requestFreeSpace(String requestId) {
        RequestSpaceReport report = new RequestSpaceReport();
        report.setSpaceStatus(RequestQuotaStatus.RequestQuotaUnderflow);
        report.setFreeSpace(Long.MAX_VALUE);
        if (requestDownloadQuotaLimit != -1) {
            report.setFreeSpace(Math.max(0, requestDownloadQuotaLimit - getUsedSpace(requestId)));
            if (report.getFreeSpace() == 0) {
                report.setSpaceStatus(RequestQuotaStatus.RequestQuotaOverflow);
                return report;
            }
        }
        if (providerDownloadQuotaLimit != -1) {
            long providerFreeSpace = providerDownloadQuotaLimit - getTotalUsedSpace();
            if (providerFreeSpace <= 0) {
                report.setFreeSpace(0);
                report.setSpaceStatus(RequestQuotaStatus.ProviderQuotaOverflow);
            } else {
                report.setFreeSpace(Math.min(providerFreeSpace, report.getFreeSpace()));
            }
        }
        return report;
    }

    /**
     * Charges byteSize to the request. Returns false, and charges nothing, when either quota
     * cannot take it.
     */
    public synchronized boolean consumedRequestQuota(String requestId, long byteSize) {
        long used = getUsedSpace(requestId);
        if ((requestDownloadQuotaLimit != -1 && used + byteSize > requestDownloadQuotaLimit)
                || (providerDownloadQuotaLimit != -1 && getTotalUsedSpace() + byteSize > providerDownloadQuotaLimit)) {
            return false;
        }
        servedRequestSizeMap.put(requestId, used + byteSize);
        return true;
    }

    /**
     * Removes the raw provider responses of the request and counts its space again from disk.
     */
    public synchronized void cleanupTempRequestSpace(String requestId) throws IOException {
        dmSpaceUtils.cleanupTempRequestStore(requestId);
        servedRequestSizeMap = dmSpaceUtils.getRequestVolumeAllocation();
    }

    private long getUsedSpace(String requestId) {
        Long used = servedRequestSizeMap.get(requestId);
        return used == null ? 0 : used;
    }

    private long getTotalUsedSpace() {
        long total = 0;
        for (Long used : servedRequestSizeMap.values()) {
            total += used;
        }
        return total;
    }

    public class RequestSpaceReport {

        private RequestQuotaStatus spaceStatus;
        private long freeSpace;

        public RequestQuotaStatus getSpaceStatus() {
            return spaceStatus;
        }

        public void setSpaceStatus(RequestQuotaStatus spaceStatus) {
            this.spaceStatus = spaceStatus;
        }

        public long getFreeSpace() {
            return freeSpace;
        }

        public void setFreeSpace(long freeSpace) {
            this.freeSpace = freeSpace;
        }
    }

    /**
     * Timer task: deletes the files of expired requests, then wakes the threads waiting for space.
     */
    private class SOSSpaceMonitor extends TimerTask {

        @Override
        public void run() {
            try {
                Collection<String> expiredRequests = dbUtils.getExpiredSOSRequests();
                if (!expiredRequests.isEmpty()) {
                    synchronized (QuotaMonitor.this) {
                        dmSpaceUtils.cleanupExpiredRequests(expiredRequests);
                        servedRequestSizeMap = dmSpaceUtils.getRequestVolumeAllocation();
                    }
                    synchronized (pendingThreadsLock) {
                        pendingThreadsLock.notifyAll();
                    }
                }
            } catch (SQLException ex) {
                _logger.error("Failed to look up the expired SOS requests.", ex);
            } catch (IOException ex) {
                _logger.error("Failed to clean up the SOS request store.", ex);
            }
        }
    }

    public void init() {
        this.servedRequestSizeMap = dmSpaceUtils.getRequestVolumeAllocation();
        new Timer("sos-quota-monitor", true).schedule(new SOSSpaceMonitor(), cleanupMillisecPeriod, cleanupMillisecPeriod);
    }

    public DiskUtils getDmSpaceUtils() {
        return dmSpaceUtils;
    }

    @Required
    public void setDmSpaceUtils(DiskUtils dmSpaceUtils) {
        this.dmSpaceUtils = dmSpaceUtils;
    }

    @Required
    public void setDbUtils(SOSDBUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    public void setCleanupMillisecPeriod(long cleanupMillisecPeriod) {
        this.cleanupMillisecPeriod = cleanupMillisecPeriod;
    }

    /**
     * Quota per request, e.g. "300mb" (gb, mb, kb or plain bytes); -1 or an unreadable value means no limit.
     */
    public void setRequestDownloadQuota(String requestDownloadQuota) {
        this.requestDownloadQuotaLimit = parseQuota(requestDownloadQuota);
    }

    /**
     * Quota for the whole SOS store, in the same form as the request quota.
     */
    public void setProviderDownloadQuota(String providerDownloadQuota) {
        this.providerDownloadQuotaLimit = parseQuota(providerDownloadQuota);
    }

    private static long parseQuota(String quota) {
        Matcher matcher = Pattern.compile("^\\s*(-?[0-9.]+)\\s*(gb|mb|kb)?\\s*$", Pattern.CASE_INSENSITIVE).matcher(quota);
        if (!matcher.find()) {
            _logger.warn("Unreadable quota [" + quota + "]; expected <number>(gb|mb|kb). No limit is applied.");
            return -1;
        }
        double value = Double.parseDouble(matcher.group(1));
        String unit = matcher.group(2) == null ? "" : matcher.group(2).toLowerCase();
        double factor = unit.equals("gb") ? 1024 * 1024 * 1024 : unit.equals("mb") ? 1024 * 1024 : unit.equals("kb") ? 1024 : 1;
        return value < 0 ? -1 : Math.round(value * factor);
    }
}
