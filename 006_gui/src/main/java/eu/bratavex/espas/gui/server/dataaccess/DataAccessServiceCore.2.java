package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Vocabulary;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only for every public method. When called through a Spring transactional proxy,
 * DataSourceUtils hands out the transaction-bound connection, and releaseConnection leaves it open
 * for the transaction to end.
 */
@Transactional(readOnly=true)
public class DataAccessServiceCore {
	
    private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);
    
    /**
     * Every query goes through this DataSource. DataSourceUtils.getConnection rejects a null one
     * and reports acquisition failures as unchecked exceptions, which the SQLException handlers
     * below do not catch.
     */
    private DataSource datasource = null;
	
	/** Gets the compressedrepresentations. */
	private static final String GET_COMPRESSEDREPRESENTATIONS = "select * from compressedrepresentation order by title ;";
	
	/** Gets the qualifiers. */
	private static final String GET_QUALIFIERS = "select * from qualifier order by title ;";
	
	/** The get no of individuals. */
	private static final String GET_NO_OF_INDIVIDUALS = "select count(party) as count from individual ;";
	
	/** The get no of organizations. */
	private static final String GET_NO_OF_ORGANIZATIONS = "select count(party) as count from organization ;";
    	    	
	/** The get no of platforms. */
	private static final String GET_NO_OF_PLATFORMS = "select count(id) as count from platform ;";
	
	/** The get no of projects. */
	private static final String GET_NO_OF_PROJECTS = "select count(id) as count from project ;";
	
	/** The get no of instruments. */
	private static final String GET_NO_OF_INSTRUMENTS = "select count(id) as count from instrument ;"; 
	
	/** The get no of operations. */
	private static final String GET_NO_OF_OPERATIONS = "select count(id) as count from operation ;";
	
	/** The get no of computations. */
	private static final String GET_NO_OF_COMPUTATIONS = "select count(process) as count from computation ;";
	
	/** The get no of acquisitions. */
	private static final String GET_NO_OF_ACQUISITIONS = "select count(process) as count from acquisition ;";
	
	/** The get no of composite processes. */
	private static final String GET_NO_OF_COMPOSITE_PROCESSES = "select count(process) as count from compositeprocess ;";
	
	/** The get no of observation collections. */
	private static final String GET_NO_OF_OBSERVATION_COLLECTIONS = "select count(id) as count from observationcollection ;";			
	
	/** The get no of observations. */
	private static final String GET_NO_OF_OBSERVATIONS = "select count(id) as count from observation ;";
	
	/** The get no of data providers. */
	private static final String GET_NO_OF_DATA_PROVIDERS = "select count(namespace) as count from dataprovider ;";
	
	/** The query to get the instrument operational modes */
	private static final String GET_OPERATIONAL_MODES_FOR_INSTRUMENT = "select iom.id as id, iom.name as name from instrumentoperationalmode as iom join instrument_instrumentoperationalmode as iiom on iom.id=iiom.operationmode where iiom.instrument = ? ; ";
	
	/** The query to get the per data provider 
	 * policies about licenses
	 */
	private static final String GET_DATA_PROVIDER_POLICES = 
			"select distinct dp.namespace as namespace, dp.name as name, lic.title as licencetitle, lic.definition as licencedefinition " +
					"from views.observation_licence as obsl " +
					"join public.licence as lic on obsl.licence = lic.id " +
					"join public.identifier as ident on obsl.observation = ident.espasid " +
					"join public.dataprovider as dp on ident.provider = dp.namespace " +
					"order by dp.namespace;";
	
	/** The get observed property by id. */
	private static final String GET_OBSERVED_PROPERTY_BY_ID = "select * from observedproperty where id = ?";
	
	/** The get phenomenons for observed property. */
	private static final String GET_PHENOMENONS_FOR_OBSERVED_PROPERTY = "select * from phenomenon as p join observedproperty_phenomenon as opp on p.id=opp.phenomenon where opp.observedproperty = ?;";
	
	/** The get measurands for observed property. */
	private static final String GET_MEASURANDS_FOR_OBSERVED_PROPERTY = "select * from measurand as m join observedproperty_measurand as opm on m.id=opm.measurand where opm.observedproperty = ?;";
	
	/** The get qualifiers for observed property. */
	private static final String GET_QUALIFIERS_FOR_OBSERVED_PROPERTY = "select * from qualifier as q join observedproperty_qualifier as opq on q.id=opq.qualifier where opq.observedproperty = ?;";
	
	/** The get interactions for observed property. */
	private static final String GET_INTERACTIONS_FOR_OBSERVED_PROPERTY = "select * from interaction as i join observedproperty_interaction as opi on i.id=opi.interaction where opi.observedproperty = ?;";
	
	/** The get propagation for observed property. */
	private static final String GET_PROPAGATION_FOR_OBSERVED_PROPERTY = "select * from propagationmode as pm join observedproperty as op on pm.id=op.propagationmode where op.id = ?;";
	
	/** The get composite observed property by id. */
	private static final String GET_COMPOSITE_OBSERVED_PROPERTY_BY_ID = "select * from observedproperty where id = ?;";
	
	/** The get simple observed properties for composite. */
	private static final String GET_SIMPLE_OBSERVED_PROPERTIES_FOR_COMPOSITE = "select * from observedproperty op join compositeproperty_subproperties cps on op.id=cps.simpleproperty where cps.composite = ?";
	
	/** The get phenomenon by id. */
	private static final String GET_PHENOMENON_BY_ID = "select * from phenomenon where id = ?;";
	
	/** The get measurand by id. */
	private static final String GET_MEASURAND_BY_ID = "select * from measurand where id = ?;";
	
	/** The get qualifier by id. */
	private static final String GET_QUALIFIER_BY_ID = "select * from qualifier where id = ?;";
	
	/** The get interaction by id. */
	private static final String GET_INTERACTION_BY_ID = "select * from interaction where id = ?;";
	
	/** The get propagation mode by id. */
	private static final String GET_PROPAGATION_MODE_BY_ID = "select * from propagationmode where id = ?;";
	
	/** The get component by id. */
	private static final String GET_COMPONENT_BY_ID = "select * from component where id = ?;";
	
	/** The get compressed representation by id. */
	private static final String GET_COMPRESSED_REPRESENTATION_BY_ID = "select * from compressedrepresentation where id = ?;;";
	
	/** The get computation type by id. */
	private static final String GET_COMPUTATION_TYPE_BY_ID = "select * from computationtype where id = ?;";
	
	/** The get crs by id. */
	private static final String GET_CRS_BY_ID = "select * from crs where id = ?;";
	
	/** The get dimensionality instance by id. */
	private static final String GET_DIMENSIONALITY_INSTANCE_BY_ID = "select * from dimensionality_instance where id = ?;";
	
	/** The get dimensionality timeline by id. */
	private static final String GET_DIMENSIONALITY_TIMELINE_BY_ID = "select * from dimensionality_timeline where id = ?;";
	
	/** The get licence by id. */
	private static final String GET_LICENCE_BY_ID = "select * from licence where id = ?;";
	
	/** The get feature of interest by id. */
	private static final String GET_FEATURE_OF_INTEREST_BY_ID = "select * from regionofspace where id = ?;";
	
	/** The get instrument type by id. */
	private static final String GET_INSTRUMENT_TYPE_BY_ID = "select * from instrumenttype where id = ?;";
	
	/** The get platform type by id. */
	private static final String GET_PLATFORM_TYPE_BY_ID = "select * from platformtype where id = ?;";
	
	/** The get projection by id. */
	private static final String GET_PROJECTION_BY_ID = "select * from projection where id = ?;";
	
	/** The get related observation role by id. */
	private static final String GET_RELATED_OBSERVATION_ROLE_BY_ID = "select * from relatedobservationrole where id = ?;";
	
	/** The get related party role by id. */
	private static final String GET_RELATED_PARTY_ROLE_BY_ID = "select * from relatedpartyrole where id = ?;";
	
	/** The get result accumulation by id. */
	private static final String GET_RESULT_ACCUMULATION_BY_ID = "select * from resultaccumulation where id = ?;";
	
	/** The get result data format by id. */
	private static final String GET_RESULT_DATA_FORMAT_BY_ID = "select * from resultdataformat where id = ?;";
	
	/** The get service function by id. */
	private static final String GET_SERVICE_FUNCTION_BY_ID = "select * from servicefunction where id = ?;";
	
	/** The get status by id. */
	private static final String GET_STATUS_BY_ID = "select * from status where id = ?;";
	
	/** The get unit by id. */
	private static final String GET_UNIT_BY_ID = "select * from unit where id = ?;";
    
    /**
     * Gets the data provider namespaces.
     *
     * @return the data provider namespaces
     */
    public List<String> getDataProviderNamespaces(String adminId) {
    	
    	// On an SQLException the error is logged, and the rows collected up to that point are
    	// returned. Callers therefore get a possibly partial list, never null.
    	List<String> namespaces = new ArrayList<String>();
    	
    	try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 // Restricted to the data providers linked to adminId through dataprovider_espasuser.
    		 // An unknown adminId yields an empty list.
    		 PreparedStatement stmt = con.prepareStatement("select namespace from dataprovider as dp join dataprovider_espasuser as dpe on dpe.dataprovider=dp.namespace where dpe.provideradmin = ? order by namespace;");
    		 stmt.setString(1, adminId);
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while (rs.next()) {
				
				String fullNamespace = rs.getString("namespace");
				
				// Only the text after the last "/" is kept, so "a/b/c" gives "c". Trailing empty
				// parts are dropped by split, so "a/b/" gives "b". Different namespaces with the
				// same last part produce duplicate entries. The list follows the order of the full
				// namespace, not of the shortened one.
				String[] namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length-1]);				
			}
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);
			 
		 } catch (SQLException e) {
			 logger.error("Error executing query getting procedure", e);
		 }
		    	
		 return namespaces;
    }
    
    public List<String> getAllNamespaces() {
    	List<String> namespaces = new ArrayList<>();
    	
    	try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select namespace from dataprovider order by namespace;");
    		 			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while (rs.next()) {
				
				String fullNamespace = rs.getString("namespace");
				
				// Same shortening as for the admin's namespaces, so "a/b/c" is listed as "c", and
				// distinct namespaces can collapse to equal entries.
				String[] namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length-1]);				
			}
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);
			 
		 } catch (SQLException e) {
			 logger.error("Error executing query getting procedure", e);
		 }
		    	
		 return namespaces;
    }	
	   
    /**
     * Reads a row of views.resource by id. The returned Process is never null; when the id is
     * absent it stays empty and a warning is logged.
     */
    public eu.bratavex.espas.gui.shared.Process getProcedure (String procedureId) {
    	
    	eu.bratavex.espas.gui.shared.Process procedure = new eu.bratavex.espas.gui.shared.Process ();
    	    	 
		 try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select * from views.resource where id=?");
    		 stmt.setString(1, procedureId);
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 // Only the first matching row is used. Any further rows with the same id are ignored.
			 if(rs.next()) {				
				procedure.setId(rs.getString("id"));
				procedure.setDescription(rs.getString("description"));									
	         } else {
	             logger.warn("Procedure " + procedureId + " not found!!");
	         }
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);
					
		} catch (SQLException e) {
			logger.error("Error executing query getting procedure", e);
			e.printStackTrace();
		}
		
		return procedure;
    }
    
    public List<Organization> getOrganizations () {    	
    	List<Organization> organizationsList = new ArrayList<Organization>();
    	
		 try {
			 // create a database connection;
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 // The id and name columns are read by label from the joined organization and party
    		 // rows. The list is sorted by party name.
    		 PreparedStatement stmt = con.prepareStatement("select * from organization as o join party as p on o.party=p.id order by p.name;");			 
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 // The list is built in the order of p.name. An empty table yields an empty list.
			 while(rs.next()) {					
				Organization organization = new Organization();
				organization.setId(rs.getString("id"));
				organization.setName(rs.getString("name"));				
				organizationsList.add(organization);				
	         }
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);
				
		} catch (SQLException e) {
			logger.error("Error executing query getting observation collection", e);
			e.printStackTrace();
		}
		
		return organizationsList;
    }

    /**
     * Loads one individual with identifier, position and organization in one query, then its
     * contact infos in a second query on the same connection.
     */
    public Individual getIndividual (String individualId) {    	
        	Individual individual = new Individual();    	    	
    	 
		 try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 // The identifier row is joined by party id, so an individual without an identifier
    		 // row is not found. Organization fields come from left joins and may be null.
    		 PreparedStatement stmt = con.prepareStatement("select p.id as individualid, p.name as individualname, i.position as positionname, ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, orgparty.id as organizationid, orgparty.name as organizationname from individual as i join party as p on i.party=p.id join identifier as ident on p.id=ident.espasid left join organization as o on i.organization=o.party left join party orgparty on o.party=orgparty.id where i.party = ? ;");			 
        	stmt.setString(1, individualId);
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 if(rs.next()) {				
				// The id comes from the argument, not a column. When no row matches, the returned
				// Individual is empty with no id, and it is never null.
				individual.setId(individualId);
				
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				
				individual.setIdentifier(identifier);

				individual.setName(rs.getString("individualname"));
				individual.setPositionName(rs.getString("positionname"));

				// The organization comes from left joins, so an individual without one still gets
				// an Organization object, with null id and name.
				Organization organization = new Organization();
				organization.setId(rs.getString("organizationid"));
				organization.setName(rs.getString("organizationname"));
				individual.setOrganization(organization);	
					
				// The first result set and statement are closed before the variables are reused
				// for the contact query. The close calls after the if block then close whichever
				// pair is current: the first query's pair when no row matched, otherwise the
				// contact query's pair.
				rs.close();
				
				stmt.close();				
			
				List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
				
				// The WHERE on pci.party keeps only contact infos linked to this party, despite
				// the left join to party_contactinfo.
				stmt = con.prepareStatement("select ci.addressfirstline as addressfirstline, ci.addresssecondline as addresssecondline, ci.city as city, ci.administrativearea as administrativearea, ci.postalcode as postalcode, ci.country as country, ci.email as email, ci.telephone as telephone, ci.fax as fax, ci.hoursofservice as hoursofservice, ci.contactinstructions as contactinstructions, o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from contactinfo as ci left join party_contactinfo as pci on ci.id=pci.contactinfo left join onlineresource as o on ci.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where pci.party = ? ;");				
				stmt.setString(1, individualId);			
				
				rs = stmt.executeQuery();
					
				// Each contact row becomes its own ContactInfo. A party without contact rows gets
				// an empty list.
				while(rs.next()) {					
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setAddressFirstLine(rs.getString("addressfirstline"));
					contactInfo.setCity(rs.getString("city"));
					contactInfo.setAdministrativeArea(rs.getString("administrativearea"));
					contactInfo.setPostalCode(rs.getString("postalcode"));	
					
					// The country column holds a plain string. It is wrapped as a Vocabulary whose
					// id and name are both that string, and only when the column is not SQL NULL.
					String countryName = rs.getString("country");
					if (!rs.wasNull()) {
						Vocabulary country = new Vocabulary();
						country.setId(countryName);
						country.setName(countryName);
						contactInfo.setCountry(country);						
					}

					contactInfo.setEmail(rs.getString("email"));
					contactInfo.setTelephone(rs.getString("telephone"));
					contactInfo.setFax(rs.getString("fax"));					

					// An OnlineResource is always attached, even when the left join found none.
					// Its fields are then null.
					OnlineResource onlineResource = new OnlineResource();
					onlineResource.setId(rs.getString("onlineresourceid"));
					onlineResource.setLinkage(rs.getString("linkage"));
					onlineResource.setName(rs.getString("name"));
					onlineResource.setDescription(rs.getString("description"));
					
					// wasNull reports only on the column read last, so it has to be checked right
					// after reading dataformatid and before dataformatname is read. Swapping those
					// two reads would test the wrong column.
					String dataFormatId = rs.getString("dataformatid");
					if (!rs.wasNull()) {
						Vocabulary dataFormat = new Vocabulary ();
						dataFormat.setId(dataFormatId);
						dataFormat.setName(rs.getString("dataformatname"));
						
						onlineResource.setDataFormat(dataFormat);
					}	
					
					// Same rule: servicefunctionid is read just before wasNull so the check
					// applies to it. A resource without a service function keeps a null function.
					String serviceFunctionId = rs.getString("servicefunctionid");
					if(!rs.wasNull()) {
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
					
				// Contact infos are set only when the individual was found, so a missing
				// individual has no contact list.
				individual.setContactInfos(contactInfos);					

			 }
        		 
			 rs.close();
	    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);			 			
				
		 } catch (SQLException e) {
			logger.error("Error executing query getting individual", e);
			e.printStackTrace();
		 }			
	 
		 return individual;	   }
	    
	/**
	 * Returns every party, both individuals and organizations, sorted by name. On an SQLException
	 * the rows read so far are returned.
	 */
	public List<Party> getParties () {    	
	    	List<Party> parties = new ArrayList<Party>();
	    	
			 try {
				 Connection con = DataSourceUtils.getConnection(datasource);
	    		   		 
	    		 PreparedStatement stmt = con.prepareStatement("select * from party order by name ;");			 			 
				 
				 ResultSet rs = stmt.executeQuery();
				 		 
				 while(rs.next()) {					
					Party party = new Party();
					party.setId(rs.getString("id"));
					party.setName(rs.getString("name"));
					
					parties.add(party);
					
		         }
				 
				 rs.close();
	    		   		 
				 stmt.close();
				 
				 DataSourceUtils.releaseConnection(con, datasource);
					
			} catch (SQLException e) {
				logger.error("Error executing query getting parties", e);
				e.printStackTrace();
			}
			    	        
			return parties;
		}	

	/**
	 * Roles are the relatedpartyrole vocabulary. The title column becomes the name, and entries
	 * are sorted by title.
	 */
	public List<Vocabulary> getRoles () {    	
		List<Vocabulary> roles = new ArrayList<Vocabulary>();
			    	
		try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select * from relatedpartyrole order by title ;");
			 			 			 			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while(rs.next()) {					
				Vocabulary role = new Vocabulary();
				role.setId(rs.getString("id"));
				// Vocabulary name is filled from title, the same column the query sorts by.
				role.setName(rs.getString("title"));					
				roles.add(role);				
	         }
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);
				
		} catch (SQLException e) {
			logger.error("Error executing query getting roles", e);
			e.printStackTrace();
		}
				 
		return roles;
	}
}
