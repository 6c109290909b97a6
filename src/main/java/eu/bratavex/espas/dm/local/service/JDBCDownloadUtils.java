/*
 * Keeps one JDBC connection to a PostgreSQL download database and uses it to read and update
 * provider jobs and their download requests. The three setters supply the connection settings.
 * Every public method first calls initDB, which opens the connection and prepares the shared
 * statements the first time, and again whenever the connection is closed. Query rows come back as
 * Object arrays whose positions follow the select column order, with timestamps turned into
 * java.util.Date. All methods except validateConnection catch every exception, log it, and return
 * null, an empty or partly filled collection, or false.
 */
package eu.bratavex.espas.dm.local.service;

import eu.bratavex.espas.dm.local.DownloadStatus;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

@Deprecated
public class JDBCDownloadUtils implements DBUtilsIF {

	/**
	 * Opened by initDB. Every prepared statement field below belongs to this connection and is
	 * recreated with it whenever it is replaced.
	 */
	private Connection downloadDBConnection;

	private String downloadDBURL;

	private String downloadDBUser;

	private String downloadDBPass;
	

	private int expirationOffsetType = 6; ///---not currently used

	private int expirationOffsetValue = 30; ///--not currently used

	/**
	 * Set after the first successful initDB. Together with the null and isClosed checks, it
	 * decides when the connection and statements are rebuilt.
	 */
	private boolean inited = false;

	private String getProviderDetailsQ = "select status, jobstatusreport, lastupdateon, expirationdate, downloadurl from download.providerjob where providerid=? and jobid=?";
	private String getProviderRequestsByStatusQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, jobid, requestid from download.request where status=? and providerid=?";
	private String getProviderRequestDetailsQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, requestid  from download.request where status!='FAILED' and providerid=? and jobid=?";
	private String getProviderRequestDetailsInBatchQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, requestid  from download.request where (status='SUBMITTING' or status='PENDING') and providerid=? and jobid=? limit ?";
	
	/**
	 * This query is not prepared up front. On each call of the three-argument
	 * getProviderRequestsByStatus, -1- and -2- are swapped for parameter markers and a job status
	 * filter is appended.
	 */
	private String getProviderRequestsByJobStatusQ = "select url,fromdate,todate,exactdate,filenamesuffix,resolution, request.jobid as jobid, requestid from download.request, download.downloadjob where downloadjob.jobid =request.jobid and request.providerid= -1- and request.status= -2-";
	private String setProviderStatusQ = "update download.providerjob set status=?, jobstatusreport=?, downloadurl=?, expirationdate=?, lastupdateon=? where providerid=? and jobid=?";
	private String setProviderRequestStatusQ = "update download.request set status=?,statusreport=? where providerid=? and jobid=? and requestid=?";
	private String validateQ = "select 1";
	
	/**
	 * The cutoff is compared with now(), so expiry follows the database server's clock, not this
	 * JVM's.
	 */
	private String getProviderExpiredJobs = "select distinct jobid from download.providerjob where expirationdate <= now() and providerid=?";
	
	/**
	 * Wrapping the test in exists makes the query return exactly one boolean row.
	 */
	private String isJobCanceledQ = "select exists (select jobid from download.downloadjob where status='CANCELED' and jobid = ? )";
	private String getProviderNamespaceQ = "select namespace from public.dataprovider where url like ?";	
	
	
	private PreparedStatement getProviderDetailsStm;
	private PreparedStatement getProviderRequestDetailsStm;
	private PreparedStatement getProviderRequestDetailsInBatchStm;
	private PreparedStatement setProviderStatusStm;
	private PreparedStatement setProviderRequestStatusStm;
	private PreparedStatement validateStm;	
	private PreparedStatement getProviderRequestsByStatusStm;
	private PreparedStatement getProviderNamespaceStm;
	private PreparedStatement getProviderExpiredJobsStm;
	private PreparedStatement isJobCanceledStm;
	
	private static final Logger _logger = Logger.getLogger(JDBCDownloadUtils.class);

	/**
	 * Loads the PostgreSQL JDBC driver class so DriverManager can resolve the URL later. No
	 * connection is opened here, so the URL, user and password setters can still be called
	 * afterwards.
	 */
	public JDBCDownloadUtils() throws ClassNotFoundException {
		
		
		Class.forName("org.postgresql.Driver");

		

	}


	/**
	 * Rebuilds the connection and all ten prepared statements when this object was never
	 * initialised or the connection is null or closed; otherwise it does nothing. The URL, user
	 * and password are read only here, so a change takes effect only at the next reconnect. A
	 * failure in getConnection or in a prepare goes to the caller.
	 */
	private void initDB() throws SQLException {
		if (!inited || downloadDBConnection == null || downloadDBConnection.isClosed()) {
			downloadDBConnection = DriverManager.getConnection(downloadDBURL, downloadDBUser, downloadDBPass);
			getProviderDetailsStm = downloadDBConnection.prepareStatement(getProviderDetailsQ);
			getProviderRequestDetailsStm = downloadDBConnection.prepareStatement(getProviderRequestDetailsQ);
			getProviderRequestDetailsInBatchStm = downloadDBConnection.prepareStatement(getProviderRequestDetailsInBatchQ);
			setProviderStatusStm = downloadDBConnection.prepareStatement(setProviderStatusQ);
			setProviderRequestStatusStm = downloadDBConnection.prepareStatement(setProviderRequestStatusQ);
			validateStm = downloadDBConnection.prepareStatement(validateQ);
			getProviderRequestsByStatusStm = downloadDBConnection.prepareStatement(getProviderRequestsByStatusQ);
			getProviderNamespaceStm = downloadDBConnection.prepareStatement(getProviderNamespaceQ);
			getProviderExpiredJobsStm = downloadDBConnection.prepareStatement(getProviderExpiredJobs);
			isJobCanceledStm = downloadDBConnection.prepareStatement(isJobCanceledQ);
			
			inited = true;
		}
	}

	@Override
	public void validateConnection() throws SQLException {
		initDB();
		validateStm.executeQuery();
	}

	@Override
	public Object[] getProviderDetails(String jobId, String providerId) {
		Object[] results = null;
		try {
			initDB();
			// Prepared statements are shared across calls, so old bindings are cleared before the
			// new ones are set.
			getProviderDetailsStm.clearParameters();
			// Parameters follow the query text: providerid first, then jobid, even though the
			// method takes jobId first.
			getProviderDetailsStm.setString(1, providerId);
			getProviderDetailsStm.setString(2, jobId);
			ResultSet providerDetailsRS = this.getProviderDetailsStm.executeQuery();
			if (providerDetailsRS.next()) {
				results = new Object[] { providerDetailsRS.getString(1), providerDetailsRS.getString(2), providerDetailsRS.getTimestamp(3) != null ? new Date(providerDetailsRS.getTimestamp(3).getTime()) : null,
						providerDetailsRS.getTimestamp(4) != null ? new Date(providerDetailsRS.getTimestamp(4).getTime()) : null, providerDetailsRS.getString(5)
						};
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return results;
	}

	@Override
	public String getProviderNamespace(String serviceUrl) {
		
		_logger.info("Provider url is:" + serviceUrl);
		
		String result = null;
		try {
			initDB();
			getProviderNamespaceStm.clearParameters();
			getProviderNamespaceStm.setString(1, "%" +serviceUrl + "%");
			ResultSet providerDetailsRS = getProviderNamespaceStm.executeQuery();
			if (providerDetailsRS.next()) {
				result = providerDetailsRS.getString(1);
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return result;
		
	}
	
	
	
	@Override
	public List<Object[]> providerRequestDetailsInBatch(String jobId, String providerId, int batchSize)
	throws SQLException{
		List<Object[]> results = new LinkedList<Object[]>();
		
		try {
			initDB();
			getProviderRequestDetailsInBatchStm.clearParameters();
			getProviderRequestDetailsInBatchStm.setString(1, providerId);
			getProviderRequestDetailsInBatchStm.setString(2, jobId);
			getProviderRequestDetailsInBatchStm.setInt(3, batchSize);
			ResultSet providerDetailsRS = this.getProviderRequestDetailsInBatchStm.executeQuery();
			while (providerDetailsRS.next()) {
				
				results.add(new Object[] { providerDetailsRS.getString(1), providerDetailsRS.getTimestamp(2) != null ? new Date(providerDetailsRS.getTimestamp(2).getTime()) : null,
						providerDetailsRS.getTimestamp(3) != null ? new Date(providerDetailsRS.getTimestamp(3).getTime()) : null,
						providerDetailsRS.getTimestamp(4) != null ? new Date(providerDetailsRS.getTimestamp(4).getTime()) : null, providerDetailsRS.getString(5), providerDetailsRS.getString(6), providerDetailsRS.getString(7)});
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return results;
		
	}

	
	
	@Override
	public Collection<Object[]> getProviderRequestDetails(String jobId, String providerId) {
		Collection<Object[]> results = new LinkedList<Object[]>();
		try {
			initDB();
			getProviderRequestDetailsStm.clearParameters();
			getProviderRequestDetailsStm.setString(1, providerId);
			getProviderRequestDetailsStm.setString(2, jobId);
			ResultSet providerDetailsRS = this.getProviderRequestDetailsStm.executeQuery();
			while (providerDetailsRS.next()) {
				
				results.add(new Object[] { providerDetailsRS.getString(1), providerDetailsRS.getTimestamp(2) != null ? new Date(providerDetailsRS.getTimestamp(2).getTime()) : null,
						providerDetailsRS.getTimestamp(3) != null ? new Date(providerDetailsRS.getTimestamp(3).getTime()) : null,
						providerDetailsRS.getTimestamp(4) != null ? new Date(providerDetailsRS.getTimestamp(4).getTime()) : null, providerDetailsRS.getString(5), providerDetailsRS.getString(6), providerDetailsRS.getString(7)});
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return results;
	}

	@Override
	public Collection<Object[]> getProviderRequestsByStatus(DownloadStatus.Status status, String providerId) {
		Collection<Object[]> results = new LinkedList<Object[]>();
		try {
			initDB();
			getProviderRequestsByStatusStm.clearParameters();
			getProviderRequestsByStatusStm.setString(1, status.name());
			getProviderRequestsByStatusStm.setString(2, providerId);
			
			ResultSet providerDetailsRS = getProviderRequestsByStatusStm.executeQuery();
			while (providerDetailsRS.next()) {
				
				results.add(new Object[] { providerDetailsRS.getString(1), providerDetailsRS.getTimestamp(2) != null ? new Date(providerDetailsRS.getTimestamp(2).getTime()) : null,
						providerDetailsRS.getTimestamp(3) != null ? new Date(providerDetailsRS.getTimestamp(3).getTime()) : null,
						providerDetailsRS.getTimestamp(4) != null ? new Date(providerDetailsRS.getTimestamp(4).getTime()) : null, providerDetailsRS.getString(5), providerDetailsRS.getString(6), providerDetailsRS.getString(7), providerDetailsRS.getString(8)});
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return results;
	}

	@Override
	public void setDownloadRequestStatus(String downloadJobId, String providerId, String resultId, DownloadStatus.Status status, String message) {
		try {
			initDB();
			this.setProviderRequestStatusStm.clearParameters();

			this.setProviderRequestStatusStm.setString(1, status.name());
			this.setProviderRequestStatusStm.setString(2, message);
			this.setProviderRequestStatusStm.setString(3, providerId);
			this.setProviderRequestStatusStm.setString(4, downloadJobId );
			this.setProviderRequestStatusStm.setString(5, resultId);

			this.setProviderRequestStatusStm.executeUpdate();

		} catch (Exception ex) {
			_logger.error(null, ex);
		}
	}

	@Override
	public void setDownloadJobStatus(String downloadJobId, String providerId, DownloadStatus.Status status, String message, String url, Date expirationDate) {

		try {
			initDB();

			_logger.debug(" Updating status for job "+ (downloadJobId == null ? "null" : downloadJobId) + " provider :"+  (providerId == null ? "null" : providerId) + " status :" +  (status == null ? "null" : status) + " message "+(message == null ? "null" : message) + " url "+(url == null ? "null" : url) + " and date :" + (expirationDate == null ? "null" : expirationDate.toString())) ;
			
			this.setProviderStatusStm.clearParameters();
			this.setProviderStatusStm.setString(1, status.name());
			this.setProviderStatusStm.setString(2, message);
			// A null URL is stored as an empty string, not as SQL NULL.
			this.setProviderStatusStm.setString(3, url == null ? "":url);
			// expirationDate is required here. A null value throws at getTime, the catch logs it,
			// and no update is sent.
			this.setProviderStatusStm.setTimestamp(4, new Timestamp(expirationDate.getTime()));
			this.setProviderStatusStm.setTimestamp(5,new Timestamp(new Date().getTime()));
			this.setProviderStatusStm.setString(6, providerId);
			this.setProviderStatusStm.setString(7, downloadJobId);			

			this.setProviderStatusStm.executeUpdate();
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

	}

	@Override
	public Collection<Object[]> getProviderRequestsByStatus(List<DownloadStatus.Status> jobStatus, DownloadStatus.Status resultStatus, String providerId) {

		Collection<Object[]> results = new LinkedList<Object[]>();
		try {
			initDB();
			// provider id and result status are bound as statement parameters
			String query = this.getProviderRequestsByJobStatusQ.replaceFirst("-1-", "?");
			query = query.replaceFirst("-2-", "?");
			// Builds a quoted, comma-separated list of enum names. For two statuses named A and B
			// the loop gives 'A','B', with a trailing comma, and the substring below drops that
			// comma to leave 'A','B'.
			String jobStatusList = "";
			for (DownloadStatus.Status jStatus : jobStatus) {
				jobStatusList += "'" + jStatus.name() + "',";
			}
			// An empty jobStatus list adds no job status filter, so every job of the provider
			// qualifies rather than none.
			if (!jobStatusList.isEmpty()) {
				query += " and downloadjob.status in (" + jobStatusList.substring(0, jobStatusList.length() - 1) + ")";
			}
			// Prepared on each call because its text depends on the job status list. The finally
			// block closes it, unlike the shared statements, which live as long as the connection.
			PreparedStatement jobStatusStm = downloadDBConnection.prepareStatement(query);
			try {
				// Index 1 is the marker that replaced -1- (provider id) and index 2 the one that
				// replaced -2- (request status), because replaceFirst kept their order in the
				// text.
				jobStatusStm.setString(1, providerId);
				jobStatusStm.setString(2, resultStatus.name());
				ResultSet providerDetailsRS = jobStatusStm.executeQuery();
				while (providerDetailsRS.next()) {

					results.add(new Object[] { providerDetailsRS.getString(1), providerDetailsRS.getTimestamp(2) != null ? new Date(providerDetailsRS.getTimestamp(2).getTime()) : null,
							providerDetailsRS.getTimestamp(3) != null ? new Date(providerDetailsRS.getTimestamp(3).getTime()) : null,
							providerDetailsRS.getTimestamp(4) != null ? new Date(providerDetailsRS.getTimestamp(4).getTime()) : null, providerDetailsRS.getString(5), providerDetailsRS.getString(6),
							providerDetailsRS.getString(7), providerDetailsRS.getString(8) });
				}
			} finally {
				// Closing the statement also closes its result set.
				jobStatusStm.close();
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return results;
	}	
	
	
	

	@Override
	public Collection<String> getProviderExpiredDownloadJobs(String providerId) {
	
		Collection<String> results = new LinkedList<String>();
		try {
			initDB();
			getProviderExpiredJobsStm.clearParameters();
			getProviderExpiredJobsStm.setString(1, providerId);
			
			
			ResultSet providerDetailsRS = getProviderExpiredJobsStm.executeQuery();
			while (providerDetailsRS.next()) {
				results.add(providerDetailsRS.getString(1));
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}

		return results;
	}


	@Override
	public boolean isDownloadJobCanceled(String downloadJobId) {
		
        boolean result = false;
		try {
			initDB();
			isJobCanceledStm.clearParameters();
			isJobCanceledStm.setString(1, downloadJobId);
			
			
			ResultSet jobCancenlationRS = isJobCanceledStm.executeQuery();
			if (jobCancenlationRS.next()) {
				// The exists row is true only when a downloadjob row with this id has status
				// CANCELED.
				result = jobCancenlationRS.getBoolean(1);
			}
		} catch (Exception ex) {
			_logger.error(null, ex);
		}
		
		return result;
	}

	/**
	 * Call the three setters before the first database method, because initDB reads these values
	 * when it connects.
	 */
	public void setDownloadDBURL(String downloadDBURL) {
		this.downloadDBURL = downloadDBURL;
	}

	public void setDownloadDBUser(String downloadDBUser) {
		this.downloadDBUser = downloadDBUser;
	}

	public void setDownloadDBPass(String downloadDBPass) {
		this.downloadDBPass = downloadDBPass;
	}
}
