package eu.bratavex.espas.download.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Blackboard to exchange messages with the support modules
 *
 *
 * <p>Java class for BLACKBOARDType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="BLACKBOARDType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}LAST_REQUEST"/>
 *         &lt;element ref="{}LAST_RESPONSE"/>
 *         &lt;element ref="{}MESSAGE" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BLACKBOARDType", propOrder = {
    "lastrequest",
    "lastresponse",
    "message"
})
public class BLACKBOARDType {

    // With field access, element names come from these annotations and propOrder lists these field
    // names, so renaming a field means updating propOrder too. LAST_REQUEST and LAST_RESPONSE are
    // optional and stay null when absent.
    @XmlElement(name = "LAST_REQUEST")
    protected String lastrequest;
    @XmlElement(name = "LAST_RESPONSE")
    protected String lastresponse;
    // One MESSAGE element is written per list item, after the two LAST_ elements. An empty or null
    // list writes no MESSAGE element.
    @XmlElement(name = "MESSAGE")
    protected List<MESSAGEType> message;

    /**
     * Gets the value of the lastrequest property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLASTREQUEST() {
        return lastrequest;
    }

    /**
     * Sets the value of the lastrequest property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLASTREQUEST(String value) {
        this.lastrequest = value;
    }

    /**
     * Gets the value of the lastresponse property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLASTRESPONSE() {
        return lastresponse;
    }

    /**
     * Sets the value of the lastresponse property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLASTRESPONSE(String value) {
        this.lastresponse = value;
    }

    /**
     * Gets the value of the message property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the message property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMESSAGE().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MESSAGEType }
     *
     *
     */
    public List<MESSAGEType> getMESSAGE() {
        // The list is created on first access, so callers never get null. The returned list is the
        // stored one, so adding to it changes what is marshalled.
        if (message == null) {
            message = new ArrayList<MESSAGEType>();
        }
        return this.message;
    }

}
