package eu.bratavex.espas.sos.client.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Groups the measurement rows for one observedProperty and offering pair. DataPTreeVisitor finds
 * the list for a row by matching both values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "measurementListType", propOrder = {
    "measurement"
})
public class MeasurementListType {

    @XmlElement(required = true)
    protected List<MeasurementType> measurement;
    // DataPTreeVisitor calls equals on this value and on offering. A list without them in a
    // provider makes that lookup throw.
    @XmlAttribute(name = "observedProperty", required = true)
    protected String observedProperty;
    @XmlAttribute(name = "offering", required = true)
    protected String offering;

    /**
     * Gets the value of the measurement property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the measurement property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getMeasurement().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MeasurementType }
     *
     *
     */
    public List<MeasurementType> getMeasurement() {
        // Created on first access, so callers always get a non-null list and can add rows to it
        // directly.
        if (measurement == null) {
            measurement = new ArrayList<MeasurementType>();
        }
        return this.measurement;
    }

    /**
     * Gets the value of the observedProperty property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getObservedProperty() {
        return observedProperty;
    }

    /**
     * Sets the value of the observedProperty property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setObservedProperty(String value) {
        this.observedProperty = value;
    }

    /**
     * Gets the value of the offering property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getOffering() {
        return offering;
    }

    /**
     * Sets the value of the offering property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setOffering(String value) {
        this.offering = value;
    }
}
