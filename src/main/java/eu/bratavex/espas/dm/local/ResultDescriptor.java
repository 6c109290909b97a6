/*
 * Data holder for one file to download: a URL, an optional single date or from/to range, an
 * optional resolution, a local file name suffix, and job and request ids. The controller builds
 * instances from JSON through Gson. toString renders the URL plus its non-null date and resolution
 * fields as a query string. The deprecated static getRequestId builds a similar string with
 * GMT-formatted dates and turns its hash code into an id.
 */
package eu.bratavex.espas.dm.local;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ResultDescriptor {

	private String url;
	private Date fromDate;
	private Date toDate;
	/**
	 * Integer rather than int so an unset resolution stays null and is left out of both toString
	 * and getRequestId.
	 */
	private Integer resolution;
	private String localfilenameSuffix = null;
	private Date date;
	private String downloadJobId;
	private String requestId;
	
	public ResultDescriptor() {
	}
	
	public ResultDescriptor(String url, String localfilenameSuffix) {
		this.url = url;
		this.localfilenameSuffix = localfilenameSuffix;
	}
	
	public ResultDescriptor(String url, String localfilenameSuffix, Date date) {
		this.url = url;
		this.localfilenameSuffix = localfilenameSuffix;
		this.date = date;
	}
	
	public ResultDescriptor(String url, String localfilenameSuffix, Date fromDate, Date toDate) {
		this.url = url;
		this.localfilenameSuffix = localfilenameSuffix;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	/**
	 * The int argument is autoboxed into the Integer field.
	 */
	public ResultDescriptor(String url, String localfilenameSuffix, Date fromDate, Date toDate, int resolution) {
		this.url = url;
		this.localfilenameSuffix = localfilenameSuffix;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.resolution = resolution;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Date getFromDate() {
		return fromDate;
	}
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}
	public Date getToDate() {
		return toDate;
	}
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
	public Integer getResolution() {
		return resolution;
	}
	public void setResolution(Integer resolution) {
		this.resolution = resolution;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getLocalfilenameSuffix() {
		return localfilenameSuffix;
	}

	public void setLocalfilenameSuffix(String localfilenameSuffix) {
		this.localfilenameSuffix = localfilenameSuffix;
	}

	public String getDownloadJobId() {
		return downloadJobId;
	}

	public void setDownloadJobId(String downloadJobId) {
		this.downloadJobId = downloadJobId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public String toString() {
		String outcome = url;
		
		// The query part is added only when at least one optional field is set; otherwise the URL
		// is returned alone. For example, url u with resolution 60 gives u?resolution=60.
		if(date != null || fromDate != null || toDate != null || resolution != null) {			
			outcome += "?";
			if (date != null) 
				outcome += "date="+date.toString()+"&";
			if (fromDate != null) 
				outcome += "fromDate="+fromDate.toString()+"&";
			if (toDate != null) 
				outcome += "toDate="+toDate.toString()+"&";
			if (resolution != null) 
				outcome += "resolution="+resolution.toString()+"&";
			// Each appended parameter ends with "&", so cutting the last character removes the
			// trailing one; the guard above ensures at least one was appended.
			outcome = outcome.substring(0, outcome.length()-1);
		}
		
		return outcome;
	}
	
	@Deprecated
	public static String getRequestId(ResultDescriptor descriptor) {
		String descRepresentation = descriptor.url;
		// The pattern comes from the default locale, while the GMT zone keeps the text independent
		// of the server's time zone.
		DateFormat dateTimeFormater = DateFormat.getDateTimeInstance();
		dateTimeFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		if(descriptor.date != null || descriptor.fromDate != null || descriptor.toDate != null || descriptor.resolution != null) {			
			descRepresentation += "?";
			if (descriptor.date != null) 
				descRepresentation += "date=" + dateTimeFormater.format(descriptor.date) + "&";
			if (descriptor.fromDate != null) 
				descRepresentation += "fromDate=" + dateTimeFormater.format(descriptor.fromDate) + "&";
			if (descriptor.toDate != null) 
				descRepresentation += "toDate=" + dateTimeFormater.format(descriptor.toDate) + "&";
			if (descriptor.resolution != null) 
				descRepresentation += "resolution=" + descriptor.resolution.toString() + "&";
			descRepresentation = descRepresentation.substring(0, descRepresentation.length()-1);
		}
		
		// The result is "ReqK" followed by String.hashCode of the representation; the hash may be
		// negative, giving ids such as ReqK- followed by digits.
		return "ReqK"+descRepresentation.hashCode();
	}
}
