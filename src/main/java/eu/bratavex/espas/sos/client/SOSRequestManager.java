package eu.bratavex.espas.sos.client;

import eu.bratavex.espas.pep.AuthenticationPEP;
import eu.bratavex.espas.sos.client.SOSRequestStatus.RequestStatus;
import eu.bratavex.espas.sos.client.utils.QuotaMonitor;
import eu.bratavex.espas.sos.client.utils.SOSDBUtils;
import eu.bratavex.espas.sos.client.utils.SOSRequestStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;

/**
 *
 * Service class that is reponsible for orchestrating the information
 * retrieval from the SOS datasources and message passing to and from the user interface.
 *
 * SOSRequestManager accepts requests from the user interface and hands each of them to a
 * worker executed in a thread pool. A request key is returned to the interface
 * for further reference.
 *
 */
public class SOSRequestManager implements SOSRequestServiceIF, OGCSensorServiceIF {

    static final Logger _logger = Logger.getLogger(SOSRequestManager.class);
    
    private static Executor requestPoolExecutor;
    
    private Map<String, Resource> nameXSLTMap;

    private int poolThreadSize;

    /**
     *
     * Handle to database methods
     *
     */
    private SOSDBUtils dbSourceUtils;


    private AuthenticationPEP authenticationPEP = null;

    /**
     *
     * Reference to class monitoring statuses and updating database
     *
     */
    private SOSRequestStatusListener statusListener;

    /**
     *
     * The respository location of SOS systems. Files
     * generated during data downloads and transformations
     * are stored here.
     *
     */
    private String sosStoreLocation;


    /**
     *
     * Pointer to the location to store temporary files
     *
     */
    private File sosStorePath;

    /**
     *
     * A file path to a properties file that maps xslt names
     * to the locations of these xslts, mainly used for replacing the
     * default transformations.
     *
     */
    private String xsltMapFileLocation = "";

    /**
     *
     * Weather the temporary bundle files (whether downloaded or transformed) should be deleted
     * from the local repository after their upload into DMSpace.
     *
     */
    private Boolean clearTempRequestResponses = true;

    private QuotaMonitor quotaMonitor;


    /** Predefined xslt transformations **/

    private Resource ascii_csvXSLT = null;

    private Resource sosXSLT = null;

    private Resource sossweXSLT = null;
    
    private Resource sortResultsXSLT = null;

    /**
     * When quota check fails should the user be able to request data?
     *
     *  true: request will be accepted even if quota check fails.
     *  false: request will fail in the event of quota failure.
     */
    private boolean processUnderQuotaFailure = true;

    @Override
    public String submitRequest(String offering, String observedProperty, Date startDate, Date endDate, String userId) {
        String requestKey = null;
        try {
              // Check request and submit to SOS Request Manager Service
              if (offering != null && !offering.isEmpty()){
                  SOSRequestWorker worker = new SOSRequestWorker(offering, observedProperty, startDate, endDate, dbSourceUtils, statusListener, this.sosStorePath,
                          poolThreadSize, userId, clearTempRequestResponses, authenticationPEP, quotaMonitor, true);
                  worker.setDefaultTransformations(nameXSLTMap);
                  worker.setSortResultsTransformation(sortResultsXSLT);
                  requestKey = worker.getRequestKey();
                  requestPoolExecutor.execute(worker);
              }
        } catch (Exception ex) {
              _logger.error("Exception while processing SOS request", ex);
        }catch (Throwable e)
        {}
        return requestKey;
    }


    /**
     *
     * Submit a complete SOS Request in order to download data. The fields of {@link SOSRequestInfo}
     * object must be already initialized in order to specify the combination observation-propertyId-spatio_tempral bounds
     * necessary for the replies.
     *
     * Returns a Unique Request ID that can be used in order to retrieve more information about the requests individual parts
     * and check the status of requests of each source of data.
     *
     */
    @Override
    public String submitDataRequest(SOSRequestInfo requestInfo, String userId, List<Vocabulary> licenses) {
        String requestKey = null;
        try {
              // Check request and submit to SOS Request Manager Service
              if (requestInfo != null){
                  SOSRequestWorker worker = new SOSRequestWorker(requestInfo,
                          dbSourceUtils,
                          statusListener,
                          this.sosStorePath,
                          poolThreadSize,
                          userId,
                          clearTempRequestResponses,
                          authenticationPEP,
                          quotaMonitor,
                          processUnderQuotaFailure);
                  worker.setDefaultTransformations(nameXSLTMap); //Enable response conversion to XML.
                  worker.setSortResultsTransformation(sortResultsXSLT);
                  requestKey = worker.getRequestKey();
                  requestPoolExecutor.execute(worker);
              }
        } catch (Exception ex) {
              _logger.error("Exception while processing SOS request", ex);
        }catch (Throwable e)
        {}
        return requestKey;
    }
    
    /**
     *
     * Submit a complete SOS Request in order to download data. The fields of {@link SOSRequestInfo}
     * object must be already initialized in order to specify the combination observation-propertyId-spatio_tempral bounds
     * necessary for the replies.
     *
     * This method allows transform directly on the response data. The transformation must be provided as an XSLT as a client-side stream.
     *
     * Returns a Unique Request ID that can be used in order to retrieve more information about the requests individual parts
     * and check the status of requests of each source of data.
     *
     */
    @Override
    public String submitDataRequest(SOSRequestInfo requestInfo, String xsltName, InputStream xsltStream, String userId, List<Vocabulary> licenses) {
        String requestKey = null;
        try {
              // Check request and submit to SOS Request Manager Service
              if (requestInfo != null){
                  SOSRequestWorker worker = new SOSRequestWorker(requestInfo,
                          dbSourceUtils,
                          statusListener,
                          this.sosStorePath,
                          poolThreadSize,
                          userId,
                          clearTempRequestResponses,
                          authenticationPEP,
                          quotaMonitor,
                          processUnderQuotaFailure);
                  worker.setSortResultsTransformation(sortResultsXSLT);
                  worker.setDefaultTransformations(nameXSLTMap);
                  
                  //Set the data transformation details for whole request.
                  if(xsltStream != null && xsltName != null)
                    worker.setTransformationDetails(xsltName, xsltStream);

                  requestKey = worker.getRequestKey();
                  requestPoolExecutor.execute(worker);
              }
        } catch (Exception ex) {
              _logger.error("Exception while processing SOS request", ex);
        }catch (Throwable e)
        {}
        return requestKey;
    }

    /**
     *
     * Returns the status of a requested unique id, together with the status of
     * its transformations and of each of its providers.
     *
     */
    @Override
    public SOSRequestStatus getDataRequestStatus(String requestId, String userId) {
        SOSRequestStatus statusResponse = new SOSRequestStatus(requestId, RequestStatus.UNKNOWN, "Failed to retrieve status information about this request." +
                " Either this has been removed from the database or there was a database connection problem.");
        try {
            Object [] requestStatus = dbSourceUtils.getSOSRequestStatus(requestId);
            List<Object[]> transformationStatusList = dbSourceUtils.getSOSTranformationStatus(requestId, userId);

            //Get the request status for each different provider of this request.
            List<Object[]> providerStatusList = dbSourceUtils.getRequestProviderStatus(requestId, userId);

            statusResponse  = new SOSRequestStatus(requestId,
                    requestStatus[0] == null || ((String)requestStatus[0]).isEmpty()?
                             RequestStatus.UNKNOWN :  RequestStatus.valueOf(requestStatus[0].toString()),
                    (String)requestStatus[1]);

            statusResponse.setLatestUpdateTime((Date)requestStatus[2]);
            statusResponse.setExpirationDate((Date)requestStatus[3]);

            for (Object[] transformStatus: transformationStatusList){
                statusResponse.addTransaformationStatus(transformStatus[0].toString(), RequestStatus.valueOf(transformStatus[1].toString()));
            }

            for (Object[] providerStatus: providerStatusList){
                    statusResponse.addProviderStatus((String) providerStatus[0], //provider name
                                                    (RequestStatus) providerStatus[1], //provider status
                                                    (String) providerStatus[2], //provider status report
                                                    (Date) providerStatus[3]); //provider last update
            }
            
        } catch (SQLException ex) {
            _logger.error("Error while retrieving status for request :"+requestId, ex);
        }

        return statusResponse;

    }

    /**
     *
     * Returns a stream over the response bundle of a completed request.
     *
     */
    @Override
    public InputStream getDataRequestResponseStream(String requestId, String userId) throws IOException {
        try {
            InputStream result = null;
            Object[] requestStatus = dbSourceUtils.getSOSRequestStatus(requestId);
            if (requestStatus[0] != null && !((String) requestStatus[0]).isEmpty() &&
                RequestStatus.valueOf((String) requestStatus[0]) == RequestStatus.COMPLETED ){
                File bundleFile = getSOSResponseBundle(requestId);
                if (bundleFile != null)
                    result = new FileInputStream(bundleFile);
            }
            return result;
        } catch (SQLException ex) {
            _logger.error("Error while retrieving ", ex);
            throw new IOException(ex);
        }
    }

    /**
     *
     * Users can link the result of a SOS request with a specific XSLT for transforming
     * the response.
     *
     * A transformation with the same name is submitted only once per request.
     *
     */
    @Override
    public void transformResponseIn(String requestId, String xsltName, InputStream xsltRules, String userId) throws IOException {

        //Check to see if there has been a transform request attached with this name for this specific request.
        SOSRequestStatus reqStatus = getDataRequestStatus(requestId, userId);
        if (!reqStatus.isTransformationSubmitted(xsltName)){
            try {
                dbSourceUtils.insertTransformationRequest(requestId, userId, xsltName, RequestStatus.SUBMITTING, userId);

                //Submit request to pool.
                SOSTransformationHandler transfromHndlr = new SOSTransformationHandler(requestId, userId, xsltName, xsltRules, statusListener, quotaMonitor);
                requestPoolExecutor.execute(transfromHndlr);
            } catch (SQLException ex) {
                _logger.error("", ex);
                throw new IOException("", ex);
            }
        }
    }

    /**
     *
     * Return an Input Stream over the transformed content provided a new request transformation value.
     *
     */
    @Override
    public InputStream getResponseStreamIn(String requestId, String xsltName, String userId) throws IOException {

            //Open stream to the resource
            InputStream result = null;
            SOSRequestStatus reqStatus = getDataRequestStatus(requestId, userId);
            if (reqStatus.getStatus() == RequestStatus.COMPLETED &&
                reqStatus.getTransformationStatus(xsltName) == RequestStatus.COMPLETED){
                File bundleFile = getSOSTransformationBundle(requestId, xsltName);
                if (bundleFile != null)
                    result = new FileInputStream(bundleFile);
            }
            return result;
    }

    /**
     *
     * Return the individual xslt stream
     *
     */
    @Override
    public InputStream getSupportedXSLTStream(String name) {
        InputStream result = null;
        try {
            if (nameXSLTMap != null && nameXSLTMap.get(name) != null)
                result = nameXSLTMap.get(name).getInputStream();
        } catch (IOException ex) {
            _logger.error(null, ex);
        }
        return result;
    }

    @Override
    public Collection<String> getSupportedTransformations() {
        List<String> transformationNames = new LinkedList<String>();
        if (nameXSLTMap != null)
            return nameXSLTMap.keySet();
        return transformationNames;
    }




    @Override
    public void resubmitDataRequest(String requestId, String userId) {
        try{
            Object [] existingRequestInfo = dbSourceUtils.getSOSRequestStatus(requestId);
            if (RequestStatus.valueOf((String) existingRequestInfo[0]) == RequestStatus.EXPIRED){
                throw new Exception("Trying to resubmit an expired request.");
            }
            
            //Create worker only.
            SOSRequestWorker worker = new SOSRequestWorker(requestId,
                          dbSourceUtils,
                          statusListener,
                          this.sosStorePath,
                          poolThreadSize,
                          userId,
                          clearTempRequestResponses,
                          authenticationPEP,
                          quotaMonitor,
                          processUnderQuotaFailure);
            worker.setSortResultsTransformation(sortResultsXSLT);
            worker.setDefaultTransformations(nameXSLTMap); //Enable response conversion to XML.
            requestPoolExecutor.execute(worker);
             
          } catch (Exception ex) {
              _logger.error("Exception while processing SOS resubmit request", ex);
          }
    }


    /**
     *
     * Returns a link to the stored comrpessed bundle
     *
     */
    private File getSOSResponseBundle(String requestId) {
        File bundleLocation = null;
        try {
            bundleLocation = quotaMonitor.getDmSpaceUtils().getRequestResultBundle(requestId, false);
        } catch (IOException ex) {
            _logger.error("Failed to retrieve response bundle file for request "+requestId, ex);
        }
        return bundleLocation;
    }

    private File getSOSTransformationBundle(String requestId, String transformationName) {
        File bundleLocation = null;
        try {
            String type = transformationName.equals("swe_bundle")? "zip" :"xml";
            bundleLocation = quotaMonitor.getDmSpaceUtils().getRequestTransformationFile(requestId, transformationName,type, false);
        } catch (IOException ex) {
            _logger.error("Failed to retrieve transformation bundle file for request "+requestId+ " and transformation " + transformationName, ex);
        }
        return bundleLocation;
    }
    
    public void init() {
        requestPoolExecutor = Executors.newFixedThreadPool(poolThreadSize);
        statusListener = new SOSRequestStatusListener(dbSourceUtils);
        sosStorePath = new File(sosStoreLocation);
        nameXSLTMap = new HashMap<String, Resource>();
        //The swe_bundle mapping is always null i.e. reference to identity xslt
        nameXSLTMap.put("swe_bundle", null);
        nameXSLTMap.put("ascii_csv", this.ascii_csvXSLT);
        nameXSLTMap.put("sos_response", this.sosXSLT);
        nameXSLTMap.put("sos_swe", this.sossweXSLT);
        
        //Attach any possible transformations found in xslts
        if(xsltMapFileLocation != null && !xsltMapFileLocation.isEmpty()){
            try {
                Properties props = new Properties();
                FileInputStream mapStream = new FileInputStream(xsltMapFileLocation);
                try {
                    props.load(mapStream);
                } finally {
                    mapStream.close();
                }
                
                //Load xslt mapping stores
                for(int i = 0; i < props.keySet().size()/2; i++)
                    nameXSLTMap.put(props.getProperty("xslt.mapping."+i+".name"), new UrlResource(props.getProperty("xslt.mapping."+i+".location")));
            } catch (IOException ex) {
                _logger.error("Exception while loading xslt mappings", ex);
            }
        } 
    }

    public int getPoolThreadSize() {
        return poolThreadSize;
    }

    public boolean getProcessUnderQuotaFailure() {
        return processUnderQuotaFailure;
    }

    public void setProcessUnderQuotaFailure(boolean processUnderQuotaFailure) {
        this.processUnderQuotaFailure = processUnderQuotaFailure;
    }

    public QuotaMonitor getQuotaMonitor() {
        return quotaMonitor;
    }

    @Required
    public void setQuotaMonitor(QuotaMonitor quotaMonitor) {
        this.quotaMonitor = quotaMonitor;
    }

    @Required
    public void setPoolThreadSize(int poolThreadSize) {
        this.poolThreadSize = poolThreadSize;
    }

    public SOSDBUtils getDbSourceUtils() {
        return dbSourceUtils;
    }

    @Required
    public void setDbSourceUtils(SOSDBUtils dbSourceUtils) {
        this.dbSourceUtils = SOSDBUtils.getDBUtilsInstance();
    }

    @Required
    public void setSosStoreLocation(String sosStoreLocation) {
        this.sosStoreLocation = sosStoreLocation;
    }

    public void setXsltMapFileLocation(String xsltMapFileLocation) {
        this.xsltMapFileLocation = xsltMapFileLocation;
    }

    public void setClearTempRequestResponses(Boolean clearTempRequestResponses) {
        if (clearTempRequestResponses == null)
            clearTempRequestResponses = Boolean.TRUE;
        this.clearTempRequestResponses = clearTempRequestResponses;
    }

    public void setAscii_csvXSLT(Resource ascii_csvXSLT) {
        this.ascii_csvXSLT = ascii_csvXSLT;
    }

    public void setSosXSLT(Resource sosXSLT) {
        this.sosXSLT = sosXSLT;
    }

    public Resource getSossweXSLT() {
        return sossweXSLT;
    }

    public void setSossweXSLT(Resource sossweXSLT) {
        this.sossweXSLT = sossweXSLT;
    }

    public Resource getSortResultsXSLT() {
        return sortResultsXSLT;
    }

    public void setSortResultsXSLT(Resource sortResultsXSLT) {
        this.sortResultsXSLT = sortResultsXSLT;
    }

    public void setAuthenticationPEP(AuthenticationPEP authenticationPEP) {
        this.authenticationPEP = authenticationPEP;
    }
    
    
}
