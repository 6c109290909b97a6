/*
 * Keeps catalogue resources in one resource table keyed by resource id and reads them back.
 * storeResource upserts: it selects the id, inserts an id-only row if absent, then updates date,
 * type and document text. getResources copies the text of each matching row into a new RecordStore
 * file under tmpDir. getResource returns one exact id or, for an unversioned or latest id, the row
 * with the highest version number. init creates the table when it is not there yet.
 */
package eu.bratavex.espas.catalogueservice.dir;

import eu.bratavex.espas.catalogueservice.EspasResource;
import eu.bratavex.espas.catalogueservice.RecordStore;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false)
public class ResourceDao {

	private static Logger logger = Logger.getLogger(ResourceDao.class);
	
	private DataSource datasource = null;
	private String tmpDir = null;

	/**
	 * DataSourceUtils.getConnection hands back the connection bound to the current Spring-managed
	 * transaction when there is one.
	 */
	public void storeResource(EspasResource resource) throws SQLException{
		Connection con = DataSourceUtils.getConnection(datasource);
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		
		try {
		//check if the resource exists;
		stmt = con.prepareStatement("select * from resource where resourceId = ?"); 
		stmt.setString(1, resource.getId());
		rs = stmt.executeQuery();
		
		// Inserting only the id first lets the single update below serve new and existing ids
		// alike.
		if (!rs.next()){
			rs.close();
			stmt.close();
			//the record resource should first be inserted
			stmt = con.prepareStatement("insert into resource (resourceId) values (?)");
			stmt.setString(1, resource.getId());
			stmt.executeUpdate();
			stmt.close();

		} else{
			logger.debug(new StringBuilder().append("Resource ID already exists in the database [").append(resource.getId()).append("]").toString());
			stmt.close();
		}
		
		//Now we can update the rest of the fields
		stmt = con.prepareStatement("update resource set date=?, type=?, resource=? where resourceId=?");
		stmt.setDate(1, new java.sql.Date(resource.getDate().getTime()));

		stmt.setString(2, resource.getType());
		stmt.setString(3, resource.getResource());

		stmt.setString(4, resource.getId());
		stmt.executeUpdate();
		stmt.close();
		} finally {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * The date range excludes from and includes to, and rows come back oldest first. A null from
	 * or to throws at getTime, and DirDataProvider turns that into null.
	 */
	public RecordStore getResources(String type, java.util.Date from, java.util.Date to) throws Exception{
		logger.debug(new StringBuilder().append("type: ").append(type).append(", from: ").append(from).append(", to: ").append(to).toString());

		Connection con = getConnection();

		PreparedStatement stmt = con.prepareStatement("select resource from resource where type=? and date > ? and date <= ? order by date");
		try {
		stmt.setString(1, type);
		stmt.setDate(2, new java.sql.Date(from.getTime()));
		stmt.setDate(3, new java.sql.Date(to.getTime()));
		ResultSet rs = stmt.executeQuery();
		// A random name keeps concurrent queries from sharing a file; RequestManager renames the
		// store to the request id afterwards.
		RecordStore store = new RecordStore(new File(tmpDir), UUID.randomUUID().toString());
		EspasResource espasResource = null;
		while(rs.next()){
			 // Each row holds a full resource document; only its first parsed resource is
			 // appended.
			 espasResource = EspasResource.readResources(rs.getString("resource")).get(0);
			 store.append(espasResource.getResource());
		}
		
		
		return store;
		} finally {
			stmt.close();
		}
	}
	
	public EspasResource getResource(String id) throws Exception{
		Connection con = getConnection();
		
		// The id must be an absolute URL, otherwise the URL constructor throws
		// MalformedURLException.
		URL resourceURL  = new URL(id);

		//check if the resourceId ends with a version. If yes then this is a unique call 
		String[] splittedURL =  resourceURL.getPath().split("/");
		PreparedStatement stmt = null;
		
		// Path /person/org/sample/2 splits into five parts with "2" last, so it is looked up
		// exactly. /person/org/sample/latest ends in latest, and /person/org/sample/ splits into
		// four parts because trailing empty strings are dropped, so both take the pattern branch.
		if (splittedURL.length == 5 && !splittedURL[4].equals("") && !splittedURL[4].equals("latest")){
			//a version number exists, just query for it
			stmt = con.prepareStatement("select resource from resource where resourceid=?");
			stmt.setString(1, id);
		} else {
			
			String newId = "";
			// The pattern is the id with % appended; a latest id has that word cut off first, so
			// .../sample/latest and .../sample/ give the same pattern.
			if ( !resourceURL.toString().endsWith("latest") ) {
				newId = resourceURL.toString().concat("%"); 
			} else {
				int position = resourceURL.toString().lastIndexOf("latest");
				newId = resourceURL.toString().substring(0, position);
				newId = newId.concat("%");
			}
			
			//pick the resource with the highest version number
			stmt = con.prepareStatement("select resource "
					+ "from resource "
					+ "where "
					+ "resourceid like ? "
					+ "and "
					+ "regexp_substring(regexp_substring(resourceid, '/(\\w)+/(\\w)+/(\\w)+/\\d+'), '\\d+\\z') = ( "
					+ "select max(regexp_substring(regexp_substring(resourceid, '/(\\w)+/(\\w)+/(\\w)+/\\d+'), '\\d+\\z')) "
					+ "from resource "
					+ "where resourceid like ?)");

			stmt.setString(1, newId);
			stmt.setString(2, newId);
		}
		try {
		
		ResultSet rs = stmt.executeQuery();
		
		EspasResource espasResource = null;

		// Only the first row is read; when nothing matches, the result is null.
		if(rs.next()){
			 espasResource = EspasResource.readResources(rs.getString("resource")).get(0);
			 return espasResource;
		}
		
		System.out.println();
		
		return null;
		} finally {
			stmt.close();
		}
	}
	
	
	/**
	 * A failure whose message says the table already exists counts as success. Any other failure
	 * is only logged, so init never throws.
	 */
	public void init(){
		Connection con = null;
		Statement stmt = null;
		try{
			con = DataSourceUtils.getConnection(datasource);
			stmt = con.createStatement();
			String schemaStmt = 
					"CREATE CACHED TABLE RESOURCE (" +
							"RESOURCEID CHAR(255) NOT NULL PRIMARY KEY, " +
							"DATE TIMESTAMP, " +
							"TYPE CHAR(255), " +
							"RESOURCE VARCHAR(2147483647)" +
							")";
			stmt.executeUpdate(schemaStmt);
			stmt.close();
		} catch (Exception e){
			if (e.getMessage() != null && e.getMessage().contains("already exists")){
				logger.info("Table resource already exists.");
			} else {
				logger.error("Error initializing db", e);
			}
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException e) { logger.error("Error closing statement", e); }
			}
			// Runs whether or not creation succeeded.
			DataSourceUtils.releaseConnection(con, datasource);
		}
		
	}
	
	public DataSource getDatasource() {
		return datasource;
	}

	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}
	
	public String getTmpDir() {
		return tmpDir;
	}

	public void setTmpDir(String tmpDir) {
		this.tmpDir = tmpDir;
	}
	
	/**
	 * Used by getResources and getResource; each call applies the database-wide default before the
	 * connection is returned.
	 */
	private Connection getConnection() throws SQLException{
		Connection con = DataSourceUtils.getConnection(datasource);
		Statement setStmt = con.createStatement();
		try {
			setStmt.execute("SET DATABASE DEFAULT RESULT MEMORY ROWS 5000");
		} finally {
			setStmt.close();
		}
		return con;
		
	}
	
	/**
	 * Calls getResource with five id shapes: dotted version, plain version, latest, trailing slash
	 * and bare prefix.
	 */
	public static void main(String[] args) throws Exception{
		String url1 = "http://resources.example/person/org/sample/1.1";
		String url2 = "http://resources.example/person/org/sample/2";
		String url3 = "http://resources.example/person/org/sample/latest";
		String url4 = "http://resources.example/person/org/sample/";
		String url5 = "http://resources.example/person/org/sample";
		
		ResourceDao resourceDao = new ResourceDao();

		resourceDao.getResource(url1);
		resourceDao.getResource(url2);
		resourceDao.getResource(url3);
		resourceDao.getResource(url4);
		resourceDao.getResource(url5);
	}
}
