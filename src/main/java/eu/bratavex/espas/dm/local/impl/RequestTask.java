/*
 * Runs one download job on a worker thread: it fetches each result segment's URL into the request
 * directory, enforces request and provider disk quotas around each copy, then zips the request's
 * temporary store into a bundle and reports the outcome. run drives everything. In batch mode it
 * pulls descriptors from the database in chunks and calls processDownloadRequest once per chunk;
 * otherwise it processes the preset segment list once. The quota monitor must be set before run,
 * since downloads and bundling both call it. The RequestInfo is shared state: its status, message,
 * archive path and expiration are written here and sent to the StatusListener in run's finally
 * block.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadManagerException;
import eu.bratavex.espas.dm.local.DownloadStatus;
import eu.bratavex.espas.dm.local.DownloadStatus.Status;
import eu.bratavex.espas.dm.local.ResultDescriptor;
import eu.bratavex.espas.dm.local.StatusListener;
import eu.bratavex.espas.dm.local.impl.DMQuotaMonitor.RequestQuotaStatus;
import eu.bratavex.espas.dm.local.service.DownloadDBUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class RequestTask implements Runnable {

    /**
     * Segments downloaded by processDownloadRequest; in batch mode run replaces this list with a
     * fresh one for every batch, so quota reports cover only the current batch.
     */
    private List<ResultSegmentInfo> resultSegments;

    private String path;
    /**
     * Pause in milliseconds before each segment download, passed to Thread.sleep.
     */
    private long delay;
    /**
     * When true, hitting the per-request quota still yields COMPLETED and a bundle of the files
     * fetched so far; when false the request fails and no bundle is made.
     */
    private boolean bundleUnderQuotaFailure = false;
    /**
     * When true, the request's temporary store is cleaned after a successful bundle.
     */
    private boolean cleanTempStoreUponCompletion = false;
    private static Logger logger = Logger.getLogger(RequestTask.class);
    private RequestInfo requestInfo = null;
    private StatusListener statusListener = null;
    /**
     * Milliseconds, applied to both the connect and read timeouts of HTTP connections.
     */
    private int readTimeout;
    /**
     * Required before run: supplies free-space reports, quota accounting, expiry checks and the
     * bundle and temp-store locations.
     */
    private DMQuotaMonitor quotaMonitor;
    /**
     * Batch mode in run is used only when this is positive and dbUtils is set; zero, the default,
     * means one pass over resultSegments.
     */
    private int batchProcessSize;
    private DownloadDBUtils dbUtils;
    /**
     * Provider whose descriptors are fetched in batch mode.
     */
    private String providerId;

    public RequestTask() {
    }

    /**
     * Sets no segment list; run creates one per batch, which happens only when a batch size and
     * dbUtils are set afterwards.
     */
    public RequestTask(RequestInfo requestInfo, String providerId, long delay, int readTimeout) {
        this.requestInfo = requestInfo;
        this.delay = delay;
        this.readTimeout = readTimeout;
        this.providerId = providerId;
        this.statusListener = requestInfo.getStatusListener();
    }

    /**
     * Does not set statusListener, so a task built this way sends no status callbacks.
     */
    public RequestTask(RequestInfo requestInfo, ResultSegmentInfo resultSegmentInfo, String path, long delay, int readTimeout) {
        this.requestInfo = requestInfo;
        this.resultSegments = new LinkedList<ResultSegmentInfo>();
        this.resultSegments.add(resultSegmentInfo);
        this.path = path;
        this.delay = delay;
        this.readTimeout = readTimeout;
    }

    /**
     * Chains to the single-segment constructor only for path, delay and timeout, then replaces its
     * one-element list with the given list and takes the listener from requestInfo.
     */
    public RequestTask(RequestInfo requestInfo, List<ResultSegmentInfo> resultSegments, String path, long delay, int readTimeout) {

        this(requestInfo, (ResultSegmentInfo) null, path, delay, readTimeout);
        this.readTimeout = readTimeout;
        this.resultSegments = resultSegments;
        this.requestInfo = requestInfo;
        this.statusListener = requestInfo.getStatusListener();
    }

    /**
     * Downloads all segments, then bundles. A quota overflow bundles only if
     * bundleUnderQuotaFailure is set; a DownloadManagerException, such as a database failure or
     * expiry while waiting, skips bundling. The finally block sends the final request state
     * whenever a listener exists.
     */
    @Override
    public void run() {

        try {

            if (batchProcessSize > 0 && dbUtils != null) {
                List<ResultDescriptor> resultsBatch = null;
                // Loops until the database returns a null or empty batch; each pass builds a new
                // segment list from that batch alone.
                do {
                    resultSegments = new LinkedList<ResultSegmentInfo>();
                    resultsBatch = nextResultBatch(this.requestInfo.getRequestId(), this.providerId, batchProcessSize);
                    if (resultsBatch != null && !resultsBatch.isEmpty()) {
                        for (ResultDescriptor descriptor : resultsBatch) {
                            try {
                                // One descriptor can resolve to several segments; a descriptor
                                // with a malformed URL is logged and skipped while the rest of the
                                // batch proceeds.
                                resultSegments.addAll(LocalDownloadManagerImpl.resolveResultDescriptor(descriptor));
                            } catch (MalformedURLException ex) {
                                logger.error("Failure while calculating url for " + descriptor.getRequestId(), ex);
                            }
                        }
                        processDownloadRequest();
                    }
                } while ((resultsBatch != null) && !resultsBatch.isEmpty());
            } else {
                processDownloadRequest();
            }
            // Reached after the batches or the single pass even if individual files failed with
            // I/O errors.
            processRequestBundle();

        } catch (RequestQuotaException qex) {
            logger.warn("Quota exception [" + qex.getProblem().name() + "] raised while processing request "
                    + requestInfo.getRequestId(), qex);
            if (bundleUnderQuotaFailure) {
                processRequestBundle();
            }
        } catch (DownloadManagerException ex) {
            logger.warn("Download failed while processing request :" + requestInfo.getRequestId(), ex);
        } finally {
            if (statusListener != null) {
                statusListener.statusChanged(new DownloadStatus(requestInfo.getRequestId(), requestInfo.getExpirationDate(),
                        requestInfo.getMessage(), requestInfo.getStatus()));
            }
        }
    }

    /**
     * Marks the request FAILED with the database message before rethrowing, so run's finally block
     * reports that state.
     */
    private List<ResultDescriptor> nextResultBatch(String requestId, String providerId, int batchProcessSize) throws DownloadManagerException {
        try {
            return dbUtils.getResultDescriptorsInBatch(requestId, providerId, batchProcessSize);
        } catch (DownloadManagerException dmEx) {
            requestInfo.setStatus(DownloadStatus.Status.FAILED);
            requestInfo.setMessage("Failed to retrieve request info from database. Detailed message is :\n" + dmEx.getMessage());
            throw dmEx;
        }
    }

    /**
     * Segments are handled in order: a failed I/O marks only that segment FAILED and moves on; a
     * request-quota overflow reports the remaining segments and rethrows; a provider-quota
     * overflow parks the thread on the quota monitor lock, then retries the same segment unless
     * the job expired. Any other quota problem is only logged and the loop continues.
     */
    private void processDownloadRequest() throws RequestQuotaException, DownloadManagerException {
        ListIterator<ResultSegmentInfo> pendingResultSegmentsIterator = resultSegments.listIterator();
        // Ids of segments already attempted, including the one in progress; reportQuotaStatus uses
        // it to find the segments not yet reached.
        List<String> servedRequestIds = new LinkedList<String>();

        logger.debug("Setting job status to running");
        if (statusListener != null) {
            statusListener.statusChanged(new DownloadStatus(requestInfo.getRequestId(), null, null, Status.RUNNING));
        }
        String requestDirectory = requestInfo.getPath();
        logger.debug("Number of files to download :" + resultSegments.size());
        while (pendingResultSegmentsIterator.hasNext()) {
            ResultSegmentInfo segmInfo = pendingResultSegmentsIterator.next();
            logger.debug("sleeping for " + delay + " ms");

            try {
                // Waits before every segment, including the first and each retry after a
                // provider-quota wait.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                logger.warn("Error at sleep" + e.getMessage());
            }

            servedRequestIds.add(segmInfo.getRequestId());
            // One status object per segment, reused for its RUNNING, COMPLETED or FAILED
            // notifications; its id is the segment's request id, not the job's.
            DownloadStatus status = new DownloadStatus(requestInfo.getRequestId(), null, null, Status.RUNNING);
            status.setRequestId(segmInfo.getRequestId());
            try {
                logger.debug("Setting request " + segmInfo.getRequestId() + " status to running");
                if (statusListener != null) {
                    statusListener.requestFileStatusChanged(status);
                }
                logger.debug("downloading");
                downloadURL(segmInfo, requestDirectory);
                status.setStatus(Status.COMPLETED);
                logger.debug("Setting request " + segmInfo.getRequestId() + " status to completed");
                if (statusListener != null) {
                    statusListener.requestFileStatusChanged(status);
                }
            } catch (IOException e) {
                logger.warn("IOException", e);
                status.setStatus(Status.FAILED);
                status.setMessage(e.getMessage());
                status.setRequestId(segmInfo.getRequestId());
                if (statusListener != null) {
                    statusListener.requestFileStatusChanged(status);
                }

            } catch (RequestQuotaException ex) {

                logger.warn("Download quota [" + ex.getProblem().name() + "] exception raised.", ex);
                if (ex.getProblem() == RequestQuotaStatus.RequestQuotaOverflow) {
                    status.setStatus(Status.FAILED);
                    status.setMessage("Request assigned quota has been reached. This file will be dropped.");
                    requestInfo
                            .setMessage("Requested files surpassed the provider assigned download limit. Files were dropped as a result.");
                    // Switches both the job and this file to COMPLETED so run can still bundle
                    // what was downloaded; the exception is rethrown either way.
                    if (bundleUnderQuotaFailure) {
                        requestInfo.setStatus(Status.COMPLETED);
                        status.setStatus(Status.COMPLETED);
                        status.setMessage("Request assigned quota has been reached. Only parts of the requested files will be returned back.");
                    } else {
                        requestInfo.setStatus(Status.FAILED);
                    }
                    reportQuotaStatus(servedRequestIds, status);
                    throw ex;
                } else {
                    if (ex.getProblem() == RequestQuotaStatus.ProviderQuotaOverflow) {
                        status.setStatus(Status.PENDING);
                        status.setMessage("Provider assigned disk quota has been reached. Waiting for free space to emerge.");
                        requestInfo.setStatus(Status.PENDING);
                        requestInfo
                                .setMessage("Provider assigned disk quota has been reached. Waiting for free space to emerge.");
                        reportQuotaStatus(servedRequestIds, status);

                        try {
                            // Blocks until some thread calls notify or notifyAll on this shared
                            // lock; an interrupt is only logged and falls through to the expiry
                            // check.
                            synchronized (DMQuotaMonitor.pendingThreadsLock) {
                                DMQuotaMonitor.pendingThreadsLock.wait();
                            }
                        } catch (InterruptedException ex1) {
                            logger.error(
                                    "Exception raised while setting thread processing " + requestInfo.getRequestId() + " in waiting mode",
                                    ex1);
                        } catch (IllegalMonitorStateException ilmex) {
                            logger.error(
                                    "Exception raised while setting thread processing " + requestInfo.getRequestId() + " in waiting mode",
                                    ilmex);
                        }

                        // After waking, an expired job ends processing as EXPIRED, and run then
                        // skips bundling.
                        if (quotaMonitor.hasExpired(requestInfo.getRequestId())) {
                            requestInfo.setStatus(Status.EXPIRED);
                            requestInfo
                                    .setMessage("This job has expired and all downloaded files will be removed from the local provider premises.");
                            throw new DownloadManagerException("Download job [" + requestInfo.getRequestId()
                                    + "] has expired while waiting for free space to emerge. The processing of this job will terminate");
                        } else {
                            // step back so the same segment is retried once space has been freed
                            pendingResultSegmentsIterator.previous();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the status as both a job-level and a file-level change, then resends it once per
     * segment not in the served list by rewriting its request id. Example: segments A, B, C with
     * the quota hit on B give served [A, B], so B is reported, then C. Nothing is sent without a
     * listener.
     */
    private void reportQuotaStatus(List<String> servedRequestIdList, DownloadStatus status) {
        if (statusListener == null) {
            return;
        }

        statusListener.statusChanged(status);
        statusListener.requestFileStatusChanged(status);
        for (ResultSegmentInfo segmInfo : resultSegments) {
            if (!servedRequestIdList.contains(segmInfo.getRequestId())) {
                status.setRequestId(segmInfo.getRequestId());
                statusListener.requestFileStatusChanged(status);
            }
        }
    }

    /**
     * Zips the request's files, marks the job COMPLETED and sets expiry to now plus timeToLive
     * seconds; a value of 3600 expires one hour after bundling. A bundling failure marks it
     * FAILED; a cleanup IOException is only logged and leaves COMPLETED.
     */
    private void processRequestBundle() {

        try {
            requestInfo.setArchivePath(createBundle(requestInfo.getFilename()));
            requestInfo.setStatus(Status.COMPLETED);
            requestInfo.setExpirationDate(DateUtils.addSeconds(new Date(), requestInfo.getTimeToLive()));
            if (cleanTempStoreUponCompletion)
                quotaMonitor.getDmSpaceUtils().cleanupTempRequestStore(requestInfo.getRequestId());
        } catch (DownloadManagerException e) {
            logger.error("Error creating bundle for job " + requestInfo.getRequestId(), e);
            requestInfo.setMessage("Failed to create bundle for requested files.");
            requestInfo.setStatus(Status.FAILED);
        } catch (IOException ioex) {
            logger.warn("Error while trying to cleanup temp directory for job " + requestInfo.getRequestId(), ioex);
        }
    }

    /**
     * Fetches one segment into dirPath. An existing target file is left untouched and nothing is
     * downloaded. Otherwise the copy is capped at the request's free space; any failure deletes
     * the target file, rethrows quota exceptions unchanged and wraps every other exception in
     * IOException.
     */
    private void downloadURL(ResultSegmentInfo rsi, String dirPath) throws IOException, RequestQuotaException {

        OutputStream outputStream = null;
        InputStream inputStream = null;
        URLConnection urlConnection = null;
        File file = null;

        try {
            URL url = new URL(rsi.getUrl());
            urlConnection = url.openConnection();
            String providerFilename = null;

            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpCon = (HttpURLConnection) urlConnection;
                httpCon.setReadTimeout(readTimeout);
                httpCon.setConnectTimeout(readTimeout);

                // Credentials written in the URL as user:password become Basic auth for both the
                // server and a proxy.
                if (getAuthorizationPart(rsi.getUrl()) != null) {
                    logger.info("url contains authorization part");
                    String encodedUser = Base64.getEncoder().encodeToString(getAuthorizationPart(rsi.getUrl()).getBytes());
                    httpCon.setRequestProperty("Authorization", "Basic " + encodedUser);
                    httpCon.setRequestProperty("Proxy-Authorization", "Basic " + encodedUser);
                }
                // Reading a header opens the HTTP connection, so the timeouts and request
                // properties must be set before this line.
                String disposition = httpCon.getHeaderField("Content-Disposition");
                if (disposition != null && disposition.contains("filename=")) {
                    disposition = disposition.trim();
                    // Takes everything after the last "filename=", trimmed. "attachment;
                    // filename=data.cdf" gives "data.cdf"; surrounding quotes are removed.
                    providerFilename = disposition.substring(disposition.lastIndexOf("filename=") + 9).trim()
                            .replaceAll("^\"|\"$", "");
                }
            }


            // Name precedence is the Content-Disposition filename, then the segment's local
            // filename, then the URL's last path segment; resolveInDirectory rejects names that
            // would escape dirPath.
            file = resolveInDirectory(dirPath, getFileName(url, rsi.getLocalFilename(), providerFilename));
            if (!file.exists()) {
                file.createNewFile();
                outputStream = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()));
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();

                // Quota is checked only after the connection is open and the empty file exists; an
                // exception from here on deletes that file in the catch block.
                DMQuotaMonitor.RequestSpaceReport requestQuotaResponse = quotaMonitor.requestFreeSpace(requestInfo.getRequestId());
                long bytesRead = 0;
                boolean mcProviderQuotaRegistered = true;

                if (requestQuotaResponse.getSpaceStatus() == DMQuotaMonitor.RequestQuotaStatus.RequestQuotaUnderflow) {
                    // Copies at most getFreeSpace bytes. Example: 100 bytes free and a 150-byte
                    // response copy 100 bytes, the extra read below finds more data and a
                    // RequestQuotaOverflow follows.
                    bytesRead = IOUtils.copyLarge(inputStream, outputStream, 0, requestQuotaResponse.getFreeSpace());
                    // The copied bytes are registered before the overflow check; a false return
                    // turns into a ProviderQuotaOverflow, which leads to the wait-and-retry path.
                    mcProviderQuotaRegistered = quotaMonitor.consumedRequestQuota(requestInfo.getRequestId(), bytesRead);

                    if (!mcProviderQuotaRegistered)
                        throw new RequestQuotaException(requestInfo.getRequestId(), RequestQuotaStatus.ProviderQuotaOverflow,
                                rsi.getRequestId(), "");

                    // data still pending after copying up to the free space means the quota was exceeded
                    if (inputStream.read() != -1) {
                        throw new RequestQuotaException(requestInfo.getRequestId(), RequestQuotaStatus.RequestQuotaOverflow,
                                rsi.getRequestId(), "");
                    }
                } else {
                    // Any status other than underflow is thrown as that status, so
                    // processDownloadRequest decides between failing, waiting or only logging.
                    throw new RequestQuotaException(requestInfo.getRequestId(), requestQuotaResponse.getSpaceStatus(), rsi.getRequestId(), "");
                }
            }

        } catch (Exception e) {
            // credentials embedded in the url are not written to the log
            String loggedUrl = String.valueOf(rsi.getUrl()).replaceFirst("://[^/]*@", "://");
            logger.error("Failed while trying to retrieve content from URL:" + loggedUrl + " for job :" + rsi.getRequestId(), e);
            // Removes the partial or empty file, since a retry that found it would skip the
            // download entirely.
            if (file != null && file.exists())
                file.delete();

            if (e instanceof RequestQuotaException)
                throw (RequestQuotaException) e;
            else
                throw new IOException(e);
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Compares canonical paths so '..' segments and symbolic links are resolved first. The
     * separator is appended to the base so that with base /data/r1 a name resolving to /data/r10/x
     * is still rejected. Example: '../other.cdf' resolves to the parent directory and throws
     * IOException.
     */
    private File resolveInDirectory(String dirPath, String fileName) throws IOException {
        File target = new File(dirPath, fileName);
        String basePath = new File(dirPath, ".").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name " + fileName + " resolves outside of directory " + dirPath);
        }
        return target;
    }

    private String getAuthorizationPart(String urlAuthorityPart) {
        String part = null;

        Matcher matcher = Pattern.compile("^[^:/?#]+://([^/?#]*:[^/?#]*)@[^/?#@]*([/?#].*)?$").matcher(urlAuthorityPart);
        boolean hasAuthorizationPart = matcher.matches();

        if (hasAuthorizationPart) {
            part = matcher.group(1);
        }
        return part;
    }

    private String getFileName(URL url, String localFilename, String providerFilename) {
        if (providerFilename != null) {
            return providerFilename;
        }
        if (localFilename != null) {
            return localFilename;
        } else {
            String[] splittedURL = url.toString().split("/");
            return splittedURL[splittedURL.length - 1];
        }
    }

    /**
     * Writes the zip to the bundle file chosen for fileName and returns its absolute path;
     * try-with-resources closes the zip, which finishes the archive, before the path is returned.
     * I/O errors become DownloadManagerException.
     */
    private String createBundle(String fileName) throws DownloadManagerException {
        try {
            File newBundle = quotaMonitor.getDmSpaceUtils().getRequestBundleFile(fileName);
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(newBundle.getAbsolutePath()))) {
                File directoryToZip = quotaMonitor.getDmSpaceUtils().getTempRequestArchiveStore(requestInfo.getRequestId());
                zipDirectory(directoryToZip, zipOutputStream, directoryToZip.getPath());
            }
            return newBundle.getAbsolutePath();
        } catch (IOException e) {
            logger.error("Exception raised while trying to create bundle for :" + fileName, e);
            throw new DownloadManagerException(e);
        }
    }

    /**
     * Walks the tree depth first, keeping the top directory's path as the prefix stripped from
     * every entry name, so /tmp/r/sub/a.cdf under /tmp/r becomes sub/a.cdf on a system using '/'.
     * Only files get entries; empty directories are not stored.
     */
    private void zipDirectory(File directoryToZip, ZipOutputStream zipOutputStream, String directoryToZipParent) throws IOException {
        File file;
        FileInputStream fileInputStream;

        String[] dirList = directoryToZip.list();
        System.out.println(directoryToZip.getAbsolutePath());
        System.out.println(dirList.length);
        for (int i = 0; i < dirList.length; i++) {
            file = new File(directoryToZip, dirList[i]);
            if (file.isDirectory()) {
                this.zipDirectory(file.getAbsoluteFile(), zipOutputStream, directoryToZipParent);
            } else {
                // if we reached here, file is not a directory
                // create a FileInputStream on top of file
                fileInputStream = new FileInputStream(file);
                try {
                    // create a new zip entry
                    ZipEntry zipEntry = new ZipEntry(file.getPath().replaceFirst(Pattern.quote(directoryToZipParent + File.separatorChar), ""));

                    // place the zip entry in the ZipOutputStream object
                    zipOutputStream.putNextEntry(zipEntry);
                    // now write the content of the file to the ZipOutputStream

                    IOUtils.copy(fileInputStream, zipOutputStream);
                } finally {
                    // close the Stream
                    fileInputStream.close();
                }
            }
        }

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQuotaMonitor(DMQuotaMonitor monitor) {
        this.quotaMonitor = monitor;
    }

    public void setBundleUnderQuotaFailure(boolean bundleUnderQuotaFailure) {
        this.bundleUnderQuotaFailure = bundleUnderQuotaFailure;
    }

    public void setCleanTempStoreUponCompletion(boolean cleanTempStoreUponCompletion) {
        this.cleanTempStoreUponCompletion = cleanTempStoreUponCompletion;
    }

    /**
     * Zero or a negative value keeps run in single-pass mode.
     */
    public void setBatchSize(int batchProcessSize) {
        this.batchProcessSize = batchProcessSize;
    }

    public void setDbUtils(DownloadDBUtils dbUtils) {
        this.dbUtils = dbUtils;
    }
}
