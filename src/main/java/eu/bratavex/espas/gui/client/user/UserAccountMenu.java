/*
 * Builds a side navigation list for the user account section and shows the matching panel in a
 * shared content FlowPanel, either when a link is clicked or when the browser history token
 * changes. Each click handler is stored in a map under its history token and calls a goTo method.
 * That method pushes the token, marks only its own link active, clears the content panel and adds
 * its panel. The constructor reads the current user's roles once and adds the two data-provider
 * links only for the "dataprovider" or "admin" role. navigate maps a token to a goTo method and
 * redirects to index.html for any other token.
 */
package eu.bratavex.espas.gui.client.user;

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

import eu.bratavex.espas.gui.client.user.datadownloadrequests.UserDataRequestsItem;
import eu.bratavex.espas.gui.client.user.dataproviders.DataProvidersItem;
import eu.bratavex.espas.gui.client.user.dataregistration.DataRegistrationItem;
import eu.bratavex.espas.gui.client.user.downloadrequests.UserRequestsItem;
import eu.bratavex.espas.gui.client.user.locationsearches.LocationSearchesItem;
import eu.bratavex.espas.gui.client.user.management.UserRegistrationForm;
import eu.bratavex.espas.gui.shared.User;

import java.util.HashMap;
import java.util.Map;

public class UserAccountMenu implements IsWidget {

  /**
   * Widget returned by asWidget; the caller places it, while the panels go into the separate
   * content panel.
   */
  private NavList userAccountMenu;
  
  private final NavLink myPersonalInfo;
  private final NavLink myFileDownloads;
  private final NavLink myDataDownloads;
  private final NavLink myLocationSearches;
  private final NavLink dataProviderManagement;
  private final NavLink dataRegistration;
  
  private UserRegistrationForm userInfoEdit;
  private UserRequestsItem userRequestsItem;
  private UserDataRequestsItem userDataRequestsItem;
  private LocationSearchesItem locationSearchesItem;
  /**
   * Created only for data-provider users, so it stays null otherwise; navigate's
   * userIsDataProvider check keeps goToRegisterDataSource from reaching it in that case.
   */
  private DataProvidersItem dataProvidersItem;
  private DataRegistrationItem dataRegistrationItem;
  private Alert errorLabel;
  private boolean userIsDataProvider;
  private FlowPanel content;
  
  /**
   * Keyed by the same strings that the goTo methods push as history tokens, so one name identifies
   * both the link action and the page.
   */
  private Map<String, ClickHandler> handlersMap;
  
  public UserAccountMenu(FlowPanel content) {
    userAccountMenu = new NavList();
    myPersonalInfo = new NavLink();
    myFileDownloads = new NavLink();
    myDataDownloads = new NavLink();
    myLocationSearches = new NavLink();
    dataProviderManagement = new NavLink();
    dataRegistration = new NavLink();
    userInfoEdit = new UserRegistrationForm("", true);
    userRequestsItem = new UserRequestsItem();
    userDataRequestsItem = new UserDataRequestsItem();
    locationSearchesItem = new LocationSearchesItem();
    errorLabel = new Alert();
    userIsDataProvider = false;
    handlersMap = new HashMap<String, ClickHandler>();
    // Must run before the links below look up their handlers; otherwise get returns null for every
    // key.
    addHandlersToMap();
    this.content = content;
    errorLabel.addStyleName("errorLabel");
    errorLabel.setType(AlertType.ERROR);
    errorLabel.setVisible(false);
    errorLabel.setClose(false);
    
    userAccountMenu.addStyleName("subMenu");
    NavHeader dataOverviewHeader = new NavHeader();
    dataOverviewHeader.setText("In this section");
    
    myPersonalInfo.setText("My Personal Info");
    myPersonalInfo.addClickHandler(handlersMap.get("myPersonalInfo"));
    
    myFileDownloads.setText("My Dataset File Downloads");
    myFileDownloads.addClickHandler(handlersMap.get("myDatasetFileDownloads"));
    
    myDataDownloads.setText("My Data Values Downloads");
    myDataDownloads.addClickHandler(handlersMap.get("myDataValueDownloads"));
   
    
    myLocationSearches.setText("My Location Searches");
    myLocationSearches.addClickHandler(handlersMap.get("myLocationSearches"));
   
    userAccountMenu.add(dataOverviewHeader);
    userAccountMenu.add(myPersonalInfo);
    userAccountMenu.add(myFileDownloads);
    userAccountMenu.add(myDataDownloads);
    userAccountMenu.add(myLocationSearches);
    
    // User.currentUser must already be set when the menu is built. The break stops at the first
    // matching role, so the two links are added once even when a user holds both roles, e.g. roles
    // ["dataprovider","admin"].
    for(String role:User.currentUser.getRoles()){
    	if(role.equals("dataprovider") || role.equals("admin")) {
    		userIsDataProvider = true;
			dataProvidersItem = new DataProvidersItem();
			dataRegistrationItem = new DataRegistrationItem();
    		dataProviderManagement.setText("Register Data Provider");
    		dataProviderManagement.addClickHandler(handlersMap.get("registerDataProvider"));
        userAccountMenu.add(dataProviderManagement);
        dataRegistration.setText("Manage Data Source");
    		dataRegistration.addClickHandler(handlersMap.get("manageDataSource"));
        userAccountMenu.add(dataRegistration);
    		break;
    	}
    }
    
    // Shows the page for the token already in the URL at construction; a token matching none of
    // the six names sends the browser to index.html instead.
    navigate(History.getToken());
    
	// Registered after the initial navigate and never removed, so back/forward and typed tokens
	// keep driving navigate for the life of the page.
	History.addValueChangeHandler(new ValueChangeHandler<String>() {
	  	public void onValueChange(ValueChangeEvent<String> event) {
	        String historyToken = event.getValue();
	        navigate(historyToken);
	  	}
	});
  }

  @Override
  public Widget asWidget() {
    return userAccountMenu;
  }
  
  /**
   * Every goTo method follows the same order: push the token, set the other five links inactive
   * and its own active, then replace the content panel's children with its single panel.
   */
  private void goToMyPersonalInfo(){
	History.newItem("myPersonalInfo");
	myFileDownloads.setActive(false);
	myDataDownloads.setActive(false);
	myLocationSearches.setActive(false);
	dataProviderManagement.setActive(false);
	dataRegistration.setActive(false);
	myPersonalInfo.setActive(true);
	content.clear();
	// Hidden on each visit so that a message left from an earlier visit to the form is not shown
	// again.
	userInfoEdit.getInformationLabel().setVisible(false);
	content.add(userInfoEdit.asWidget());		
  }
  
  private void goToMyFileDownloads(){
	History.newItem("myDatasetFileDownloads");
	myPersonalInfo.setActive(false);
	myDataDownloads.setActive(false);
	myLocationSearches.setActive(false);
	dataProviderManagement.setActive(false);
	dataRegistration.setActive(false);
	myFileDownloads.setActive(true);
	content.clear();
	content.add(userRequestsItem.asWidget());
  }
  
  private void goToMyDataDownloads(){
	History.newItem("myDataValueDownloads");
	myPersonalInfo.setActive(false);
	myFileDownloads.setActive(false);
	myLocationSearches.setActive(false);
	dataProviderManagement.setActive(false);
	dataRegistration.setActive(false);
	myDataDownloads.setActive(true);
	content.clear();
	content.add(userDataRequestsItem.asWidget());	  
  }
  
  private void goToMyLocationSearches(){
	History.newItem("myLocationSearches");
	myPersonalInfo.setActive(false);
	myFileDownloads.setActive(false);
	myDataDownloads.setActive(false);
	dataProviderManagement.setActive(false);
	dataRegistration.setActive(false);
	myLocationSearches.setActive(true);
	content.clear();
	content.add(locationSearchesItem.asWidget());	  
  }
  
  /**
   * Reached only through navigate's userIsDataProvider check or the handler attached for data
   * providers; dataProvidersItem is null for other users.
   */
  private void goToRegisterDataSource(){
	History.newItem("registerDataProvider");
	myPersonalInfo.setActive(false);
	myFileDownloads.setActive(false);
	myDataDownloads.setActive(false);
	myLocationSearches.setActive(false);
	dataRegistration.setActive(false);
	dataProviderManagement.setActive(true);
	content.clear();
	content.add(dataProvidersItem.asWidget());
  }
  
  private void goToManageDataSource(){
	History.newItem("manageDataSource");
	myPersonalInfo.setActive(false);
	myFileDownloads.setActive(false);
	myDataDownloads.setActive(false);
	myLocationSearches.setActive(false);
	dataProviderManagement.setActive(false);
	dataRegistration.setActive(true);
	content.clear();
	// Unlike the other panels, which are added as built, this one is refreshed on every visit
	// before it is shown.
	dataRegistrationItem.refreshDataRegistrationItem();
	content.add(dataRegistrationItem.asWidget());
  }
  
  /**
   * Accepts the exact tokens pushed by the goTo methods; matching is case-sensitive, so
   * "MyPersonalInfo" redirects. A null token would throw on equals.
   */
  private void navigate(String token){
	  if(token.equals("myPersonalInfo")){
		  goToMyPersonalInfo();
	  }
	  else if(token.equals("myDatasetFileDownloads")){
		  goToMyFileDownloads();
	  }
	  else if(token.equals("myDataValueDownloads")){
		  goToMyDataDownloads();
	  }
	  else if(token.equals("myLocationSearches")){
		  goToMyLocationSearches();
	  }
	  else if(token.equals("registerDataProvider") && userIsDataProvider){
		  goToRegisterDataSource();
	  }
	  else if(token.equals("manageDataSource") && userIsDataProvider){
		  goToManageDataSource();
	  }
	  else{
		// Builds the absolute URL from the host page base; Window.Location.replace loads it
		// without leaving the current page in the browser's back history.
		String url = GWT.getHostPageBaseURL() + "index.html";
	    Window.Location.replace(url);
	  }
  }
  
  /**
   * Each handler only calls its goTo method, so a click and a history change lead to the same
   * state.
   */
  private void addHandlersToMap(){
	  handlersMap.put("myPersonalInfo", new ClickHandler() {
		  @Override
		  public void onClick(ClickEvent event) {
			  goToMyPersonalInfo();		
		  }
	  		
	  });
	  
	  handlersMap.put("myDatasetFileDownloads", new ClickHandler() {
		 @Override
		 public void onClick(ClickEvent event) {
			 goToMyFileDownloads();			
		 }		
	  });
	  
	  handlersMap.put("myDataValueDownloads", new ClickHandler() {
		 @Override
		 public void onClick(ClickEvent event) {
			 goToMyDataDownloads();
		 }		
	  });
	  
	  handlersMap.put("myLocationSearches", new ClickHandler() {
		 @Override
		 public void onClick(ClickEvent event) {
			 goToMyLocationSearches();
		 }		
	  });
	  
	  handlersMap.put("registerDataProvider", new ClickHandler() {
		 @Override
		 public void onClick(ClickEvent event) {
			 goToRegisterDataSource(); 
		 }		
	  });
	  
	  handlersMap.put("manageDataSource", new ClickHandler() {
		 @Override
		 public void onClick(ClickEvent event) {
			 goToManageDataSource();
		 }		
	  });
  }
  
  /**
   * Returns the field itself, so callers see and can change the same map the links use.
   */
  public Map<String,ClickHandler> getHandlers(){
	  return handlersMap;
  }

}
