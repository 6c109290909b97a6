/*
 * Stand-in for the maker's framework class gr.zaltelin.di.driver.app.DriverServiceImpl (no registry
 * serves it): the base of a service. init() registers the service's own profile in the in-process
 * information service (property "informationService"; the Spring bean "driverService" is a parent bean
 * that sets it and init-method init). The profile's RESOURCE_TYPE is the name of the service's
 * eu.bratavex.api interface plus "ResourceType" (e.g. LocalDownloadManagerServiceResourceType), its
 * BODY holds an empty BLACKBOARD, and getServiceEPR() carries its id as parameter "serviceId".
 */
package gr.zaltelin.di.driver.app;

import eu.bratavex.api.enabling.ISRegistryServiceException;
import eu.bratavex.domain.ActionType;
import eu.bratavex.domain.EPR;
import eu.bratavex.domain.ResourceType;
import eu.bratavex.enabling.is.InformationService;
import eu.bratavex.miscutils.datetime.DateUtils;

import gr.zaltelin.di.driver.enabling.issn.NotificationListener;

public class DriverServiceImpl {

    private InformationService informationService;
    private final EPR serviceEPR = new EPR();

    public void init() {
        String profile = "<RESOURCE_PROFILE><HEADER><RESOURCE_IDENTIFIER value=\"\"/><RESOURCE_TYPE value=\"" + resourceType()
                + "\"/><RESOURCE_KIND value=\"ServiceResources\"/><RESOURCE_URI value=\"\"/><DATE_OF_CREATION value=\""
                + DateUtils.now_ISO8601() + "\"/></HEADER><BODY><CONFIGURATION/><STATUS/><BLACKBOARD/></BODY></RESOURCE_PROFILE>";
        try {
            serviceEPR.setParameter("serviceId", informationService.registerProfile(profile));
        } catch (ISRegistryServiceException e) {
            throw new IllegalStateException("Cannot register the profile of " + getClass().getName(), e);
        }
    }

    public String subscribe(ActionType action, ResourceType type, String resourceId, String xpath, NotificationListener listener) {
        return informationService.subscribe(action, type, resourceId, xpath, listener);
    }

    public EPR getServiceEPR() {
        return serviceEPR;
    }

    private String resourceType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().startsWith("eu.bratavex.api.")) {
                    return i.getSimpleName() + "ResourceType";
                }
            }
        }
        return getClass().getSimpleName() + "ResourceType";
    }

    public InformationService getInformationService() {
        return informationService;
    }

    public void setInformationService(InformationService informationService) {
        this.informationService = informationService;
    }
}
