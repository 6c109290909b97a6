/*
 * Builds a modal download dialog holding a warning, the observed-property selector, a request-name
 * field, an optional licences element and a Download button. Clicking Download first checks that
 * at least one property is selected. If none is, it shows the warning; otherwise it hands the
 * selected properties, selected licences and request name to the registered listener. The dialog
 * stays open after a download, and callers use show, hide and addLoader to drive it around the
 * request.
 */
package eu.bratavex.espas.gui.client.search.results.datadownload;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.search.results.LicencesElement;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * This form manages all events and functions of the data download form.
 */
public class DataDownloadForm {

    private Modal dataDownloadPopup = new Modal();
    private FlowPanel dataDownloadPanel = new FlowPanel();

    private Alert warningAlert = new Alert();

    private Label requestNameLabel = new Label("Give a name to your download request. Otherwise it will default to the request date.");
    private Form requestNameForm = new Form();
    private TextBox requestName = new TextBox();

    private ModalFooter dataDownloadFooter = new ModalFooter();
    private Button downloadButton = new Button();

    /**
     * Created in the constructor from the given properties and read again on every click to get
     * the current selection.
     */
    private AvailableObservedPropertiesElement availableObservedPropertiesElement;

    /**
     * Stays null when the constructor gets an empty licence list; getSelectedLicences checks for
     * that.
     */
    private LicencesElement licencesElement;

    // Interfaces and Listeners
    private DownloadButtonListener downloadButtonListener;
    public interface DownloadButtonListener {
        void buttonSelected(List<Vocabulary> observedProperties, List<Vocabulary> licences, String requestName);
    }

    public DataDownloadForm(List<Vocabulary> observedProperties, List<Vocabulary> licences) {
        availableObservedPropertiesElement = new AvailableObservedPropertiesElement(observedProperties);

        dataDownloadPopup.setTitle("Data Values Download");
        dataDownloadPopup.add(dataDownloadPanel);

        warningAlert.addStyleName("warningLabel");
        warningAlert.setText("Warning! You need to select at least one observed property to extract.");
        warningAlert.setType(AlertType.WARNING);
        warningAlert.setVisible(false);
        warningAlert.setClose(false);
        dataDownloadPanel.add(warningAlert);

        requestNameLabel.addStyleName("downloadPopupLabel");
        dataDownloadPanel.add(availableObservedPropertiesElement.asWidget());
        dataDownloadPanel.add(requestNameLabel);
        requestNameForm.setType(FormType.HORIZONTAL);
        FormFieldSet requestNameFieldSet = new FormFieldSet("Request name", new Widget[] {requestName});
        requestNameForm.add(requestNameFieldSet);
        dataDownloadPanel.add(requestNameForm);

        // The licences element is built and shown only when there is at least one licence.
        if (!licences.isEmpty()) {
            licencesElement = new LicencesElement(licences);
            dataDownloadPanel.add(licencesElement.asWidget());
        }

        downloadButton.setText("Download");
        downloadButton.setType(ButtonType.PRIMARY);
        downloadButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The warning is reset on each click, so it stays visible only while the latest
                // click found no property selected. Licences are not checked here, so a download
                // can go ahead with none ticked.
                warningAlert.setVisible(false);
                List<Vocabulary> extractedParameters = availableObservedPropertiesElement.getSelectedParameters();
                if (extractedParameters.isEmpty()) {
                    warningAlert.setVisible(true);
                } else {
                    fireEvent();
                }
            }
        });
        dataDownloadFooter.add(downloadButton);
        dataDownloadPopup.add(dataDownloadFooter);

        dataDownloadPopup.addStyleName("downloadModal");
        dataDownloadPopup.setAnimation(true);
        // In Bootstrap a static backdrop keeps the modal open when the user clicks outside it.
        dataDownloadPopup.setBackdrop(BackdropType.STATIC);

    }

    public void show() {
        dataDownloadPopup.show();
    }

    public void hide() {
        dataDownloadPopup.hide();
    }

    public void setDownloadButtonListener(DownloadButtonListener downloadButtonListener) {
        this.downloadButtonListener = downloadButtonListener;
    }

    /**
     * Each call adds the loading style and another loader overlay to the modal; nothing in this
     * class removes them.
     */
    public void addLoader() {
        HTML loadingWheel = new HTML("<div class=\"loader\"></div>" +
              "<div class=\"whiteFilm\"></div>");
        dataDownloadPopup.addStyleName("loading");
        dataDownloadPopup.add(loadingWheel);
    }

    private void fireEvent() {
        if (downloadButtonListener != null) {
            // The selected properties are read again rather than reused from the click handler;
            // both reads see the same checkboxes, so they match. The request name is passed as
            // typed and may be empty.
            downloadButtonListener.buttonSelected(availableObservedPropertiesElement.getSelectedParameters(),
                  getSelectedLicences(),
                  requestName.getValue());
        }
    }

    /**
     * Returns a new empty list when there is no licences element, so the listener never gets null
     * for licences from here.
     */
    private List<Vocabulary> getSelectedLicences() {
        List<Vocabulary> agreedLicences = new ArrayList<>();
        if (licencesElement != null) {
            agreedLicences = licencesElement.getSelectedLicences();
        }
        return agreedLicences;
    }

}
