package eu.bratavex.espas.download.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The BlackBoard Message
 *
 *
 * <p>Java class for MESSAGEType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MESSAGEType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}ACTION"/>
 *         &lt;element ref="{}PARAMETERS" maxOccurs="unbounded"/>
 *         &lt;element ref="{}ACTION_STATUS"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MESSAGEType", propOrder = {
    "action",
    "parameters",
    "actionstatus"
})
public class MESSAGEType {

    // propOrder fixes the output order: ACTION, then every PARAMETERS entry, then ACTION_STATUS.
    // ACTION and ACTION_STATUS are written as the constant names of their enums.
    @XmlElement(name = "ACTION", required = true)
    protected ACTIONType action;
    // The schema allows one or more PARAMETERS elements. An empty list writes none, so at least
    // one entry is needed for schema-valid output.
    @XmlElement(name = "PARAMETERS", required = true)
    protected List<PARAMETERSType> parameters;
    @XmlElement(name = "ACTION_STATUS", required = true)
    protected ACTIONSTATUSType actionstatus;
    // The id attribute is required by the schema but is null if absent after unmarshal. Uniqueness
    // of ids among a blackboard's messages is not enforced here.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Gets the value of the action property.
     *
     * @return
     *     possible object is
     *     {@link ACTIONType }
     *
     */
    public ACTIONType getACTION() {
        return action;
    }

    /**
     * Sets the value of the action property.
     *
     * @param value
     *     allowed object is
     *     {@link ACTIONType }
     *
     */
    public void setACTION(ACTIONType value) {
        this.action = value;
    }

    /**
     * Gets the value of the parameters property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameters property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPARAMETERS().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PARAMETERSType }
     *
     *
     */
    public List<PARAMETERSType> getPARAMETERS() {
        // The list is created on first access, so this never returns null. The list is live and
        // shared with the marshaller.
        if (parameters == null) {
            parameters = new ArrayList<PARAMETERSType>();
        }
        return this.parameters;
    }

    /**
     * Gets the value of the actionstatus property.
     *
     * @return
     *     possible object is
     *     {@link ACTIONSTATUSType }
     *
     */
    public ACTIONSTATUSType getACTIONSTATUS() {
        return actionstatus;
    }

    /**
     * Sets the value of the actionstatus property.
     *
     * @param value
     *     allowed object is
     *     {@link ACTIONSTATUSType }
     *
     */
    public void setACTIONSTATUS(ACTIONSTATUSType value) {
        this.actionstatus = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

}
