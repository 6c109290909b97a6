/*
 * Holds the fixed string keys and values used as blackboard harvesting parameters: parameter
 * names, the action values that start harvesting or leave it idle, and the running, completed and
 * failed status values.
 */
package eu.bratavex.espas.data.harvest.service;

public class BlackboardHarvestParameters {
	
	/**
	 * Every constant is a public static final String, so callers compare these literals exactly,
	 * including case and hyphens.
	 */
	public static final String NAME_URL = "URL";
	
	/**
	 * The date pair carries the bounds of the harvest window.
	 */
	public static final String NAME_FROM_DATE = "FROM-DATE";
	public static final String NAME_TO_DATE = "TO-DATE";
	public static final String NAME_RECORD_TYPE = "RECORD-TYPE";
	public static final String NAME_NUM_OF_HARVESTED_RECORDS = "NUM-OF-HARVESTED-RECORDS";
	public static final String NAME_CSW_SEARCH_STATUS_TIMESTAMP = "CSW-SEARCH-STATUS-TIMESTAMP";
	public static final String NAME_CSW_GET_RECORDS_REQUEST_ID = "CSW-GET-RECORDS-REQUEST-ID";
	/**
	 * Unlike the other keys, this one is written in mixed case without hyphens.
	 */
	public static final String NAME_RESULT_RESOURCE_IDENTIFIER = "ResourceIdentifier";
	public static final String NAME_RESULT_SET_EPR = "RESULT-SET-EPR";
	public static final String NAME_HARVESTING_STATUS = "HARVESTING-STATUS";
	
	/**
	 * Action values are kept separate from the status values below.
	 */
	public static final String VALUE_ACTION_START_HARVESTING = "START-HARVESTING";
	public static final String VALUE_ACTION_IDLE = "IDLE";

	public static final String VALUE_HARVESTING_STATUS_RUNNING = "RUNNING";
	public static final String VALUE_HARVESTING_STATUS_COMPLETED = "COMPLETED";
	public static final String VALUE_HARVESTING_STATUS_FAILED = "FAILED";
}
