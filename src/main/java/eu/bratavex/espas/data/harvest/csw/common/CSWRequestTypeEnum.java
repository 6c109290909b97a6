package eu.bratavex.espas.data.harvest.csw.common;

/**
 * Values of the request parameter of a CSW request.
 */
public enum CSWRequestTypeEnum {

    GET_RECORDS("GetRecords");

    private final String strName;

    CSWRequestTypeEnum(String strName) {
        this.strName = strName;
    }

    public String getStrName() {
        return strName;
    }
}
