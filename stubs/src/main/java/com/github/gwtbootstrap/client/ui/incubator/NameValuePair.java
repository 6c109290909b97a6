/*
 * Stand-in for the gwt-bootstrap incubator's NameValuePair (in no released gwt-bootstrap jar): an entry
 * of a PickList, shown by its name and identified by its value. Compiled by GWT through the
 * com.github.gwtbootstrap.Bootstrap module, whose source path holds this package.
 */
package com.github.gwtbootstrap.client.ui.incubator;

public interface NameValuePair {

	String name();

	String value();
}
