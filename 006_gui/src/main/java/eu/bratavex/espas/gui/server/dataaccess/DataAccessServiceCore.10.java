package eu.bratavex.espas.gui.server.dataaccess;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderPolicies;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.StoreData;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.Vocabulary;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * All public methods run in a read-only Spring transaction when called through a Spring proxy.
 * Each method fetches its connection with DataSourceUtils, so inside that transaction every query
 * shares the one transaction-bound connection.
 */
@Transactional (readOnly = true)
public class DataAccessServiceCore {
	
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);
	// Must be set before any query runs, because every method passes it to DataSourceUtils and it
	// starts as null.
	private DataSource datasource = null;
	
	
	// On a SQLException the error is logged and the rows read so far are returned, so an empty
	// list can mean either no rows or a failed query.
	public List<Vocabulary> getProcedures() {
		List<Vocabulary> procedures = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from process order by id ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary procedure = new Vocabulary();
				procedure.setId(rs.getString("id"));
				// The name is taken from the id column as well, so for procedures the name always
				// equals the id.
				procedure.setName(rs.getString("id")); 
				procedures.add(procedure);
			}
			rs.close();
			stmt.close();
			// Inside a transaction this only lowers the hold on the shared connection. The
			// transaction manager closes it at the end.
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting procedures", e);
			e.printStackTrace();
		}
		return procedures;
	}
	
	
	
	
	
	// Like the other vocabulary lookups below, this maps the id column to the id and title to the
	// name, sorted by title.
	public List<Vocabulary> getFeatureOfInterests() {
		List<Vocabulary> featureOfInterests = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from regionofspace order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary featureOfInterest = new Vocabulary();
				featureOfInterest.setId(rs.getString("id"));
				featureOfInterest.setName(rs.getString("title")); 
				featureOfInterests.add(featureOfInterest);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting featureOfInterests", e);
			e.printStackTrace();
		}
		return featureOfInterests;
	}

	public List<Vocabulary> getResultAccumulations() {
		List<Vocabulary> resultAccumulations = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from resultaccumulation order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary resultAccumulation = new Vocabulary();
				resultAccumulation.setId(rs.getString("id"));
				resultAccumulation.setName(rs.getString("title")); 
				resultAccumulations.add(resultAccumulation);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting result accumulations", e);
			e.printStackTrace();
		}
		return resultAccumulations;
	}
	
	public List<Vocabulary> getRelatedObservationRoles() {
		List<Vocabulary> relatedObservationRoles = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from relatedobservationrole order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary relatedObservationRole = new Vocabulary();
				relatedObservationRole.setId(rs.getString("id"));
				relatedObservationRole.setName(rs.getString("title")); 
				relatedObservationRoles.add(relatedObservationRole);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting related observation roles", e);
			e.printStackTrace();
		}
		return relatedObservationRoles;
	}

	public List<Vocabulary> getServiceFunctions() {
		List<Vocabulary> serviceFunctions = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from servicefunction order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary serviceFunction = new Vocabulary();
				serviceFunction.setId(rs.getString("id"));
				serviceFunction.setName(rs.getString("title")); 
				serviceFunctions.add(serviceFunction);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting service functions", e);
			e.printStackTrace();
		}
		return serviceFunctions;
	}

	public List<Vocabulary> getResultDataFormats() {
		List<Vocabulary> resultDataFormats = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from resultdataformat order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary resultDataFormat = new Vocabulary();
				resultDataFormat.setId(rs.getString("id"));
				resultDataFormat.setName(rs.getString("title")); 
				resultDataFormats.add(resultDataFormat);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting result data format", e);
			e.printStackTrace();
		}
		return resultDataFormats;
	}

	
	// Unlike the title-based lookups, the name comes from the "name" column and rows are sorted by
	// id, not by name.
	public List<Vocabulary> getProcessCapabilities() {
		List<Vocabulary> usedProcessCapabilities = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from processcapability order by id ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary usedProcessCapability = new Vocabulary();
				usedProcessCapability.setId(rs.getString("id"));
				usedProcessCapability.setName(rs.getString("name")); 
				usedProcessCapabilities.add(usedProcessCapability);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting used process capabilities", e);
			e.printStackTrace();
		}
		return usedProcessCapabilities;
	}

	// The join yields one entry per matching espasuser_role row. Only users holding the
	// 'dataprovider' role appear, sorted by name.
	public List<User> getDataProviderUsers() {
		List<User> users = new ArrayList<User>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(
					"select * from espasuser eu"
					+ " join espasuser_role eur on eu.email=eur.\"user\" where eur.role='dataprovider' order by eu" +
					".name ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				User user = new User();
				user.setEmail(rs.getString("email"));
				user.setName(rs.getString("name"));
				users.add(user);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting users", e);
			e.printStackTrace();
		}
		return users;
	}

	public List<Vocabulary> getLicences() {
		List<Vocabulary> licences = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from licence order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary licence = new Vocabulary();
				licence.setId(rs.getString("id"));
				licence.setName(rs.getString("title")); 
				licences.add(licence);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting licences", e);
			e.printStackTrace();
		}
		return licences;
	}
	
	public List<Vocabulary> getComponents() {
		List<Vocabulary> components = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from component order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary component = new Vocabulary();
				component.setId(rs.getString("id"));
				component.setName(rs.getString("title")); 
				components.add(component);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting components", e);
			e.printStackTrace();
		}
		return components;
	}

	
	public List<Vocabulary> getProjections() {
		List<Vocabulary> projections = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from projection order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary projection = new Vocabulary();
				projection.setId(rs.getString("id"));
				projection.setName(rs.getString("title")); 
				projections.add(projection);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting projections", e);
			e.printStackTrace();
		}
		return projections;
	}
	
	public List<Vocabulary> getCompressedRepresentations() {
		List<Vocabulary> compressedRepresentations = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from compressedrepresentation order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary compressedRepresentation = new Vocabulary();
				compressedRepresentation.setId(rs.getString("id"));
				compressedRepresentation.setName(rs.getString("title")); 
				compressedRepresentations.add(compressedRepresentation);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting compressed representations", e);
			e.printStackTrace();
		}
		return compressedRepresentations;
	}
	
	public List<Vocabulary> getQualifiers() {
		List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from qualifier order by title ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary qualifier = new Vocabulary();
				qualifier.setId(rs.getString("id"));
				qualifier.setName(rs.getString("title")); 
				qualifiers.add(qualifier);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting qualifiers", e);
			e.printStackTrace();
		}
		return qualifiers;
	}
	
	
	// All twelve counts run on one connection, which is released only after the last query.
	// count(column) counts only rows where that column is not null. If a query fails, the map
	// holds only the keys filled before it, so callers must handle absent keys rather than expect
	// zeros.
	public Map<String, Integer> getSummaryOfEntries() {
		Map<String, Integer> summaryOfEntries = new HashMap<String, Integer>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select count(party) as count from individual ;");
			ResultSet rs = stmt.executeQuery();
			if(rs.next()) {
				// If a row is present, getInt reads the count. A count query without "group by"
				// always returns exactly one row.
				summaryOfEntries.put("individuals", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(party) as count from organization ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("organizations", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(id) as count from platform ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("platforms", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(id) as count from project ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("projects", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(id) as count from instrument ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("instruments", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(id) as count from operation ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("operations", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(process) as count from acquisition ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("acquisitions", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(process) as count from computation ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("computations", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(process) as count from compositeprocess ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("compositeProcesses", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(id) as count from observationcollection ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("observationCollections", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(id) as count from observation ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("observations", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			stmt = con.prepareStatement("select count(namespace) as count from dataprovider ;");
			rs = stmt.executeQuery();
			if(rs.next()) {
				summaryOfEntries.put("dataProviders", rs.getInt("count")); 
			}
			rs.close();
			stmt.close();
			
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing summary of entries", e);
			e.printStackTrace();
		}
		return summaryOfEntries;
	}
	
	
	// Under SQL comparison rules, a null instrumentId matches no row and yields an empty list. The
	// query has no "order by", so the order of the modes is not fixed.
	public List<OperationalMode> getOperationalModesForInstrument(String instrumentId)
	{
		List<OperationalMode> operationalModes = new ArrayList<OperationalMode>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource); 
			PreparedStatement stmt = con.prepareStatement(
					"select iom.id as id, iom.name as name from instrumentoperationalmode as iom join instrument_instrumentoperationalmode as iiom"
					+ " on iom.id=iiom.operationmode where iiom.instrument = ? ; ");
			// The id is bound as a parameter, not concatenated into the SQL text.
			stmt.setString(1, instrumentId);
			ResultSet rs = stmt.executeQuery();
			
			while(rs.next()) {
				OperationalMode operationalMode = new OperationalMode();
				operationalMode.setId(rs.getString("id"));
				operationalMode.setName(rs.getString("name"));
				operationalModes.add(operationalMode);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting operational modes", e);
			e.printStackTrace();
		}
		return operationalModes;
	}
	
	// These lookups are called on this instance, so they bypass the proxy and run inside the
	// transaction of getStoreData rather than each in its own. The lookups shown in this class log
	// a database error and return an empty or partial list instead of throwing, so one failing
	// table does not stop the rest from loading.
	public StoreData getStoreData()
	{
		StoreData storeData = new StoreData();
		
		// The admin users are the users holding the data provider role, not every user.
		storeData.setAdminUsers(getDataProviderUsers());
		storeData.setOrganizations(getOrganizations());
		storeData.setObservedProperties(getObservedProperties());
		storeData.setDimensionalityInstances(getDimensionalityInstances());
		storeData.setDimensionalityTimelines(getDimensionalityTimelines());
		storeData.setUnits(getUnits());
		storeData.setComputationTypes(getComputationTypes());
		storeData.setVerticalSrsList(getVerticalSrs());
		storeData.setSrsList(getSrs());
		storeData.setInstrumentTypes(getInstrumentTypes());
		storeData.setInstruments(getInstruments());
		storeData.setStatuses(getStatuses());
		storeData.setPlatforms(getPlatforms());
		storeData.setPlatformTypes(getPlatformTypes());
		storeData.setParties(getParties());
		storeData.setRoles(getRoles());
		storeData.setOperations(getOperations());
		storeData.setProjects(getProjects());
		storeData.setObservationCollections(getObservationCollections());
		storeData.setComputations(getComputations());
		storeData.setAcquisitions(getAcquisitions());

		storeData.setProcedures(getProcedures());
		storeData.setFeaturesOfInterest(getFeatureOfInterests());
		storeData.setResultAccumulations(getResultAccumulations());
		
		// Services related data
		storeData.setRelatedObservationRoles(getRelatedObservationRoles());
		storeData.setServiceFunctions(getServiceFunctions());
		storeData.setResultDataFormats(getResultDataFormats());
		storeData.setProcessCapabilities(getProcessCapabilities());

		storeData.setLicences(getLicences());

		storeData.setProjections(getProjections());
		storeData.setComponents(getComponents());
		storeData.setCompressedRepresentations(getCompressedRepresentations());
		storeData.setQualifiers(getQualifiers());
		
		return storeData;
	}

	public List<DataProviderPolicies> getDataProviderPolicies() {

		List<DataProviderPolicies> dataProviderPoliciesList = new ArrayList<DataProviderPolicies>();

		// Rows are gathered into maps keyed by namespace first, because one provider spans several
		// rows. The policy objects are built only after the result set is read. If a query fails,
		// the policies are built from the rows read before the failure.
		Map<String, List<Vocabulary>> licencesListMap = new HashMap<String, List<Vocabulary>>();
		Map<String, DataProvider> dataProviderMap = new HashMap<String, DataProvider>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			// "distinct" collapses the many observations under one licence into one row per
			// provider and licence. For example, observations of provider "a" under licences L1,
			// L1 and L2 give the list [L1, L2], not three entries.
			PreparedStatement stmt = con.prepareStatement(
					"select distinct dp.namespace as namespace, dp.name as name, lic.title as licencetitle, " +
							"lic.definition as licencedefinition from views.observation_licence as obsl" +
							" join public.licence as lic on obsl.licence = lic.id join public.identifier as ident on obsl.observation = ident.espasid" +
							" join public.dataprovider as dp on ident.provider = dp.namespace order by dp.namespace;");
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				DataProvider dataProvider = new DataProvider();
				dataProvider.setNamespace(rs.getString("namespace"));
				dataProvider.setName(rs.getString("name"));
				// A namespace can appear on many rows, one per distinct licence. The provider is
				// rebuilt and overwritten each time, so the last row read for a namespace supplies
				// the name.
				dataProviderMap.put(rs.getString("namespace"), dataProvider);
				// Only the title and definition are read into the licence; its id stays unset.
				Vocabulary licence = new Vocabulary();
				licence.setName(rs.getString("licencetitle"));
				licence.setDefinition(rs.getString("licencedefinition"));
				if (licencesListMap.get(rs.getString("namespace")) == null) {
					licencesListMap.put(rs.getString("namespace"), new ArrayList<Vocabulary>());
				}
				licencesListMap.get(rs.getString("namespace")).add(licence);
			}


			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting data provider policies", e);
			e.printStackTrace();
		}


		// The output follows HashMap key order, not the "order by dp.namespace" of the query, so
		// callers must not rely on namespace order. Every namespace key also has a licence list,
		// because both maps are filled from the same row, so setLicences never gets null here.
		for (String namespace: dataProviderMap.keySet()) {
			DataProviderPolicies dataProviderPolicies = new DataProviderPolicies();
			dataProviderPolicies.setDataProvider(dataProviderMap.get(namespace));
			dataProviderPolicies.setLicences(licencesListMap.get(namespace));
			dataProviderPoliciesList.add(dataProviderPolicies);
		}

		return dataProviderPoliciesList;
	}


}
