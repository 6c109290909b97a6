/*
 * Builds a form section where a user picks any number of projections, one ProjectionFields row per
 * pick, and returns the picks as Vocabulary objects. asWidget returns a plain panel. The shared
 * warning lives inside multipleProjectionsPanel as its first child, so each rebuild adds it back
 * before the rows. The row callbacks defined here edit projectionFieldsList and the panel
 * together, and new rows go just before the add link, which stays last. Deleting a row does not
 * rerun the duplicate count; the warning changes only when some row reports a new selection.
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
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * Field set for selecting one or more data projections.
 */
public class ProjectionFieldSet implements IsWidget {

	private FlowPanel projectionsPanel = new FlowPanel();
	/**
	 * Shared warning. Because it is a child of multipleProjectionsPanel, clear and loadProjections
	 * must add it back after they empty the panel.
	 */
	private Alert projectionsErrorLabel = new Alert();
	private Form multipleProjectionsForm = new Form();
	private FlowPanel multipleProjectionsPanel = new FlowPanel();
	
	/**
	 * Rows in display order, kept in step with the row widgets in multipleProjectionsPanel;
	 * getProjections and the duplicate count read only this list. The callbacks read the field
	 * when they run, so they follow each reassignment.
	 */
	private List<ProjectionFields> projectionFieldsList = new ArrayList<ProjectionFields>();
	
	private IconAnchor addMore = new IconAnchor();
	
	public ProjectionFieldSet() {

		projectionsErrorLabel.setType(AlertType.WARNING);
		projectionsErrorLabel.setClose(false);
		projectionsErrorLabel.setVisible(false);
		
		projectionsPanel.add(multipleProjectionsForm);
		// Added before any row, so the warning shows above the drop-downs.
		multipleProjectionsPanel.add(projectionsErrorLabel);
		multipleProjectionsForm.setType(FormType.HORIZONTAL);
		multipleProjectionsForm.add(new FormFieldSet("Projection",multipleProjectionsPanel));
		
		final ProjectionFields projectionFields = new ProjectionFields();
		projectionFieldsList.add(projectionFields);
		multipleProjectionsPanel.add(projectionFields.asWidget());
		// Removes the row from both the list and the panel, and leaves the warning as it is.
		ProjectionFields.DeleteProjectionListener deleteProjectionListener = new ProjectionFields.DeleteProjectionListener() {
			@Override
			public void deleteProjection() {
				projectionFieldsList.remove(projectionFields);
				multipleProjectionsPanel.remove(projectionFields.asWidget());
			}
		};
		projectionFields.setDeleteProjectionListener(deleteProjectionListener);
		// Counts the rows whose raw value equals the new selection, the sender included, so any
		// second equal pick gives 2 and shows the warning. For example, picks X, Y, X give a count
		// of 2 for X.
		ProjectionFields.ProjectionSelectedListener projectionSelectedListener = new ProjectionFields.ProjectionSelectedListener() {
			@Override
			public void projectionSelected(String projectionId) {
				projectionsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for(ProjectionFields projectionField: projectionFieldsList){
					if(projectionField.getSelectedProjection().equals(projectionId)){
						timesSelected++;
					}
				}
				if(timesSelected>1){
					projectionsErrorLabel.setText("The same projection has been selected more than once.");
					projectionsErrorLabel.setVisible(true);
				}
			}
		};
		projectionFields.setProjectionSelectedListener(projectionSelectedListener);
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another projection");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final ProjectionFields projectionFields = new ProjectionFields();
				projectionFieldsList.add(projectionFields);
				// Takes the index of the add link, so the new row goes right before it and the
				// link remains last.
				multipleProjectionsPanel.insert(projectionFields.asWidget(),multipleProjectionsPanel.getWidgetIndex(addMore));
				ProjectionFields.DeleteProjectionListener deleteProjectionListener = new ProjectionFields.DeleteProjectionListener() {
					@Override
					public void deleteProjection() {
						projectionFieldsList.remove(projectionFields);
						multipleProjectionsPanel.remove(projectionFields.asWidget());
					}
				};
				projectionFields.setDeleteProjectionListener(deleteProjectionListener);
				ProjectionFields.ProjectionSelectedListener projectionSelectedListener = new ProjectionFields.ProjectionSelectedListener() {
					public void projectionSelected(String projectionId) {
						projectionsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for(ProjectionFields projectionField: projectionFieldsList){
							if(projectionField.getSelectedProjection().equals(projectionId)){
								timesSelected++;
							}
						}
						if(timesSelected>1){
							projectionsErrorLabel.setText("The same projection has been selected more than once.");
							projectionsErrorLabel.setVisible(true);
						}
					}
				};
				projectionFields.setProjectionSelectedListener(projectionSelectedListener);
			}
		});
		multipleProjectionsPanel.add(addMore);
	}

	@Override
	public Widget asWidget() {
		return projectionsPanel;
	}

	/**
	 * Resets the panel to the warning, one empty row and the add link, in that order.
	 */
	public void clear() {
		projectionsErrorLabel.setVisible(false);
		multipleProjectionsPanel.clear();
		// Clearing the panel also removed the warning, so it is added back first.
		multipleProjectionsPanel.add(projectionsErrorLabel);
		projectionFieldsList = new ArrayList<ProjectionFields>();
		final ProjectionFields projectionFields = new ProjectionFields();
		ProjectionFields.DeleteProjectionListener deleteProjectionListener = new ProjectionFields.DeleteProjectionListener() {
			public void deleteProjection() {
				projectionFieldsList.remove(projectionFields);
				multipleProjectionsPanel.remove(projectionFields.asWidget());
			}
		};
		projectionFields.setDeleteProjectionListener(deleteProjectionListener);
		ProjectionFields.ProjectionSelectedListener projectionSelectedListener = new ProjectionFields.ProjectionSelectedListener() {
			public void projectionSelected(String projectionId) {
				projectionsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for(ProjectionFields projectionField: projectionFieldsList){
					if(projectionField.getSelectedProjection().equals(projectionId)){
						timesSelected++;
					}
				}
				if(timesSelected>1){
					projectionsErrorLabel.setText("The same projection has been selected more than once.");
					projectionsErrorLabel.setVisible(true);
				}
			}
		};
		projectionFields.setProjectionSelectedListener(projectionSelectedListener);
		projectionFieldsList.add(projectionFields);
		multipleProjectionsPanel.add(projectionFields.asWidget());
		multipleProjectionsPanel.add(addMore);
	}

	/**
	 * Null or empty input falls back to clear. Otherwise the panel is rebuilt as the warning, then
	 * one preselected row per projection in input order, then the add link.
	 */
	public void loadProjections(List<Vocabulary> projections) {
		if (projections != null && !projections.isEmpty()) {
			multipleProjectionsPanel.clear();
			multipleProjectionsPanel.add(projectionsErrorLabel);
			projectionFieldsList = new ArrayList<ProjectionFields>();
			for (Vocabulary projection : projections) {
				final ProjectionFields projectionFields = new ProjectionFields();
				ProjectionFields.DeleteProjectionListener deleteProjectionListener = new ProjectionFields.DeleteProjectionListener() {
					public void deleteProjection() {
						projectionFieldsList.remove(projectionFields);
						multipleProjectionsPanel.remove(projectionFields.asWidget());
					}
				};
				projectionFields.setDeleteProjectionListener(deleteProjectionListener);
				ProjectionFields.ProjectionSelectedListener projectionSelectedListener = new ProjectionFields.ProjectionSelectedListener() {
					public void projectionSelected(String projectionId) {
						projectionsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for(ProjectionFields projectionField: projectionFieldsList){
							if(projectionField.getSelectedProjection().equals(projectionId)){
								timesSelected++;
							}
						}
						if(timesSelected>1){
							projectionsErrorLabel.setText("The same projection has been selected more than once.");
							projectionsErrorLabel.setVisible(true);
						}
					}
				};
				projectionFields.setProjectionSelectedListener(projectionSelectedListener);
				// Preselects the row from the projection before the row is listed and shown.
				projectionFields.loadProjectionFields(projection);
				projectionFieldsList.add(projectionFields);
				multipleProjectionsPanel.add(projectionFields.asWidget());
			}
			multipleProjectionsPanel.add(addMore);
		}
		else {
			clear();
		}
	}

	/**
	 * Returns a new list in row order. Rows whose getProjection gives null are skipped, and
	 * repeated picks are kept.
	 */
	public List<Vocabulary> getProjections() {
		List<Vocabulary> projections = new ArrayList<Vocabulary>();
		for(ProjectionFields projectionFields : projectionFieldsList){
			Vocabulary projection = projectionFields.getProjection();
			if(projection!=null){
				projections.add(projection);
			}
		}
		return projections;
	}
}
