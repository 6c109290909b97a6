/*
 * Builds a contact form that sends a name, e-mail, subject and message to the server through the
 * asynchronous ContactUsService. The constructor lays out the alerts and fields and wires the
 * submit button. Each click hides both alerts and checks that every field has non-blank text. It
 * then shows a loading overlay and makes the call, whose callback removes the overlay and shows
 * either the success or the error alert. When a current user is set, name and e-mail are
 * prefilled.
 */
package eu.bratavex.espas.gui.client.support.contactus;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.SubmitButton;
import com.github.gwtbootstrap.client.ui.TextArea;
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

import eu.bratavex.espas.gui.client.ContactUsService;
import eu.bratavex.espas.gui.client.ContactUsServiceAsync;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.shared.ContactUsInfo;
import eu.bratavex.espas.gui.shared.User;

public class ContactForm implements IsWidget {
    // Main Panel
	private FlowPanel contactFormPanel = new FlowPanel();

	// Error Label
	private Alert errorLabel = new Alert();

	// Success Label
	private Alert successLabel = new Alert();

	// Label shown above the alerts
	private Label label = new Label();

	// Contact Us form used for contacting the system administrator
	private Form contactForm = new Form();

	// Name text box
	private TextBox nameTextBox = new TextBox();

	// Name form field set
	private FormFieldSet nameFormFieldSet = new FormFieldSet("Name (*)",
			nameTextBox);

	// E-Mail text box
	private TextBox emailTextBox = new TextBox();

	// E-Mail form field set
	private FormFieldSet emailFormFieldSet = new FormFieldSet("E-mail Address (*)", emailTextBox);

	// Subject text box
	private TextBox subjectTextBox = new TextBox();

	// Subject form field set
	private FormFieldSet subjectFormFieldSet = new FormFieldSet("Subject (*)", subjectTextBox);
	
	// Message text area
	private TextArea messageTextArea = new TextArea();

	// Message form field set
	private FormFieldSet messageFormFieldSet = new FormFieldSet("Message (*)", messageTextArea);

	// Submit button
	private SubmitButton submitButton = new SubmitButton();

	// Contact Us Service
	private ContactUsServiceAsync contactUsService = GWT
			.create(ContactUsService.class);

	/**
	 * The label, the success alert and the error alert are added before the form, so messages
	 * appear above the fields.
	 */
	public ContactForm() {
		// Main Panel
		contactFormPanel.addStyleName("contactFormPanel");
		contactFormPanel.add(label);
		contactFormPanel.add(successLabel);
		contactFormPanel.add(errorLabel);

		// Error Label
		errorLabel.addStyleName("alertLabel");
		errorLabel.addStyleName("marginLeftRight20");
		errorLabel.setType(AlertType.ERROR);
		// Both alerts start hidden and without a close button; only the click handler below shows
		// them.
		errorLabel.setVisible(false);
		errorLabel.setClose(false);

		//  Success Label
		successLabel.addStyleName("alertLabel");
		successLabel.addStyleName("marginLeftRight20");
		successLabel.setType(AlertType.SUCCESS);
		successLabel.setVisible(false);
		successLabel.setClose(false);

		// Contact Us form
		contactForm.setType(FormType.HORIZONTAL);
		contactFormPanel.add(contactForm);

		// Name text box
		nameTextBox.setAlternateSize(AlternateSize.XXLARGE);
		// Name form filed set
		contactForm.add(nameFormFieldSet);

		// E-Mail text box
		emailTextBox.setAlternateSize(AlternateSize.XXLARGE);
		// E-mail form field set
		contactForm.add(emailFormFieldSet);

		// Subject text box
		subjectTextBox.setAlternateSize(AlternateSize.XXLARGE);
		// Subject form field set
		contactForm.add(subjectFormFieldSet);

		// Message text area
		messageTextArea.setAlternateSize(AlternateSize.XXLARGE);
		// Message form field set
		contactForm.add(messageFormFieldSet);

		// Submit Button
		submitButton.setText("Submit");
		submitButton.setType(ButtonType.PRIMARY);
		submitButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Alerts from a previous click are hidden first, so at most one message is visible
				// after each attempt.
				errorLabel.setVisible(false);
				successLabel.setVisible(false);
				if (isComplete()) {
					// The overlay widget is final so both callbacks can remove this exact
					// instance; the loading-big style is added and removed in step with it.
					final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
					contactFormPanel.addStyleName("loading-big");
					contactFormPanel.add(loadingWheel);
					// The values are trimmed when sent, so ' Bob ' reaches the server as 'Bob';
					// the fields keep their text after either outcome.
					contactUsService.sendContactUsEmail(getContactUsInfo(), new AsyncCallback<Void>() {
						@Override
						public void onFailure(Throwable caught) {
							// Failure and success both undo the overlay before showing their
							// alert, so the form can be used again for another attempt.
							contactFormPanel.remove(loadingWheel);
							contactFormPanel.removeStyleName("loading-big");
							errorLabel.setText("System error sending email to administrator");
							errorLabel.setVisible(true);
						}

						@Override
						public void onSuccess(Void v) {
							contactFormPanel.remove(loadingWheel);
							contactFormPanel.removeStyleName("loading-big");
							successLabel.setText("Email to administrator was successfully sent");
							successLabel.setVisible(true);
						}
					});
				} else {
					errorLabel.setText("All asterisk (*) fields are required");
					errorLabel.setVisible(true);
				}
			}
		});
		contactForm.add(new FormFieldSet(null, submitButton));
		// Prefill runs once, at construction; a user set later does not update this form.
		if (User.currentUser != null) {
			preLoadContactForm();
		}
	}

	@Override
	public Widget asWidget() {
		return contactFormPanel;
	}

	/**
	 * Builds the payload from trimmed field values; it is called only after isComplete passed, so
	 * none of the four is blank.
	 */
	private ContactUsInfo getContactUsInfo() {
		ContactUsInfo contact = new ContactUsInfo();
		contact.setName(nameTextBox.getValue().trim());
		contact.setEmail(emailTextBox.getValue().trim());
		contact.setSubject(subjectTextBox.getValue().trim());
		contact.setMessage(messageTextArea.getValue().trim());
		return contact;
	}

	private void preLoadContactForm() {
		// Copies the user's name and e-mail as they are; both can still be edited before
		// submitting.
		nameTextBox.setValue(User.currentUser.getName());
		emailTextBox.setValue(User.currentUser.getEmail());
	}

	private void clearContactForm() {
		nameTextBox.setValue("");
		emailTextBox.setValue("");
		subjectTextBox.setValue("");
		messageTextArea.setValue("");
	}

	/**
	 * A field holding only spaces counts as empty, because each value is trimmed before the check;
	 * e.g. '   ' fails, ' a ' passes.
	 */
	private boolean isComplete() {
		if (nameTextBox.getValue().trim().isEmpty()
				|| emailTextBox.getValue().trim().isEmpty()
				|| subjectTextBox.getValue().trim().isEmpty()
				|| messageTextArea.getValue().trim().isEmpty()) {
			return false;
		}
		return true;
	}

}
