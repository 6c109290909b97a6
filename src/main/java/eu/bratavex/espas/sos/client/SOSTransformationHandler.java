package eu.bratavex.espas.sos.client;

import eu.bratavex.espas.sos.client.utils.QuotaMonitor;
import eu.bratavex.espas.sos.client.utils.RequestQuotaException;
import eu.bratavex.espas.sos.client.utils.SOSRequestStatusListenerIF;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * A handler object that encapsulates a transformation operation for a Request
 *
 */
public class SOSTransformationHandler implements Runnable {

    protected static final Logger _logger = Logger.getLogger(SOSTransformationHandler.class);
    protected String requestId;
    protected String userId;
    protected String transformationName;
    protected InputStream transformationRulesStream;
    protected SOSRequestStatusListenerIF statusListener;
    protected QuotaMonitor quotaMonitor;

    /**
     * 
     * @param requestId the data retrieval request id
     * @param userId the user id that made the original request
     * @param transformationName the name of the transformation to be retrieved
     * @param transformationRulesStream an input stream of the transformation rules
     * @param statusListener the SOS request status listener to report status updates of the transformation operation
     * @param quotaMonitor the quota monitor to use. If a request exceeds the quota limit the transformation will fail and its output will be deleted
     */
    public SOSTransformationHandler(String requestId, String userId, String transformationName,
                                    InputStream transformationRulesStream,
                                    SOSRequestStatusListenerIF statusListener, QuotaMonitor quotaMonitor) {
        this.requestId = requestId;
        this.transformationName = transformationName;
        this.transformationRulesStream = transformationRulesStream;
        this.statusListener = statusListener;
        this.userId = userId;
        this.quotaMonitor = quotaMonitor;
    }

    /**
     * Handle original report stream and apply related transformation
     */
    @Override
    public void run() {
	// The loop repeats only after a ProviderQuotaOverflow is caught. Any other outcome ends the
	// run after one pass, including success, a request quota overflow, a null rules stream or any
	// other exception.
	boolean keepTrying; //the server quota may be overflown. Wait for space to become available and try again
        byte[] transformationRules = null; //the rules are read once so that every pass can apply them
        do{
            keepTrying = false;
        try {
            if (this.statusListener != null) {
                // PENDING is reported at the start of every pass, so a postponed transformation
                // reports PENDING again before RUNNING when it is retried.
                this.statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.PENDING, ""), this.userId, this.transformationName, "");
            }
            if (this.transformationRulesStream != null) {

                //send transforming status before processing
                if (this.statusListener != null) {
                    this.statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.RUNNING, ""), this.userId, this.transformationName, "");
                }

                _logger.debug("Processing request " + this.requestId + " with xslt " + this.transformationName);
                if (transformationRules == null) {
                    transformationRules = IOUtils.toByteArray(this.transformationRulesStream);
                }
		InputStream contentStream = new FileInputStream(this.getSOSResponseBundle(this.requestId));
                _logger.debug("Processing request " + this.requestId + " with xslt " + this.transformationName + " content stream is null :" + (contentStream == null));
                // Output is written and quota is charged inside transform. Quota problems come
                // back as RequestQuotaException and are handled by the first catch below.
                try {
                    this.transform(contentStream, new ByteArrayInputStream(transformationRules));
                } finally {
                    contentStream.close();
                }
                //send success status after stream processing response
                if (this.statusListener != null) {
                    this.statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.COMPLETED, ""), this.userId, this.transformationName, "");
                }

            } else if (statusListener != null) {
                //send failure status if stream is null
                statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.FAILED, ""), this.userId, this.transformationName, "Transformation rules stream was empty");

            }
        } catch (RequestQuotaException ex) {
            // Request quota overflow is final. transform has already deleted the output file, so
            // FAILED is reported and keepTrying stays false.
            if (ex.getProblem() == QuotaMonitor.RequestQuotaStatus.RequestQuotaOverflow) {
                if (this.statusListener != null)
                this.statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.FAILED, "Request quota limit has been surpassed. The requested transforamtion will be dropped"), this.userId, this.transformationName, "The quota limit assigned to this request has been surpassed. As a result the requested transformation (" + this.transformationName + ") will be dropped.");
            } else if (ex.getProblem() == QuotaMonitor.RequestQuotaStatus.ProviderQuotaOverflow) {
                // keepTrying is set before blocking, so once the thread wakes the whole pass
                // reruns from the PENDING report.
                keepTrying = true;
                if (this.statusListener != null)
                this.statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.PENDING, "Server quota limit has been surpassed. The requested transformation will be postponed till more space becomes available"), this.userId, this.transformationName, "The server quota limit has been surpassed. As a result the requested transformation (" + this.transformationName + ") will be postponed till more space becomes available.");
                //wait until notified that space has been released, then retry
                synchronized(QuotaMonitor.pendingThreadsLock){
                    try {
                        // The store quota is checked again under the lock, so space freed (and
                        // waiters notified) before this point is not waited for; wait releases
                        // the lock while blocked, and each wake-up checks again. Once the store
                        // is no longer full the transformation is attempted again.
                        while (this.quotaMonitor.requestFreeSpace(this.requestId).getSpaceStatus() == QuotaMonitor.RequestQuotaStatus.ProviderQuotaOverflow)
                            QuotaMonitor.pendingThreadsLock.wait();
                    } catch (InterruptedException ex1) {
                        // An interrupt restores the interrupt status and ends the run without a retry.
                        _logger.warn("Interrup exception thrown while waiting for space to emerge.",ex1);
                        Thread.currentThread().interrupt();
                        keepTrying = false;
                    }
                }

                
            }
        } catch (Exception ex) {
            // Every other failure, including a missing bundle file or a stylesheet error, is
            // reported as FAILED and never retried.
            _logger.error("Error while processing request " + this.requestId + " with xslt " + this.transformationName + ".\n", ex);
            if (this.statusListener != null) {
                this.statusListener.reportSOSTransformationStatus(new SOSRequestStatus(this.requestId, SOSRequestStatus.RequestStatus.FAILED, "Exception raised while processing transformation " + this.transformationName + "."), this.userId, this.transformationName, "Exception raised while processing transformation request. " + ex.getMessage());
            }
        }
        }while(keepTrying);
    }

    /**
     * Looks up the downloaded result file of the request in dm-space. It is the input of the
     * transformation.
     */
    private File getSOSResponseBundle(String requestId) throws IOException {
        File bundleLocation = this.quotaMonitor.getDmSpaceUtils().getRequestResultBundle(requestId, false);

        //return bundle's file location
        return bundleLocation;
    }

    /**
     * Method to retrieve the location of the transformation output file from dm-space
     * @param requestId the data retrieval request id
     * @param transformationName the name of the transformation
     * @param outputType the output file type
     * @return the transformation output file
     * @throws IOException
     */
    protected File getSOSTransformationBundle(String requestId, String transformationName, String outputType) throws IOException {
        //find bundle location
        File bundleLocation = this.quotaMonitor.getDmSpaceUtils().getRequestTransformationFile(requestId, transformationName, outputType, true);

        //return bundle's file location
        return bundleLocation;
    }

    /**
     * Function to apply the requested xslt transformation to the service stream
     * @param contentStream the original content stream
     * @param transformationRulesStream contains the necessary conversion operations to apply to the original stream
     * @throws IOException
     */
    protected void transform(InputStream contentStream, InputStream transformationRulesStream) throws TransformerConfigurationException, TransformerException, IOException, RequestQuotaException {
        // Both streams are required. Otherwise an IOException is thrown, which run reports as
        // FAILED.
        if (contentStream != null && transformationRulesStream != null) {
        	TransformerFactory transformFactory = TransformerFactory.newInstance();            
            SAXTransformerFactory saxTFactory = ((SAXTransformerFactory) transformFactory);
            Transformer saxTransfomer = saxTFactory.newTransformer(new SAXSource(new InputSource(transformationRulesStream)));

            //create XML file in local transformations directory 
            File transformationOutputFile = this.getSOSTransformationBundle(this.requestId, this.transformationName, "xml");
            // A stylesheet that fails to compile throws before this line, so no output file is
            // opened for it.
            FileOutputStream outputStream = new FileOutputStream(transformationOutputFile);
            
            //apply transformation
            boolean transformed = false;
            try {
                saxTransfomer.transform(new SAXSource(new InputSource(contentStream)), new StreamResult(outputStream));
                transformed = true;
            } finally {
                // Closing in finally releases the file even when the transformation throws. The
                // size is measured only after the close, so all written bytes are counted.
                outputStream.close();
                if (!transformed) {
                    FileUtils.deleteQuietly(transformationOutputFile);
                }
            }
            saxTransfomer.reset();
            
            //update quota requirements 
            QuotaMonitor.RequestSpaceReport requestFreeSpace = this.quotaMonitor.requestFreeSpace(this.requestId);
            long fileSize = FileUtils.sizeOf(transformationOutputFile);
            // On provider overflow nothing is charged and the output file is left in place. run
            // then waits and reruns the whole transformation, writing the output again.
            if(requestFreeSpace.getSpaceStatus()==QuotaMonitor.RequestQuotaStatus.ProviderQuotaOverflow){
		throw new RequestQuotaException(this.requestId, QuotaMonitor.RequestQuotaStatus.ProviderQuotaOverflow, this.transformationName, "Transformation [" + this.transformationName +  "] of the downloaded data for request " + this.requestId + " is in pending state due to server quota overflow.");
            }
            // The output's byte size is charged to the request. If the request quota cannot absorb
            // it, the file is deleted before the exception, so no uncharged output remains.
            boolean consumed = this.quotaMonitor.consumedRequestQuota(this.requestId, fileSize);
            if(!consumed){         
            	FileUtils.forceDelete(transformationOutputFile);
		throw new RequestQuotaException(this.requestId, QuotaMonitor.RequestQuotaStatus.RequestQuotaOverflow, this.transformationName, "Transformation [" + this.transformationName +  "] of the downloaded data for request " + this.requestId + " has failed due to request quota overflow");
            }
            
        } else {
            throw new IOException("Either of the Content or Transformation rules stream is null!");
        }
    }
    
}
