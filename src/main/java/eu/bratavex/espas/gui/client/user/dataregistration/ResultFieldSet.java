/*
 * Builds a collapsible "Results" section holding a list of ResultFields rows, with an "add another
 * result" link kept as the last widget. resultsFieldsList and multipleResultsPanel are kept in
 * step: each row is added to both, and each row's delete listener removes it from both. clear and
 * loadResultFieldSet rebuild the rows. getResults walks the list to collect values and sets the
 * flag that hasInvalid returns, so hasInvalid reflects only the latest getResults call.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Result;

import java.util.ArrayList;
import java.util.List;

public class ResultFieldSet implements IsWidget {

    private boolean hasInvalid = false;

    private AccordionGroup resultsAccordion = new AccordionGroup();
    /**
     * multipleResultsPanel holds the rows followed by addMoreForm; resultsPanel just wraps it
     * inside the accordion.
     */
    private FlowPanel resultsPanel = new FlowPanel(), multipleResultsPanel = new FlowPanel();

    /**
     * Holds the same rows, in the same order, as multipleResultsPanel minus the add-more form;
     * getResults reads this list, not the panel.
     */
    private List<ResultFields> resultsFieldsList = new ArrayList<ResultFields>();

    private Form addMoreForm = new Form();
    private IconAnchor addMore = new IconAnchor();

    public ResultFieldSet() {

        resultsPanel.add(multipleResultsPanel);
        resultsAccordion.add(resultsPanel);
        resultsAccordion.setHeading("Results (*)");
        resultsAccordion.setDefaultOpen(true);

        // The up arrow matches the open state set just above; the show and hide handlers flip it
        // as the group opens and closes.
        resultsAccordion.setIcon(IconType.ANGLE_UP);
        resultsAccordion.addShowHandler(new ShowHandler() {
            public void onShow(ShowEvent showEvent) {
                resultsAccordion.setIcon(IconType.ANGLE_UP);
            }
        });

        resultsAccordion.addHideHandler(new HideHandler() {
            public void onHide(HideEvent hideEvent) {
                resultsAccordion.setIcon(IconType.ANGLE_DOWN);
            }
        });

        // The section starts with one blank row so a result can be entered straight away.
        final ResultFields resultFields = new ResultFields();
        resultsFieldsList.add(resultFields);

        multipleResultsPanel.add(resultFields.asWidget());

        // Deleting the last row is allowed and leaves only the add-more link; getResults then
        // returns an empty list.
        final ResultFields.DeleteResultListener deleteResultListener = new ResultFields.DeleteResultListener() {
            @Override
            public void deleteResult() {
                resultsFieldsList.remove(resultFields);
                multipleResultsPanel.remove(resultFields.asWidget());
            }
        };
        resultFields.setDeleteResultListener(deleteResultListener);
        addMore.setIcon(IconType.PLUS);
        addMore.setText("Add another result");
        addMore.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent clickEvent) {
                final ResultFields resultFields = new ResultFields();
                resultsFieldsList.add(resultFields);
                // Inserting at the add-more form's index puts the new row just before the link.
                // With two rows the link sits at index 2, so the new row lands at 2 and the link
                // moves to 3.
                multipleResultsPanel.insert(resultFields.asWidget(), multipleResultsPanel.getWidgetIndex(addMoreForm));

                ResultFields.DeleteResultListener deleteResultListener = new ResultFields.DeleteResultListener() {
                    @Override
                    public void deleteResult() {
                        resultsFieldsList.remove(resultFields);
                        multipleResultsPanel.remove(resultFields.asWidget());
                    }
                };
                resultFields.setDeleteResultListener(deleteResultListener);

            }
        });

        addMoreForm.setType(FormType.HORIZONTAL);

        addMoreForm.add(new FormFieldSet(null, addMore));
        multipleResultsPanel.add(addMoreForm);
    }

    @Override
    public Widget asWidget() {
        return resultsAccordion;
    }

    /**
     * Opens the accordion unconditionally; it does not check hasInvalid.
     */
    public void expandInvalid() {
        resultsAccordion.show();
    }

    public void clear() {
        // Clearing the panel also removes addMoreForm, which is why it is added back at the end.
        multipleResultsPanel.clear();
        // The delete listeners read this field when they run, so rows created after this point
        // remove themselves from the new list.
        resultsFieldsList = new ArrayList<ResultFields>();

        final ResultFields resultFields = new ResultFields();
        ResultFields.DeleteResultListener deleteResultListener = new ResultFields.DeleteResultListener() {
            @Override
            public void deleteResult() {
                resultsFieldsList.remove(resultFields);
                multipleResultsPanel.remove(resultFields.asWidget());
            }
        };
        resultFields.setDeleteResultListener(deleteResultListener);
        resultsFieldsList.add(resultFields);

        multipleResultsPanel.add(resultFields.asWidget());

        multipleResultsPanel.add(addMoreForm);
    }

    /**
     * A null or empty list falls back to clear, which leaves one blank row rather than none.
     */
    public void loadResultFieldSet(List<Result> results) {
        if (results != null && !results.isEmpty()) {
            multipleResultsPanel.clear();
            resultsFieldsList = new ArrayList<ResultFields>();

            for (final Result result : results) {
                final ResultFields resultFields = new ResultFields();
                ResultFields.DeleteResultListener deleteResultListener = new ResultFields.DeleteResultListener() {
                    @Override
                    public void deleteResult() {
                        resultsFieldsList.remove(resultFields);
                        multipleResultsPanel.remove(resultFields.asWidget());
                    }
                };
                resultFields.setDeleteResultListener(deleteResultListener);
                resultFields.loadResultFields(result);

                resultsFieldsList.add(resultFields);

                multipleResultsPanel.add(resultFields.asWidget());
            }

            multipleResultsPanel.add(addMoreForm);
        } else {
            clear();
        }
    }

    /**
     * Call this before hasInvalid. Rows whose getResult returns null, because every part is empty,
     * are skipped; invalid rows still add the Result they return and set the flag. With rows that
     * are empty, valid and missing an online resource, the list has two entries and hasInvalid is
     * true.
     */
    public List<Result> getResults() {
        hasInvalid = false;

        List<Result> results = new ArrayList<Result>();

        for (ResultFields resultFields : resultsFieldsList) {
            Result result = resultFields.getResult();
            if (result != null) {
                if (!resultFields.isValid())
                    hasInvalid = true;
                results.add(result);
            }
        }

        return results;
    }


    public boolean hasInvalid() {
        return hasInvalid;
    }
}
