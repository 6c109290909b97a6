/*
 * Builds one editing group for a single online resource: URL, name, data format, service function
 * and description inputs in a horizontal form under a heading label, with an optional delete icon
 * beside it. The owner hooks removal in through setDeleteOnlineResourceListener; the icon only
 * calls that listener. getOnlineResource validates and reads the inputs, shows or hides an error
 * alert above the URL field, marks the failing control groups, and records the outcome in isValid,
 * which is only current after that call. Both list boxes start with a "noneSelected" entry,
 * followed by vocabulary entries read from UserEntrypoint when the group is built.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Vocabulary;

public class OnlineResourceFields implements IsWidget {

    /**
     * Changed only by getOnlineResource; it is true until the first call.
     */
    private boolean isValid = true;

    private FlowPanel onlineResourcePanel = new FlowPanel();
    private FlowPanel onlineResourceFieldsPanel = new FlowPanel();
    private IconAnchor deleteIcon = new IconAnchor();

    private Form onlineResourceForm = new Form();
    private Label onlineResourceLabel = new Label();
    private Alert onlineResourceErrorAlert = new Alert();
    /**
     * This one wrapped alert is inserted into the form and removed again as needed, rather than
     * being rebuilt.
     */
    private FormFieldSet onlineResourceErrorAlertFieldSet = new FormFieldSet(null, onlineResourceErrorAlert);

    private TextBox url = new TextBox();
    private FormFieldSet urlFieldSet = new FormFieldSet("URL", url);

    private TextBox name = new TextBox();
    private FormFieldSet nameFieldSet = new FormFieldSet("Name", name);

    private ListBox dataFormatListBox = new ListBox();
    private FormFieldSet dataFormatFieldSet = new FormFieldSet("Data Format", dataFormatListBox);


    private ListBox serviceFunctionListBox = new ListBox();
    private FormFieldSet serviceFunctionFieldSet = new FormFieldSet("Service Function", serviceFunctionListBox);

    private TextArea description = new TextArea();
    private FormFieldSet descriptionFieldSet = new FormFieldSet("Description", description);

    /**
     * Null until set; while it is null, clicking the delete icon does nothing.
     */
    private DeleteOnlineResourceListener deleteOnlineResourceListener;

    /**
     * Chooses the validation rule: true requires both URL and name, false requires only the URL.
     */
    private boolean isResultOnlineResource;

    /**
     * hasMultiplicity decides whether the delete icon is added to the panel; label becomes the
     * group heading.
     */
    public OnlineResourceFields(boolean hasMultiplicity, boolean isResultOnlineResource, String label) {

        this.isResultOnlineResource = isResultOnlineResource;


        onlineResourceFieldsPanel.addStyleName("inlineBlock");

        onlineResourcePanel.add(onlineResourceFieldsPanel);

        if (hasMultiplicity) {
            onlineResourcePanel.add(deleteIcon);
        }

        onlineResourceFieldsPanel.addStyleName("group");
        onlineResourceFieldsPanel.add(onlineResourceForm);

        onlineResourceForm.setType(FormType.HORIZONTAL);

        onlineResourceLabel.setText(label);
        onlineResourceLabel.addStyleName("groupLabel");
        onlineResourceForm.add(new FormFieldSet(null, onlineResourceLabel));

        onlineResourceErrorAlert.setType(AlertType.ERROR);
        onlineResourceErrorAlert.setClose(false);

        url.setAlternateSize(AlternateSize.XLARGE);
        // Editing the URL hides the alert and clears the URL error mark, so no stale message stays
        // while the user corrects it.
        url.setValueChangeHandler(new ValueChangeHandler() {
            @Override
            public void handle(ValueChangeEvent valueChangeEvent) {
                onlineResourceForm.remove(onlineResourceErrorAlertFieldSet);
                urlFieldSet.setControlGroupType(ControlGroupType.NONE);
            }
        });
        onlineResourceForm.add(urlFieldSet);

        name.setAlternateSize(AlternateSize.XLARGE);
        // Only result resources can mark the name as an error, so only they need the name to clear
        // it.
        if (isResultOnlineResource) {
            name.setValueChangeHandler(new ValueChangeHandler() {
                @Override
                public void handle(ValueChangeEvent valueChangeEvent) {
                    onlineResourceForm.remove(onlineResourceErrorAlertFieldSet);
                    nameFieldSet.setControlGroupType(ControlGroupType.NONE);
                }
            });
        }
        onlineResourceForm.add(nameFieldSet);

        // "noneSelected" is the value that clear and getOnlineResource compare against to mean no
        // choice, so it must match in every place.
        dataFormatListBox.addItem("-- none selected --", "noneSelected");
        // The vocabulary is read once per construction, so entries added to UserEntrypoint later
        // do not appear in groups that already exist.
        for (Vocabulary resultDataFormat : UserEntrypoint.resultDataFormats) {
            dataFormatListBox.addItem(resultDataFormat.getName(), resultDataFormat.getId());
        }
        dataFormatListBox.setAlternateSize(AlternateSize.XLARGE);
        dataFormatListBox.addStyleName("inlineBlock");
        onlineResourceForm.add(dataFormatFieldSet);

        serviceFunctionListBox.addItem("-- none selected --", "noneSelected");
        for (Vocabulary serviceFunction : UserEntrypoint.serviceFunctions) {
            serviceFunctionListBox.addItem(serviceFunction.getName(), serviceFunction.getId());
        }
        serviceFunctionListBox.setAlternateSize(AlternateSize.XLARGE);
        serviceFunctionListBox.addStyleName("inlineBlock");
        onlineResourceForm.add(serviceFunctionFieldSet);

        description.setAlternateSize(AlternateSize.XLARGE);
        description.addStyleName("inlineBlock");
        onlineResourceForm.add(descriptionFieldSet);

        deleteIcon.setIcon(IconType.REMOVE);
        deleteIcon.addStyleName("inlineBlock");
        deleteIcon.addStyleName("deleteIconForGroup");
        // Only forwards the click; the owner's listener does the removal.
        deleteIcon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                if (deleteOnlineResourceListener != null) {
                    deleteOnlineResourceListener.deleteOnlineResource();
                }
            }
        });
    }

    @Override
    public Widget asWidget() {
        return onlineResourcePanel;
    }

    public void setDeleteOnlineResourceListener(DeleteOnlineResourceListener deleteOnlineResourceListener) {
        this.deleteOnlineResourceListener = deleteOnlineResourceListener;
    }

    /**
     * Resets the inputs and error marks but leaves isValid unchanged.
     */
    public void clear() {
        onlineResourceForm.remove(onlineResourceErrorAlertFieldSet);
        urlFieldSet.setControlGroupType(ControlGroupType.NONE);
        nameFieldSet.setControlGroupType(ControlGroupType.NONE);
        url.setValue("");
        name.setValue("");
        description.setValue("");
        dataFormatListBox.setSelectedValue("noneSelected");
        serviceFunctionListBox.setSelectedValue("noneSelected");
    }

    /**
     * A null resource leaves the inputs as they are and only hides the alert. A null data format
     * or function leaves that list box's current selection, which for a new group is
     * "noneSelected". Control-group error marks are not cleared here.
     */
    public void loadOnlineResourceFields(OnlineResource onlineResource) {
        onlineResourceForm.remove(onlineResourceErrorAlertFieldSet);
        if (onlineResource != null) {
            url.setValue(onlineResource.getLinkage());
            name.setValue(onlineResource.getName());
            description.setValue(onlineResource.getDescription());
            if (onlineResource.getDataFormat() != null) {
                dataFormatListBox.setSelectedValue(onlineResource.getDataFormat().getId());
            }
            if (onlineResource.getFunction() != null) {
                serviceFunctionListBox.setSelectedValue(onlineResource.getFunction().getId());
            }
        }
    }

    /**
     * Returns null when every text input is blank (whitespace-only counts as blank) and both list
     * boxes are on "noneSelected", leaving isValid true. When something is filled in but a
     * required field is missing, it shows the alert, marks the fields, sets isValid false and
     * returns an empty OnlineResource rather than null. Otherwise it builds and returns the filled
     * resource.
     */
    public OnlineResource getOnlineResource() {

        isValid = true;

        // Hidden first so each call decides again from the current values.
        onlineResourceForm.remove(onlineResourceErrorAlertFieldSet);
        if ((url.getValue() != null && !url.getValue().trim().equals("")) ||
                (name.getValue() != null && !name.getValue().trim().equals("")) ||
                (description.getValue() != null && !description.getValue().trim().equals("")) ||
                (!dataFormatListBox.getValue().equals("noneSelected")) ||
                (!serviceFunctionListBox.getValue().equals("noneSelected"))) {

            // For example, a name of "Data" with an empty URL shows "Both URL and Name fields are
            // required" and marks only the URL group when this flag is true. The same input gives
            // "URL field is required" when it is false.
            if (isResultOnlineResource) {
                if (url.getValue() == null || url.getValue().trim().equals("") ||
                        name.getValue() == null || name.getValue().trim().equals("")) {
                    onlineResourceErrorAlert.setText("Both URL and Name fields are required");
                    int idIndex = onlineResourceForm.getWidgetIndex(urlFieldSet);
                    // Inserting at the URL field set's index puts the alert directly above the URL
                    // field.
                    onlineResourceForm.insert(onlineResourceErrorAlertFieldSet.asWidget(), idIndex);
                    if (url.getValue() == null || url.getValue().trim().equals("")) {
                        urlFieldSet.setControlGroupType(ControlGroupType.ERROR);
                    }
                    if (name.getValue() == null || name.getValue().trim().equals("")) {
                        nameFieldSet.setControlGroupType(ControlGroupType.ERROR);
                    }
                    isValid = false;
                    return new OnlineResource();
                }
            } else {
                if (url.getValue() == null || url.getValue().trim().equals("")) {
                    onlineResourceErrorAlert.setText("URL field is required");
                    int idIndex = onlineResourceForm.getWidgetIndex(urlFieldSet);
                    onlineResourceForm.insert(onlineResourceErrorAlertFieldSet.asWidget(), idIndex);
                    urlFieldSet.setControlGroupType(ControlGroupType.ERROR);
                    isValid = false;
                    return new OnlineResource();
                }
            }

            OnlineResource onlineResource = new OnlineResource();
            // Each text is stored trimmed, or as null when it is only whitespace: "  x " becomes
            // "x" and "   " becomes null.
            onlineResource.setLinkage(url.getValue().trim().equals("") ? null : url.getValue().trim());
            onlineResource.setName(name.getValue().trim().equals("") ? null : name.getValue().trim());
            onlineResource.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());

            // A chosen entry becomes a new Vocabulary with the item's value as id and its
            // displayed text as name, both taken from the list box.
            if (!dataFormatListBox.getValue().equals("noneSelected")) {
                Vocabulary dataFormat = new Vocabulary();
                dataFormat.setId(dataFormatListBox.getValue());
                dataFormat.setName(dataFormatListBox.getItemText(dataFormatListBox.getSelectedIndex()));
                onlineResource.setDataFormat(dataFormat);
            }
            if (!serviceFunctionListBox.getValue().equals("noneSelected")) {
                Vocabulary serviceFunction = new Vocabulary();
                serviceFunction.setId(serviceFunctionListBox.getValue());
                serviceFunction.setName(serviceFunctionListBox.getItemText(serviceFunctionListBox.getSelectedIndex()));
                onlineResource.setFunction(serviceFunction);
            }
            return onlineResource;
        } else {
            // An all-blank group means no resource, which callers tell apart from an invalid one
            // by getting null.
            return null;
        }
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Implemented by the owner to remove this group when the delete icon is clicked.
     */
    public interface DeleteOnlineResourceListener {
        public void deleteOnlineResource();
    }
}
