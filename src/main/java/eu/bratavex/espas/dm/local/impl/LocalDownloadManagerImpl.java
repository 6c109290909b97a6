/*
 * Runs download requests for one data provider on a fixed-size thread pool, turning each request
 * into a RequestTask built either from a job id alone or from result descriptors whose URL
 * templates are expanded into concrete segments. init must run after the setters: it sizes the
 * pool, resolves the provider namespace, creates the archives and requests folders under path, and
 * requeues RUNNING and PENDING jobs found in the database. Status and bundle lookups ask the
 * database first and fall back to the in-memory descriptorRequests map. Bundles are read from
 * path/archives/<dataproviderName>-<requestId>.zip, and destroy stops the pool.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadManagerException;
import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.DownloadStatus.Status;
import eu.bratavex.espas.dm.local.LocalDownloadManager;
import eu.bratavex.espas.dm.local.ResultDescriptor;
import eu.bratavex.espas.dm.local.StatusListener;
import eu.bratavex.espas.dm.local.service.DownloadDBUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * As a Spring DisposableBean, destroy is called by the container when the bean is disposed.
 */
public class LocalDownloadManagerImpl implements LocalDownloadManager, DisposableBean {

	private String path;
	private String servletPath;
	private String dataproviderName;

	/**
	 * Passed unchanged to every RequestTask this class creates.
	 */
	private int delay;

    private DownloadDBUtils dbUtils;
    private DMQuotaMonitor quotaMonitor;

    private String dataproviderURL; // this is the dataprovider's base URL!
    /**
     * Time to live given to requests recovered in init; requests from the download methods use the
     * caller's value instead.
     */
    private int defaultTimeToLive = 1000;
    /**
     * Stays null until initProviderDetails resolves it from dataproviderURL; while it is null,
     * init skips recovering incomplete requests.
     */
    private String providerId;

    /**
     * Copied into every task; the flag's effect is decided inside RequestTask.
     */
    private boolean bundleUnderQuotaFailure = false;

    // there might be requests starting while the download manager is down - do we process them?
    private boolean processIncompleteRequests = true;

    // by default only 1 client can be served at an instance
    private int parallelServingClientsCounter = 1;

    // number of files to process in one batch
    private int batchProcessSize= -1;

    // read timeout for the connections to the upstream provider
    private int readTimeout=0;

	private static Logger logger = Logger.getLogger(LocalDownloadManagerImpl.class);

	/**
	 * Created in init, so both download methods need init to have run before they can queue work.
	 */
	private ExecutorService executor;

	// requests started by download(context, descriptors, ...): the download tables hold no row for them
	private Map<String, RequestInfo> descriptorRequests = Collections.synchronizedMap(new HashMap<String, RequestInfo>());

	public void init() {
        // The pool size is read here only, so parallelServingClientsCounter must be set before
        // init; with the default of 1, tasks run one at a time and later ones wait in the queue.
        executor = Executors.newFixedThreadPool(parallelServingClientsCounter);
        initProviderDetails();

        // Changes the JVM-wide default zone, so the SimpleDateFormat and Joda DateTime formatting
        // in resolveResultDescriptor produce UTC times that agree with the literal 'Z' they
        // append.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // mkdirs also returns false when the folder already exists; the result is ignored, so a
        // restart over existing folders goes ahead.
        File pathFile = new File(path,"archives");
		pathFile.mkdirs();
		pathFile = new File(path,"requests");
		pathFile.mkdirs();

		// add incomplete requests to the execution queue
        List<Status> acceptedJobStatusList = Arrays.asList(Status.RUNNING, Status.PENDING);
        // providerId is non-null only if dataproviderURL was set and the database returned a
        // namespace for it.
        if (this.processIncompleteRequests && providerId!=null) {

            // these jobs maybe were running when the app. was shut down
            List<ResultDescriptor> runningRequests = dbUtils.getResultDescriptorByStatus(Status.RUNNING, providerId, acceptedJobStatusList);
            processRequests(runningRequests);

            // Queued after the RUNNING batch, so on a one-thread pool every interrupted job is
            // picked up before any job that never started.
            List<ResultDescriptor> pendingRequests = dbUtils.getResultDescriptorByStatus(Status.PENDING, providerId, acceptedJobStatusList);
            processRequests(pendingRequests);
        }
	}


    // Interrupted RUNNING and PENDING requests are queued again by init on the next start.
    @Override
    public void destroy() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Groups descriptors by download job id so each job becomes one task whose segment list merges
     * all its descriptors; for example, descriptors A and B of job 7 and C of job 9 give two
     * tasks, job 7 with the segments of A and B, job 9 with C.
     */
    private void processRequests(List<ResultDescriptor> runningRequests) {
        Map<String, List<ResultSegmentInfo>> segmentInfoPerRequestMap = new HashMap<String, List<ResultSegmentInfo>>();
        Map<String, RequestInfo> requestInfoPerRequestMap = new HashMap<String, RequestInfo>();
        for(ResultDescriptor rd: runningRequests) {
            try {
                // A descriptor that fails here is logged and skipped; the others of the same job
                // still run.
                List<ResultSegmentInfo> riList = LocalDownloadManagerImpl.resolveResultDescriptor(rd);

                LocalStatusListener lStatusListener= new LocalStatusListener(dbUtils, rd.getDownloadJobId(), providerId, servletPath);
                // Recovered requests are marked RUNNING with an empty context and report through a
                // LocalStatusListener bound to this job, provider and servlet path.
                RequestInfo requestInfo = new RequestInfo("", this.defaultTimeToLive, null, Status.RUNNING, null, null , null, lStatusListener);

                // the download job id is used as the request id
                requestInfo.setRequestId(rd.getDownloadJobId());

                String fileName = dataproviderName+"-"+rd.getDownloadJobId();
                requestInfo.setFilename(fileName);
                // Reuses the same requests/<dataproviderName>-<jobId> folder the job had before.
                File file = new File(new File(path,"requests"),fileName);
                file.mkdirs();

                requestInfo.setPath(file.getAbsolutePath());

                // these are the segments!
                if (segmentInfoPerRequestMap.containsKey(rd.getDownloadJobId())) {
                    List<ResultSegmentInfo> tempList = segmentInfoPerRequestMap.get(rd.getDownloadJobId());
                    tempList.addAll(riList);
                    segmentInfoPerRequestMap.put(rd.getDownloadJobId(),tempList);
                } else {
                    segmentInfoPerRequestMap.put(rd.getDownloadJobId(),riList);
                    // Only the RequestInfo built for the first descriptor of a job is kept; those
                    // built for later descriptors of the same job are discarded.
                    requestInfoPerRequestMap.put(rd.getDownloadJobId(), requestInfo);
                }

            }
            catch (Exception ex) {
                logger.error("Exception with request :["+rd.getRequestId()+", "+rd.getDownloadJobId()+"]",ex);
            }
        }

        // all segments are organized, request tasks can be created!
        for(String jobId: segmentInfoPerRequestMap.keySet()) {
            RequestInfo jobRequestInfo = requestInfoPerRequestMap.get(jobId);
            List<ResultSegmentInfo> riList = segmentInfoPerRequestMap.get(jobId);
            // Every segment of the job points back to the one shared RequestInfo.
            for(ResultSegmentInfo segmInfo: riList) {
                segmInfo.setRequest(jobRequestInfo);
            }
            RequestTask recoveredTask = new RequestTask(jobRequestInfo, riList, path, this.delay, this.readTimeout);
            recoveredTask.setQuotaMonitor(this.quotaMonitor);
            recoveredTask.setBundleUnderQuotaFailure(this.bundleUnderQuotaFailure);
            executor.execute(recoveredTask);

        }
    }

    @Override
	public String download(String context, String providerId, String jobId, int timeToLive, StatusListener statusListener) {

        RequestInfo requestInfo = new RequestInfo(context, timeToLive, null, Status.PENDING, null, null /*resultSegments*/,null, statusListener);
        requestInfo.setRequestId(jobId);

        // temp request store
        File file = this.quotaMonitor.getDmSpaceUtils().getTempRequestStore(jobId);

        requestInfo.setPath(file.getAbsolutePath());
        String fileName = dataproviderName+"-"+jobId;
        requestInfo.setFilename(fileName);

        // The listener hears PENDING before the task is queued, so it cannot miss this state even
        // if the task starts immediately.
        if (statusListener != null) {
            statusListener.statusChanged(
                    new DownloadStatus(jobId,
                            null, "", Status.PENDING));
        }

        // No segments are resolved here; the task gets the provider id instead of a segment list,
        // and only tasks made here also get the batch size and dbUtils.
        RequestTask servingTask = new RequestTask(requestInfo, providerId, this.delay, this.readTimeout);

        // set quota manager
        servingTask.setQuotaMonitor(this.quotaMonitor);
        servingTask.setBundleUnderQuotaFailure(this.bundleUnderQuotaFailure);
        servingTask.setBatchSize(this.batchProcessSize);
        servingTask.setDbUtils(this.dbUtils);

        executor.execute(servingTask);

        return jobId;
	}


	@Override
	public String download(String context, List<ResultDescriptor> descriptors, int timeToLive, StatusListener statusListener) {

        List<ResultSegmentInfo> resultSegments = new ArrayList<ResultSegmentInfo>();

        // the request id is the download job id of the first descriptor
        String requestId = (!descriptors.isEmpty() ? descriptors.get(0).getDownloadJobId(): null);

		for (ResultDescriptor rd : descriptors) {
			try {
                // Each descriptor yields exactly one segment; one whose URL is rejected is logged
                // and left out, and the request goes on with the rest.
                List<ResultSegmentInfo> tempSegmentList = resolveResultDescriptor(rd);
                resultSegments.addAll(tempSegmentList);
			} catch (MalformedURLException e) {
				logger.warn("Malformed URL exception", e);
			}
		}

		RequestInfo requestInfo = new RequestInfo(context, timeToLive, null, Status.PENDING, null, resultSegments, null, statusListener);
        requestInfo.setRequestId(requestId);
        // The download tables hold no row for these requests, so this entry is how getStatus and
        // getBundle find them.
        descriptorRequests.put(requestId, requestInfo);
		String fileName = dataproviderName+"-"+requestId;
		requestInfo.setFilename(fileName);
		File file = new File(new File(path, "requests"), fileName);
        file.mkdirs();
		requestInfo.setPath(file.getAbsolutePath());

		// Done after the RequestInfo is complete, so every segment refers to the request with its
		// final id, filename and path.
		for (ResultSegmentInfo rsi : resultSegments) {
			rsi.setRequest(requestInfo);
		}

		if (statusListener != null) {
			statusListener.statusChanged(new DownloadStatus(requestId,
					null, "", Status.PENDING));
		}

        RequestTask servingTask = new RequestTask(requestInfo, resultSegments, this.path, this.delay, this.readTimeout);

        servingTask.setQuotaMonitor(quotaMonitor);
        servingTask.setBundleUnderQuotaFailure(this.bundleUnderQuotaFailure);

        executor.execute(servingTask);

        return requestId;
	}

	@Override
	public DownloadStatus getStatus(String requestId) {
        // Makes sure providerId is resolved before the database lookup, even if init could not
        // resolve it.
        initProviderDetails();
        RequestInfo requestInfo = dbUtils.getRequestInfoById(requestId, providerId);
        if (requestInfo == null) {
            requestInfo = descriptorRequests.get(requestId);
        }
        if (requestInfo == null) {
            // Unknown ids give null here, whereas getBundle throws for them.
            return null;
        }

        DownloadStatus downloadStatus = new DownloadStatus(requestInfo.getRequestId(), requestInfo.getExpirationDate(),requestInfo.getMessage(), requestInfo.getStatus());
        // The bundle's name without its folder and its .zip, as getBundle builds it.
        downloadStatus.setFileName(dataproviderName+"-"+requestId);
        return downloadStatus;
	}

	@Override
	public InputStream getBundle(String requestId) throws DownloadManagerException, FileNotFoundException {
        initProviderDetails();
        RequestInfo requestInfo = dbUtils.getRequestInfoById(requestId, providerId);
        if (requestInfo == null) {
            requestInfo = descriptorRequests.get(requestId);
        }
        if (requestInfo == null) {
            // Unknown ids throw here, whereas getStatus returns null for them.
            throw new DownloadManagerException("Request not found!");
        }
        requestInfo.setPath(path);
        String fileName = dataproviderName+"-"+requestId;
        // For dataproviderName "dp" and request "42" this is path/archives/dp-42.zip.
        File newBundle = new File(new File(path,"archives"),fileName+".zip");
        requestInfo.setArchivePath(newBundle.getAbsolutePath());

		// Throws FileNotFoundException while no archive exists yet for the request; the caller
		// owns and must close the returned stream.
		return new FileInputStream(new File(requestInfo.getArchivePath()));
	}

    /**
     * Static and independent of instance state, so both the recovery path and download by
     * descriptors use it.
     */
    public static List<ResultSegmentInfo> resolveResultDescriptor(ResultDescriptor resultDescriptor) throws MalformedURLException {
        List<ResultSegmentInfo> resultSegments = new ArrayList<ResultSegmentInfo>();
        // find formatted options
        Pattern datePattern = Pattern.compile("\\{\\s*(exactDate|fromDate|toDate)\\s*(:\\s*format\\s*=\\s*\"([^\"]+)\")*\\s*\\}");
        Matcher dateMatcher = datePattern.matcher(resultDescriptor.getUrl());

        // appendReplacement and appendTail need a StringBuffer in this Matcher API.
        StringBuffer newURLString = new StringBuffer();

        Date date = null;
        Date exactDate = null, fromDate = null, toDate = null;
        // Placeholders are replaced left to right, each by the descriptor date its name selects,
        // and text between them is copied as it is.
        while (dateMatcher.find()) {
            if (dateMatcher.group(1).equals("exactDate")) {
                date = resultDescriptor.getDate();
                exactDate = date;
            } else if (dateMatcher.group(1).equals("fromDate")) {
                date = resultDescriptor.getFromDate();
                fromDate = date;
            } else if (dateMatcher.group(1).equals("toDate")) {
                date = resultDescriptor.getToDate();
                toDate = date;
            }

            // With a format, e.g. {fromDate:format="yyyyMMdd"}, the from date is written as eight
            // digits; without one, as in {toDate}, the Joda pattern below is used.
            if (dateMatcher.group(3) != null) {
                logger.debug(dateMatcher.group(3));
                String newString = new SimpleDateFormat(dateMatcher.group(3))
                        .format(date);
                dateMatcher.appendReplacement(newURLString, newString);
            } else {
                // Joda DateTime uses the default zone, which init has set to UTC.
                dateMatcher.appendReplacement(newURLString,
                        (new DateTime(date.getTime())).toString(DateTimeFormat
                                .forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")));
            }
        }

        // Copies the text after the last placeholder; a URL with no placeholders passes through
        // unchanged.
        dateMatcher.appendTail(newURLString);
        ResultSegmentInfo resultSegmentInfo = new ResultSegmentInfo(newURLString.toString(), "", Status.PENDING, null);
        resultSegmentInfo.setRequestId(resultDescriptor.getRequestId());

        // now set the local filename
        if (exactDate != null) {
            resultSegmentInfo.setLocalFilename(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    .format(exactDate)
                    + "-"
                    + resultDescriptor.getLocalfilenameSuffix());
        } else {
            // With from date, to date and suffix "s" the name is <from>--<to>-s, the double hyphen
            // coming from both branches; with only a to date it is <to>-s, and with neither date
            // just s.
            StringBuffer filename = new StringBuffer();
            if (fromDate != null) {
                filename.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(fromDate));
                filename.append("-");
            }

            if (toDate != null) {
                if(fromDate!=null) {
                    filename.append("-");
                }

                filename.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(toDate));
                filename.append("-");
            }

            filename.append(resultDescriptor.getLocalfilenameSuffix());

            resultSegmentInfo.setLocalFilename(filename.toString());
        }

        resultSegments.add(resultSegmentInfo);
        return resultSegments;
    }

    public boolean isProcessIncompleteRequests() {
        return processIncompleteRequests;
    }

    public void setProcessIncompleteRequests(boolean processIncompleteRequests) {
        this.processIncompleteRequests = processIncompleteRequests;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

	// Setters, Getters

    public DownloadDBUtils getDbUtils() {
        return dbUtils;
    }

    @Required
    public void setDbUtils(DownloadDBUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    @Required
	public void setPath(String path) {
		this.path = path;
	}

    @Required
	public void setDataproviderName(String dataproviderName) {
		this.dataproviderName = dataproviderName;
	}

    @Required
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getPath() {
		return path;
	}

	public int getDelay() {
		return delay;
	}

    @Required
	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

    public int getDefaultTimeToLive() {
        return defaultTimeToLive;
    }

    @Required
    public void setDefaultTimeToLive(int defaultTimeToLive) {
        this.defaultTimeToLive = defaultTimeToLive;
    }

    public String getDataproviderURL() {
        return dataproviderURL;
    }

    @Required
    public void setDataproviderURL(String dataproviderURL) {
        this.dataproviderURL = dataproviderURL;
    }

    /**
     * Resolves the namespace at most once successfully; if the lookup yields null, the next call
     * tries again.
     */
    private void initProviderDetails() {
        if (this.providerId==null && this.dataproviderURL!=null) {
            this.providerId = dbUtils.getProviderNamespace(dataproviderURL);
        }
    }

    public DMQuotaMonitor getQuotaMonitor() {
        return quotaMonitor;
    }

    public void setQuotaMonitor(DMQuotaMonitor quotaMonitor) {
        this.quotaMonitor = quotaMonitor;
    }

    public int getParallelServingClientsCounter() {
        return parallelServingClientsCounter;
    }

    /**
     * Read only when init builds the pool, so changing it afterwards has no effect.
     */
    public void setParallelServingClientsCounter(int parallelServingClientsCounter) {
        this.parallelServingClientsCounter = parallelServingClientsCounter;
    }

    public boolean isBundleUnderQuotaFailure() {
        return bundleUnderQuotaFailure;
    }

    public void setBundleUnderQuotaFailure(boolean bundleUnderQuotaFailure) {
        this.bundleUnderQuotaFailure = bundleUnderQuotaFailure;
    }

    public int getBatchProcessSize() {
        return batchProcessSize;
    }

    /**
     * Only tasks created by download with a job id receive this value.
     */
    public void setBatchProcessSize(int batchProcessSize) {
        this.batchProcessSize = batchProcessSize;
    }

}
