/*
 * A side sub-menu that switches a shared content panel between three browse views and keeps the
 * URL history token in step with the view. Every switch goes through a token. Click handlers
 * stored in a map call the matching go-to method, and history changes call navigate, which maps a
 * token to the same methods. Each go-to method records its token, marks only its own link active
 * and replaces the content panel's children with its item's widget. A token that matches none of
 * the three sends the browser to index.html.
 */
package eu.bratavex.espas.gui.client.dataaccess;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.dataaccess.browse.metadata.BrowseMetadataItem;
import eu.bratavex.espas.gui.client.dataaccess.browse.ontology.BrowseOntologyItem;
import eu.bratavex.espas.gui.client.dataaccess.browse.supportingvocabularies.BrowseSupportingVocabulariesItem;

import java.util.HashMap;
import java.util.Map;

public class DataOverviewMenu implements IsWidget {
	
	//The data overview sub menu
	private NavList dataOverviewMenu = new NavList();
	
	//Menu items
	private final NavLink browseMetadata = new NavLink();
	private final NavLink browseOntology = new NavLink();
	private final NavLink browseSupportingVocabularies = new NavLink();
	
	/**
	 * The three views are built once, together with the menu, and the same objects are reused on
	 * every switch.
	 */
	private BrowseMetadataItem browseMetadataItem = new BrowseMetadataItem();
	private BrowseOntologyItem browseOntologyItem = new BrowseOntologyItem();
	private BrowseSupportingVocabulariesItem browseSupportingVocabulariesItem = new BrowseSupportingVocabulariesItem();
	
	//Error message
	private Alert errorLabel = new Alert();

	//The contents Panel to be adjusted and replaced according to user selection
	private FlowPanel content;
	
	/**
	 * Keys are the history tokens. getHandlers returns this same map, so outside menus trigger
	 * exactly the switches the links do.
	 */
	private Map<String, ClickHandler> handlersMap = new HashMap<String, ClickHandler>();
	
	public DataOverviewMenu(FlowPanel content)
	{
		// This must run before the links are wired below. Each addClickHandler call looks its
		// handler up in this map and would get null while the map is still empty.
		addHandlersToMap();
		this.content = content;
		
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		dataOverviewMenu.addStyleName("subMenu");
		final NavHeader dataOverviewHeader = new NavHeader();
		dataOverviewHeader.setText("In this section");
		
		browseMetadata.setText("ESPAS Metadata");
		browseMetadata.addClickHandler(handlersMap.get("metadata"));
		
		browseOntology.setText("ESPAS Space Physics Ontology");
		browseOntology.addClickHandler(handlersMap.get("ontology"));
		
		browseSupportingVocabularies.setText("ESPAS Supporting Vocabularies");
		browseSupportingVocabularies.addClickHandler(handlersMap.get("supportingVocabularies"));
		
		dataOverviewMenu.add(dataOverviewHeader);
		dataOverviewMenu.add(browseMetadata);
		dataOverviewMenu.add(browseOntology);
		dataOverviewMenu.add(browseSupportingVocabularies);
		
		// The history token is the fragment without its '#', so "#ontology" gives "ontology". The
		// section shown on first load comes from the URL.
		navigate(History.getToken());
		// Later fragment changes, such as back and forward, go through the same dispatch, so the
		// view follows the URL.
		History.addValueChangeHandler(new ValueChangeHandler<String>() {
	        public void onValueChange(ValueChangeEvent<String> event) {
	            String historyToken = event.getValue();
	            navigate(historyToken);
	        }
	    });
	}
	
	@Override
	public Widget asWidget() {
		return dataOverviewMenu;
	}
	
	/**
	 * Shows the metadata view. Clearing the other two links first leaves a single link
	 * highlighted.
	 */
	private void goToAllData(){
		History.newItem("metadata");
		browseOntology.setActive(false);
		browseSupportingVocabularies.setActive(false);
		browseMetadata.setActive(true);
		
		content.clear();
		content.add(browseMetadataItem.asWidget());
	}
	
	private void goToAllOntologyData(){
		History.newItem("ontology");
		browseMetadata.setActive(false);
		browseSupportingVocabularies.setActive(false);
		browseOntology.setActive(true);
		
		content.clear();
		content.add(browseOntologyItem.asWidget());
	}
	
	private void goToAllSupportingVocabulariesData(){
		History.newItem("supportingVocabularies");
		browseMetadata.setActive(false);
		browseOntology.setActive(false);
		browseSupportingVocabularies.setActive(true);
		
		content.clear();
		content.add(browseSupportingVocabulariesItem.asWidget());
	}
	
	/**
	 * The token must match exactly, including case. An empty token, as on a URL with no fragment,
	 * falls to the last branch. That branch replaces the page with index.html under the host page
	 * base URL, leaving no history entry for this page.
	 */
	private void navigate(String token){
	    if(token.equals("metadata")){
	    	goToAllData();
	    }
	    else if (token.equals("ontology")){
	    	goToAllOntologyData();
	    }
	    else if (token.equals("supportingVocabularies")){
	    	goToAllSupportingVocabulariesData();
	    }
	    else{
	    	String url = GWT.getHostPageBaseURL() + "index.html";
	    	Window.Location.replace(url);
	    }
	}
	
	private void addHandlersToMap(){
		this.handlersMap.put("metadata", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToAllData();
			}
		});
		
		this.handlersMap.put("ontology", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToAllOntologyData();
			}
		});
		
		this.handlersMap.put("supportingVocabularies", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToAllSupportingVocabulariesData();
			}
		});
	}
	
	/**
	 * Returns the field itself rather than a copy, so a caller that changes the map changes the
	 * handlers this menu holds.
	 */
	public Map<String, ClickHandler> getHandlers(){
		return handlersMap;
	}
}
