package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Quality of Service of the Resource
 *
 *
 * <p>Java class for QOSType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="QOSType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}AVAILABILITY"/>
 *         &lt;element ref="{}CAPACITY"/>
 *         &lt;element ref="{}RESPONSE_TIME"/>
 *         &lt;element ref="{}THROUGHPUT"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QOSType", propOrder = {
    "availability",
    "capacity",
    "responsetime",
    "throughput"
})
public class QOSType {

    // Output order follows propOrder: AVAILABILITY, CAPACITY, RESPONSE_TIME, THROUGHPUT.
    // AVAILABILITY and CAPACITY are required in the schema but kept as unparsed text.
    @XmlElement(name = "AVAILABILITY", required = true)
    protected String availability;
    @XmlElement(name = "CAPACITY", required = true)
    protected String capacity;
    // RESPONSE_TIME is optional. It is null when absent and is then omitted on marshal.
    @XmlElement(name = "RESPONSE_TIME")
    protected String responsetime;
    // THROUGHPUT is a primitive double. An absent element reads as 0.0 and is always written back,
    // so a missing value and a real 0.0 look the same.
    @XmlElement(name = "THROUGHPUT")
    protected double throughput;

    /**
     * Gets the value of the availability property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAVAILABILITY() {
        return availability;
    }

    /**
     * Sets the value of the availability property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAVAILABILITY(String value) {
        this.availability = value;
    }

    /**
     * Gets the value of the capacity property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCAPACITY() {
        return capacity;
    }

    /**
     * Sets the value of the capacity property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCAPACITY(String value) {
        this.capacity = value;
    }

    /**
     * Gets the value of the responsetime property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRESPONSETIME() {
        return responsetime;
    }

    /**
     * Sets the value of the responsetime property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRESPONSETIME(String value) {
        this.responsetime = value;
    }

    /**
     * Gets the value of the throughput property.
     *
     */
    public double getTHROUGHPUT() {
        return throughput;
    }

    /**
     * Sets the value of the throughput property.
     *
     */
    public void setTHROUGHPUT(double value) {
        this.throughput = value;
    }

}
