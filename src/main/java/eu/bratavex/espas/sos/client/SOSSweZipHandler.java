/*
 * Packs a request's SWE archive directory into one zip file as a transformation step. transform
 * ignores both of its streams, takes the archive root and the target zip from the space utilities,
 * and collects every regular file under the root recursively. Each file becomes a deflated entry
 * whose name is its path relative to the root's parent, prefixed with "./".
 */
package eu.bratavex.espas.sos.client;

import edu.emory.mathcs.backport.java.util.Arrays;

import eu.bratavex.espas.sos.client.utils.QuotaMonitor;
import eu.bratavex.espas.sos.client.utils.RequestQuotaException;
import eu.bratavex.espas.sos.client.utils.SOSRequestStatusListenerIF;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;

public class SOSSweZipHandler extends SOSTransformationHandler {
	
	/**
	 * SOSRequestWorker matches this name to choose this handler over an XSLT handler.
	 */
	public static final String DEFAULT_NAME = "swe_bundle";
	/**
	 * Deflate level, valid from 0 to 9.
	 */
	private int COMPRESSION_LEVEL = 8;		

	public SOSSweZipHandler(String requestId, String userId,
			String transformationName, InputStream transformationRulesStream,
			SOSRequestStatusListenerIF statusListener,
			QuotaMonitor quotaMonitor) {
		// The supplied rules stream is dropped; the superclass gets an empty stream.
		super(requestId, userId, transformationName, new ByteArrayInputStream(new byte[0]), statusListener, quotaMonitor);
	}
	
	@Override
	protected void transform(InputStream contentStream,
			InputStream transformationRulesStream) throws TransformerConfigurationException,
			TransformerException, IOException, RequestQuotaException {
		
		
		File resultBundle = quotaMonitor.getDmSpaceUtils().getRequestResultSWEBundle(this.requestId);
		
		File bundlePathRoot = quotaMonitor.getDmSpaceUtils().getRequestResultSWEArchiveRoot(this.requestId);
		
		writeBundleToOutputStream(bundlePathRoot, resultBundle);

	}
	
	
	/**
	 * Any I/O failure on a file is logged and rethrown, and the zip stream is closed in every
	 * case.
	 */
	private void writeBundleToOutputStream(File bundlePath, File outputZip) throws FileNotFoundException, IOException {
		List<File> totalListOfFiles = getSubFiles(bundlePath);
		outputZip.setWritable(true);
		ZipOutputStream bundleFileOutStream = new ZipOutputStream(new FileOutputStream(outputZip));
		bundleFileOutStream.setMethod(ZipOutputStream.DEFLATED);
		bundleFileOutStream.setLevel(COMPRESSION_LEVEL);
		try {
		for (File listFile : totalListOfFiles) {
			try {
				if (!listFile.getCanonicalPath().equalsIgnoreCase(bundlePath.getCanonicalPath())) {
					// With root /d/r/req, the file /d/r/req/a/x.xml becomes the entry
					// "./req/a/x.xml"; canonical paths keep the prefix match consistent.
					bundleFileOutStream.putNextEntry(new ZipEntry(listFile.getCanonicalPath().replace(bundlePath.getParentFile().getCanonicalPath() + File.separator, "./")));
					InputStream listFileStream = new FileInputStream(listFile);
					try {
						IOUtils.copy(listFileStream, bundleFileOutStream); 
						bundleFileOutStream.closeEntry();
					} finally {
						listFileStream.close();
					}
				}
			} catch (IOException ex) {
				_logger.error(null,ex);
				throw ex;
			}
		}
		// finish writes the zip's central directory before the stream is closed.
		bundleFileOutStream.finish();
		} finally {
			bundleFileOutStream.close();
		}
	}

	/**
	 * Lists the directory's own files first, then appends each subdirectory's files recursively,
	 * depth first.
	 */
	protected List<File> getSubFiles(File path) {
		List<File> subDirs = Arrays.asList(path.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY));
		LinkedList<File> totalFiles = new LinkedList<File>(Arrays.asList(path.listFiles((FileFilter) FileFileFilter.FILE)));
		for (File subDir:subDirs) {
			totalFiles.addAll(getSubFiles(subDir));
		}
		return totalFiles;
	}

}
