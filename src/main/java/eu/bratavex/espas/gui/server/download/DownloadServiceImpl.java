/*
 * Serves the browser's download RPC calls by turning a search, its refinements and the licences
 * the user agreed to into download jobs, then tracking, resubmitting, cancelling and deleting
 * them. File downloads build one descriptor per result segment and date and pass them to the
 * download manager. Data downloads send observation ids, extracted parameters and time periods to
 * the SOS request service. Each submission is first checked against requests already stored for
 * the user, then recorded together with the saved browse state. The class also converts SOS status
 * values to the GUI's status enum and parses a comma-separated ASCII response into plot series.
 */
package eu.bratavex.espas.gui.server.download;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.DownloadService;
import eu.bratavex.espas.gui.server.QueryUtils;
import eu.bratavex.espas.gui.server.SearchOptionsServiceCore;
import eu.bratavex.espas.gui.server.utils.ObservationUtils;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DataDownloadStatus;
import eu.bratavex.espas.gui.shared.DataDownloadStatus.RequestStatus;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DownloadManagerException;
import eu.bratavex.espas.gui.shared.DownloadManagerException.ErrorCode;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.PlotSeries;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.Segment;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.Tuple;
import eu.bratavex.espas.gui.shared.Vocabulary;
import eu.bratavex.espas.sos.client.SOSRequestInfo;
import eu.bratavex.espas.sos.client.SOSRequestServiceIF;
import eu.bratavex.espas.sos.client.SOSRequestStatus;
import eu.bratavex.espas.sos.client.TimePeriodConstraint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * One servlet instance serves all calls, so its fields are shared across requests; the four
 * managers are set once in init and are null before it runs.
 */
public class DownloadServiceImpl extends RemoteServiceServlet implements DownloadService {
	
	/**
	 * Static, so one logger serves every instance; it records SQL, IO, parse and submission
	 * failures before they are rethrown or mapped to error codes.
	 */
	private static Logger logger = Logger.getLogger(DownloadServiceImpl.class);
	
	/**
	 * FastDateFormat is thread-safe, so one instance can format the earlier request date in
	 * REQUEST_ALREADY_EXISTS errors for concurrent calls, e.g. "2014-03-02 10:15:00".
	 */
	private final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * Runs the SQL for licences, results, observation ids, temporal constraints and the stored
	 * request records; replaceable through the setter below.
	 */
	private DBRequestManager dbRequestManager = null;
	
	/**
	 * Receives file download descriptors and returns a numeric request id; also reports status,
	 * cancels and re-downloads by that id.
	 */
	private DownloadManagerIF downloadManager = null;
	
	/**
	 * Receives data requests and returns a string request id; also supplies status, response
	 * streams and resubmission.
	 */
	private SOSRequestServiceIF sosRequestManager = null;
	
	/**
	 * Saves the user's browse results so a stored request can point back to them through the
	 * returned id.
	 */
	private SearchOptionsServiceCore searchOptionsServiceCore = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {		
		super.init(config);
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		downloadManager = (DownloadManagerIF)context.getBean("downloadManager");
		dbRequestManager = (DBRequestManager)context.getBean("espas.gui.dbRequestManager");
		sosRequestManager = (SOSRequestServiceIF)context.getBean("sosManager");
		searchOptionsServiceCore = (SearchOptionsServiceCore)context.getBean("espas.gui.searchOptionsServiceCore");
		
	}

	
	@Override
	public List<Vocabulary> getLicences(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, boolean forData) throws DownloadManagerException {
	
		try {
			return dbRequestManager.getLicences(query, refineOptions, selectedDateRange, forData);
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		}
	}

		
	@Override
	public List<Vocabulary> getLicences(String queryId, List<RefineOption> refineOptions, DateRange selectedDateRange, boolean forData) throws DownloadManagerException {
		
		try {
			return dbRequestManager.getLicences(queryId, refineOptions, selectedDateRange, forData);
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		}
    }

	
	@Override
	public void download(final String userId, final String requestName,  final Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, List<TimePeriodElementValues> timePeriods, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException {
		String queryString = query.getQuery();
		
		// If the Query has no SQL yet, it is built from its options and written back, so
		// refineSQLQuery below and the DownloadRequest saved at the end both see it; this changes
		// the caller's Query object.
		if (queryString == null) {
			queryString = QueryUtils.createSQLQueryString(query.getQueryOptions(), null);
			query.setQuery(queryString);
		}
		
		String refinedQuery = QueryUtils.refineSQLQuery(query, refineOptions, selectedDateRange);
		
		// Wraps the refined search as a subquery and joins the identifier table to add each
		// observation's provider; temporal resolution is turned into seconds with
		// extract('epoch').
		String searchQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, obs.results as results, extract('epoch' from obs.temporalresolution) as resolution, ident.provider as provider from ( "+refinedQuery+" ) as obs "+
							 "join public.identifier as ident on obs.id=ident.espasid ";
		// With no agreed licences, the left join plus "licence is null" keeps only observations
		// that have no licence row at all.
		if (agreedLicences.isEmpty()) {
			searchQuery+="left join views.observation_licence as ol on ol.observation=obs.id where ol.licence is null";
		} else {
			// Otherwise only observations carrying one of the agreed licences are kept, with
			// quotes in ids doubled so each id stays inside its SQL literal. For ids a and b the
			// clause becomes " ol.licence = 'a' OR ol.licence = 'b'" after the trailing "OR" is
			// cut off.
			searchQuery+="join views.observation_licence as ol on ol.observation=obs.id where";
			for (Vocabulary licence: agreedLicences) {
				searchQuery+=" ol.licence = '"+String.valueOf(licence.getId()).replace("'", "''")+"' OR"; 
			}
			if (searchQuery.endsWith("OR")) {
				searchQuery=searchQuery.substring(0, searchQuery.length()-2);
			}
		}
		
		try {
			List<ResultObservation> results = dbRequestManager.getResults(searchQuery);
			// An empty result is reported as TERMS_NOT_AGREED: the licence filter above is what
			// can remove every match.
			if (results.isEmpty()) {
				throw new DownloadManagerException(ErrorCode.TERMS_NOT_AGREED);
			}
			List<ResultDescriptor> resultDescriptors = new ArrayList<ResultDescriptor>();
			for (ResultObservation ro: results) {
				// Null means no measurement dates are known for this observation, which sends it
				// to the range-based branches below. A non-null but empty set produces no
				// descriptors at all for its segments.
				Set<Date> measurementDates=null;
				// Dates from every requested time period are merged into one set, so a date found
				// by two overlapping periods gives only one descriptor.
				if (!timePeriods.isEmpty()) {
					for (TimePeriodElementValues tpce: timePeriods) {
						Set<Date> measurementDatesForThisTimePeriod=ObservationUtils.getMeasurementDates(ro, tpce);
						if (measurementDatesForThisTimePeriod!=null) {
							if (measurementDates==null) {
								measurementDates=new HashSet<Date>();
							}
							measurementDates.addAll(measurementDatesForThisTimePeriod);
						}
					}
				} else {
					Set<Date> dates=ObservationUtils.getMeasurementDates(ro, null);
					if (dates!=null) {
						measurementDates=new HashSet<Date>();
						measurementDates.addAll(dates);
					}
				}
				
				// Each segment gets one descriptor per measurement date; for example 2 segments
				// and 3 dates give 6 descriptors, each carrying a single observation id and the
				// segment name as filename suffix.
				for (Segment segment: ro.getSegments()) {
				
					if (measurementDates!=null) {
						for (Date measurementDate: measurementDates) {
							ResultDescriptor resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), measurementDate);
							resultDescriptor.setResultId(segment.getSegmentId());
							resultDescriptor.setProvider(ro.getProvider());
							resultDescriptor.setResolution(ro.getTemporalResolution());
							Collection<String> observationIds = new ArrayList<String>();
							observationIds.add(ro.getId());
							resultDescriptor.setObservationIds(observationIds);
							resultDescriptor.setUserId(userId);
							resultDescriptor.setFilenameSuffix(segment.getSegmentName());
							resultDescriptors.add(resultDescriptor);
						}
					} else {
						// Without measurement dates, each requested time period gives one
						// descriptor per segment: a single-date descriptor when from equals to,
						// otherwise a range descriptor.
						if (!timePeriods.isEmpty()) {
							for (TimePeriodElementValues tpce: timePeriods) {
								ResultDescriptor resultDescriptor;
								if (tpce.getFromDate().equals(tpce.getToDate())) {
									// The single-date constructor takes no provider or resolution,
									// so they are set separately; the range constructor below
									// takes them as arguments.
									resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), tpce.getFromDate());										
									resultDescriptor.setProvider(ro.getProvider());
									resultDescriptor.setResolution(ro.getTemporalResolution());
								} else {
									resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), tpce.getFromDate(), tpce.getToDate(), ro.getProvider(), ro.getTemporalResolution());
								}
								resultDescriptor.setResultId(segment.getSegmentId());
								Collection<String> observationIds = new ArrayList<String>();
								observationIds.add(ro.getId());
								resultDescriptor.setObservationIds(observationIds);
								resultDescriptor.setUserId(userId);
								resultDescriptor.setFilenameSuffix(segment.getSegmentName());
								resultDescriptors.add(resultDescriptor);
							}
						} else {
							// With neither measurement dates nor requested periods, the
							// observation's own start and end dates are used, following the same
							// single-date or range rule.
							ResultDescriptor resultDescriptor;
							if (ro.getFromDate().equals(ro.getToDate())) {
								resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), ro.getFromDate());
								resultDescriptor.setProvider(ro.getProvider());
								resultDescriptor.setResolution(ro.getTemporalResolution());
							} else {
								resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), ro.getFromDate(), ro.getToDate(), ro.getProvider(), ro.getTemporalResolution());							
							}
							resultDescriptor.setResultId(segment.getSegmentId());
							Collection<String> observationIds = new ArrayList<String>();
							observationIds.add(ro.getId());
							resultDescriptor.setObservationIds(observationIds);
							resultDescriptor.setUserId(userId);
							resultDescriptor.setFilenameSuffix(segment.getSegmentName());
							resultDescriptors.add(resultDescriptor);
						}
					}
				}
			}
			
			long requestId = 0;
		
			// The id only exists once the descriptors have been submitted, so the duplicate check
			// below has to come after submission.
			requestId = downloadManager.download(resultDescriptors, agreedLicences);
			
			DownloadRequest request = dbRequestManager.getRequest(userId, Long.toString(requestId));
			
			// If this user already has a stored request with the returned id, the call fails with
			// that request's date and nothing new is saved.
			if (request!=null) {
				throw new DownloadManagerException(sdf.format(request.getRequestDate()), ErrorCode.REQUEST_ALREADY_EXISTS);
			}
			
			// Saving the browse state is best-effort: IO and SQL errors here are only logged,
			// searchOptionsId stays null and the request record is still saved.
			String searchOptionsId=null;
			try {
				SearchOptions searchOptions = new SearchOptions();
				searchOptions.setUserId(userId);
				searchOptions.setDate(new Date());
				searchOptions.setType("results");
				searchOptions.setBrowseResults(browseResults);				
				searchOptionsId = searchOptionsServiceCore.saveSearchOptions(searchOptions);
			} catch (IOException e) {
				logger.error("IO Exception saving search options",e);
			} catch (SQLException e) {
				logger.error("SQL Exception saving search options",e);
			}
			
			// File requests are stored with an empty parameter list and type "file", the same type
			// deleteDownloadRequest uses.
			dbRequestManager.saveRequest(new DownloadRequest(Long.toString(requestId), new Date(), requestName, query, refineOptions, new ArrayList<Vocabulary>(), userId, "file", searchOptionsId));
		
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		} catch (DownloadManagerException e) {
			logger.info("DownloadManagerException: "+e.getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error("Generic Exception (download manager failed)",e);
			throw new DownloadManagerException(ErrorCode.DOWNLOAD_FAILED);
		}
	}
	
	
	@Override
	public void downloadLocationResultFiles(final String userId, final String requestName,  final Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, List<TimePeriodElementValues> timePeriods, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException {
		
		// The per-query table supplies only id and time range; the refine options and date range
		// are applied to this inner select.
		String queryString="select observationid as id, starttimepoint as startdate, endtimepoint as enddate from "+locationResultTable(query.getQueryId())+" as obs";
		queryString = QueryUtils.refineLocationResultsQuery(queryString, refineOptions, selectedDateRange);
		// The joined views.observation row supplies results and resolution; resolution is
		// converted to seconds here, so the outer select below uses obs.resolution as it is.
		String refinedQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, vo.results as results, extract('epoch' from vo.temporalresolution) as resolution from ("+ queryString +") as obs "+
		                                                              "join views.observation vo on vo.id = obs.id";
		
		String searchQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, obs.results as results, obs.resolution as resolution, ident.provider as provider from ( "+refinedQuery+" ) as obs "+
		 						 "join public.identifier as ident on obs.id=ident.espasid ";
		if (agreedLicences.isEmpty()) {
			searchQuery+="left join views.observation_licence as ol on ol.observation=obs.id where ol.licence is null";
		} else {
			searchQuery+="join views.observation_licence as ol on ol.observation=obs.id where";
			for (Vocabulary licence: agreedLicences) {
				searchQuery+=" ol.licence = '"+String.valueOf(licence.getId()).replace("'", "''")+"' OR"; 
			}
			if (searchQuery.endsWith("OR")) {
				searchQuery=searchQuery.substring(0, searchQuery.length()-2);
			}
		}
		try {
			List<ResultObservation> results = dbRequestManager.getResults(searchQuery);
			if (results.isEmpty()) {
				throw new DownloadManagerException(ErrorCode.TERMS_NOT_AGREED);
			}
			List<ResultDescriptor> resultDescriptors = new ArrayList<ResultDescriptor>();		
			for (ResultObservation ro: results) {
				// Exactly one descriptor is built per segment, covering the observation's own
				// start and end; requested time periods play no part here.
				for (Segment segment: ro.getSegments()) {
					ResultDescriptor resultDescriptor;
					if (ro.getFromDate().equals(ro.getToDate())) {
						resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), ro.getFromDate());
					} else {
						// This range constructor takes no provider or resolution, so both are set
						// on every descriptor below, whichever constructor was used.
						resultDescriptor = new ResultDescriptor(segment.getSegmentURL(), ro.getFromDate(), ro.getToDate());
					}
					resultDescriptor.setResultId(segment.getSegmentId());
					resultDescriptor.setProvider(ro.getProvider());
					resultDescriptor.setResolution(ro.getTemporalResolution());
					Collection<String> observationIds = new ArrayList<String>();
					observationIds.add(ro.getId());
					resultDescriptor.setObservationIds(observationIds);
					resultDescriptor.setUserId(userId);
					resultDescriptor.setFilenameSuffix(segment.getSegmentName());
					resultDescriptors.add(resultDescriptor);
				}
			}
			
			long requestId = 0;
		
			requestId = downloadManager.download(resultDescriptors, agreedLicences);
			
			DownloadRequest request = dbRequestManager.getRequest(userId, Long.toString(requestId));
			
			if (request!=null) {
				throw new DownloadManagerException(sdf.format(request.getRequestDate()), ErrorCode.REQUEST_ALREADY_EXISTS);
			}
			
			String searchOptionsId=null;
			try {
				SearchOptions searchOptions = new SearchOptions(); 
				searchOptions.setUserId(userId);
				searchOptions.setDate(new Date());
				searchOptions.setType("locationResults");
				searchOptions.setBrowseResults(browseResults);
				searchOptionsId = searchOptionsServiceCore.saveSearchOptions(searchOptions);
			} catch (IOException e) {
				logger.error("IO Exception saving search options",e);
			} catch (SQLException e) {
				logger.error("SQL Exception saving search options",e);
			}
			
			dbRequestManager.saveRequest(new DownloadRequest(Long.toString(requestId), new Date(), requestName, query, refineOptions, new ArrayList<Vocabulary>(), userId, "file", searchOptionsId));
		
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		} catch (DownloadManagerException e) {
			logger.info("DownloadManagerException: "+e.getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error("Generic Exception (download manager failed)",e);
			throw new DownloadManagerException(ErrorCode.DOWNLOAD_FAILED);
		}
	}

	@Override
	public List<DownloadRequest> getRequestsByUserAndType(String userId, String type) {
		return dbRequestManager.getRequestsByUserAndType(userId, type);
	}



	@Override
	public List<DataProviderStatus> getInvolvedDataProvidersStatus(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException {
		try {
			return dbRequestManager.getInvolvedDataProvidersStatus(query, refineOptions, selectedDateRange);
			
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		}
	}



	@Override
	public List<DataProviderStatus> getInvolvedDataProvidersStatus(String queryId, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException {
		try {
			return dbRequestManager.getInvolvedDataProvidersStatus(queryId, refineOptions, selectedDateRange);
			
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		}
	}
	
	@Override
	public DownloadStatus getRequestStatus(String requestId, String userId) {
		Long requestIdLong = Long.parseLong(requestId);
		return downloadManager.getStatus(requestIdLong, userId);
	}


	@Override
	public void cancelDownload(String requestId, String userId) {
		downloadManager.cancelDownload(Long.parseLong(requestId), userId);
	}


	@Override
	public void resubmitDownload(String requestId, String userId) {
		logger.info("About to call file redownload!");
		downloadManager.reDownload(Long.parseLong(requestId), userId);
	}


	@Override
	public void deleteDownloadRequest(String requestId, String userId) {
		dbRequestManager.deleteRequest(requestId, userId, "file");
	}


	@Override
	public List<Vocabulary> getExtractedParameters(Query query, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException {
		try {
			return dbRequestManager.getExtractedParameters(query, refineOptions, selectedDateRange);
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		}
	}


	@Override
	public List<Vocabulary> getExtractedParameters(String queryId, List<RefineOption> refineOptions, DateRange selectedDateRange) throws DownloadManagerException {
		try {
			return dbRequestManager.getExtractedParameters(queryId, refineOptions, selectedDateRange);
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		}
	}


	public DBRequestManager getDbRequestManager() {
		return dbRequestManager;
	}


	/**
	 * init assigns the context bean to this field, so a value set before init is replaced; a value
	 * set afterwards is used by every later call.
	 */
	public void setDbRequestManager(DBRequestManager dbRequestManager) {
		this.dbRequestManager = dbRequestManager;
	}


	@Override
	public void downloadData(String userId, Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, String requestName, List<Vocabulary> extractedParameters, List<TimePeriodElementValues> temporalConstraints, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException {
		
		// Only the ids of the extracted parameters are sent to the SOS service; the full
		// Vocabulary objects are kept for the stored request.
		List<String> extractedParameterIds = new ArrayList<String>();
		for (Vocabulary extractedParameter: extractedParameters) {
			extractedParameterIds.add(extractedParameter.getId());
		}
		String queryString = query.getQuery();
		
		if (queryString == null) {
			queryString = QueryUtils.createSQLQueryString(query.getQueryOptions(), null);
			query.setQuery(queryString);
		}
		
		queryString = QueryUtils.refineSQLQuery(query, refineOptions, selectedDateRange);

		String searchQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, obs.results as results, extract('epoch' from obs.temporalresolution) as resolution, ident.provider as provider from ( "+queryString+" ) as obs "+
				 "join public.identifier as ident on obs.id=ident.espasid ";
		
		if (agreedLicences.isEmpty()) {
			searchQuery+="left join views.observation_licence as ol on ol.observation=obs.id where ol.licence is null";
		} else {
			searchQuery+="join views.observation_licence as ol on ol.observation=obs.id where";
			for (Vocabulary licence: agreedLicences) {
				searchQuery+=" ol.licence = '"+String.valueOf(licence.getId()).replace("'", "''")+"' OR"; 
			}
			if (searchQuery.endsWith("OR")) {
				searchQuery=searchQuery.substring(0, searchQuery.length()-2);
			}
		}
		
		try {
			// Only ids are needed here; an empty list means the licence filter left nothing and is
			// reported as TERMS_NOT_AGREED.
			List<String> observationIds = dbRequestManager.getObservationIds(searchQuery);
			if (observationIds.isEmpty()) {
				throw new DownloadManagerException(ErrorCode.TERMS_NOT_AGREED);
			}
			
			List<TimePeriodElementValues> timePeriodElementValuesList = temporalConstraints;
			
			// When the caller gives no time periods, they are read from the database for the same
			// filtered search, so the SOS request always carries the periods of the matched
			// observations.
			if (timePeriodElementValuesList.isEmpty()) {
				timePeriodElementValuesList = dbRequestManager.getTemporalConstraints(searchQuery);
			}
			
			// Each period is copied field by field into the SOS client's own type, including the
			// seconds values next to the dates.
			List<TimePeriodConstraint> timePeriodConstraints = new ArrayList<TimePeriodConstraint>();
			for (TimePeriodElementValues tpce: timePeriodElementValuesList) {
				TimePeriodConstraint timePeriodConstraint = new TimePeriodConstraint();
				timePeriodConstraint.setFromDate(tpce.getFromDate());
				timePeriodConstraint.setToDate(tpce.getToDate());
				timePeriodConstraint.setFromSecs(tpce.getFromSecs());
				timePeriodConstraint.setToSecs(tpce.getToSecs());
				timePeriodConstraints.add(timePeriodConstraint);
			}
			
			SOSRequestInfo sosRequestInfo = new SOSRequestInfo(observationIds, extractedParameterIds, timePeriodConstraints);
			// The agreed licences are converted to the SOS client's Vocabulary class, which shares
			// the simple name with the GUI class, hence the full names.
			List<eu.bratavex.espas.sos.client.Vocabulary> licences = new ArrayList<eu.bratavex.espas.sos.client.Vocabulary>();
			for (Vocabulary agreedLicence: agreedLicences) {
				eu.bratavex.espas.sos.client.Vocabulary licence = new eu.bratavex.espas.sos.client.Vocabulary(agreedLicence.getId(), agreedLicence.getName(), agreedLicence.getShortname(), agreedLicence.getDefinition(), agreedLicence.getParent());
				licences.add(licence);
			}
		
			String requestId = null;
		
			// The SOS service returns a string id, which is used unchanged for the duplicate check
			// and the stored record.
			requestId = sosRequestManager.submitDataRequest(sosRequestInfo, userId, licences);
			
			DownloadRequest request = dbRequestManager.getRequest(userId, requestId);
			
			if (request!=null) {
				throw new DownloadManagerException(sdf.format(request.getRequestDate()), ErrorCode.REQUEST_ALREADY_EXISTS);
			}
			
			
			String searchOptionsId=null;
			try {
				SearchOptions searchOptions = new SearchOptions(); 
				searchOptions.setUserId(userId);
				searchOptions.setDate(new Date());
				searchOptions.setType("results");
				searchOptions.setBrowseResults(browseResults);				
				searchOptionsId = searchOptionsServiceCore.saveSearchOptions(searchOptions);
			} catch (IOException e) {
				logger.error("IO Exception saving search options",e);
			} catch (SQLException e) {
				logger.error("SQL Exception saving search options",e);
			}
			
			// Unlike file requests, the extracted parameters are stored with the request, under
			// type "data".
			dbRequestManager.saveRequest(new DownloadRequest(requestId, new Date(), requestName, query, refineOptions, extractedParameters, userId, "data", searchOptionsId));
	
			
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		} catch (DownloadManagerException e) {
			logger.info("DownloadManagerException: "+e.getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error("Generic Exception (download manager failed)",e);
			throw new DownloadManagerException(ErrorCode.DOWNLOAD_FAILED);
		}
	}


	@Override
	public void downloadLocationResultData(String userId, Query query, List<RefineOption> refineOptions, DateRange selectedDateRange, String requestName, List<Vocabulary> extractedParameters, List<TimePeriodElementValues> temporalConstraints, List<Vocabulary> agreedLicences, BrowseResults browseResults) throws DownloadManagerException {
		
		List<String> extractedParameterIds = new ArrayList<String>();
		for (Vocabulary extractedParameter: extractedParameters) {
			extractedParameterIds.add(extractedParameter.getId());
		}
		
		// The same two-level query as downloadLocationResultFiles: table rows refined by
		// QueryUtils, then joined to views.observation for results and resolution in seconds.
		String queryString="select observationid as id, starttimepoint as startdate, endtimepoint as enddate from "+locationResultTable(query.getQueryId())+" as obs";
		queryString = QueryUtils.refineLocationResultsQuery(queryString, refineOptions, selectedDateRange);
		String refinedQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, vo.results as results, extract('epoch' from vo.temporalresolution) as resolution from ("+ queryString +") as obs "+
                "join views.observation vo on vo.id = obs.id";

		String searchQuery = "select obs.id as id, obs.startdate as startdate, obs.enddate as enddate, obs.results as results, obs.resolution as resolution, ident.provider as provider from ( "+refinedQuery+" ) as obs "+
				 			  "join public.identifier as ident on obs.id=ident.espasid ";
		if (agreedLicences.isEmpty()) {
			searchQuery+="left join views.observation_licence as ol on ol.observation=obs.id where ol.licence is null";
		} else {
			searchQuery+="join views.observation_licence as ol on ol.observation=obs.id where";
			for (Vocabulary licence: agreedLicences) {
				searchQuery+=" ol.licence = '"+String.valueOf(licence.getId()).replace("'", "''")+"' OR"; 
			}
			if (searchQuery.endsWith("OR")) {
				searchQuery=searchQuery.substring(0, searchQuery.length()-2);
			}
		}
		
		try {
			List<String> observationIds = dbRequestManager.getObservationIds(searchQuery);
			if (observationIds.isEmpty()) {
				throw new DownloadManagerException(ErrorCode.TERMS_NOT_AGREED);
			}
			
			List<TimePeriodElementValues> timePeriodElementValuesList = temporalConstraints;
			
			if (timePeriodElementValuesList.isEmpty()) {
				// With no given periods, they are derived from this location search's SQL.
				timePeriodElementValuesList = dbRequestManager.getTemporalConstraints(searchQuery);
			}
			
			List<TimePeriodConstraint> timePeriodConstraints = new ArrayList<TimePeriodConstraint>();
			for (TimePeriodElementValues tpce: timePeriodElementValuesList) {
				TimePeriodConstraint timePeriodConstraint = new TimePeriodConstraint();
				timePeriodConstraint.setFromDate(tpce.getFromDate());
				timePeriodConstraint.setToDate(tpce.getToDate());
				timePeriodConstraint.setFromSecs(tpce.getFromSecs());
				timePeriodConstraint.setToSecs(tpce.getToSecs());
				timePeriodConstraints.add(timePeriodConstraint);
			}
			
			SOSRequestInfo sosRequestInfo = new SOSRequestInfo(observationIds, extractedParameterIds, timePeriodConstraints);
			List<eu.bratavex.espas.sos.client.Vocabulary> licences = new ArrayList<eu.bratavex.espas.sos.client.Vocabulary>();
			for (Vocabulary agreedLicence: agreedLicences) {
				eu.bratavex.espas.sos.client.Vocabulary licence = new eu.bratavex.espas.sos.client.Vocabulary(agreedLicence.getId(), agreedLicence.getName(), agreedLicence.getShortname(), agreedLicence.getDefinition(), agreedLicence.getParent());
				licences.add(licence);
			}
		
			String requestId = null;
		
			requestId = sosRequestManager.submitDataRequest(sosRequestInfo, userId, licences);
			
			DownloadRequest request = dbRequestManager.getRequest(userId, requestId);
			
			if (request!=null) {
				throw new DownloadManagerException(sdf.format(request.getRequestDate()), ErrorCode.REQUEST_ALREADY_EXISTS);
			}
			
			
			String searchOptionsId=null;
			try {
				SearchOptions searchOptions = new SearchOptions();
				searchOptions.setUserId(userId);
				searchOptions.setDate(new Date());
				searchOptions.setType("locationResults");
				searchOptions.setBrowseResults(browseResults);
				searchOptionsId = searchOptionsServiceCore.saveSearchOptions(searchOptions);
			} catch (IOException e) {
				logger.error("IO Exception saving search options",e);
			} catch (SQLException e) {
				logger.error("SQL Exception saving search options",e);
			}
			
			dbRequestManager.saveRequest(new DownloadRequest(requestId, new Date(), requestName, query, refineOptions, extractedParameters, userId, "data", searchOptionsId));
	
			
		} catch (SQLException e) {
			logger.error("SQL Exception",e);
			throw new DownloadManagerException(ErrorCode.SQL_ERROR);
		} catch (DownloadManagerException e) {
			logger.info("DownloadManagerException: "+e.getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error("Generic Exception (download manager failed)",e);
			throw new DownloadManagerException(ErrorCode.DOWNLOAD_FAILED);
		}
	}


	@Override
	public DataDownloadStatus getDataRequestStatus(String requestId, String userId) {
		SOSRequestStatus sosRequestStatus = sosRequestManager.getDataRequestStatus(requestId, userId);
		RequestStatus requestStatus = RequestStatus.UNKNOWN;
		switch (sosRequestStatus.getStatus()) {
		case PENDING:
			requestStatus = RequestStatus.PENDING;
			break;
		case EXPIRED:
			requestStatus = RequestStatus.EXPIRED;
			break;
		case COMPLETED:
			requestStatus = RequestStatus.COMPLETED;
			break;
		case FAILED:
			requestStatus = RequestStatus.FAILED;
			break;
		case RUNNING:
			requestStatus = RequestStatus.RUNNING;
			break;
		case SUBMITTING:
			requestStatus = RequestStatus.SUBMITTING;
			break;
		case UNKNOWN:
		default:
			requestStatus = RequestStatus.UNKNOWN;
		}
		// A new map is built with the same keys, so the result holds only GUI enum values.
		Map<String,RequestStatus> transformationStatusMap = new HashMap<String, RequestStatus>();
		for (String key: sosRequestStatus.getTransformationStatusMap().keySet()) {
			RequestStatus transformationRequestStatus = RequestStatus.UNKNOWN;
			switch (sosRequestStatus.getTransformationStatus(key)) {
			case PENDING:
				transformationRequestStatus = RequestStatus.PENDING;
				break;
			case EXPIRED:
				transformationRequestStatus = RequestStatus.EXPIRED;
				break;
			case COMPLETED:
				transformationRequestStatus = RequestStatus.COMPLETED;
				break;
			case FAILED:
				transformationRequestStatus = RequestStatus.FAILED;
				break;
			case RUNNING:
				transformationRequestStatus = RequestStatus.RUNNING;
				break;
			case SUBMITTING:
				transformationRequestStatus = RequestStatus.SUBMITTING;
				break;
			case UNKNOWN:
			default:
				transformationRequestStatus = RequestStatus.UNKNOWN;
			}
			transformationStatusMap.put(key, transformationRequestStatus);
		}
		// Request id, description, update time and expiry date are copied unchanged from the SOS
		// status.
		return new DataDownloadStatus(sosRequestStatus.getRequestId(), requestStatus, sosRequestStatus.getDescription(), sosRequestStatus.getLatestUpdateTime(), sosRequestStatus.getExpirationDate(), transformationStatusMap);
	}
	
	@Override
	public PlotData getDataForPlot(String requestId, String xsltName, String userId) throws Exception {
		
		try {
			InputStream inputStream = sosRequestManager.getResponseStreamIn(requestId, xsltName, userId);
			try {
				return parseAsciiFile(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (Exception e) {
			logger.error("Getting response stream exception",e);
			throw e;
		}
		
	}


	@Override
	public void resubmitDataDownload(String requestId, String userId) {
		sosRequestManager.resubmitDataRequest(requestId, userId);
	}


	@Override
	public void deleteDataDownloadRequest(String requestId, String userId) {
		dbRequestManager.deleteRequest(requestId, userId, "data");
	}
	
	
	/**
	 * Reads comma-separated text line by line. Blank and "#" lines are skipped and one trailing
	 * ";" is removed. A "%%" line defines the parameter columns. Every other line holds an ISO
	 * date, a provider and one value per parameter. The header must come before the data lines,
	 * since value column i is described by header entry i-2.
	 */
	private PlotData parseAsciiFile(InputStream inputStream) throws IOException, ParseException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		
		String line;
		
		List<Tuple<String,String>> parameterTypes=null;
		
		PlotData dataForPlot = new PlotData();
		dataForPlot.setPlotSeries(new ArrayList<PlotSeries>());
		// Series are grouped by provider, then by parameter name, so each provider and parameter
		// pair gets exactly one series however many lines feed it.
		Map<String, Map<String, PlotSeries>> seriesMap = new HashMap<String, Map<String,PlotSeries>>();
		
		while ((line=reader.readLine())!=null) {
			if (line.trim().equals("") || line.trim().startsWith("#")) {
				continue;
			}
			if (line.endsWith(";")) {
				line=line.substring(0, line.length()-1);
			}
			// a line starting with "%%" is the header describing the parameter columns
			if (line.startsWith("%%")) {
				parameterTypes = readHeader(line);
				continue;
			}
			String[] lineParts = line.split(",");
			String dateString = lineParts[0].trim();
			Date date=null;
			try {
				// The date is parsed as UTC, first without milliseconds, e.g.
				// "2006-05-11T03:30:00Z", then with them, e.g. "2006-05-11T03:30:00.000Z"; if both
				// fail, the second error is logged and thrown.
				date = ISODateTimeFormat.dateTimeNoMillis().withZoneUTC().parseDateTime(dateString).toDate();
			} catch (IllegalArgumentException e) {
				try {
					date = ISODateTimeFormat.dateTime().withZoneUTC().parseDateTime(dateString).toDate();
				} catch (IllegalArgumentException e1) {
					logger.error("Error parsing date",e1);
					throw e1;
				}
			}
			// The first data line sets both ends of the range; each later date only widens it, so
			// the result spans the earliest to the latest date in the file.
			if (dataForPlot.getStartDate()==null && dataForPlot.getEndDate()==null) {
				dataForPlot.setStartDate(date);
				dataForPlot.setEndDate(date);
			} else {
				if (date.before(dataForPlot.getStartDate())) {
					dataForPlot.setStartDate(date);
				}
				if (date.after(dataForPlot.getEndDate())) {
					dataForPlot.setEndDate(date);
				}
			}
			
			String providerName = lineParts[1].trim();
			
			// For "2006-05-11T03:30:00Z, p1, 1.5,  " the value 1.5 goes to the series of header
			// entry 0, and the blank column 3 still creates the series of entry 1 but adds no
			// point.
			for (int i=2; i<lineParts.length; i++) {
				String parameterString  = lineParts[i].trim();
				
				PlotSeries series = getPlotSeries(seriesMap, i, providerName, parameterTypes);
				if (!parameterString.equals("")){
					series.getValues().add(new Tuple<Date,Double>(date,Double.parseDouble(parameterString)));
				}
			}
		}
		// Series come out in HashMap iteration order, not in file order.
		for (Map<String, PlotSeries> providerSeries: seriesMap.values()) {
			dataForPlot.getPlotSeries().addAll(providerSeries.values());
		}
		return dataForPlot;
	}
	
	/**
	 * Returns the series for a provider and value column, creating the provider map and the series
	 * on first use, with the name and unit taken from header entry i-2.
	 */
	private PlotSeries getPlotSeries(Map<String, Map<String, PlotSeries>> seriesMap, int i, String providerName, List<Tuple<String, String>> parameterTypes) {
		Map<String, PlotSeries> providerMap = seriesMap.get(providerName);
		if (providerMap==null) {
			providerMap = new HashMap<String, PlotSeries>();
			seriesMap.put(providerName, providerMap);
		}
		PlotSeries series = providerMap.get(parameterTypes.get(i-2).getFirst());
		if (series==null) {
			series = new PlotSeries(providerName, parameterTypes.get(i-2).getFirst(), parameterTypes.get(i-2).getSecond());
			providerMap.put(parameterTypes.get(i-2).getFirst(), series);
		}
		return series;
	}


	/**
	 * Builds the quoted name of the per-query result table: lower-cased with Locale.ROOT so the
	 * result does not depend on the server locale, and with double quotes doubled so the name
	 * stays one quoted identifier; e.g. queryId "Q7" gives spatial_query."q7_result".
	 */
	private static String locationResultTable(String queryId) {
		String tableName = (queryId + "_result").toLowerCase(Locale.ROOT).replace("\"", "\"\"");
		return "spatial_query.\"" + tableName + "\"";
	}


	/**
	 * The first two header columns, date and provider, are skipped. Each later column is split on
	 * single spaces: the first word is the parameter name, and the third word, with its
	 * parentheses removed, is the unit. For example "Ne density (m-3)" gives name "Ne" and unit
	 * "m-3", so each column needs at least three words.
	 */
	private List<Tuple<String,String>> readHeader(String line) {
		List<Tuple<String,String>> res = new ArrayList<Tuple<String,String>>();
		String[] params = line.split(",");
		for (int i=2; i<params.length; i++) {
			String[] param = params[i].trim().split(" ");
			String unitName = param[2].trim().replace("(", "").replace(")", "");
			res.add(new Tuple<String,String>(param[0].trim(), unitName));
		}
		return res;
	}
	
	
	/**
	 * Runs the same two-step ISO date parse as parseAsciiFile on a fixed string, but without
	 * withZoneUTC, and prints the resulting Date.
	 */
	public static void main(String[] args) {
		String dateString="2006-05-11T03:30:00Z ";
		
		Date date;
		try {
			date = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(dateString).toDate();
		} catch (IllegalArgumentException e) {
			try {
				date = ISODateTimeFormat.dateTime().parseDateTime(dateString).toDate();
			} catch (IllegalArgumentException e1) {
				logger.error("Error parsing date",e1);
				throw e1;
			}
		}
		
		System.out.println(date);
	}

}
