/*
 * Turns each blackboard job into one CSW harvest. A harvester thread fetches records while this
 * thread drains them into a push result set. Results go back to the caller through the job's own
 * parameter map, which is written before ongoing, done or failed is signalled, so each status
 * change, failure included, shows in that map. The result set service locator must be set before
 * the first job. maxRecords is read afresh for each job, so a change applies to the next one.
 */
package eu.bratavex.espas.data.harvest.service;

import eu.bratavex.api.enabling.ResultSetService;
import eu.bratavex.domain.EPR;
import eu.bratavex.enabling.tools.blackboard.BlackboardJob;
import eu.bratavex.enabling.tools.blackboard.BlackboardNotificationHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardServerHandler;
import eu.bratavex.espas.data.harvest.RecordsHarvesterTransImpl;
import eu.bratavex.espas.data.harvest.csw.CSWGetRecordsRequest;
import eu.bratavex.espas.data.harvest.csw.common.CSWConstants;
import eu.bratavex.espas.data.harvest.csw.common.CSWOutputFormatEnum;
import eu.bratavex.espas.data.harvest.csw.common.CSWResultSetTypeEnum;

import gr.zaltelin.di.driver.util.ServiceLocator;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Does the blackboard jobs of the CS harvester service. A START-HARVESTING job (parameters URL,
 * FROM-DATE, TO-DATE, RECORD-TYPE) pages every record of that type modified in that period out of
 * the CSW at URL into a push result set, and answers with its EPR, the number of harvested records,
 * the SearchStatus timestamp, the GetRecords request id and the harvesting status (see
 * BlackboardHarvestParameters). The job fails when the CSW did not give every matching record.
 */
public class CSHarvesterBlackboardHandler extends BlackboardNotificationHandler<BlackboardServerHandler> {

    private static final Logger logger = Logger.getLogger(CSHarvesterBlackboardHandler.class);

    private ServiceLocator<ResultSetService> resultSetServiceLocator;

    // Records asked for in one GetRecords page
    private int maxRecords = 10;

    @Override
    protected void processJob(BlackboardJob job) {
        // An IDLE job is finished without touching its parameters or status.
        if (BlackboardHarvestParameters.VALUE_ACTION_IDLE.equals(job.getAction())) {
            getBlackboardHandler().done(job);
            return;
        }
        Map<String, String> parameters = job.getParameters();
        try {
            // Any action other than IDLE or START-HARVESTING ends in the catch below, so it is
            // reported as failed with status FAILED.
            if (!BlackboardHarvestParameters.VALUE_ACTION_START_HARVESTING.equals(job.getAction())) {
                throw new IllegalArgumentException("Unknown action " + job.getAction());
            }
            // RUNNING is written before ongoing, so the caller sees it together with that notice.
            parameters.put(BlackboardHarvestParameters.NAME_HARVESTING_STATUS, BlackboardHarvestParameters.VALUE_HARVESTING_STATUS_RUNNING);
            getBlackboardHandler().ongoing(job);

            String url = parameters.get(BlackboardHarvestParameters.NAME_URL);
            // Dates and record type come straight from the job map, so a missing TO-DATE is passed
            // on as null.
            CSWGetRecordsRequest request = new CSWGetRecordsRequest(url, "CSW", CSWConstants.VERSION_202,
                    CSWOutputFormatEnum.CSW_OUTPUT_FORMAT_APPLICATION_XML, CSWResultSetTypeEnum.RESULTS, null, null,
                    parameters.get(BlackboardHarvestParameters.NAME_FROM_DATE), parameters.get(BlackboardHarvestParameters.NAME_TO_DATE),
                    parameters.get(BlackboardHarvestParameters.NAME_RECORD_TYPE), 1, maxRecords, new HashMap<String, String>(),
                    new HashMap<String, String>(), 0);
            // Validation comes before a result set exists, so a bad date fails the job without
            // opening one.
            if (!request.isValid()) {
                throw new IllegalArgumentException("FROM-DATE and TO-DATE must be ISO 8601 dates (yyyy-MM-dd'T'HH:mm:ssZ)");
            }
            // The request id is stored before harvesting starts, so failed jobs carry it too.
            parameters.put(BlackboardHarvestParameters.NAME_CSW_GET_RECORDS_REQUEST_ID, request.getRequestID().toString());

            ResultSetService resultSetService = resultSetServiceLocator.getService();
            EPR epr = resultSetService.createPushRS(10000, 0);
            // The id is read from the EPR under the same key the job uses. It is copied into the
            // job so a client can open the result set later.
            String rsId = epr.getParameter(BlackboardHarvestParameters.NAME_RESULT_RESOURCE_IDENTIFIER);
            parameters.put(BlackboardHarvestParameters.NAME_RESULT_SET_EPR, epr.toString());
            parameters.put(BlackboardHarvestParameters.NAME_RESULT_RESOURCE_IDENTIFIER, rsId);

            RecordsHarvesterTransImpl harvester = new RecordsHarvesterTransImpl(new LinkedList<CSWGetRecordsRequest>(Collections.singletonList(request)));
            // The harvester runs on its own thread, named after the job. This thread consumes it
            // as an iterator.
            new Thread(harvester, "csw-harvest-" + job.getId()).start();
            try {
                for (String record : harvester) {
                    // Each record is pushed as a one-element list as soon as it arrives.
                    resultSetService.populateRS(rsId, Collections.singletonList(record));
                }
            }
            finally {
                // Closing in finally means a harvest that throws part way still leaves the result
                // set closed.
                resultSetService.closeRS(rsId);
            }

            long harvested = request.getNumOfHarvestedRecords();
            String matched = request.getSearchResults().get("numberOfRecordsMatched");
            // Count and timestamp are stored before the completeness check, so a failed job still
            // reports how many records arrived.
            parameters.put(BlackboardHarvestParameters.NAME_NUM_OF_HARVESTED_RECORDS, Long.toString(harvested));
            parameters.put(BlackboardHarvestParameters.NAME_CSW_SEARCH_STATUS_TIMESTAMP, request.getSearchStatus().get("timestamp"));
            // A null count means no GetRecords response came back. Fewer records than matched, for
            // example 8 of 10, also fails the job, though those 8 are already in the closed result
            // set.
            if (matched == null || harvested < Long.parseLong(matched)) {
                throw new IllegalStateException(matched == null ? "No CSW GetRecords response from " + url
                        : "Harvested " + harvested + " of " + matched + " records from " + url);
            }
            parameters.put(BlackboardHarvestParameters.NAME_HARVESTING_STATUS, BlackboardHarvestParameters.VALUE_HARVESTING_STATUS_COMPLETED);
            getBlackboardHandler().done(job);
        }
        catch (Exception e) {
            // This catch also covers a non-numeric match count thrown by Long.parseLong.
            logger.error("Harvesting job " + job.getId() + " failed", e);
            parameters.put(BlackboardHarvestParameters.NAME_HARVESTING_STATUS, BlackboardHarvestParameters.VALUE_HARVESTING_STATUS_FAILED);
            getBlackboardHandler().failed(job, e);
        }
    }

    public ServiceLocator<ResultSetService> getResultSetServiceLocator() {
        return resultSetServiceLocator;
    }

    public void setResultSetServiceLocator(ServiceLocator<ResultSetService> resultSetServiceLocator) {
        this.resultSetServiceLocator = resultSetServiceLocator;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }
}
