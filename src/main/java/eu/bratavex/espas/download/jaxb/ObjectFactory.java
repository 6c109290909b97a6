package eu.bratavex.espas.download.jaxb;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the eu.bratavex.espas.download.jaxb package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _STATUSTypeLASTUPDATE_QNAME = new QName("", "LAST_UPDATE");
    private static final QName _STATUSTypeNUMBEROFOBJECTS_QNAME = new QName("", "NUMBER_OF_OBJECTS");
    private static final QName _STATUSTypeHANDLEDDATASTRUCTURE_QNAME = new QName("", "HANDLED_DATASTRUCTURE");
    private static final QName _STATUSTypeUSEDDISKSPACE_QNAME = new QName("", "USED_DISKSPACE");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: eu.bratavex.espas.download.jaxb
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CONFIGURATIONType }
     *
     */
    public CONFIGURATIONType createCONFIGURATIONType() {
        return new CONFIGURATIONType();
    }

    /**
     * Create an instance of {@link RESOURCEKINDType }
     *
     */
    public RESOURCEKINDType createRESOURCEKINDType() {
        return new RESOURCEKINDType();
    }

    /**
     * Create an instance of {@link DATEOFCREATIONType }
     *
     */
    public DATEOFCREATIONType createDATEOFCREATIONType() {
        return new DATEOFCREATIONType();
    }

    /**
     * Create an instance of {@link RESOURCEURIType }
     *
     */
    public RESOURCEURIType createRESOURCEURIType() {
        return new RESOURCEURIType();
    }

    /**
     * Create an instance of {@link RESOURCETYPEType }
     *
     */
    public RESOURCETYPEType createRESOURCETYPEType() {
        return new RESOURCETYPEType();
    }

    /**
     * Create an instance of {@link BLACKBOARDType }
     *
     */
    public BLACKBOARDType createBLACKBOARDType() {
        return new BLACKBOARDType();
    }

    /**
     * Create an instance of {@link QOSType }
     *
     */
    public QOSType createQOSType() {
        return new QOSType();
    }

    /**
     * Create an instance of {@link LASTUPDATEType }
     *
     */
    public LASTUPDATEType createLASTUPDATEType() {
        return new LASTUPDATEType();
    }

    /**
     * Create an instance of {@link RESOURCEPROFILE }
     *
     */
    public RESOURCEPROFILE createRESOURCEPROFILE() {
        return new RESOURCEPROFILE();
    }

    /**
     * Create an instance of {@link PARAMETERSType }
     *
     */
    public PARAMETERSType createPARAMETERSType() {
        return new PARAMETERSType();
    }

    /**
     * Create an instance of {@link RESOURCEIDENTIFIERType }
     *
     */
    public RESOURCEIDENTIFIERType createRESOURCEIDENTIFIERType() {
        return new RESOURCEIDENTIFIERType();
    }

    /**
     * Create an instance of {@link STATUSType }
     *
     */
    public STATUSType createSTATUSType() {
        return new STATUSType();
    }

    /**
     * Create an instance of {@link MESSAGEType }
     *
     */
    public MESSAGEType createMESSAGEType() {
        return new MESSAGEType();
    }

    /**
     * Create an instance of {@link DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST }
     *
     */
    public DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST createDOWNLOADREQUESTTYPEPROVIDERREQUESTREQUEST() {
        // Nested types get factory methods named after their full path, so each anonymous level
        // stays reachable.
        return new DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST();
    }

    /**
     * Create an instance of {@link HEADERType }
     *
     */
    public HEADERType createHEADERType() {
        return new HEADERType();
    }

    /**
     * Create an instance of {@link DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST.Parameter }
     *
     */
    public DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST.Parameter createDOWNLOADREQUESTTYPEPROVIDERREQUESTREQUESTParameter() {
        return new DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST.Parameter();
    }

    /**
     * Create an instance of {@link BODYType }
     *
     */
    public BODYType createBODYType() {
        return new BODYType();
    }

    /**
     * Create an instance of {@link DOWNLOADREQUESTTYPE }
     *
     */
    public DOWNLOADREQUESTTYPE createDOWNLOADREQUESTTYPE() {
        return new DOWNLOADREQUESTTYPE();
    }

    /**
     * Create an instance of {@link DOWNLOADREQUESTTYPE.PROVIDERREQUEST }
     *
     */
    public DOWNLOADREQUESTTYPE.PROVIDERREQUEST createDOWNLOADREQUESTTYPEPROVIDERREQUEST() {
        return new DOWNLOADREQUESTTYPE.PROVIDERREQUEST();
    }

    @XmlElementDecl(namespace = "", name = "LAST_UPDATE", scope = STATUSType.class)
    public JAXBElement<LASTUPDATEType> createSTATUSTypeLASTUPDATE(LASTUPDATEType value) {
        return new JAXBElement<LASTUPDATEType>(_STATUSTypeLASTUPDATE_QNAME, LASTUPDATEType.class, STATUSType.class, value);
    }

    /**
     * BigInteger allows arbitrarily large counts, so reading the count cannot overflow. This Java
     * type does not reject negative values.
     */
    @XmlElementDecl(namespace = "", name = "NUMBER_OF_OBJECTS", scope = STATUSType.class)
    public JAXBElement<BigInteger> createSTATUSTypeNUMBEROFOBJECTS(BigInteger value) {
        return new JAXBElement<BigInteger>(_STATUSTypeNUMBEROFOBJECTS_QNAME, BigInteger.class, STATUSType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "HANDLED_DATASTRUCTURE", scope = STATUSType.class)
    public JAXBElement<String> createSTATUSTypeHANDLEDDATASTRUCTURE(String value) {
        return new JAXBElement<String>(_STATUSTypeHANDLEDDATASTRUCTURE_QNAME, String.class, STATUSType.class, value);
    }

    /**
     * Disk space is kept as text, so any units or formatting pass through unparsed.
     */
    @XmlElementDecl(namespace = "", name = "USED_DISKSPACE", scope = STATUSType.class)
    public JAXBElement<String> createSTATUSTypeUSEDDISKSPACE(String value) {
        return new JAXBElement<String>(_STATUSTypeUSEDDISKSPACE_QNAME, String.class, STATUSType.class, value);
    }

}
