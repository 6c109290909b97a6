package eu.bratavex.espas.gui.server.download;

import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.io.InputStream;
import java.util.List;

/**
 * Download request manager used to create/cancel/remove download request
 *
 */
public interface DownloadManagerIF {

    /**
     * Persist the given download request collection to the database.
     *
     * @param resources
     * @param selectedLicenses
     * @return downloadJobId; Id of the download request
     *
     * @see ResultDescriptor
     */
    public Long download(List<ResultDescriptor> resources, List<Vocabulary> selectedLicenses);

    /**
     * Cancel the download request with Id downloadJobId for the given user
     * ("loggedInUserId").
     *
     * @param downloadJobId
     * @param loggedInUserId
     */
    public void cancelDownload(Long downloadJobId, String loggedInUserId);

    /**
     *
     * @param downloadJobId
     * @param loggedInUserId
     */
    public void reDownload(Long downloadJobId, String loggedInUserId);

    /**
     * Remove the download request with Id downloadJobId for the given user
     * ("loggedInUserId").
     *
     * @param downloadJobId
     * @param loggedInUserId
     */
    public void removeDownloadJob(Long downloadJobId, String loggedInUserId);

    /**
     * Gets the data set bundles corresponding to a given download request.
     * Returned data sets correspond to all data providers that fulfilled the
     * given download request, having completed download for each data set.
     *
     * @param downloadJobId
     * @param loggedInUserId
     * @return the bundle stream
     */
    public InputStream getBundle(Long downloadJobId, String loggedInUserId);

    /**
     * Gets the overall status of the given download request
     * downloadJobId for the given user ("loggedInUserId").
     * <p>
     * @param loggedInUserId
     * @param downloadJobId
     * @return status
     * @see DownloadStatus.Status
     */
    public DownloadStatus getStatus(Long downloadJobId, String loggedInUserId);
}
