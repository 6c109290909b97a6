package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Resource Configuration
 *
 *
 * <p>Java class for CONFIGURATIONType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CONFIGURATIONType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}DOWNLOAD_ID"/>
 *         &lt;element ref="{}DOWNLOAD_REQUEST"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CONFIGURATIONType", propOrder = {

})
public class CONFIGURATIONType {

    // The empty propOrder means DOWNLOAD_ID and DOWNLOAD_REQUEST may appear in either order.
    // DOWNLOAD_ID is a primitive long, so an absent element reads as 0 and 0 is always written
    // back. A missing id and an id of 0 cannot be told apart.
    @XmlElement(name = "DOWNLOAD_ID")
    protected long downloadid;
    // Unlike the id, the request stays null when absent and is then omitted on marshal.
    @XmlElement(name = "DOWNLOAD_REQUEST")
    protected DOWNLOADREQUESTTYPE downloadrequest;

    /**
     * Gets the value of the downloadid property.
     *
     * @return
     *     possible object is
     *     {@link long }
     *
     */
    public long getDOWNLOADID() {
        return downloadid;
    }

    /**
     * Sets the value of the downloadid property.
     *
     * @param value
     *     allowed object is
     *     {@link long }
     *
     */
    public void setDOWNLOADID(long value) {
        this.downloadid = value;
    }

    /**
     * Gets the value of the downloadrequest property.
     *
     * @return
     *     possible object is
     *     {@link DOWNLOADREQUESTTYPE }
     *
     */
    public DOWNLOADREQUESTTYPE getDOWNLOADREQUEST() {
        return downloadrequest;
    }

    /**
     * Sets the value of the downloadrequest property.
     *
     * @param value
     *     allowed object is
     *     {@link DOWNLOADREQUESTTYPE }
     *
     */
    public void setDOWNLOADREQUEST(DOWNLOADREQUESTTYPE value) {
        this.downloadrequest = value;
    }

}
