package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Header of the Resource Profile
 *
 *
 * <p>Java class for HEADERType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="HEADERType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}RESOURCE_IDENTIFIER"/>
 *         &lt;element ref="{}RESOURCE_TYPE"/>
 *         &lt;element ref="{}RESOURCE_KIND"/>
 *         &lt;element ref="{}RESOURCE_URI"/>
 *         &lt;element ref="{}DATE_OF_CREATION"/>
 *         &lt;element name="PROTOCOL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HEADERType", propOrder = {

})
public class HEADERType {

    // The empty propOrder leaves the six children unordered: each may appear in any position but
    // at most once. Every element is marked required. Yet a missing one only leaves its field null
    // after unmarshal and is omitted on marshal, so callers must check each getter for null.
    @XmlElement(name = "RESOURCE_IDENTIFIER", required = true)
    protected RESOURCEIDENTIFIERType resourceidentifier;
    @XmlElement(name = "RESOURCE_TYPE", required = true)
    protected RESOURCETYPEType resourcetype;
    @XmlElement(name = "RESOURCE_KIND", required = true)
    protected RESOURCEKINDType resourcekind;
    @XmlElement(name = "RESOURCE_URI", required = true)
    protected RESOURCEURIType resourceuri;
    @XmlElement(name = "DATE_OF_CREATION", required = true)
    protected DATEOFCREATIONType dateofcreation;
    // PROTOCOL is declared inline in the schema, unlike the referenced RESOURCE_ elements above.
    // It is held as a plain string, with no check against a set of allowed values.
    @XmlElement(name = "PROTOCOL", required = true)
    protected String protocol;

    /**
     * Gets the value of the resourceidentifier property.
     *
     * @return
     *     possible object is
     *     {@link RESOURCEIDENTIFIERType }
     *
     */
    public RESOURCEIDENTIFIERType getRESOURCEIDENTIFIER() {
        return resourceidentifier;
    }

    /**
     * Sets the value of the resourceidentifier property.
     *
     * @param value
     *     allowed object is
     *     {@link RESOURCEIDENTIFIERType }
     *
     */
    public void setRESOURCEIDENTIFIER(RESOURCEIDENTIFIERType value) {
        this.resourceidentifier = value;
    }

    /**
     * Gets the value of the resourcetype property.
     *
     * @return
     *     possible object is
     *     {@link RESOURCETYPEType }
     *
     */
    public RESOURCETYPEType getRESOURCETYPE() {
        return resourcetype;
    }

    /**
     * Sets the value of the resourcetype property.
     *
     * @param value
     *     allowed object is
     *     {@link RESOURCETYPEType }
     *
     */
    public void setRESOURCETYPE(RESOURCETYPEType value) {
        this.resourcetype = value;
    }

    /**
     * Gets the value of the resourcekind property.
     *
     * @return
     *     possible object is
     *     {@link RESOURCEKINDType }
     *
     */
    public RESOURCEKINDType getRESOURCEKIND() {
        return resourcekind;
    }

    /**
     * Sets the value of the resourcekind property.
     *
     * @param value
     *     allowed object is
     *     {@link RESOURCEKINDType }
     *
     */
    public void setRESOURCEKIND(RESOURCEKINDType value) {
        this.resourcekind = value;
    }

    /**
     * Gets the value of the resourceuri property.
     *
     * @return
     *     possible object is
     *     {@link RESOURCEURIType }
     *
     */
    public RESOURCEURIType getRESOURCEURI() {
        return resourceuri;
    }

    /**
     * Sets the value of the resourceuri property.
     *
     * @param value
     *     allowed object is
     *     {@link RESOURCEURIType }
     *
     */
    public void setRESOURCEURI(RESOURCEURIType value) {
        this.resourceuri = value;
    }

    /**
     * Gets the value of the dateofcreation property.
     *
     * @return
     *     possible object is
     *     {@link DATEOFCREATIONType }
     *
     */
    public DATEOFCREATIONType getDATEOFCREATION() {
        return dateofcreation;
    }

    /**
     * Sets the value of the dateofcreation property.
     *
     * @param value
     *     allowed object is
     *     {@link DATEOFCREATIONType }
     *
     */
    public void setDATEOFCREATION(DATEOFCREATIONType value) {
        this.dateofcreation = value;
    }

    /**
     * Gets the value of the protocol property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPROTOCOL() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPROTOCOL(String value) {
        this.protocol = value;
    }

}
