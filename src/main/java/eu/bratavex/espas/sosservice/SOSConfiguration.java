package eu.bratavex.espas.sosservice;

import java.util.Properties;

/**
 * The settings of one data provider, read under its prefix ("jdbc.sos.", "hqi.sos.", "cxs.sos.").
 */
public class SOSConfiguration {

	private Properties properties = new Properties();

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
