package eu.bratavex.espas.sos.client.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One provider entry with a required id attribute and its measurement lists, kept in document
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataProviderType", propOrder = {
    "measurements"
})
public class DataProviderType {

    @XmlElement(required = true)
    protected List<MeasurementListType> measurements;
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Gets the value of the measurements property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the measurements property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getMeasurements().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MeasurementListType }
     *
     *
     */
    public List<MeasurementListType> getMeasurements() {
        // Created on first access, so this never returns null. DataPTreeVisitor appends one list
        // per observed property and offering here.
        if (measurements == null) {
            measurements = new ArrayList<MeasurementListType>();
        }
        return this.measurements;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }
}
