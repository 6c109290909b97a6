/*
 * Drives the account page of the web client. onLoad lays out a content panel inside the
 * "registerLoginForm" root element, fetches the shared StoreData from the server and copies it
 * into the public static lists. It then either attaches the signed-in user's account menu or, for
 * an anonymous visitor, routes by the URL's history token. navigate maps the tokens login,
 * register, activate and reset to methods that clear the content panel and show the matching form,
 * and sends any other token to index.html. The handlers share the content panel, the single
 * errorLabel alert and the static User.currentUser; activation and password reset also read
 * query-string parameters and call the user service.
 */
package eu.bratavex.espas.gui.client.user;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.ProgressBar;
import com.github.gwtbootstrap.client.ui.base.ProgressBarBase;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.client.Crypto;
import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.client.EspasEntrypoint;
import eu.bratavex.espas.gui.client.MainMenu;
import eu.bratavex.espas.gui.client.RegisterLoginElement;
import eu.bratavex.espas.gui.client.UserInfoElement;
import eu.bratavex.espas.gui.client.UserService;
import eu.bratavex.espas.gui.client.UserServiceAsync;
import eu.bratavex.espas.gui.client.user.management.ForgotPassword;
import eu.bratavex.espas.gui.client.user.management.NewPassword;
import eu.bratavex.espas.gui.client.user.management.UserLoginForm;
import eu.bratavex.espas.gui.client.user.management.UserRegistrationForm;
import eu.bratavex.espas.gui.client.user.management.WelcomeRegisterUser;
import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.StoreData;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * UserEntrypoint takes the responsibility of handling user requests (login, register, ...).
 * 
 * The responsibility of loading the persisted data in the store is given, as well.
 */
public class UserEntrypoint extends EspasEntrypoint implements EntryPoint {
    /**
     * Async proxy for the store-data request that onLoad makes once; a successful result is passed
     * to loadListStores.
     */
    private DataAccessServiceAsync dataAccessService = GWT.create(DataAccessService.class);
    /**
     * User-service proxy used by passwordReset to look up the user named in the reset token;
     * activateUser uses the second proxy, userAccessService, which is created from the same
     * interface.
     */
    private UserServiceAsync userService = GWT.create(UserService.class);

    /**
     * Static store read through the class: adminUsers is replaced wholesale by loadListStores,
     * while the lists it loops over start empty and are filled only by that method, which onLoad
     * calls only when getStoreData succeeds, so after a failed load they stay empty.
     */
    public static List<User> adminUsers = new ArrayList<User>();
    public static List<String> namespaces = new ArrayList<String>();
    public static List<Organization> organizations = new ArrayList<Organization>();
    public static List<Vocabulary> platformTypes = new ArrayList<Vocabulary>();
    public static List<Vocabulary> statuses = new ArrayList<Vocabulary>();
    public static List<Operation> operations = new ArrayList<Operation>();
    public static List<Platform> platforms = new ArrayList<Platform>();
    public static List<Project> projects = new ArrayList<Project>();
    public static List<Vocabulary> licences = new ArrayList<Vocabulary>();
    public static List<Vocabulary> instrumentTypes = new ArrayList<Vocabulary>();
    public static List<Vocabulary> computationTypes = new ArrayList<Vocabulary>();

    public static List<Instrument> instruments = new ArrayList<Instrument>();
    public static List<Computation> computations = new ArrayList<Computation>();
    public static List<Acquisition> acquisitions = new ArrayList<Acquisition>();

    public static List<Vocabulary> procedures = new ArrayList<Vocabulary>();
    public static List<Vocabulary> featureOfInterests = new ArrayList<Vocabulary>();
    public static List<Vocabulary> observedProperties = new ArrayList<Vocabulary>();
    public static List<Vocabulary> resultAccumulations = new ArrayList<Vocabulary>();
    public static List<Vocabulary> relatedObservationRoles = new ArrayList<Vocabulary>();
    public static List<Vocabulary> resultDataFormats = new ArrayList<Vocabulary>();
    public static List<Vocabulary> serviceFunctions = new ArrayList<Vocabulary>();

    public static List<Vocabulary> components = new ArrayList<Vocabulary>();
    public static List<Vocabulary> projections = new ArrayList<Vocabulary>();
    public static List<Vocabulary> compressedRepresentations = new ArrayList<Vocabulary>();
    public static List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
    public static List<Vocabulary> crses = new ArrayList<Vocabulary>();
    public static List<Vocabulary> dimensionalityInstances = new ArrayList<Vocabulary>();
    public static List<Vocabulary> dimensionalityTimelines = new ArrayList<Vocabulary>();
    public static List<Vocabulary> units = new ArrayList<Vocabulary>();
    public static List<Vocabulary> usedProcessCapabilities = new ArrayList<Vocabulary>();


    public static List<Party> parties = new ArrayList<Party>();
    public static List<Vocabulary> partyRoles = new ArrayList<Vocabulary>();
    public static List<ObservationCollection> observationCollections = new ArrayList<ObservationCollection>();

    /**
     * Parses the expiry stamp held in the third "::" part of a stored reset token; a stamp in any
     * other layout makes parse throw instead of returning a date.
     */
    private DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Second proxy to the same user service; only activateUser calls through it.
     */
    private UserServiceAsync userAccessService = GWT.create(UserService.class);
    /**
     * One alert reused for every error message on the page; each failure path sets its text, makes
     * it visible and adds it again, because the navigation methods clear content before they run.
     */
    private Alert errorLabel = new Alert();
    /**
     * Row layout: content is added first, and the account menu, when there is a signed-in user, is
     * added after it, so it sits beside the content.
     */
    private HorizontalPanel hp = new HorizontalPanel();
    private FlowPanel content = new FlowPanel();
    /**
     * Stays null for an anonymous visitor, because onLoad builds it only when User.currentUser is
     * set; the login, register, activate and reset paths test for null before removing it from hp.
     */
    private UserAccountMenu userAccountMenu;

    Logger logger = Logger.getLogger("UserEntrypoint");
    @Override
    protected Map<String, ClickHandler> getOverrideMenuHandlers() {
    	if (userAccountMenu != null) {
    		return userAccountMenu.getHandlers();
    	} else {
    		return new HashMap<String, ClickHandler>();
    	}
    	
    }
    /**
     * Builds the account page and loads the store data.
     */
    @Override
    public void onLoad() {
        // Marks the account entry of the shared main menu as active before any content is built.
        MainMenu.getInstance().setMyAccountActive();
        content.addStyleName("subMenuItemContents");
        hp.add(content);
        
        // Clears the target element first so that hp becomes its only child.
        RootPanel.get("registerLoginForm").clear();
        RootPanel.get("registerLoginForm").add(hp);
        
        // The alert is attached hidden from the start; the failure paths later show it with a
        // message.
        content.add(errorLabel);
        errorLabel.addStyleName("errorLabel");
        errorLabel.setType(AlertType.ERROR);
        errorLabel.setVisible(false);
        errorLabel.setClose(false); // removes close button
        
     // Create a bootstrap progress bar
        ProgressBar progressBar = new ProgressBar();
        progressBar.addStyleName("progressBar");
        progressBar.setText("Preparing content...");
        progressBar.setPercent(80);
        progressBar.setColor(ProgressBarBase.Color.DEFAULT);
        progressBar.setType(ProgressBarBase.Style.ANIMATED);
        progressBar.setActive(true);
        
        // The menu object exists from here on, but it is attached to hp only once the store
        // request returns, whichever way that request ends.
        if (User.currentUser != null) {
        			userAccountMenu = new UserAccountMenu(content); //Create the menu before loading the stores
        }else{
        			content.add(progressBar);
        }
        
        // Both callbacks attach the menu or route by history token in the same way; success first
        // copies the store data, and failure afterwards shows the error alert.
        dataAccessService.getStoreData(new AsyncCallback<StoreData>() {
            public void onFailure(Throwable caught) {
                if (User.currentUser != null) {
                    hp.add(userAccountMenu);
                } else if (User.currentUser == null) {
                    //anonymous user tries to access myAccount.html directly
                    String hash = Window.Location.getHash();
                    // For an anonymous visitor the current token picks the first screen:
                    // myAccount.html#register calls registerUser, while an empty token matches
                    // none of the four names and sends the browser to index.html. The handler
                    // added next repeats this routing on every later token change.
                    if (hash != null) {
                        navigate(History.getToken());
                        //add a history handler
                        History.addValueChangeHandler(new ValueChangeHandler<String>() {
                            public void onValueChange(ValueChangeEvent<String> event) {
                                String historyToken = event.getValue();
                                navigate(historyToken);
                            }
                        });
                    }
                }
                // Shown after navigation, which clears the content panel.
                errorLabel.setText("Loading data failed");
                errorLabel.setVisible(true);
                // Inserted at index 0 so that the message sits above whatever form navigate has
                // just placed in content.
                content.insert(errorLabel, 0);
            }

            @Override
            public void onSuccess(StoreData storeData) {
                // Fills the static lists before the menu is attached or any form is routed to, so
                // screens built after this point see the loaded data.
                loadListStores(storeData);
                if (User.currentUser != null) {
                    hp.add(userAccountMenu);
                } else if (User.currentUser == null) {
                    //anonymous user tries to access myAccount.html directly
                    String hash = Window.Location.getHash();
                    if (hash != null) {
                        navigate(History.getToken());
                        //add a history handler
                        History.addValueChangeHandler(new ValueChangeHandler<String>() {
                            public void onValueChange(ValueChangeEvent<String> event) {
                                String historyToken = event.getValue();
                                navigate(historyToken);
                            }
                        });
                    }
                }
            }
        });
    }

    private void navigate(String historyToken) {
        // Exact, case-sensitive comparison on the token, so the token must be non-null; anything
        // that matches none of the four names falls through to the redirect.
        if (historyToken.equals("login")) {
            // Passing true makes loginUser push the login token itself.
            loginUser(true);
        } else if (historyToken.equals("register")) {
            registerUser();
        } else if (historyToken.equals("activate")) {
            activateUser();
        } else if (historyToken.equals("reset")) {
            passwordReset();
        } else {
            // manually type something right after myAccount in the URL e.g. myAccount.html#produceddata
            // then redirect to home page
            String url = GWT.getHostPageBaseURL() + "index.html";
            // replace swaps out the current history entry, so Back does not return to the unknown
            // token.
            Window.Location.replace(url);
        }
    }

    private void logoutUser() {
        // Sign-out is local to the client: the cookie and the static currentUser are dropped, and
        // the userInfo element is rebuilt with a register/login element; no server call is made
        // here.
        Cookies.removeCookie("currentUser");
        User.currentUser = null; 

        RootPanel.get("userInfo").clear();
        RegisterLoginElement registerLoginElement = new RegisterLoginElement();
        RootPanel.get("userInfo").add(registerLoginElement.asWidget());
        registerLoginElement.addRegisterLoginHandler();
    }

    /**
     * Requires User.currentUser to be set, since its name labels the new user-info element; it
     * pushes the myPersonalInfo token, swaps the userInfo element for the signed-in view with a
     * sign-out link and refreshes the main menu.
     */
    private void userLoggedIn() {
        History.newItem("myPersonalInfo");
        UserInfoElement userInfoElement = new UserInfoElement(User.currentUser.getName());
        RootPanel.get("userInfo").clear();
        RootPanel.get("userInfo").add(userInfoElement.asWidget());
        userInfoElement.addSignOutLinkHandler();
        
        MainMenu.getInstance().update();
    }

    /**
     * The flag lets a caller skip pushing the login token; navigate passes true. Any signed-in
     * user is logged out first, and the account menu and all content are removed, so that only the
     * login form remains.
     */
    private void loginUser(boolean addTokenToHistory) {
        if (addTokenToHistory) {
            History.newItem("login");
        }
        
        if (User.currentUser != null) {
            logoutUser();
        }
        
        if (userAccountMenu != null) {
        		hp.remove(userAccountMenu);
        }
        content.clear();
        
        UserLoginForm userLoginForm = new UserLoginForm("Already an ESPAS user?", true, new UserLoginForm.LoginListener() {
            @Override
            public void loginSucceeded(User user) {
                // A full page replacement to index.html reloads the client after login instead of
                // updating this page in place.
                String url = GWT.getHostPageBaseURL() + "index.html";
                Window.Location.replace(url);
            }
        });
        UserLoginForm.ForgotPasswordListener forgotPasswordListener = new UserLoginForm.ForgotPasswordListener() {
            @Override
            public void forgotPasswordSelected() {
            		// The forgot-password form, built with an empty string argument, replaces the
            		// login form inside the same content panel.
            		ForgotPassword resetPassword = new ForgotPassword("");           
            		
                content.clear();
                content.add(resetPassword.asWidget());
            }
        };
        userLoginForm.setForgotPasswordListener(forgotPasswordListener);
       
        content.add(userLoginForm.asWidget());
    }

    /**
     * Always pushes the register token, then clears the signed-in user, the account menu and
     * content the same way loginUser does before it shows the registration form.
     */
    private void registerUser() {
        History.newItem("register");

        if (User.currentUser != null) {
            logoutUser();
        }
        
        if (userAccountMenu != null) {
        		hp.remove(userAccountMenu);
        }
        content.clear();
        
        UserRegistrationForm userRegistrationForm = new UserRegistrationForm("", false);
        UserRegistrationForm.RegisterListener registerListener = new UserRegistrationForm.RegisterListener() {
            @Override
            public void registerSucceeded(User user) {
            		// On success the form is replaced by a welcome panel that shows the new user's
            		// name; this listener does not set User.currentUser.
            		WelcomeRegisterUser welcomeRegisterUser = new WelcomeRegisterUser(user.getName());            		
                content.clear();
                content.add(welcomeRegisterUser.asWidget());
            }
        };
        userRegistrationForm.setRegisterListener(registerListener);
        
        content.add(userRegistrationForm.asWidget());
    }

    /**
     * Public handler for the activate token. It expects both email and activationId as
     * query-string parameters, not in the hash, as in
     * myAccount.html?email=...&activationId=...#activate. If either is missing, it shows an
     * invalid-URL error without calling the server.
     */
    public void activateUser() {
        History.newItem("activate");
        
        if (User.currentUser != null) {
            logoutUser();
        }
        
        if (userAccountMenu != null) {
        		hp.remove(userAccountMenu);
        }
        content.clear();
        
        String email = Window.Location.getParameter("email");
        String activationId = Window.Location.getParameter("activationId");

        if (email != null && activationId != null) {
            User user = new User();
            user.setEmail(email);
            user.setActivationId(activationId);
            
            // The server receives a User that carries only the email and the activation id.
            userAccessService.activateUser(user, new AsyncCallback<User>() {
                public void onFailure(Throwable t) {
                    errorLabel.setText("Activation failed");
                    errorLabel.setVisible(true);
                    content.add(errorLabel);
                }

                @Override
                public void onSuccess(User user) {
                    // A successful activation signs the user in: currentUser is set, the encrypted
                    // email goes into the currentUser cookie, and then the page reloads on the
                    // personal-info view.
                    User.currentUser = user;
                    
                 	// Set the currentUser cookie to expire after 1 day
                    Date expireDate = new Date();
            			// addDaysToDate changes expireDate in place, giving the current time plus
            			// one day.
            			CalendarUtil.addDaysToDate(expireDate, 1);
            			Cookies.setCookie("currentUser", Crypto.encrypt(user.getEmail()), expireDate);
     
                    Window.Location.replace(GWT.getHostPageBaseURL() + "myAccount.html#myPersonalInfo");
                }
            });
        } else {
            errorLabel.setText("Activation failed: Invalid URL");
            errorLabel.setVisible(true);
            content.add(errorLabel);
        }
    }
    /**
     * Unlike the other three handlers, this one does not log out a signed-in user. The resetToken
     * query parameter must decrypt to exactly three parts separated by "::": the first is the user
     * id sent to the server, and the third is an expiry stamp in dtf's layout. Each malformed step
     * ends in the same invalid-URL message.
     */
    private void passwordReset() {
        History.newItem("reset");
        
        if (userAccountMenu != null) {
    			hp.remove(userAccountMenu);
        }
        content.clear();
        
        String resetTokenEncrypted = Window.Location.getParameter("resetToken");
        
        if (resetTokenEncrypted != null) {
            
        		String resetToken = Crypto.decrypt(resetTokenEncrypted);
            // A null result from decrypt is treated as an invalid URL.
            if (resetToken != null) {
                
                String[] tokenParts = resetToken.split("::");
                
                if (tokenParts != null) {
                    
                    // Example: "a::b::c" gives three parts and proceeds; "a::b" gives two and
                    // fails, and so does "a::b::", because split drops trailing empty strings.
                    if (tokenParts.length != 3) {
                        errorLabel.setText("Reset password failed: Invalid URL");
                        errorLabel.setVisible(true);
                        content.add(errorLabel);
                        
                    } else {
                        
                        // Looks up the user by the first token part only; the whole decrypted
                        // token is checked against the stored one in onSuccess.
                        userService.getUserById(tokenParts[0], new AsyncCallback<User>() {
                            public void onFailure(Throwable t) {
                            		if (t instanceof UserAccessException) {
                            			UserAccessException uae = (UserAccessException) t;
                            			// An INCORRECT_CAPTCHA error code from the lookup is shown
                            			// as an invalid URL; any other error code or exception
                            			// type gets the generic lookup message.
                            			if (uae.getErrorCode().equals(UserAccessException.ErrorCode.INCORRECT_CAPTCHA)) {
                            				errorLabel.setText("Reset password failed: Invalid URL");
                            				errorLabel.setVisible(true);
                            				content.add(errorLabel);
                            			} else {
                            				errorLabel.setText("Reset password failed: Something went wrong getting the requested user.");
                            				errorLabel.setVisible(true);
                            				content.add(errorLabel);
                            			}
                            		} else {
                            			errorLabel.setText("Reset password failed: Something went wrong getting the requested user.");
                            			errorLabel.setVisible(true);
                            			content.add(errorLabel);
                            		}
                                
                            }

                            @Override
                            public void onSuccess(User user) {
                                
                                // The decrypted token must equal the user's stored reset token
                                // exactly, so a link whose token differs from the stored one in
                                // any character is rejected.
                                if (!resetToken.equals(user.getResetToken())) {
                                    errorLabel.setText("Reset password failed: Invalid URL");
                                    errorLabel.setVisible(true);
                                    content.add(errorLabel);
                                    
                                 } else {
                                	 	// Verify that the reset token has not expired
                                     // The reset token has an expiration date stored on index 2 of the dbTokenParts array
                                     String[] dbTokenParts = user.getResetToken().split("::");
                                     // The two tokens are equal at this point, so the stamp read
                                     // from the stored copy is the one that the link carried.
                                     Date expireDate = dtf.parse(dbTokenParts[2]);
                                   
                                     Date thisDate = new Date();
                                     		                                     
                                     // A stamp equal to the current instant is still accepted;
                                     // only a stamp strictly earlier than now counts as expired.
                                     if (expireDate.before(thisDate)) {
                                         errorLabel.setText("Reset password failed: Expired URL");
                                         errorLabel.setVisible(true);
                                         content.add(errorLabel);
                                     } else {
                                     			                                     
                                     		// The new-password form is given the fetched user;
                                     		// after a successful update the page reloads on the
                                     		// personal-info view.
                                     		NewPassword newPassword = new NewPassword(user);
                                     		NewPassword.PasswordUpdatedListener passwordUpdatedListener = new NewPassword.PasswordUpdatedListener() {
                                          @Override
                                          public void passwordUpdated() {
                                              String url = GWT.getHostPageBaseURL() + "myAccount.html#myPersonalInfo";
                                              Window.Location.replace(url);
                                          }
                                     		};
                                     		newPassword.setPasswordUpdatedListener(passwordUpdatedListener);
                                     		
                                     		content.add(newPassword.asWidget());
                                     }
                                 }
                            }
                        });
                    }
                } else {
                    errorLabel.setText("Reset password failed: Invalid URL");
                    errorLabel.setVisible(true);
                    content.add(errorLabel);
                }
            } else {
                errorLabel.setText("Reset password failed: Invalid URL");
                errorLabel.setVisible(true);
                content.add(errorLabel);
            }
        } else {
            errorLabel.setText("Reset password failed: Invalid URL");
            errorLabel.setVisible(true);
            content.add(errorLabel);
        }

    }


    /**
     * Copies the lists from the server's StoreData into the static store. adminUsers takes the
     * returned list by reference, while each list looped over here is appended to, so a second
     * call in the same page would duplicate their entries. Some names differ between source and
     * target: the SRS list feeds crses, roles feed partyRoles, and process capabilities feed
     * usedProcessCapabilities.
     */
    public void loadListStores(StoreData storeData) {
        adminUsers = storeData.getAdminUsers();
        for (Organization o : storeData.getOrganizations()) {
            organizations.add(o);
        }
        for (Vocabulary observedProperty : storeData.getObservedProperties()) {
            observedProperties.add(observedProperty);
        }

        for (Vocabulary dimensionalityInstance : storeData.getDimensionalityInstances()) {
            dimensionalityInstances.add(dimensionalityInstance);
        }

        for (Vocabulary dimensionalityTimeline : storeData.getDimensionalityTimelines()) {
            dimensionalityTimelines.add(dimensionalityTimeline);
        }

        for (Vocabulary unit : storeData.getUnits()) {
            units.add(unit);
        }
        for (Vocabulary computationType : storeData.getComputationTypes()) {
            computationTypes.add(computationType);
        }
        for (Vocabulary srs : storeData.getSrsList()) {
            crses.add(srs);
        }
        for (Vocabulary instrumentType : storeData.getInstrumentTypes()) {
            instrumentTypes.add(instrumentType);
        }
        for (Instrument instrumentGroup : storeData.getInstruments()) {
            instruments.add(instrumentGroup);
        }
        for (Vocabulary status : storeData.getStatuses()) {
            statuses.add(status);
        }
        for (Platform platform : storeData.getPlatforms()) {
            platforms.add(platform);
        }
        for (Vocabulary platformType : storeData.getPlatformTypes()) {
            platformTypes.add(platformType);
        }
        for (Party party : storeData.getParties()) {
            parties.add(party);
        }
        for (Vocabulary role : storeData.getRoles()) {
            partyRoles.add(role);
        }
        for (Operation operation : storeData.getOperations()) {
            operations.add(operation);
        }
        for (Project project : storeData.getProjects()) {
            projects.add(project);
        }

        for (ObservationCollection observationCollection : storeData.getObservationCollections()) {
            observationCollections.add(observationCollection);
        }

        for (Computation computation : storeData.getComputations()) {
            computations.add(computation);
        }

        for (Acquisition acquisition : storeData.getAcquisitions()) {
            acquisitions.add(acquisition);
        }

        for (Vocabulary procedure : storeData.getProcedures()) {
            procedures.add(procedure);
        }
        for (Vocabulary featureOfInterest : storeData.getFeaturesOfInterest()) {
            featureOfInterests.add(featureOfInterest);
        }
        for (Vocabulary resultAccumulation : storeData.getResultAccumulations()) {
            resultAccumulations.add(resultAccumulation);
        }
        for (Vocabulary relatedObservationRole : storeData.getRelatedObservationRoles()) {
            relatedObservationRoles.add(relatedObservationRole);
        }
        for (Vocabulary serviceFunction : storeData.getServiceFunctions()) {
            serviceFunctions.add(serviceFunction);
        }

        for (Vocabulary resultDataFormat : storeData.getResultDataFormats()) {
            resultDataFormats.add(resultDataFormat);
        }

        for (Vocabulary usedProcessCapability : storeData.getProcessCapabilities()) {
            usedProcessCapabilities.add(usedProcessCapability);
        }

        // The licence, projection, component, compressed-representation and qualifier vocabularies
        // are copied last; the order of these loops has no effect, since each one writes to its
        // own list.
        for (Vocabulary licence : storeData.getLicences()) {
            licences.add(licence);
        }
        for (Vocabulary projection : storeData.getProjections()) {
            projections.add(projection);
        }
        for (Vocabulary component : storeData.getComponents()) {
            components.add(component);
        }
        for (Vocabulary compressedRepresentation : storeData.getCompressedRepresentations()) {
            compressedRepresentations.add(compressedRepresentation);
        }
        for (Vocabulary qualifier : storeData.getQualifiers()) {
            qualifiers.add(qualifier);
        }
    }
}
