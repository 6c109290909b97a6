/*
 * Lays out and maintains a per-request directory tree on disk under a configured store path. After
 * setStorePath, init must run to derive and create two roots. The first is a temporary store of
 * per-provider result files; the second is an archive of result bundles, transformation outputs
 * and SWE files, and each root holds one Req_<id> directory per request. The getters build File
 * handles in these trees and create parent directories and empty files as asked. The cleanup
 * methods delete a request's directories, and getRequestVolumeAllocation reports disk use per
 * request id. Several getters are synchronized on the instance, so calls among them run one at a
 * time.
 */
package eu.bratavex.espas.sos.client.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;

public class DiskUtils {

    private static final Logger _logger = Logger.getLogger(DiskUtils.class);
    private File storePath;
    /**
     * Relative to storePath; init resolves this into archivesPath, the root for bundles,
     * transformations and SWE output.
     */
    private String archivePathConext = "sos_store/requests/";
    /**
     * Relative to storePath; init resolves this into requestPath, the root for per-provider
     * temporary result files.
     */
    private String requestPathConext = "sos_store/SOSRequestsArchive/";
    private File archivesPath;
    private File requestPath;

    /**
     * Each id is handled on its own: an IOException is logged and the loop moves on, so one
     * failing request does not stop cleanup of the rest.
     */
    public void cleanupExpiredRequests(Collection<String> requestIds) throws IOException {
        for (String requestId : requestIds) {

            try {
                File archiveDr = new File(this.archivesPath, "Req_" + requestId + "/");
                if (archiveDr.exists()) {
                    FileUtils.deleteDirectory(archiveDr);
                }
                cleanupTempRequestStore(requestId);
            } catch (IOException ioex) {
                _logger.warn("Failed to perform cleanup request for requestid :" + requestId, ioex);
            }

        }
    }

    public void cleanupTempRequestStore(String requestId) throws IOException {
        // getTempRequestArchiveStore runs mkdirs on each call, so the directory exists at this
        // check whenever it could be created, and it is then deleted with its contents.
        if (getTempRequestArchiveStore(requestId).exists()) {
            FileUtils.deleteDirectory(getTempRequestArchiveStore(requestId));
        }
    }

    private synchronized File getTempRequestArchiveStore(String requestId) {
        // The request id is used as given here, while the provider name is sanitized in the method
        // below.
        File result = new File(this.requestPath, "Req_" + requestId + "/");
        result.mkdirs();
        return result;
    }

    private File getTempRequestProviderArchiveStore(String requestId, String providerName) {
        // Each character other than a letter, digit, dot or hyphen becomes an underscore, so a
        // provider name yields exactly one directory level. For example, "My Provider/1" becomes
        // "My_Provider_1".
        String providerContext = providerName.replaceAll("[^a-zA-Z0-9.-]", "_");
        File result = new File(this.requestPath, "Req_" + requestId + "/" + providerContext + "/");
        result.mkdirs();
        return result;
    }

    public synchronized File getTempRequestArchiveFile(String requestId, String providerName, String observationId, String propertyId, String tConstraint) throws IOException {

        File parentPath = getTempRequestProviderArchiveStore(requestId, providerName);
        String fileSufix = ".txt";
        // For example, propertyId "p1", observationId "7" and tConstraint "a:b" give
        // "Result_Pp1_O7_a_b.txt".
        String filePrefix = ("Result_P" + propertyId + "_O" + observationId + "_" + tConstraint).replaceAll("[^a-zA-Z0-9.-]", "_");

        File archiveFile = new File(parentPath, filePrefix + fileSufix);
        // createNewFile leaves an existing file as it is, so a repeated call returns the same file
        // with its current content.
        archiveFile.createNewFile();
        return archiveFile;

    }

    public File getRequestResultSWEBundle(String requestId) throws IOException {
        // Resolves to archivesPath/Req_<id>/Tran_<id>_swe_bundle.zip, the same name
        // getRequestTransformationFile gives for "swe_bundle" and "zip".
        String fileName = new StringBuilder().append("Req_").append(requestId).append("/Tran_").append(requestId).append("_").append("swe_bundle").append(".zip").toString();
        File bundleFile = new File(this.archivesPath, fileName);
        bundleFile.getParentFile().mkdirs();
        bundleFile.createNewFile();

        return bundleFile;
    }
    
    public File getRequestResultSWEArchiveRoot(String requestId)
    {
        // Only here is the request id sanitized. An id holding characters other than letters,
        // digits, dot and hyphen therefore maps to a different Req_ directory than the one the
        // other archive methods use.
        String rootPathName = ("Req_" + requestId).replaceAll("[^a-zA-Z0-9.-]", "_") + "/swe_archive";
        
        File transformationFile = new File(this.archivesPath, rootPathName);
        transformationFile.getParentFile().mkdirs();
        transformationFile.mkdir();

        return transformationFile;
    }
    
    public File getRequestResultSWEArchiveFile(String requestId,String providerId, String offeringId, String propertyId, String datetimerange ) throws IOException
    {
             
        // The layout below the swe_archive root is provider/offering/property/SWE_<range>.xml, and
        // each part keeps only letters, digits, dot, hyphen and underscore.
        String fileName = providerId.replaceAll("[^a-zA-Z0-9.-]", "_")+ "/"+ offeringId.replaceAll("[^a-zA-Z0-9.-]", "_")+ "/" + propertyId.replaceAll("[^a-zA-Z0-9.-]", "_") + "/" + "SWE_" + datetimerange.replaceAll("[^a-zA-Z0-9.-]", "_") + ".xml";
        
        File transformationFile = new File(this.getRequestResultSWEArchiveRoot(requestId), fileName);
        transformationFile.getParentFile().mkdirs();
        transformationFile.createNewFile();
        return transformationFile;
        
    }

    public synchronized File getRequestResultBundle(String requstId, boolean createIfNotExists) throws IOException {

        File bundleFile = new File(this.archivesPath, "Req_" + requstId + "/" + "Req_" + requstId + ".xml");
        // With createIfNotExists false only the handle is returned and the file may not exist,
        // which lets callers check for an earlier result.
        if (createIfNotExists) {
            bundleFile.getParentFile().mkdirs();
            bundleFile.createNewFile();
        }
        return bundleFile;
    }

    public synchronized File getSortedRequestResultBundle(String requstId, boolean createIfNotExists) throws IOException {

        File bundleFile = new File(this.archivesPath, "Req_" + requstId + "/" + "Sorted_Req_" + requstId + ".xml");
        if (createIfNotExists) {
            bundleFile.getParentFile().mkdirs();
            bundleFile.createNewFile();
        }
        return bundleFile;
    }

    public synchronized File getRequestTransformationFile(String requestId, String transformationName, String outputType, boolean createIfNotExists) throws IOException {

        // No parent directories are made here, so creation needs Req_<id> to exist already, for
        // example from getRequestResultBundle with createIfNotExists true. If it does not,
        // createNewFile throws IOException.
        File transformationFile = new File(this.archivesPath, "Req_" + requestId + "/" + "Tran_" + requestId + "_" + transformationName + "." + outputType);
        if (createIfNotExists) {
            transformationFile.createNewFile();
        }
        return transformationFile;
    }

    public Map<String, Long> getRequestVolumeAllocation() {
        Map<String, Long> requestVolumeMap = new HashMap<String, Long>();
        // Needs init to have run so that both roots are set; the filter keeps subdirectories only,
        // one per request.
        List<File> reqDirs = Arrays.asList(this.requestPath.listFiles((FileFilter) DirectoryFileFilter.INSTANCE));
        List<File> archiveDirs = Arrays.asList(this.archivesPath.listFiles((FileFilter) DirectoryFileFilter.INSTANCE));

        for (File subdir : reqDirs) {

            // The key drops ".zip" and everything up to the last "Req_", so "Req_42" gives "42".
            requestVolumeMap.put(subdir.getName().replace(".zip", "").replaceFirst(".*Req_", ""), FileUtils.sizeOfDirectory(subdir));

        }

        for (File archiveDir : archiveDirs) {
            String requestId = archiveDir.getName().replace(".zip", "").replaceFirst(".*Req_", "");
            // Sizes from both roots are summed per id: for example, 100 bytes of temporary files
            // and 250 of archive give 350.
            if (requestVolumeMap.containsKey(requestId)) {
                requestVolumeMap.put(requestId, requestVolumeMap.get(requestId) + FileUtils.sizeOfDirectory(archiveDir));
            } else {
                requestVolumeMap.put(requestId, FileUtils.sizeOfDirectory(archiveDir));
            }

        }

        return requestVolumeMap;

    }

    /**
     * Must run after setStorePath and before any other method, since every path is built on
     * archivesPath or requestPath.
     */
    public void init() {
        this.archivesPath = new File(this.storePath, this.archivePathConext);
        if (!this.archivesPath.exists()) {
            this.archivesPath.mkdirs();
        }
        this.requestPath = new File(this.storePath, this.requestPathConext);
        if (!this.requestPath.exists()) {
            this.requestPath.mkdirs();
        }
    }

    public File getStorePath() {
        return storePath;
    }

    /**
     * Marks storePath as a property that the Spring bean definition must set.
     */
    @Required
    public void setStorePath(File storePath) {
        this.storePath = storePath;
    }

}
