package eu.bratavex.espas.data.harvest.csw.common;

/**
 * Constants shared by the CSW requests.
 */
public class CSWConstants {

    public static final Version VERSION_202 = new Version(2, 0, 2);
}
