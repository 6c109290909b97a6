package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The container of the Resource
 *
 *
 * <p>Java class for BODYType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="BODYType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}CONFIGURATION"/>
 *         &lt;element ref="{}STATUS"/>
 *         &lt;element ref="{}QOS"/>
 *         &lt;element ref="{}SECURITY_PARAMETERS"/>
 *         &lt;element ref="{}BLACKBOARD"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BODYType", propOrder = {
    "configuration",
    "status",
    "qos",
    "securityparameters",
    "blackboard"
})
public class BODYType {

    // The required flag only shapes the schema. Unmarshalling without schema validation leaves a
    // missing element's field null, so every getter here can return null. Output order follows
    // propOrder: CONFIGURATION, STATUS, QOS, SECURITY_PARAMETERS, BLACKBOARD.
    @XmlElement(name = "CONFIGURATION", required = true)
    protected CONFIGURATIONType configuration;
    // STATUS holds mixed content; see STATUSType for how its children are stored.
    @XmlElement(name = "STATUS", required = true)
    protected STATUSType status;
    @XmlElement(name = "QOS", required = true)
    protected QOSType qos;
    // Security parameters are carried as one raw string; nothing is parsed out of it here.
    @XmlElement(name = "SECURITY_PARAMETERS", required = true)
    protected String securityparameters;
    // A null field is simply omitted on marshal; required does not force an empty element to be
    // written.
    @XmlElement(name = "BLACKBOARD", required = true)
    protected BLACKBOARDType blackboard;

    /**
     * Gets the value of the configuration property.
     *
     * @return
     *     possible object is
     *     {@link CONFIGURATIONType }
     *
     */
    public CONFIGURATIONType getCONFIGURATION() {
        return configuration;
    }

    /**
     * Sets the value of the configuration property.
     *
     * @param value
     *     allowed object is
     *     {@link CONFIGURATIONType }
     *
     */
    public void setCONFIGURATION(CONFIGURATIONType value) {
        this.configuration = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return
     *     possible object is
     *     {@link STATUSType }
     *
     */
    public STATUSType getSTATUS() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value
     *     allowed object is
     *     {@link STATUSType }
     *
     */
    public void setSTATUS(STATUSType value) {
        this.status = value;
    }

    /**
     * Gets the value of the qos property.
     *
     * @return
     *     possible object is
     *     {@link QOSType }
     *
     */
    public QOSType getQOS() {
        return qos;
    }

    /**
     * Sets the value of the qos property.
     *
     * @param value
     *     allowed object is
     *     {@link QOSType }
     *
     */
    public void setQOS(QOSType value) {
        this.qos = value;
    }

    /**
     * Gets the value of the securityparameters property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSECURITYPARAMETERS() {
        return securityparameters;
    }

    /**
     * Sets the value of the securityparameters property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSECURITYPARAMETERS(String value) {
        this.securityparameters = value;
    }

    /**
     * Gets the value of the blackboard property.
     *
     * @return
     *     possible object is
     *     {@link BLACKBOARDType }
     *
     */
    public BLACKBOARDType getBLACKBOARD() {
        return blackboard;
    }

    /**
     * Sets the value of the blackboard property.
     *
     * @param value
     *     allowed object is
     *     {@link BLACKBOARDType }
     *
     */
    public void setBLACKBOARD(BLACKBOARDType value) {
        this.blackboard = value;
    }

}
