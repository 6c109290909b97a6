/*
 * Stand-in for the gwt-bootstrap incubator's NameValuePairImpl (in no released gwt-bootstrap jar).
 */
package com.github.gwtbootstrap.client.ui.incubator;

public class NameValuePairImpl implements NameValuePair {

	private final String name;
	private final String value;

	public NameValuePairImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String name() {
		return name;
	}

	public String value() {
		return value;
	}
}
