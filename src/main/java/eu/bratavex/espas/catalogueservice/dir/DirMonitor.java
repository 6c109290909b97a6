/*
 * Schedules a MonitorTask that imports resource files from inputDir into the database at a fixed
 * rate. The first run comes 10 seconds after init and then one runs every watchPeriod seconds. The
 * setters must run before init, because init passes the current directory names, DAO and backup
 * flag into the task. Later changes do not reach the running task.
 */
package eu.bratavex.espas.catalogueservice.dir;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DirMonitor {
    private Logger logger = Logger.getLogger(DirMonitor.class);	
	/**
	 * scheduleAtFixedRate never overlaps runs; a run longer than watchPeriod delays the next one.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ResourceDao resourceDao = null;
    private String inputDir = null;
    private String storeDir = null;
    private int watchPeriod = 10;
    /**
     * Passed to the task: true moves each consumed file to storeDir, false deletes it after
     * storing.
     */
    private boolean backupFiles = true;
    
	/**
    * Starts the filesystem monitor, checking the input dir
    * every watchPeriod seconds.
    */
    public void init () {
        logger.debug("Backup files : [" + backupFiles + "]");
		executor.scheduleAtFixedRate(
        		new MonitorTask(inputDir, storeDir, resourceDao, backupFiles), 10, watchPeriod, 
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
