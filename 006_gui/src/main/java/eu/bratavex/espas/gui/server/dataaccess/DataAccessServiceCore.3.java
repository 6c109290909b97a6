package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.KeywordSet;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.TimeExtent;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.sql.Array;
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
 * Read-only database queries that load organizations, projects and
 * vocabulary lists.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {

	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

    private DataSource datasource = null;

	/**
	 * Never returns null. When no row matches, or a query fails, the returned Organization is
	 * empty or only partly filled. The contact and related-party lists are set only when the
	 * organization row exists.
	 */
	public Organization getOrganization(String organizationId) {

		Organization organization = new Organization();
		
		try {
			// DataSourceUtils returns the connection bound to the current Spring transaction, if
			// there is one, so all queries here share it. releaseConnection does not close a
			// transaction-bound connection.
			Connection con = DataSourceUtils.getConnection(datasource);

			PreparedStatement stmt = con.prepareStatement(
				"select p.id as organizationid, p.name as organizationname, "+
					"o.description as description, o.shortname as shortname, "+
					"ident.localid as localid, ident.namespace as namespace, ident.version as version, "+
					"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate "+
				"from organization as o "+
				"join party as p on o.party=p.id "+
				"join identifier as ident on p.id=ident.espasid "+
				"where o.party = ? ;");
			stmt.setString(1, organizationId);
			ResultSet rs = stmt.executeQuery();
			// Only the first row is used. Nested lists are loaded only inside this branch.
			if (rs.next()) {
				organization.setId(rs.getString("organizationid"));
				organization.setName(rs.getString("organizationname"));
				organization.setShortname(rs.getString("shortname"));
				organization.setDescription(rs.getString("description"));

				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				organization.setIdentifier(identifier);
		
				// The rs and stmt variables are reused for the next query, so the current ones are
				// closed before reassignment.
				rs.close();
				stmt.close();

				List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
				stmt = con.prepareStatement(
					"select ci.addressfirstline as addressfirstline, ci.addresssecondline as addresssecondline, "+ 
					"ci.city as city, ci.administrativearea as administrativearea, ci.postalcode as postalcode, "+
					"ci.country as country, ci.email as email, ci.telephone as telephone, ci.fax as fax, "+
					"ci.hoursofservice as hoursofservice, ci.contactinstructions as contactinstructions, "+				
					"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, "+
					"o.applicationprofile as applicationprofile, "+
					"sf.id as servicefunctionid, sf.title as servicefunctionname, "+
					"rdf.id as dataformatid, rdf.title as dataformatname "+
					"from contactinfo as ci left join party_contactinfo as pci on ci.id=pci.contactinfo "+
					"left join onlineresource as o on ci.onlineresource=o.id "+
					"left join servicefunction as sf on o.function=sf.id "+
					"left join resultdataformat as rdf on o.applicationprofile=rdf.id "+
					"where pci.party = ? ;");
				stmt.setString(1, organizationId);
				rs = stmt.executeQuery();
				while (rs.next()) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setAddressFirstLine(rs.getString("addressfirstline"));
					contactInfo.setCity(rs.getString("city"));
					contactInfo.setAdministrativeArea(rs.getString("administrativearea"));
					contactInfo.setPostalCode(rs.getString("postalcode"));
					String countryName = rs.getString("country");
					// wasNull reports on the column read just before it, so this check has to come
					// right after getString("country"). The stored country text is used as both
					// the id and the name of the vocabulary entry, and a null country leaves the
					// contact's country unset.
					if (!rs.wasNull()) {
						Vocabulary country = new Vocabulary();
						country.setId(countryName);
						country.setName(countryName);
						contactInfo.setCountry(country);		
					} 
					contactInfo.setEmail(rs.getString("email"));
					contactInfo.setTelephone(rs.getString("telephone"));
					contactInfo.setFax(rs.getString("fax"));
					
					// An OnlineResource is attached to every contact, even when the left join
					// finds none. In that case its fields are null.
					OnlineResource onlineResource = new OnlineResource();
					onlineResource.setId(rs.getString("onlineresourceid"));
					onlineResource.setLinkage(rs.getString("linkage"));
					onlineResource.setName(rs.getString("name"));
					onlineResource.setDescription(rs.getString("description"));
					
					String dataFormatId = rs.getString("dataformatid");
					// This wasNull check refers to "dataformatid" only while no other column is
					// read in between. Read the name afterwards, not before. The left joins let
					// the format be absent, and then no data format is set.
					if (!rs.wasNull()) {
						Vocabulary dataFormat = new Vocabulary();
						dataFormat.setId(dataFormatId);
						dataFormat.setName(rs.getString("dataformatname"));
						onlineResource.setDataFormat(dataFormat);
					}
					
					String serviceFunctionId = rs.getString("servicefunctionid");
					// Same ordering rule as above: the service function is set only when
					// "servicefunctionid" is non-null in this row.
					if (!rs.wasNull()) {
						Vocabulary serviceFunction = new Vocabulary();
						serviceFunction.setId(serviceFunctionId);
						serviceFunction.setName(rs.getString("servicefunctionname"));
						onlineResource.setFunction(serviceFunction);
					}
					
					contactInfo.setOnlineResource(onlineResource);
				
					contactInfo.setHoursOfService(rs.getString("hoursofservice"));
					contactInfo.setContactInstructions(rs.getString("contactinstructions"));
					
					contactInfos.add(contactInfo);
				}
				organization.setContactInfos(contactInfos);
		
				rs.close();
				stmt.close();

				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				stmt = con.prepareStatement(
					"select orp.relatedparty as relatedpartyid, "+
						"p.id as partyid, p.name as partyname, "+
						"rpr.id as roleid, rpr.title as rolename "+
					"from organization_responsibleparty as orp "+
					"join responsibleparty as rp on orp.relatedparty=rp.id "+
					"join party as p on rp.party=p.id "+
					"join relatedpartyrole as rpr on rp.partyfunction=rpr.id "+
					"where orp.organization = ? ;");
				stmt.setString(1, organizationId);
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
					// One extra query runs per related party on the same connection, while the
					// outer result set stays open and is still being iterated.
					PreparedStatement statement = con.prepareStatement(
						"select rpe.description as description, "+
							"t.starttime as starttime, t.endtime as endtime, "+
							"g.wktextgeometryextent as geometryextent, "+
							"crs.id as srsid, crs.title as srsname "+
						"from responsibleparty_extent as rpe "+
						"left join timeextent t on rpe.timeextent=t.id "+
						"left join geovertextent g on rpe.geovertextent=g.id "+
						"left join crs on g.srsname=crs.id "+
						"where rpe.responsibleparty = ? ;");
					// The related party id is read from the outer row before the inner query runs,
					// so the outer cursor stays on the same row.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
											
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// A time extent is an instant only when both dates are present and equal.
						// For example, start 2010-03-01 and end 2010-03-01 give an instant holding
						// just the start date. Start 2010-03-01 with a null end gives a period
						// whose end date is null.
						if (startDate==null || endDate==null || !startDate.equals(endDate)) {
							timeExtent.setTimeInstant(false);
							timeExtent.setStartDate(startDate);
							timeExtent.setEndDate(endDate);
						} else {
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
						}
						extent.setTimeExtent(timeExtent);
						
						GeovertExtent geovertExtent = new GeovertExtent();
						// Only the geometry text is kept on the extent.
						geovertExtent.setGmd(resultSet.getString("geometryextent"));
						extent.setGeovertExtent(geovertExtent);
						
						extents.add(extent);
					}
					resultSet.close();
					statement.close();
					relatedParty.setExtents(extents);
					
					relatedParties.add(relatedParty);
				}
				organization.setRelatedParties(relatedParties);
	
			}
			// When the organization was found, these calls close the last related-party statement.
			// Otherwise they close the first lookup. Either way the most recently assigned rs and
			// stmt are released.
			rs.close();
			stmt.close();	

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			// The error is only logged. The caller gets whatever was filled before the failure and
			// cannot tell it apart from a complete result.
			logger.error("Error executing query", e);
			e.printStackTrace();
		}
		
		return organization;
				
	}
	
	/**
	 * Entries are ordered by title. On a query error the list may be empty or partial.
	 */
	public List<Vocabulary> getVerticalSrs() {

		List<Vocabulary> verticalSrsList = new ArrayList<Vocabulary>();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);

			PreparedStatement stmt = con.prepareStatement(
				"select * from verticalcrs order by title ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Vocabulary verticalSrs = new Vocabulary();
				verticalSrs.setId(rs.getString("id"));
				verticalSrs.setName(rs.getString("title"));
				verticalSrsList.add(verticalSrs);
			}
			rs.close();
			stmt.close();	

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting vertical srs", e);
			e.printStackTrace();
		}
		
		return verticalSrsList;
				
	}
	
	/**
	 * Entries are ordered by title. On a query error the list may be empty or partial.
	 */
	public List<Vocabulary> getSrs() {

		List<Vocabulary> srsList = new ArrayList<Vocabulary>();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);

			PreparedStatement stmt = con.prepareStatement(
				"select * from crs order by title ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Vocabulary srs = new Vocabulary();
				srs.setId(rs.getString("id"));
				srs.setName(rs.getString("title"));
				srsList.add(srs);
			}
			rs.close();
			stmt.close();	

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting srs", e);
			e.printStackTrace();
		}
		
		return srsList;
				
	}
	
	/**
	 * Entries are ordered by title. On a query error the list may be empty or partial.
	 */
	public List<Vocabulary> getStatuses() {

		List<Vocabulary> statuses = new ArrayList<Vocabulary>();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);

			PreparedStatement stmt = con.prepareStatement(
				"select * from status order by title ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Vocabulary status = new Vocabulary();
				status.setId(rs.getString("id"));
				status.setName(rs.getString("title"));
				statuses.add(status);
			}
			rs.close();
			stmt.close();	

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting statuses", e);
			e.printStackTrace();
		}
		
		return statuses;
				
	}
	
	/**
	 * Only id and name are filled, ordered by name. On error the list may be empty or partial.
	 */
	public List<Project> getProjects() {

		List<Project> subProjects = new ArrayList<Project>();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);

			PreparedStatement stmt = con.prepareStatement(
				"select * from project order by name ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Project project = new Project();
				project.setId(rs.getString("id"));
				project.setName(rs.getString("name"));
				subProjects.add(project);
			}
			rs.close();
			stmt.close();	

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting subprojects", e);
			e.printStackTrace();
		}
		
		return subProjects;
				
	}
	
	/**
	 * Never returns null. An unknown id or a failed query yields an empty or partly filled
	 * Project, and nested lists are set only when the project row exists.
	 */
	public Project getProject(String projectId) {

		Project project = new Project();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);

			PreparedStatement stmt = con.prepareStatement(
				"select p.id as projectid, p.abstract as abstract, p.description as description, "+
					"p.name as projectname, p.shortname as shortname, p.url as url, "+
					"s.id as statusid, s.title as statusname, "+
					"pp.id as parentprojectid, pp.name as parentprojectname, "+
					"l.id as licenceid, l.title as licencename, "+ 
					"ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate "+
				"from project as p join identifier as ident on p.id=ident.espasid "+
					"left join status as s on p.status=s.id "+
					"left join project as pp on p.parent=pp.id "+
					"left join licence as l on p.licence=l.id "+				
				"where p.id = ? ;");
			stmt.setString(1, projectId);
			ResultSet rs = stmt.executeQuery();

			// Only the first matching row is used.
			if (rs.next()) {
				project.setId(rs.getString("projectid"));
				project.setName(rs.getString("projectname"));
				project.setShortName(rs.getString("shortname"));
				project.setProjectAbstract(rs.getString("abstract"));
				project.setDescription(rs.getString("description"));
				project.setUrl(rs.getString("url"));
				
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				project.setIdentifier(identifier);				
				
				// Status, parent project and licence objects are always attached, even when the
				// left joins find nothing. Absence then shows as a null id, not a null object.
				Vocabulary status = new Vocabulary();
				status.setId(rs.getString("statusid"));
				status.setName(rs.getString("statusname"));
				project.setStatus(status);
				
				Project parentProject = new Project();
				parentProject.setId(rs.getString("parentprojectid"));
				parentProject.setName(rs.getString("parentprojectname"));
				project.setParentProject(parentProject);

				Vocabulary licence = new Vocabulary();
				licence.setId(rs.getString("licenceid"));
				licence.setName(rs.getString("licencename"));
				project.setLicence(licence);
					
				List<Citation> citations = new ArrayList<Citation>();

				// Closed before the variables are reused for the citation query.
				rs.close();
				stmt.close();
					
				stmt = con.prepareStatement("select * from project_citation as pc join citation as c on pc.documentation=c.id where pc.project = ? ;");
				stmt.setString(1, projectId);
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

					List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
					PreparedStatement statement = con.prepareStatement(
						"select o.id as onlineresourceid, o.linkage as linkage, o.name as name, "+
							"o.description as description, o.applicationprofile as applicationprofile, "+
							"sf.id as servicefunctionid, sf.title as servicefunctionname, "+
							"rdf.id as dataformatid, rdf.title as dataformatname "+
						"from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id "+
							"left join servicefunction as sf on o.function=sf.id "+
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id "+
						"where cor.citation = ? ;");
					// Online resources are looked up per citation by the id just read from the
					// citation row.
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						OnlineResource onlineResource = new OnlineResource();
						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));
							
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
				project.setCitations(citations);

				rs.close();
				stmt.close();

				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				stmt = con.prepareStatement(
					"select prp.relatedparty as relatedpartyid, "+
						"p.id as partyid, p.name as partyname, "+
						"rpr.id as roleid, rpr.title as rolename "+
					"from project_responsibleparty as prp "+
					"join responsibleparty as rp on prp.relatedparty=rp.id "+
					"join party as p on rp.party=p.id "+
					"join relatedpartyrole as rpr on rp.partyfunction=rpr.id "+
					"where prp.project = ? ;");
				stmt.setString(1, projectId);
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
						"select rpe.description as description, "+
							"t.starttime as starttime, t.endtime as endtime, "+
							"g.wktextgeometryextent as geometryextent, "+
							"crs.id as srsid, crs.title as srsname "+
						"from responsibleparty_extent as rpe "+
						"left join timeextent t on rpe.timeextent=t.id "+
						"left join geovertextent g on rpe.geovertextent=g.id "+
						"left join crs on g.srsname=crs.id "+
						"where rpe.responsibleparty = ? ;");
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
											
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Same instant rule as for organizations: equal, non-null start and end
						// give an instant with only the start date, and anything else gives a
						// period.
						if (startDate==null || endDate==null || !startDate.equals(endDate)) {
							timeExtent.setTimeInstant(false);
							timeExtent.setStartDate(startDate);
							timeExtent.setEndDate(endDate);
						} else {
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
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
				project.setRelatedParties(relatedParties);
				
				rs.close();
				stmt.close();

				List<KeywordSet> keywordSets = new ArrayList<KeywordSet>();
				// array_agg is PostgreSQL. Grouping by type and thesaurus makes one KeywordSet per
				// distinct pair, holding every keyword of the project that shares both values.
				stmt = con.prepareStatement(
					"select array_agg(k.keyword) as keywords, k.type as type, k.thesaurus as thesaurus "+
					"from project_keyword as pk join keyword as k on pk.keyword=k.id "+
					"where pk.project = ? "+
					"group by type, thesaurus ;");
				stmt.setString(1, projectId);
				rs = stmt.executeQuery();
				while (rs.next()) {
					KeywordSet keywordSet = new KeywordSet();
					Array keywords = rs.getArray("keywords");
					// Array.getArray returns Object. The cast depends on the driver mapping the
					// aggregated keyword column to String[].
					String[] keywordsArray = (String[]) (String[]) keywords.getArray();
					List<String> keywordsList = new ArrayList<String>();
					for (int i=0; i<keywordsArray.length; i++) {
						keywordsList.add(keywordsArray[i]);
					}
					keywordSet.setKeywords(keywordsList);
					keywordSet.setThesaurus(rs.getString("thesaurus"));
					
					String type = rs.getString("type");
					keywordSet.setType(type);
					// A type that is null or exactly "_" leaves the list and list value unset.
					// Otherwise "place_region" gives list "place" and value "region", and any part
					// after the second underscore is ignored.
					if (type!=null && !type.equals("_")) {
						String[] typeParts = rs.getString("type").split("_");
						keywordSet.setTypeList(typeParts[0]);
						keywordSet.setTypeListValue(typeParts[1]);
					}
		
					keywordSets.add(keywordSet);
				}			
				project.setKeywordSets(keywordSets);						
			}
		
			// Closes whichever statement was assigned last, which is the keyword query when the
			// project was found and the main lookup otherwise.
			rs.close();
			stmt.close();

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting project", e);
			e.printStackTrace();
		}
		
		return project;
				
	}

}
