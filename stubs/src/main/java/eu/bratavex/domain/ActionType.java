/*
 * Stand-in for the maker's framework enum eu.bratavex.domain.ActionType (no registry serves it): the
 * kinds of profile change a subscription to the information service listens for.
 */
package eu.bratavex.domain;

public enum ActionType {
    CREATE, UPDATE, DELETE
}
