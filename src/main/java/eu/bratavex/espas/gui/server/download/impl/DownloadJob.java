/*
 * Holds one download job's state: the owning profile id, the numeric job id, the current status
 * and the collection of requested results. Only the status changes after construction, through
 * updateStatus, and the request collection is returned as the same reference it was given.
 */
package eu.bratavex.espas.gui.server.download.impl;

import eu.bratavex.espas.gui.server.download.ResultDescriptor;
import eu.bratavex.espas.gui.shared.DownloadStatus;

import java.util.Collection;

class DownloadJob
{
    private String profileId;
    private long jodId;
	private DownloadStatus jobStatus;
	private Collection<ResultDescriptor> jobRequests;
	
	public DownloadJob(String profileId, long id, DownloadStatus status, Collection<ResultDescriptor> requests)
	{
		jobRequests=requests;
		jodId=id;
		jobStatus=status;
		this.profileId=profileId;
	}
	
	public void updateStatus(DownloadStatus statusUpdate)
	{
		jobStatus=statusUpdate;
	}

	public Collection<ResultDescriptor> getDownloadRequest()
	{
		return jobRequests;	
	}

	public DownloadStatus getStatus()
	{
		return jobStatus;
	}

	public String getProfileId()
	{
		return profileId;
	}

	/**
	 * The primitive jodId is autoboxed to Long on return.
	 */
	public Long getJodId()
	{
		return jodId;
	}
		
}
