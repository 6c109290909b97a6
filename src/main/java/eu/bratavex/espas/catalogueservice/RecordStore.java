/*
 * Keeps an ordered list of string records on disk, one file per record, in a directory named by
 * the store id under a base directory. Files are named by their zero-based append index: "0", "1"
 * and so on. size counts only the appends made through this instance and is never read back from
 * an existing directory. getRecords returns a lazy Iterable whose iterators read each file when it
 * is reached. renameTo moves the directory, and destroy deletes the files and then the directory.
 */
package eu.bratavex.espas.catalogueservice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * RecordStore
 * 
 * Implements some sort of very simple filesystem based record store
 *
 */
public class RecordStore {

	private Logger logger = Logger.getLogger(RecordStore.class);

	private File baseDir;
	private int size = 0;
	
	/**
	 * Creates a RecordStore
	 * @param baseDir
	 * @param storeId
	 */
	public RecordStore(File baseDir, String storeId) {
		// storeDir rejects ids that resolve outside baseDir, such as "../x". The result of mkdirs
		// is not checked, and an existing directory is reused.
		this.baseDir = storeDir(baseDir, storeId);
		logger.debug(new StringBuilder("Creating new store: ").append(this.baseDir.getAbsolutePath()).toString());
		this.baseDir.mkdirs();
	}

	/**
	 * Appends a record to the storage.
	 * @param record
	 */
	public void append(String record) throws IOException {
		// The post-increment names the first record "0" and leaves size at 1. A file that already
		// has that name is truncated and overwritten.
		File file = new File(baseDir, new StringBuilder().append(size++).toString());

		logger.debug(new StringBuilder("Appending new record: ").append(file.getAbsolutePath()).toString());

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// Without an explicit charset, this copy and the one in next both use the platform
			// default encoding, so text round-trips within the same JVM setup.
			IOUtils.copy(new StringReader(record), bos);
		} finally {
			bos.close();
		}
	}

	/**
	 * Gets access to the records in the storage
	 * @param from
	 * @param to
	 * @return
	 */
	public Iterable<String> getRecords(int from, int to) throws IOException {
		// from is inclusive and to is exclusive, so (0, 3) reads files "0", "1" and "2". Each
		// iterator() call starts again at from. The bounds are not checked against size, and a
		// missing file only fails when next reaches it.
		return new Iterable<String>() {
			@Override
			public Iterator<String> iterator() {
				return new StoreIterator(from, to);
			}
		};
	}

	/**
	 * Helper class to iterate over the records
	 *
	 */
	class StoreIterator implements Iterator<String> {
		/**
		 * cursor is the index of the next file to read; max is the exclusive end.
		 */
		private int cursor;
		private int max;
		private Logger logger = Logger.getLogger(StoreIterator.class);

		public StoreIterator(int from, int to) {
			logger.debug(new StringBuilder("startPosition [").append(from).append("] endPosition [").append(to).append("]").toString());
			this.cursor = from;
			this.max = to;
		}

		@Override
		public boolean hasNext() {
			logger.debug(new StringBuilder("cursor [").append(cursor).append("] endPosition [").append(max).append("]").toString());
			if (cursor < max)
				return true;
			return false;
		}

		@Override
		public String next() {
			try {
				logger.debug(new StringBuilder("cursor [").append(cursor).append("]").toString());
				// The cursor advances even if reading then fails.
				File file = new File(baseDir, new StringBuilder().append(cursor++).toString());

				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
				StringWriter sw = new StringWriter();
				try {
					IOUtils.copy(bis, sw);
				} finally {
					bis.close();
				}
				sw.close();

				return sw.toString();
			} catch (Exception e) {
				// Iterator.next cannot declare checked exceptions, so I/O failures surface wrapped
				// in a RuntimeException.
				throw new RuntimeException("Error reading from store", e);
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Returns the size of the storage
	 * @return
	 */
	public int size() {
		return size;
	}

	/**
	 * Renames the storage directory
	 * @param storeId
	 */
	public void renameTo(String storeId) {
		String absolutePath = baseDir.getAbsolutePath();
		// The parent is taken by cutting the absolute path at its last "/". For example,
		// /tmp/cache/abc gives /tmp/cache, and the target becomes /tmp/cache/<storeId>.
		String parentPath = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
		File target = storeDir(new File(parentPath), storeId);
		// On failure, only a warning is logged and baseDir keeps the old location, so later reads
		// and appends still work there.
		if (!baseDir.renameTo(target)) {
			logger.warn(new StringBuilder("Could not rename cache directory [").append(absolutePath).append("] to [").append(target).append("]").toString());
			return;
		}
		// baseDir is updated only if the rename succeeded.
		this.baseDir = target;
		logger.debug(new StringBuilder("Cache directory renamed from [").append(absolutePath).append("] to [").append(baseDir).append("]").toString());

	}

	/**
	 * Resolves the store directory and makes sure it stays inside its parent
	 * @param parent
	 * @param storeId
	 * @return
	 */
	private static File storeDir(File parent, String storeId) {
		File dir = new File(parent, storeId);
		try {
			// A null parent means the current working directory. Canonical paths resolve ".." and
			// symbolic links before the comparison.
			String parentPath = (parent == null ? new File("") : parent).getCanonicalPath();
			// The trailing separator stops a sibling such as /tmp/cache2 from matching the parent
			// /tmp/cache.
			String prefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
			if (!dir.getCanonicalPath().startsWith(prefix))
				throw new IllegalArgumentException("Invalid store id: " + storeId);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid store id: " + storeId, e);
		}
		return dir;
	}

	/**
	 * Cleans up the storage
	 */
	public void destroy() {
		// Only direct children are deleted and the return values are ignored. The directory delete
		// below succeeds only if every file was actually removed, because File.delete fails on a
		// non-empty directory.
		for( File file: baseDir.listFiles() ) {
			logger.debug(new StringBuilder("Deleting record: ").append(file.getAbsolutePath()).toString());			
			file.delete();
		}

		logger.debug(new StringBuilder("Deleting store ").append(baseDir.getAbsolutePath()).toString());
		baseDir.delete();
	}

}
