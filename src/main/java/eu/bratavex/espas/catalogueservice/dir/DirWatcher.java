/*
 * Schedules a WatcherTask that loads resource files from inputDir into the database. The first run
 * comes 10 seconds after init and later runs follow every watchPeriod seconds. init passes the
 * current directory names, DAO and backup flag into the task, so the setters only matter before
 * init. Changing them later leaves the scheduled task as it was.
 */
package eu.bratavex.espas.catalogueservice.dir;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DirWatcher {
    private Logger logger = Logger.getLogger(DirWatcher.class);	
	/**
	 * scheduleAtFixedRate never overlaps runs of the task; a slow run postpones the next.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ResourceDao resourceDao = null;
    private String inputDir = null;
    private String storeDir = null;
    private int watchPeriod = 10;
    /**
     * Handed to WatcherTask: true keeps a copy in storeDir, false deletes the file once stored.
     */
    private boolean backupFiles = true;
    
	/**
    * Starts the filesystem monitor, checking the input dir
    * every watchPeriod seconds.
    */
    public void init () {
        logger.debug(new StringBuilder().append("Backup files : [").append(backupFiles).append("]").toString());
		executor.scheduleAtFixedRate(
        		new WatcherTask(inputDir, storeDir, resourceDao, backupFiles), 10, watchPeriod, 
        		TimeUnit.SECONDS);
    }
    
    
    public ScheduledExecutorService getScheduledExecutorService(){
    	return executor;
    }
    
    public void setResourceDao(ResourceDao resourceDao) {
		this.resourceDao = resourceDao;
	}
    
    public void setInputDir(String inputDir){
		this.inputDir = inputDir;
    }
    
    public String getInputDir(){
		return inputDir;
    }
    
    public void setStoreDir(String storeDir){
    	this.storeDir = storeDir;
    }
    
    public String getStoreDir(){
    	return storeDir;
    }
    
    public void setWatchPeriod(int watchPeriod){
		this.watchPeriod = watchPeriod;
    }

    public int getWatchPeriod(){
		return watchPeriod;
    }


	public boolean isBackupFiles() {
		return backupFiles;
	}


	public void setBackupFiles(boolean backupFiles) {
		this.backupFiles = backupFiles;
	}

}
