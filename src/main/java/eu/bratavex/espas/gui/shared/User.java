/*
 * GWT RPC bean for one user account. Plain getters and setters store each value as given, with no
 * validation, hashing or derived fields.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A portal user. currentUser is the user logged in on this page (client side only; RPC does not
 * carry statics). Both lists start empty.
 */
public class User implements IsSerializable {

	/**
	 * currentUser is a mutable static, so every piece of client code that reads it sees the same
	 * object until it is reassigned.
	 */
	public static User currentUser;

	private String email;
	private String name;
	/**
	 * password and plainPassword are separate plain fields. This class never fills one from the
	 * other or clears either, so what each holds depends on the code that sets it.
	 */
	private String password;
	private String plainPassword;
	private String domain;
	private String country;
	private String intendedUseOfData;
	private String comments;
	private String organisationName;
	/**
	 * The three booleans read false until set.
	 */
	private boolean pendingDataProvider;
	/**
	 * activationId, activated and resetToken are only stored here. No method in this class ties
	 * them together.
	 */
	private String activationId;
	private boolean activated;
	private String resetToken;
	/**
	 * getRoles and getNamespaces return these list objects themselves, so a caller that adds to a
	 * returned list changes this user. A setter can also replace a list with null, and the getter
	 * then returns null.
	 */
	private List<String> roles = new ArrayList<String>();
	private List<String> namespaces = new ArrayList<String>();

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPlainPassword() {
		return plainPassword;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIntendedUseOfData() {
		return intendedUseOfData;
	}

	public void setIntendedUseOfData(String intendedUseOfData) {
		this.intendedUseOfData = intendedUseOfData;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getOrganisationName() {
		return organisationName;
	}

	public void setOrganisationName(String organisationName) {
		this.organisationName = organisationName;
	}

	public boolean isPendingDataProvider() {
		return pendingDataProvider;
	}

	public void setPendingDataProvider(boolean pendingDataProvider) {
		this.pendingDataProvider = pendingDataProvider;
	}

	public String getActivationId() {
		return activationId;
	}

	public void setActivationId(String activationId) {
		this.activationId = activationId;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public String getResetToken() {
		return resetToken;
	}

	public void setResetToken(String resetToken) {
		this.resetToken = resetToken;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public List<String> getNamespaces() {
		return namespaces;
	}

	public void setNamespaces(List<String> namespaces) {
		this.namespaces = namespaces;
	}
}
