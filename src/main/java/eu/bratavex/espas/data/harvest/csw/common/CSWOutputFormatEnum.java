package eu.bratavex.espas.data.harvest.csw.common;

/**
 * Values of the outputFormat parameter of a CSW request.
 */
public enum CSWOutputFormatEnum {

    CSW_OUTPUT_FORMAT_APPLICATION_XML("application/xml");

    private final String strName;

    CSWOutputFormatEnum(String strName) {
        this.strName = strName;
    }

    public String getStrName() {
        return strName;
    }
}
