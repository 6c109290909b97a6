/*
 * Builds a static help panel: a fixed "Glossary" title label followed by glossary markup from the
 * generated constants interface, both stacked in one flow panel that asWidget hands to the caller.
 */
package eu.bratavex.espas.gui.client.support.glossary;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;

/**
 * The Class GlossaryItem.
 */
public class GlossaryItem implements IsWidget {

  /** The glossary item. */
  private FlowPanel glossaryItem = new FlowPanel();

  /** The title label. */
  private Label titleLabel = new Label();

  /** The espas glossary. */
  private HTML espasGlossary = new HTML();

  /** The espas constants. */
  private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);

  /**
   * Instantiates a new glossary item.
   */
  public GlossaryItem() {
    // Title
    titleLabel.setText("Glossary");
    titleLabel.addStyleName("titleLabel");
    glossaryItem.add(titleLabel);

    // The constant is inserted as markup, not text, so any tags it contains render; the wrapping
    // div carries the CSS class that styles the glossary body.
    espasGlossary.setHTML("<div class=\"espasGlossary\">" + espasConstants.espasGlossary() + "</div>");
    glossaryItem.add(espasGlossary);
  }


  @Override
  public Widget asWidget() {
    return glossaryItem;
  }

}
