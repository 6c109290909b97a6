package eu.bratavex.espas.sosservice;

import eu.bratavex.espas.exception.OwsException;

import java.util.Map;

/**
 * A source of SOS results. SOSWService hands it the validated request parameters (offering
 * rewritten to process/namespace/localID/version[/capability]); a null answer means the resource
 * is empty.
 */
public interface SOSDataProvider {

	String getResultTemplate(Map<String, String> parameters) throws OwsException;

	String getResult(Map<String, String> parameters) throws OwsException;
}
