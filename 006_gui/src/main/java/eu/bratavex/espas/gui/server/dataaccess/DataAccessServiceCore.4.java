package eu.bratavex.espas.gui.server.dataaccess;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.Location;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.OperationalMode;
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
 * Spring applies a read-only transaction to each public method when this class is reached through
 * its transactional proxy. DataSourceUtils then hands back that transaction's connection instead
 * of opening a new one, so every query in one call shares a connection.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);
	
	/**
	 * Every method draws its connection from this, so it must be set before any of them is called.
	 */
	private DataSource datasource = null;
	
	/**
	 * Returns id and title pairs in whatever order the database yields, because this query has no
	 * order by. On SQLException the error is logged and the rows gathered so far are returned, so
	 * an empty list can mean either no rows or a failure.
	 */
	public List<Vocabulary> getPlatformTypes() {
		List<Vocabulary> platformTypes = new ArrayList<Vocabulary>();
		
		try {
			
			Connection con = DataSourceUtils.getConnection(this.datasource);
			
			PreparedStatement stmt = con.prepareStatement("select * from platformtype ;");
			ResultSet rs = stmt.executeQuery();
			
			while (rs.next()) {
				Vocabulary platformType = new Vocabulary();
				platformType.setId(rs.getString("id"));
				platformType.setName(rs.getString("title"));
				platformTypes.add(platformType);
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			// The exception is not rethrown. The caller cannot tell a failed query from an empty
			// table.
			logger.error("Error executing query getting platformtypes", e);
			e.printStackTrace();
		}
		
		return platformTypes;
	}
	
	/**
	 * Fills one platform with its identifier, type, location, citations and related parties. An
	 * unknown id returns an empty Platform, never null. The identifier and type are inner joins,
	 * so a platform lacking either row also comes back empty.
	 */
	public Platform getPlatform(String platformId) {
		Platform platform = new Platform();
		
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			
			// get core platform's details
			PreparedStatement stmt = con.prepareStatement("select p.id as platformid, p.name as platformname, p.shortname as platformshortname, p.description as platformdescription, p.url as platformurl, pt.id as platformtypeid, pt.title as platformtypename, l.id as locationid, l.originalgml as locationgml, l.code as locationname, ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate from platform as p join identifier as ident on p.id=ident.espasid join platformtype as pt on p.type=pt.id left join location as l on p.location=l.id where p.id = ? ;");
			stmt.setString(1, platformId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				platform.setId(rs.getString("platformid"));
				platform.setName(rs.getString("platformname"));
				platform.setShortName(rs.getString("platformshortname"));
				platform.setDescription(rs.getString("platformdescription"));
				platform.setUrl(rs.getString("platformurl"));
				
				// get identifier infos
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				platform.setIdentifier(identifier);
				
				// get platform type
				Vocabulary platformType = new Vocabulary();
				platformType.setId(rs.getString("platformtypeid"));
				platformType.setName(rs.getString("platformtypename"));
				platform.setPlatformType(platformType);
				
				// get location
				Location location = new Location();
				// Location is a left join. A Location object is always attached, with null fields
				// when the platform has none.
				location.setId(rs.getString("locationid"));
				location.setLocationGml(rs.getString("locationgml"));
				location.setLocationName(rs.getString("locationname"));
				platform.setLocation(location);
			
				// The first result set and statement are closed here because both variables are
				// reassigned below. The final close further down only reaches whichever pair was
				// assigned last.
				rs.close();
				stmt.close();
				
				// get platform's documentations
				List<Citation> citations = new ArrayList<Citation>();
				
				// Columns are read by label from a select *. JDBC returns the first column with a
				// given name, so a same-named column in platform_citation would be read instead of
				// the citation's own.
				stmt = con.prepareStatement("select * from platform_citation as pc join citation as c on pc.documentation=c.id where pc.platform = ? ;");
				stmt.setString(1, platformId);
				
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
					
					// get citation's online resources
					List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
					
					// This query runs while the outer citation result set is still open on the
					// same connection. The connection must therefore allow more than one open
					// statement at a time.
					PreparedStatement statement = con.prepareStatement("select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where cor.citation = ? ;");
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						OnlineResource onlineResource = new OnlineResource();
						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));
						
						// wasNull reports only on the column read just before it. This getString
						// must stay directly before the check, and the same holds for
						// servicefunctionid below. A null id means the left join found no
						// vocabulary row, so the format or function is left unset.
						String dataFormatId = resultSet.getString("dataformatid");
						
						if (!resultSet.wasNull()) {
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(resultSet.getString("dataformatname"));
						
							onlineResource.setDataFormat(dataFormat);
						}
						
						String serviceFunctionId = resultSet.getString("servicefunctionid");
						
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
				
				platform.setCitations(citations);
				
				rs.close();
				stmt.close();
				
				// get platform's related parties
				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				
				stmt = con.prepareStatement("select prp.responsibleparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from platform_responsibleparty as prp join responsibleparty as rp on prp.responsibleparty=rp.id join party as p on rp.party=p.id join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.platform = ? ;");
				stmt.setString(1, platformId);
				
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
					
					// get related party's extents
					List<Extent> extents = new ArrayList<Extent>();
					
					PreparedStatement statement = con.prepareStatement("select rpe.description as description, t.starttime as starttime, t.endtime as endtime, g.wktextgeometryextent as geometryextent, crs.id as srsid, crs.title as srsname from responsibleparty_extent as rpe left join timeextent t on rpe.timeextent=t.id left join geovertextent g on rpe.geovertextent=g.id left join crs on g.srsname=crs.id where rpe.responsibleparty = ? ;");
					// The related-party id comes from the outer row. It must be read before the
					// outer result set advances.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						
						// Two equal, non-null dates mark a single instant, and only the start is
						// stored. If either date is null, or the two differ, a range is stored
						// even if one end is null.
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
						
						GeovertExtent geovertExtent = new GeovertExtent();
						// Only the geometry text is copied into the extent.
						geovertExtent.setGmd(resultSet.getString("geometryextent"));
						
						extent.setGeovertExtent(geovertExtent);
						
						extents.add(extent);
					}
									
					resultSet.close();
					statement.close();
									
					relatedParty.setExtents(extents);
					
					relatedParties.add(relatedParty);
				}
				
				platform.setRelatedParties(relatedParties);
			}
		
			// When no platform row matched, these close the first query's result set and
			// statement. Otherwise they close the related-parties query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			// Returns whatever part of the platform was filled before the failure.
			logger.error("Error executing query getting platform", e);
			e.printStackTrace();
		}
		
		return platform;
	}
	
	/**
	 * Returns id and title pairs sorted by title. An error leaves the list empty or partial.
	 */
	public List<Vocabulary> getInstrumentTypes() {
		List<Vocabulary> instrumentTypes = new ArrayList<Vocabulary>();
		
		try {
			
			Connection con = DataSourceUtils.getConnection(this.datasource);
			
			PreparedStatement stmt = con.prepareStatement("select * from instrumenttype order by title ;");
			ResultSet rs = stmt.executeQuery();
			
			while (rs.next()) {
				Vocabulary instrumentType = new Vocabulary();
				instrumentType.setId(rs.getString("id"));
				instrumentType.setName(rs.getString("title"));
				instrumentTypes.add(instrumentType);
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting instrumentTypes", e);
			e.printStackTrace();
		}
		
		return instrumentTypes;
	}
	
	/**
	 * Returns only id and name for each instrument, sorted by name. Use getInstrument for the full
	 * record.
	 */
	public List<Instrument> getInstruments() {
		List<Instrument> instrumentGroups = new ArrayList<Instrument>();
		
		try {
			
			Connection con = DataSourceUtils.getConnection(this.datasource);
			
			PreparedStatement stmt = con.prepareStatement("select * from instrument order by name ;");
			ResultSet rs = stmt.executeQuery();
			
			while (rs.next()) {
				Instrument instrumentGroup = new Instrument();
				instrumentGroup.setId(rs.getString("id"));
				instrumentGroup.setName(rs.getString("name"));
				instrumentGroups.add(instrumentGroup);
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting instrumentGroups", e);
			e.printStackTrace();
		}
		
		return instrumentGroups;
	}

	/**
	 * Fills one instrument with its identifier, type, citations, related parties and operational
	 * modes. An unknown id, or one lacking an identifier or type row, returns an empty Instrument
	 * rather than null.
	 */
	public Instrument getInstrument(String instrumentId) {
		Instrument instrument = new Instrument();
		
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			
			// get core instrument's details
			PreparedStatement stmt = con.prepareStatement("select i.id as instrumentid, i.name as instrumentname, i.version as instrumentversion, i.description as instrumentdescription, i.url as instrumenturl, ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, it.id as instrumenttypeid, it.title as instrumenttypename from instrument as i join identifier as ident on i.id=ident.espasid join instrumenttype as it on i.type=it.id where i.id = ? ;");
			stmt.setString(1, instrumentId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				instrument.setId(rs.getString("instrumentid"));
				instrument.setName(rs.getString("instrumentname"));
				instrument.setInstrumentVersion(rs.getString("instrumentversion"));
				instrument.setDescription(rs.getString("instrumentdescription"));
				instrument.setUrl(rs.getString("instrumenturl"));
				
				// get identifier infos
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				instrument.setIdentifier(identifier);
				
				Vocabulary instrumentType = new Vocabulary();
				instrumentType.setId(rs.getString("instrumenttypeid"));
				instrumentType.setName(rs.getString("instrumenttypename"));
				instrument.setInstrumentType(instrumentType);
			
				rs.close();
				stmt.close();
				
				// get instrument's documentations
				List<Citation> citations = new ArrayList<Citation>();
				
				// As with platforms, labels such as id are resolved against the first matching
				// column of this select *.
				stmt = con.prepareStatement("select * from instrument_citation as ic join citation as c on ic.documentation=c.id where ic.instrument = ? ;");
				stmt.setString(1, instrumentId);
				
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
					
					// get citation's online resources
					List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
					
					PreparedStatement statement = con.prepareStatement("select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where cor.citation = ? ;");
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						OnlineResource onlineResource = new OnlineResource();
						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));
						
						String dataFormatId = resultSet.getString("dataformatid");
						
						// The wasNull check must directly follow the getString of the id it tests.
						if (!resultSet.wasNull()) {
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(resultSet.getString("dataformatname"));
						
							onlineResource.setDataFormat(dataFormat);
						}
						
						String serviceFunctionId = resultSet.getString("servicefunctionid");
						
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
				
				instrument.setCitations(citations);
				
				rs.close();
				stmt.close();
				
				// get instrument's related parties
				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				
				stmt = con.prepareStatement("select irp.responsibleparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from instrument_responsibleparty as irp join responsibleparty as rp on irp.responsibleparty=rp.id join party as p on rp.party=p.id join relatedpartyrole as rpr on rp.partyfunction=rpr.id where irp.instrument = ? ;");
				stmt.setString(1, instrumentId);
				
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
					
					// get related party's extents
					List<Extent> extents = new ArrayList<Extent>();
					
					PreparedStatement statement = con.prepareStatement("select rpe.description as description, t.starttime as starttime, t.endtime as endtime, g.wktextgeometryextent as geometryextent, crs.id as srsid, crs.title as srsname from responsibleparty_extent as rpe left join timeextent t on rpe.timeextent=t.id left join geovertextent g on rpe.geovertextent=g.id left join crs on g.srsname=crs.id where rpe.responsibleparty = ? ;");
					// The id is read from the current outer row, before that result set moves on.
					statement.setString(1, rs.getString("relatedpartyid"));
					
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						
						// Equal non-null dates become an instant carrying only a start date. Any
						// other combination is kept as a range.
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
				
				instrument.setRelatedParties(relatedParties);
			
				rs.close();
				stmt.close();
				
				// get instrument's operational modes
				List<OperationalMode> operationalModes = new ArrayList<OperationalMode>();
				
				// This statement stays open until the final close after the if block, which also
				// covers the case where no instrument row matched.
				stmt = con.prepareStatement("select * from instrument_instrumentoperationalmode as iiom join instrumentoperationalmode as iom on iiom.operationmode=iom.id where iiom.instrument = ? ;");
				stmt.setString(1, instrumentId);
				
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					OperationalMode operationalMode = new OperationalMode();

					String id = rs.getString("id");
					// Only the text after the first "#" is kept as the mode id. For example, "a#b"
					// gives "b" and "a#b#c" also gives "b". An id with no "#" throws
					// ArrayIndexOutOfBoundsException, and a null id throws NullPointerException.
					// Neither is an SQLException, so both escape this method.
					String[] idParts = id.split("#");
					
					operationalMode.setId(idParts[1]);
					operationalMode.setName(rs.getString("name"));
					operationalMode.setDescription(rs.getString("description"));
					
					operationalModes.add(operationalMode);
				}
				
				instrument.setOperationalModes(operationalModes);
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting instrument", e);
			e.printStackTrace();
		}
		
		return instrument;
	}
	
	/**
	 * Returns only id and name for each platform, sorted by name. Use getPlatform for the full
	 * record.
	 */
	public List<Platform> getPlatforms() {
		List<Platform> platforms = new ArrayList<Platform>();
		
		try {
			
			Connection con = DataSourceUtils.getConnection(this.datasource);
			
			PreparedStatement stmt = con.prepareStatement("select * from platform order by name ;");
			ResultSet rs = stmt.executeQuery();
			
			while (rs.next()) {
				Platform platform = new Platform();
				platform.setId(rs.getString("id"));
				platform.setName(rs.getString("name"));
				platforms.add(platform);
			}
			
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting platforms", e);
			e.printStackTrace();
		}
		
		return platforms;
	}

}
