/*
 * Plain stand-in for the maker's workflow engine, which in the full system commands the other services:
 * here it does just its one job for this application. When a profile of type
 * DownloadRequestDSResourceType is registered (by the portal's download manager), it reads the job id
 * from BODY/CONFIGURATION/DOWNLOAD_ID and posts one blackboard job per provider of that job waiting to run
 * in download.providerjob (SUBMITTING when new, PENDING when resubmitted) to the local download manager service (the registered profile of
 * type LocalDownloadManagerServiceResourceType): action CREATE, parameters downloadJob = the job id,
 * providerJob = the provider id.
 */
package eu.bratavex.enabling.workflow;

import eu.bratavex.domain.ActionType;
import eu.bratavex.domain.ResourceType;
import eu.bratavex.enabling.is.InformationService;
import eu.bratavex.enabling.tools.blackboard.BlackboardClientHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;

public class DownloadWorkflow {

    private static final Logger logger = Logger.getLogger(DownloadWorkflow.class);

    private static final String PROVIDERS_Q = "select providerid from download.providerjob where jobid = ? and status in ('SUBMITTING', 'PENDING')";

    private InformationService informationService;
    private BlackboardClientHandler blackboardClientHandler;
    private DataSource dataSource;

    public void init() {
        informationService.subscribe(ActionType.CREATE, ResourceType.DOWNLOADREQUESTDSRESOURCETYPE, null, null,
                notification -> startJob(notification.getMessage()));
    }

    private void startJob(String profile) {
        try {
            String jobId = XPathFactory.newInstance().newXPath().evaluate("RESOURCE_PROFILE/BODY/CONFIGURATION/DOWNLOAD_ID",
                    InformationService.parse(profile));
            List<String> services = informationService.searchProfile("//RESOURCE_PROFILE[HEADER/RESOURCE_TYPE/@value='"
                    + ResourceType.LOCALDOWNLOADMANAGERSERVICERESOURCETYPE.getValue() + "']/HEADER/RESOURCE_IDENTIFIER/@value");
            if (services.isEmpty()) {
                logger.error("No local download manager service for download job " + jobId);
                return;
            }
            try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(PROVIDERS_Q)) {
                ps.setString(1, jobId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("downloadJob", jobId);
                        parameters.put("providerJob", rs.getString(1));
                        blackboardClientHandler.postJob(services.get(0), "CREATE", parameters);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Cannot start the download job of profile " + profile, e);
        }
    }

    public InformationService getInformationService() {
        return informationService;
    }

    public void setInformationService(InformationService informationService) {
        this.informationService = informationService;
    }

    public BlackboardClientHandler getBlackboardClientHandler() {
        return blackboardClientHandler;
    }

    public void setBlackboardClientHandler(BlackboardClientHandler blackboardClientHandler) {
        this.blackboardClientHandler = blackboardClientHandler;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
