package eu.bratavex.espas.sos.client.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so JAXB fills provider and requestId without calling the getters or
 * setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "provider"
})
@XmlRootElement(name = "data")
public class Data {

    protected List<DataProviderType> provider;
    @XmlAttribute(name = "requestId")
    protected String requestId;

    /**
     * Gets the value of the provider property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the provider property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getProvider().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataProviderType }
     *
     *
     */
    public List<DataProviderType> getProvider() {
        // Created on first access, so callers always get a non-null list, even when the parsed
        // document had no provider elements.
        if (provider == null) {
            provider = new ArrayList<DataProviderType>();
        }
        return this.provider;
    }

    /**
     * Gets the value of the requestId property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Sets the value of the requestId property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setRequestId(String value) {
        this.requestId = value;
    }
}
