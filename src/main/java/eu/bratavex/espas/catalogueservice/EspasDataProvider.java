package eu.bratavex.espas.catalogueservice;

import java.util.Date;

/**
 * getResource may return null; CSWService.getRecord treats null as "not found".
 */
public interface EspasDataProvider {

    /**
     * Get a stream(set?) of resources of the given type
     * @param type
     * @param from
     * @param to
     * @return
     */
    public RecordStore getResources( String type, Date from, Date to );
    
    /**
     * Get the resource based on it's id
     * @param id
     * @return
     */
    public EspasResource getResource(String id);
    
}
