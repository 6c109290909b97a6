/*
 * Generic holder for three values sent over GWT RPC. The fields may hold null, and nothing is
 * checked or copied.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Three values of any types.
 */
public class Triplet<A, B, C> implements IsSerializable {

	private A first;
	private B second;
	private C third;

	/**
	 * GWT RPC needs a no-arg constructor to rebuild an instance. All three values start null.
	 */
	public Triplet() {}

	public Triplet(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public B getSecond() {
		return second;
	}

	public void setSecond(B second) {
		this.second = second;
	}

	public C getThird() {
		return third;
	}

	public void setThird(C third) {
		this.third = third;
	}
}
