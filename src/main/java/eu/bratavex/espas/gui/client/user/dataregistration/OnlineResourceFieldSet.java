/*
 * Builds a growable list of online-resource entry groups, each an OnlineResourceFields, shown in
 * one panel with an "Add another ..." link kept as the last widget. The list and the panel are
 * kept in step, and each group gets its own delete listener that removes that group from both.
 * clear and loadOnlineResourceFields rebuild the list and the panel from scratch.
 * getOnlineResources collects the values of the non-blank groups and records in hasInvalid whether
 * any of them failed validation, so hasInvalid is only current after that call.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.dataregistration.OnlineResourceFields.DeleteOnlineResourceListener;
import eu.bratavex.espas.gui.shared.OnlineResource;

import java.util.ArrayList;
import java.util.List;

public class OnlineResourceFieldSet implements IsWidget {

    /**
     * Set by getOnlineResources; it stays false until the first call and reflects only the latest
     * call.
     */
    private boolean hasInvalid = false;

    /**
     * Holds each group's widget in list order, followed by addMoreForm.
     */
    private FlowPanel multipleOnlineResourcesPanel = new FlowPanel();

    /**
     * Kept parallel to the panel's group widgets, and getOnlineResources reads only this list.
     * clear and loadOnlineResourceFields replace it rather than empty it, and the delete listeners
     * read the field when they run, so they act on the current list.
     */
    private List<OnlineResourceFields> onlineResourcesFieldsList = new ArrayList<OnlineResourceFields>();

    private Form addMoreForm = new Form();

    private IconAnchor addMore = new IconAnchor();

    private boolean isResultOnlineResource;

    private String label;

    /**
     * label is used as each group's heading and, lowercased, in the link text: "Result" gives "Add
     * another result". It must be non-null because toLowerCase is called on it.
     */
    public OnlineResourceFieldSet(boolean isMandatory, final boolean isResultOnlineResource, final String label) {
        this.isResultOnlineResource = isResultOnlineResource;
        this.label = label;

        // Starts with one empty group so at least one set of fields is shown. Every group is built
        // with hasMultiplicity true, so each one, this first included, has a delete icon.
        final OnlineResourceFields onlineResourceFields = new OnlineResourceFields(true, isResultOnlineResource, label);
        onlineResourcesFieldsList.add(onlineResourceFields);
        multipleOnlineResourcesPanel.add(onlineResourceFields.asWidget());
        // The listener captures this particular group, so a delete removes exactly it from both
        // the list and the panel; deleting every group leaves only the add link.
        final DeleteOnlineResourceListener deleteOnlineResourceListener = new DeleteOnlineResourceListener() {

            @Override
            public void deleteOnlineResource() {
                onlineResourcesFieldsList.remove(onlineResourceFields);
                multipleOnlineResourcesPanel.remove(onlineResourceFields.asWidget());
            }
        };
        onlineResourceFields.setDeleteOnlineResourceListener(deleteOnlineResourceListener);

        addMore.setIcon(IconType.PLUS);
        addMore.setText("Add another " + label.toLowerCase());
        addMore.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent clickEvent) {
                final OnlineResourceFields onlineResourceFields = new OnlineResourceFields(true, isResultOnlineResource, label);
                onlineResourcesFieldsList.add(onlineResourceFields);
                // Inserting at addMoreForm's index puts the new group just before the link, so the
                // link stays last: with two groups the link is at index 2, the new group goes to 2
                // and the link moves to 3.
                multipleOnlineResourcesPanel.insert(onlineResourceFields.asWidget(), multipleOnlineResourcesPanel.getWidgetIndex(addMoreForm));

                final DeleteOnlineResourceListener deleteOnlineResourceListener = new DeleteOnlineResourceListener() {

                    @Override
                    public void deleteOnlineResource() {
                        onlineResourcesFieldsList.remove(onlineResourceFields);
                        multipleOnlineResourcesPanel.remove(onlineResourceFields.asWidget());
                    }
                };
                onlineResourceFields.setDeleteOnlineResourceListener(deleteOnlineResourceListener);
            }
        });
        addMoreForm.setType(FormType.HORIZONTAL);
        addMoreForm.add(new FormFieldSet(null, addMore));
        // Added after the first group so it ends the panel.
        multipleOnlineResourcesPanel.add(addMoreForm);
    }

    @Override
    public Widget asWidget() {
        return multipleOnlineResourcesPanel;
    }

    /**
     * Resets to a single empty group. Clearing the panel also removes addMoreForm, which is why it
     * is added back after the new group.
     */
    public void clear() {
        multipleOnlineResourcesPanel.clear();
        onlineResourcesFieldsList = new ArrayList<OnlineResourceFields>();

        final OnlineResourceFields onlineResourceFields = new OnlineResourceFields(true, isResultOnlineResource, label);
        final DeleteOnlineResourceListener deleteOnlineResourceListener = new DeleteOnlineResourceListener() {

            @Override
            public void deleteOnlineResource() {
                onlineResourcesFieldsList.remove(onlineResourceFields);
                multipleOnlineResourcesPanel.remove(onlineResourceFields.asWidget());
            }
        };
        onlineResourceFields.setDeleteOnlineResourceListener(deleteOnlineResourceListener);
        onlineResourcesFieldsList.add(onlineResourceFields);

        multipleOnlineResourcesPanel.add(onlineResourceFields.asWidget());
        multipleOnlineResourcesPanel.add(addMoreForm);
    }

    /**
     * Null or empty input falls back to clear, so the panel still ends up with one group.
     * Otherwise one group per resource is built, filled from that resource and appended in input
     * order, with the link added last.
     */
    public void loadOnlineResourceFields(List<OnlineResource> onlineResources) {
        if (onlineResources == null || onlineResources.isEmpty()) {
            clear();
        } else {
            multipleOnlineResourcesPanel.clear();
            onlineResourcesFieldsList = new ArrayList<OnlineResourceFields>();
            for (OnlineResource onlineResource : onlineResources) {
                final OnlineResourceFields onlineResourceFields = new OnlineResourceFields(true, isResultOnlineResource, label);
                final DeleteOnlineResourceListener deleteOnlineResourceListener = new DeleteOnlineResourceListener() {

                    @Override
                    public void deleteOnlineResource() {
                        onlineResourcesFieldsList.remove(onlineResourceFields);
                        multipleOnlineResourcesPanel.remove(onlineResourceFields.asWidget());
                    }
                };
                onlineResourceFields.setDeleteOnlineResourceListener(deleteOnlineResourceListener);
                onlineResourceFields.loadOnlineResourceFields(onlineResource);
                onlineResourcesFieldsList.add(onlineResourceFields);
                multipleOnlineResourcesPanel.add(onlineResourceFields.asWidget());
            }
            multipleOnlineResourcesPanel.add(addMoreForm);
        }
    }

    /**
     * Groups whose getOnlineResource returns null, meaning all fields are blank, are skipped. An
     * invalid group still adds the empty OnlineResource it returns and sets hasInvalid, so callers
     * must check hasInvalid before using the list. For example, groups that are blank, valid and
     * missing a URL give a list of two and hasInvalid true.
     */
    public List<OnlineResource> getOnlineResources() {

        // Reset on each call so that an earlier failure does not stick once it is corrected.
        hasInvalid = false;

        List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
        for (OnlineResourceFields onlineResourceFields : onlineResourcesFieldsList) {
            OnlineResource onlineResource = onlineResourceFields.getOnlineResource();
            if (onlineResource != null) {
                // isValid is read after getOnlineResource because that call is what updates it.
                if (!onlineResourceFields.isValid()) {
                    hasInvalid = true;
                }
                onlineResources.add(onlineResource);
            }
        }
        return onlineResources;
    }

    public boolean hasInvalid() {
        return hasInvalid;
    }
}
