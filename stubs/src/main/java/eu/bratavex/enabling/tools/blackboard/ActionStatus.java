/*
 * Stand-in for the maker's framework enum eu.bratavex.enabling.tools.blackboard.ActionStatus (no
 * registry serves it): the state of a blackboard job, written to MESSAGE/ACTION_STATUS.
 */
package eu.bratavex.enabling.tools.blackboard;

public enum ActionStatus {
    DONE, ONGOING, FAILED, WAITING, ASSIGNED
}
