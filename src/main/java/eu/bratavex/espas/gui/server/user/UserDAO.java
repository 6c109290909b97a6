package eu.bratavex.espas.gui.server.user;

import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Data Access Service.
 *
 */
@Transactional(readOnly = false)
public interface UserDAO {

    /**
     * Saves (persists) user into the database.
     *
     * @param user
     *            User to be persisted.
     * @throws UserAccessException Thrown if SQL error occurs.
     */
    public void insertUser(User user) throws UserAccessException;

    /**
     * Get user by email, checking the password.
     *
     * @param email
     *            Email of user.
     * @param password
     *            Password of user.
     * @return User entity.
     * @throws UserAccessException Thrown if SQL error occurs.
     */
    public User getUserById(String email, String password) throws UserAccessException;
    
    /**
     * Get user by his id.
     * 
     * @param email of user.
     * @return User entity.
     * @throws UserAccessException Thrown if SQL error occurs.
     */
    public User getUserById(String email) throws UserAccessException;

    /**
     * Updates user details.
     *
     * @param user
     *            User to be updated.
     * @throws UserAccessException Thrown if SQL error occurs.
     */
    public void updateUser(User user) throws UserAccessException;

    /**
     * Activates user details.
     *
     * @param user
     *            User to be activated.
     * @throws UserAccessException Thrown if SQL error occurs.
     * @return Activated user.
     */
    public User activateUser(User user) throws UserAccessException;

    /**
     * Updates user's reset password token.
     *
     * @param email
     *            User's email.
     * @param resetToken
     *            New reset token.
     * @throws UserAccessException Thrown if SQL error occurs.
     */
    public void updateResetToken(String email, String resetToken) throws UserAccessException;

    /**
     * Updates user's password.
     *
     * @param email
     *            User's email (account name).
     * @param password
     *            New password.
     * @throws UserAccessException Thrown if SQL error occurs.
     */
    public void updateUserPassword(String email, String password) throws UserAccessException;

    /**
     * Gets list of all existing users.
     *
     * @return List of users.
     * @throws UserAccessException
     */
    public List<User> getUsers() throws UserAccessException;

    /**
     * Activates user accounts. Marks user accounts as active.
     *
     * @param userIds List of user ids - emails.
     * @throws UserAccessException
     */
    public void activateUsers(List<String> userIds) throws UserAccessException;

    /**
     * Deactivates user accounts. Marks user accounts as not active.
     *
     * @param userIds List of user ids - emails.
     * @throws UserAccessException
     */
    public void deactivateUsers(List<String> userIds) throws UserAccessException;

    /**
     * Deletes user accounts.
     *
     * @param userIds List of user ids - emails.
     * @throws UserAccessException
     */
    public void deleteUsers(List<String> userIds) throws UserAccessException;

    /**
     * Adds a role to a user.
     *
     * @param userId
     *            Selected user's id.
     * @param role
     *            Selected role.
     * @throws UserAccessException
     */
    public void addRoleToUser(String userId, String role) throws UserAccessException;

    /**
     * Remove user's role.
     *
     * @param userId
     *            Selected user's id.
     * @param role
     *            Selected role.
     * @throws UserAccessException
     */
    public void removeRoleFromUser(String userId, String role) throws UserAccessException;

    /**
     * Gets the list of pending data provider users.
     *
     * @return List of pending data provider users.
     * @throws UserAccessException
     */
    public List<User> getPendingDataProviderUsers() throws UserAccessException;

    /**
     * Denies the data provider role to a user.
     *
     * @param userId
     *            User's email id.
     * @throws UserAccessException
     */
    public void denyDataProviderRoleToUser(String userId) throws UserAccessException;

    /**
     * Gets the list of data provider users' emails.
     *
     * @return List user's emails.
     * @throws UserAccessException
     */
    public List<String> getDataProviderUsersEmails() throws UserAccessException;
    
    /**
     * Get data provider users.
     * 
     * @return List of data provider users.
     */
    public List<User> getDataProviderUsers();
    
}
