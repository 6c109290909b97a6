/*
 * Declares adding, fetching by id and updating single result segment records, with no delete or
 * listing.
 */
package eu.bratavex.espas.dm.local.impl;

public interface ResultSegmentInfoDAO {
	public void insertResultSegmentInfo(ResultSegmentInfo resultSegmentInfo);
	
	public ResultSegmentInfo getResultSegmentInfoById(int resultSegmentId);
	
	public void updateResultSegmentInfo(ResultSegmentInfo resultSegmentInfo);
}
