package eu.bratavex.espas.gui.client.support.contactus;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ContactUsItem implements IsWidget {

	// Main Panel
	private FlowPanel contactUsItem = new FlowPanel();

	// Page title label
	private Label titleLabel = new Label();

	// Contact Us Label
	private Label label = new Label();

	// Form for contacting the system administrator
	private ContactForm contactForm = new ContactForm();

	/**
	 * Adds the title, then the explanatory text, then the form. The form is created when this item
	 * is created, so its prefill reflects the user known at that moment.
	 */
	public ContactUsItem() {
		// Page title label
		titleLabel.setText("Contact Us");
		titleLabel.addStyleName("titleLabel");
		contactUsItem.add(titleLabel);
	
		// Contact Us label
		label.setText("Send an email to the system administrator. We welcome feedback and bug reports. All fields with an * are required.");
		label.addStyleName("registerLoginPageLabel");
		contactUsItem.add(label);
		
		// Contact form
		contactUsItem.add(contactForm);	
		
	}

	@Override
	public Widget asWidget() {
		return contactUsItem;
	}

}
