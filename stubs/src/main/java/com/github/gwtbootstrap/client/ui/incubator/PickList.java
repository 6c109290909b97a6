/*
 * Stand-in for the gwt-bootstrap incubator's PickList (in no released gwt-bootstrap jar): two lists,
 * the available entries on the left and the picked ones on the right, with buttons that move the
 * selected entries between them.
 */
package com.github.gwtbootstrap.client.ui.incubator;

import java.util.ArrayList;
import java.util.List;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

public class PickList extends Composite {

	private final ListBox left = new ListBox(true);
	private final ListBox right = new ListBox(true);
	private final List<NameValuePair> leftElements = new ArrayList<NameValuePair>();
	private final List<NameValuePair> rightElements = new ArrayList<NameValuePair>();

	public PickList() {
		FlowPanel panel = new FlowPanel();
		FlowPanel buttons = new FlowPanel();
		buttons.getElement().getStyle().setProperty("display", "inline-block");
		buttons.getElement().getStyle().setProperty("verticalAlign", "top");
		Button add = new Button(">>");
		Button remove = new Button("<<");
		buttons.add(add);
		buttons.add(remove);
		panel.add(left);
		panel.add(buttons);
		panel.add(right);
		add.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				move(left, leftElements, right, rightElements);
			}
		});
		remove.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				move(right, rightElements, left, leftElements);
			}
		});
		initWidget(panel);
	}

	private static void move(ListBox from, List<NameValuePair> fromElements, ListBox to, List<NameValuePair> toElements) {
		for (int i = from.getItemCount() - 1; i >= 0; i--) {
			if (from.isItemSelected(i)) {
				NameValuePair element = fromElements.remove(i);
				from.removeItem(i);
				toElements.add(element);
				to.addItem(element.name(), element.value());
			}
		}
	}

	private static void add(ListBox box, List<NameValuePair> elements, List<NameValuePair> added) {
		for (NameValuePair element : added) {
			elements.add(element);
			box.addItem(element.name(), element.value());
		}
	}

	public void setLeftListElements(List<NameValuePair> elements) {
		add(left, leftElements, elements);
	}

	public void setRightListElements(List<NameValuePair> elements) {
		add(right, rightElements, elements);
	}

	public List<NameValuePair> getRightListElements() {
		return new ArrayList<NameValuePair>(rightElements);
	}

	public void clearLeftList() {
		leftElements.clear();
		left.clear();
	}

	public void clearRightList() {
		rightElements.clear();
		right.clear();
	}
}
