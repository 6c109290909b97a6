/*
 * Serves catalogue lookups from ResourceDao, turning any exception into a logged error and a null
 * result. getResource also returns null when no row matches.
 */
package eu.bratavex.espas.catalogueservice.dir;

import eu.bratavex.espas.catalogueservice.EspasDataProvider;
import eu.bratavex.espas.catalogueservice.EspasResource;
import eu.bratavex.espas.catalogueservice.RecordStore;

import java.util.Date;

import org.apache.log4j.Logger;

public class DirDataProvider implements EspasDataProvider {
	
	private Logger logger = Logger.getLogger(getClass());
	private ResourceDao resourceDao = null;

	/**
	 * On a DAO error the null result makes RequestManager.newRequest fail the request instead of
	 * caching it.
	 */
	public RecordStore getResources(String type, Date from, Date to) {
		try{
			return resourceDao.getResources(type, from, to);
		} catch (Exception e){
			logger.error("Error reading resources", e);
		}
		return null;
	}
	
	public ResourceDao getResourceDao() {
		return resourceDao;
	}

	public void setResourceDao(ResourceDao resourceDao) {
		this.resourceDao = resourceDao;
	}
	
	public EspasResource getResource(String id) {
		try{
			return resourceDao.getResource(id);
		} catch (Exception e){
			logger.error("Error reading resource", e);
		}
		return null;
	}




}
