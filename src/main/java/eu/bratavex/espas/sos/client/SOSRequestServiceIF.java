/*
 * Contract for the SOS request service. The submit methods return a request id, and the status,
 * response stream, transformation and resubmit methods take that id together with the user id.
 */
package eu.bratavex.espas.sos.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.TransformerException;

/**
 *
 * The interface of the SOS concrete services
 *
 */
public interface SOSRequestServiceIF {

    public String submitDataRequest(SOSRequestInfo requestInfo, String userId, List<Vocabulary> licenses);
    
    public void resubmitDataRequest(String requestId, String userId);

    /**
     * Same as the three-argument submit, but also carries a named XSLT stream to apply to the
     * response data.
     */
    public String submitDataRequest(SOSRequestInfo requestInfo, String xsltName, InputStream xslt, String userId, List<Vocabulary> licenses);

    public SOSRequestStatus getDataRequestStatus(String requestId, String userId);

    public InputStream getDataRequestResponseStream(String requestId, String userId) throws IOException;

    public void transformResponseIn(String requestId, String xsltName, InputStream xsltStream, String userId) throws IOException;

    public InputStream getResponseStreamIn(String requestId, String xsltName, String userId) throws TransformerException, IOException;

    public InputStream getSupportedXSLTStream(String name);
    
    public Collection<String> getSupportedTransformations();
    
    
}
