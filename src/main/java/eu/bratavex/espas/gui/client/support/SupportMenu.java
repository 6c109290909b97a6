/*
 * Builds the support section's side menu and swaps the matching page into a content panel that the
 * caller supplies. Each of the nine links gets a click handler from a map keyed by history token.
 * That handler calls a goTo method, which pushes the token, makes its own link the only active
 * one, clears the panel and adds the page widget. navigate maps a token to the same goTo methods;
 * it runs once at construction and again on each browser history change, so clicks, Back/Forward
 * and bookmarks all take one path. Page widgets are created once and reused.
 */
package eu.bratavex.espas.gui.client.support;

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

import eu.bratavex.espas.gui.client.support.aboutespas.AboutESPASItem;
import eu.bratavex.espas.gui.client.support.contactus.ContactUsItem;
import eu.bratavex.espas.gui.client.support.datamodeloverview.DataModelOverviewItem;
import eu.bratavex.espas.gui.client.support.dataproviderstatus.DataProviderStatusItem;
import eu.bratavex.espas.gui.client.support.faq.FAQItem;
import eu.bratavex.espas.gui.client.support.fordataproviders.ForDataProvidersItem;
import eu.bratavex.espas.gui.client.support.glossary.GlossaryItem;
import eu.bratavex.espas.gui.client.support.ontologyoverview.OntologyOverviewItem;
import eu.bratavex.espas.gui.client.support.usersmanual.UsersManualItem;

import java.util.HashMap;
import java.util.Map;

public class SupportMenu implements IsWidget {
	
	/**
	 * This is the widget returned by asWidget; the constructor adds a header and the nine links to
	 * it in display order.
	 */
	private NavList supportMenu = new NavList();
	
	private final NavLink aboutESPAS = new NavLink();
	private final NavLink dataModelOverview = new NavLink();
	private final NavLink ontologyOverview = new NavLink();
	private final NavLink glossary = new NavLink();
	private final NavLink faq = new NavLink();
	private final NavLink usersManual = new NavLink();
	private final NavLink forDataProviders = new NavLink();
	private final NavLink dataProvidersStatus = new NavLink();
	private final NavLink contactUs = new NavLink();
	
	/**
	 * Page widgets are built once per menu and re-added on each visit, so any state they hold
	 * survives between visits unless reload is called, as goToFAQ and goToDataProvidersStatus do.
	 */
	private AboutESPASItem aboutESPASItem = new AboutESPASItem();
	private DataModelOverviewItem dataModelOverviewItem = new DataModelOverviewItem();
	private OntologyOverviewItem ontologyOverviewItem = new OntologyOverviewItem();
	private GlossaryItem glossaryItem = new GlossaryItem();
	private FAQItem faqItem = new FAQItem();
	private UsersManualItem usersManualItem = new UsersManualItem();
	private ForDataProvidersItem forDataProvidersItem = new ForDataProvidersItem();
	private DataProviderStatusItem dataProviderStatusItem = new DataProviderStatusItem();
	/**
	 * Unlike the other pages, this one is created in the constructor after the links are wired
	 * rather than at its declaration.
	 */
	private ContactUsItem contactUsItem; 
	
	private Alert errorLabel = new Alert();
 	
	/**
	 * The caller owns this panel and also places it in its own layout; each goTo method empties it
	 * before adding one page, so it holds at most one page at a time.
	 */
	private FlowPanel content;
	
	/**
	 * Maps a history token to its click handler; the goTo methods push the same strings and
	 * navigate matches them, so changing a key means changing it in all three places.
	 */
	private Map<String, ClickHandler> handlersMap = new HashMap<String, ClickHandler>();

	public SupportMenu(FlowPanel content){
		
		// This must run before the links are wired below, otherwise every handlersMap.get returns
		// null and no link receives its handler.
		addHandlersToMap();
		
		this.content = content;
		
		// Add a label which can be used to inform the user of error events
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		supportMenu.addStyleName("subMenu");

		NavHeader supportHeader = new NavHeader();
		supportHeader.setText("In this section");

		aboutESPAS.setText("About ESPAS");
		aboutESPAS.addClickHandler(handlersMap.get("aboutESPAS"));
		
		dataModelOverview.setText("ESPAS Data Model");
		dataModelOverview.addClickHandler(handlersMap.get("dataModelOverview"));
		
		ontologyOverview.setText("ESPAS Space Physics Ontology");
		ontologyOverview.addClickHandler(handlersMap.get("ontologyOverview"));
		
		glossary.setText("Glossary");
		glossary.addClickHandler(handlersMap.get("glossary"));
		
		faq.setText("FAQ");
		faq.addClickHandler(handlersMap.get("faq"));
		
		usersManual.setText("ESPAS User's Manual");
		// The key here is userManual, without the s, which matches the token used by
		// goToUsersManual and navigate.
		usersManual.addClickHandler(handlersMap.get("userManual"));
		
		forDataProviders.setText("For Data Providers");
		forDataProviders.addClickHandler(handlersMap.get("forDataProviders"));
		
		dataProvidersStatus.setText("Data Providers' Status");
		dataProvidersStatus.addClickHandler(handlersMap.get("dataProvidersStatus"));
		
		contactUs.setText("Contact Us");
		contactUs.addClickHandler(handlersMap.get("contactUs"));
		
		contactUsItem = new ContactUsItem();
		
		supportMenu.add(supportHeader);
		supportMenu.add(aboutESPAS);
		supportMenu.add(dataModelOverview);
		supportMenu.add(ontologyOverview);
		supportMenu.add(glossary);
		supportMenu.add(faq);
		supportMenu.add(usersManual);
		supportMenu.add(forDataProviders);
		supportMenu.add(dataProvidersStatus);
		supportMenu.add(contactUs);


		// Shows the page for the token present at construction, e.g. a bookmarked #glossary; with
		// no token, the empty string matches nothing and navigate leaves for index.html.
		navigate(History.getToken());

		// Later token changes, from Back/Forward or from History.newItem inside a goTo method,
		// pass through navigate again; History.newItem fires only when the token differs, so the
		// re-entered goTo pushing the same token does not loop.
		History.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(
					ValueChangeEvent<String> event) {
				String historyToken = event.getValue();
				navigate(historyToken);
			}
		});
		
	}


	@Override
	public Widget asWidget() {
		return supportMenu;
	}
	
	/**
	 * Every goTo method follows the same steps: push its token, deactivate the other eight links,
	 * activate its own, then replace the panel content; adding a tenth page means adding a
	 * deactivate line to each of them.
	 */
	private void goToAboutESPAS(){
		History.newItem("aboutESPAS");
		dataModelOverview.setActive(false);
		ontologyOverview.setActive(false);
		glossary.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		aboutESPAS.setActive(true);
		
		content.clear();
		content.add(aboutESPASItem.asWidget());
	}
	
	private void goToDataModelOverview(){
		History.newItem("dataModelOverview");
		aboutESPAS.setActive(false);		
		ontologyOverview.setActive(false);
		glossary.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		dataModelOverview.setActive(true);
		
		content.clear();
		content.add(dataModelOverviewItem.asWidget());
	}
	
	
	private void goToOntologylOverview(){
		History.newItem("ontologyOverview");
		aboutESPAS.setActive(false);
		dataModelOverview.setActive(false);
		glossary.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		ontologyOverview.setActive(true);
		
		content.clear();
		content.add(ontologyOverviewItem.asWidget());
	}
	
	private void goToGlossary(){
		History.newItem("glossary");
		aboutESPAS.setActive(false);	
		dataModelOverview.setActive(false);	
		ontologyOverview.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		glossary.setActive(true);
		
		content.clear();
		content.add(glossaryItem.asWidget());
	}
	
	private void goToFAQ(){
		History.newItem("faq");
		aboutESPAS.setActive(false);
		glossary.setActive(false);	
		dataModelOverview.setActive(false);
		ontologyOverview.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		faq.setActive(true);
		
		content.clear();
		// Unlike most pages, this item is reloaded on every visit before its widget is re-added.
		faqItem.reload();
		content.add(faqItem.asWidget());
	}
	
	private void goToUsersManual(){
		History.newItem("userManual");
		aboutESPAS.setActive(false);
		glossary.setActive(false);	
		dataModelOverview.setActive(false);
		ontologyOverview.setActive(false);
		faq.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		usersManual.setActive(true);
		
		content.clear();
		content.add(usersManualItem.asWidget());
	}	
	
	private void goToForDataProviders(){
		History.newItem("forDataProviders");
		aboutESPAS.setActive(false);
		glossary.setActive(false);	
		dataModelOverview.setActive(false);
		ontologyOverview.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		dataProvidersStatus.setActive(false);
		contactUs.setActive(false);
		
		forDataProviders.setActive(true);
		
		content.clear();
		content.add(forDataProvidersItem.asWidget());
	}
	
	private void goToDataProvidersStatus(){
		History.newItem("dataProvidersStatus");
		aboutESPAS.setActive(false);
		glossary.setActive(false);	
		dataModelOverview.setActive(false);
		ontologyOverview.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		contactUs.setActive(false);
		
		dataProvidersStatus.setActive(true);
		
		content.clear();
		// Like the FAQ page, this item is reloaded on every visit before its widget is added back.
		dataProviderStatusItem.reload();
		content.add(dataProviderStatusItem.asWidget());
	}
	
	private void goToContactUs(){
		History.newItem("contactUs");
		aboutESPAS.setActive(false);
		glossary.setActive(false);	
		dataModelOverview.setActive(false);
		ontologyOverview.setActive(false);
		faq.setActive(false);
		usersManual.setActive(false);
		forDataProviders.setActive(false);
		dataProvidersStatus.setActive(false);
		
		contactUs.setActive(true);
		
		content.clear();
		content.add(contactUsItem.asWidget());
	}
	
	/**
	 * React to a change in the History token. This method handles changes caused by
	 * user interaction with the Browser, ie. using the Forward/Back buttons, or by
	 * clicking on a bookmark.
	 */
	private void navigate(final String token) {

		// Tokens are matched exactly and case-sensitively, so FAQ or usersManual fall through to
		// the redirect below.
		if (token.equals("aboutESPAS")) {
			goToAboutESPAS();
		} else if (token.equals("dataModelOverview")) {
			goToDataModelOverview();
		} else if (token.equals("ontologyOverview")) {
			goToOntologylOverview();
		} else if (token.equals("glossary")) {
			goToGlossary();	
		} else if (token.equals("faq")) {
			goToFAQ();	
		} else if (token.equals("userManual")) {
			goToUsersManual();	
		} else if (token.equals("forDataProviders")) {
			goToForDataProviders();	
		} else if (token.equals("dataProvidersStatus")) {
			goToDataProvidersStatus();		
		} else if (token.equals("contactUs")) {
			goToContactUs();		
		} else {
			// Any unrecognised token, the empty one included, leaves the support section; replace
			// overwrites the current browser history entry instead of adding one, so Back does not
			// return to the unknown token.
			String url = GWT.getHostPageBaseURL() + "index.html";
			Window.Location.replace(url);
		}

	}

	/**
	 * Registers one anonymous handler per page, each only delegating to its goTo method; the links
	 * receive these same instances, and getHandlers exposes them.
	 */
	private void addHandlersToMap(){
	
		handlersMap.put("aboutESPAS", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToAboutESPAS();	
			}
		});
		
		handlersMap.put("dataModelOverview", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToDataModelOverview();	
			}
		});
		
		handlersMap.put("ontologyOverview", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToOntologylOverview();	
			}
		});
		
		handlersMap.put("glossary", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToGlossary();	
			}
		});
		
		handlersMap.put("faq", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToFAQ();	
			}
		});
		
		handlersMap.put("userManual", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToUsersManual();	
			}
		});
		
		handlersMap.put("forDataProviders", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToForDataProviders();	
			}
		});
		
		handlersMap.put("dataProvidersStatus", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToDataProvidersStatus();	
			}
		});
		
		handlersMap.put("contactUs", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				goToContactUs();	
			}
		});
	
	}
	
	/**
	 * Returns the map itself, not a copy; SupportEntrypoint hands it to its base class as the
	 * menu's override handlers, so both sides share the same handler instances.
	 */
	public Map<String, ClickHandler> getHandlers(){
		return handlersMap;
	}
}
