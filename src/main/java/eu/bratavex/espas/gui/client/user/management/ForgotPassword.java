/*
 * Shows a form where a user enters an account e-mail address and asks the user service to start a
 * password reset for it. The submit click checks the address locally, wraps it in a User and sends
 * it over RPC while a loading overlay covers the panel. A failure shows one of three error texts
 * in the shared alert, and success replaces the whole panel content with an informational alert.
 * Editing the address box hides any error that is showing.
 */
package eu.bratavex.espas.gui.client.user.management;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.SubmitButton;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.UserService;
import eu.bratavex.espas.gui.client.UserServiceAsync;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;

public class ForgotPassword implements IsWidget {
	
	private FlowPanel forgotPasswordPanel = new FlowPanel();
	private Alert errorLabel =  new Alert();
	private Alert infoLabel =  new Alert();
	private Label label = new Label();
	private Form forgotPasswordForm = new Form();
	private TextBox email = new TextBox();
	private SubmitButton resetPassword = new SubmitButton("Submit");
	
	private UserServiceAsync userService = GWT.create(UserService.class);
	
	public ForgotPassword(String publicCaptchaKey) {
		// The info alert is set up here but is added to the panel only on success, after the panel
		// has been cleared.
		infoLabel.setType(AlertType.INFO);
		infoLabel.setClose(false);
		
		// Error alert text	
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		forgotPasswordPanel.add(errorLabel);
		
		label.setText("Please enter the email address for your account. A verification code will be sent to you. Once you have received the verification code, you will be able to choose a new password for your account.");
		label.addStyleName("registerLoginPageLabel");
		forgotPasswordPanel.add(label);
		
		forgotPasswordForm.setType(FormType.HORIZONTAL);
		forgotPasswordPanel.add(forgotPasswordForm);
		
		email.setAlternateSize(AlternateSize.XLARGE);
		email.setValueChangeHandler(new ValueChangeHandler() {			
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				errorLabel.setVisible(false);					
			}
		});
		forgotPasswordForm.add(new FormFieldSet("E-mail Address (*)", email));

		resetPassword.setType(ButtonType.PRIMARY);
		forgotPasswordForm.add(new FormFieldSet(null, resetPassword));
		resetPassword.addStyleName("resetPasswordButton");
		resetPassword.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// A null, empty or whitespace-only address such as "   " fails here and shows the
				// required-field error without contacting the server; a valid one is trimmed
				// before it is sent.
				if ((email.getValue() != null) && (!email.getValue().trim().equals(""))) {	
					forgotPasswordPanel.addStyleName("loading");
					// Declared final so the callbacks can remove this exact overlay instance.
					final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
					forgotPasswordPanel.add(loadingWheel);
					User user = new User();
					user.setEmail(email.getValue().trim());
					userService.resetPassword(user, "", "", new AsyncCallback<Void>() {
						
						@Override
						public void onFailure(Throwable t) {
							forgotPasswordPanel.removeStyleName("loading");
							forgotPasswordPanel.remove(loadingWheel);
							// Only UserAccessException carries an error code here; an incorrect
							// captcha and an invalid username get their own texts, and every other
							// code or exception type falls back to the generic retry message.
							if (t instanceof UserAccessException) {
								UserAccessException uae = (UserAccessException) t;															
								if (uae.getErrorCode().equals(UserAccessException.ErrorCode.INCORRECT_CAPTCHA)) {
									errorLabel.setText("Reset password failed: Invalid captcha");
									errorLabel.setVisible(true);
								} else if (uae.getErrorCode().equals(UserAccessException.ErrorCode.INVALID_USERNAME)) {
									errorLabel.setText("Reset password failed: Invalid e-mail address");
									errorLabel.setVisible(true);
								} else {
									errorLabel.setText("Reset password failed: Something went wrong with password reset request. Please, try again.");
									errorLabel.setVisible(true);
								}
							} else {
								errorLabel.setText("Reset password failed: Something went wrong with password reset request. Please, try again.");
								errorLabel.setVisible(true);
							}						
						}

						@Override
						public void onSuccess(Void result) {
							forgotPasswordPanel.removeStyleName("loading");
							forgotPasswordPanel.remove(loadingWheel);
							infoLabel.setText("Password reset request processed. An e-mail was sent to you with instructions on how to reset your password.");
							// Clearing removes the form, the error alert and the button, so no
							// second request can be sent from this widget; the info alert becomes
							// the panel's only child.
							forgotPasswordPanel.clear();
							forgotPasswordPanel.add(infoLabel);
						}						
					});
				} else {
					errorLabel.setText("Reset password failed: E-mail address is required");
					errorLabel.setVisible(true);
				}
			}
		});
	}
	
	@Override
	public Widget asWidget() {
		// The panel is everything the widget displays, so the clear-and-replace on success is what
		// the enclosing container shows afterwards.
		return forgotPasswordPanel;
	}

}
