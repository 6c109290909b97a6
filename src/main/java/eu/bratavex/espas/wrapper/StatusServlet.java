/*
 * Serves an HTML status page for the ESPAS wrapper through Spring's HttpRequestHandler interface.
 * Each request writes one table with the configured version, IS URL and DB URL as text, plus two
 * live checks: a profile query against the IS lookup service and a connection check through
 * DownloadDBUtils. A check cell is green with OK when its call returns, and red with ERROR when it
 * throws the exception type caught for it. All collaborators and strings are injected through
 * setters and read on every request, so they need to be set before the first one.
 */
package eu.bratavex.espas.wrapper;

import eu.bratavex.api.enabling.ISLookUpService;
import eu.bratavex.api.enabling.ISLookUpServiceException;
import eu.bratavex.espas.dm.local.service.DownloadDBUtils;

import gr.zaltelin.di.driver.util.ServiceLocator;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.HttpRequestHandler;

public class StatusServlet implements HttpRequestHandler{

    private DownloadDBUtils dbUtils;

    private String dbUrl;
    /**
     * The service is fetched from this locator on each request rather than once, so every page
     * view tests the current IS.
     */
    private ServiceLocator<ISLookUpService> lookUpServiceServiceLocator;

    private String ISUrl;

    private String version;


    @Override
    public void handleRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        PrintWriter w = httpServletResponse.getWriter();

        w.write("<html><body>");
        {
            w.write("<h1>ESPAS Wrapper status</h1>");
            // The first row's opening tr is written here, which is why the version row below
            // starts directly with its th.
            w.write("<table border='1'><tr>");

            {
                w.write("<th>version</th><td>");
                w.write(version);
                w.write("</td></tr>");
            }

            {
                w.write("<tr><th>IS url</th><td>");
                w.write(ISUrl);
                w.write("</td></tr>");
            }

            {
                // The td tag is left unclosed so the outcome can append its bgcolor attribute
                // before closing it.
                w.write("<tr><th>connection with IS</th><td");
                try {
                    // any profile query serves as a check that the IS answers
                    lookUpServiceServiceLocator.getService().searchProfile("collection('/db/DRIVER/')//RESOURCE_PROFILE");
                    w.write(" bgcolor='lightgreen'>OK");
                } catch (ISLookUpServiceException e) {
                    w.write(" bgcolor='red'>ERROR");
                }
                w.write("</td></tr>");
            }

            {
                w.write("<tr><th>db url</th><td>");
                w.write(dbUrl);
                w.write("</td></tr>");
            }

            {
                w.write("<tr><th>connection with DB</th><td");
                try {
                    // Only an SQLException turns this cell to ERROR; the result of the check is
                    // not otherwise read.
                    dbUtils.validateConnection();
                    w.write(" bgcolor='lightgreen'>OK");
                } catch (SQLException e) {
                    w.write(" bgcolor='red'>ERROR");
                }
                w.write("</td></tr>");
            }

            w.write("</table>");
        }
        w.write("</body></html>");
    }

    public DownloadDBUtils getDbUtils() {
        return dbUtils;
    }

    public void setDbUtils(DownloadDBUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    public ServiceLocator<ISLookUpService> getLookUpServiceServiceLocator() {
        return lookUpServiceServiceLocator;
    }

    public void setLookUpServiceServiceLocator(ServiceLocator<ISLookUpService> lookUpServiceServiceLocator) {
        this.lookUpServiceServiceLocator = lookUpServiceServiceLocator;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getISUrl() {
        return ISUrl;
    }

    public void setISUrl(String ISUrl) {
        this.ISUrl = ISUrl;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }
}
