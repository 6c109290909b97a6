package eu.bratavex.espas.dm.local.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for RequestType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="RequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="URL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ExactDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="FromDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="ToDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="StatusReport" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Resolution" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FilenameSuffix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="requestId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="providerId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jobId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="resultId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="status" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType", propOrder =
{"url", "exactDate", "fromDate", "toDate", "statusReport", "resolution", "filenameSuffix" })
public class RequestType
{

	// URL is the only required element in this type. The field is named url while its accessors
	// use URL. FIELD access and propOrder both go by the field name, so renaming the field means
	// updating propOrder as well.
	@XmlElement(name = "URL", required = true)
	protected String url;
	// The three dates are independent optional elements. Nothing here checks whether they are
	// combined or ordered.
	@XmlElement(name = "ExactDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar exactDate;
	@XmlElement(name = "FromDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar fromDate;
	@XmlElement(name = "ToDate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar toDate;
	// Like the other child elements, StatusReport is unqualified because the package sets no
	// elementFormDefault.
	@XmlElement(name = "StatusReport")
	protected String statusReport;
	@XmlElement(name = "Resolution")
	protected String resolution;
	// This is an optional free-form string. It is not checked against file name rules here.
	@XmlElement(name = "FilenameSuffix")
	protected String filenameSuffix;
	// requestId, providerId and jobId are all required by the schema. Without schema validation, a
	// missing one unmarshals as null.
	@XmlAttribute(name = "requestId", required = true)
	protected String requestId;
	@XmlAttribute(name = "providerId", required = true)
	protected String providerId;
	@XmlAttribute(name = "jobId", required = true)
	protected String jobId;
	// resultId and status are optional and stay null when their attributes are absent.
	@XmlAttribute(name = "resultId")
	protected String resultId;
	@XmlAttribute(name = "status")
	protected String status;

	/**
	 * Gets the value of the url property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getURL()
	{
		// This returns null if the required URL element was missing from the input and no schema
		// validation was applied.
		return url;
	}

	/**
	 * Sets the value of the url property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setURL(String value)
	{
		this.url = value;
	}

	/**
	 * Gets the value of the exactDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getExactDate()
	{
		return exactDate;
	}

	/**
	 * Sets the value of the exactDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setExactDate(XMLGregorianCalendar value)
	{
		this.exactDate = value;
	}

	/**
	 * Gets the value of the fromDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getFromDate()
	{
		return fromDate;
	}

	/**
	 * Sets the value of the fromDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setFromDate(XMLGregorianCalendar value)
	{
		this.fromDate = value;
	}

	/**
	 * Gets the value of the toDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getToDate()
	{
		return toDate;
	}

	/**
	 * Sets the value of the toDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setToDate(XMLGregorianCalendar value)
	{
		this.toDate = value;
	}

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
	 * Gets the value of the resolution property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResolution()
	{
		return resolution;
	}

	/**
	 * Sets the value of the resolution property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResolution(String value)
	{
		this.resolution = value;
	}

	/**
	 * Gets the value of the filenameSuffix property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFilenameSuffix()
	{
		return filenameSuffix;
	}

	/**
	 * Sets the value of the filenameSuffix property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFilenameSuffix(String value)
	{
		this.filenameSuffix = value;
	}

	/**
	 * Gets the value of the requestId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRequestId()
	{
		return requestId;
	}

	/**
	 * Sets the value of the requestId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRequestId(String value)
	{
		this.requestId = value;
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
	 * Gets the value of the resultId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResultId()
	{
		return resultId;
	}

	/**
	 * Sets the value of the resultId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResultId(String value)
	{
		this.resultId = value;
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
