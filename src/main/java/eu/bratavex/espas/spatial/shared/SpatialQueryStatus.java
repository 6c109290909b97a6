package eu.bratavex.espas.spatial.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Status of a location (spatial) query, as stored in spatial_query.squery. Shared with the GWT
 * client (module eu.bratavex.espas.spatial.Spatial), so it uses only GWT-emulated classes.
 */
public class SpatialQueryStatus implements IsSerializable {

	/**
	 * Names are stored as text in spatial_query.squery.status.
	 */
	public enum QueryStatus implements IsSerializable {
		SUBMITTED,
		PENDING,
		RUNNING,
		COMPLETED,
		CANCELED,
		FAILED,
		EXPIRED
	}

	private String queryId;

	private String userId;

	private QueryStatus status;

	private String description;

	private Date expirationDate;

	public SpatialQueryStatus() {}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public QueryStatus getStatus() {
		return status;
	}

	public void setStatus(QueryStatus status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
}
