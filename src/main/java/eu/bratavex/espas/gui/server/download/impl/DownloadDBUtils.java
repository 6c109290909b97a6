/*
 * Stores and reads the state of download jobs in a relational database: one download.downloadjob
 * row per job, one download.providerjob row per data provider serving that job, and one
 * download.request row per requested item under each provider. Every data method takes a
 * connection for the injected DataSource through Spring's DataSourceUtils and runs one prepared
 * statement built from the SQL text held in the string fields. It then copies the rows into
 * arrays, collections or shared DTOs, closes the statement and releases the connection. SQL
 * failures are logged and swallowed, so callers get a default result such as null, an empty
 * collection or a placeholder record instead of an exception. The insert methods write job,
 * provider and request rows; the update, cancel and expiry methods change their status columns;
 * the report methods read them back. The data methods are synchronized on the instance, and
 * setDownlodDBSource must run before any of them.
 */
package eu.bratavex.espas.gui.server.download.impl;

import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.DownloadStatus.Status;
import eu.bratavex.espas.gui.shared.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * When the instance is called through a Spring transactional proxy, public methods run in a
 * read-write transaction. DataSourceUtils.getConnection then returns the connection bound to that
 * transaction, and releaseConnection leaves that connection open so the transaction can commit it.
 */
@Transactional(readOnly = false)
public class DownloadDBUtils {

    /** The class logger. */
    private static final Logger _logger = Logger.getLogger(DownloadDBUtils.class);
    /**
     * The only source of connections; every method passes it to DataSourceUtils both when taking a
     * connection and when releasing one, so Spring can tell transaction-bound connections from
     * ones to close.
     */
    private DataSource downlodDBSource;
    // DELETE JOB
    private String removeDownloadJobQ = "delete from download.downloadjob where jobid=? and userid=?";
    // GET JOB REQUEST STATUS
    private String getJodProvidersQ = "select providerid, downloadurl from download.providerjob where jobid=? and providerid like ?";

    /**
     * Yields one row per provider of a job. providerjob is joined to public.dataprovider on
     * providerid = namespace, so a provider row with no matching dataprovider is left out. Each
     * left-joined subquery counts this job's requests for that provider, in total or for one
     * status, and COALESCE turns a missing group into 0. For example, 3 requests with 2 COMPLETED
     * and 1 PENDING give total 3, completed 2, failed 0, pending 1. Requests in any other status
     * count only in total. The namespace is the last column.
     */
    private String getJobProviderDetailsQ = "select public.dataprovider.name, status, jobstatusreport, lastupdateon, expirationdate, downloadurl, "
            + "COALESCE(total._count,0) as total, "
            + "COALESCE(completed._count,0) as completed, "
            + "COALESCE(failed._count,0) as failed, "
            + "COALESCE(pending._count,0) as pending, download.providerjob.providerid "
            + "from public.dataprovider, download.providerjob "
            + "left join (select count(requestid) as _count, "
            + "jobid, providerid from download.request "
            + "group by jobid, providerid) as total on (total.providerid= download.providerjob.providerid and total.jobid=download.providerjob.jobid) "
            + "left join (select count(requestid) as _count, jobid, providerid "
            + "from download.request "
            + "where status='COMPLETED' "
            + "group by jobid, providerid) as completed on (completed.providerid= download.providerjob.providerid and completed.jobid=download.providerjob.jobid) "
            + "left join (select count(requestid) as _count, jobid, providerid "
            + "from download.request "
            + "where status='FAILED' "
            + "group by jobid, providerid) as failed on (failed.providerid = download.providerjob.providerid and failed.jobid=download.providerjob.jobid) "
            + "left join (select count(requestid) as _count, jobid, providerid "
            + "from download.request "
            + "where status='PENDING'"
            + "group by jobid, providerid) as pending on (pending.providerid= download.providerjob.providerid and pending.jobid=download.providerjob.jobid) "
            + "where download.providerjob.jobid=? and download.providerjob.providerid=public.dataprovider.namespace";

    /**
     * Because userid is part of the filter, a job owned by another user reads exactly like a
     * missing job.
     */
    private String getJodDetailsQ = "select status, statusreport, creationdate, espasexpirationdate from download.downloadjob where jobid=? and userid=?";
    /**
     * Used by getJobReport when it is given no user, so any owner's job matches.
     */
    private String getJodDetailsNoUserQ = "select status, statusreport, creationdate, espasexpirationdate from download.downloadjob where jobid=?";
    /**
     * Counts the same way as getJobProviderDetailsQ, but matches one provider exactly and has no
     * trailing namespace column, so a row carries ten columns.
     */
    private String getProviderDetailsQ = "select public.dataprovider.name, status, jobstatusreport, lastupdateon, expirationdate, downloadurl, "
            + "COALESCE(total._count,0) as total, "
            + "COALESCE(completed._count,0) as completed, "
            + "COALESCE(failed._count,0) as failed, "
            + "COALESCE(pending._count,0) as pending "
            + "from public.dataprovider, download.providerjob "
            + "left join (select count(requestid) as _count, "
            + "jobid, providerid from download.request "
            + "group by jobid, providerid) as total on (total.providerid= download.providerjob.providerid and total.jobid=download.providerjob.jobid) "
            + "left join (select count(requestid) as _count, jobid, providerid "
            + "from download.request "
            + "where status='COMPLETED' "
            + "group by jobid, providerid) as completed on (completed.providerid= download.providerjob.providerid and completed.jobid=download.providerjob.jobid) "
            + "left join (select count(requestid) as _count, jobid, providerid "
            + "from download.request "
            + "where status='FAILED' "
            + "group by jobid, providerid) as failed on (failed.providerid = download.providerjob.providerid and failed.jobid=download.providerjob.jobid) "
            + "left join (select count(requestid) as _count, jobid, providerid "
            + "from download.request "
            + "where status='PENDING'"
            + "group by jobid, providerid) as pending on (pending.providerid= download.providerjob.providerid and pending.jobid=download.providerjob.jobid) "
            + "where download.providerjob.jobid=? and download.providerjob.providerid=? and download.providerjob.providerid=public.dataprovider.namespace";
    /**
     * Each request is joined through public.result and result_onlineresource to
     * public.onlineresource. A request whose result has several online resources therefore appears
     * once per resource, and one with none does not appear. The providerid is fixed by the filter,
     * so in effect rows are ordered by request status.
     */
    private String getProviderRequestDetailsQ = "select download.request.status, public.onlineresource.name,download.request.statusreport, public.onlineresource.description "
            + "from download.request, public.result  join public.result_onlineresource on (public.result.id= public.result_onlineresource.result) "
            + "join public.onlineresource on (public.result_onlineresource.onlineresource=public.onlineresource.id) "
            + "where download.request.resultid=public.result.id and download.request.jobid=? and download.request.providerid=? order by download.request.providerid, download.request.status";
    /**
     * The column order here sets the order of the entries that getJobRequests builds for each row.
     */
    private String getJobRequestsQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, resultid, providerid from download.request where jobid=?";
    // UPDATE PROVIDER STATUS
    private String setProviderStatusQ = "update download.providerjob set status=?, jobstatusreport=?, lastupdateon=? where providerid like ? and jobid=?";
    // UPDATE PROVIDER DOWNLOAD REQUEST STATUS
    private String setProviderRequestStatusQ = "update download.request set status=?,statusreport=? where providerid like ? and jobid=? and requestid like ?";
    // GET PROVIDER ID
    private String getProviderId4URLQ = "select namespace from public.dataprovider where url=?";
    /**
     * Follows result, then result_observation, then observation, then identifier. A result tied to
     * several observations yields several rows, and getProviderId4Result keeps only the first.
     */
    private String getProviderId4ResultQ = "select identifier.provider from identifier, observation, views.result_observation "
            + "where identifier.espasid=observation.id and observation.id=views.result_observation.observation and views.result_observation.result=?";
    // CANCEL JOB
    private String updateJobStatus = "update download.downloadjob set status=?, statusreport=? where jobid=?";
    /**
     * Has no provider filter, so every provider row of the job gets the same status and report.
     */
    private String updateProviderJobStatus = "update download.providerjob set status=?, jobstatusreport=? where jobid=?";
    /**
     * Changes only the status of the job's requests; their statusreport keeps its old value.
     */
    private String updateProviderRequestStatus = "update download.request set status=? where jobid=?";
    // INSERT JOB
    private String insertJob = "INSERT INTO download.downloadjob (jobid, jobdigest, userid, status, creationdate, statusreport, espasexpirationdate, _dnet_resource_identifier_, requestedobservations)"
            + " select ?,?,?,?,?,?,?,?,array ( select observationcollection from views.observation_observationcollection where observation in (-oList-))";
    /**
     * Run by insertProviderJob. The six values are bound in column order, the last one being the
     * job-and-provider resource identifier. Unlike the request insert, it has no NOT EXISTS guard.
     */
    private String insertProviderRequest = "INSERT INTO download.providerjob (jobid, status, lastupdateon, jobstatusreport, providerid, _dnet_resource_identifier_)"
            + " values(?,?,?,?,?,?)";
    // use that to avoid exceptions thrown while inserting the same item twice
    // (requestid, jobid, providerid)
    private String insertJobRequest = "INSERT INTO download.request (requestid, jobid, url, fromdate, todate, exactdate, status, statusreport, resultid, filenamesuffix, resolution, providerid, _dnet_resource_identifier_)"
            + " select  ?,?,?,?,?,?,?,?,?,?,?,?,? where not exists (select requestid, jobid, providerid from download.request where requestid=? and jobid=? and providerid=?)";
    // SUBMIT QUERY
    private String isJobSubmittedQuery = "select status from download.downloadjob where jobid=?";

    /**
     * Rows come in ascending creation order, so the first one is the earliest COMPLETED job with
     * the given digest. LIKE with a literal that has no wildcards compares like equality.
     */
    private String previousCompletedJobQ = "select jobId from download.downloadjob where jobdigest=? and userid=? and status like 'COMPLETED' order by creationdate";

    /**
     * The -jobId- marker is replaced in the text before the statement is prepared, because the
     * function takes the id as a quoted literal rather than as a bound parameter.
     */
    private String consolidateJobStatusQ = "select espas_consolidatejob_status('-jobId-')";

    /**
     * The owner is found by matching espasuser.email against downloadjob.userid, so userid holds
     * the owner's email.
     */
    private String getDownloadRequestUserQ = "select espasuser.email, espasuser.name from espasuser, download.downloadjob where espasuser.email = download.downloadjob.userid and download.downloadjob.jobid=?";

    /**
     * Sets the flag that getUnnotifiedUpdatedJobsQ reads back.
     */
    private String setDownloadJobNotificationQ = "update download.downloadjob set emailnotified=? where jobid=?";

    /**
     * Matches only COMPLETED or FAILED jobs that are not yet notified; CANCELED, EXPIRED or
     * running jobs never appear here, whatever their flag.
     */
    private String getUnnotifiedUpdatedJobsQ = "select jobid, espasexpirationdate, statusreport, status from download.downloadjob where emailnotified='FALSE' and (status='COMPLETED' OR status='FAILED')";

    /**
     * Reads the separate downloadrequests table, not the download schema, and only rows whose type
     * is 'file'.
     */
    private String getDownloadRequestDetailsQ = "select  name, date from downloadrequests where type='file' and requestid=?";

    /**
     * The cleanup itself runs inside the database function; this class only triggers it.
     */
    private String cleanupExpiredProviderRequestsQ = "select download.espas_cleanup_expired_provider()";

    /**
     * Compares against the database clock via now(). Rows with a NULL expiration date are never
     * matched, because a comparison with NULL is not true. Jobs already EXPIRED, COMPLETED or
     * CANCELED are overwritten as well.
     */
    private String markedExpiredJobRequestsQ = "update download.downloadjob set status='EXPIRED', statusreport='Download request has expired'  where espasexpirationdate<now()";

    private void init() throws SQLException {
    } // end init

    /**
     * Commits whatever connection DataSourceUtils hands back for this thread, which is the
     * transaction-bound one when a Spring transaction is active. The connection is not released
     * here.
     */
    public void commitTransaction() throws SQLException {
        Connection downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
        downloadDBConnection.commit();
    }// end commitTransaction

    /**
     * Rolls back the connection DataSourceUtils returns for this thread, with the same connection
     * choice as commitTransaction.
     */
    public void rollBackTransaction() throws SQLException {
        Connection downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
        downloadDBConnection.rollback();
    }// end rollbackTransaction

    /**
     * Returns all the requests created for a specified job to a client
     * 
     * @param jobId
     * @return
     */
    public synchronized Collection<Object[]> getJobRequests(String jobId) {
        // Rows are appended in the order the query returns them. On any failure the list comes
        // back holding the rows read up to that point, possibly none.
        Collection<Object[]> results = new LinkedList<Object[]>();
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        ResultSet providerDetailsRS = null;
        try {
            // The inner handler logs the error and closes whatever was opened. The outer catch
            // swallows anything thrown while doing so, including a failing close, so this method
            // never throws.
            try {
                // DataSourceUtils returns the connection bound to the current Spring transaction
                // if one exists, and otherwise a new one from the DataSource.
                downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
                prStatement = downloadDBConnection.prepareStatement(getJobRequestsQ);
                prStatement.clearParameters();
                // set the identifier of the job whose details we want to
                // observe
                prStatement.setString(1, jobId);
                // retrieve request details
                providerDetailsRS = prStatement.executeQuery();
                // Each entry is {url, fromdate, todate, exactdate, filenamesuffix, resolution,
                // resultid, providerid}. The three dates become java.util.Date, or null when the
                // column is null, and resolution is read as a String.
                while (providerDetailsRS.next()) {
                    results.add(new Object[] { providerDetailsRS.getString(1),
                            providerDetailsRS.getTimestamp(2) != null ? new Date(providerDetailsRS.getTimestamp(2).getTime()) : null,
                            providerDetailsRS.getTimestamp(3) != null ? new Date(providerDetailsRS.getTimestamp(3).getTime()) : null,
                            providerDetailsRS.getTimestamp(4) != null ? new Date(providerDetailsRS.getTimestamp(4).getTime()) : null, providerDetailsRS.getString(5), providerDetailsRS.getString(6),
                            providerDetailsRS.getString(7), providerDetailsRS.getString(8) });
                }
                providerDetailsRS.close();
                prStatement.close();
                // releaseConnection closes the connection only when no transaction holds it, so
                // this step is needed on the success path to avoid keeping a pooled connection per
                // call.
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            } catch (Exception ex) {
                // The log message is null, so only the exception text identifies which query
                // failed.
                _logger.error(null, ex);
                if (providerDetailsRS != null) {
                    providerDetailsRS.close();
                }
                if (prStatement != null) {
                    prStatement.close();
                }
                if (downloadDBConnection != null) {
                    DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
                }
            }
        } catch (Throwable e) {
            // DO NOTHING
        }
        return results;
    }// end getJobRequests

    /**
     * Stores a download request in the db for a job
     * 
     * @param requestid
     * @param providerid
     * @param jobid
     * @param url
     * @param fromdate
     * @param todate
     * @param exactdate
     * @param status
     * @param statusreport
     * @param resultid
     * @param filenamesuffix
     * @param resolution
     */
    public synchronized void insertProviderRequest(String requestid, String providerid, Long jobid, String url, Date fromdate, Date todate, Date exactdate, String status, String statusreport,
            String resultid, String filenamesuffix, int resolution) {
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        // The insert selects its values only when no row with the same requestid, jobid and
        // providerid exists. A repeat call therefore leaves the earlier row's status, dates and
        // report unchanged, and this method cannot be used to update a request.
        try {
            // Get connection to the db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(insertJobRequest);
            prStatement.clearParameters();
            prStatement.setString(1, requestid);
            // The job id is stored as text. A null jobid throws NullPointerException here, and the
            // broad catch below logs it like a database error.
            prStatement.setString(2, jobid.toString());
            prStatement.setString(3, url);
            prStatement.setTimestamp(4, fromdate != null ? new Timestamp(fromdate.getTime()) : null);
            prStatement.setTimestamp(5, todate != null ? new Timestamp(todate.getTime()) : null);
            prStatement.setTimestamp(6, exactdate != null ? new Timestamp(exactdate.getTime()) : null);
            prStatement.setString(7, status);
            prStatement.setString(8, statusreport != null ? statusreport : null);
            prStatement.setString(9, resultid);
            prStatement.setString(10, filenamesuffix);
            // Resolution is a primitive int, so it is always bound and never stored as NULL.
            prStatement.setInt(11, resolution);
            prStatement.setString(12, providerid);
            // The resource identifier joins the job, provider and request ids with underscores:
            // job 42, provider "P1" and request "r7" give "42_P1_r7".
            prStatement.setString(13, jobid.toString() + "_" + providerid + "_" + requestid);
            // Filtering
            prStatement.setString(14, requestid);
            // Parameters 14 to 16 repeat requestid, jobid and providerid for the NOT EXISTS check,
            // so they must stay in step with parameters 1, 2 and 12.
            prStatement.setString(15, jobid.toString());
            prStatement.setString(16, providerid);
            // The update count is not checked, so a skipped duplicate and a fresh insert look the
            // same to the caller.
            prStatement.execute();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (Exception ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            // The failure is logged with its cause and not rethrown, so the caller cannot tell
            // that the request row is missing.
            _logger.error("Exception while inserting result download request in db", ex);
        }
    }// end insertProviderRequest

    /**
     * Insert a new request providerid with a given status for job jobid
     * 
     * @param providerid
     * @param jobid
     * @param status
     * @param lastupdateon
     * @param jobstatusreport
     */
    public synchronized void insertProviderJob(String providerid, Long jobid, String status, Date lastupdateon, String jobstatusreport) {
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        // There is no duplicate guard, so whether a second row for the same job and provider is
        // accepted depends only on the table's constraints; a rejection is logged, not thrown.
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(insertProviderRequest);
            prStatement.clearParameters();
            prStatement.setString(1, jobid.toString());
            prStatement.setString(2, status);
            prStatement.setTimestamp(3, lastupdateon != null ? new Timestamp(lastupdateon.getTime()) : null);
            prStatement.setString(4, jobstatusreport);
            prStatement.setString(5, providerid);
            // For job 42 and provider "P1" the identifier is "42_P1", the same prefix that
            // insertProviderRequest puts before the request id for that provider's requests.
            prStatement.setString(6, jobid.toString() + "_" + providerid);
            prStatement.execute();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            // Only SQLException is caught in this method, so the NullPointerException from a null
            // jobid reaches the caller.
            _logger.error("Exception while inserting provider download request in db.", ex);
        }
    }// end insertProviderJob

    /**
     * Insert a download job in the database with the given status
     * 
     * @param jobid
     * @param jobdigest
     * @param observationIds
     * @param userid
     * @param status
     * @param creationdate
     * @param statusreport
     * @param espasexpirationdate
     */
    public synchronized void insertJob(Long jobid, int jobdigest, Collection<String> observationIds, String userid, String status, Date creationdate, String statusreport, Date espasexpirationdate) {
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            // Builds the comma-separated list of quoted ids that replaces the -oList- marker,
            // because a single JDBC parameter cannot stand for a list of any length. Ids a and b
            // become 'a','b'. An empty collection leaves the IN clause with no items.
            String oList = "";
            for (String ob : observationIds) {
                // quotes are doubled so that an id cannot end the SQL literal
                oList += ((oList.isEmpty()) ? "" : ",") + "'" + String.valueOf(ob).replace("'", "''") + "'";
            }// end for
            // replace returns a new string, so the field keeps its marker for the next call. The
            // database fills requestedobservations from the observation collections of the listed
            // observations.
            prStatement = downloadDBConnection.prepareStatement(insertJob.replace("-oList-", oList));
            prStatement.clearParameters();
            prStatement.setString(1, jobid.toString());
            // The digest is stored as an int, and getPreviousSubmittedJob later finds earlier
            // completed jobs by this value.
            prStatement.setInt(2, jobdigest);
            prStatement.setString(3, userid);
            prStatement.setString(4, status);
            prStatement.setTimestamp(5, creationdate != null ? new Timestamp(creationdate.getTime()) : null);
            prStatement.setString(6, statusreport);
            prStatement.setTimestamp(7, espasexpirationdate != null ? new Timestamp(espasexpirationdate.getTime()) : null);
            // The job id doubles as the row's resource identifier.
            prStatement.setString(8, jobid.toString());
            prStatement.execute();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            // The failure is logged and not rethrown, so later provider and request inserts for
            // this job can run against a job row that was never written.
            _logger.error("Exception while inserting download job in db.", ex);
        }
    }// end insertJob

    /**
     * Updates the status of a specified job
     * 
     * @param status
     * @param statusReport
     * @param jobId
     */
    public synchronized void updateJobStatus(String status, String statusReport, Long jobId) {
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        // Sets status and statusreport whatever the job's owner or current status. An unknown job
        // id updates nothing and no error is reported.
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(updateJobStatus);
            prStatement.clearParameters();
            prStatement.setString(1, status);
            prStatement.setString(2, statusReport);
            prStatement.setString(3, jobId.toString());
            prStatement.executeUpdate();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Unable to update download job status in db.", ex);
        }
    }// end updateJobStatus

    /**
     * Retrieve the unique provider identifier from the provider's url
     * 
     * @param providerUrl
     * @return
     */
    public synchronized String getProviderId4URL(String providerUrl) {
        // Stays null when no dataprovider has exactly this url or when the query fails. If several
        // providers share the url, the first row returned wins.
        String result = null;
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        ResultSet providerDetailsRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getProviderId4URLQ);
            prStatement.clearParameters();
            prStatement.setString(1, providerUrl);
            providerDetailsRS = prStatement.executeQuery();
            // Only the first row is read; any further rows are ignored.
            if (providerDetailsRS.next()) {
                result = providerDetailsRS.getString(1);
            }
            providerDetailsRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (providerDetailsRS != null) {
                try {
                    providerDetailsRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to retrieve provider's url from db.", ex);
        }
        // return result
        return result;
    }// end getProviderId4URL

    /**
     * Retrieve the unique provider identifier for a result
     * 
     * @param resultId
     * @return
     */
    public synchronized String getProviderId4Result(String resultId) {
        // Stays null when the result has no linked observation with an identifier, or when the
        // query fails.
        String result = null;
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        ResultSet providerDetailsRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getProviderId4ResultQ);
            prStatement.clearParameters();
            prStatement.setString(1, resultId);
            providerDetailsRS = prStatement.executeQuery();
            // With several matching observations, which provider comes first depends on the
            // database's row order, since the query has no ORDER BY.
            if (providerDetailsRS.next()) {
                result = providerDetailsRS.getString(1);
            }
            providerDetailsRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (providerDetailsRS != null) {
                try {
                    providerDetailsRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to retrieve provider's url from resultid in db.", ex);
        }
        // return result
        return result;
    }// end getProviderId4Result

    /**
     * Retrieve a job status record for a specified job id, restricted to the given user if one is given. Returns
     * {UNDEFINED, explanation message, null, null} if the record does not exist. Return format {STATUS,
     * STATUSREPORT,CREATIONDATE,EXPIRATIONDATE}
     * 
     * @param jobId
     * @param userId
     * @return
     */
    public synchronized String[] getJobReport(Long jobId, String userId) {
        // Placeholder returned when no row matches or the query fails. Its null creation date at
        // index 2 is the value cancelJob tests to decide that the job was not found.
        String result[] = {
                Status.UNDEFINED.name(),
                "Either this download request has been removed or an exception occured while trying to retrieve it from the database.",
                null, null };
        // Get connection to db
        Connection downloadDBConnection = null;
        // prepared statements checking for user job record - any job record
        PreparedStatement prStatement = null;
        // Both statements are prepared up front, so the same close calls serve whichever branch
        // ran.
        PreparedStatement getJobDetailsNoUserStm = null;
        ResultSet jobDetailsRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getJodDetailsQ);
            getJobDetailsNoUserStm = downloadDBConnection.prepareStatement(getJodDetailsNoUserQ);
            // A non-null userId restricts the lookup to that user's job; null finds the job for
            // any owner.
            if (userId != null) {
                // prepare statement to check record for user and request id
                prStatement.clearParameters();
                // set the identifier of the job whose details we want to
                // observe
                prStatement.setString(1, jobId.toString());
                // set the user who owns the job
                prStatement.setString(2, userId);
                // retrieve job details
                jobDetailsRS = prStatement.executeQuery();

            } else {
                // no user given, searching for the job only
                getJobDetailsNoUserStm.clearParameters();
                getJobDetailsNoUserStm.setString(1, jobId.toString());
                jobDetailsRS = getJobDetailsNoUserStm.executeQuery();

            }
            // Only the first matching row is read. Dates come back as epoch milliseconds in
            // decimal text, so a time one second after the epoch reads "1000", and a null date
            // becomes "" rather than null. The status and report can still be null if the columns
            // are.
            if (jobDetailsRS.next()) {
                result = new String[] { jobDetailsRS.getString(1), jobDetailsRS.getString(2),
                        jobDetailsRS.getTimestamp(3) != null ? jobDetailsRS.getTimestamp(3).getTime() + "" : "",
                        jobDetailsRS.getTimestamp(4) != null ? jobDetailsRS.getTimestamp(4).getTime() + "" : "" };
            }
            jobDetailsRS.close();
            prStatement.close();
            getJobDetailsNoUserStm.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (jobDetailsRS != null) {
                try {
                    jobDetailsRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (getJobDetailsNoUserStm != null) {
                try {
                    getJobDetailsNoUserStm.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            // Both ids go into the message, so a failure can be traced to the lookup that was
            // asked for.
            _logger.error("Failed to retrieve job status from db for job:" + jobId + " and user :" + userId, ex);
        }
        return result;
    }// end getJobReport

    /**
     * Retrieve all the providerreports for a job
     * 
     * @param jobId
     * @param userId
     * @return
     */
    public synchronized Collection<Object[]> getJobProvidersReport(Long jobId, String userId) {
        // return list containing records
        // provider name - status - status report - last updated - expires on -
        // provider download url - total requests - completed requests - failed
        // requests - pending requests - provider namespace
        Collection<Object[]> response = new LinkedList<Object[]>();
        // Get connection to db
        Connection downloadDBConnection = null;
        // The userId argument appears only in the log message. The query selects by job alone, so
        // ownership is not checked here.
        PreparedStatement prStatement = null;
        ResultSet detailsRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getJobProviderDetailsQ);
            prStatement.clearParameters();
            // set the identifier of the job whose details we want to observe
            prStatement.setString(1, jobId.toString());
            // retrieve providers details
            detailsRS = prStatement.executeQuery();
            // Each row becomes an 11-entry Object[] in the column order of getJobProviderDetailsQ.
            // The two dates are java.util.Date or null, the four counts are Integers from getInt,
            // and the provider namespace comes last.
            while (detailsRS.next()) {
                response.add(new Object[] {
                        detailsRS.getString(1),
                        detailsRS.getString(2),
                        detailsRS.getString(3),
                        detailsRS.getTimestamp(4) != null ? new Date(detailsRS.getTimestamp(4).getTime()) : null,
                        detailsRS.getTimestamp(5) != null ? new Date(detailsRS.getTimestamp(5).getTime()) : null,
                        detailsRS.getString(6),
                        detailsRS.getInt(7),
                        detailsRS.getInt(8),
                        detailsRS.getInt(9),
                        detailsRS.getInt(10), detailsRS.getString(11) });
            }// end while
            // close open connections
            detailsRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);

        } catch (SQLException ex) {
            if (detailsRS != null) {
                try {
                    detailsRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to retrieve provider status report for job:" + jobId + " and user :" + userId, ex);
        }
        // An empty collection means the job has no provider rows with a known dataprovider, or the
        // query failed.
        return response;
    } // end getJobProvidersReport

    /**
     * Retrieve the providers assigned to a job that match a provider pattern
     * 
     * @param jobId
     * @param providerId
     * @return
     */
    public synchronized Collection<String> getJobProviders(Long jobId, String providerId) {
        // The provider argument is a LIKE pattern, so "%" returns every provider id of the job and
        // "P%" those starting with P. Only the providerid column is kept.
        List<String> results = new LinkedList<String>();
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        ResultSet jobProvidersRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getJodProvidersQ);
            prStatement.clearParameters();

            // The job id is compared as text, matching how the insert methods store it.
            prStatement.setString(1, jobId.toString());
            // set the provider for which we want to retrieve
            // providerjob details
            prStatement.setString(2, providerId);
            // retrieve providers
            jobProvidersRS = prStatement.executeQuery();
            while (jobProvidersRS.next()) {
                results.add(jobProvidersRS.getString(1));
            }
            jobProvidersRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (jobProvidersRS != null) {
                try {
                    jobProvidersRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to retrieve from the db providers assigned to job :" + jobId, ex);
        }
        return results;
    }// end getJobProviders

    /**
     * Retrieve the details of a provider for a job
     * 
     * @param jobId
     * @param provider
     * @return
     */
    public synchronized String[] getProviderDetails(Long jobId, String provider) {
        // -> providername , status , statusreport , lastupdateon, expirationdate
        // , downloadurl, total,completed,failed,pending
        String[] results = new String[5];
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        // When no row matches or the query fails, the caller gets the initial five-entry array of
        // nulls instead of the ten-entry record built below; the two cases can be told apart by
        // length.
        ResultSet providerDetailsRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getProviderDetailsQ);
            prStatement.clearParameters();
            // set the identifier of the job whose details we want to observe
            prStatement.setString(1, jobId.toString());
            // set the provider for which we want to retrieve
            // providerjob details
            prStatement.setString(2, provider);
            // retrieve providers details
            providerDetailsRS = prStatement.executeQuery();
            // Timestamps are rendered with Timestamp.toString, in yyyy-mm-dd hh:mm:ss.fffffffff
            // form, unlike the epoch milliseconds of getJobReport. Null dates become "", and the
            // four counts become decimal text, e.g. "3".
            if (providerDetailsRS.next()) {
                results = new String[] { providerDetailsRS.getString(1), providerDetailsRS.getString(2), providerDetailsRS.getString(3),
                        providerDetailsRS.getTimestamp(4) != null ? providerDetailsRS.getTimestamp(4).toString() : "",
                        providerDetailsRS.getTimestamp(5) != null ? providerDetailsRS.getTimestamp(5).toString() : "", providerDetailsRS.getString(6), providerDetailsRS.getInt(7) + "",
                        providerDetailsRS.getInt(8) + "", providerDetailsRS.getInt(9) + "", providerDetailsRS.getInt(10) + "" };
            }
            providerDetailsRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (providerDetailsRS != null) {
                try {
                    providerDetailsRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error(null, ex);
        }
        // return all results
        return results;
    }// end getProviderDetails

    /**
     * Retrieve all the requests for a job/providers combination
     * 
     * @param jobId
     * @param provider
     * @return
     */
    public synchronized Collection<String[]> getProviderRequestDetails(Long jobId, String provider) {
        // Each entry is {request status, online resource name, request status report, online
        // resource description}. An empty list means no requests, no linked online resources, or a
        // failed query.
        List<String[]> results = new LinkedList<String[]>();
        // Get connection to db
        Connection downloadDBConnection = null;
        // Prepared statements
        PreparedStatement prStatement = null;
        ResultSet requestDetailsRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getProviderRequestDetailsQ);
            prStatement.clearParameters();
            // set the identifier of the job whose details we want to observe
            prStatement.setString(1, jobId.toString());
            // set the provider for which we want to retrieve
            // request details
            prStatement.setString(2, provider);
            // retrieve request details
            requestDetailsRS = prStatement.executeQuery();
            // Rows arrive grouped by request status because of the query's ORDER BY, and that
            // order is kept in the list.
            while (requestDetailsRS.next()) {
                results.add(new String[] { requestDetailsRS.getString(1), requestDetailsRS.getString(2), requestDetailsRS.getString(3), requestDetailsRS.getString(4) });
            }
            requestDetailsRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {

            if (requestDetailsRS != null) {
                try {
                    requestDetailsRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }

            _logger.error(null, ex);
        }
        // return all results
        return results;
    }// end getProviderRequestDetails

    /**
     * Check if a job request already exists in the database
     * 
     * @param jobId
     * @return
     */
    public synchronized boolean containsJob(Long jobId) {
        // True only when a job row exists and its status is non-null; a row with a NULL status
        // counts as absent, as does a failed query.
        boolean result = false;
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        ResultSet containedJobRS = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(isJobSubmittedQuery);
            prStatement.clearParameters();
            prStatement.setString(1, jobId.toString());
            containedJobRS = prStatement.executeQuery();
            if (containedJobRS.next()) {
                if (containedJobRS.getString(1) != null) {
                    // if result set contains a record set that the job request
                    // already exists
                    result = true;
                }
            }
            containedJobRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (containedJobRS != null) {
                try {
                    containedJobRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error(null, ex);
        }
        return result;
    }// end containsJob

    /**
     * Delete a download job of the user from the database
     * 
     * @param jobId
     */
    public synchronized void deleteJob(Long jobId, String userId) {
        // Removes the downloadjob row only when it belongs to userId. For another user or an
        // unknown id nothing is deleted and nothing is reported. This statement itself does not
        // touch the job's provider or request rows.
        boolean result = false;
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(removeDownloadJobQ);
            prStatement.clearParameters();
            prStatement.setString(1, jobId.toString());
            prStatement.setString(2, userId);
            prStatement.execute();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error(null, ex);
        }
    }// end deleteJob

    /**
     * Update the status of a provider job
     * 
     * @param provider
     * @param jobId
     * @param status
     * @param lastUpdatedOn
     * @param statusReport
     */
    public synchronized void updateProviderJob(String provider, Long jobId, String status, Date lastUpdatedOn, String statusReport) {
        // The provider argument is a LIKE pattern, so a pattern such as "%" updates the status,
        // report and timestamp of several provider rows of the job at once. A null lastUpdatedOn
        // stores SQL NULL.
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(setProviderStatusQ);
            prStatement.clearParameters();
            prStatement.setString(1, status);
            prStatement.setString(2, statusReport);
            prStatement.setTimestamp(3, lastUpdatedOn != null ? new Timestamp(lastUpdatedOn.getTime()) : null);
            prStatement.setString(4, provider);
            prStatement.setString(5, jobId.toString());
            prStatement.execute();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error(null, ex);
        }
    }// end updateProviderJob

    /**
     * Update the status of a provider request
     * 
     * @param requestId
     * @param provider
     * @param jobId
     * @param status
     * @param statusReport
     */
    public synchronized void updateProviderRequest(String requestId, String provider, Long jobId, String status, String statusReport) {
        // Both provider and requestId are LIKE patterns. Provider "P1" with requestId "%" marks
        // every request of P1 in the job with the same status and report.
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        try {
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(setProviderRequestStatusQ);
            prStatement.clearParameters();
            prStatement.setString(1, status);
            prStatement.setString(2, statusReport);
            prStatement.setString(3, provider);
            prStatement.setString(4, jobId.toString());
            prStatement.setString(5, requestId);
            prStatement.execute();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error(null, ex);
        }
    }// end updateProviderRequest

    /**
     * Finds a COMPLETED job of this user whose stored jobdigest equals requestId, because
     * requestId is bound to the jobdigest placeholder. The rows are ordered by ascending creation
     * date and the loop stops after one row, so the earliest such job is returned, or null if
     * there is none or the query fails.
     */
    public synchronized Long getPreviousSubmittedJob(String userId, Long requestId) {
        Long previousSubmittedJob = null;
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        ResultSet previousJobRS = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(previousCompletedJobQ);
            prStatement.clearParameters();
            prStatement.setLong(1, requestId);
            prStatement.setString(2, userId);
            previousJobRS = prStatement.executeQuery();
            while (previousJobRS.next()) {
                // Job ids are stored as text, so they are parsed back into a Long here.
                previousSubmittedJob = Long.parseLong(previousJobRS.getString(1));
                break;
            }
            previousJobRS.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (previousJobRS != null) {
                try {
                    previousJobRS.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }

            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error(null, ex);
        }
        return previousSubmittedJob;
    }// end getPreviousSubmittedJob

    /**
     * Consolidate the status of a job request
     * 
     * @param jobId
     * @param userId
     */
    @Deprecated
    public synchronized void consolidateJobStatus(long jobId, String userId) {
        // Recomputes the job status inside the database through espas_consolidatejob_status,
        // unless the job's current status excludes it.
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            // The long id is spliced in as text: job 42 gives select
            // espas_consolidatejob_status('42'). A long renders only as digits and an optional
            // minus sign.
            String consolidateQuery = consolidateJobStatusQ.replaceAll("-jobId-", jobId + "");
            // The statement is prepared before the status check. getJobReport is then called while
            // this thread already holds the instance monitor, which Java's reentrant monitors
            // allow.
            prStatement = downloadDBConnection.prepareStatement(consolidateQuery);

            // get current job status
            Status currentJobStatus = Status.valueOf(getJobReport(jobId, userId)[0]);

            // jobs that are completed, failed, still submitting or canceled
            // are not consolidated
            switch (currentJobStatus) {
            case COMPLETED:
            case FAILED:
            case SUBMITTING:
            case CANCELED:
                _logger.debug("Status for Job [" + jobId + "] is " + currentJobStatus.name());
                break;
            // Any other status runs the function, including UNDEFINED, which getJobReport returns
            // when the job is missing, belongs to another user, or cannot be read.
            default:
                _logger.trace("About to execute Job update for [" + jobId + "]. Query is " + consolidateQuery);
                // The function's return value is not read; its effect is whatever it writes in the
                // database.
                prStatement.execute();

                break;
            }// end switch statement

            prStatement.close();

            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Exception while consolidating donwload job status", ex);
        }
    }// end consolidateJobStatus

    /**
     * Returns every COMPLETED or FAILED job whose emailnotified flag is false. A job keeps
     * appearing on each call until updateJobNotification sets its flag to true.
     */
    public synchronized Collection<DownloadStatus> getUpdatedUnnotifiedJobs() {
        Collection<DownloadStatus> updatedJobs = new LinkedList<DownloadStatus>();
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        ResultSet result = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getUnnotifiedUpdatedJobsQ);
            prStatement.clearParameters();
            result = prStatement.executeQuery();
            while (result.next()) {
                // The expiration is read with getDate, so only its date part reaches the DTO, and
                // a NULL status becomes UNDEFINED. A stored status that is not a Status constant
                // makes valueOf throw, and that exception is not an SQLException.
                DownloadStatus jStatus = new DownloadStatus(Long.parseLong(result.getString(1)), result.getDate(2), result.getString(3), result.getString(4) != null ? Status.valueOf(result.getString(4))
                        : Status.UNDEFINED);
                // The flag is set to false explicitly, because the query only returns rows in that
                // state.
                jStatus.setEmailNotified(false);
                updatedJobs.add(jStatus);
            }
            result.close();
            prStatement.close();

            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to retrieve unnotified completed or failed jobs ", ex);
        }
        return updatedJobs;
    }// end getUpdatedUnnotifiedJobs

    /**
     * Returns {name, date} from the first 'file' row of downloadrequests for this id, or null when
     * there is none or the query fails. The id is bound as decimal text.
     */
    public synchronized Object[] getDownloadRequestDetails(long requestId) {
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        ResultSet resultSet = null;
        Object[] downloadRequestDetails = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getDownloadRequestDetailsQ);
            prStatement.clearParameters();
            prStatement.setString(1, requestId + "");
            resultSet = prStatement.executeQuery();
            if (resultSet.next()) {
                // The date is copied into a java.util.Date from the timestamp's epoch
                // milliseconds.
                downloadRequestDetails = new Object[] { resultSet.getString(1), new Date(resultSet.getTimestamp(2).getTime()) };
            }
            resultSet.close();
            prStatement.close();

            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }

            _logger.error("failed to retrieve details for download job " + requestId, ex);
        }
        return downloadRequestDetails;
    }// end getDownloadRequestDetails

    /**
     * Returns the job owner's email and name. When nothing matches or the query fails, the User is
     * returned just as its constructor left it, with nothing set here.
     */
    public synchronized User getDownloadRequestUser(long requestId) {
        User user = new User();
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        ResultSet resultSet = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(getDownloadRequestUserQ);
            prStatement.clearParameters();
            prStatement.setString(1, requestId + "");
            resultSet = prStatement.executeQuery();

            // copy user details
            if (resultSet.next()) {
                user.setEmail(resultSet.getString(1));
                user.setName(resultSet.getString(2));
            }
            resultSet.close();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to retrieve user details for download job " + requestId, ex);
        }
        return user;
    } // end getDownloadRequestUser

    /**
     * Setting true removes a COMPLETED or FAILED job from getUpdatedUnnotifiedJobs, and setting
     * false puts it back. An unknown id changes nothing.
     */
    public synchronized void updateJobNotification(long requestId, boolean notificationFlag) {
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            prStatement = downloadDBConnection.prepareStatement(setDownloadJobNotificationQ);
            prStatement.clearParameters();
            // The flag is bound as a JDBC boolean, while getUnnotifiedUpdatedJobsQ compares the
            // column with the literal 'FALSE'.
            prStatement.setBoolean(1, notificationFlag);
            prStatement.setString(2, requestId + "");
            prStatement.executeUpdate();
            prStatement.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }

            _logger.error("Failed to update email notification flag for job" + requestId, ex);
        }

    }// end updateJobNotification

    /**
     * This marks the job, its provider jobs and its requests CANCELED, if the job is the user's.
     */
    public synchronized void cancelJob(Long jobId, String userId, String reason) {
        // getJobReport leaves index 2 null only in its not-found placeholder, since a found job
        // yields a millisecond string or "". The method therefore returns without change when the
        // job is missing, belongs to another user, or the lookup fails. A null userId lets any job
        // be cancelled.
        if (getJobReport(jobId, userId)[2] == null) {
            return;
        }
        Connection downloadDBConnection = null;
        PreparedStatement prStatement1 = null;
        PreparedStatement prStatement2 = null;
        PreparedStatement prStatement3 = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            // The job, its provider rows and its request rows are updated in that order on one
            // connection. They succeed or fail together only if a transaction spans the call.
            prStatement1 = downloadDBConnection.prepareStatement(updateJobStatus);
            prStatement2 = downloadDBConnection.prepareStatement(updateProviderJobStatus);
            prStatement3 = downloadDBConnection.prepareStatement(updateProviderRequestStatus);

            // update job status
            prStatement1.clearParameters();
            // The job's statusreport and each provider row's jobstatusreport receive reason;
            // request rows get only the CANCELED status.
            prStatement1.setString(1, Status.CANCELED.name());
            prStatement1.setString(2, reason);
            prStatement1.setString(3, jobId.toString());
            prStatement1.execute();

            // update provider job status
            prStatement2.clearParameters();
            prStatement2.setString(1, Status.CANCELED.name());
            prStatement2.setString(2, reason);
            prStatement2.setString(3, jobId.toString());
            prStatement2.execute();

            // update provider request status
            prStatement3.clearParameters();
            prStatement3.setString(1, Status.CANCELED.name());
            prStatement3.setString(2, jobId.toString());
            // Every request of the job is set to CANCELED, whatever its previous status, so the
            // provider counts in the report queries then show them only in total.
            prStatement3.execute();

            prStatement1.close();
            prStatement2.close();
            prStatement3.close();
            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {

            if (prStatement1 != null) {
                try {
                    prStatement1.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement2 != null) {
                try {
                    prStatement2.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement3 != null) {
                try {
                    prStatement3.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }
            _logger.error("Failed to cancel job" + jobId, ex);
        }
    }// end cancelJob

    /**
     * First runs the database cleanup function, then marks as EXPIRED every job whose expiration
     * date has passed and replaces its status report. Both statements are prepared before either
     * runs.
     */
    public synchronized void processExpiredProviderRequests() {
        Connection downloadDBConnection = null;
        PreparedStatement prStatement = null;
        PreparedStatement updateExpiredJobsStatement = null;
        try {
            // get connection to db
            downloadDBConnection = DataSourceUtils.getConnection(downlodDBSource);
            updateExpiredJobsStatement = downloadDBConnection.prepareStatement(markedExpiredJobRequestsQ);
            prStatement = downloadDBConnection.prepareStatement(cleanupExpiredProviderRequestsQ);

            // The cleanup function runs before the job update. A failure there skips the job
            // update, because the catch below ends the method.
            prStatement.execute();
            prStatement.close();

            // The number of jobs marked expired is not used.
            updateExpiredJobsStatement.executeUpdate();
            updateExpiredJobsStatement.close();

            DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
        } catch (SQLException ex) {
            if (updateExpiredJobsStatement != null) {
                try {
                    updateExpiredJobsStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (prStatement != null) {
                try {
                    prStatement.close();
                } catch (SQLException ex1) {
                    _logger.error(null, ex1);
                }
            }
            if (downloadDBConnection != null) {
                DataSourceUtils.releaseConnection(downloadDBConnection, downlodDBSource);
            }

            _logger.error("Failed to cleanup expired jobs", ex);
        }
    }// end processExpiredProviderRequests

    public DataSource getDownlodDBSource() {
        return downlodDBSource;
    }

    /**
     * Injection point for the DataSource. The field is read anew on each call, so replacing it
     * affects only later calls.
     */
    public void setDownlodDBSource(DataSource downlodDBSource) {
        this.downlodDBSource = downlodDBSource;
    }

}
