/*
 * Holds one observation in a search result as a GWT-serialisable bean: its id, provider, a time
 * span kept both as Date values and as text, a temporal resolution, and its list of segments. Each
 * field has a plain getter and setter with no checks.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Date;

/**
 * One observation of a search result, with its data segments. The list starts empty.
 */
public class ResultObservation implements IsSerializable {

	private String id;
	private String provider;
	private Date fromDate;
	private Date toDate;
	/**
	 * Set independently of fromDate; nothing here keeps the text and the Date in step, so a caller
	 * that changes one must update the other.
	 */
	private String fromDateAsString;
	private String toDateAsString;
	/**
	 * An int that starts at 0 until set; no unit or range is enforced here.
	 */
	private int temporalResolution;
	private List<Segment> segments = new ArrayList<Segment>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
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

	public String getFromDateAsString() {
		return fromDateAsString;
	}

	public void setFromDateAsString(String fromDateAsString) {
		this.fromDateAsString = fromDateAsString;
	}

	public String getToDateAsString() {
		return toDateAsString;
	}

	public void setToDateAsString(String toDateAsString) {
		this.toDateAsString = toDateAsString;
	}

	public int getTemporalResolution() {
		return temporalResolution;
	}

	public void setTemporalResolution(int temporalResolution) {
		this.temporalResolution = temporalResolution;
	}

	/**
	 * Returns the live list rather than a copy, so segments added through it belong to this
	 * observation.
	 */
	public List<Segment> getSegments() {
		return segments;
	}

	/**
	 * Replaces the list reference; null is accepted and then returned by getSegments.
	 */
	public void setSegments(List<Segment> segments) {
		this.segments = segments;
	}
}
