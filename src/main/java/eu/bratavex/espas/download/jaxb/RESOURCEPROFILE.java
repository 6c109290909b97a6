package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root of the Resource Profile
 *
 *
 * <p>Java class anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}HEADER"/>
 *         &lt;element ref="{}BODY"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "header",
    "body"
})
@XmlRootElement(name = "RESOURCE_PROFILE")
public class RESOURCEPROFILE {

    // This is the only class here with @XmlRootElement, so a whole RESOURCE_PROFILE document
    // unmarshals directly to it. Other types need a JAXBElement wrapper to be marshalled alone.
    // HEADER is always written before BODY.
    @XmlElement(name = "HEADER", required = true)
    protected HEADERType header;
    @XmlElement(name = "BODY", required = true)
    protected BODYType body;

    /**
     * Gets the value of the header property.
     *
     * @return
     *     possible object is
     *     {@link HEADERType }
     *
     */
    public HEADERType getHEADER() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value
     *     allowed object is
     *     {@link HEADERType }
     *
     */
    public void setHEADER(HEADERType value) {
        this.header = value;
    }

    /**
     * Gets the value of the body property.
     *
     * @return
     *     possible object is
     *     {@link BODYType }
     *
     */
    public BODYType getBODY() {
        return body;
    }

    /**
     * Sets the value of the body property.
     *
     * @param value
     *     allowed object is
     *     {@link BODYType }
     *
     */
    public void setBODY(BODYType value) {
        this.body = value;
    }

}
