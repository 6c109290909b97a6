/*
 * Stand-in for the maker's framework interface gr.zaltelin.di.driver.enabling.resultset.ResultSet (no
 * registry serves it): the reader's view of a result set, made by ResultSetFactory.
 */
package gr.zaltelin.di.driver.enabling.resultset;

import java.util.List;

public interface ResultSet<T> {

    int size();

    /** Elements from..to, 1-based and inclusive. */
    List<T> get(int from, int to);

    /** Done reading: the result set is dropped. */
    void close();
}
