/*
 * Holds one saved search as a GWT-serialisable bean: an id, a name, the owning user id, a type, a
 * date, the browse results and date range chosen, and status and query id for location searches.
 * Each field has a plain getter and setter with no checks. Reference fields stay null until set.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A saved search of a user: the browse results, the selected date range and, for location
 * searches, the query id. status is the name of the location query status.
 */
public class SearchOptions implements IsSerializable {

	private String id;
	private String name;
	private String userId;
	private String type;
	private Date date;
	private String status;
	private String queryId;
	/**
	 * Held by reference, so later changes to the BrowseResults object also show in this saved
	 * search.
	 */
	private BrowseResults browseResults;
	private DateRange selectedDateRange;
	/**
	 * False until set; the field is read through isInitialLocationSubmit.
	 */
	private boolean initialLocationSubmit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Stores any string; nothing here checks it against the names of the status values.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public BrowseResults getBrowseResults() {
		return browseResults;
	}

	public void setBrowseResults(BrowseResults browseResults) {
		this.browseResults = browseResults;
	}

	public DateRange getSelectedDateRange() {
		return selectedDateRange;
	}

	/**
	 * Stores the given object without a copy, and null clears the selection.
	 */
	public void setSelectedDateRange(DateRange selectedDateRange) {
		this.selectedDateRange = selectedDateRange;
	}

	public boolean isInitialLocationSubmit() {
		return initialLocationSubmit;
	}

	public void setInitialLocationSubmit(boolean initialLocationSubmit) {
		this.initialLocationSubmit = initialLocationSubmit;
	}
}
