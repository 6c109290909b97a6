package eu.bratavex.espas.dm.local.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for DownloadRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DownloadRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="StatusReport" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ExpirationDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="CreationDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="UserId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JobDigest" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema}ProviderRequest" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="jobId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DownloadRequestType", propOrder =
{"statusReport", "expirationDate", "creationDate", "userId", "jobDigest", "providerRequest" })
public class DownloadRequestType
{

	// FIELD access makes JAXB read and write these fields directly, bypassing the getters and
	// setters. Element names are case-sensitive. propOrder fixes the order in which the child
	// elements are written.
	@XmlElement(name = "StatusReport")
	protected String statusReport;
	// XMLGregorianCalendar keeps the xs:dateTime lexical parts, including whether a timezone was
	// given. It is not normalised to a single instant.
	@XmlElement(name = "ExpirationDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar expirationDate;
	@XmlElement(name = "CreationDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar creationDate;
	@XmlElement(name = "UserId")
	protected String userId;
	@XmlElement(name = "JobDigest")
	protected String jobDigest;
	// Only this element is namespace-qualified. The package sets no elementFormDefault, so the
	// other child elements here are written and read without a namespace.
	@XmlElement(name = "ProviderRequest", namespace = "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema")
	protected List<ProviderRequestType> providerRequest;
	// With no schema set on the unmarshaller, a missing jobId is not rejected. It simply stays
	// null.
	@XmlAttribute(name = "jobId", required = true)
	protected String jobId;
	// status is optional and is null when the attribute is absent.
	@XmlAttribute(name = "status")
	protected String status;

	/**
	 * Gets the value of the statusReport property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatusReport()
	{
		return statusReport;
	}

	/**
	 * Sets the value of the statusReport property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStatusReport(String value)
	{
		this.statusReport = value;
	}

	/**
	 * Gets the value of the expirationDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getExpirationDate()
	{
		return expirationDate;
	}

	/**
	 * Sets the value of the expirationDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setExpirationDate(XMLGregorianCalendar value)
	{
		this.expirationDate = value;
	}

	/**
	 * Gets the value of the creationDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getCreationDate()
	{
		return creationDate;
	}

	/**
	 * Sets the value of the creationDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setCreationDate(XMLGregorianCalendar value)
	{
		this.creationDate = value;
	}

	/**
	 * Gets the value of the userId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * Sets the value of the userId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUserId(String value)
	{
		this.userId = value;
	}

	/**
	 * Gets the value of the jobDigest property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobDigest()
	{
		return jobDigest;
	}

	/**
	 * Sets the value of the jobDigest property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobDigest(String value)
	{
		this.jobDigest = value;
	}

	/**
	 * Gets the value of the providerRequest property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the providerRequest property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getProviderRequest().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ProviderRequestType }
	 * 
	 * 
	 */
	public List<ProviderRequestType> getProviderRequest()
	{
		// The list is created lazily, so callers never get null. An empty list marshals to no
		// ProviderRequest elements. On unmarshal, JAXB fills the field directly.
		if (providerRequest == null)
		{
			providerRequest = new ArrayList<ProviderRequestType>();
		}
		return this.providerRequest;
	}

	/**
	 * Gets the value of the jobId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobId()
	{
		return jobId;
	}

	/**
	 * Sets the value of the jobId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobId(String value)
	{
		this.jobId = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus()
	{
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value)
	{
		this.status = value;
	}

}
