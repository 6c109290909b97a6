package eu.bratavex.espas.sosservice.cxs;

/**
 * The phases of a UWS job, as the job server writes them in uws:phase.
 */
public enum ExecutionPhase {
	PENDING, QUEUED, EXECUTING, COMPLETED, ERROR, ABORTED, UNKNOWN, HELD, SUSPENDED, ARCHIVED
}
