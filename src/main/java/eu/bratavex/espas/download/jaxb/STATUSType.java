package eu.bratavex.espas.download.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlType;

/**
 * The current status of the Resource
 *
 *
 * <p>Java class for STATUSType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="STATUSType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}LAST_UPDATE"/>
 *         &lt;element ref="{}NUMBER_OF_OBJECTS"/>
 *         &lt;element ref="{}HANDLED_DATASTRUCTURE"/>
 *         &lt;element ref="{}USED_DISKSPACE"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "STATUSType", propOrder = {
    "content"
})
public class STATUSType {

    // With mixed content, the list holds text between elements as String and each of the four
    // elements as a JAXBElement, all in document order. Whitespace between elements may therefore
    // appear as String entries. The four names must match the declarations in ObjectFactory.
    @XmlElementRefs({
            @XmlElementRef(name = "NUMBER_OF_OBJECTS", type = JAXBElement.class),
            @XmlElementRef(name = "LAST_UPDATE", type = JAXBElement.class),
            @XmlElementRef(name = "HANDLED_DATASTRUCTURE", type = JAXBElement.class),
            @XmlElementRef(name = "USED_DISKSPACE", type = JAXBElement.class)
    })

    @XmlMixed
    protected List<Serializable> content;

    /**
     * Gets the value of the content property.
     *
     */
    public List<Serializable> getContent() {
        // The list is created on first access and returned live. Callers add wrapped elements or
        // text directly to it.
        if (content == null) {
            content = new ArrayList<Serializable>();
        }
        return this.content;
    }

}
