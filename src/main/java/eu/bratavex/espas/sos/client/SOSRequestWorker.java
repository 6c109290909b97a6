/*
 * Runs one data download request on its own thread. It maps the request's observations to
 * providers through database lookups and records the request. It then asks the policy enforcement
 * point whether the user may proceed, starts one SOSProviderHandler per provider on a fixed pool,
 * and waits on a shared latch until every handler has counted down. The handlers' provider nodes
 * are gathered into one Data element, written as XML to the request's result bundle, sorted, and
 * then handed to the default and optional extra transformations on a single-thread executor. Both
 * executors are shut down when run ends, so a second run would find them closed.
 */
package eu.bratavex.espas.sos.client;

import eu.bratavex.espas.pep.AuthenticationPEP;
import eu.bratavex.espas.pep.PEPResponseMap;
import eu.bratavex.espas.sos.client.SOSRequestStatus.RequestStatus;
import eu.bratavex.espas.sos.client.jaxb.Data;
import eu.bratavex.espas.sos.client.utils.QuotaMonitor;
import eu.bratavex.espas.sos.client.utils.RequestQuotaException;
import eu.bratavex.espas.sos.client.utils.SOSDBUtils;
import eu.bratavex.espas.sos.client.utils.SOSRequestStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.bind.JAXB;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.springframework.core.io.Resource;
import org.wso2.carbon.identity.entitlement.stub.EntitlementServiceException;

class SOSRequestWorker implements Runnable {

	
	/**
	 * Relative segment joined under sosStorePath to build the per-provider archive directories.
	 */
	private static final String SOS_REQUESTS_ARCHIVE_SUBPATH = "/sos_store/SOSRequestsArchive/";

	/**
	 * Set to true only by the constructor that reloads a stored request; registerRequest then
	 * updates the existing record instead of inserting a new one.
	 */
	private boolean resubmitted = false;

	private final String userId;

	private SOSRequestInfo requestInfo;

	/**
	 * Key used for the bundle file, the database rows and status reports; taken from the caller on
	 * resubmission, otherwise derived from requestInfo.
	 */
	private String uniqueRequestID;

	private SOSDBUtils dbUtils;

	private SOSRequestStatusListener statusListener;

	/**
	 * Runs the provider handlers concurrently, with as many threads as the constructor's pool size
	 * argument.
	 */
	private Executor providerExecutorPool;

	/**
	 * A single thread, so the submitted transformations run one after another in submission order.
	 */
	private Executor transformationExecutorPool;

	private File sosStorePath;

	/**
	 * When true, the temporary per-request space is cleaned once the bundle file has been written.
	 */
	private boolean clearTempRequestResponses = false;

	private AuthenticationPEP authenticationPEP = null;

	private String requestedTransformationName = null;

	private InputStream requestedXSLTStream = null;

	/**
	 * Set only by setTransformationDetails; submitExtraTransformation does nothing while it is
	 * false.
	 */
	private boolean extraTransformationRequested = false;

	private QuotaMonitor quotaMonitor;

	private Map<String, Resource> defaultTransformations = null;

	/**
	 * Handed unchanged to every provider handler.
	 */
	private boolean processUnderQuotaFailure;

	/**
	 * Must be set before run reaches the sort step, because submitSortTransformation reads its
	 * stream without a null check.
	 */
	private Resource sortResultsTransformation = null;

	/**
	 * Rebuilds a worker for a request already stored in the database, keyed by request id and
	 * user.
	 */
	public SOSRequestWorker(String requestId,SOSDBUtils dbUtils, SOSRequestStatusListener statusListener, 
			File storePathLocation, int providerThreadPoolSize, String userId, boolean clearTempResults, AuthenticationPEP authenticationPEP, 
			QuotaMonitor monitor, boolean processUnderQuotaFailure) throws SQLException {

		this.userId = userId;

		this.dbUtils = dbUtils;

		this.statusListener = statusListener;

		this.sosStorePath = storePathLocation;

		this.authenticationPEP  = authenticationPEP;

		this.quotaMonitor = monitor;

		this.processUnderQuotaFailure = processUnderQuotaFailure;

		this.transformationExecutorPool = Executors.newSingleThreadExecutor();

		this.providerExecutorPool = Executors.newFixedThreadPool(providerThreadPoolSize);

		clearTempRequestResponses = clearTempResults;

		// uniqueRequestID and userId must both be assigned before retrieveRequestInfo, which
		// queries by them.
		this.uniqueRequestID = requestId;

		this.resubmitted = true;
		
		retrieveRequestInfo();
	}


	/**
	 * Builds a worker for a new request from a prepared SOSRequestInfo; the key is generated from
	 * it last.
	 */
	public SOSRequestWorker(SOSRequestInfo requestInfo, SOSDBUtils dbUtils, SOSRequestStatusListener statusListener, 
			File storePathLocation, int providerThreadPoolSize, String userId, boolean clearTempResults, AuthenticationPEP authenticationPEP, 
			QuotaMonitor monitor, boolean processUnderQuotaFailure) {

		this.requestInfo = requestInfo;

		this.userId = userId;
		
		this.dbUtils = dbUtils;

		this.statusListener = statusListener;

		this.sosStorePath = storePathLocation;

		this.authenticationPEP  = authenticationPEP;

		this.quotaMonitor = monitor;

		this.processUnderQuotaFailure = processUnderQuotaFailure;

		this.transformationExecutorPool = Executors.newSingleThreadExecutor();

		this.providerExecutorPool = Executors.newFixedThreadPool(providerThreadPoolSize);

		clearTempRequestResponses = clearTempResults;

		generateUniqueRequestKey();
	}


	/**
	 * Builds a new request from one offering, one observed property and a date range; the
	 * observation ids come from the database, and a single time constraint from startDate to
	 * endDate applies to them all.
	 */
	SOSRequestWorker(String offering, String observedProperty,Date startDate, Date endDate, SOSDBUtils dbSourceUtils,
			SOSRequestStatusListener statusListener,File sosStorePath,int poolThreadSize, String userId, 
			Boolean clearTempRequestResponses, AuthenticationPEP authenticationPEP, QuotaMonitor quotaMonitor, boolean processUnderQuotaFailure) throws SQLException {   

		this.requestInfo = requestInfo;

		this.userId = userId;

		this.dbUtils = dbSourceUtils;

		this.statusListener = statusListener;

		this.sosStorePath = sosStorePath;

		this.authenticationPEP  = authenticationPEP;

		this.quotaMonitor = quotaMonitor;

		this.processUnderQuotaFailure = processUnderQuotaFailure;

		this.transformationExecutorPool = Executors.newSingleThreadExecutor();

		this.providerExecutorPool = Executors.newFixedThreadPool(poolThreadSize);

		this.clearTempRequestResponses = clearTempRequestResponses;

		// locate involoved observations
		List<String> observedPropertyIdList = new LinkedList<String>();

		observedPropertyIdList.add(observedProperty);

		// Relies on dbUtils having been assigned above.
		List<String> observationIdsList = dbUtils.getSOSObservationIds(offering, observedProperty, startDate, endDate);

		TimePeriodConstraint timeConstraint = new TimePeriodConstraint();

		timeConstraint.setFromDate(startDate);

		timeConstraint.setToDate(endDate);

		List<TimePeriodConstraint> timeConstraintList = new LinkedList<TimePeriodConstraint>();

		timeConstraintList.add(timeConstraint);

		this.requestInfo = new SOSRequestInfo(observationIdsList,observedPropertyIdList,timeConstraintList);
		// Must follow the SOSRequestInfo construction, because the key is read from requestInfo.
		generateUniqueRequestKey();
	}


	public void setSortResultsTransformation(Resource sortResultsTransformation) {
		this.sortResultsTransformation = sortResultsTransformation;
	}


	public void setDefaultTransformations (Map<String,Resource> transformations) {
		this.defaultTransformations = transformations; 
	}


	/**
	 * Must be called before run so that the extra transformation is considered after the default
	 * ones.
	 */
	public void setTransformationDetails (String transformationName, InputStream transformationRuleStream)  {
		this.requestedTransformationName = transformationName;
		this.requestedXSLTStream = transformationRuleStream;
		this.extraTransformationRequested = true;
	}


	/**
	 * Requires requestInfo to be non-null.
	 */
	private void generateUniqueRequestKey() {

		this.uniqueRequestID = requestInfo.generateUniqueRequestId();
	}

	public String getRequestKey() {
		return uniqueRequestID;
	}


	@Override
	public void run() {

		try {

			// With no observation ids nothing is registered, reported or executed; run only shuts
			// down the executors.
			if (requestInfo != null && !requestInfo.getObservationIDList().isEmpty()) {	
				List<SOSRequestInfo> providerRequestInfoList = generateProviderRequestInfo(requestInfo);

				// Registration precedes the permission check, so a denied request is still
				// recorded.
				registerRequest(providerRequestInfoList);

				if (isRequestPermited(providerRequestInfoList)) {
					// The latch count equals the number of provider requests, one per handler. An
					// empty list never gets here, because isRequestPermited returns false for it.
					CountDownLatch providerSyncLatch = new CountDownLatch(providerRequestInfoList.size());
					List<SOSProviderHandler> providerHndlrList = new LinkedList<SOSProviderHandler>();

					if (statusListener!= null) {
						statusListener.reportSOSRequestStatus(new SOSRequestStatus(requestInfo.getRequestId(), 
								RequestStatus.RUNNING, ""));
					}

					for (SOSRequestInfo providerInfo:providerRequestInfoList) {
						SOSProviderHandler providerHandlr = new SOSProviderHandler(providerInfo, 
								providerInfo.getProviderEndpoint(),authenticationPEP);
						providerHandlr.setLatch(providerSyncLatch);
						// The returned path is discarded; the call only creates the provider's
						// archive directory.
						getProviderRequestArchivePath(providerInfo);
						providerHandlr.setProcessUnderQuotaFailure(this.processUnderQuotaFailure);
						providerHandlr.setRequestQuotaMonitor(quotaMonitor);
						providerHandlr.setStatusListener(statusListener);
						providerHndlrList.add(providerHandlr);
						providerExecutorPool.execute(providerHandlr);
					}
					providerSyncLatch.await();

					// The provider nodes are added in the same order the handlers were submitted.
					Data dataNode = new Data();
					dataNode.setRequestId(uniqueRequestID);

					for (SOSProviderHandler prHandler : providerHndlrList) {
						dataNode.getProvider().add(prHandler.getProviderNode());
					}
					// The order matters: the sort reads the bundle written here, and the
					// transformations run after the sort.
					serializeRequestResults(dataNode);
					submitSortTransformation();

                    // trigger default xslt transformations.
					submitDefaultTransformations();

					// trigger extra xslt transformations
					submitExtraTransformation(requestedTransformationName);
				} else {
					// The rejection goes to the listener without the null check used above.
					statusListener.reportSOSRequestStatus(new SOSRequestStatus(requestInfo.getRequestId(), 
							RequestStatus.FAILED,
							" This data request has been rejected due to policy constraints."));
				}
			}
		} catch (Exception ex) {
			// Any failure, including the RuntimeException from provider mapping, ends with a
			// FAILED report for the request.
			SOSRequestManager._logger.error("Exception at thread processing request :" + uniqueRequestID + ". All provider processing threads will be terminated.", ex);
			if (statusListener != null) {
				statusListener.reportSOSRequestStatus(new SOSRequestStatus(requestInfo.getRequestId(), RequestStatus.FAILED,
						"An error occured while processing the data download request. This request will be dropped."));
			}
		} finally {
			((ExecutorService)providerExecutorPool).shutdown();
			((ExecutorService)transformationExecutorPool).shutdown();
		}
	}

	/**
	 * A new request stores its provider requests and one SUBMITTING transformation row per default
	 * transformation name, under a lock on this worker; a resubmitted request only updates the
	 * existing record.
	 */
	private void registerRequest(List<SOSRequestInfo> providerRequestInfoList) throws SQLException {
		if (!resubmitted) {
			synchronized (this) {
				dbUtils.storeSoSRequest(providerRequestInfoList,userId);
				if (!providerRequestInfoList.isEmpty() && 
						defaultTransformations != null && !defaultTransformations.isEmpty()) {
					for (String transformationName:defaultTransformations.keySet()) {
						dbUtils.insertTransformationRequest(uniqueRequestID, userId,
								transformationName, RequestStatus.SUBMITTING, "");
					}
				}
			}

		} else {
			dbUtils.updateforResubmission(uniqueRequestID, userId);
		}
	}

	@Deprecated
	private File getProviderRequestArchivePath(SOSRequestInfo providerInfo) {
		String locationChild = SOS_REQUESTS_ARCHIVE_SUBPATH+"/Req_"+providerInfo.getRequestId()+"/"+ 
				providerInfo.getProviderId().replaceAll("[^a-zA-Z0-9.-]", "_") + "/";
		
		File filePath = new File(sosStorePath, locationChild);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return filePath;
	}


	/**
	 * Groups the request's observations by provider. In each detail row from getProviderDetails,
	 * index 0 is the provider id and index 1 its endpoint URL, and indices 2 and 3 are timestamps
	 * that each requested time constraint is filtered against.
	 */
	private List<SOSRequestInfo> generateProviderRequestInfo(SOSRequestInfo totalRequestInfo) {
		List<SOSRequestInfo> results = new LinkedList<SOSRequestInfo>();
		Map<String,SOSRequestInfo> providerRequestMap = new HashMap<String, SOSRequestInfo>();
		try {

			for (String observationId : totalRequestInfo.getObservationIDList()) {
				Object[] providerObservationDetails = dbUtils.getProviderDetails(observationId);
				// Observations without provider details are left out of the request.
				if(providerObservationDetails == null) {
					continue;
				}

				List<TimePeriodConstraint> _timePeriodConstraint = new LinkedList<TimePeriodConstraint>();
				for (TimePeriodConstraint _tConstraint:totalRequestInfo.getTimeConstraintList(observationId)) {
					TimePeriodConstraint _ftCon = null;
					// When either timestamp is null, the observation keeps no time constraints.
					if (providerObservationDetails[2]!= null && providerObservationDetails[3] != null) {
						_ftCon = _tConstraint.filterConstraint(new Date(((Timestamp)providerObservationDetails[2]).getTime()), new Date(((Timestamp)providerObservationDetails[3]).getTime()));
					}
					if (_ftCon != null) { 
						_timePeriodConstraint.add(_ftCon);
					}
				}
				SOSRequestManager._logger.debug("Found matchning time constraint for observation :" + observationId+ " are :"+ _timePeriodConstraint.size());
				// The first observation for a provider creates that provider's request; later ones
				// are appended to it.
				if (providerRequestMap.containsKey(providerObservationDetails[0].toString())) {
					SOSRequestInfo providerRequestInfo = providerRequestMap.get(providerObservationDetails[0].toString());
					providerRequestInfo.addObservation(observationId, _timePeriodConstraint);
				} else {
					SOSRequestInfo provRequestInfo = new SOSRequestInfo(uniqueRequestID, Arrays.asList(new String[] {observationId.toString()}), 
							totalRequestInfo.getPropertyIDList(), _timePeriodConstraint);
					provRequestInfo.setProviderId(providerObservationDetails[0].toString());
					provRequestInfo.setUserId(userId);
					try {
						// Skips only this observation and leaves the provider unrecorded, so a
						// later observation of the same provider tries its endpoint again.
						if (providerObservationDetails[1] == null || ((String)providerObservationDetails[1]).isEmpty()) {
							continue;
						}
						provRequestInfo.setProviderEndpoint(new URL(providerObservationDetails[1].toString()));
					} catch (MalformedURLException ex) {
						SOSRequestManager._logger.error("Exception while processing url for provider :" + providerObservationDetails[1].toString(), ex);
						continue;
					}
					providerRequestMap.put(provRequestInfo.getProviderId(), provRequestInfo);
				}
			}
			// The offering mappings are attached per provider after grouping, and the results
			// follow HashMap iteration order.
			for (String providerId:providerRequestMap.keySet()) {
				SOSRequestInfo reqInfo = providerRequestMap.get(providerId);
				reqInfo.setObservationOfferingMappings(dbUtils.getObservationOfferings(reqInfo.getObservationIDList(),reqInfo.getPropertyIDList()));
				results.add(reqInfo);
			}
		} catch (SQLException ex) {
			SOSRequestManager._logger.error(null, ex);
			// Rethrown unchecked, so run's handler reports the whole request as FAILED.
			throw new RuntimeException("Failed to map observations to providers for request " + uniqueRequestID, ex);
		} catch (Throwable e) {
			// any other failure aborts the provider mapping
			throw new RuntimeException("Failed to map observations to providers for request " + uniqueRequestID, e);
		}
		return results;
	}


	private void serializeRequestResults(Data dataNode)
			throws IOException {

		// JAXB writes the Data tree as XML into the request's bundle file.
		File bundleFile = quotaMonitor.getDmSpaceUtils().getRequestResultBundle(uniqueRequestID, true);
		JAXB.marshal(dataNode, bundleFile);
		// The temporary space is cleaned only after the bundle has been written.
		if (clearTempRequestResponses) {
			quotaMonitor.cleanupTempRequestSpace(uniqueRequestID);
		}
	}



	/**
	 * Reads the bundle file and the stored request status, the first element of the status row. A
	 * failed status lookup leaves UNKNOWN, which routes to the FAILED report below.
	 */
	private void submitDefaultTransformations() {
		File bundleFile  = null;
		try {
			bundleFile = quotaMonitor.getDmSpaceUtils().getRequestResultBundle(uniqueRequestID,false);
		} catch (IOException ex) {
			SOSRequestManager._logger.error("Failed to retrieve bundle file for request :" + uniqueRequestID + ". " +
					"Please make sure that the default sos request archive store is accessible.",ex);
		}

		RequestStatus requestStatus = RequestStatus.UNKNOWN;
		try {
			Object statusValue = dbUtils.getSOSRequestStatus(uniqueRequestID)[0];
            // An unrecognised status string makes valueOf throw IllegalArgumentException, which
            // escapes to run and ends in a FAILED report.
            requestStatus = statusValue != null ? RequestStatus.valueOf((String)statusValue) : RequestStatus.UNKNOWN;

		} catch (SQLException ex) {
			SOSRequestManager._logger.error("Failed to retrieve sos request status for request " + uniqueRequestID,ex);
		}

		// Without default transformations the request is reported COMPLETED right away, whatever
		// the stored status is.
		if (defaultTransformations == null || defaultTransformations.isEmpty()) {
			statusListener.reportSOSRequestStatus(new SOSRequestStatus(uniqueRequestID, 
					RequestStatus.COMPLETED,""));
			return;
		}

		if (bundleFile != null && bundleFile.exists() && 
				requestStatus != RequestStatus.FAILED  && requestStatus != RequestStatus.UNKNOWN) {
			for (String transformationName:defaultTransformations.keySet()) {
				try {
					SOSTransformationHandler transformationHandler;
					// The SWE bundle name gets the zip handler; every other name gets a handler
					// fed by its configured XSLT resource.
					if (transformationName.equals(SOSSweZipHandler.DEFAULT_NAME)) {
						transformationHandler = new SOSSweZipHandler(uniqueRequestID, userId,
								transformationName,null, statusListener,this.quotaMonitor);
					} else {
					transformationHandler = new SOSTransformationHandler(uniqueRequestID, userId,
							transformationName, defaultTransformations.get(transformationName).getInputStream(),
							statusListener,this.quotaMonitor);
					}
					transformationExecutorPool.execute(transformationHandler);
				} catch (Exception ex) {
					SOSRequestManager._logger.error("Exception while submitting transformation requests",ex);
				}
			}
		} else {
			statusListener.reportSOSRequestStatus(new SOSRequestStatus(uniqueRequestID, RequestStatus.FAILED, 
					"SOS request processing has failed. The system was undable to collect valid results from the associated providers."));
		}

	}


    /**
     * Called even when no extra transformation was requested; the flag check then skips
     * everything.
     */
    private void submitExtraTransformation(String transformationName) throws SQLException {
        File bundleFile  = null;
        try {
            bundleFile = quotaMonitor.getDmSpaceUtils().getRequestResultBundle(uniqueRequestID,false);
        } catch (IOException ex) {
            SOSRequestManager._logger.error("Failed to retrieve bundle file for request :" + uniqueRequestID + ". " + "" +
                    "Please make sure that the default sos request archive store is accessible.",ex);
        }
        RequestStatus requestStatus  = RequestStatus.UNKNOWN;
        try {
            Object statusValue = dbUtils.getSOSRequestStatus(uniqueRequestID)[0];
            requestStatus = statusValue != null ? RequestStatus.valueOf(statusValue.toString()) : RequestStatus.UNKNOWN;
        } catch (SQLException ex) {
            SOSRequestManager._logger.error("Failed to retrieve sos request status for request " + uniqueRequestID,ex);
        }
        // In effect it requires an existing bundle, a stored status of COMPLETED and a requested
        // extra transformation.
        if (bundleFile != null && bundleFile.exists() && requestStatus != RequestStatus.FAILED &&
                requestStatus == RequestStatus.COMPLETED && requestStatus != RequestStatus.UNKNOWN &&
                extraTransformationRequested) {
            // Skips a transformation already recorded for this request, user and name, so a
            // duplicate is not submitted twice.
            if (!dbUtils.isTransformationSubmitted(uniqueRequestID, userId, transformationName)) {
                dbUtils.insertTransformationRequest(uniqueRequestID, userId,
                        transformationName, RequestStatus.SUBMITTING, "");
                SOSTransformationHandler transformationHandler = new SOSTransformationHandler(uniqueRequestID,userId,transformationName,
                        requestedXSLTStream, statusListener,this.quotaMonitor);
                transformationExecutorPool.execute(transformationHandler);
            }
        }
    }


	private void retrieveRequestInfo() throws SQLException {	
		List<String> observationIds = dbUtils.getSOSRequestObservationIds(uniqueRequestID, userId);
		List<String> propertyIds = dbUtils.getSOSRequestPropertyIds(uniqueRequestID, userId);
		List<String> timeConstraintDescriptions = dbUtils.getSOSRequestTimeConstraints(uniqueRequestID, userId);
		
		List<TimePeriodConstraint> timeConstraints = new LinkedList<TimePeriodConstraint>();
		for (String timeConstraintDescription:timeConstraintDescriptions){
			// Each stored description is parsed back into a constraint by the TimePeriodConstraint
			// constructor.
			timeConstraints.add(new TimePeriodConstraint(timeConstraintDescription));
		}
		
		requestInfo = new SOSRequestInfo(uniqueRequestID, observationIds, propertyIds, timeConstraints);
	}
	

	/**
	 * Checks providers in list order and stops at the first one with at least one permitted
	 * observation. For providers A (all denied), B (one allowed) and C, A gets a provider-level
	 * FAILED report, B makes the result true, and C is never checked; run then starts handlers for
	 * all three.
	 */
	private boolean isRequestPermited(List<SOSRequestInfo> providerRequestInfoList) throws RemoteException,
			EntitlementServiceException, Exception {
		boolean totalRequestPermited  = false;
		for (SOSRequestInfo providerRequestInfo : providerRequestInfoList) {
			boolean providerRequestPermited = false;
			PEPResponseMap pepResponseMap = authenticationPEP.isPermitedRequest(providerRequestInfo.getObservationIDList(),userId,"access",null); 
			// NOTE 
			// 1. atm, allow execution of a request is the user is allowed to access even one of the requested
			// 2. there is no sanity check on that, so that observations have been mapped to proper providers
			for (String providerObservation:providerRequestInfo.getObservationIDList()) {
				if (pepResponseMap.isResourcePermited(providerObservation)) {
					providerRequestPermited = true;
					break;
				}
			}
			if (providerRequestPermited) {
				totalRequestPermited = true;
				// NOTE : atm, allow execution of a request if the user is allowed to access even one of the requested.
				break;
			} else {
				statusListener.reportSOSRequestProviderStatus(providerRequestInfo.getProviderId(), new SOSRequestStatus(uniqueRequestID, 
						RequestStatus.FAILED, "This data request has been denied due to policy constraints."));
			}
		}
		return totalRequestPermited;
	}
	
	/**
	 * Sort the final bundle file using the sort results transformation.
	 * 
	 * @throws TransformerConfigurationException 
	 * @throws IOException 
	 * @throws TransformerException 
	 * @throws RequestQuotaException 
	 */
	private void submitSortTransformation() throws IOException, TransformerException, TransformerConfigurationException, RequestQuotaException {
		// The sorter rewrites the bundle written by serializeRequestResults using the configured
		// sort XSLT.
		ResultSorter sorter = new ResultSorter(this.uniqueRequestID,quotaMonitor.getDmSpaceUtils());
		
		FileInputStream xmlBundleStream = new FileInputStream(quotaMonitor.getDmSpaceUtils().getRequestResultBundle(uniqueRequestID, false));
		InputStream xsltStream = sortResultsTransformation.getInputStream();
		
		sorter.sort(xmlBundleStream,xsltStream);
	}

}
