/*
 * Adapts a database handler into a fault-tolerant data layer for download jobs and provider
 * requests, and turns raw query rows into ResultDescriptor and RequestInfo objects. Nearly every
 * DBUtilsIF method passes its call to the injected handler, logs any failure and returns a
 * fallback value instead of throwing; validateConnection and providerRequestDetailsInBatch are the
 * two that pass the handler's SQLException on. The builder methods read rows as Object arrays by
 * fixed column position, so they depend on the handler's column order. The handler must be set
 * before any call, since every delegating method dereferences it.
 */
package eu.bratavex.espas.dm.local.service;

import eu.bratavex.espas.dm.local.DownloadManagerException;
import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.ResultDescriptor;
import eu.bratavex.espas.dm.local.impl.RequestInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;

public class DownloadDBUtils implements DBUtilsIF {

	/**
	 * Receives every delegated call; it is injected through setDmDBHandler and is null until then.
	 */
	private DBUtilsIF dmDBHandler;

	/**
	 * Calendar field used by getExpirationDate; it must be a field constant that
	 * GregorianCalendar.add accepts.
	 */
	private int expirationOffsetType = Calendar.DAY_OF_YEAR;
	/**
	 * Amount of expirationOffsetType added to the current time, so the defaults give thirty days
	 * from now.
	 */
	private int expirationOffsetValue = 30;

	private static final Logger _logger = Logger.getLogger(DownloadDBUtils.class);

	public DownloadDBUtils() throws ClassNotFoundException {

	}

	@Override
	public void validateConnection() throws SQLException {
		// Unlike the other delegates, this lets the handler's SQLException reach the caller.
		dmDBHandler.validateConnection();
	}
	@Override
	public Object[] getProviderDetails(String jobId, String providerId) {
		Object[] results = null;
		// The inner catch logs Exceptions; the outer catch also absorbs Errors from the handler,
		// so the caller always gets the current value of results, which is null on any failure.
		try{
			try {
				results = dmDBHandler.getProviderDetails(jobId, providerId);
			} catch (Exception ex) {
				_logger.error(null,ex);
			}
		} catch (Throwable e) {
			return results;
		}
		return results;
	}

	
	@Override
	public String getProviderNamespace(String serviceUrl) {
		_logger.info("Provider url is:"+serviceUrl);
		String result = null;
		try{
			try {
				result = dmDBHandler.getProviderNamespace(serviceUrl);
			} catch (Exception ex) {
				_logger.error(null,ex);
			}
		} catch (Throwable e) {
			return result;
		}
		return result;
	}
	@Override
	public boolean isDownloadJobCanceled(String downloadJobId) {
		boolean isCanceled = false;
		try{
			try{
				isCanceled = dmDBHandler.isDownloadJobCanceled(downloadJobId);
			}catch(Exception ex)
			{
				_logger.error("Failed to retrieve cancelation status for request "+downloadJobId,ex);
			}
		}
		catch (Throwable e)
		{
			return isCanceled;
		}
		return isCanceled;
	}

	@Override
	public Collection<Object[]> getProviderRequestDetails(String jobId, String providerId){
		// Starts as an empty list so that a failed query yields an empty collection rather than
		// null.
		Collection<Object[]> results = new LinkedList<Object [] >();
		try{
			try {
				results = dmDBHandler.getProviderRequestDetails(jobId, providerId);
			} catch (Exception ex) {
				_logger.error(null,ex);
			}
		} catch (Throwable e) {
			return results;
		}
		return results;
	}

		
	@Override
	public Collection<Object[]> getProviderRequestsByStatus(
			DownloadStatus.Status status, String providerId) {
		Collection<Object[]> results = new LinkedList<Object [] >();
		try{
			try {
				results = dmDBHandler.getProviderRequestsByStatus(status, providerId);
			} catch (Exception ex) {
				_logger.error(null,ex);
			}
		} catch (Throwable e) {
			return results;
		}
		return results;
	}

	@Override
	public void setDownloadRequestStatus(String downloadJobId, 
			String providerId, 
			String requestId, 
			DownloadStatus.Status status, 
			String message){
		try {
			dmDBHandler.setDownloadRequestStatus(downloadJobId, providerId, requestId, status, message);
		} catch (Exception ex) {
			_logger.error(null,ex);
		}

	}
	@Override
	public void setDownloadJobStatus(String downloadJobId, String providerId, DownloadStatus.Status status,
			String message, String url, Date expirationDate) {
			try {
				// The expirationDate argument is not passed on; the stored expiration is always
				// recomputed as now plus the configured offset.
				dmDBHandler.setDownloadJobStatus(downloadJobId, providerId, status, message, url, getExpirationDate());
			} catch (Exception ex) {
				_logger.error(null,ex);
			}
		
	}


	@Override
	public Collection<String> getProviderExpiredDownloadJobs(String providerId) {
		Collection<String> results = new LinkedList<String>();
		try{
			try {
				results = dmDBHandler.getProviderExpiredDownloadJobs(providerId);
			} catch (Exception ex) {
				_logger.error("Failed to retrieve expired download jobs for provider "+providerId,ex);
			}
		} catch (Throwable e) {
			return results;
		}
		return results;
	}

	

	/**
	 * Adds the configured offset to the current time, letting GregorianCalendar roll over months
	 * and years. With the defaults, a call made at noon returns noon thirty days later.
	 */
	public Date getExpirationDate()
	{
		GregorianCalendar date = new GregorianCalendar();

		date.setTime(new Date());
		date.add(expirationOffsetType, expirationOffsetValue);
		return date.getTime();
	}
	/**
	 * Builds one descriptor per row: [0] URL, [1] from date, [2] to date, [3] date, [4] local file
	 * name suffix, [5] resolution as text and [6] request id. The limit argument is not read, so
	 * every row is returned.
	 */
	public List<ResultDescriptor> getRequest(String jobId, String providerId, long limit) throws JAXBException{
		List <ResultDescriptor > res = new ArrayList<ResultDescriptor>();

			for(Object[] requestDetails: getProviderRequestDetails(jobId, providerId)){

				ResultDescriptor resultDes = new ResultDescriptor();
				resultDes.setDownloadJobId(jobId);
				// Entry [0] must be non-null; a null URL throws a NullPointerException that is not
				// caught here.
				resultDes.setUrl(requestDetails[0].toString());

				if(requestDetails[1] != null)
				{
					try{
					resultDes.setFromDate((Date) requestDetails[1]);
					}catch(Exception ex){_logger.error(null,ex);}
				}
				if(requestDetails[2] != null)
				{
					try{
						resultDes.setToDate((Date) requestDetails[2]);
					}catch(Exception ex){_logger.error(null,ex);}
				}

				if(requestDetails[3] != null)
				{

					try{
						resultDes.setDate((Date) requestDetails[3]);
					}catch(Exception ex){_logger.error(null,ex);}
				}
				// Entries [4] to [6] are cast to String outside any try, so a non-String value
				// there throws ClassCastException out of the method.
				if(requestDetails[4] != null && !((String) requestDetails[4]).isEmpty())
				{
					resultDes.setLocalfilenameSuffix(requestDetails[4].toString());
				}


				if(requestDetails[5] != null && !((String) requestDetails[5]).isEmpty())
				{
					try{
						// A text such as "12" sets resolution 12; a text such as "abc" throws
						// NumberFormatException, which is logged, and resolution stays unset.
						resultDes.setResolution(Integer.parseInt(requestDetails[5].toString()));
					}catch(Exception ex){_logger.error(null,ex);}
				}

				if(requestDetails[6] != null && !((String) requestDetails[6]).isEmpty())
				{
					resultDes.setRequestId(requestDetails[6].toString());
				}
				res.add(resultDes);

			}
		return res;
	}
	@Override
	public List<Object[]> providerRequestDetailsInBatch(String requestId,
			String providerId, int batchProcessSize) throws SQLException {
		// Throws SQLException instead of logging it, so getResultDescriptorsInBatch can stop the
		// calling thread.
		return dmDBHandler.providerRequestDetailsInBatch(requestId, providerId, batchProcessSize);
	}
	
	/**
	 * Uses the same column layout as getRequest, but rows come from a single batch of at most the
	 * size given to the handler. The job id is passed in the handler's request id position.
	 */
	public List<ResultDescriptor> getResultDescriptorsInBatch(String jobId, String providerId, int batchSize) throws DownloadManagerException{
		try{
			List <ResultDescriptor > res = new ArrayList<ResultDescriptor>();

				for(Object[] requestDetails: providerRequestDetailsInBatch(jobId, providerId, batchSize)){

					ResultDescriptor resultDes = new ResultDescriptor();
					resultDes.setDownloadJobId(jobId);
					resultDes.setUrl(requestDetails[0].toString());

					if(requestDetails[1] != null)
					{
						try{
						resultDes.setFromDate((Date) requestDetails[1]);
						}catch(Exception ex){_logger.error(null,ex);}
					}
					if(requestDetails[2] != null)
					{
						try{
							resultDes.setToDate((Date) requestDetails[2]);
						}catch(Exception ex){_logger.error(null,ex);}
					}

					if(requestDetails[3] != null)
					{

						try{
							resultDes.setDate((Date) requestDetails[3]);
						}catch(Exception ex){_logger.error(null,ex);}
					}
					if(requestDetails[4] != null && !((String) requestDetails[4]).isEmpty())
					{
						resultDes.setLocalfilenameSuffix(requestDetails[4].toString());
					}


					if(requestDetails[5] != null && !((String) requestDetails[5]).isEmpty())
					{
						try{
							resultDes.setResolution(Integer.parseInt(requestDetails[5].toString()));
						}catch(Exception ex){_logger.error(null,ex);}
					}

					if(requestDetails[6] != null && !((String) requestDetails[6]).isEmpty())
					{
						resultDes.setRequestId(requestDetails[6].toString());
					}
					res.add(resultDes);

				}
			return res;
		}catch(SQLException ex)
		{
			_logger.error("Failed to retrieve request details in batch mode. Processing thread will terminate", ex);
			// Wraps the SQLException so the caller sees the single DownloadManagerException type
			// and can end processing.
			throw new DownloadManagerException(ex);
		}
	}

	@Override
	public Collection<Object[]> getProviderRequestsByStatus(
			List<DownloadStatus.Status> jobStatus,
			DownloadStatus.Status resultStatus,
			String providerId) {
		Collection<Object[]> results = new LinkedList<Object [] >();
		try{
			try {
				results = dmDBHandler.getProviderRequestsByStatus(jobStatus,resultStatus, providerId);
			} catch (Exception ex) {
				_logger.error("\n Failed to retrieve requests from central server. Please check the connection to the central system.",ex);
			}
		} catch (Throwable e) {
			return results;
		}
		return results;
	}
	
	/**
	 * A non-null, non-empty jobStatusList selects the query that also filters by job status; null
	 * or an empty list falls back to the status-only query.
	 */
	public List<ResultDescriptor> getResultDescriptorByStatus(DownloadStatus.Status status, String providerId,List<DownloadStatus.Status> jobStatusList){
		List <ResultDescriptor > res = new ArrayList<ResultDescriptor>();
		Collection<Object[]> providerRequestsByStatus;
				if(jobStatusList != null && !jobStatusList.isEmpty())
				{
					providerRequestsByStatus = getProviderRequestsByStatus(jobStatusList, status, providerId);
				} else {
					
				
				providerRequestsByStatus = getProviderRequestsByStatus(status, providerId);
				}
				// Rows from either query share columns [0] to [5] with getRequest, but carry the
				// job id in [6] and the request id in [7].
				for(Object[] requestDetails: providerRequestsByStatus){
					ResultDescriptor resultDes = new ResultDescriptor();
					resultDes.setUrl(requestDetails[0].toString());
					
					if(requestDetails[1] != null)
					{
						try{
						resultDes.setFromDate((Date) requestDetails[1]);
						}catch(Exception ex){_logger.error(null,ex);}
					}
					if(requestDetails[2] != null)
					{
						try{
							resultDes.setToDate((Date) requestDetails[2]);
						}catch(Exception ex){_logger.error(null,ex);}
					}
					
					if(requestDetails[3] != null)
					{

						try{
							resultDes.setDate((Date) requestDetails[3]);
						}catch(Exception ex){_logger.error(null,ex);}
					}
					if(requestDetails[4] != null && !((String) requestDetails[4]).isEmpty())
					{
						resultDes.setLocalfilenameSuffix(requestDetails[4].toString());
					}
					
					
					if(requestDetails[5] != null && !((String) requestDetails[5]).isEmpty())
					{
						try{
							resultDes.setResolution(Integer.parseInt(requestDetails[5].toString()));
						}catch(Exception ex){_logger.error(null,ex);}
					}
					
					// Entries [6] and [7] are read without a null check, so both must be present
					// in every row.
					resultDes.setDownloadJobId(requestDetails[6].toString());
					resultDes.setRequestId(requestDetails[7].toString());
					res.add(resultDes);
				}
		return res;
	}
	/**
	 * Returns null when the job has no row for the provider. Entry [0] of the provider details must
	 * hold the exact name of a DownloadStatus.Status constant, or valueOf throws
	 * IllegalArgumentException. A null message becomes an empty string.
	 */
	public RequestInfo getRequestInfoById(String jobId, String providerId){

		// provider details: [0] status, [1] message, [2] last update, [3] expiration date
		Object [] results = getProviderDetails(jobId, providerId);
		// getProviderDetails also returns null when the handler fails, so a failed lookup cannot
		// be told apart from a missing row here.
		if (results == null) {
			return null;
		}
		// The null checks keep the log line from throwing, but the later valueOf still needs a
		// non-null status.
		_logger.info("Provider jod:"+jobId
				+" Expiration date is:"+(null ==results[3]?"NULL": ((Date) results[3]).toString())+"Status is:" +(null == results[0] ? "NULL":results[0].toString())+
				" Message is "+(results[1] == null ? "NULL" : (String)results[1]));
		RequestInfo info = new RequestInfo("", 1000, (Date) results[3], DownloadStatus.Status.valueOf((String) results[0]), results[1] == null ? "":(String)results[1], null, null, null);
		// The job id is stored as the request id of the returned info.
		info.setRequestId(jobId);
		return info;
	}
	
	public DBUtilsIF getDmDBHandler() {
		return dmDBHandler;
	}

	@Required
	public void setDmDBHandler(DBUtilsIF dmDBHandler) {
		this.dmDBHandler = dmDBHandler;
	}

	/**
	 * @return the expirationOffsetType
	 */
	public int getExpirationOffsetType() {
		return expirationOffsetType;
	}

	/**
	 * @param expirationOffsetType the expirationOffsetType to set
	 */
	public void setExpirationOffsetType(int expirationOffsetType) {
		// Changing this after startup affects only later getExpirationDate calls and thus later
		// job status updates.
		this.expirationOffsetType = expirationOffsetType;
	}

	/**
	 * @return the expirationOffsetValue
	 */
	public int getExpirationOffsetValue() {
		return expirationOffsetValue;
	}

	/**
	 * @param expirationOffsetValue the expirationOffsetValue to set
	 */
	public void setExpirationOffsetValue(int expirationOffsetValue) {
		// A negative value moves the expiration date into the past; zero makes it the moment of
		// the call.
		this.expirationOffsetValue = expirationOffsetValue;
	}
}
