/*
 * Describes one segment of a result observation as a GWT-serialisable bean: id, name, type and URL
 * as strings, each with a plain getter and setter.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One downloadable segment of a result observation.
 */
public class Segment implements IsSerializable {

	private String segmentId;
	private String segmentName;
	private String segmentType;
	/**
	 * Held as plain text; nothing here checks its form.
	 */
	private String segmentURL;

	public String getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	public String getSegmentType() {
		return segmentType;
	}

	public void setSegmentType(String segmentType) {
		this.segmentType = segmentType;
	}

	public String getSegmentURL() {
		return segmentURL;
	}

	public void setSegmentURL(String segmentURL) {
		this.segmentURL = segmentURL;
	}
}
