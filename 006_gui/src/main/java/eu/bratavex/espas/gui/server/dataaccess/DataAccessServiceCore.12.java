package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Vocabulary;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public lookup runs in a read-only transaction. Each one reads a single row by id from its
 * own table, which must have the columns id, title, shortlabel and definition.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {

	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

	/**
	 * This stays null until setDatasource is called, and it must be set before any lookup runs.
	 */
	private DataSource datasource = null;
	
	public Vocabulary getProjectionById(String projectionId) {
		
		// This object is returned even when the query fails or finds no row.
		Vocabulary projection = new Vocabulary();

		try {
			// DataSourceUtils returns the connection bound to the current Spring transaction if
			// one exists, so lookups inside one transaction share a connection.
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from projection where id = ?;");
			// The id is bound as a parameter rather than spliced into the SQL text.
			stmt.setString(1, projectionId);
				
			ResultSet rs = stmt.executeQuery();
				
			// Only the first matching row is read. When nothing matches, the Vocabulary is
			// returned with none of its fields set here.
			while (rs.next()) {
				projection.setId(rs.getString("id"));
				// The title column becomes the name and shortlabel becomes the short name. Every
				// lookup below uses the same mapping.
				projection.setName(rs.getString("title"));
				projection.setShortname(rs.getString("shortlabel"));
				projection.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			// releaseConnection closes the connection only when it is not bound to a transaction.
			// A bound connection stays open until its transaction ends.
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting projection", e);
			e.printStackTrace();
		}
		
		return projection;
	}
	
	public Vocabulary getRelatedObservationRoleById(String relatedObservationRoleId) {
		
		Vocabulary relatedObservationRole = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from relatedobservationrole where id = ?;");
			stmt.setString(1, relatedObservationRoleId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				relatedObservationRole.setId(rs.getString("id"));
				relatedObservationRole.setName(rs.getString("title"));
				relatedObservationRole.setShortname(rs.getString("shortlabel"));
				relatedObservationRole.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting related observation role", e);
			e.printStackTrace();
		}
		
		return relatedObservationRole;
	}
	
	public Vocabulary getRelatedPartyRoleById(String relatedPartyRoleId) {
		
		Vocabulary relatedPartyRole = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from relatedpartyrole where id = ?;");
			stmt.setString(1, relatedPartyRoleId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				relatedPartyRole.setId(rs.getString("id"));
				relatedPartyRole.setName(rs.getString("title"));
				relatedPartyRole.setShortname(rs.getString("shortlabel"));
				relatedPartyRole.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting related party role", e);
			e.printStackTrace();
		}
		
		return relatedPartyRole;
	}
	
	public Vocabulary getResultAccumulationById(String resultAccumulationId) {
		
		Vocabulary resultAccumulation = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from resultaccumulation where id = ?;");
			stmt.setString(1, resultAccumulationId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				resultAccumulation.setId(rs.getString("id"));
				resultAccumulation.setName(rs.getString("title"));
				resultAccumulation.setShortname(rs.getString("shortlabel"));
				resultAccumulation.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting result accumulation", e);
			e.printStackTrace();
		}
		
		return resultAccumulation;
	}
	
	public Vocabulary getResultDataFormatById(String resultDataFormatId) {
		
		Vocabulary resultDataFormat = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from resultdataformat where id = ?;");
			stmt.setString(1, resultDataFormatId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				resultDataFormat.setId(rs.getString("id"));
				resultDataFormat.setName(rs.getString("title"));
				resultDataFormat.setShortname(rs.getString("shortlabel"));
				resultDataFormat.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting result data format", e);
			e.printStackTrace();
		}
		
		return resultDataFormat;
	}
	
	public Vocabulary getServiceFunctionById(String serviceFunctionId) {
		
		Vocabulary serviceFunction = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from servicefunction where id = ?;");
			stmt.setString(1, serviceFunctionId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				serviceFunction.setId(rs.getString("id"));
				serviceFunction.setName(rs.getString("title"));
				serviceFunction.setShortname(rs.getString("shortlabel"));
				serviceFunction.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting service function", e);
			e.printStackTrace();
		}
		
		return serviceFunction;
	}
	
	public Vocabulary getStatusById(String statusId) {
		
		Vocabulary status = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from status where id = ?;");
			stmt.setString(1, statusId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				status.setId(rs.getString("id"));
				status.setName(rs.getString("title"));
				status.setShortname(rs.getString("shortlabel"));
				status.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting status", e);
			e.printStackTrace();
		}
		
		return status;
	}
	
	public Vocabulary getUnitById(String unitId) {
		
		Vocabulary unit = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from unit where id = ?;");
			stmt.setString(1, unitId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				unit.setId(rs.getString("id"));
				unit.setName(rs.getString("title"));
				unit.setShortname(rs.getString("shortlabel"));
				unit.setDefinition(rs.getString("definition"));
				break;
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting unit", e);
			e.printStackTrace();
		}
		
		return unit;
	}
	
	/**
	 * Supplies the DataSource that every lookup takes its connections from.
	 */
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

	public DataSource getDatasource() {
		return datasource;
	}

}
