/*
 * Part of the stand-in for the maker's blackboard (no registry serves it): the sender's side.
 *   String postJob(String serviceId, String action, Map<String, String> parameters)
 *       writes a new MESSAGE (status WAITING) into the BLACKBOARD of profile serviceId and makes it the
 *       LAST_REQUEST, which notifies the service (DriverServiceImpl.subscribe on .../LAST_REQUEST);
 *       returns the job id (the MESSAGE id).
 *   BlackboardJob getJob(String serviceId, String jobId)
 *       reads the job back as it stands: getActionStatus() (WAITING, ASSIGNED, ONGOING, DONE, FAILED),
 *       getParameters() (as the service last wrote them), getError(); null when there is no such job.
 * To wait for the answer, poll getJob until the status is DONE or FAILED. The XML is described in Blackboard.
 */
package eu.bratavex.enabling.tools.blackboard;

import eu.bratavex.api.enabling.ISLookUpServiceException;
import eu.bratavex.api.enabling.ISRegistryServiceException;
import eu.bratavex.enabling.is.InformationService;

import java.util.Map;
import java.util.UUID;

public class BlackboardClientHandler {

    private InformationService informationService;

    public String postJob(String serviceId, String action, Map<String, String> parameters) throws ISRegistryServiceException {
        BlackboardJob job = new BlackboardJob(UUID.randomUUID().toString(), serviceId, action);
        job.getParameters().putAll(parameters);
        try {
            Blackboard.write(informationService, job, true);
        } catch (ISRegistryServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ISRegistryServiceException("Cannot post to the blackboard of " + serviceId, e);
        }
        return job.getId();
    }

    public BlackboardJob getJob(String serviceId, String jobId) throws ISLookUpServiceException {
        try {
            return Blackboard.read(serviceId, informationService.getProfile(serviceId), jobId);
        } catch (ISLookUpServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ISLookUpServiceException("Cannot read the blackboard of " + serviceId, e);
        }
    }

    public InformationService getInformationService() {
        return informationService;
    }

    public void setInformationService(InformationService informationService) {
        this.informationService = informationService;
    }
}
