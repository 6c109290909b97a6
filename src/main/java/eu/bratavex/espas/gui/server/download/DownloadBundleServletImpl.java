/*
 * Streams one download request to the client as a single zip written straight into the HTTP
 * response. processRequest reads the job, user and provider parameters and asks the database
 * helper for the job's providers. For each provider whose status is COMPLETED it runs a
 * DownloadClient on a per-request thread pool, waiting for each one to finish before starting the
 * next. Each client fetches its provider's result URL, writes it as one entry under a folder named
 * after the provider, and records failures in a shared map. Once all clients are done, a text
 * report built from the database and that map is added as the last entry and the zip is finished.
 */
package eu.bratavex.espas.gui.server.download;

import edu.emory.mathcs.backport.java.util.Collections;

import eu.bratavex.espas.gui.shared.DownloadStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class DownloadBundleServletImpl extends DownloadServletImpl {

    final private static Logger _logger = Logger.getLogger(DownloadBundleServletImpl.class);
    /**
     * Read by both setLevel calls; Deflater rejects values outside -1 to 9 with
     * IllegalArgumentException.
     */
    private int COMPRESSION_LEVEL = 6; // 1-9, 1=fast (min compression), 9=smallest size 

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // A new pool is created for each request and shut down in the finally block.
        ExecutorService executorManager = Executors.newCachedThreadPool();
        // each request has its own zipped stream and reports on download steps
        ZipOutputStream zippedOutputStream = new ZipOutputStream(response.getOutputStream());
        // DownloadClient.run fills this from pool threads, mapping providerId to error text.
        // createDownloadReport reads it only after every client has finished, and the synchronized
        // wrapper covers the writes from the pool threads.
        Map<String, String> downloadBundleReports = Collections.synchronizedMap(new HashMap<String, String>());
        zippedOutputStream.setLevel(COMPRESSION_LEVEL);
        Long jobId = null;
        String userId = null;
        boolean keepBundle = false;
        String providerId = null;
        try {
            try {
                // A missing parameter gives parseLong(null), which also throws
                // NumberFormatException. So both an absent and a non-numeric id leave jobId null
                // and lead to the plain-text error branch.
                jobId = Long.parseLong(request.getParameter(DownloadServletImpl.DOWNLOAD_JOB_ID_PARAM));
            } catch (NumberFormatException nfe) {
                jobId = null;
            }
            userId = request.getParameter(DownloadServletImpl.DOWNLOAD_USER_ID_PARAM);
            // An absent value means false, and so does any value other than a case-insensitive
            // "true".
            keepBundle = (request.getParameter(DownloadServletImpl.DOWNLOAD_KEEP_BUNDLE_PARAM) != null) ? Boolean.parseBoolean(request.getParameter(DownloadServletImpl.DOWNLOAD_KEEP_BUNDLE_PARAM)) : false;
            // An absent or empty provider becomes "%". A given value is passed unchanged to
            // getJobProviders and later to prepareReport.
            providerId = (request.getParameter(DownloadServletImpl.DOWNLOAD_PROVIDER_ID_PARAM) != null) && (!request.getParameter(DownloadServletImpl.DOWNLOAD_PROVIDER_ID_PARAM).isEmpty()) ? request.getParameter(DownloadServletImpl.DOWNLOAD_PROVIDER_ID_PARAM) : "%";
            // the following is done as the provider look-up will be based on the SQL LIKE operator!

            if ((jobId != null) && (userId != null) && !userId.isEmpty()) {
                response.setContentType("application/zip");
                // Headers are set before anything is written to the zip stream, because they
                // cannot change once the response is committed. The name uses the text after the
                // last "/": provider "x/y/abc" with job 42 gives DownloadRequest-abc-42.zip, and
                // the default "%" gives DownloadRequest-%-42.zip.
                response.setHeader("Content-Disposition", "attachment; filename=DownloadRequest-" + providerId.split("/")[providerId.split("/").length - 1] + "-" + jobId + ".zip;");
                List<DownloadClient> clientList = new LinkedList<DownloadClient>();
                for (String provider : downloadDBUtils.getJobProviders(jobId, providerId)) {
                    String[] providerDetails = downloadDBUtils.getProviderDetails(jobId, provider);                    
                    // The status is index 1 of the provider details. A value that is not a
                    // DownloadStatus.Status name makes valueOf throw, which aborts the whole
                    // request through the outer catch.
                    if (DownloadStatus.Status.valueOf(providerDetails[1]) == DownloadStatus.Status.COMPLETED) {
                        clientList.add(new DownloadClient(provider, jobId, zippedOutputStream, downloadBundleReports));
                    }
                }

                for (DownloadClient client : clientList) {
                    // Each client gets a fresh latch that run counts down in its finally, so await
                    // returns whether the fetch succeeded or failed. Waiting keeps the clients'
                    // writes to the shared zip stream from overlapping and fixes the entry order
                    // to list order.
                    CountDownLatch latch = new CountDownLatch(1);
                    client.setCountDownLatch(latch);
                    executorManager.execute(client);
                    // An InterruptedException here lands in the outer catch, which interrupts any
                    // running client through shutdownNow.
                    latch.await(); // sequential execution, one provider at a time
                }

                //Extract and add contextual info to the zipped stream
                createDownloadReport(jobId, userId, providerId, zippedOutputStream, downloadBundleReports);
            } else {
                // write an error response if request does not have proper query parameters                
                response.setContentType("text/plain;charset=UTF-8");
                // This is written to the raw response stream, not the zip. The zip stream wrapping
                // that same output is still flushed and closed in finally.
                String failureResponseMessage = "The provided input details {download request id, user} where wrong. Please try again with correct values.";
                response.getOutputStream().write(failureResponseMessage.getBytes());
                response.getOutputStream().close();
            }

        } catch (Exception ex) {
            // Any failure, including database lookups and unknown status names, is only logged.
            // The client receives whatever zip data was written before it, closed in finally.
            _logger.error("Failed to process download request for download requestid " + jobId, ex);
            // shutdownNow interrupts a client that is still running; the later shutdown in finally
            // then has no further effect.
            executorManager.shutdownNow();
        } finally {
            executorManager.shutdown();
            // close also writes the zip's closing records when createDownloadReport did not get to
            // call finish.
            zippedOutputStream.flush();
            zippedOutputStream.close();
        }
    }

    /**
     * Must run after every client has finished, because it adds DownloadRequestReport.txt and then
     * calls finish, which writes the central directory. The text is prepareReport's output
     * followed, when any client failed, by one line per failed provider in HashMap order.
     * IOUtils.copy from a Reader encodes with the platform default charset, and an IOException is
     * only logged.
     */
    private void createDownloadReport(Long jobId, String userId, String providerId, ZipOutputStream zippedOutputStream, Map<String, String> downloadBundleReports) {
        try {
            ZipEntry reportEntry = new ZipEntry("DownloadRequestReport.txt");
            String report = prepareReport(jobId, userId, providerId);
            if (!downloadBundleReports.isEmpty()) {
                report = report + "\n\n There were errors while trying to download requested data from data corresponding providers!\n";
                for (String provider : downloadBundleReports.keySet()) {
                    report = report + provider + ": " + downloadBundleReports.get(provider) + "\n";
                }
            }

            zippedOutputStream.putNextEntry(reportEntry);
            IOUtils.copy(new StringReader(report), zippedOutputStream);
            zippedOutputStream.finish();
        } catch (IOException ex) {
            _logger.error(null, ex);
        }
    }

    /**
     * Rewrites bundleFile as a zip of every other file found recursively under its parent
     * directory, with entry names relative to that directory. For example, parent /tmp/b and file
     * /tmp/b/sub/x.dat give entry sub/x.dat where the separator is "/". The file list is taken
     * before FileOutputStream creates or truncates bundleFile. The bundle itself is skipped by a
     * case-insensitive comparison of canonical paths.
     */
    private void writeBundleToOutputStream(File bundleFile) throws FileNotFoundException, IOException {
        List<File> totalListOfFiles = getSubFiles(bundleFile.getParentFile());
        bundleFile.setWritable(true);
        ZipOutputStream bundleFileOutStream = new ZipOutputStream(new FileOutputStream(bundleFile));
        bundleFileOutStream.setMethod(ZipOutputStream.DEFLATED);
        bundleFileOutStream.setLevel(COMPRESSION_LEVEL);

        for (File listFile : totalListOfFiles) {
            try {
                if (!listFile.getCanonicalPath().equalsIgnoreCase(bundleFile.getCanonicalPath())) {
                    bundleFileOutStream.putNextEntry(new ZipEntry(listFile.getCanonicalPath().replace(bundleFile.getParentFile().getCanonicalPath() + File.separator, "")));
                    boolean keepWritting = true;
                    InputStream listFileStream = new FileInputStream(listFile);
                    IOUtils.copyLarge(listFileStream, bundleFileOutStream);
                    bundleFileOutStream.closeEntry();
                    listFileStream.close();
                }
            } catch (IOException ex) {
                // A file that fails to copy is logged, and the loop goes on with the next one.
                _logger.error(null, ex);
            }
        }
        bundleFileOutStream.flush();
        bundleFileOutStream.close();
        // Runs only after the archive is closed and removes the parent directory with everything
        // in it.
        FileUtils.deleteDirectory(bundleFile.getParentFile());
    }


    /**
     * GET and POST are handled identically by processRequest.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    
    @Override
    public String getServletInfo() {
        return "Short description";
    }

    /**
     * Retrieves the completed bundle of a single provider and adds it to the
     * zipped response.
     *
     */
    class DownloadClient extends Thread {

        /**
         * processRequest sets this before execute, and run counts it down in its finally so the
         * waiting request thread is always released.
         */
        private CountDownLatch countDownLatch;
        private String providerId;
        private Long jobId;
        /**
         * providerName, suffix and prefix are filled by openConnectionToLocalDM and read by
         * copyStreamContent, so the connection must be opened before copying.
         */
        private String providerName;
        private String suffix;
        private String prefix;
        /**
         * This zip stream is shared by all clients of one request and also serves as the lock in
         * copyStreamContent.
         */
        private ZipOutputStream zippedOutputStream;
        private Map<String, String> downloadBundleReports;

        public DownloadClient(String providerId, Long jobId, ZipOutputStream zippedOutputStream, Map<String, String> downloadBundleReports) {
            // The thread name is set, but processRequest hands this object to an executor as a
            // Runnable. So run executes on a pool thread, and this Thread itself is never started.
            super(providerId + "_" + jobId);
            this.providerId = providerId;
            this.jobId = jobId;
            this.zippedOutputStream = zippedOutputStream;
            this.downloadBundleReports = downloadBundleReports;
        }

        
        /**
         * Errors from opening or copying are stored under providerId. A null stream, meaning no
         * COMPLETED result that is still unexpired, writes nothing and records no error.
         */
        @Override
        public void run() {
            try {
                // open a connection to the provider's result
                InputStream localBundleStream = openConnectionToLocalDM();
                //Copy bundle to output stream
                if (localBundleStream != null) {
                    copyStreamContent(localBundleStream);
                }
            } catch (Exception ex) {
                _logger.error(null, ex);
                downloadBundleReports.put(this.providerId, "Unable to retrieve requested bundle from provider " + this.providerId + ". Detailed error is :" + ex.getMessage());
            } finally {
                if (this.countDownLatch != null) {
                    this.countDownLatch.countDown();
                }
            }

        }

        /**
         * Re-reads the provider details: index 1 is the status, 4 the expiration time in
         * Timestamp.valueOf format (yyyy-mm-dd hh:mm:ss[.f]), and 5 the result URI. Returns null
         * when the status is not COMPLETED or the expiration time is before requestTime.
         */
        private InputStream openConnectionToLocalDM() throws IOException {
            long requestTime = new Date().getTime();
            try {
                String[] providerDetails = downloadDBUtils.getProviderDetails(jobId, providerId);
                URI resultURI = null;
                Timestamp expirationTime = null;
                try {                    
                    expirationTime = Timestamp.valueOf(providerDetails[4]);
                } catch (Exception ex) {
                    // The fallback time is taken after requestTime, so the expiry check below
                    // passes and a result with an unreadable expiration time is still fetched.
                    expirationTime = new Timestamp((new Date().getTime()));
                    _logger.warn("Failed to retrieve download file expiration time for provider " + providerId + " and jobid " + jobId + ". Will be using current datatime instead!", ex);
                }
                // before is strict, so a result expiring exactly at requestTime still counts as
                // valid.
                if ((DownloadStatus.Status.valueOf(providerDetails[1]) == DownloadStatus.Status.COMPLETED) && !expirationTime.before(new Timestamp(requestTime))) {
                    resultURI = new URI(providerDetails[5]);
                }

                String URLFilePath = (resultURI != null) ? resultURI.toURL().getPath() : "";

                //get a smaller version that of the string to be used for the file name                
                this.providerName = providerId.substring(providerId.lastIndexOf("/") + 1);

                // For an HTTP URL, getHeaderField below implicitly connects, so the request is
                // sent before the body stream is asked for.
                URLConnection connection = (resultURI != null) ? resultURI.toURL().openConnection() : null;
                String disposition = (connection != null) ? connection.getHeaderField("Content-Disposition") : null;
                if (disposition != null && disposition.contains("filename=")) {
                    disposition = disposition.trim();
                    // Everything after the last "filename=" is kept, with quotes removed. For
                    // example, filename="data.tar.gz" gives suffix ".gz" and prefix "data.tar", so
                    // the entry becomes abc/data.tar.gz. With no dot, the suffix is empty and the
                    // prefix is the whole name.
                    String providerFilename = disposition.substring(disposition.lastIndexOf("filename=") + "filename=".length()).trim().replace("\"", "");
                    int dotIndex = (providerFilename.lastIndexOf('.') == -1) ? providerFilename.length() : providerFilename.lastIndexOf('.');
                    this.suffix = providerFilename.substring(dotIndex);
                    this.prefix = providerFilename.substring(providerFilename.lastIndexOf(File.separator) + 1, dotIndex).replace(this.suffix, "");
                } else {
                    // With no filename header, the name comes from the URL path:
                    // "/files/run1/out.cdf" gives suffix ".cdf" and prefix "out".
                    this.suffix = URLFilePath.substring((URLFilePath.lastIndexOf(".") == -1) ? URLFilePath.length() : URLFilePath.lastIndexOf("."));
                    this.prefix = URLFilePath.substring(URLFilePath.lastIndexOf("/") + 1, (URLFilePath.lastIndexOf(".") == -1) ? URLFilePath.length() : URLFilePath.lastIndexOf("."));
                }
                return (connection != null) ? new BufferedInputStream(connection.getInputStream()) : null;

            } catch (Exception ex) {
                _logger.error(null, ex);
                // Every failure is wrapped here, so run records the wrapper's message, which
                // IOException(Throwable) builds from the cause's toString.
                throw new IOException(ex);
            }
        }


        /**
         * putNextEntry closes whatever entry the previous client left open. So this method leaves
         * its own entry open for the next putNextEntry or for finish to close.
         */
        private void copyStreamContent(InputStream dataStream) throws IOException {
            // copied data is placed in the zipped bundle as <providerName>/<prefix><suffix>
            // each data provider has therefore it own folder in the zipped bundle!            
            try {
                if (zippedOutputStream != null) {
                    // synchronised on the output stream as many threads might want to write to it!
                    synchronized (zippedOutputStream) {
                        ZipEntry entry = new ZipEntry(this.providerName + "/" + this.prefix + this.suffix);
                        zippedOutputStream.putNextEntry(entry);
                        IOUtils.copyLarge(dataStream, zippedOutputStream);
                    }
                }
            } finally {
                // The provider stream is closed even when writing to the zip fails.
                dataStream.close();
            }
        }

        /**
         * @param countDownLatch
         */
        public void setCountDownLatch(CountDownLatch countDownLatch) {
            this.countDownLatch = countDownLatch;
        }
    }
}
