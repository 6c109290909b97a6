/*
 * Renders a reset form with two masked password boxes for the given user and, when both agree,
 * stores the new password through the user service. The click handler checks in a fixed order:
 * both boxes non-blank first, then equality of the trimmed values, and only then the RPC call. On
 * success the user becomes User.currentUser and a currentUser cookie holding the encrypted e-mail
 * is set for one day, after which the optional listener is told. Any edit to either box hides the
 * shared error alert.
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
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import eu.bratavex.espas.gui.client.Crypto;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.PasswordTextBox;
import eu.bratavex.espas.gui.client.UserService;
import eu.bratavex.espas.gui.client.UserServiceAsync;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.shared.User;

import java.util.Date;

public class NewPassword implements IsWidget {
	
	private FlowPanel newPasswordPanel = new FlowPanel();
	private Alert errorLabel =  new Alert();
	private Label label = new Label();
	private Form newPasswordForm = new Form();
	private PasswordTextBox newPassword = new PasswordTextBox();
	private PasswordTextBox confirmNewPassword = new PasswordTextBox();
	private SubmitButton changePassword = new SubmitButton("Reset");
	
	private UserServiceAsync userService = GWT.create(UserService.class);
	
	private PasswordUpdatedListener passwordUpdatedListener;
	
	public NewPassword(final User user) {
		newPasswordPanel.addStyleName("newPasswordPanel");
		
		// Error alert text
		errorLabel.addStyleName("errorLabel");
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		newPasswordPanel.add(errorLabel);
		
		label.setText("Reset your password");
		label.addStyleName("registerLoginPageLabel");
		newPasswordPanel.add(label);
		
		newPasswordForm.setType(FormType.HORIZONTAL);
		newPasswordPanel.add(newPasswordForm);

		// password text box
		newPassword.setAlternateSize(AlternateSize.XLARGE);
		// Turning autocomplete off asks the browser not to suggest or fill stored values into this
		// box.
		newPassword.getElement().setAttribute("autocomplete", "off");
		newPassword.setValueChangeHandler(new ValueChangeHandler() {							
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				errorLabel.setVisible(false);								
			}
		});
		newPasswordForm.add(new FormFieldSet("New Password (*)", newPassword));
		
		// retype password text box
		confirmNewPassword.setAlternateSize(AlternateSize.XLARGE);
		confirmNewPassword.getElement().setAttribute("autocomplete", "off");
		confirmNewPassword.setValueChangeHandler(new ValueChangeHandler() {							
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				errorLabel.setVisible(false);								
			}
		});
		newPasswordForm.add(new FormFieldSet("Confirm New Password (*)", confirmNewPassword));
		
		changePassword.setType(ButtonType.PRIMARY);
		newPasswordForm.add(new FormFieldSet(null, changePassword));
		changePassword.addStyleName("resetPasswordButton");
		changePassword.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Nulls and whitespace-only values fail here, so a box holding only spaces counts
				// as empty and gets the both-required message.
				if ((newPassword.getValue() != null) && (!newPassword.getValue().trim().equals("")) && (confirmNewPassword.getValue() != null) && (!confirmNewPassword.getValue().trim().equals(""))) {
					// Both values are compared and sent trimmed, so " secret" and "secret " match
					// and the password sent is "secret".
					if (newPassword.getValue().trim().equals(confirmNewPassword.getValue().trim())) {		
						
						newPasswordPanel.addStyleName("loading");
						final HTML loadingWheel = new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
						newPasswordPanel.add(loadingWheel);
						
						// The account is identified by the e-mail of the User given to the
						// constructor, captured by this handler rather than read from any field.
						userService.updateUserPassword(user.getEmail(), newPassword.getValue().trim(), new AsyncCallback<Void>() {
							@Override
							public void onSuccess(Void result) {
								newPasswordPanel.removeStyleName("loading");
								newPasswordPanel.remove(loadingWheel);
								// Session state is set before the listener runs, so the listener
								// already sees this user as current.
								User.currentUser = user;
								Date expireDate = new Date();
								// addDaysToDate changes expireDate in place, moving it one day
								// past now; an update confirmed at 10:00 gets a cookie expiring at
								// 10:00 the next day.
								CalendarUtil.addDaysToDate(expireDate, 1);
								// The cookie holds Crypto.encrypt's output for the e-mail and is
								// written only after the server has confirmed the update.
								Cookies.setCookie("currentUser", Crypto.encrypt(user.getEmail()), expireDate);
								if (passwordUpdatedListener != null) {
									passwordUpdatedListener.passwordUpdated();
								}
							}
							@Override
							public void onFailure(Throwable caught) {
								newPasswordPanel.removeStyleName("loading");
								newPasswordPanel.remove(loadingWheel);								
								errorLabel.setText("Reset password failed: Failed to update the new password");
								errorLabel.setVisible(true);			
							}							
						});
					} else {
						errorLabel.setText("Reset password failed: The two password fields must match");
						errorLabel.setVisible(true);
					}
				} else {
					errorLabel.setText("Reset password failed: Both password fields are required");
					errorLabel.setVisible(true);
				}
			}
		});
	}
	
	@Override
	public Widget asWidget() {
		return newPasswordPanel;
	}
	
	public void setPasswordUpdatedListener(PasswordUpdatedListener passwordUpdatedListener) {
		this.passwordUpdatedListener = passwordUpdatedListener;
	}
	
	/**
	 * Called once a password update has succeeded; it passes no data because the user is already
	 * stored in User.currentUser.
	 */
	public interface PasswordUpdatedListener {
		public void passwordUpdated();
	}

}
