/*
 * Defines a fixed set of exception kinds; each constant pairs a report name string with an HTTP
 * status number, read back through getName and getCode.
 */
package eu.bratavex.espas.exception;

/**
 * Each constant pairs the exceptionCode name written into the report with the HTTP status that
 * getStatus returns.
 */
public enum OwsExceptionCode {
    /**
     * The two "not supported" constants map to 501, the catch-all NoApplicableCode maps to 500,
     * and every other constant maps to 400.
     */
    OPERATION_NOT_SUPPORTED("OperationNotSupported", 501), MISSING_PARAMETER("MissingParameterValue", 400), INVALID_PARAMETER(
            "InvalidParameterValue", 400), VERSION_NEGOTIATION_FAILED("VersionNegotiationFailed", 400), INVALID_UPDATE_SEQUENCE(
            "InvalidUpdateSequence", 400), OPTION_NOT_SUPPORTED("OptionNotSupported", 501), NO_APPLICABLE_CODE(
            "NoApplicableCode", 500), INVALID_PROPERTY_OFFERING_COMBINATION("InvalidPropertyOfferingCombination", 400);

    private String name;
    private int code;

    private OwsExceptionCode(String name, int id) {
        this.name = name;
        code = id;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
