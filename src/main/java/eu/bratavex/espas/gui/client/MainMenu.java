/*
 * Builds the site-wide top navigation bar and hands out one shared instance of it. Two static
 * maps, keyed by the same string ids, hold each entry's target URL and its default click handler.
 * The constructor reads the URL map to give every link its href and label, and places the links in
 * pills or dropdowns; addHandlers later looks up a handler per id and attaches it.
 * setOverrideHandlers replaces map entries, and it only reaches the links if it runs before
 * addHandlers. update shows or hides account entries based on User.currentUser, and the
 * set...Active methods move the "activeMenuItem" style between top-level entries.
 */
package eu.bratavex.espas.gui.client;

import com.github.gwtbootstrap.client.ui.Dropdown;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.NavPills;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window.Location;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The main menu of the application displayed at the top of every page. The menu is contained in a {@link NavPills}. Each tab is implemented as a {@link NavLink} element.
 *
 */
public class MainMenu implements IsWidget{

	/**
	 * The instance of the {@link MainMenu}.
	 */
	private static MainMenu instance = null;
		
	/**
	 * The NavPills containing the menu.
	 */
	private final NavPills mainMenu = new NavPills();
		
	/**
	 * Menu item.
	 */
	private NavLink home = new NavLink();
	
	/**
	 * Menu item.
	 */
	private NavLink dataSearch = new NavLink();
	
	/**
	 * Menu item.
	 */
	private Dropdown dataOverview = new Dropdown();
		/**
		 * Entries of the BROWSE dropdown. The constructor adds them to dataOverview, so the
		 * active-item styling never touches them, because that styling only works on top-level
		 * entries.
		 */
		private NavLink browseMetadata = new NavLink();
		private NavLink browseOntology = new NavLink();
		private final NavLink browseSupportingVocabularies = new NavLink();
	
	/**
	 * Menu item.
	 */
	private NavLink dataPolicies = new NavLink();

	/**
	 * Menu item.
	 */
	private Dropdown valueAddedServices = new Dropdown();
		/**
		 * Entries of the VALUE ADDED SERVICES dropdown, wired to the "tecPlotter" and
		 * "idlPlottingTool" keys.
		 */
		private NavLink tecPlotter = new NavLink();
		private NavLink idlPlottingTool = new NavLink();

	/**
	 * Menu item.
	 */
	private Dropdown support = new Dropdown();
		/**
		 * Entries of the SUPPORT dropdown; usersManual is wired to the key "userManual", not to
		 * its own field name.
		 */
		private NavLink aboutESPAS = new NavLink();
		private NavLink dataModelOverview = new NavLink();
		private NavLink ontologyOverview = new NavLink();
		private NavLink glossary = new NavLink();
		private NavLink faq = new NavLink();
		private NavLink usersManual = new NavLink();
		private NavLink forDataProviders = new NavLink();
		private NavLink dataProvidersStatus = new NavLink();
		private NavLink contactUs = new NavLink();
	
	/**
	 * Menu item.
	 */
	private Dropdown myAccount = new Dropdown();
		/**
		 * Entries of the MY ACCOUNT dropdown; update hides the last two unless the current user
		 * has the "dataprovider" role.
		 */
		private NavLink myPersonalInfo = new NavLink();
		private NavLink myFileDownloads = new NavLink();
		private	NavLink myDataDownloads = new NavLink();
		private	NavLink myLocationSearches = new NavLink();
		private NavLink dataProviderManagement = new NavLink();
		private NavLink dataRegistration = new NavLink();
		
	/**
	 * Map containing the URLs of all menu items.
	 */
	private static Map<String,String> urls = new HashMap<String, String>();
	static {
		// HOME
		urls.put("home", GWT.getHostPageBaseURL() + "index.html");
		
		// SEARCH
		urls.put("search", GWT.getHostPageBaseURL() + "search.html#search");
		
		// BROWSE
		urls.put("metadata", GWT.getHostPageBaseURL() + "browse.html#metadata");
		// The BROWSE targets all load browse.html and differ only in the fragment after "#".
		urls.put("ontology", GWT.getHostPageBaseURL() + "browse.html#ontology");
		urls.put("supportingVocabularies", GWT.getHostPageBaseURL() + "browse.html#supportingVocabularies");
		
		// DATA POLICIES
		urls.put("dataPolicies", GWT.getHostPageBaseURL() + "dataPolicies.html");

		// VALUE ADDED SERVICES
		urls.put("tecPlotter", GWT.getHostPageBaseURL() + "valueAddedServices.html#tecPlotter");
		urls.put("idlPlottingTool", GWT.getHostPageBaseURL() + "valueAddedServices.html#idlPlottingTool");

		// SUPPORT
		urls.put("aboutESPAS", GWT.getHostPageBaseURL() + "userSupport.html#aboutESPAS");
		urls.put("dataModelOverview", GWT.getHostPageBaseURL() + "userSupport.html#dataModelOverview");
		urls.put("ontologyOverview", GWT.getHostPageBaseURL() + "userSupport.html#ontologyOverview");
		urls.put("glossary", GWT.getHostPageBaseURL() + "userSupport.html#glossary");
		urls.put("faq", GWT.getHostPageBaseURL() + "userSupport.html#faq");
		urls.put("userManual", GWT.getHostPageBaseURL() + "userSupport.html#userManual");
		urls.put("forDataProviders", GWT.getHostPageBaseURL() + "userSupport.html#forDataProviders");
		urls.put("dataProvidersStatus", GWT.getHostPageBaseURL() + "userSupport.html#dataProvidersStatus");
		urls.put("contactUs", GWT.getHostPageBaseURL() + "userSupport.html#contactUs");
		
		// MY ACCOUNT
		urls.put("myPersonalInfo", GWT.getHostPageBaseURL() + "myAccount.html#myPersonalInfo");
		// These keys differ from the field names myFileDownloads and myDataDownloads. The URL map,
		// the constructor and addHandlers all look up by key, so a renamed key must be renamed in
		// all three places and in the handler map.
		urls.put("myDatasetFileDownloads", GWT.getHostPageBaseURL() + "myAccount.html#myDatasetFileDownloads");
		urls.put("myDataValueDownloads", GWT.getHostPageBaseURL() + "myAccount.html#myDataValueDownloads");
		urls.put("myLocationSearches", GWT.getHostPageBaseURL() + "myAccount.html#myLocationSearches");
		// registerDataProvider belongs to the field dataProviderManagement, and manageDataSource
		// belongs to dataRegistration.
		urls.put("registerDataProvider", GWT.getHostPageBaseURL() + "myAccount.html#registerDataProvider");
		urls.put("manageDataSource", GWT.getHostPageBaseURL() + "myAccount.html#manageDataSource");
	}
	
	/**
	 * Map containing the click handlers for all menu items.
	 */
	private static Map<String,ClickHandler> menuHandlers = new HashMap<String, ClickHandler>();
	static {

		// HOME
		menuHandlers.put("home", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				// Location.replace swaps the current history entry instead of adding one, so Back
				// skips the page being left; every default handler navigates this way.
				Location.replace(urls.get("home"));
			}
		});
		
		// SEARCH
		menuHandlers.put("search", new ClickHandler(){
			public void onClick(final ClickEvent clickEvent) {
				// When the browser already shows exactly this URL, replacing it with itself would
				// be a same-document fragment navigation that does not load the page again, so
				// reload is used to restart the search page. The test is an exact string match on
				// the full href; for example, the same page with a query string appended takes the
				// replace branch.
				if(Location.getHref().equals(GWT.getHostPageBaseURL() + "search.html#search")){
					Location.reload();
				}else{
					Location.replace(urls.get("search"));
				}
			}
		});
		
		// BROWSE
		menuHandlers.put("metadata", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("metadata"));
			}
		});
		menuHandlers.put("ontology", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("ontology"));
			}
		});
		menuHandlers.put("supportingVocabularies", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("supportingVocabularies"));
			}
		});

		// DATA POLICIES
		menuHandlers.put("dataPolicies", new ClickHandler(){
			public void onClick(final ClickEvent clickEvent) {
				Location.replace(urls.get("dataPolicies"));
			}
		});

		// VALUE ADDED SERVICES
		menuHandlers.put("tecPlotter", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("tecPlotter"));
			}
		});
		menuHandlers.put("idlPlottingTool", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("idlPlottingTool"));
			}
		});

		// SUPPORT
		menuHandlers.put("aboutESPAS", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("aboutESPAS"));
			}
		});
		menuHandlers.put("dataModelOverview", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("dataModelOverview"));
			}
		});
		menuHandlers.put("ontologyOverview", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("ontologyOverview"));
			}
		});
		menuHandlers.put("glossary", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("glossary"));
			}
		});
		menuHandlers.put("faq", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("faq"));
			}
		});
		menuHandlers.put("userManual", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("userManual"));
			}
		});
		menuHandlers.put("forDataProviders", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("forDataProviders"));
			}
		});
		menuHandlers.put("dataProvidersStatus", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("dataProvidersStatus"));
			}
		});
		menuHandlers.put("contactUs", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("contactUs"));
			}
		});
		
		// MY ACCOUNT
		menuHandlers.put("myPersonalInfo", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("myPersonalInfo"));
			}
		});
		menuHandlers.put("myDatasetFileDownloads", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("myDatasetFileDownloads"));
			}
		});
		menuHandlers.put("myDataValueDownloads", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("myDataValueDownloads"));
			}
		});
		menuHandlers.put("myLocationSearches", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("myLocationSearches"));
			}
		});
		menuHandlers.put("registerDataProvider", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("registerDataProvider"));
			}
		});
		menuHandlers.put("manageDataSource", new ClickHandler(){
			public void onClick(final ClickEvent event) {
				Location.replace(urls.get("manageDataSource"));
			}
		});
	}
	
	/**
	 * Constructor.
	 */
	private MainMenu(){
		
		// HOME 
		home.setText("HOME");
		// The href lets the link navigate even before addHandlers has attached a click handler.
		home.setHref(urls.get("home"));
		// Items appear in the order they are added, HOME first and MY ACCOUNT last.
		mainMenu.add(home);
		
		// SEARCH 
		dataSearch.setText("SEARCH");
		dataSearch.setHref(urls.get("search"));
		mainMenu.add(dataSearch);
		
		// BROWSE
		dataOverview.setText("BROWSE");
			// Each dropdown is filled with its entries before the dropdown itself is added to
			// mainMenu.
			browseMetadata.setHref(urls.get("metadata"));
			browseMetadata.setText("ESPAS Metadata");
			dataOverview.add(browseMetadata);
			
			browseOntology.setHref(urls.get("ontology"));
			browseOntology.setText("ESPAS Space Physics Ontology");
			dataOverview.add(browseOntology);
			
			browseSupportingVocabularies.setHref(urls.get("supportingVocabularies"));
			browseSupportingVocabularies.setText("ESPAS Supporting Vocabularies");
			dataOverview.add(browseSupportingVocabularies);
			
		mainMenu.add(dataOverview);
		
		// DATA POLICIES
		dataPolicies.setText("ESPAS POLICIES");
		dataPolicies.setHref(urls.get("dataPolicies"));
		mainMenu.add(dataPolicies);
		
		// VALUE ADDED SERVICES
		valueAddedServices.setText("VALUE ADDED SERVICES");
			tecPlotter.setHref(urls.get("tecPlotter"));
			tecPlotter.setText("TEC Time Series Plotter");
			valueAddedServices.add(tecPlotter);
			
			idlPlottingTool.setHref(urls.get("idlPlottingTool"));
			idlPlottingTool.setText("Plotting tool for OGC SWE data files");
			valueAddedServices.add(idlPlottingTool);
		
		mainMenu.add(valueAddedServices);
				
		// SUPPORT
		support.setText("SUPPORT");
			aboutESPAS.setHref(urls.get("aboutESPAS"));
			aboutESPAS.setText("About ESPAS");
			support.add(aboutESPAS);
			
			dataModelOverview.setHref(urls.get("dataModelOverview"));
			dataModelOverview.setText("ESPAS Data Model");
			support.add(dataModelOverview);
			
			ontologyOverview.setHref(urls.get("ontologyOverview"));
			ontologyOverview.setText("ESPAS Space Physics Ontology");
			support.add(ontologyOverview);
			
			glossary.setHref(urls.get("glossary"));
			glossary.setText("Glossary");
			support.add(glossary);
			
			faq.setHref(urls.get("faq"));
			faq.setText("FAQ");
			support.add(faq);
			
			// Uses the key "userManual"; the field is named usersManual.
			usersManual.setHref(urls.get("userManual"));
			usersManual.setText("ESPAS User's Manual");
			support.add(usersManual);

			forDataProviders.setHref(urls.get("forDataProviders"));
			forDataProviders.setText("For Data Providers");
			support.add(forDataProviders);

			dataProvidersStatus.setHref(urls.get("dataProvidersStatus"));
			dataProvidersStatus.setText("Data Providers' Status");
			support.add(dataProvidersStatus);

			contactUs.setHref(urls.get("contactUs"));
			contactUs.setText("Contact Us");
			support.add(contactUs);
		
		mainMenu.add(support);
		
		// MY ACCOUNT
		myAccount.setText("MY ACCOUNT");
			myPersonalInfo.setHref(urls.get("myPersonalInfo"));
			myPersonalInfo.setText("My Personal Info");
			myAccount.add(myPersonalInfo);
			
			myFileDownloads.setHref(urls.get("myDatasetFileDownloads"));
			myFileDownloads.setText("My Dataset File Downloads");
			myAccount.add(myFileDownloads);
			
			myDataDownloads.setHref(urls.get("myDataValueDownloads"));
			myDataDownloads.setText("My Data Values Downloads");
			myAccount.add(myDataDownloads);
			
			myLocationSearches.setHref(urls.get("myLocationSearches"));
			myLocationSearches.setText("My Location Searches");
			myAccount.add(myLocationSearches);
			
			// The labels do not follow the field names: dataProviderManagement shows "Register
			// Data Provider" and dataRegistration shows "Manage Data Source".
			dataProviderManagement.setText("Register Data Provider");
			dataProviderManagement.setHref(urls.get("registerDataProvider"));
			myAccount.add(dataProviderManagement);
			
			dataRegistration.setText("Manage Data Source");
			dataRegistration.setHref(urls.get("manageDataSource"));
			myAccount.add(dataRegistration);

		mainMenu.add(myAccount);
	}
	
	/**
	 * Static access
	 * @return The MainMenu object
	 */
	public static final MainMenu getInstance(){
		// Builds the menu on the first call and returns that same object afterwards. GWT client
		// code runs on the single browser thread, so no two calls can interleave this check.
		if (instance == null){
			instance = new MainMenu();
		}
		return instance;
	}
	
	/**
	 *{@inheritDoc}
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
	 */
	@Override
	public Widget asWidget() {
		// Always returns the same NavPills. A GWT widget has only one parent, so adding it to a
		// second panel moves it out of the first.
		return mainMenu;
	}
	
	/**
	 * Update the available items for the user.
	 */
	public void update () {
		
		// With a logged-in user, the MY ACCOUNT dropdown is shown, and the two provider entries
		// are shown only if some role equals "dataprovider" exactly, case included. For example,
		// roles ["user", "dataprovider"] show them, while ["DataProvider"] does not. Without a
		// user, the whole dropdown is hidden and the two entries keep whatever visibility they
		// had.
		if(User.currentUser != null){
			myAccount.setVisible(true);
	
			// Hiding them first means a previous user's provider entries do not stay visible after
			// update runs for a user without the role.
			dataProviderManagement.setVisible(false);
			dataRegistration.setVisible(false);
			for (String role : User.currentUser.getRoles()) {
				if (role.equals("dataprovider")) {
					dataProviderManagement.setVisible(true);
					dataRegistration.setVisible(true);
					// The first matching role ends the method; later roles are not checked.
					return;
				}
			}
			
		}else{
			myAccount.setVisible(false);
		}
	}
	
	/**
	 * Set all menu items inactive.
	 */
	private void setAllInactive(){
		// Only top-level entries are cleared; dropdown entries never receive this style from this
		// class.
		home.removeStyleName("activeMenuItem");
		dataSearch.removeStyleName("activeMenuItem");
		dataOverview.removeStyleName("activeMenuItem");
		dataPolicies.removeStyleName("activeMenuItem");
		valueAddedServices.removeStyleName("activeMenuItem");
		support.removeStyleName("activeMenuItem");
		myAccount.removeStyleName("activeMenuItem");
	}
	
	/**
	 * Set the home menu active.
	 */
	public void setHomeActive(){
		// Each setter clears all top-level entries first, so after any of them exactly one entry
		// carries "activeMenuItem".
		setAllInactive();
		home.addStyleName("activeMenuItem");
	}
	
	/**
	 * Set the browse menu active.
	 */
	public void setDataOverviewActive(){
		setAllInactive();
		dataOverview.addStyleName("activeMenuItem");
	}
	
	/**
	 * Set the search menu active.
	 */
	public void setDataSearchActive(){
		setAllInactive();
		dataSearch.addStyleName("activeMenuItem");
	}
	
	/**
	 * Set the data policies menu active
	 */
	public void setDataPoliciesActive(){
		setAllInactive();
		dataPolicies.addStyleName("activeMenuItem");
	}

	/**
	 * Set the value added services menu active
	 */
	public void setValueAddedServicesActive(){	
		setAllInactive();
		valueAddedServices.addStyleName("activeMenuItem");
	}
	
	/**
	 * Set the support menu active.
	 */
	public void setSupportActive(){
		setAllInactive();
		support.addStyleName("activeMenuItem");
	}
	
	/**
	 * Set the my account menu active.
	 */
	public void setMyAccountActive(){
		setAllInactive();
		myAccount.addStyleName("activeMenuItem");
	}
	
	/**
	 * Set new override handlers for all menu items.
	 * @param overrideMenuHandlers
	 */
	public static void setOverrideHandlers(final Map<String,ClickHandler> overrideMenuHandlers){
		// putAll overwrites the defaults that share a key and leaves the others as they are; for
		// example, a map holding only "home" changes the HOME action alone. A misspelt key just
		// adds an unused entry. The map is static and is read by addHandlers, so this must run
		// before addHandlers to have any effect on the links.
		menuHandlers.putAll(overrideMenuHandlers);
	}
	
	/**
	 * Add the click handlers to all menu items.
	 */
	public void addHandlers(){
		// HOME
		home.addClickHandler(menuHandlers.get("home"));
		
		// SEARCH
		dataSearch.addClickHandler(menuHandlers.get("search"));
		
		// BROWSE
		browseMetadata.addClickHandler(menuHandlers.get("metadata"));
		// Each call adds one more handler per link, and handlers attached by earlier calls stay in
		// place, so after a second call every click runs both.
		browseOntology.addClickHandler(menuHandlers.get("ontology"));
		browseSupportingVocabularies.addClickHandler(menuHandlers.get("supportingVocabularies"));
		
		// DATA POLICIES
		dataPolicies.addClickHandler(menuHandlers.get("dataPolicies"));
		
		// VALUE ADDED SERVICES
		tecPlotter.addClickHandler(menuHandlers.get("tecPlotter"));
		idlPlottingTool.addClickHandler(menuHandlers.get("idlPlottingTool"));
		
		// SUPPORT
		aboutESPAS.addClickHandler(menuHandlers.get("aboutESPAS"));
		dataModelOverview.addClickHandler(menuHandlers.get("dataModelOverview"));
		ontologyOverview.addClickHandler(menuHandlers.get("ontologyOverview"));
		glossary.addClickHandler(menuHandlers.get("glossary"));
		faq.addClickHandler(menuHandlers.get("faq"));
		// usersManual takes the "userManual" handler.
		usersManual.addClickHandler(menuHandlers.get("userManual"));
		forDataProviders.addClickHandler(menuHandlers.get("forDataProviders"));
		dataProvidersStatus.addClickHandler(menuHandlers.get("dataProvidersStatus"));
		contactUs.addClickHandler(menuHandlers.get("contactUs"));
		
		// MY ACCOUNT
		myPersonalInfo.addClickHandler(menuHandlers.get("myPersonalInfo"));
		// Field and key names differ here: myFileDownloads uses "myDatasetFileDownloads", and
		// myDataDownloads uses "myDataValueDownloads".
		myFileDownloads.addClickHandler(menuHandlers.get("myDatasetFileDownloads"));
		myDataDownloads.addClickHandler(menuHandlers.get("myDataValueDownloads"));
		myLocationSearches.addClickHandler(menuHandlers.get("myLocationSearches"));
		// dataProviderManagement uses "registerDataProvider" and dataRegistration uses
		// "manageDataSource", which matches their labels.
		dataProviderManagement.addClickHandler(menuHandlers.get("registerDataProvider"));
		dataRegistration.addClickHandler(menuHandlers.get("manageDataSource"));
	}
}
