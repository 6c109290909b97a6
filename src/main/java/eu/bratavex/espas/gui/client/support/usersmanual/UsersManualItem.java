/*
 * Builds the user's manual help panel from a fixed description of the portal's services and, when
 * startup data provides them, links to the PDF and HTML manuals. All content is assembled in the
 * constructor from the static initLoad held by the entry point. It must therefore be populated
 * before this item is created for the links to appear. asWidget then returns the finished flow
 * panel.
 */
package eu.bratavex.espas.gui.client.support.usersmanual;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.EspasEntrypoint;

/**
 * The Class UsersManualItem.
 */
public class UsersManualItem implements IsWidget {

  /** The user manual item. */
  private FlowPanel usersManualItem = new FlowPanel();

  /** The title label. */
  private Label titleLabel = new Label();

  /** The general info. */
  private HTML generalInfo = new HTML();


  /**
   * Instantiates a new users manual item.
   */
  public UsersManualItem() {
    // Title
    titleLabel.setText("ESPAS User's Manual");
    // The title comes from a literal rather than from the constants interface used by the glossary
    // and ontology items.
    titleLabel.addStyleName("titleLabel");
    usersManualItem.add(titleLabel);

    // The introduction is static markup kept as one concatenated string and set in a single
    // setHTML call, so its list nesting and highlight spans render exactly as written.
    String firstPartText =
        "<p>ESPAS is a data e-infrastructure facilitating access to observations and model predictions of"
            + " the near-Earth space environment, a region extending from the Earth's atmosphere up to the outer"
            + " radiation belts. Through the ESPAS portal the user can have access to a large number of repositories"
            + " with heterogeneous data from ground and space, in situ and remote sensors. The user can perform"
            + " searches for observations using specific criteria (e.g. time, instrument) and then (s)he can"
            + " download data files or data values.</p>"
            + "<p>More precisely, the ESPAS portal provides the following services to the user:</p>"
            + "<ol>"
            + "<li><strong>Metadata search</strong> for observations that satisfy the following specific criteria:"
            + "<ul>"
            + "<li>Time period: the time period when the observations were acquired</li>"
            + "<li>Assets: the Instruments and Models that were used for the generation of the observations</li>"
            + "<li>Observed properties: the observed properties that were measured in the observations</li>"
            + "<li>Observation collections: the collections that the observations belong to</li>"
            + "<li>Location: the location of the platforms (ground-based observatories or satellites) on which the "
            + "instruments are mounted and used for the generation of the observations</li>"
            + "</ul>"
            + "<span class=\"highlightLabel\">The metadata search is open to all users with no registration required.</span>"
            + "</li>"
            + "<li><strong>Download of data files</strong>: The result of a metadata search is a list of the observation"
            + " collections (that contain the observations) that satisfy the query criteria. Then, the  user can"
            + " proceed to download data files originating to the ESPAS data providers. The data files are provided"
            + " in the original format as defined by each ESPAS data provider. Note that user registration and login"
            + " to ESPAS portal is required for this service.</li>"
            + "<li><strong>Download of data values (extracted parameters)</strong>: The result of a metadata search is"
            + " a list of the observation collections (that contain the observations) that satisfy the query"
            + " criteria. Then, the  user can request to download data values from specific observed properties, as"
            + " extracted from the data files. A subset of the observed properties is available for download as"
            + " extracted data values. After a data value download request, the user gets as a result a text file"
            + " (csv or XML format) that contains the values of the selected observed properties. At this stage, the"
            + " following service is also available to the user:</li>"
            + "<ul>"
            + "<li>Plot of the data values: After a data value download request, the user can view or download a"
            + " linear plot that presents the values of the selected observed properties versus time.</li>"
            + "</ul>"
            + "</li>"
            + "<p><span class=\"highlightLabel\">Note that user registration and login to ESPAS portal is required"
            + " for these services.</span></p>";
    generalInfo.setHTML(firstPartText);
    // The usersManualContent class is shared by the introduction and the links paragraph, so both
    // get the same text styling.
    generalInfo.addStyleName("usersManualContent");
    usersManualItem.add(generalInfo);

    // A path counts as absent when it is null or the literal string "none". The whole links
    // paragraph, including any HTML-version link, appears only when the PDF path passes both
    // tests. initLoad is checked first so its getters are never called on a missing object.
    if ((EspasEntrypoint.initLoad != null) && (EspasEntrypoint.initLoad.getUsersManualPdfPath() != null)
        && (!EspasEntrypoint.initLoad.getUsersManualPdfPath().equals("none"))) {
      String moreDetailsContents = "A detailed description of the ESPAS Portal and instructions on how to use it are provided at the"
          + " ESPAS User's Manual. Click <a target=\"_blank\" href=\"" + EspasEntrypoint.initLoad.getUsersManualPdfPath()
          + "\">here</a> for the PDF version";

      // When an HTML path is present, its link is appended to the same sentence, and the period
      // then follows that link. Otherwise the sentence is closed right after the PDF link, giving
      // "...for the PDF version.".
      if ((EspasEntrypoint.initLoad.getUsersManualHTMLPath() != null)
          && (!EspasEntrypoint.initLoad.getUsersManualHTMLPath().equals("none"))) {
        moreDetailsContents += " and <a target=\"_blank\" href=\""
            + EspasEntrypoint.initLoad.getUsersManualHTMLPath() + "\">here</a> for the HTML version.";
      } else {
        moreDetailsContents += ".";
      }

      HTML moreDetails = new HTML();
      moreDetails.setHTML(moreDetailsContents);
      moreDetails.addStyleName("usersManualContent");
      // The second class, also given to the ontology overview's PDF paragraph, sets this paragraph
      // apart from the introduction.
      moreDetails.addStyleName("supportMoreInfo");
      usersManualItem.add(moreDetails);
    }

  }


  @Override
  public Widget asWidget() {
    return usersManualItem;
  }

}
