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
 * Java class for ProviderRequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ProviderRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="StatusReport" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="LastUpdated" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="ExpirationDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="DownloadURL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema}Request" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="providerId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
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
@XmlType(name = "ProviderRequestType", propOrder =
{"statusReport", "lastUpdated", "expirationDate", "downloadURL", "request" })
public class ProviderRequestType
{

	// FIELD access binds these fields directly, not through the accessors. propOrder fixes the
	// order in which the child elements are written. The element names are case-sensitive.
	@XmlElement(name = "StatusReport")
	protected String statusReport;
	// LastUpdated is optional and null when absent. Its lexical form, including any timezone, is
	// kept as read.
	@XmlElement(name = "LastUpdated")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar lastUpdated;
	// This element has the same name as the one in DownloadRequestType, but it is a separate value
	// held per provider.
	@XmlElement(name = "ExpirationDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar expirationDate;
	// This is kept as a plain string. It is neither parsed nor checked as a URL when bound.
	@XmlElement(name = "DownloadURL")
	protected String downloadURL;
	// Only Request is namespace-qualified. The other child elements here are unqualified because
	// the package sets no elementFormDefault.
	@XmlElement(name = "Request", namespace = "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema")
	protected List<RequestType> request;
	// Both providerId and jobId are required by the schema. Without schema validation, a missing
	// attribute still unmarshals as null.
	@XmlAttribute(name = "providerId", required = true)
	protected String providerId;
	@XmlAttribute(name = "jobId", required = true)
	protected String jobId;
	// status is optional and null when absent. No set of allowed values is enforced here.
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
	 * Gets the value of the lastUpdated property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getLastUpdated()
	{
		return lastUpdated;
	}

	/**
	 * Sets the value of the lastUpdated property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setLastUpdated(XMLGregorianCalendar value)
	{
		this.lastUpdated = value;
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
	 * Gets the value of the downloadURL property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDownloadURL()
	{
		return downloadURL;
	}

	/**
	 * Sets the value of the downloadURL property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDownloadURL(String value)
	{
		this.downloadURL = value;
	}

	/**
	 * Gets the value of the request property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the request property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getRequest().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RequestType }
	 * 
	 * 
	 */
	public List<RequestType> getRequest()
	{
		// The list is created lazily, so callers never see null. An empty list marshals to no
		// Request elements.
		if (request == null)
		{
			request = new ArrayList<RequestType>();
		}
		return this.request;
	}

	/**
	 * Gets the value of the providerId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProviderId()
	{
		return providerId;
	}

	/**
	 * Sets the value of the providerId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProviderId(String value)
	{
		this.providerId = value;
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
