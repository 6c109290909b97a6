package eu.bratavex.espas.sos.client.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One row of values. Fields are positional: the n-th field takes the n-th field definition the
 * visitor was given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "measurementType", propOrder = {
    "field"
})
public class MeasurementType {

    @XmlElement(required = true)
    protected List<FieldType> field;

    /**
     * Gets the value of the field property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the field property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getField().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldType }
     *
     *
     */
    public List<FieldType> getField() {
        // Created on first access. The visitor reads its size to choose the definition for the
        // next value.
        if (field == null) {
            field = new ArrayList<FieldType>();
        }
        return this.field;
    }
}
