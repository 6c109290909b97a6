package eu.bratavex.espas.sos.client;

import eu.bratavex.espas.sos.client.utils.DiskUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Sorts the result bundle of a request with the sort transformation. The sorted bundle is kept
 * beside the original and then takes its place, so every later transformation reads it.
 */
class ResultSorter {

    private String requestId;
    private DiskUtils diskUtils;

    ResultSorter(String requestId, DiskUtils diskUtils) {
        this.requestId = requestId;
        this.diskUtils = diskUtils;
    }

    void sort(InputStream xmlBundle, InputStream xslt) throws IOException, TransformerException {
        File sortedBundle = diskUtils.getSortedRequestResultBundle(requestId, true);
        try {
            TransformerFactory.newInstance().newTransformer(new StreamSource(xslt))
                    .transform(new StreamSource(xmlBundle), new StreamResult(sortedBundle));
        } finally {
            IOUtils.closeQuietly(xmlBundle);
            IOUtils.closeQuietly(xslt);
        }
        FileUtils.copyFile(sortedBundle, diskUtils.getRequestResultBundle(requestId, false));
    }
}
