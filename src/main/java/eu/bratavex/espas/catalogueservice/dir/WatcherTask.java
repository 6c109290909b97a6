/*
 * Scans the input directory once per run and loads each file's resources into the database through
 * ResourceDao. It first checks the input and then the store directory. A run that creates a
 * missing directory or finds one unusable does nothing else, so scanning starts on a later run.
 * Consumed files are moved to the store directory when backupFiles is set, or else deleted after a
 * successful store. It never reads a resource's type, so a file with no resources is moved or
 * deleted without any database write.
 */
package eu.bratavex.espas.catalogueservice.dir;

import eu.bratavex.espas.catalogueservice.EspasResource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

class WatcherTask implements Runnable {
	private Logger logger = Logger.getLogger(getClass());
	private File inputDir = null;
	private File storeDir = null;
	private ResourceDao dao = null;
	private boolean backupFiles = true;
	
	public WatcherTask(String inputDirName, String storeDirName, ResourceDao dao, boolean backupFiles) {
		this.inputDir = new File(inputDirName);
		this.storeDir = new File(storeDirName);
		this.dao = dao;
		this.backupFiles = backupFiles;
	}

    public void run() {
        logger.info(new StringBuilder().append("Searching ").append(inputDir.getAbsolutePath()).append(" for new files").toString());
        
        if (!inputDir.exists()){
        	logger.debug(new StringBuilder().append("Input dir ").append(inputDir.getAbsolutePath()).append(" does not exist. Creating").toString());
        	// Creation is tried again on each run until the directory exists.
        	inputDir.mkdir();
        } else if (!inputDir.isDirectory()){
        	logger.error(new StringBuilder().append("input dir ").append(inputDir.getAbsolutePath()).append(" is not a directory!").toString());
        } else if (!inputDir.canRead()){
        	logger.error(new StringBuilder().append("input dir ").append(inputDir.getAbsolutePath()).append(" is not readble!").toString());
        } else if (!storeDir.exists()){
        	logger.debug(new StringBuilder().append("Store dir ").append(storeDir.getAbsolutePath()).append(" does not exist. Creating").toString());
        	storeDir.mkdir();
        } else if (!storeDir.isDirectory()){
        	logger.error(new StringBuilder().append("store dir ").append(storeDir.getAbsolutePath()).append(" is not a directory!").toString());
        } else if (!storeDir.canWrite()){
        	logger.error(new StringBuilder().append("store dir ").append(storeDir.getAbsolutePath()).append(" is not writeable!").toString());
        } else{
            // A file that fails to parse is never moved, so it is parsed again on every later run.
            for (File xmlFile : inputDir.listFiles()) {
            	try {
       				logger.info(new StringBuilder().append("Found file ").append(xmlFile.getName()).toString());
                    List<EspasResource> resources = EspasResource.readResources(xmlFile);
                    logger.info(new StringBuilder().append("Consumed file ").append(xmlFile.getName()).toString());
                    //Move the consumed file to the store dir
                    logger.debug(new StringBuilder().append("Backup files : [").append(backupFiles).append("]").toString());
                    // Moving happens before the database writes, deleting after them. After this
                    // point a backed-up file returns to the input dir only through the SQLException branch.
                    if (backupFiles){
                    	logger.debug("Backing up the just consumed file.");
                    	// If the move does not succeed, the file stays in the input dir and the
                    	// next run stores its resources again; storeResource overwrites rows with
                    	// the same id.
                    	xmlFile.renameTo(new File(storeDir, xmlFile.getName()));
                    }
                    else{
                        logger.debug("The just consumed file will be deleted after storing.");
                    }

        	        	//Store the resources on the database
        	        logger.debug("Storing in the db");
        	        for (EspasResource resource : resources){
        	        	// An SQLException on any resource skips the rest of the file; rows already
        	        	// written are overwritten when the file is processed again.
        	        	dao.storeResource(resource);
        	        }
        	        if (!backupFiles){
        	        	logger.debug("Deleting the just consumed file.");
        	        	xmlFile.delete();
        	        }
                    
                } catch (IOException e) {
                     logger.error(new StringBuilder().append("Error processing file ").append(xmlFile.getAbsolutePath()).toString());
                } catch (SQLException e) {
                	logger.error("Error storing resource to db", e);
                	//move the file back. It will be processed and stored again
                	xmlFile = new File(storeDir, xmlFile.getName());
                	xmlFile.renameTo(new File(inputDir, xmlFile.getName()));
               } catch (Exception e){
            	   logger.error(new StringBuilder().append("Error processing file ").append(xmlFile.getAbsolutePath()).toString(), e);
                }
            }
        }
  	}


}
