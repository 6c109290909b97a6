/*
 * Carries the name, e-mail, subject and message a visitor types into the contact form across GWT
 * RPC as four independent strings.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * What a visitor enters in the contact form.
 */
public class ContactUsInfo implements IsSerializable {

	/**
	 * Nothing here checks the four fields, so any of them may arrive null or empty.
	 */
	private String name;
	private String email;
	private String subject;
	private String message;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
