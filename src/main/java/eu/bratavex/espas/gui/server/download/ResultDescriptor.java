/*
 * Holds one search result: a URL plus an optional date, time range, resolution, provider, user,
 * observation ids, suffix and job id, all mutable through setters. toString renders the URL with a
 * query string of the set fields. getRequestId derives a "ReqK" key by hashing only the URL and
 * the date, range and resolution fields.
 */
package eu.bratavex.espas.gui.server.download;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * The result descriptor represents one search result.
 *
 */
public class ResultDescriptor {

    private String url;
    private String filenameSuffix;
    private Date fromDate;
    private Date toDate;
    /**
     * Null means no resolution. Because the main constructor takes an int, the shorter
     * constructors that pass -1 leave it at -1, and toString and getRequestId then print it.
     */
    private Integer resolution;
    /**
     * The main constructor does not set this; only the two-argument constructor and setDate fill
     * it.
     */
    private Date date;
    private String provider;
    private String userId;
    private String resultId;
    /**
     * Stored as given by the constructor, so it may be null; setObservationIds turns null into an
     * empty list.
     */
    private Collection<String> observationIds;
    /**
     * Set only through setDownloadJobId.
     */
    private String downloadJobId;

    public ResultDescriptor(String url) {
        this(url, null, null, null, null, null,null , -1, null);
        // Resets the -1 passed on, so a descriptor holding only a URL prints as the bare URL.
        this.resolution = null;
    }

    public ResultDescriptor(String url, Date date) {
        this(url, null, null, null, null, null,null, -1, null);
        // resolution stays -1 here, so toString gives "url?date=...&resolution=-1".
        this.date = date;
    }

    public ResultDescriptor(String url, Date fromDate, Date toDate) {
        this(url, fromDate, toDate, null, null, null,null, -1, null);
    }

    public ResultDescriptor(String url, Date fromDate, Date toDate, String provider, int resolution) {
        this(url, fromDate, toDate, provider, null, null, null,resolution, null);
    }

    /**
     *
     * @param url
     * @param fromDate
     * @param toDate
     * @param provider
     * @param userId
     * @param observationIds
     * @param resultId
     * @param resolution
     * @param filenameSuffix
     */
    public ResultDescriptor(String url, Date fromDate, Date toDate, String provider, String userId, Collection<String> observationIds,String resultId, int resolution, String filenameSuffix) {
        // Assigns every field except date and downloadJobId.
        this.url = url;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.resolution = resolution;
        this.provider = provider;
        this.userId = userId;
        this.observationIds = observationIds;
        this.filenameSuffix = filenameSuffix;
        this.resultId = resultId;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the fromDate
     */
    public Date getFromDate() {
        return this.fromDate;
    }

    /**
     * @param fromDate the fromDate to set
     */
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * @return the toDate
     */
    public Date getToDate() {
        return this.toDate;
    }

    /**
     * @param toDate the toDate to set
     */
    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * @return the resolution
     */
    public Integer getResolution() {
        return this.resolution;
    }

    /**
     * @param resolution the resolution to set
     */
    public void setResolution(Integer resolution) {
        this.resolution = resolution;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Collection<String> getObservationIds() {
        return observationIds;
    }

    public void setObservationIds(Collection<String> observationIds) {
        if (observationIds == null) {
            this.observationIds = new LinkedList<String>();
        } else {
            this.observationIds = observationIds;
        }
    }

    public String getFilenameSuffix() {
        return this.filenameSuffix;
    }

    public void setFilenameSuffix(String filenameSuffix) {
        this.filenameSuffix = filenameSuffix;
    }

    @Override
    public String toString() {
        // A query part is added when date, fromDate, toDate, resolution, a non-empty provider or a
        // non-null userId is set; observationIds alone do not trigger it. Every part ends with "&"
        // or ",", and the final substring drops that last character. For example, url "u" with
        // resolution 5 and provider "P" gives "u?resolution=5&provider=P". An empty userId alone
        // adds "?", which is then removed.
        String outcome = this.url;
        if ((date != null)
                || (fromDate != null)
                || (toDate != null)
                || (resolution != null)
                || ((provider != null) && (!provider.isEmpty()))
                || (userId != null)) {
            outcome = outcome + "?";
            if (date != null) {
                outcome = outcome + "date=" + date.toString() + "&";
            }
            if (fromDate != null) {
                outcome = outcome + "fromDate=" + fromDate.toString() + "&";
            }
            if (toDate != null) {
                outcome = outcome + "toDate=" + toDate.toString() + "&";
            }
            if (resolution != null) {
                outcome = outcome + "resolution=" + resolution.toString() + "&";
            }
            if ((provider != null) && (!provider.isEmpty())) {
                outcome = outcome + "provider=" + provider + "&";
            }
            if ((userId != null) && (!userId.isEmpty())) {
                outcome = outcome + "userId=" + userId + "&";
            }
            if ((observationIds != null) && !observationIds.isEmpty()) {
                outcome = outcome + "observations=";
                for (String observationId : observationIds) {
                    outcome = outcome + observationId + ",";
                }
            }
            outcome = outcome.substring(0, outcome.length() - 1);
        }
        return outcome;
    }

    /**
     * Returns a well-formed hash code to identify this request in the data
     * provider queue. Returned request identifier will always conform to the
     * following convention ReqK<HashCode>
     * <p>
     * @param descriptor
     * @return
     */
    public static String getRequestId(ResultDescriptor descriptor) {

        // The id depends only on url, date, fromDate, toDate and resolution, so descriptors
        // differing only in provider, user or observations share it. Dates use GMT but the default
        // locale's date-time style, so the same descriptor can give different ids under different
        // locales. hashCode may be negative, giving ids such as "ReqK-1234".
        String descRepresentation = descriptor.url;
        DateFormat dateTimeFormater = DateFormat.getDateTimeInstance();
        dateTimeFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
        if ((descriptor.date != null)
                || (descriptor.fromDate != null)
                || (descriptor.toDate != null)
                || (descriptor.resolution != null)) {
            descRepresentation = descRepresentation + "?";
            if (descriptor.date != null) {
                descRepresentation = descRepresentation + "date=" + dateTimeFormater.format(descriptor.date) + "&";
            }
            if (descriptor.fromDate != null) {
                descRepresentation = descRepresentation + "fromDate=" + dateTimeFormater.format(descriptor.fromDate) + "&";
            }
            if (descriptor.toDate != null) {
                descRepresentation = descRepresentation + "toDate=" + dateTimeFormater.format(descriptor.toDate) + "&";
            }
            if (descriptor.resolution != null) {
                descRepresentation = descRepresentation + "resolution=" + descriptor.resolution.toString() + "&";
            }
            // Drops the trailing "&".
            descRepresentation = descRepresentation.substring(0, descRepresentation.length() - 1);
        }
        return "ReqK" + descRepresentation.hashCode();
    }

    /**
     * @return the downloadJobId
     */
    public String getDownloadJobId() {
        return downloadJobId;
    }

    /**
     * @param downloadJobId the downloadJobId to set
     */
    public void setDownloadJobId(String downloadJobId) {
        this.downloadJobId = downloadJobId;
    }

    /**
     * @param resultId the resultId to set
     */
    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    /**
     * @return the resultId
     */
    public String getResultId() {
        return resultId;
    }
}
