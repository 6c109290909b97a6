/*
 * Submits one download job on its own thread. A constructor first fixes the job ids and the list
 * of requested results. For a new submission it also inserts a SUBMITTING job row; for a
 * resubmission it reloads the job's requests from the database and resets its rows to SUBMITTING.
 * run() then builds the workflow resource profile and asks the authentication PEP which results
 * the user may access. It writes job, provider and request rows with their statuses. Only when
 * something is permitted and the job is no repeat does it register the serialized profile with the
 * registry and mark the job RUNNING. Database access goes through the manager's download DB utils,
 * and the registration writes lock on that object.
 */
package eu.bratavex.espas.gui.server.download.impl;

import com.sun.xml.bind.api.JAXBRIContext;

import eu.bratavex.api.enabling.ISRegistryService;
import eu.bratavex.api.enabling.ISRegistryServiceException;
import eu.bratavex.espas.download.jaxb.BLACKBOARDType;
import eu.bratavex.espas.download.jaxb.BODYType;
import eu.bratavex.espas.download.jaxb.CONFIGURATIONType;
import eu.bratavex.espas.download.jaxb.DATEOFCREATIONType;
import eu.bratavex.espas.download.jaxb.HEADERType;
import eu.bratavex.espas.download.jaxb.ObjectFactory;
import eu.bratavex.espas.download.jaxb.QOSType;
import eu.bratavex.espas.download.jaxb.RESOURCEIDENTIFIERType;
import eu.bratavex.espas.download.jaxb.RESOURCEKINDType;
import eu.bratavex.espas.download.jaxb.RESOURCEPROFILE;
import eu.bratavex.espas.download.jaxb.RESOURCETYPEType;
import eu.bratavex.espas.download.jaxb.RESOURCEURIType;
import eu.bratavex.espas.download.jaxb.STATUSType;
import eu.bratavex.espas.gui.server.download.ResultDescriptor;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.DownloadStatus.Status;
import eu.bratavex.espas.pep.AuthenticationPEP;
import eu.bratavex.espas.pep.PEPResponseMap;

import gr.zaltelin.di.driver.util.ServiceLocator;

import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Handles submission of new download request
 *
 */
class DownloadRequestHndlr extends Thread {

    /**
     * Instance logger, used for errors and registry failures; debug and trace output goes to the
     * manager's static loggers instead.
     */
    private Logger _logger = Logger.getLogger(DownloadRequestHndlr.class);

    private AuthenticationPEP authenticationPEP;
    /**
     * For a new submission, the low 64 bits of the MD5 digest over the descriptors; for a
     * resubmission, the existing job id. Its low 32 bits are stored as the job digest and used to
     * find repeats.
     */
    private Long requestId;
    /**
     * Key for every job, provider and request row and the profile's resource identifier. It is the
     * digest plus the current epoch milliseconds, so two submissions of the same descriptors get
     * different keys.
     */
    private Long uniqueRequestId;
    private DownloadStatusControler historyControler;
    private Collection<ResultDescriptor> request;
    private ISRegistryService srvLocator;
    private String resourceURI;
    /**
     * Overwritten from the descriptors in createRequestId and again in checkResultPolicy, so it
     * ends up as the last descriptor's user.
     */
    private String userId;
    private Calendar createdOnCalendar;
    private Calendar expiresOnCalendar;
    private DownloadManagerImpl parent;
    /**
     * Set only by createRequestId. When non-null, this submission repeats an earlier job by the
     * same user, and getRequestId reports that earlier id.
     */
    private Long previousCompletedJobId = null;
    /**
     * True only through the resubmission constructor; it makes registerJob2DB update existing rows
     * instead of inserting new ones.
     */
    private boolean reDownload = false;


    /**
     * Resubmission constructor. parent and userId are assigned before getRequests because that
     * method reads the DB utils from parent and stamps userId on every reloaded descriptor.
     * previousCompletedJobId stays null, so the profile can be registered again.
     */
    public DownloadRequestHndlr(DownloadManagerImpl manager, DownloadStatusControler historyControler, ServiceLocator<ISRegistryService> srvLocator, String resourceURI, AuthenticationPEP authenticationPEP, Long uniqueJobId, String userId) {

        this.historyControler = historyControler;
        this.userId = userId;
        this.srvLocator = srvLocator.getService();
        this.resourceURI = resourceURI;
        this.authenticationPEP = authenticationPEP;
        this.parent = manager;
        this.uniqueRequestId = uniqueJobId;
        reDownload = true;

        this.createdOnCalendar = new GregorianCalendar();
        this.createdOnCalendar.setTime(new Date());
        this.expiresOnCalendar = new GregorianCalendar();
        // The expiry is now plus the manager's offset in days; an offset of 7 set on a Monday
        // gives the following Monday at the same time.
        this.expiresOnCalendar.add(Calendar.DATE, manager.getExpirationDateOffset());
        this.request = this.getRequests(uniqueJobId + "");
        this.requestId = uniqueJobId;
        // Resets the rows before run() so the resubmitted job starts from SUBMITTING whatever
        // state it was left in.
        this.revertJobStatus();

    }

    /**
     * Puts the job row, its provider job rows and its provider request rows back to SUBMITTING
     * with an empty message. "%" is passed in place of the provider and request ids so no single
     * one is named. These writes are not synchronized on the DB utils.
     */
    private void revertJobStatus() {
        this.parent.getDownloadDBUtils().updateJobStatus(Status.SUBMITTING.name(), "", uniqueRequestId);
        this.parent.getDownloadDBUtils().updateProviderJob("%", uniqueRequestId, Status.SUBMITTING.name(), new Date(), "");
        this.parent.getDownloadDBUtils().updateProviderRequest("%", "%", uniqueRequestId, Status.SUBMITTING.name(), "");

    }

    /**
     *
     * @param request Requested resource descriptors
     */
    public DownloadRequestHndlr(DownloadManagerImpl manager, Collection<ResultDescriptor> request, DownloadStatusControler historyControler, ServiceLocator<ISRegistryService> srvLocator, String resourceURI, AuthenticationPEP authenticationPEP) {

        // New-submission constructor. The order matters: request must be set before
        // createRequestId digests it, and createRequestId must run before preRegsterJob. That is
        // because the insert needs uniqueRequestId, requestId and the userId taken from the
        // descriptors.
        this.request = request;
        this.historyControler = historyControler;
        this.srvLocator = srvLocator.getService();
        this.resourceURI = resourceURI;
        this.authenticationPEP = authenticationPEP;
        this.parent = manager;

        this.createdOnCalendar = new GregorianCalendar();
        this.createdOnCalendar.setTime(new Date());
        this.expiresOnCalendar = new GregorianCalendar();
        this.expiresOnCalendar.add(Calendar.DATE, manager.getExpirationDateOffset());
        this.createRequestId();
        // The job row is inserted even for a repeat; registerJob2DB later marks it FAILED.
        this.preRegsterJob();
    }

    /**
     * Callers see the earlier job's id when this submission repeats one, otherwise the new unique
     * id.
     */
    public Long getRequestId() {
        if (previousCompletedJobId != null) {
            return previousCompletedJobId;
        }
        return uniqueRequestId;
    }

    /**
     * registerJob2DB always runs, even when everything is denied, so the job records why it
     * failed. Only if at least one result is permitted and the job repeats no earlier one is the
     * profile handed to the registry. A failure at either step marks the job FAILED.
     */
    @Override
    public void run() {

        DownloadManagerImpl._DRLogger.debug("Processing download request :" + requestId + ". Registry locator is " + (srvLocator == null ? "null" : "not null"));
        try {
            // containsJob is consulted only for new submissions. Its SQLException is logged
            // through java.util.logging, and processing continues.
            DownloadManagerImpl._logger.debug("ResultDescriptors list is null?" + (request == null) + " and empty :" + request.isEmpty() + ". Request has been previously submitted :" + (reDownload ? "true" : historyControler.containsJob(requestId)));
        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(DownloadRequestHndlr.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The profile is built before the policy check, so it exists even when nothing is later
        // registered.
        RESOURCEPROFILE profile = this.generateWorkflowProfile();

        // If the PEP call throws, checkResultPolicy returns the freshly created map it started
        // with.
        PEPResponseMap policyResponses = this.checkResultPolicy(request);

        // An empty permitted list is passed on as policyDenied, which fails the whole job.
        List<ResultDescriptor> permitedRequests = new LinkedList<ResultDescriptor>();
        for (ResultDescriptor _result : request) {
            if (policyResponses.isResourcePermited(_result.getResultId())) {
                permitedRequests.add(_result);
            }
        }
        try {
            // The full request list is passed, not only the permitted ones, so denied results also
            // get rows carrying the PEP's message.
            this.registerJob2DB(request, policyResponses, permitedRequests.isEmpty());

            if (!permitedRequests.isEmpty() && previousCompletedJobId == null) {
                this.registerProfile2IS(profile);
            }
        } catch (ISRegistryServiceException rex) {
            _logger.error("\n\n Exception raised while registering download job to IS :" + uniqueRequestId, rex);
            this.parent.getDownloadDBUtils().updateJobStatus(Status.FAILED.name(), "Exception occured while registering download job to workflow engine", uniqueRequestId);
        } catch (Exception ex) {
            _logger.error("\n\n Exception raised while registering download job :" + uniqueRequestId, ex);
            this.parent.getDownloadDBUtils().updateJobStatus(Status.FAILED.name(), "Exception occured while registering download job", uniqueRequestId);
        }
    }

    /**
     * Registers the marshalled profile first and records RUNNING only if registration did not
     * throw. The returned status is not used by run().
     */
    private DownloadStatus registerProfile2IS(RESOURCEPROFILE profile) throws ISRegistryServiceException, JAXBException {

        ISRegistryService registrySrv = srvLocator;
        registrySrv.registerProfile(serializeProfile(profile));
        DownloadStatus status;
        Date expDate = expiresOnCalendar.getTime();
        // intValue keeps only the low 32 bits of the key; for example 4294967297 (2^32 + 1)
        // becomes 1.
        status = new DownloadStatus(uniqueRequestId.intValue(), expDate, "", Status.RUNNING);
        this.historyControler.updateDownloadJob(uniqueRequestId, status);
        return status;
    }

    /**
     * Fills the body with neutral values: an object count of zero, empty QoS strings with zero
     * throughput, empty security parameters and an empty blackboard. The only job-specific data
     * are the header and the configuration's download id.
     */
    private RESOURCEPROFILE generateWorkflowProfile() {

        RESOURCEPROFILE profile = new RESOURCEPROFILE();
        profile.setHEADER(this.generateProfileHeader());
        BODYType body = new BODYType();

        STATUSType bstatus = new STATUSType();
        ObjectFactory factory = new ObjectFactory();
        bstatus.getContent().add(factory.createSTATUSTypeNUMBEROFOBJECTS(BigInteger.ZERO));
        body.setSTATUS(bstatus);

        QOSType qosType = new QOSType();
        qosType.setAVAILABILITY("");
        qosType.setCAPACITY("");
        qosType.setTHROUGHPUT(0.0);
        body.setQOS(qosType);

        body.setSECURITYPARAMETERS("");
        BLACKBOARDType blackType = new BLACKBOARDType();
        body.setBLACKBOARD(blackType);

        body.setCONFIGURATION(generateConfguration());

        profile.setBODY(body);

        try {
            // The concatenation runs serializeProfile on every call whatever the log level; a
            // marshalling error there is only logged, so profile generation still succeeds.
            DownloadManagerImpl._logger.trace("\n Generated resource-profile is :" + serializeProfile(profile));
        } catch (Exception ex) {
            DownloadManagerImpl._logger.error("", ex);
        }
        return profile;
    }

    private CONFIGURATIONType generateConfguration() {
        CONFIGURATIONType config = new CONFIGURATIONType();
        // The download id written into the profile is uniqueRequestId, the same key the database
        // rows use.
        config.setDOWNLOADID(this.uniqueRequestId);
        return config;
    }

    /**
     * Digests each descriptor's toString bytes in iteration order, so the same descriptors in the
     * same order give the same requestId. getBytes uses the platform default charset. If MD5
     * cannot be obtained, the error is only logged and both ids stay unset.
     */
    private void createRequestId() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");

            for (ResultDescriptor reqDes : this.request) {
                digest.update(reqDes.toString().getBytes());
                userId = reqDes.getUserId();
            }
            // BigInteger over the 16-byte digest treats it as signed, and longValue keeps its low
            // 64 bits, so requestId can be negative.
            this.requestId = new BigInteger(digest.digest()).longValue();
            this.uniqueRequestId = this.requestId + new Date().getTime();
            // A non-null result marks this submission as a repeat. registerJob2DB then fails the
            // job instead of inserting provider rows, and getRequestId() reports the earlier job
            // id. Jobs are found by their digest, the low 32 bits of requestId (see preRegsterJob).
            this.previousCompletedJobId = this.parent.getDownloadDBUtils().getPreviousSubmittedJob(userId, (long) this.requestId.intValue());
            // Descriptors are stamped only after the unique key exists, because the key depends on
            // the digest of these same descriptors.
            for (ResultDescriptor reqDes : this.request) {
                reqDes.setDownloadJobId(uniqueRequestId + "");
            }
        } catch (NoSuchAlgorithmException ex) {
            DownloadManagerImpl._logger.fatal("Exception while generating Request id", ex);
        }

    }

    /**
     * Builds a new JAXB context for the generated package on each call and marshals the profile
     * into a string; a job that is registered marshals its profile twice.
     */
    private String serializeProfile(RESOURCEPROFILE profile) throws JAXBException {

        StringWriter writer = new StringWriter();
        JAXBContext marshallingContxt = JAXBRIContext.newInstance("eu.bratavex.espas.download.jaxb");
        marshallingContxt.createMarshaller().marshal(profile, writer);
        return writer.toString();
    }

    /**
     * The header carries uniqueRequestId as identifier, the configured resource URI, fixed kind
     * and type names and an empty protocol.
     */
    private HEADERType generateProfileHeader() {

        HEADERType header = new HEADERType();

        RESOURCEIDENTIFIERType resourceIdentifier = new RESOURCEIDENTIFIERType();
        resourceIdentifier.setValue(uniqueRequestId.toString());

        RESOURCEURIType resourceURIType = new RESOURCEURIType();
        resourceURIType.setValue(resourceURI);

        RESOURCEKINDType resourceKind = new RESOURCEKINDType();
        resourceKind.setValue("DownloadRequestDSResources");

        RESOURCETYPEType resourceType = new RESOURCETYPEType();
        resourceType.setValue("DownloadRequestDSResourceType");

        DATEOFCREATIONType creationDate = new DATEOFCREATIONType();


        try {
            // The cast holds because both constructors create createdOnCalendar as a
            // GregorianCalendar; if no DatatypeFactory is available, the creation date is left
            // empty and the header is still returned.
            creationDate.setValue(DatatypeFactory.newInstance().newXMLGregorianCalendar((GregorianCalendar) createdOnCalendar));
        } catch (DatatypeConfigurationException e) {
            _logger.error("Error settign date", e);
        }
        header.setDATEOFCREATION(creationDate);
        header.setRESOURCETYPE(resourceType);
        header.setRESOURCEKIND(resourceKind);
        header.setRESOURCEIDENTIFIER(resourceIdentifier);
        header.setRESOURCEURI(resourceURIType);
        header.setPROTOCOL("");

        return header;

    }

    /**
     * The first branch handles new submissions and inserts rows; the second handles resubmissions
     * and updates them. Each runs entirely under the DB utils lock, so job and provider rows of
     * concurrent handlers do not interleave.
     */
    private void registerJob2DB(Collection<ResultDescriptor> requestedResources, PEPResponseMap policyResponses, boolean policyDenied) throws SQLException {

        if (!this.reDownload) {
            synchronized (this.parent.getDownloadDBUtils()) {
                if (policyDenied) {
                    this.parent.getDownloadDBUtils().updateJobStatus(Status.FAILED.name(), "Denied by the data providers' policies", uniqueRequestId);
                } else {
                    this.parent.getDownloadDBUtils().updateJobStatus(Status.PENDING.name(), "Download request is being processed", uniqueRequestId);
                }

                // A repeat skips all provider rows and only fails the job with the earlier id.
                if (previousCompletedJobId == null) {
                    Set<String> insertedProvider = new HashSet<String>();
                    Set<String> insertedProviderRequests = new HashSet<String>();

                    for (ResultDescriptor _result : requestedResources) {
                        // The provider is looked up for every descriptor but used only when the
                        // descriptor's own provider is null or empty.
                        String tempProviderID = this.parent.getDownloadDBUtils().getProviderId4Result(_result.getResultId());
                        if (_result.getProvider() == null || _result.getProvider().isEmpty()) {
                            _logger.error("Provider ID was not originally specified for " + _result.getResultId() + "... currently using :" + tempProviderID);
                            _result.setProvider(tempProviderID);
                        }
                        // One provider job row per distinct provider: FAILED with a policy message
                        // when every result was denied, otherwise SUBMITTING.
                        if (!insertedProvider.contains(_result.getProvider())) {
                            if (policyDenied) {
                                this.parent.getDownloadDBUtils().insertProviderJob(_result.getProvider(), uniqueRequestId, Status.FAILED.name(), this.createdOnCalendar.getTime(), "This request has failed due to policy constraints.");
                            } else {
                                this.parent.getDownloadDBUtils().insertProviderJob(_result.getProvider(), uniqueRequestId, Status.SUBMITTING.name(), this.createdOnCalendar.getTime(), "");
                            }
                            insertedProvider.add(_result.getProvider());
                        }

                        String providerRequestId = ResultDescriptor.getRequestId(_result);
                        // For example, key 1700, provider "P1" and request id "r9" give
                        // "1700_P1_r9". A later descriptor with the same provider and request id
                        // is skipped, so only the first one's status and message are stored.
                        String providerRequestKey = this.uniqueRequestId + "_" + _result.getProvider() + "_" + providerRequestId;
                        if (!insertedProviderRequests.contains(providerRequestKey)) {
                            // A permitted result is stored as SUBMITTING; a denied one as FAILED
                            // with the PEP's explanation for that result.
                            if (policyResponses.isResourcePermited(_result.getResultId())) {
                                this.parent.getDownloadDBUtils().insertProviderRequest(providerRequestId, _result.getProvider(), uniqueRequestId, _result.getUrl(), _result.getFromDate(), _result.getToDate(), _result.getDate(), Status.SUBMITTING.name(), "", _result.getResultId(), _result.getFilenameSuffix(), _result.getResolution());
                            } else {
                                this.parent.getDownloadDBUtils().insertProviderRequest(providerRequestId, _result.getProvider(), uniqueRequestId, _result.getUrl(), _result.getFromDate(), _result.getToDate(), _result.getDate(), Status.FAILED.name(), policyResponses.policyResponseMsg(_result.getResultId()), _result.getResultId(), _result.getFilenameSuffix(), _result.getResolution());
                            }
                            insertedProviderRequests.add(providerRequestKey);
                        }
                    }
                } else {
                    this.parent.getDownloadDBUtils().updateJobStatus(Status.FAILED.name(), "This job has been previously submitted by the same user with id :" + previousCompletedJobId, uniqueRequestId);
                }
            }
        } else {
            synchronized (this.parent.getDownloadDBUtils()) {
                if (policyDenied) {
                    this.parent.getDownloadDBUtils().updateJobStatus(Status.FAILED.name(), "Denied by the data providers' policies", this.uniqueRequestId);
                } else {
                    this.parent.getDownloadDBUtils().updateJobStatus(Status.PENDING.name(), "Download request is being processed", this.uniqueRequestId);
                }
                // Only provider rows are deduplicated here; every descriptor updates its request
                // row, and a later one for the same request overwrites an earlier status.
                Set<String> updatedProvider = new HashSet<String>();


                for (ResultDescriptor _result : requestedResources) {
                    String tempProviderID = this.parent.getDownloadDBUtils().getProviderId4Result(_result.getResultId());
                    if (_result.getProvider() == null || _result.getProvider().isEmpty()) {
                        _logger.error("Provider ID was not originally specified for " + _result.getResultId() + "... using :" + tempProviderID);
                        _result.setProvider(tempProviderID);
                    }
                    if (!updatedProvider.contains(_result.getProvider())) {
                        if (policyDenied) {
                            this.parent.getDownloadDBUtils().updateProviderJob(_result.getProvider(), uniqueRequestId, Status.FAILED.name(), this.createdOnCalendar.getTime(), "This request has failed due to policy constraints.");
                        } else {
                            // Resubmitted provider jobs move to PENDING, whereas new ones are
                            // inserted as SUBMITTING.
                            this.parent.getDownloadDBUtils().updateProviderJob(_result.getProvider(), uniqueRequestId, Status.PENDING.name(), this.createdOnCalendar.getTime(), "");
                        }
                        updatedProvider.add(_result.getProvider());
                    }

                    if (policyResponses.isResourcePermited(_result.getResultId())) {
                        this.parent.getDownloadDBUtils().updateProviderRequest(ResultDescriptor.getRequestId(_result), _result.getProvider(), this.uniqueRequestId, Status.PENDING.name(), "");
                    } else {
                        this.parent.getDownloadDBUtils().updateProviderRequest(ResultDescriptor.getRequestId(_result), _result.getProvider(), this.uniqueRequestId, Status.FAILED.name(), policyResponses.policyResponseMsg(_result.getResultId()));
                    }
                }
            }
        }
    }

    /**
     * Merges the observation ids of all descriptors into one set, skipping null lists and dropping
     * duplicates. It then inserts the job row with the low 32 bits of requestId as digest.
     * createRequestId searches for repeats before this insert, so a job never matches itself.
     */
    private void preRegsterJob() {
        Collection<String> observationIds = new HashSet<String>();
        for (ResultDescriptor descriptor : this.request) {
            if (descriptor.getObservationIds() != null) {
                observationIds.addAll(descriptor.getObservationIds());
            }
        }

        synchronized (parent.getDownloadDBUtils()) {
            this.parent.getDownloadDBUtils().insertJob(uniqueRequestId, this.requestId.intValue(), observationIds, this.userId, Status.SUBMITTING.name(), this.createdOnCalendar.getTime(), "", this.expiresOnCalendar.getTime());
        }


    }

    /**
     * Collects every result id and asks the PEP whether the descriptors' user may perform "access"
     * on them. Exceptions are logged and any other Throwable is swallowed; in both cases the empty
     * map created at the start is returned.
     */
    private PEPResponseMap checkResultPolicy(Collection<ResultDescriptor> _requests) {

        PEPResponseMap policyResponse = new PEPResponseMap();

        try {
            try {
                // The descriptors are passed as the message parameters of this localized debug
                // entry.
                DownloadManagerImpl._DRLogger.l7dlog(Priority.DEBUG, "Checking policies for download job : " + uniqueRequestId, _requests.toArray(), null);
                Collection<String> resourceIds = new LinkedList<String>();
                for (ResultDescriptor result : _requests) {
                    resourceIds.add(result.getResultId());
                    userId = result.getUserId();
                }
                policyResponse = this.authenticationPEP.isPermitedRequest(resourceIds, userId, "access", null);
            } catch (Exception ex) {
                DownloadManagerImpl._logger.error("Exception raised while checking policy constraints for download job :" + uniqueRequestId, ex);
            }
        } catch (Throwable e) {
        }
        return policyResponse;
    }

    /**
     * Rebuilds descriptors from the job's stored request rows. Each row is read by position: 1 to
     * 3 are dates, 4 the filename suffix, 5 the resolution parsed as an integer, 6 the result id
     * and 7 the provider. Every descriptor gets the job id and the current userId.
     */
    private List<ResultDescriptor> getRequests(String jobId) {
        List<ResultDescriptor> res = new ArrayList<ResultDescriptor>();
        for (Object[] requestDetails : this.parent.getDownloadDBUtils().getJobRequests(jobId)) {
            ResultDescriptor res_descr;
            res_descr = new ResultDescriptor(requestDetails[0].toString());
            res_descr.setDownloadJobId(jobId);
            res_descr.setUserId(userId);
            if (requestDetails[1] != null) {
                try {
                    // A value that is not a Date fails the cast; the error is logged and that date
                    // stays unset, while the other fields are still read.
                    res_descr.setFromDate((Date) requestDetails[1]);

                } catch (Exception ex) {
                    _logger.error(null, ex);
                }
            }
            if (requestDetails[2] != null) {
                try {
                    res_descr.setToDate((Date) requestDetails[2]);

                } catch (Exception ex) {
                    _logger.error(null, ex);
                }
            }
            if (requestDetails[3] != null) {
                try {
                    res_descr.setDate((Date) requestDetails[3]);
                } catch (Exception ex) {
                    _logger.error(null, ex);
                }
            }

            // Null or empty strings leave the descriptor's field at whatever the constructor set.
            if (requestDetails[4] != null && !((String) requestDetails[4]).isEmpty()) {
                res_descr.setFilenameSuffix(requestDetails[4].toString());
            }
            if (requestDetails[5] != null && !((String) requestDetails[5]).isEmpty()) {
                res_descr.setResolution(Integer.parseInt(requestDetails[5].toString()));
            }
            if (requestDetails[6] != null && !((String) requestDetails[6]).isEmpty()) {
                res_descr.setResultId(requestDetails[6].toString());
            }
            if (requestDetails[7] != null && !((String) requestDetails[7]).isEmpty()) {
                res_descr.setProvider(requestDetails[7].toString());
            }
            res.add(res_descr);

        }
        return res;
    }
}
