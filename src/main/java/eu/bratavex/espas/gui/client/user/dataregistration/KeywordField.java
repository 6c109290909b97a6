package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.TextBox;

/**
 * Keyword field component of the data registration form (one row of a {@link KeywordFieldSet}), with
 * an icon to remove the field.
 */
public class KeywordField implements IsWidget {

	private FlowPanel keywordFieldPanel = new FlowPanel();

	private TextBox keywordTextBox = new TextBox();
	private IconAnchor deleteIcon = new IconAnchor();

	private DeleteKeywordListener deleteKeywordListener;

	/**
	 * Constructor of the keyword field component
	 */
	public KeywordField() {
		this.keywordTextBox.setAlternateSize(AlternateSize.XLARGE);
		this.keywordTextBox.addStyleName("inlineBlock");

		this.deleteIcon.setIcon(IconType.REMOVE);
		this.deleteIcon.addStyleName("inlineBlock");
		this.deleteIcon.addStyleName("deleteIcon");
		this.deleteIcon.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent clickEvent) {
				if (KeywordField.this.deleteKeywordListener != null) {
					KeywordField.this.deleteKeywordListener.deleteKeyword();
				}
			}
		});

		this.keywordFieldPanel.add(this.keywordTextBox);
		this.keywordFieldPanel.add(this.deleteIcon);
	}

	@Override
	public Widget asWidget() {
		return this.keywordFieldPanel;
	}

	/**
	 * Set listener on deleteKeyword event
	 */
	public void setDeleteKeywordListener(DeleteKeywordListener deleteKeywordListener) {
		this.deleteKeywordListener = deleteKeywordListener;
	}

	/**
	 * Clear user inputed data from the keyword field
	 */
	public void clear() {
		this.keywordTextBox.setValue("");
	}

	/**
	 * Load a keyword to the keyword field
	 */
	public void loadKeyword(String keyword) {
		this.keywordTextBox.setValue(keyword);
	}

	/**
	 * @return the keyword of the field, or null if it is blank
	 */
	public String getKeyword() {
		String keyword = this.keywordTextBox.getValue();
		if (keyword == null || keyword.trim().isEmpty()) {
			return null;
		}
		return keyword.trim();
	}

	/**
	 * Listener about deleteKeyword event
	 */
	public interface DeleteKeywordListener {

		/**
		 * deleteKeyword event is fired when a user selects to delete the current keyword field
		 */
		public void deleteKeyword();
	}
}
