package eu.bratavex.espas.dm.local.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ProviderRequest_QNAME = new QName(
	    "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema",
	    "ProviderRequest");
    private final static QName _Request_QNAME = new QName(
	    "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema", "Request");
    private final static QName _DownloadRequest_QNAME = new QName(
	    "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema",
	    "DownloadRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: eu.bratavex.espas.dm.local.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link RequestType }
     * 
     */
    public RequestType createRequestType() {
	return new RequestType();
    }

    /**
     * Create an instance of {@link ProviderRequestType }
     * 
     */
    public ProviderRequestType createProviderRequestType() {
	return new ProviderRequestType();
    }

    /**
     * Create an instance of {@link DownloadRequestType }
     * 
     */
    public DownloadRequestType createDownloadRequestType() {
	return new DownloadRequestType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link ProviderRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema", name = "ProviderRequest")
    public JAXBElement<ProviderRequestType> createProviderRequest(
	    ProviderRequestType value) {
	// A null scope declares ProviderRequest as a global element, so it can serve as a document
	// root; the wrapper supplies the element name the bare value lacks.
	return new JAXBElement<>(_ProviderRequest_QNAME,
		ProviderRequestType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RequestType }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema", name = "Request")
    public JAXBElement<RequestType> createRequest(RequestType value) {
	return new JAXBElement<>(_Request_QNAME, RequestType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link DownloadRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema", name = "DownloadRequest")
    public JAXBElement<DownloadRequestType> createDownloadRequest(
	    DownloadRequestType value) {
	return new JAXBElement<>(_DownloadRequest_QNAME,
		DownloadRequestType.class, null, value);
    }

}
