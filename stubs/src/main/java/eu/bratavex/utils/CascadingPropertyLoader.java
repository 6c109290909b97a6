/*
 * Stand-in for the maker's framework class eu.bratavex.utils.CascadingPropertyLoader (no registry serves
 * it): the settings of the given files (property "locations"; later files override earlier ones), each
 * value overridable by a -D system property of the same name, ${...} placeholders resolved.
 */
package eu.bratavex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.util.PropertyPlaceholderHelper;

public class CascadingPropertyLoader {

    private Resource[] locations = new Resource[0];

    public Properties getProperties() {
        final Properties raw = new Properties();
        for (Resource location : locations) {
            try (InputStream in = location.getInputStream()) {
                raw.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + location, e);
            }
        }
        PropertyPlaceholderHelper helper = new PropertyPlaceholderHelper("${", "}");
        Properties result = new Properties();
        for (String name : raw.stringPropertyNames()) {
            result.setProperty(name, helper.replacePlaceholders(System.getProperty(name, raw.getProperty(name)),
                    key -> System.getProperty(key, raw.getProperty(key))));
        }
        return result;
    }

    public Resource[] getLocations() {
        return locations;
    }

    public void setLocations(Resource[] locations) {
        this.locations = locations;
    }
}
