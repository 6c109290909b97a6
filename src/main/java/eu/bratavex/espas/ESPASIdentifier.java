package eu.bratavex.espas;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class to create ESPAS specific identifiers
 */


public abstract class ESPASIdentifier {
    
    /**
     * Create a new identifier
     * 
     * @param resourceType
     * @param localId
     * @param namespace
     * @param version
     * @return
     */
    public static String getIdentifier( String resourceType, String localId, String namespace, String version ) {
        return
            new StringBuilder()
                .append("http://resources.espas-fp7.eu/")
                .append(resourceType.toLowerCase())
                .append("/")
                .append(namespace)
                .append("/")
                .append(localId)
                .append("/")
                .append(version)
            .toString();
    }
    
    
    /**
     * Get the resource type for a given identifier
     * 
     * @param id
     * @return
     * @throws MalformedURLException
     */
    public static String getResourceType( String id ) throws MalformedURLException {
        URL resourceURL = new URL(id);
        // The path starts with "/", so index 0 is an empty string and the type is at 1. A path
        // that is too short throws ArrayIndexOutOfBoundsException.
        String[] splittedURL = resourceURL.getPath().split("/");
        return splittedURL[1];        
    }
    
    
    /**
     * Get the namespace for a given identifier
     * 
     * @param id
     * @return
     * @throws MalformedURLException
     */
    public static String getNamespace( String id ) throws MalformedURLException {
        URL resourceURL = new URL(id);
        String[] splittedURL = resourceURL.getPath().split("/");
        return splittedURL[2];
    }
    
    
    /**
     * Get the localId for a given identifier
     * 
     * @param id
     * @return
     * @throws MalformedURLException
     */
    public static String getLocalId( String id ) throws MalformedURLException {
        URL resourceURL = new URL(id);
        String[] splittedURL = resourceURL.getPath().split("/");
        return splittedURL[3];        
    }
    
    
    /**
     * Get the version for a given identifier
     * 
     * @param id
     * @return
     * @throws MalformedURLException
     */
    public static String getVersion( String id ) throws MalformedURLException {
        URL resourceURL = new URL(id);
        String[] splittedURL = resourceURL.getPath().split("/");
        // split drops trailing empty strings, so ".../x1/2/" still has length 5. A missing fifth
        // segment or any extra segment gives "latest".
        if( splittedURL.length == 5 && !splittedURL[4].equals("latest") ) {
            return splittedURL[4];
        } else {
            return "latest";
        }
    }
    
}
