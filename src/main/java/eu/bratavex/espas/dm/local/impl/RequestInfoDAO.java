/*
 * Declares the storage operations for download requests: add, fetch and update one request, list
 * requests by status, and list a request's result segments.
 */
package eu.bratavex.espas.dm.local.impl;

import eu.bratavex.espas.dm.local.DownloadStatus;

import java.util.List;

public interface RequestInfoDAO {
	public int insertRequestInfo(RequestInfo requestInfo);
	
	public RequestInfo getRequestInfoById(int requestId);
	
	public void updateRequestInfo(RequestInfo requestInfo);

	public List<ResultSegmentInfo> getResultSegmentsByRequestId(int requestId);
	
	/**
	 * Narrower form of the segment lookup above; which segments count as pending is left to the
	 * implementation.
	 */
	public List<ResultSegmentInfo> getPendingResultSegmentsByRequestId(int requestId);		
	
	public List<RequestInfo> getRequestsByStatus(DownloadStatus.Status status);
}
