package eu.bratavex.espas.download.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A set of download requests as a set of query to Resources belonging to the same Provider
 *
 *
 * <p>Java class for DOWNLOAD_REQUEST_TYPE complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="DOWNLOAD_REQUEST_TYPE">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PROVIDER_REQUEST" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="REQUEST" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element ref="{}URL"/>
 *                             &lt;element name="Parameter" maxOccurs="unbounded">
 *                               &lt;complexType>
 *                                 &lt;simpleContent>
 *                                   &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                                     &lt;attribute name="name">
 *                                     &lt;/attribute>
 *                                   &lt;/extension>
 *                                 &lt;/simpleContent>
 *                               &lt;/complexType>
 *                             &lt;/element>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *                 &lt;attribute name="name" use="required" type="&lt;http://www.w3.org/2001/XMLSchema>string" />
 *                 &lt;attribute name="status" type="&lt;http://www.w3.org/2001/XMLSchema>string" />
 *                 &lt;attribute name="url" type="&lt;http://www.w3.org/2001/XMLSchema>string" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DOWNLOAD_REQUEST_TYPE", propOrder = {
    "providerrequest"
})
public class DOWNLOADREQUESTTYPE {

    // Each PROVIDER_REQUEST element becomes one entry, kept in document order. An empty list
    // writes no element, even though required is set.
    @XmlElement(name = "PROVIDER_REQUEST", required = true)
    protected List<PROVIDERREQUEST> providerrequest;

    /**
     * Gets the value of the providerrequest property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the providerrequest property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPROVIDERREQUEST().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DOWNLOADREQUESTTYPE.PROVIDERREQUEST }
     *
     *
     */
    public List<PROVIDERREQUEST> getPROVIDERREQUEST() {
        // The list is created on first access, so this getter never returns null. The list is
        // live: items added here are marshalled.
        if (providerrequest == null) {
            providerrequest = new ArrayList<PROVIDERREQUEST>();
        }
        return this.providerrequest;
    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="REQUEST" maxOccurs="unbounded">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element ref="{}URL"/>
     *                   &lt;element name="Parameter" maxOccurs="unbounded">
     *                     &lt;complexType>
     *                       &lt;simpleContent>
     *                         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *                           &lt;attribute name="name">
     *                           &lt;/attribute>
     *                         &lt;/extension>
     *                       &lt;/simpleContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *       &lt;attribute name="name" use="required" type="&lt;http://www.w3.org/2001/XMLSchema>string" />
     *       &lt;attribute name="status" type="&lt;http://www.w3.org/2001/XMLSchema>string" />
     *       &lt;attribute name="url" type="&lt;http://www.w3.org/2001/XMLSchema>string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "request"
    })
    public static class PROVIDERREQUEST {

        // Holds the child REQUEST elements, one entry each, in document order. The three
        // attributes below belong to the PROVIDER_REQUEST element itself, not to its requests.
        @XmlElement(name = "REQUEST", required = true)
        protected List<REQUEST> request;
        // The name attribute is required by the schema, but unmarshal leaves it null if missing. A
        // null attribute is omitted on marshal.
        @XmlAttribute(name = "name", required = true)
        protected String name;
        // Status is free text, not an enum. Only getStatus supplies a default; the field itself
        // stays null when the attribute is absent.
        @XmlAttribute(name = "status")
        protected String status;
        // This is the provider's url attribute. It is distinct from the URL child element that
        // each REQUEST carries.
        @XmlAttribute(name = "url")
        protected String url;

        /**
         * Gets the value of the request property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the request property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getREQUEST().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST }
         *
         *
         */
        public List<REQUEST> getREQUEST() {
            // The list is created on first access and returned live, so callers add requests
            // through it.
            if (request == null) {
                request = new ArrayList<REQUEST>();
            }
            return this.request;
        }

        /**
         * Gets the value of the name property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the status property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getStatus() {
            // An absent status reads as PENDING. With field access the marshaller reads the field,
            // not this getter. A defaulted status is therefore never written back and stays absent
            // in the output. Calling setStatus(null) restores the PENDING reading.
            if (status == null) {
                return "PENDING";
            } else {
                return status;
            }
        }

        /**
         * Sets the value of the status property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setStatus(String value) {
            this.status = value;
        }

        /**
         * Gets the value of the url property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getUrl() {
            // An absent url reads as the empty string, so callers need no null check. As with
            // status, the default is not written to XML. A present but empty attribute reads the
            // same, so the two cases cannot be told apart through this getter.
            if (url == null) {
                return "";
            } else {
                return url;
            }
        }

        /**
         * Sets the value of the url property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setUrl(String value) {
            this.url = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}URL"/>
         *         &lt;element name="Parameter" maxOccurs="unbounded">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *                 &lt;attribute name="name">
         *                 &lt;/attribute>
         *               &lt;/extension>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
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
            "url",
            "parameter"
        })
        public static class REQUEST {

            // URL is written before the Parameter elements, per propOrder. The anyURI type affects
            // only the schema. The value is an unchecked String and is null if the element is
            // missing.
            @XmlElement(name = "URL", required = true)
            @XmlSchemaType(name = "anyURI")
            protected String url;
            // Each Parameter element becomes one entry in document order. Repeated names are kept
            // as separate entries, not merged or overwritten.
            @XmlElement(name = "Parameter", required = true)
            protected List<REQUEST.Parameter> parameter;

            /**
             * Gets the value of the url property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getURL() {
                return url;
            }

            /**
             * Sets the value of the url property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setURL(String value) {
                this.url = value;
            }

            /**
             * Gets the value of the parameter property.
             *
             * <p>This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the parameter property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getParameter().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link DOWNLOADREQUESTTYPE.PROVIDERREQUEST.REQUEST.Parameter }
             *
             *
             */
            public List<REQUEST.Parameter> getParameter() {
                // The list is created on first access so the getter never returns null. Edits to
                // the returned list are marshalled.
                if (parameter == null) {
                    parameter = new ArrayList<REQUEST.Parameter>();
                }
                return this.parameter;
            }


            /**
             * <p>Java class for anonymous complex type.
             *
             * <p>The following schema fragment specifies the expected content contained within this class.
             *
             * <pre>
             * &lt;complexType>
             *   &lt;simpleContent>
             *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
             *       &lt;attribute name="name">
             *       &lt;/attribute>
             *     &lt;/extension>
             *   &lt;/simpleContent>
             * &lt;/complexType>
             * </pre>
             *
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "value"
            })
            public static class Parameter {

                // This field holds the text content of the Parameter element. XmlValue allows
                // attributes beside it but no child elements.
                @XmlValue
                protected String value;
                // The name attribute is optional and is null when absent. Names are not checked
                // for uniqueness within a request.
                @XmlAttribute(name = "name")
                protected String name;

                /**
                 * Gets the value of the value property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the name property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Sets the value of the name property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setName(String value) {
                    this.name = value;
                }

            }

        }

    }

}
