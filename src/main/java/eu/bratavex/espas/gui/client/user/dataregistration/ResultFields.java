/*
 * Edits one result made of phenomenon time, geographic extents, online resources, used process
 * capabilities and samples, each handled by its own sub-editor, plus a delete icon that calls back
 * to the owner. getResult gathers the sub-editors' values and decides whether the result is blank,
 * complete or incomplete. It shows or removes an error alert to match, and isValid reports the
 * outcome of the last getResult call. The owner supplies a DeleteResultListener, so removing the
 * row from its list and panel stays the owner's job.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Result;

public class ResultFields implements IsWidget {

    /**
     * Written only by getResult; true until the first call.
     */
    private boolean isValid = true;

    /**
     * resultPanel places the fields group and the delete icon side by side via the inlineBlock
     * style.
     */
    private FlowPanel resultPanel = new FlowPanel();

    private FlowPanel resultFieldsPanel = new FlowPanel();
    private IconAnchor deleteIcon = new IconAnchor();

    private Form resultForm = new Form();
    private Label resultLabel = new Label();

    private Alert resultInfoAlert = new Alert();
    /**
     * Not added here; getResult inserts it when validation fails, and clear, loadResultFields and
     * getResult remove it.
     */
    private Alert resultErrorAlert = new Alert();

    private TimeExtentFields phenomenonTime = new TimeExtentFields("Phenomenon Time", false);
    private GeoExtentFieldSet geoExtents = new GeoExtentFieldSet(false);

    private OnlineResourceFieldSet onlineResources = new OnlineResourceFieldSet(true, true, "Online Resource");
    private UsedProcessCapabilityFieldSet usedProcessCapabilities = new UsedProcessCapabilityFieldSet();
    /**
     * Samples reuse the online resource editor with a different label and first flag.
     */
    private OnlineResourceFieldSet samples = new OnlineResourceFieldSet(false, true, "Sample");

    private DeleteResultListener deleteResultListener;


    public ResultFields() {
        resultFieldsPanel.addStyleName("inlineBlock");
        resultPanel.add(resultFieldsPanel);
        resultPanel.add(deleteIcon);

        resultFieldsPanel.addStyleName("group");
        resultFieldsPanel.add(resultForm);
        resultForm.setType(FormType.HORIZONTAL);

        resultLabel.setText("Result");
        resultLabel.addStyleName("groupLabel");
        resultForm.add(new FormFieldSet(null, resultLabel));

        resultInfoAlert.setText("At least one online resource and one used process capability are required in a result");
        resultInfoAlert.setType(AlertType.INFO);
        resultInfoAlert.setClose(false);
        resultForm.add(resultInfoAlert);

        resultErrorAlert.setType(AlertType.ERROR);
        resultErrorAlert.setClose(false);

        resultForm.add(phenomenonTime.asWidget());
        resultForm.add(geoExtents.asWidget());

        resultForm.add(onlineResources.asWidget());
        resultForm.add(usedProcessCapabilities.asWidget());
        resultForm.add(samples.asWidget());

        deleteIcon.setIcon(IconType.REMOVE);
        deleteIcon.addStyleName("inlineBlock");
        deleteIcon.addStyleName("deleteIconForGroup");

        deleteIcon.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent clickEvent) {
                // Without a listener the icon does nothing.
                if (deleteResultListener != null)
                    deleteResultListener.deleteResult();
            }
        });
    }

    @Override
    public Widget asWidget() {
        return resultPanel;
    }

    public void setDeleteResultListener(DeleteResultListener deleteResultListener) {
        this.deleteResultListener = deleteResultListener;
    }

    /**
     * Resets every sub-editor and drops the error alert; isValid keeps its last value until
     * getResult runs again.
     */
    public void clear() {

        resultForm.remove(resultErrorAlert);

        phenomenonTime.clear();
        geoExtents.clear();

        onlineResources.clear();

        usedProcessCapabilities.clear();

        samples.clear();
    }


    /**
     * A null result only removes the error alert; the fields keep whatever they held.
     */
    public void loadResultFields(Result result) {

        resultForm.remove(resultErrorAlert);

        if (result != null) {

            phenomenonTime.loadTimeExtentFields(result.getPhenomenonTime());
            geoExtents.loadGeoExtentFieldSet(result.getExtents());

            onlineResources.loadOnlineResourceFields(result.getOnlineResources());

            usedProcessCapabilities.loadUsedProcessCapabilities(result.getUsedProcessCapabilities());

            samples.loadOnlineResourceFields(result.getSamples());

        }
    }

    /**
     * Has three outcomes: null when all five parts are empty, a filled Result when complete, and
     * an empty new Result with isValid set to false otherwise.
     */
    public Result getResult() {
        isValid = true;
        resultForm.remove(resultErrorAlert);


        // getTimeExtent is evaluated first and always runs, which refreshes phenomenonTime's own
        // validity before its isValid is read below.
        if (phenomenonTime.getTimeExtent() == null &&
                geoExtents.getGeoExtents().isEmpty() &&
                onlineResources.getOnlineResources().isEmpty() &&
                usedProcessCapabilities.getUsedProcessCapabilities().isEmpty() &&
                samples.getOnlineResources().isEmpty()) {

            return null;

        } else {

            // Geographic extents are never checked and never make the result invalid; online
            // resources and used process capabilities must each have at least one entry.
            if (phenomenonTime.isValid() &&
                    !onlineResources.getOnlineResources().isEmpty() &&
                    !onlineResources.hasInvalid() &&
                    !samples.hasInvalid() &&
                    !usedProcessCapabilities.getUsedProcessCapabilities().isEmpty()) {

                Result result = new Result();
                result.setPhenomenonTime(phenomenonTime.getTimeExtent());
                result.setExtents(geoExtents.getGeoExtents());

                result.setOnlineResources(onlineResources.getOnlineResources());
                result.setUsedProcessCapabilities(usedProcessCapabilities.getUsedProcessCapabilities());

                result.setSamples(samples.getOnlineResources());

                return result;
            } else {
                // Messages are appended in a fixed order. A result with no online resources and a
                // bad phenomenon time reads "At least one online resource is required. Invalid
                // phenomenon time. ".
                String errorText = "";

                if (onlineResources.getOnlineResources().isEmpty()) {
                    errorText += "At least one online resource is required. ";
                }

                if (usedProcessCapabilities.getUsedProcessCapabilities().isEmpty()) {
                    errorText += "At least one used process capability is required. ";
                }

                if (onlineResources.hasInvalid()) {
                    errorText += "Invalid online resources. ";
                }

                if (!phenomenonTime.isValid()) {
                    errorText += "Invalid phenomenon time. ";
                }

                if (samples.hasInvalid()) {
                    errorText += "Invalid sample. ";
                }

                resultErrorAlert.setText(errorText);
                // Placing the alert before the phenomenon time widget puts it below the result
                // label and info alert, above the first field.
                int idIndex = resultForm.getWidgetIndex(phenomenonTime.asWidget());
                resultForm.insert(resultErrorAlert, idIndex);

                isValid = false;

                // The returned Result is empty, not null, so the owner still collects it and must
                // consult isValid to spot the failure.
                return new Result();
            }
        }
    }

    public boolean isValid() {
        return isValid;
    }


    public interface DeleteResultListener {
        public void deleteResult();
    }
}
