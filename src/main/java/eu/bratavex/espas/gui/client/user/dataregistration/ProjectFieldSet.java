/*
 * Builds a collapsible form section where a user picks any number of projects, one drop-down row
 * per project, and collects the picks back as Project objects. Each row is a ProjectFields, and
 * the delete and selection callbacks defined here edit the shared projectFieldsList and
 * multipleProjectsPanel and show or hide one shared warning. The list and the panel are kept in
 * step: each row added to one is added to the other, and the add link stays the last widget in the
 * panel. clear and loadProjects rebuild both from scratch, and getProjects reads the rows in list
 * order.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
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
import eu.bratavex.espas.gui.shared.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Field set for selecting one or more projects.
 */
public class ProjectFieldSet implements IsWidget {
	
	/**
	 * Outermost widget, returned by asWidget; its body is projectsPanel, which holds the warning
	 * above the form.
	 */
	private AccordionGroup projectsAccordion = new AccordionGroup();
	/**
	 * Single warning shared by all rows. It sits in projectsPanel, outside multipleProjectsPanel,
	 * so clearing the rows never removes it.
	 */
	private Alert projectsErrorLabel = new Alert();
	private FlowPanel projectsPanel = new FlowPanel();
	private Form multipleProjectsForm = new Form();
	private FlowPanel multipleProjectsPanel = new FlowPanel();
	
	/**
	 * Rows in display order. This list must match the row widgets in multipleProjectsPanel,
	 * because the duplicate checks and getProjects read only the list. clear and loadProjects
	 * reassign it, and the row callbacks read the field when they run, so they act on the current
	 * list.
	 */
	private List<ProjectFields> projectFieldsList = new ArrayList<ProjectFields>();
	
	/**
	 * Link that appends a row. New rows are inserted at its index, so it stays last.
	 */
	private IconAnchor addMore = new IconAnchor();
	
	public ProjectFieldSet() {
		
		projectsAccordion.add(projectsPanel);
		projectsAccordion.setHeading("Projects");
		projectsAccordion.setIcon(IconType.ANGLE_DOWN);
		// The arrow points up while the group is open and down while it is closed; it starts
		// closed.
		projectsAccordion.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				projectsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		projectsAccordion.addHideHandler(new HideHandler() {
			public void onHide(HideEvent hideEvent) {
				projectsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
		// Warning style with no close button, hidden until a duplicate is found.
		projectsErrorLabel.setType(AlertType.WARNING);
		projectsErrorLabel.setClose(false);
		projectsErrorLabel.setVisible(false);
		projectsPanel.add(projectsErrorLabel);
		
		projectsPanel.add(multipleProjectsForm);
		multipleProjectsForm.setType(FormType.HORIZONTAL);
		multipleProjectsForm.add(new FormFieldSet("Project",multipleProjectsPanel));
		
		// The first row gets the same pair of callbacks that clear, loadProjects and the add link
		// attach to their rows.
		final ProjectFields projectFields = new ProjectFields();
		projectFieldsList.add(projectFields);
		multipleProjectsPanel.add(projectFields.asWidget());
		// Deleting a row drops it from both the list and the panel, then rechecks. Removing one of
		// two equal picks can clear the warning.
		ProjectFields.DeleteProjectListener deleteProjectListener = new ProjectFields.DeleteProjectListener() {
			@Override
			public void deleteProject() {
				projectFieldsList.remove(projectFields);
				multipleProjectsPanel.remove(projectFields.asWidget());
				recheckDuplicateProjects();
			}
		};
		projectFields.setDeleteProjectListener(deleteProjectListener);
		// Counts the rows whose raw value equals the new one, including the row that fired. For
		// example, picks A, B, A give a count of 2 for A and show the warning. The noneSelected
		// value of unset rows is compared like any other id.
		ProjectFields.ProjectSelectedListener projectSelectedListener = new ProjectFields.ProjectSelectedListener() {
			@Override
			public void projectSelected(String projectId) {
				projectsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for(ProjectFields projectFields: projectFieldsList){
					if(projectFields.getSelectedProject().equals(projectId)){
						timesSelected++;
					}
				}
				if(timesSelected>1){
					projectsErrorLabel.setText("The same project has been selected more than once.");
					projectsErrorLabel.setVisible(true);
				}
			}
		};
		projectFields.setProjectSelectedListener(projectSelectedListener);
		
		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another project");
		addMore.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				final ProjectFields projectFields = new ProjectFields();
				projectFieldsList.add(projectFields);
				// getWidgetIndex(addMore) is the link's position, so insert places the new row
				// just before it. For example, with two rows the link is at index 2; the new row
				// lands at 2 and the link moves to 3.
				multipleProjectsPanel.insert(projectFields.asWidget(),multipleProjectsPanel.getWidgetIndex(addMore));
				ProjectFields.DeleteProjectListener deleteProjectListener = new ProjectFields.DeleteProjectListener() {
					@Override
					public void deleteProject() {
						projectFieldsList.remove(projectFields);
						multipleProjectsPanel.remove(projectFields.asWidget());
						recheckDuplicateProjects();
					}
				};
				projectFields.setDeleteProjectListener(deleteProjectListener);
				ProjectFields.ProjectSelectedListener projectSelectedListener = new ProjectFields.ProjectSelectedListener() {
					public void projectSelected(String projectId) {
						projectsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for(ProjectFields projectFields: projectFieldsList){
							if(projectFields.getSelectedProject().equals(projectId)){
								timesSelected++;
							}
						}
						if(timesSelected>1){
							projectsErrorLabel.setText("The same project has been selected more than once.");
							projectsErrorLabel.setVisible(true);
						}
					}
				};
				projectFields.setProjectSelectedListener(projectSelectedListener);
			}
		});
		multipleProjectsPanel.add(addMore);
		
	}

	@Override
	public Widget asWidget() {
		return projectsAccordion;
	}

	/**
	 * Unlike the selection callback, this scans every row. It skips rows with no project
	 * (getProject null) and stops at the first id already seen, so one repeat anywhere shows the
	 * warning.
	 */
	private void recheckDuplicateProjects() {
		projectsErrorLabel.setVisible(false);
		List<String> selectedIds = new ArrayList<String>();
		for (ProjectFields projectFields : projectFieldsList) {
			if (projectFields.getProject() == null) {
				continue;
			}
			String selectedId = projectFields.getSelectedProject();
			if (selectedIds.contains(selectedId)) {
				projectsErrorLabel.setText("The same project has been selected more than once.");
				projectsErrorLabel.setVisible(true);
				return;
			}
			selectedIds.add(selectedId);
		}
	}

	/**
	 * Resets the section to one empty row followed by the add link. The warning stays in
	 * projectsPanel and is only hidden.
	 */
	public void clear() {
		projectsErrorLabel.setVisible(false);
		multipleProjectsPanel.clear();
		// Makes a fresh list rather than emptying the old one. The callbacks read the field, so
		// they see the new list.
		projectFieldsList = new ArrayList<ProjectFields>();
		final ProjectFields projectFields = new ProjectFields();
		ProjectFields.DeleteProjectListener deleteProjectListener = new ProjectFields.DeleteProjectListener() {
			public void deleteProject() {
				projectFieldsList.remove(projectFields);
				multipleProjectsPanel.remove(projectFields.asWidget());
				recheckDuplicateProjects();
			}
		};
		projectFields.setDeleteProjectListener(deleteProjectListener);
		ProjectFields.ProjectSelectedListener projectSelectedListener = new ProjectFields.ProjectSelectedListener() {
			public void projectSelected(String projectId) {
				projectsErrorLabel.setVisible(false);
				int timesSelected = 0;
				for(ProjectFields projectFields: projectFieldsList){
					if(projectFields.getSelectedProject().equals(projectId)){
						timesSelected++;
					}
				}
				if(timesSelected>1){
					projectsErrorLabel.setText("The same project has been selected more than once.");
					projectsErrorLabel.setVisible(true);
				}
			}
		};
		projectFields.setProjectSelectedListener(projectSelectedListener);
		projectFieldsList.add(projectFields);
		multipleProjectsPanel.add(projectFields.asWidget());
		multipleProjectsPanel.add(addMore);
	}

	/**
	 * Null or empty input falls back to clear, so there is always at least one row. Otherwise one
	 * row is built per project in input order, each preselected, and the add link is appended
	 * last.
	 */
	public void loadProjects(List<Project> projects) {
		if (projects != null && !projects.isEmpty()) {
			projectsErrorLabel.setVisible(false);
			multipleProjectsPanel.clear();
			projectFieldsList = new ArrayList<ProjectFields>();
			for (Project project : projects) {
				final ProjectFields projectFields = new ProjectFields();
				ProjectFields.DeleteProjectListener deleteProjectListener = new ProjectFields.DeleteProjectListener() {
					public void deleteProject() {
						projectFieldsList.remove(projectFields);
						multipleProjectsPanel.remove(projectFields.asWidget());
						recheckDuplicateProjects();
					}
				};
				projectFields.setDeleteProjectListener(deleteProjectListener);
				ProjectFields.ProjectSelectedListener projectSelectedListener = new ProjectFields.ProjectSelectedListener() {
					public void projectSelected(String projectId) {
						projectsErrorLabel.setVisible(false);
						int timesSelected = 0;
						for(ProjectFields projectFields: projectFieldsList){
							if(projectFields.getSelectedProject().equals(projectId)){
								timesSelected++;
							}
						}
						if(timesSelected>1){
							projectsErrorLabel.setText("The same project has been selected more than once.");
							projectsErrorLabel.setVisible(true);
						}
					}
				};
				projectFields.setProjectSelectedListener(projectSelectedListener);
				// Preselects the row's drop-down by the project's id.
				projectFields.loadProjectFields(project);
				projectFieldsList.add(projectFields);
				multipleProjectsPanel.add(projectFields.asWidget());
			}
			multipleProjectsPanel.add(addMore);
		}
		else {
			clear();
		}
	}

	/**
	 * Returns a new list in row order and skips rows left at none selected. Repeated picks are
	 * returned as they are; the warning only displays them.
	 */
	public List<Project> getProjects() {
		List<Project> projects = new ArrayList<Project>();
		for(ProjectFields projectFields : projectFieldsList){
			Project project = projectFields.getProject();
			if(project!=null){
				projects.add(project);
			}
		}
		return projects;
	}
}
