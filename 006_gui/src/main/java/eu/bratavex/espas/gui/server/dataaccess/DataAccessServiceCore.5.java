package eu.bratavex.espas.gui.server.dataaccess;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.Location;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.TimeExtent;
import eu.bratavex.espas.gui.shared.Vocabulary;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a read-only transaction. DataSourceUtils.getConnection then hands
 * back the connection bound to that transaction, and releaseConnection leaves it open for the
 * transaction to finish.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {

	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);
	private DataSource datasource = null;

	/**
	 * Returns only id and name for every operation, sorted by name. If a SQLException occurs, the
	 * rows read so far are returned and the error is logged rather than thrown.
	 */
	public List<Operation> getOperations() {
		List<Operation> operations = new ArrayList<Operation>();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from operation order by name ;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Operation operation = new Operation();

				operation.setId(rs.getString("id"));
				operation.setName(rs.getString("name"));
				
				operations.add(operation);
			}

			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting operations", e);
			e.printStackTrace();
		}

		return operations;
	}

	/**
	 * Never returns null. If no row matches operationId, or the first query fails, the result is
	 * an empty Operation with no fields set. If a later query fails, the fields already set are
	 * kept.
	 */
	public Operation getOperation(String operationId) {
		Operation operation = new Operation();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			// The identifier is an inner join, so an operation with no identifier row counts as
			// not found. Status and location are left joins, so those objects are always set but
			// may hold null fields.
			PreparedStatement stmt = con.prepareStatement(
					"select "
					+ "o.id as operationid, "
					+ "o.name as operationname, "
					+ "o.description as operationdescription, "
					+ "ident.localid as localid, "
					+ "ident.namespace as namespace, "
					+ "ident.version as version, "
					+ "ident.creationdate as creationdate, "
					+ "ident.lastmodificationdate as lastmodificationdate, "
					+ "s.id as statusid, "
					+ "s.title as statusname, "
					+ "l.id as locationid, "
					+ "l.originalgml as locationgml, "
					+ "l.code as locationname "
					+ "from operation as o "
					+ "join identifier as ident on o.id=ident.espasid "
					+ "left join status as s on o.status=s.id "
					+ "left join location as l on o.location=l.id "
					+ "where o.id = ? ;");
			stmt.setString(1, operationId);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()){
				operation.setId(rs.getString("operationid"));
				operation.setName(rs.getString("operationname"));
				operation.setDescription(rs.getString("operationdescription"));

				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				
				operation.setIdentifier(identifier);

				Vocabulary status = new Vocabulary();
				status.setId(rs.getString("statusid"));
				status.setName(rs.getString("statusname"));
				
				operation.setStatus(status);
				
				Location location = new Location();
				location.setId(rs.getString("locationid"));
				location.setLocationGml(rs.getString("locationgml"));
				location.setLocationName(rs.getString("locationname"));

				operation.setLocation(location);
				
				// The first result is closed before stmt and rs are reused. The close after the if
				// block then applies to whichever statement ran last.
				rs.close();
				stmt.close();

				List<Citation> citations = new ArrayList<Citation>();
				stmt = con.prepareStatement(
						"select * from operation_citation as oc "
						+ "join citation as c on oc.documentation=c.id "
						+ "where oc.operation = ? ;");
				stmt.setString(1, operationId);
				rs = stmt.executeQuery();

				while (rs.next()) {
					Citation citation = new Citation();

					citation.setId(rs.getString("id"));
					citation.setTitle(rs.getString("title"));
					citation.setDate(rs.getDate("date"));
					citation.setEdition(rs.getString("edition"));
					citation.setEditionDate(rs.getDate("editiondate"));
					citation.setIdentifier(rs.getString("identifier"));
					citation.setSeries(rs.getString("series"));
					citation.setOtherDetails(rs.getString("otherdetails"));
					citation.setCollectiveTitle(rs.getString("collectivetitle"));
					citation.setIsbn(rs.getString("isbn"));
					citation.setIssn(rs.getString("issn"));
					citation.setAlternativeTitle(rs.getString("alternatetitle"));

					// Get different online resources from documentations
					List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
					// One extra query per citation, prepared while the outer citation result is
					// still open. The driver must allow several open result sets on one
					// connection.
					PreparedStatement statement = con.prepareStatement(
							"select "
							+ "o.id as onlineresourceid, "
							+ "o.linkage as linkage, "
							+ "o.name as name, "
							+ "o.description as description, "
							+ "o.applicationprofile as applicationprofile, "
							+ "sf.id as servicefunctionid, "
							+ "sf.title as servicefunctionname, "
							+ "rdf.id as dataformatid, "
							+ "rdf.title as dataformatname "
							+ "from citation_onlineresource as cor "
							+ "join onlineresource as o on cor.onlineresource=o.id "
							+ "left join servicefunction as sf on o.function=sf.id "
							+ "left join resultdataformat as rdf on o.applicationprofile=rdf.id "
							+ "where cor.citation = ? ;");
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();

					while (resultSet.next()) {
						OnlineResource onlineResource = new OnlineResource();

						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));

						// wasNull refers to the column read most recently. The id must be read
						// just before the check, and the name only after it.
						String dataFormatId = resultSet.getString("dataformatid");
						// When the left join found no data format, dataFormat stays unset instead
						// of being an empty Vocabulary.
						if (!resultSet.wasNull()) {
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(resultSet.getString("dataformatname"));
							onlineResource.setDataFormat(dataFormat);
						}

						String serviceFunctionId = resultSet.getString("servicefunctionid");
						// Same rule as the data format: function is only set when the service
						// function join matched.
						if (!resultSet.wasNull()) {
							Vocabulary serviceFunction = new Vocabulary();
							serviceFunction.setId(serviceFunctionId);
							serviceFunction.setName(resultSet.getString("servicefunctionname"));
							onlineResource.setFunction(serviceFunction);
						}
						
						onlineResources.add(onlineResource);
					}

					resultSet.close();
					statement.close();

					citation.setOnlineResources(onlineResources);
					
					citations.add(citation);
				}
				
				operation.setCitations(citations);

				rs.close();
				stmt.close();

				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				// Party and role are inner joins, so a responsible party without a matching party
				// or role row is left out of the list.
				stmt = con.prepareStatement(
						"select "
						+ "orp.relatedparty as relatedpartyid, "
						+ "p.id as partyid, "
						+ "p.name as partyname, "
						+ "rpr.id as roleid, "
						+ "rpr.title as rolename "
						+ "from operation_responsibleparty as orp "
						+ "join responsibleparty as rp on orp.relatedparty=rp.id "
						+ "join party as p on rp.party=p.id "
						+ "join relatedpartyrole as rpr on rp.partyfunction=rpr.id "
						+ "where orp.operation = ? ;");
				stmt.setString(1, operationId);
				rs = stmt.executeQuery();

				while (rs.next()) {
					RelatedParty relatedParty = new RelatedParty();
					Party party = new Party();
					Vocabulary role = new Vocabulary();

					party.setId(rs.getString("partyid"));
					party.setName(rs.getString("partyname"));

					role.setId(rs.getString("roleid"));
					role.setName(rs.getString("rolename"));

					relatedParty.setParty(party);
					relatedParty.setRole(role);

					List<Extent> extents = new ArrayList<Extent>();
					PreparedStatement statement = con.prepareStatement(
							"select "
							+ "rpe.description as description, "
							+ "t.starttime as starttime, "
							+ "t.endtime as endtime, "
							+ "g.wktextgeometryextent as geometryextent, "
							+ "crs.id as srsid, "
							+ "crs.title as srsname "
							+ "from responsibleparty_extent as rpe "
							+ "left join timeextent t on rpe.timeextent=t.id "
							+ "left join geovertextent g on rpe.geovertextent=g.id "
							+ "left join crs on g.srsname=crs.id "
							+ "where rpe.responsibleparty = ? ;");
					// Reads the key from the outer related-party row, which stays current while
					// the inner extent query runs.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();

					while (resultSet.next()) {
						Extent extent = new Extent();

						extent.setDescription(resultSet.getString("description"));

						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal start and end values make the extent a time instant, and only the
						// start is stored. For example, start 5 and end 5 gives an instant at 5,
						// while start 5 and end 7 gives a period. If either value is null, the
						// extent is a period with the null kept.
						if (startDate != null && endDate != null && startDate.equals(endDate)) {
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
						} else {
							timeExtent.setTimeInstant(false);
							timeExtent.setStartDate(startDate);
							timeExtent.setEndDate(endDate);
						}						
						extent.setTimeExtent(timeExtent);

						// A GeovertExtent is always attached, even when the left join found none
						// and the geometry text is null.
						GeovertExtent geovertExtent = new GeovertExtent();
						geovertExtent.setGmd(resultSet.getString("geometryextent"));
						extent.setGeovertExtent(geovertExtent);

						extents.add(extent);
					}

					resultSet.close();
					statement.close();

					relatedParty.setExtents(extents);
					relatedParties.add(relatedParty);
				}

				operation.setRelatedParties(relatedParties);

				rs.close();
				stmt.close();

				List<Platform> platforms = new ArrayList<Platform>();
				stmt = con.prepareStatement(
						"select "
						+ "p.id as platformid, "
						+ "p.name as platformname "
						+ "from operation_platform as op "
						+ "join platform as p on op.platform=p.id "
						+ "where op.operation = ? ;");
				stmt.setString(1, operationId);
				rs = stmt.executeQuery();

				while (rs.next()) {
					Platform platform = new Platform();

					platform.setId(rs.getString("platformid"));
					platform.setName(rs.getString("platformname"));

					platforms.add(platform);
				}

				operation.setPlatforms(platforms);
			}

			// When no operation row matched, this closes the first query. Otherwise it closes the
			// platform query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting operation", e);
			e.printStackTrace();
		}

		return operation;
	}

	/**
	 * Like the other vocabulary readers below, this maps id and title to Vocabulary, sorts by
	 * title, and returns an empty or partial list on SQLException.
	 */
	public List<Vocabulary> getComputationTypes() {
		List<Vocabulary> computationTypes = new ArrayList<Vocabulary>();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from computationtype order by title ;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Vocabulary vocabulary = new Vocabulary();

				vocabulary.setId(rs.getString("id"));
				vocabulary.setName(rs.getString("title"));

				computationTypes.add(vocabulary);
			}

			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting computationTypes", e);
			e.printStackTrace();
		}

		return computationTypes;
	}

	public List<Vocabulary> getObservedProperties(){
		List<Vocabulary> observedProperties = new ArrayList<Vocabulary>();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from observedproperty order by title ;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Vocabulary vocabulary = new Vocabulary();

				vocabulary.setId(rs.getString("id"));
				vocabulary.setName(rs.getString("title"));

				observedProperties.add(vocabulary);
			}

			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting observedProperties", e);
			e.printStackTrace();
		}

		return observedProperties;		
	}

	public List<Vocabulary> getDimensionalityInstances(){
		List<Vocabulary> dimensionalityInstances = new ArrayList<Vocabulary>();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from dimensionality_instance order by title ;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Vocabulary vocabulary = new Vocabulary();

				vocabulary.setId(rs.getString("id"));
				vocabulary.setName(rs.getString("title"));

				dimensionalityInstances.add(vocabulary);
			}

			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting dimensionalityInstances", e);
			e.printStackTrace();
		}

		return dimensionalityInstances;
	}

	public List<Vocabulary> getDimensionalityTimelines(){
		List<Vocabulary> dimensionalityTimelines = new ArrayList<Vocabulary>();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from dimensionality_timeline order by title ;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Vocabulary vocabulary = new Vocabulary();

				vocabulary.setId(rs.getString("id"));
				vocabulary.setName(rs.getString("title"));

				dimensionalityTimelines.add(vocabulary);
			}

			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting dimensionalityTimelines", e);
			e.printStackTrace();
		}

		return dimensionalityTimelines;
	}

	public List<Vocabulary> getUnits(){
		List<Vocabulary> units = new ArrayList<Vocabulary>();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from unit order by title ;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Vocabulary vocabulary = new Vocabulary();

				vocabulary.setId(rs.getString("id"));
				vocabulary.setName(rs.getString("title"));

				units.add(vocabulary);
			}

			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting units", e);
			e.printStackTrace();
		}

		return units;		
	}
}
