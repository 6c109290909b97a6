/*
 * Asynchronous interface client code calls for user accounts; each method mirrors one in
 * UserService with an added AsyncCallback, and the two getUserById overloads match the server
 * overloads by parameter types. A UserAccessException thrown on the server reaches the caller
 * through onFailure. Util supplies one cached proxy for the whole client.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.User;

import java.util.List;

public interface UserServiceAsync {
	void insertUser(User user, String challengeField, String responseField, AsyncCallback<Void> callback);
	void getUserById(String userId, String password, AsyncCallback<User> callback);
	void getUserById(String userId, AsyncCallback<User> callback);
	void updateUser(User user, AsyncCallback<Void> callback);
	/**
	 * Delivers to onSuccess the User the server returns after activation.
	 */
	void activateUser(User user, AsyncCallback<User> callback);
	void resetPassword(User user, String oldPassword, String newPassword, AsyncCallback<Void> callback);
	void getPublicCaptchaKey(AsyncCallback<String> callback); 	
	void updateUserPassword(String userId, String password, AsyncCallback<Void> callback);
	void getUsers(AsyncCallback<List<User>> callback);
	void activateUsers(List<String> userId, AsyncCallback<Void> callback);
	void deactivateUsers(List<String> userId, AsyncCallback<Void> callback);
	void deleteUsers(List<String> userId, AsyncCallback<Void> callback);
	void addRoleToUser(String userId, String roleName, AsyncCallback<Void> callback);
	void removeRoleFromUser(String userId, String roleName, AsyncCallback<Void> callback);
	void denyDataProviderRoleToUser(String applicationUserId, AsyncCallback<Void> callback);
	void getDataProviderUsersEmails(AsyncCallback<List<String>> callback);
	void getDataProviderUsers(AsyncCallback<List<User>> callback);
	
	/**
	 * Utility class to get the RPC Async interface from client-side code
	 */
	public static final class Util { 
		private static UserServiceAsync instance; 
     
		public static final UserServiceAsync getInstance(){ 
			if ( instance == null ) {
				// GWT.create builds the proxy from the synchronous UserService interface; only the
				// first call pays that cost, and later calls reuse the field.
				instance = (UserServiceAsync) GWT.create( UserService.class );
			}
			return instance; 
		} 
     
		private Util() { 
			// Utility class should not be instantiated 
		} 
	} 	
}
