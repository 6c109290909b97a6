package eu.bratavex.espas.sos.client.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One value of a measurement row: the value as text, with the name, definition and unit code of
 * the result field it belongs to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldType", propOrder = {
    "value"
})
public class FieldType {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "definition")
    protected String definition;
    @XmlAttribute(name = "unitCode")
    protected String unitCode;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setDefinition(String value) {
        this.definition = value;
    }

    public void setUnitCode(String value) {
        this.unitCode = value;
    }
}
