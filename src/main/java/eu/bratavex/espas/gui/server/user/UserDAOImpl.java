/*
 * Persists user accounts, their roles and their data-provider links in SQL tables through plain
 * JDBC, and loads them back as User objects. Each method borrows a connection from the injected
 * DataSource through Spring's DataSourceUtils, runs one or more prepared statements built from the
 * query constants, then releases the connection. Inside a Spring transaction, DataSourceUtils
 * hands the same bound connection to every call. Single-row lookups by e-mail compare lower-cased
 * values, while the bulk activate, deactivate and delete methods and role removal match e-mail
 * exactly. SQL failures are logged and rethrown as UserAccessException with SQL_ERROR, except in
 * getDataProviderUsers.
 */
package eu.bratavex.espas.gui.server.user;

import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;
import eu.bratavex.espas.gui.shared.UserAccessException.ErrorCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * When Spring applies this annotation, every public method runs in a read-write transaction, and
 * DataSourceUtils then returns the connection bound to that transaction instead of a fresh one.
 */
@Transactional(readOnly=false)
public class UserDAOImpl implements UserDAO {
	/**
	 * Shared class logger; each catch block sends the SQL failure here before converting it.
	 */
	private static Logger logger  = Logger.getLogger(UserDAOImpl.class);

	/**
	 * Injected through setDatasource; every method obtains its connection from it, so it has to be
	 * set before any DAO call.
	 */
	private DataSource datasource = null;
	
	/**
	 * QUERIES
	 */
	private final static String INSERT_USER = "INSERT INTO espasuser (email, name, password, domain, country, intendeduse, comments, "
			+ "organizationname, pendingdataprovider, plainpassword, activationid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	/**
	 * Gives each new account the fixed role 'user'; the column name is quoted because user is a
	 * reserved word in SQL.
	 */
	private final static String INSERT_USER_ROLE = "INSERT INTO espasuser_role (\"user\", role) VALUES (?, 'user')";
	/**
	 * Case-insensitive lookup: mixed-case and lower-case spellings of one e-mail match the same
	 * row.
	 */
	private final static String GET_USER_BY_ID = "SELECT * FROM espasuser WHERE lower(email) = lower(?) ;";
	private final static String GET_USERS_ROLES = "SELECT role from espasuser_role as eur where lower(eur.\"user\") = lower(?) ";
	/**
	 * Returns the dataprovider values linked to a user as provider admin; the loaders keep only
	 * the last slash-separated segment of each.
	 */
	private final static String GET_USERS_NAMESPACES = "SELECT dataprovider from dataprovider_espasuser as dpe where lower(dpe.provideradmin) = lower(?) ";
	private final static String ACTIVATE_USER = "UPDATE espasuser set activated = TRUE where lower(email) = lower(?) ;";
	private final static String UPDATE_USER_TOKEN = "UPDATE espasuser set resetToken = ? where lower(email) = lower(?) ;";
	/**
	 * Rewrites the digest column and the plain column together; bound by both updateUser and
	 * updateUserPassword.
	 */
	private final static String UPDATE_USER_PASSWORD = "UPDATE espasuser set password = ?, plainpassword = ? where lower(email) = lower(?) ;";
	private final static String UPDATE_USER = "UPDATE espasuser set name = ?, domain = ?, country = ?, intendeduse = ?, "
			+ "comments = ?, organizationname = ?, pendingdataprovider = ? where lower(email) = lower(?) ";
	private final static String GET_USERS = "select * from espasuser order by email ;";
	private final static String ADD_ROLE_TO_USER = "INSERT INTO espasuser_role (\"user\", role) VALUES (?, ?);";
	/**
	 * Unlike the lookups above, this matches the user column exactly, without lower(), so the
	 * e-mail must be passed in its stored case.
	 */
	private final static String REMOVE_ROLE_FROM_USER = "DELETE FROM espasuser_role WHERE \"user\" = ? AND role = ? ";
	private final static String UPDATE_USER_PENDINGDATAPROVIDER = "UPDATE espasuser SET pendingdataprovider = ? where lower(email) = lower(?) ;";
	private final static String GET_PENDING_DATAPROVIDER_USERS = "select * from espasuser where pendingdataprovider = true order by email ;";
	/**
	 * Joins users to their role rows and keeps those with role 'dataprovider'; a user appears once
	 * per such role row.
	 */
	private final static String GET_DATAPROVIDER_USERS_EMAILS = "select * from espasuser eu join espasuser_role eur on eu.email=eur.\"user\" where eur.role = "
			+ "'dataprovider' order by eu.email ;";
	/**
	 * Adds one row per successful login or activation, keyed by the e-mail as passed in.
	 */
	private final static String INSERT_USER_LOGIN_HISTORY = "INSERT INTO loginhistory (\"user\") VALUES (?);";
	/**
	 * Same join as the e-mail query, but sorted by name for the provider-user listing.
	 */
	private final static String GET_DATAPROVIDER_USERS = "select * from espasuser eu join espasuser_role eur on eu.email=eur.\"user\" where eur.role='dataprovider' "
			+ "order by eu.name ;";
	
	/**
	 * Registers a user by first rejecting an existing e-mail, then inserting the account row and
	 * its default role, all on one connection.
	 */
	@Override
	public void insertUser(User user) throws UserAccessException {
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(GET_USER_BY_ID);
			stmt.setString(1, user.getEmail());
			ResultSet rs = stmt.executeQuery();
			// Any row means the e-mail is already taken in some letter case. This branch frees its
			// resources itself because the throw skips the cleanup below.
			if (rs.next()) {
				rs.close();
				stmt.close();
				DataSourceUtils.releaseConnection(con, this.datasource);
				throw new UserAccessException(ErrorCode.USER_ALREADY_EXISTS);
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement(INSERT_USER);
			stmt.setString(1, user.getEmail());
			stmt.setString(2, user.getName());
			// Column 3 gets the lower-case hex MD5 digest of the plain password, which the login
			// method recomputes and compares. Column 10 gets the plain value itself.
			stmt.setString(3, DigestUtils.md5Hex(user.getPlainPassword()));
			stmt.setString(4, user.getDomain());
			stmt.setString(5, user.getCountry());
			stmt.setString(6, user.getIntendedUseOfData());
			stmt.setString(7, user.getComments());
			stmt.setString(8, user.getOrganisationName());
			stmt.setBoolean(9, user.isPendingDataProvider());
			stmt.setString(10, user.getPlainPassword());
			stmt.setString(11, user.getActivationId());
			stmt.executeUpdate();
			stmt.close();
			
			// The role row stores the e-mail exactly as given, so later role lookups rely on
			// lower() to find it.
			stmt = con.prepareStatement(INSERT_USER_ROLE);
			stmt.setString(1, user.getEmail());
			logger.debug(INSERT_USER_ROLE);
			stmt.executeUpdate();
			stmt.close();
			
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to insert user", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	/**
	 * Logs a user in by loading the row by e-mail and checking the hashed password and activation.
	 * It then fills the User with its namespaces and roles and records a login.
	 */
	@Override
	public User getUserById(String userEmail, String password) throws UserAccessException {
		List<String> roles;
		List<String> namespaces;
		String fullNamespace;
		String[] namespaceParts;
		User user = new User();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			stmt = con.prepareStatement(GET_USER_BY_ID);
			stmt.setString(1, userEmail);
			rs = stmt.executeQuery();
			// The checks run in this order and each throws its own ErrorCode, so an unknown e-mail
			// yields INVALID_USERNAME before the password is examined. The finally block still
			// releases the connection.
			if (!rs.next()) {
				throw new UserAccessException(ErrorCode.INVALID_USERNAME);
			}
			// md5Hex of the given password, a 32-character lower-case hex string, must equal the
			// stored password column character for character.
			if (!rs.getString("password").equals(DigestUtils.md5Hex(password))) {
				throw new UserAccessException(ErrorCode.INVALID_PASSWORD);
			}
			if (!rs.getBoolean("activated")) {
				throw new UserAccessException(ErrorCode.NOT_ACTIVATED);
			}
			
			user.setComments(rs.getString("comments"));
			user.setCountry(rs.getString("country"));
			user.setDomain(rs.getString("domain"));
			user.setEmail(rs.getString("email"));
			user.setIntendedUseOfData(rs.getString("intendeduse"));
			user.setName(rs.getString("name"));
			user.setOrganisationName(rs.getString("organizationname"));
			user.setPassword(rs.getString("password"));
			user.setPlainPassword(rs.getString("plainpassword"));
			user.setPendingDataProvider(rs.getBoolean("pendingdataprovider"));
			user.setActivationId(rs.getString("activationid"));
			user.setActivated(rs.getBoolean("activated"));
			user.setResetToken(rs.getString("resetToken"));
			// Under JDBC, closing the statement also closes rs, so every column must be read
			// before this line.
			stmt.close();
			
			stmt = con.prepareStatement(GET_USERS_NAMESPACES);
			stmt.setString(1, userEmail);
			ResultSet resultSet = stmt.executeQuery();
			namespaces = new ArrayList<String>();
			while (resultSet.next()) {
				fullNamespace = resultSet.getString("dataprovider");
				// Keeps only the last segment. 'org/units/alpha' yields 'alpha', and a value
				// without slashes is kept whole. String.split drops trailing empty parts, so
				// 'a/b/' yields 'b'.
				namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length - 1]);
			}
			user.setNamespaces(namespaces);
			resultSet.close();
			stmt.close();
			
			stmt = con.prepareStatement(GET_USERS_ROLES);
			stmt.setString(1, userEmail);
			resultSet = stmt.executeQuery();
			roles = new ArrayList<String>();
			while (resultSet.next()) {
				roles.add(resultSet.getString("role"));
			}
			user.setRoles(roles);
			resultSet.close();
			stmt.close();
			
			// Reached only after every check passes, so a failed login adds no loginhistory row.
			stmt = con.prepareStatement(INSERT_USER_LOGIN_HISTORY);
			stmt.setString(1, userEmail);
			stmt.executeUpdate();
			stmt.close();
		}catch (SQLException e) {
			logger.error("Failed to get user by id", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		} finally {
			// Runs on success and on thrown exceptions alike. Errors while closing are ignored, so
			// they cannot replace the exception already in flight.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				DataSourceUtils.releaseConnection(con, this.datasource);
			} catch (Exception e) {
				
			}
		}
		return user;
	}
	
	/**
	 * Loads a user by e-mail without checking password or activation. It fills the same fields,
	 * namespaces and roles as the login variant but writes no login history.
	 */
	@Override
	public User getUserById(String userEmail) throws UserAccessException{
		List<String> roles;
		List<String> namespaces;
		String fullNamespace;
		String[] namespaceParts;
		User user = new User();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			stmt = con.prepareStatement(GET_USER_BY_ID);
			stmt.setString(1, userEmail);
			ResultSet rs = stmt.executeQuery();
			// This method has no finally block, so this branch closes rs, the statement and the
			// connection itself before throwing INVALID_USERNAME.
			if (!rs.next()) {
				rs.close();
				stmt.close();
				DataSourceUtils.releaseConnection(con, this.datasource);
				throw new UserAccessException(ErrorCode.INVALID_USERNAME);
			}
			
			user.setComments(rs.getString("comments"));
			user.setCountry(rs.getString("country"));
			user.setDomain(rs.getString("domain"));
			user.setEmail(rs.getString("email"));
			user.setIntendedUseOfData(rs.getString("intendeduse"));
			user.setName(rs.getString("name"));
			user.setOrganisationName(rs.getString("organizationname"));
			user.setPassword(rs.getString("password"));
			user.setPlainPassword(rs.getString("plainpassword"));
			user.setPendingDataProvider(rs.getBoolean("pendingdataprovider"));
			user.setActivationId(rs.getString("activationid"));
			user.setActivated(rs.getBoolean("activated"));
			user.setResetToken(rs.getString("resetToken"));
			stmt.close();
			
			stmt = con.prepareStatement(GET_USERS_NAMESPACES);
			stmt.setString(1, userEmail);
			ResultSet resultSet = stmt.executeQuery();
			namespaces = new ArrayList<String>();
			while (resultSet.next()) {
				fullNamespace = resultSet.getString("dataprovider");
				namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length - 1]);
			}
			user.setNamespaces(namespaces);
			resultSet.close();
			stmt.close();
			
			stmt = con.prepareStatement(GET_USERS_ROLES);
			stmt.setString(1, userEmail);
			resultSet = stmt.executeQuery();
			roles = new ArrayList<String>();
			while (resultSet.next()) {
				roles.add(resultSet.getString("role"));
			}
			user.setRoles(roles);
			resultSet.close();
			// rs was already closed along with its statement earlier; a second close has no effect
			// under JDBC.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to get user by id", e);
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
			}
			DataSourceUtils.releaseConnection(con, this.datasource);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
		return user;
	}
	
	/**
	 * Overwrites the profile columns of the row matched by e-mail. The e-mail is the key and is
	 * never changed, and a null field writes NULL to its column.
	 */
	@Override
	public void updateUser(User user) throws UserAccessException{
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(UPDATE_USER);
			stmt.setString(1, user.getName());
			stmt.setString(2, user.getDomain());
			stmt.setString(3, user.getCountry());
			stmt.setString(4, user.getIntendedUseOfData());
			stmt.setString(5, user.getComments());
			stmt.setString(6, user.getOrganisationName());
			stmt.setBoolean(7, user.isPendingDataProvider());
			stmt.setString(8, user.getEmail());
			stmt.executeUpdate();
			stmt.close();
			
			// A null plain password leaves both password columns untouched. Otherwise the digest
			// and the plain value are both rewritten, as in updateUserPassword.
			if (user.getPlainPassword() != null){
				stmt = con.prepareStatement(UPDATE_USER_PASSWORD);
				stmt.setString(1, DigestUtils.md5Hex(user.getPlainPassword()));
				stmt.setString(2, user.getPlainPassword());
				stmt.setString(3, user.getEmail());
				stmt.executeUpdate();
				stmt.close();
			}
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to update user", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	public DataSource getDatasource() {
		return this.datasource;
	}
	
	/**
	 * Injection point for the DataSource that every query method uses.
	 */
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}
	
	/**
	 * Completes registration: the stored activationid must equal the one on the passed User, then
	 * the row is marked activated and a login is recorded. The passed object is refilled from the
	 * database and returned. resetToken is not read here, so the caller's value stays on the
	 * object.
	 */
	@Override
	public User activateUser(User user) throws UserAccessException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> roles;
		List<String> namespaces;
		String fullNamespace;
		String[] namespaceParts;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			stmt = con.prepareStatement(GET_USER_BY_ID);
			stmt.setString(1, user.getEmail());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// if it reaches here, it means that the user is not created
				// yet. so registration cannot be completed.
				throw new UserAccessException(ErrorCode.ACTIVATION_ERROR);
			}

			// An unknown e-mail and a mismatched id both give ACTIVATION_ERROR, so the caller gets
			// the same code for either case.
			if (!rs.getString("activationid").equals(user.getActivationId())) {
				throw new UserAccessException(ErrorCode.ACTIVATION_ERROR);
			}
			
			user.setComments(rs.getString("comments"));
			user.setCountry(rs.getString("country"));
			user.setDomain(rs.getString("domain"));
			// Replaces the caller's e-mail with the stored spelling, and the later queries in this
			// method bind that stored value.
			user.setEmail(rs.getString("email"));
			user.setIntendedUseOfData(rs.getString("intendeduse"));
			user.setName(rs.getString("name"));
			user.setOrganisationName(rs.getString("organizationname"));
			user.setPassword(rs.getString("password"));
			user.setPlainPassword(rs.getString("plainpassword"));
			user.setPendingDataProvider(rs.getBoolean("pendingdataprovider"));
			user.setActivationId(rs.getString("activationid"));
			// Set before ACTIVATE_USER runs; if that update fails, the exception propagates and
			// this object is not returned.
			user.setActivated(true);
			stmt.close();
			
			stmt = con.prepareStatement(GET_USERS_NAMESPACES);
			stmt.setString(1, user.getEmail());
			ResultSet resultSet = stmt.executeQuery();
			namespaces = new ArrayList<String>();
			while (resultSet.next()) {
				fullNamespace = resultSet.getString("dataprovider");
				namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length - 1]);
			}
			user.setNamespaces(namespaces);
			resultSet.close();
			stmt.close();
			
			stmt = con.prepareStatement(GET_USERS_ROLES);
			stmt.setString(1, user.getEmail());
			resultSet = stmt.executeQuery();
			roles = new ArrayList<String>();
			while (resultSet.next()) {
				roles.add(resultSet.getString("role"));
			}
			user.setRoles(roles);
			resultSet.close();
			
			stmt.close();
			// The activation update comes after roles and namespaces are read, all on one
			// connection, and is followed by the login history row.
			stmt = con.prepareStatement(ACTIVATE_USER);
			stmt.setString(1, user.getEmail());
			stmt.executeUpdate();
			stmt.close();
			
			stmt = con.prepareStatement(INSERT_USER_LOGIN_HISTORY);
			stmt.setString(1, user.getEmail());
			stmt.executeUpdate();
			stmt.close();
		}catch (SQLException e) {
			logger.error("Failed to activate user", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				DataSourceUtils.releaseConnection(con, this.datasource);
			} catch (Exception e) {
				
			}
		}
		return user;
	}
	
	/**
	 * Stores the token on the row matched case-insensitively. An unknown e-mail updates zero rows
	 * and raises no error, since the update count is ignored.
	 */
	@Override
	public void updateResetToken(String userEmail, String resetToken) throws UserAccessException {
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(UPDATE_USER_TOKEN);
			stmt.setString(1, resetToken);
			stmt.setString(2, userEmail);
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to update reset token", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Sets both password columns, the hex MD5 digest checked at login and the plain value. An
	 * unknown e-mail changes nothing without any error.
	 */
	@Override
	public void updateUserPassword(String userEmail, String password) throws UserAccessException {
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(UPDATE_USER_PASSWORD);
			stmt.setString(1, DigestUtils.md5Hex(password));
			stmt.setString(2, password);
			stmt.setString(3, userEmail);
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to update user password", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Lists all users sorted by e-mail with a summary subset of fields plus roles. Password,
	 * comments, namespaces and tokens stay unset on each User.
	 */
	@Override
	public List<User> getUsers() throws UserAccessException {
		Connection con;
		List<User> users = new ArrayList<User>();
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(GET_USERS);
			User user;
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				user = new User();
				user.setName(rs.getString("name"));
				user.setEmail(rs.getString("email"));
				user.setCountry(rs.getString("country"));
				user.setDomain(rs.getString("domain"));
				user.setActivated(rs.getBoolean("activated"));
				user.setPendingDataProvider(rs.getBoolean("pendingdataprovider"));
				
				// One roles query runs per user while the outer result set is still open on the
				// same connection, so n users cost n + 1 queries.
				PreparedStatement statement = con.prepareStatement(GET_USERS_ROLES);
				statement.setString(1, user.getEmail());
				ResultSet resultSet = statement.executeQuery();
				List<String> roles = new ArrayList<String>();
				while (resultSet.next()) {
					roles.add(resultSet.getString("role"));
				}
				user.setRoles(roles);
				users.add(user);
				resultSet.close();
				statement.close();
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to get the list of users", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
		return users;
	}
	
	@Override
	public void activateUsers(List<String> emails) throws UserAccessException {
		// Builds one UPDATE with a placeholder per e-mail. For two e-mails the loop yields 'where
		// email = ? OR email = ? OR'. The trailing OR is cut and ';' is appended, and parameters 1
		// and 2 are then bound in list order.
		String statement = "UPDATE espasuser set activated = TRUE where";
		for (String email : emails) {
			statement += " email = ? OR";
		}
		// Cuts only the two letters of the last OR, leaving a space before the semicolon.
		if (statement.endsWith("OR")) {
			statement = statement.substring(0, statement.length() - 2);
		}
		statement += ";";
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(statement);
			// JDBC placeholder indexes start at 1, hence i + 1. Their count equals the list size
			// because one placeholder was appended per element.
			for (int i = 0; i < emails.size(); i++) {
				stmt.setString(i + 1, emails.get(i));
			}
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to activate users", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Same statement building as activateUsers but sets activated to FALSE. E-mails are matched
	 * exactly, not through lower().
	 */
	@Override
	public void deactivateUsers(List<String> emails) throws UserAccessException {
		String statement = "UPDATE espasuser set activated = FALSE where";
		for (String email : emails) {
			statement += " email = ? OR";
		}
		if (statement.endsWith("OR")) {
			statement = statement.substring(0, statement.length() - 2);
		}
		statement += ";";
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(statement);
			for (int i = 0; i < emails.size(); i++) {
				stmt.setString(i + 1, emails.get(i));
			}
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to deactivate users", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Deletes espasuser rows whose e-mail equals any listed value, using the same OR-chain
	 * construction as activateUsers. This statement itself writes nothing to espasuser_role.
	 */
	@Override
	public void deleteUsers(List<String> emails) throws UserAccessException {
		String statement = "DELETE from espasuser where";
		for (String email : emails) {
			statement += " email = ? OR";
		}
		if (statement.endsWith("OR")) {
			statement = statement.substring(0, statement.length() - 2);
		}
		statement += ";";
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(statement);
			for (int i = 0; i < emails.size(); i++) {
				stmt.setString(i + 1, emails.get(i));
			}
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to delete users", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Inserts the role row, then clears pendingdataprovider for that e-mail whatever the role is,
	 * so granting any role ends a pending data-provider request.
	 */
	@Override
	public void addRoleToUser(String email, String role) throws UserAccessException {
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(ADD_ROLE_TO_USER);
			stmt.setString(1, email);
			stmt.setString(2, role);
			stmt.executeUpdate();
			stmt.close();
			stmt = con.prepareStatement(UPDATE_USER_PENDINGDATAPROVIDER);
			stmt.setBoolean(1, false);
			stmt.setString(2, email);
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to add role to user", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Deletes the role row matching both values exactly. A missing pair removes nothing and raises
	 * no error.
	 */
	@Override
	public void removeRoleFromUser(String email, String role) throws UserAccessException {
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(REMOVE_ROLE_FROM_USER);
			stmt.setString(1, email);
			stmt.setString(2, role);
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to remove role from user", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Lists users whose pendingdataprovider flag is true, sorted by e-mail. Each User carries
	 * name, e-mail, both flags and roles, with roles fetched per user as in getUsers.
	 */
	@Override
	public List<User> getPendingDataProviderUsers() throws UserAccessException {
		Connection con;
		List<User> users = new ArrayList<User>();
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(GET_PENDING_DATAPROVIDER_USERS);
			User user;
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				user = new User();
				user.setName(rs.getString("name"));
				user.setEmail(rs.getString("email"));
				user.setActivated(rs.getBoolean("activated"));
				user.setPendingDataProvider(rs.getBoolean("pendingdataprovider"));
				PreparedStatement statement = con.prepareStatement(GET_USERS_ROLES);
				statement.setString(1, user.getEmail());
				ResultSet resultSet = statement.executeQuery();
				List<String> roles = new ArrayList<String>();
				while (resultSet.next()) {
					roles.add(resultSet.getString("role"));
				}
				user.setRoles(roles);
				users.add(user);
				resultSet.close();
				statement.close();
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to get the list of pending data provider users", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
		return users;
	}
	
	/**
	 * Rejects a pending request by clearing the flag alone; unlike addRoleToUser, no role row is
	 * written.
	 */
	@Override
	public void denyDataProviderRoleToUser(String email) throws UserAccessException {
		Connection con;
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(UPDATE_USER_PENDINGDATAPROVIDER);
			stmt.setBoolean(1, false);
			stmt.setString(2, email);
			stmt.executeUpdate();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to deny data provider role to user", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
	}
	
	/**
	 * Returns the e-mails of users holding role 'dataprovider', in e-mail order, read from the
	 * join query.
	 */
	@Override
	public List<String> getDataProviderUsersEmails() throws UserAccessException {
		Connection con;
		List<String> administrators = new ArrayList<String>();
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDER_USERS_EMAILS);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				administrators.add(rs.getString("email"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Failed to get data provider users' emails", e);
			throw new UserAccessException(e, ErrorCode.SQL_ERROR);
		}
		return administrators;
	}
	
	/**
	 * Returns provider users carrying only e-mail and name, ordered by name. Unlike the other
	 * methods it declares no exception: an SQL failure is logged and printed, and the list
	 * gathered so far, possibly empty, is returned.
	 */
	@Override
	public List<User> getDataProviderUsers() {
		Connection con;
		List<User> users = new ArrayList<User>();
		try {
			con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDER_USERS);
			ResultSet rs = stmt.executeQuery();
			User user;
			while (rs.next()) {
				user = new User();
				user.setEmail(rs.getString("email"));
				user.setName(rs.getString("name"));
				users.add(user);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			UserDAOImpl.logger.error("Error executing query getting data provider administrator users", e);
			e.printStackTrace();
		}
		return users;
	}
	
}
