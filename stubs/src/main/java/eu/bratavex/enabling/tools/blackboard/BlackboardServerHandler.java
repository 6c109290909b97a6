/*
 * Stand-in for the maker's framework class eu.bratavex.enabling.tools.blackboard.BlackboardServerHandler
 * (no registry serves it): the service side of the blackboard. done/failed/ongoing set the job's status
 * and write it (status, parameters, error) back into its MESSAGE in the service profile, marking it as
 * BLACKBOARD/LAST_RESPONSE; the sender reads it there (BlackboardClientHandler.getJob).
 */
package eu.bratavex.enabling.tools.blackboard;

import eu.bratavex.enabling.is.InformationService;

import org.apache.log4j.Logger;

public class BlackboardServerHandler {

    private static final Logger logger = Logger.getLogger(BlackboardServerHandler.class);

    private InformationService informationService;

    public void done(BlackboardJob job) {
        job.setActionStatus(ActionStatus.DONE);
        reply(job);
    }

    public void failed(BlackboardJob job, Throwable error) {
        job.setActionStatus(ActionStatus.FAILED);
        if (job.getError() == null) {
            job.setError(String.valueOf(error.getMessage()));
        }
        reply(job);
    }

    public void ongoing(BlackboardJob job) {
        job.setActionStatus(ActionStatus.ONGOING);
        reply(job);
    }

    private void reply(BlackboardJob job) {
        try {
            Blackboard.write(informationService, job, false);
        } catch (Exception e) {
            logger.error("Cannot write blackboard job " + job.getId() + " of service " + job.getServiceId(), e);
        }
    }

    public InformationService getInformationService() {
        return informationService;
    }

    public void setInformationService(InformationService informationService) {
        this.informationService = informationService;
    }
}
