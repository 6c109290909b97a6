/*
 * Builds a login panel that checks the e-mail and password fields, sends them to the user service
 * over GWT RPC, and reports the outcome. The e-mail and password inputs are not created here; they
 * wrap elements the host page already contains. A successful call stores the user in
 * User.currentUser, sets a one-day "currentUser" cookie and calls the login listener. Each failure
 * clears the loading overlay and shows a message chosen by the exception's error code. The
 * forgot-password listener is read only when its link is clicked, so it can be set after
 * construction.
 */
package eu.bratavex.espas.gui.client.user.management;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.PasswordTextBox;
import com.github.gwtbootstrap.client.ui.SubmitButton;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.client.Crypto;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.UserService;
import eu.bratavex.espas.gui.client.UserServiceAsync;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.util.Date;

/**
 * Represents a user login form
 * 
 */
public class UserLoginForm implements IsWidget {

    /**
     * Login success listener.
     */
    public interface LoginListener {

        public void loginSucceeded(User user);

    }

    public interface ForgotPasswordListener {

        public void forgotPasswordSelected();

    }

    /**
     * Root widget returned by asWidget; holds the message label, the error alert, the form, the
     * optional forgot-password link and, during a call, the loading overlay.
     */
    private FlowPanel userLoginFormPanel;

    /**
     * Starts hidden and is shown by validation or service failures; each failure replaces its
     * text, and this class never hides it again.
     */
    private Alert errorLabel;
    private Label label;

    private Form userLoginForm;

    private TextBox email;
    private PasswordTextBox password;

    private SubmitButton login;
    private Button forgotYourPassword;

    private UserServiceAsync userAccessService;

    /**
     * Null until setForgotPasswordListener is called; while null, clicking the link does nothing.
     */
    private ForgotPasswordListener forgotPasswordListener;

    /**
     * The message fills the top label, showForgotYourPassword decides whether the link is added,
     * and loginListener may be null.
     */
    public UserLoginForm(final String message, final boolean showForgotYourPassword, final LoginListener loginListener) {

        this.userLoginFormPanel = new FlowPanel();
        this.errorLabel = new Alert();
        this.label = new Label();
        this.userLoginForm = new Form();
        this.login = new SubmitButton("Login");
        this.forgotYourPassword = new Button("Forgot your password?");
        this.userAccessService = (UserServiceAsync) GWT.create(UserService.class);

        this.label.setText(message);
        this.label.addStyleName("registerLoginPageLabel");
        this.userLoginFormPanel.add(this.label);

        this.errorLabel.setType(AlertType.ERROR);
        this.errorLabel.setVisible(false);
        this.errorLabel.setClose(false);
        this.userLoginFormPanel.add(this.errorLabel);

        this.userLoginForm.setType(FormType.HORIZONTAL);
        this.userLoginForm.addStyleName("userRegistrationLoginForm");

        this.userLoginFormPanel.add(userLoginForm);

        // The host page must already contain elements with the ids "creds_username" and
        // "creds_password" when this form is built.
        email = TextBox.wrap(DOM.getElementById("creds_username"));
        email.setAlternateSize(AlternateSize.XLARGE);
        userLoginForm.add(new FormFieldSet("ESPAS Account (E-mail Address *)", email));

        password = PasswordTextBox.wrap(DOM.getElementById("creds_password"));
        password.setAlternateSize(AlternateSize.XLARGE);
        userLoginForm.add(new FormFieldSet("Password (*)", password));

        login.setType(ButtonType.PRIMARY);
        userLoginForm.add(new FormFieldSet(null, login));


        login.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                // Values are trimmed before the check, so an input of three spaces counts as empty
                // and no request is sent.
                if (email.getValue().trim().isEmpty() || password.getValue().trim().isEmpty()) {
                    errorLabel.setText("Login failed - Both email and password fields are required.");
                    errorLabel.setVisible(true);
                    return;
                }

                userLoginFormPanel.addStyleName("loading");
                // Kept in a final local so the failure callback can remove this exact overlay
                // widget.
                final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
                userLoginFormPanel.add(loadingWheel);
                // The trimmed values are sent, and the trimmed e-mail is used again for the cookie
                // below.
                userAccessService.getUserById(email.getValue().trim(), password.getValue().trim(), new AsyncCallback<User>() {

                    @Override
                    public void onSuccess(final User user) {
                        // Set before the listener runs, so code reached from loginSucceeded can
                        // already read the current user.
                        User.currentUser = user;

                        final Date expireDate = new Date();
                        // addDaysToDate changes expireDate in place: a login at 10:00 gives a
                        // cookie that expires at 10:00 the next day.
                        CalendarUtil.addDaysToDate(expireDate, 1);
                        // The cookie value is the trimmed e-mail passed through Crypto.encrypt,
                        // not the plain address.
                        Cookies.setCookie("currentUser", Crypto.encrypt(email.getValue().trim()), expireDate);
                        if (loginListener != null) {
                            loginListener.loginSucceeded(user);
                        }
                    }

                    public void onFailure(final Throwable t) {
                        // The overlay is removed before the message is chosen, so the form can be
                        // used again on every failure path.
                        userLoginFormPanel.removeStyleName("loading");
                        userLoginFormPanel.remove(loadingWheel);
                        if (t instanceof UserAccessException) {
                            final UserAccessException uae = (UserAccessException) t;
                            // Invalid password and invalid username share one message, so the user
                            // is not told which of the two was wrong.
                            if (uae.getErrorCode().equals(UserAccessException.ErrorCode.INVALID_PASSWORD) || uae.getErrorCode().equals(UserAccessException.ErrorCode.INVALID_USERNAME)) {
                                errorLabel.setText("Login failed - Invalid username or password.");
                                errorLabel.setVisible(true);
                            } else if (uae.getErrorCode().equals(UserAccessException.ErrorCode.NOT_ACTIVATED)) {
                                errorLabel.setText("Login failed - Your account has not yet been activated. An e-mail has been sent to you with instructions on how to activate it.");
                                errorLabel.setVisible(true);
                            } else {
                                errorLabel.setText("Login failed - Something went wrong, please try again.");
                                errorLabel.setVisible(true);                                
                            }
                        } else {
                            errorLabel.setText("Login failed - Something went wrong, please try again.");
                            errorLabel.setVisible(true);
                        }
                    }
                });
            }
        });

        // When false, the button is still created but is never styled, wired or added to the
        // panel.
        if (showForgotYourPassword) {
            this.forgotYourPassword.addStyleName("forgotPassword");
            this.forgotYourPassword.setType(ButtonType.LINK);
            this.forgotYourPassword.addClickHandler(new ClickHandler() {

                
                public void onClick(final ClickEvent event) {
                    if (forgotPasswordListener != null) {
                        forgotPasswordListener.forgotPasswordSelected();
                    }
                }
            });
            userLoginFormPanel.add(forgotYourPassword);                       
        }
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.IsWidget#asWidget()
     */
    @Override
    public Widget asWidget() {
        return userLoginFormPanel;
    }

    /**
     * Can be called before or after the link exists, since the click handler looks up this field
     * at click time.
     */
    public void setForgotPasswordListener(final ForgotPasswordListener forgotPasswordListener) {
        this.forgotPasswordListener = forgotPasswordListener;
    }

}
