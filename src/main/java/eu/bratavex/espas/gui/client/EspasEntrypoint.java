/*
 * Bootstraps every portal page that extends this class. It installs a global error logger, shows a
 * cookie notice until the visitor accepts it, and puts a register/login widget in the userInfo
 * slot. It then asks the support-content service for the shared InitLoad data. Only after that
 * call returns, successfully or not, does loadContent run: it restores a signed-in user from the
 * currentUser cookie when one is present, then calls the subclass's onLoad and builds the main
 * menu. When onLoad runs, initLoad has therefore been set, and User.currentUser too if a stored
 * user was found.
 */
package eu.bratavex.espas.gui.client;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.shared.InitLoad;
import eu.bratavex.espas.gui.shared.ModelDocumentation;
import eu.bratavex.espas.gui.shared.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract EntryPoint class for handling cookies and user authentication and initializing the
 * ESPAS menu.
 * 
 * To use, just override the onLoad method.
 * You can also override the getOverrideMenuHandlers method and plug in your implementations for the menu items you
 * want.
 */
public abstract class EspasEntrypoint implements EntryPoint {

	/**
	 * userAccessService is used only when a currentUser cookie exists.
	 */
	private UserServiceAsync userAccessService = GWT.create(UserService.class);
	private SupportContentServiceAsync supportContentService = GWT.create(SupportContentService.class);
	/**
	 * Public and static, so any client class can read it after startup. It stays null if the
	 * support-content call failed, so readers must handle null.
	 */
	public static InitLoad initLoad = null;
	
	public abstract void onLoad();
	
	/**
	 * The default returns no overrides. The map goes to MainMenu.setOverrideHandlers, so a
	 * subclass returns menu-item keys mapped to its own click handlers.
	 */
	protected Map<String, ClickHandler> getOverrideMenuHandlers(){
		return new HashMap<String,ClickHandler>();
	}

	/**
	 * Final, so subclasses cannot skip the startup sequence; they hook in through onLoad instead.
	 */
	public final void onModuleLoad() {

		GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
			Logger logger = Logger.getLogger("UncaughtException");

			@Override
			public void onUncaughtException(Throwable e) {
				logger.log(Level.SEVERE, "Exception: ", e);
			}
		});
		
		// Whether the cookie exists decides if the notice is shown, not its value. The cookie
		// expires after 30 days, after which the notice appears again.
		String agreedToCookies = Cookies.getCookie("agreedToCookies");
		if(agreedToCookies == null){
			loadCookieInfo(); 
		}
		
		ModelDocumentation.loadDocumentationMap();
		
		// Shows the logged-out widget at once; loadContent later replaces it if a stored user is
		// found.
		RegisterLoginElement registerLoginElement = new RegisterLoginElement();	
		RootPanel.get("userInfo").clear();
		RootPanel.get("userInfo").add(registerLoginElement.asWidget());
		registerLoginElement.addRegisterLoginHandler();
		
		// Both outcomes call loadContent, so a failing support-content service never blocks the
		// page; it only leaves initLoad null.
		supportContentService.getSupportContent(new AsyncCallback<InitLoad>() {

			@Override
			public void onFailure(Throwable caught) {
				initLoad = null;
				loadContent();
			}

			@Override
			public void onSuccess(InitLoad result) {
				initLoad = result;
				loadContent();
			}

		});

	}

	private void loadCookieInfo() {
		FlowPanel cookieInfoPanel = new FlowPanel();
		HTML cookieInfo = new HTML();
		cookieInfo.setHTML("<div class=\"cookiesInfoTitle\">ESPAS uses cookies</div><div>Cookies are small text files held on your computer, which allow us to give you the best browsing experience possible. You can choose to block cookies but parts of our site won't function optimally without them. By using the ESPAS portal you accept our use of cookies.</div>");
		cookieInfo.addStyleName("inlineBlock");
		cookieInfo.addStyleName("cookieInfo");
		Button agreeButton = new Button();
		agreeButton.setText("OK");
		agreeButton.addStyleName("agreeToCookiesButton");
		agreeButton.setType(ButtonType.PRIMARY);
		agreeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				//set 30 day expiration
				Date expireDate = new Date();
				// addDaysToDate changes expireDate in place, so the cookie set next expires 30
				// days after the click.
				CalendarUtil.addDaysToDate(expireDate,30);
				Cookies.setCookie("agreedToCookies","true", expireDate);
				RootPanel.get("cookieInfoContainer").getElement().getStyle().setDisplay(Style.Display.NONE);
			}
		});
		cookieInfoPanel.add(cookieInfo);
		cookieInfoPanel.add(agreeButton);
		RootPanel.get("cookieInfoContainer").add(cookieInfoPanel);
		// The container is made visible here and hidden again by the OK handler; the panel itself
		// is never removed.
		RootPanel.get("cookieInfoContainer").getElement().getStyle().setDisplay(Style.Display.BLOCK);
	}

	private void loadContent() {
		String encryptedEmail = Cookies.getCookie("currentUser");
		if(encryptedEmail != null){
			// The decrypted cookie value is sent as the user id.
			userAccessService.getUserById(Crypto.decrypt(encryptedEmail),new AsyncCallback<User>() {
				// An unknown or failing user is treated as a sign-out: the cookie and current user
				// are cleared, the login widget is restored and the browser goes to index.html.
				// Neither onLoad nor the menu is built on this path.
				public void onFailure(Throwable t) {
					Cookies.removeCookie("currentUser");
					User.currentUser = null;
					RootPanel.get("userInfo").clear();
					RegisterLoginElement registerLoginElement = new RegisterLoginElement();
					RootPanel.get("userInfo").add(registerLoginElement.asWidget());
					registerLoginElement.addRegisterLoginHandler();
					String url = GWT.getHostPageBaseURL() + "index.html";
					Window.Location.replace(url);
				}
				public void onSuccess(User user) {
					User.currentUser = user;
					UserInfoElement userInfoElement = new UserInfoElement(User.currentUser.getName());
					RootPanel.get("userInfo").clear();
					RootPanel.get("userInfo").add(userInfoElement.asWidget());
					userInfoElement.addSignOutLinkHandler();
					// onLoad runs before the menu is added, so a subclass's onLoad cannot rely on
					// the menu widget being attached yet.
					onLoad();
					// This is the same menu sequence as the anonymous branch below; keep the two
					// in step when changing either.
					MainMenu.setOverrideHandlers(getOverrideMenuHandlers());
					MainMenu.getInstance().addHandlers();	
					RootPanel.get("menu").add(MainMenu.getInstance().asWidget());
					MainMenu.getInstance().update();
				}
			});
		}else{
			// No stored user: the page starts anonymously, keeping the login widget added in
			// onModuleLoad.
			onLoad();
			MainMenu.setOverrideHandlers(getOverrideMenuHandlers());
			MainMenu.getInstance().addHandlers();	
			RootPanel.get("menu").add(MainMenu.getInstance().asWidget());
			MainMenu.getInstance().update();
		}
	}
}
