/*
 * Imports each file found in the input directory into the database, once per scheduled run. Each
 * run first checks the input and then the store directory. Creating a missing directory or finding
 * an unusable one ends that run, so creating both takes two runs. When both are usable, each file
 * is parsed into resources and then either moved to the store directory before the writes or
 * deleted after them. Every resource is stored through ResourceDao, and a failure on one file is
 * logged before the loop goes on to the next.
 */
package eu.bratavex.espas.catalogueservice.dir;

import eu.bratavex.espas.catalogueservice.EspasResource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

class MonitorTask implements Runnable {
	private Logger logger = Logger.getLogger(getClass());
	private File _inputDir = null;
	private File _storeDir = null;
	private ResourceDao dao = null;
	private boolean backupFiles = true;
	
	public MonitorTask(String inputDirName, String storeDirName, ResourceDao dao, boolean backupFiles) {
		this._inputDir = new File(inputDirName);
		this._storeDir = new File(storeDirName);
		this.dao = dao;
		this.backupFiles = backupFiles;
	}

    public void run() {
        logger.info("Searching " + _inputDir.getAbsolutePath() + " for new files");
        
        if (!_inputDir.exists()){
        	logger.debug("Input dir " + _inputDir.getAbsolutePath() + " does not exist. Creating");
        	// Whether or not mkdir succeeds, the next run repeats these checks.
        	_inputDir.mkdir();
        } else if (!_inputDir.isDirectory()){
        	logger.error("input dir " + _inputDir.getAbsolutePath() + " is not a directory!");
        } else if (!_inputDir.canRead()){
        	logger.error("input dir " + _inputDir.getAbsolutePath() + " is not readble!");
        } else if (!_storeDir.exists()){
        	logger.debug("Store dir " + _storeDir.getAbsolutePath() + " does not exist. Creating");
        	_storeDir.mkdir();
        } else if (!_storeDir.isDirectory()){
        	logger.error("store dir " + _storeDir.getAbsolutePath() + " is not a directory!");
        } else if (!_storeDir.canWrite()){
        	logger.error("store dir " + _storeDir.getAbsolutePath() + " is not writeable!");
        } else{
            // A file that fails to parse is never moved, so it stays in the input dir and is tried
            // again on every run.
            for (File xmlFile : _inputDir.listFiles()) {
            	try {
       				logger.info("Found file " + xmlFile.getName());
                    List<EspasResource> resources = EspasResource.readResources(xmlFile);
                    // get(0) throws when a file yields no resources; the generic catch logs it and
                    // the file stays in the input dir.
                    logger.info("Consumed file " + xmlFile.getName() + " (type: " + resources.get(0).getType() + ")");
                    //Move the consumed file to the store dir
                    logger.debug("Backup files : [" + backupFiles + "]");
                    // With backup on, the file leaves the input dir before any database write, so
                    // only the SQLException branch puts it back. Without backup it is deleted only
                    // after the database write.
                    if (backupFiles){
                    	logger.debug("Backing up the just consumed file.");
                    	xmlFile.renameTo(new File(_storeDir, xmlFile.getName()));
                    }

        	        	//Store the resources on the database
        	        logger.debug("Storing in the db");
        	        for (EspasResource resource : resources){
        	        	// An SQLException partway leaves the file's earlier resources stored; a
        	        	// later pass overwrites them because storeResource updates rows whose id
        	        	// already exists.
        	        	dao.storeResource(resource);
        	        }

                    if (!backupFiles){
                        logger.debug("Deleting the just consumed file.");
                        xmlFile.delete();
                    }
                    
                } catch (IOException e) {
                     logger.error("Error processing file " + xmlFile.getAbsolutePath());
                } catch (SQLException e) {
                	logger.error("Error storing resource to db", e);
                	//move the file back. It will be processed and stored again
                	xmlFile = new File(_storeDir, xmlFile.getName());
                	xmlFile.renameTo(new File(_inputDir, xmlFile.getName()));
               } catch (Exception e){
            	   logger.error("Error processing file " + xmlFile.getAbsolutePath(), e);
                }
            }
        }
  	}
}
