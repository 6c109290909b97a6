/*
 * Builds one row with a project drop-down and a delete icon, and reports choices and delete clicks
 * to callbacks set by its owner. The row never removes itself, so the delete listener must do
 * that. The selection is read back either as the raw option value or as a new Project built from
 * the chosen option.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.Project;

/**
 * Fields for selecting a single project.
 */
public class ProjectFields implements IsWidget {

	private FlowPanel projectFieldPanel = new FlowPanel();
	/**
	 * The first option is a marker whose value is noneSelected. The remaining options come from
	 * UserEntrypoint.projects, which is read once in the constructor.
	 */
	private ListBox projectsList = new ListBox();
	private IconAnchor deleteIcon = new IconAnchor();
	private DeleteProjectListener deleteProjectListener;
	private ProjectSelectedListener projectSelectedListener;
	
	public ProjectFields() {
		
		projectsList.addItem("-- none selected --","noneSelected");
		// Each option shows the project's name and carries its id as its value, which getProject
		// reads back.
		for(Project project : UserEntrypoint.projects){
			projectsList.addItem(project.getName(),project.getId());
		}
		projectsList.setAlternateSize(AlternateSize.XLARGE);
		projectsList.addStyleName("inlineBlock");
		projectsList.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Listeners are optional; if none is set, changes are ignored.
				if(projectSelectedListener!=null){
					projectSelectedListener.projectSelected(projectsList.getValue());
				}
			}
		});
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIcon");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				// If no listener is set, clicks are ignored.
				if(deleteProjectListener!=null){
					deleteProjectListener.deleteProject();
				}
			}
		});
		
		projectFieldPanel.add(projectsList);
		projectFieldPanel.add(deleteIcon);
		
	}

	@Override
	public Widget asWidget() {
		return projectFieldPanel;
	}

	public void setDeleteProjectListener(DeleteProjectListener deleteProjectListener) {
		this.deleteProjectListener = deleteProjectListener;
	}

	public interface DeleteProjectListener {
		public void deleteProject();
	}
	
	public void setProjectSelectedListener(ProjectSelectedListener projectSelectedListener) {
		this.projectSelectedListener = projectSelectedListener;
	}

	public interface ProjectSelectedListener {
		public void projectSelected(String projectId);
	}

	public void clear() {
		projectsList.setSelectedValue("noneSelected");
	}
	
	/**
	 * A null project leaves the current choice unchanged.
	 */
	public void loadProjectFields(Project subProject) {
		if (subProject != null) {
			projectsList.setSelectedValue(subProject.getId());
		}
	}

	/**
	 * Returns null for the noneSelected marker. Otherwise it returns a new Project holding only
	 * the selected id and, as its name, the visible option text. For example, an option Alpha with
	 * value 42 gives id 42 and name Alpha.
	 */
	public Project getProject() {
		if(!projectsList.getValue().equals("noneSelected")){
			Project project = new Project();
			project.setId(projectsList.getValue());
			project.setName(projectsList.getItemText(projectsList.getSelectedIndex()));
			return project;
		}
		else{
			return null;
		}
	}

	/**
	 * Returns the raw value, noneSelected included; the owner compares it across rows to find
	 * duplicates.
	 */
	public String getSelectedProject() {
		return projectsList.getValue();
	}
}
