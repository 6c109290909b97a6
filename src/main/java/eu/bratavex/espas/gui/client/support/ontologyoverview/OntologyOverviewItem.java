/*
 * Builds the ontology help panel: a title, overview markup from the generated constants, and a
 * link that opens a PDF in a new tab when the startup data held by the entry point names a PDF
 * path. Everything is assembled once in the constructor, so the link reflects initLoad as it stood
 * when the item was created.
 */
package eu.bratavex.espas.gui.client.support.ontologyoverview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.EspasEntrypoint;

/**
 * The Class OntologyOverviewItem.
 */
public class OntologyOverviewItem implements IsWidget {

  /** The ontology overview item. */
  private FlowPanel ontologyOverviewItem = new FlowPanel();

  /** The title label. */
  private Label titleLabel = new Label();

  /** The espas glossary. */
  private HTML espasGlossary = new HTML();

  /** The espas constants. */
  private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);

  /**
   * Instantiates a new ontology overview item.
   */
  public OntologyOverviewItem() {
    // Title
    titleLabel.setText("ESPAS Space Physics Ontology");
    titleLabel.addStyleName("titleLabel");
    ontologyOverviewItem.add(titleLabel);

    espasGlossary.setHTML("<div class=\"ontologyOverview\">" + espasConstants.ontologyOverview() + "</div>");
    ontologyOverviewItem.add(espasGlossary);

    // initLoad is checked before its getter is called, so the panel still builds, without the
    // link, when startup data has not been set; a null path likewise leaves out the paragraph.
    if ((EspasEntrypoint.initLoad != null) && (EspasEntrypoint.initLoad.getOntologyPdfPath() != null)) {
      HTML ontologyPdf = new HTML("<p class=\"ontologyOverview\">For a detailed description of the ESPAS Space "
          + "Physics Ontology click <a target=\"_blank\" href=\""
          + EspasEntrypoint.initLoad.getOntologyPdfPath() + "\">here</a></p>");
      ontologyPdf.addStyleName("supportMoreInfo");
      ontologyOverviewItem.add(ontologyPdf);
    }
  }


  @Override
  public Widget asWidget() {
    return ontologyOverviewItem;
  }

}
