package eu.bratavex.espas.data.harvest.csw.common;

/**
 * Values of the resulttype parameter of a GetRecords request: HITS asks for the counts only,
 * RESULTS for the records too.
 */
public enum CSWResultSetTypeEnum {

    HITS("hits"), RESULTS("results");

    private final String strName;

    CSWResultSetTypeEnum(String strName) {
        this.strName = strName;
    }

    public String getStrName() {
        return strName;
    }
}
