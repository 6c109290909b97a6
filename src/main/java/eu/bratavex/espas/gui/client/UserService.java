/*
 * Declares the GWT RPC contract for user accounts, served at userAccess relative to the module
 * base URL: registration, lookup, profile and password changes, bulk activation and deletion, role
 * edits, and data-provider listings. Most methods declare UserAccessException, which the async
 * side receives in onFailure.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.util.List;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("userAccess")
public interface UserService extends RemoteService {
	/**
	 * The two extra strings travel alongside the new user as a challenge and its response.
	 */
	void insertUser(User user, String challengeField, String responseField) throws UserAccessException;
	/**
	 * Overloaded: this form sends a password with the id, the next sends only the id.
	 */
	User getUserById(String userId, String password) throws UserAccessException;
	User getUserById(String userId) throws UserAccessException;
	void updateUser(User user) throws UserAccessException;
	User activateUser(User user) throws UserAccessException;
	void resetPassword(User user, String oldPassword, String newPassword)  throws UserAccessException;
	String getPublicCaptchaKey();
	void updateUserPassword(String userId, String password) throws UserAccessException;
	List<User> getUsers() throws UserAccessException;
	
	void activateUsers(List<String> userIds) throws UserAccessException;
	void deactivateUsers(List<String> userIds) throws UserAccessException;
	void deleteUsers(List<String> userIds) throws UserAccessException;
	void addRoleToUser(String userId, String roleName) throws UserAccessException;
	void removeRoleFromUser(String userId, String roleName) throws UserAccessException;
	void denyDataProviderRoleToUser(String applicationUserId) throws UserAccessException;
	List<String> getDataProviderUsersEmails() throws UserAccessException;
	List<User> getDataProviderUsers();
}
