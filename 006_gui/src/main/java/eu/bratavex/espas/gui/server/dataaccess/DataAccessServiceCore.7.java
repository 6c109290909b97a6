package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.Party;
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
 * All public methods run in a read-only Spring transaction, so DataSourceUtils hands back the
 * connection bound to it and releaseConnection leaves the closing to the transaction.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {

	private static Logger	logger		= Logger.getLogger(DataAccessServiceCore.class);

	private DataSource		datasource	= null;

	// /////////////////////////////////////////////////////////////
	// SHARED ITEMS
	// /////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////
	// OBSERVATION COLLECTION
	// ////////////////////////////////////////////////
	// get observation collections
	public List<ObservationCollection> getObservationCollections() {
		ObservationCollection observationCollection = null;
		List<ObservationCollection> observationCollections = new ArrayList<ObservationCollection>();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement("select * from observationcollection order by name ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				observationCollection = new ObservationCollection();
				observationCollection.setId(rs.getString("id"));
				observationCollection.setName(rs.getString("name"));
				observationCollections.add(observationCollection);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			// Errors are only logged, so the caller receives the list as filled up to the failing
			// row.
			logger.error("Error executing query getting observation collections", e);
			e.printStackTrace();
		}

		return observationCollections;
	}

	// get observation collection
	public ObservationCollection getObservationCollection(String observationCollectionId) {
		// Returned as it is when no row matches, so callers get an object with a null id and no
		// related parties, never null.
		ObservationCollection observationCollection = new ObservationCollection();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement(
			// @formatter:off
					"select oc.id as id, oc.name as name, oc.description as description, oc.query as query"
							+ ", ident.localid as localid, ident.namespace as namespace, ident.version as version"
							+ ", ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate"
							+ ", l.id as licenceid, l.title as licencename"
							+ " from observationcollection as oc"
							+ " join identifier as ident on oc.id=ident.espasid"
							+ " left join licence as l on oc.licence=l.id"
							+ " where oc.id = ? ;");
			// @formatter:on

			// set query parameters
			stmt.setString(1, observationCollectionId);

			ResultSet rs = stmt.executeQuery();
			// The inner join on identifier means a collection without an identifier row also
			// yields that empty object.
			if (rs.next()) {
				observationCollection.setId(rs.getString("id"));
				observationCollection.setName(rs.getString("name"));
				observationCollection.setDescription(rs.getString("description"));
				observationCollection.setQuery(rs.getString("query"));
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				observationCollection.setIdentifier(identifier);
				String licenceId = rs.getString("licenceid");
				// Licence is a left join, so a null licence id means the collection has none and
				// the licence field is left unset.
				if (!rs.wasNull()) {
					Vocabulary licence = new Vocabulary();
					licence.setId(licenceId);
					licence.setName(rs.getString("licencename"));
					observationCollection.setLicence(licence);
				}
				// The first result set and statement are closed here because stmt is reassigned
				// below. The close at the end then applies to the related-party statement.
				rs.close();
				stmt.close();

				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				stmt =
						con
								.prepareStatement(
								// @formatter:off
										"select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename"
												+ " from observationcollection_responsibleparty as orp"
												+ " join responsibleparty as rp on orp.relatedparty=rp.id"
												+ " join party as p on rp.party=p.id"
												+ " join relatedpartyrole as rpr on rp.partyfunction=rpr.id"
												+ " where orp.observationcollection = ? ;");
				// @formatter:on
				stmt.setString(1, observationCollectionId);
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

					// get extents
					List<Extent> extents = new ArrayList<Extent>();
					// @formatter:off
					PreparedStatement statement =
							con
									.prepareStatement("select rpe.description as description"
									        + ", t.starttime as starttime, t.endtime as endtime"
											+ ", g.wktextgeometryextent as geometryextent"
											+ ", crs.id as srsid, crs.title as srsname" 
											+ " from responsibleparty_extent as rpe"
											+ " left join timeextent t on rpe.timeextent=t.id" 
											+ " left join geovertextent g on rpe.geovertextent=g.id"
											+ " left join crs on g.srsname=crs.id" 
											+ " where rpe.responsibleparty = ? ;");
					// @formatter:on
					statement.setString(1, rs.getString("relatedpartyid"));
					// One extent query runs per related party on the same connection while the
					// outer result set is still open.
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						// get time extent data
						TimeExtent timeExtent = new TimeExtent();
						// getDate returns a date-only value, so two times on the same day compare
						// equal below and become an instant.
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal start and end mark a time instant, and only the start date is
						// kept. If either side is null, it stays an interval with null ends. This
						// includes a party extent with no time row, where the left join gives both
						// as null.
						if (startDate != null && endDate != null && startDate.equals(endDate)) {
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
						}
						else {
							timeExtent.setTimeInstant(false);
							timeExtent.setStartDate(startDate);
							timeExtent.setEndDate(endDate);
						}
						extent.setTimeExtent(timeExtent);
						// get geovert extent data
						GeovertExtent geovertExtent = new GeovertExtent();
						// Holds the WKT text, and is null when the extent has no geovert row.
						geovertExtent.setGmd(resultSet.getString("geometryextent"));
						extent.setGeovertExtent(geovertExtent);
						extents.add(extent);

					}
					resultSet.close();
					statement.close();
					relatedParty.setExtents(extents);
					relatedParties.add(relatedParty);
				}
				observationCollection.setRelatedParties(relatedParties);
			}

			// When no collection row matched, this closes the first statement; otherwise it closes
			// the related-party one.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			// Errors are only logged, and the partly filled object is still returned.
			logger.error("Error executing query getting observation collection", e);
			e.printStackTrace();
		}
		return observationCollection;
	}

	// ////////////////////////////////////////////////
	// COMPUTATION
	// ////////////////////////////////////////////////
	// get computations
	public List<Computation> getComputations() {
		Computation computation = null;
		List<Computation> computations = new ArrayList<Computation>();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement("select * from computation order by name ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				computation = new Computation();
				// Computations are identified by their process column.
				computation.setId(rs.getString("process"));
				computation.setName(rs.getString("name"));
				computations.add(computation);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting computations", e);
			e.printStackTrace();
		}

		return computations;

	}

	// ////////////////////////////////////////////////
	// ACQUISITION
	// ////////////////////////////////////////////////
	// get acquisitions
	public List<Acquisition> getAcquisitions() {
		Acquisition acquisition = null;
		List<Acquisition> acquisitions = new ArrayList<Acquisition>();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement("select * from acquisition order by process ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				acquisition = new Acquisition();
				// Acquisitions carry only the process value, as id and sort key; no name is read.
				acquisition.setId(rs.getString("process"));
				acquisitions.add(acquisition);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting acquisitions", e);
			e.printStackTrace();
		}

		return acquisitions;

	}

}
