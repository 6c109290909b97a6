/*
 * Builds the harvester's Spring context by hand and posts one START-HARVESTING job to its
 * blackboard. It then polls until the job is DONE or FAILED and prints the job's final status,
 * error and parameter map. If a result set id came back, it also reads all the records through the
 * result set factory. The context is closed at the end even when posting, polling or reading
 * throws.
 */
package eu.bratavex.espas.data.harvest.service;

import eu.bratavex.domain.EPR;
import eu.bratavex.enabling.tools.blackboard.ActionStatus;
import eu.bratavex.enabling.tools.blackboard.BlackboardClientHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardJob;

import gr.zaltelin.di.driver.enabling.resultset.ResultSet;
import gr.zaltelin.di.driver.enabling.resultset.ResultSetFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;

/**
 * What the workflow server does in the full system: posts one harvest job on the harvester
 * service's blackboard, waits for the answer and prints its status, parameters and records.
 * Usage: HarvestExample &lt;CSW URL&gt; &lt;record type&gt; &lt;from date&gt; [&lt;to date&gt;]
 * (dates yyyy-MM-dd'T'HH:mm:ssZ). The beans come from framework.xml and harvester.xml with the
 * settings of espas.properties (-D overrides them).
 */
public class HarvestExample {

    public static void main(String[] args) throws Exception {
        // The usage check runs before any context is built. The TO-DATE argument is optional.
        if (args.length < 3) {
            System.err.println("Usage: HarvestExample <CSW URL> <record type> <from date> [<to date>]");
            System.exit(2);
        }
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        // The placeholder configurer is registered before the XML is loaded, so the ${...} values
        // in those files resolve at refresh.
        context.registerBean(PropertySourcesPlaceholderConfigurer.class, () -> {
            PropertySourcesPlaceholderConfigurer placeholder = new PropertySourcesPlaceholderConfigurer();
            placeholder.setLocation(new ClassPathResource("espas.properties"));
            return placeholder;
        });
        // framework.xml names the portal database; harvesting never opens it
        context.registerBean("espasDataSource", BasicDataSource.class);
        context.load("classpath:spring/framework.xml", "classpath:spring/harvester.xml");
        // Bean definitions from both files exist only after load, so refresh must come after it.
        context.refresh();
        try {
            // The service id is taken from the harvester service's own EPR, so the job is posted
            // to that service's blackboard.
            String serviceId = context.getBean("csHarvesterService", CSHarvesterServiceImpl.class).getServiceEPR().getParameter("serviceId");
            BlackboardClientHandler client = context.getBean("blackboardClientHandler", BlackboardClientHandler.class);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(BlackboardHarvestParameters.NAME_URL, args[0]);
            parameters.put(BlackboardHarvestParameters.NAME_RECORD_TYPE, args[1]);
            parameters.put(BlackboardHarvestParameters.NAME_FROM_DATE, args[2]);
            if (args.length > 3) {
                parameters.put(BlackboardHarvestParameters.NAME_TO_DATE, args[3]);
            }
            String jobId = client.postJob(serviceId, BlackboardHarvestParameters.VALUE_ACTION_START_HARVESTING, parameters);
            BlackboardJob job = client.getJob(serviceId, jobId);
            // There is no time limit. The loop ends only when the job reaches DONE or FAILED,
            // re-reading it every 200 ms.
            while (job.getActionStatus() != ActionStatus.DONE && job.getActionStatus() != ActionStatus.FAILED) {
                Thread.sleep(200);
                job = client.getJob(serviceId, jobId);
            }

            // The error is appended only when the job carries one.
            System.out.println("Job " + jobId + ": " + job.getActionStatus() + (job.getError() != null ? " - " + job.getError() : ""));
            for (Map.Entry<String, String> parameter : job.getParameters().entrySet()) {
                System.out.println(parameter.getKey() + ": " + parameter.getValue());
            }
            // The handler stores the result set id before harvesting, so a failed job can still
            // carry one, and its partial records are printed too.
            String rsId = job.getParameters().get(BlackboardHarvestParameters.NAME_RESULT_RESOURCE_IDENTIFIER);
            if (rsId != null) {
                EPR epr = new EPR();
                // An EPR holding only the result set id is enough for the factory to reopen the
                // set.
                epr.setParameter(BlackboardHarvestParameters.NAME_RESULT_RESOURCE_IDENTIFIER, rsId);
                ResultSet<String> records = context.getBean("resultSetFactory", ResultSetFactory.class).createResultSet(epr);
                // Positions 1 through records.size() are fetched in a single call.
                for (String record : records.get(1, records.size())) {
                    System.out.println(record);
                }
                records.close();
            }
        }
        finally {
            context.close();
        }
    }
}
