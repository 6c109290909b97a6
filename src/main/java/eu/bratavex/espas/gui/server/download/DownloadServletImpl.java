/*
 * Base class for the download servlets. init fetches the DownloadDBUtils bean from the Spring web
 * application context, and the helpers built on it format a plain-text job report, write an HTML
 * error page, and list files recursively. The constants are the query parameter keys that
 * subclasses read from requests.
 */
package eu.bratavex.espas.gui.server.download;

import edu.emory.mathcs.backport.java.util.Arrays;

import eu.bratavex.espas.gui.server.download.impl.DownloadDBUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class DownloadServletImpl extends HttpServlet {

    /**
     * Query parameter keys, as in ?dJobId=42&user=u&provider=p&keepBundle=true.
     */
    protected final static String DOWNLOAD_JOB_ID_PARAM = "dJobId";
    protected final static String DOWNLOAD_USER_ID_PARAM = "user";
    protected final static String DOWNLOAD_PROVIDER_ID_PARAM = "provider";
    protected final static String DOWNLOAD_KEEP_BUNDLE_PARAM = "keepBundle";
    /**
     * This is null until init runs, and prepareReport checks for that.
     */
    protected DownloadDBUtils downloadDBUtils;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        /**
         *  holds a reference to the required database management source; and used to access the download request data sets. 
         */
        WebApplicationContext appContext = WebApplicationContextUtils.getRequiredWebApplicationContext(config.getServletContext());
        // getRequiredWebApplicationContext throws IllegalStateException when no root context
        // exists, and getBean fails when no bean has that name and type. So init fails rather than
        // leaving the field null.
        this.downloadDBUtils = appContext.getBean("espas.gui.downloadDBUtils", DownloadDBUtils.class);

    }

    /**
     * Builds the report from the job status (jobReport[0]) and optional job report ([1]). Then,
     * for each provider from getJobProviders, it adds the name, status and optional report ([0],
     * [1], [2]), the assigned, completed, failed and pending counts ([6] to [9]), and the
     * provider's requests.
     */
    protected String prepareReport(long jobId, String userId, String providerId) {
        String report = "";
        if (downloadDBUtils == null) {
            report = "Unable to retrieve download request details from the database. Please contact the system administrator for further information!";
        } else {
            //get job report
            String[] jobReport = downloadDBUtils.getJobReport(jobId, userId);
            String jobStatus = "Download request with id:" + jobId + " has status :" + jobReport[0] + ".";

            if ((jobReport[1] != null) && !jobReport[1].isEmpty()) {
                jobStatus = jobStatus + "\n Report on download request is: \n" + jobReport[1];
            }

            String providerStatus = "";
            for (String provider : downloadDBUtils.getJobProviders(jobId, providerId)) {
                String[] providerDetails = downloadDBUtils.getProviderDetails(jobId, provider);
                providerStatus = providerStatus + "\n\n Processing of requests assigned to provider : " + providerDetails[0] + " has " + providerDetails[1] + ". Provider was assigned " + providerDetails[6] + " requests and successfully completed  :" + providerDetails[7] +
                        " [failed :" + providerDetails[8] + " and still pending :" + providerDetails[9] + "]";
                if ((providerDetails[2] != null) && !providerDetails[2].isEmpty()) {
                    providerStatus = providerStatus + "\n Detailed report on provider status is :" + providerDetails[2];
                }
                String requestStatus = "";
                for (String[] requestDetails : downloadDBUtils.getProviderRequestDetails(jobId, provider)) {
                    // Request rows hold status [0], target [1], report [2] and description [3]. A
                    // heading is written whenever the status differs from the previous row, so
                    // rows must arrive grouped by status: A, A, B gives two headings, while A, B,
                    // A gives three.
                    if (!requestStatus.equals(requestDetails[0])) {
                        providerStatus = providerStatus + "\n\t List of " + requestDetails[0] + " requests is as follows: ";
                        requestStatus = requestDetails[0];
                    }
                    providerStatus = providerStatus + "\n\t\t Request for :" + requestDetails[1] + " with description :" + requestDetails[3];
                    if ((requestDetails[2] != null) && !requestDetails[2].isEmpty()) {
                        providerStatus = providerStatus + "\n\t\t\t Detailed report on request is as follows :" + requestDetails[2];
                    }
                }
            }
            report = report + jobStatus + providerStatus;
        }
        return report;
    }

    /**
     * Uses getWriter, which throws IllegalStateException if getOutputStream was already used on
     * this response. It also overwrites Content-Disposition with an empty value.
     */
    protected void writeErrorReponse(HttpServletResponse response, String responseMsg) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.setHeader("Content-Disposition", "");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html>");
        out.println("<html>");
        out.println("<head>");
        out.println("<title> Download Severice Report</title>");
        out.println("</head>");
        out.println("<body>");
        out.println("<h1>Download Error Report </h1>");
        out.println("<p> Error message is:" + responseMsg + " </p>");
        out.println("</body>");
        out.println("</html>");
        out.close();
    }
    
    /**
     * Works depth-first: the plain files of path come first, then each subdirectory's files in
     * listFiles order, which File leaves unspecified. Directories themselves are not returned.
     */
    protected List<File> getSubFiles(File path) {
        List<File> subDirs = Arrays.asList(path.listFiles((java.io.FileFilter) DirectoryFileFilter.DIRECTORY));
        LinkedList<File> totalFiles = new LinkedList<File>(Arrays.asList(path.listFiles((java.io.FileFilter) FileFileFilter.FILE)));
        for (File subDir : subDirs) {
            totalFiles.addAll(getSubFiles(subDir));
        }
        return totalFiles;
    }

}
