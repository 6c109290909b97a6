/*
 * Reads a JDBC DataSource and turns query results into flat lists of FormRow entries that the GUI
 * forms can show as trees. In each list, a category header row has the parent "-1", and each
 * record points either at its category key or at its own parent id. Fixed SQL constants list
 * registered entities and controlled vocabularies. The filter methods build a SELECT over the
 * views schema from optional id arrays and time periods; each fragment ends in AND, and the caller
 * trims the leftover AND or a bare WHERE. Each query method gets its connection through Spring's
 * DataSourceUtils, so setDataSource must run first, and an SQLException is logged while the rows
 * gathered so far are still returned. getTimePeriod instead works out the intersection of the date
 * ranges of the chosen items.
 */
package eu.bratavex.espas.gui.server.formdatasource;

import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.ModelDocumentation;
import eu.bratavex.espas.gui.shared.Tuple;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is used for accessing the form Datasource
 */
@Transactional(readOnly=true)
public class FormDataSourceServiceCore 
{
	/**
	 * Source of every JDBC connection in this class. It stays null until setDataSource is called,
	 * so each query method depends on that call having happened first. All methods share it, and
	 * none of them reassigns it.
	 */
	private DataSource 				datasource 											= null;
	/**
	 * Joins organization to party on o.party = p.id because the name column read for each row
	 * comes from the party side. Results are ordered by that name. The rows match
	 * GET_ORGANIZATIONS; only the alias syntax differs.
	 */
	private final static String 	GET_PARTICIPATING_ORGANIZATIONS 					= "select * from organization as o join party as p on o.party=p.id order by p.name ;";
	/**
	 * The tab before the semicolon comes from the escape in the Java literal. The database reads
	 * it as whitespace, so the query is an ordinary ordered select.
	 */
	private final static String 	GET_PARTICIPATING_COLLECTIONS 						= "select * from observationcollection order by name\t;";
	private final static String 	GET_PARTICIPATING_PROJECTS	 						= "select * from project order by name ;";
	private final static String 	GET_DATA_PROVIDERS									= "select * from dataprovider dp order by dp.name ;";
	/**
	 * Individuals carry no name of their own here; the name is read from the joined party row, and
	 * the list is sorted by it.
	 */
	private final static String 	GET_INDIVIDUALS										= "select * from individual i join party p on i.party=p.id order by p.name ;";
	private final static String 	GET_ORGANIZATIONS 									= "select * from organization o join party p on o.party=p.id order by p.name ;";
	private final static String 	GET_PLATFORMS 										= "select * from platform p order by p.name ;";
	private final static String 	GET_PROJECTS 										= "select * from project p order by p.name ;";
	private final static String 	GET_INSTRUMENTS 									= "select * from instrument i order by i.name ;";
	private final static String 	GET_OPERATIONS 										= "select * from operation o order by o.name ;";
	private final static String 	GET_COMPUTATIONS 									= "select * from computation c order by c.name ;";
	/**
	 * Acquisitions are read and sorted by their process column because that column doubles as
	 * their id. The display name is later cut out of it.
	 */
	private final static String 	GET_ACQUISITIONS 									= "select * from acquisition a order by a.process ;";
	/**
	 * Composite processes, like acquisitions, are sorted by process. That column is both their id
	 * and the source of their derived display name.
	 */
	private final static String 	GET_COMPOSITE_PROCESSES 							= "select * from compositeprocess cp order by cp.process ;";
	private final static String 	GET_OBSERVATION_COLLECTIONS 						= "select * from observationcollection oc order by oc.name ;";
	/**
	 * Links the individual through party, identifier (matched on espasid) and
	 * dataprovider_espasuser (matched on provider). It keeps rows whose provider lists the bound
	 * value as provideradmin. There is one ? placeholder, filled by setString in
	 * getDataProviderEntries. An entity linked through several identifiers to providers of the
	 * same admin comes back once per match, because nothing removes duplicates.
	 */
	private final static String 	GET_DATAPROVIDER_INDIVIDUALS						= "select * from individual i join party p on i.party=p.id join identifier ident on p.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by p.name ;";
	private final static String		GET_DATAPROVIDER_ORGANIZATIONS						= "select * from organization o join party p on o.party=p.id join identifier ident on p.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by p.name ;";
	/**
	 * Same identifier and dataprovider_espasuser chain as the individual query, but platforms join
	 * identifier directly on p.id, since no party table is involved.
	 */
	private final static String		GET_DATAPROVIDER_PLATFORMS							= "select * from platform p join identifier ident on p.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by p.name ;";
	private final static String 	GET_DATAPROVIDER_PROJECTS							= "select * from project p join identifier ident on p.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by p.name ;";
	private final static String 	GET_DATAPROVIDER_INSTRUMENTS 						= "select * from instrument i join identifier ident on i.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by i.name ;";
	private final static String 	GET_DATAPROVIDER_OPERATIONS 						= "select * from operation o join identifier ident on o.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by o.name ;";
	/**
	 * Computations join identifier on c.process rather than on an id column, matching how
	 * getDataProviderEntries reads process as each computation's id.
	 */
	private final static String 	GET_DATAPROVIDER_COMPUTATIONS 						= "select * from computation c join identifier ident on c.process=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by c.name ;";
	/**
	 * Acquisitions join identifier on a.process, and the rows are keyed by that same column when
	 * they are read back.
	 */
	private final static String 	GET_DATAPROVIDER_ACQUISITIONS 						= "select * from acquisition a join identifier ident on a.process=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by a.process ;";
	private final static String 	GET_DATAPROVIDER_COMPOSITE_PROCESSES 				= "select * from compositeprocess cp join identifier ident on cp.process=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by cp.process ;";
	private final static String 	GET_DATAPROVIDER_OBSERVATION_COLLECTIONS 			= "select * from observationcollection oc join identifier ident on oc.id=ident.espasid join dataprovider_espasuser dpe on ident.provider=dpe.dataprovider where dpe.provideradmin = ? order by oc.name ;";
	/**
	 * Together with the next constant, this splits observedproperty by whether the id contains the
	 * text compositeObservedProperty. A row falls into exactly one of the two lists, unless its id
	 * is NULL; a NULL id matches neither LIKE nor NOT LIKE.
	 */
	private final static String 	GET_OBSERVED_PROPERTIES 							= "select * from observedproperty where id not like '%compositeObservedProperty%' order by title;";
	/**
	 * Supplies only the composite entries, so they show up under their own header in
	 * getAllOntologyEntries and never in the plain observed property list.
	 */
	private final static String 	GET_COMPOSITE_OBSERVED_PROPERTIES  					= "select * from observedproperty where id like '%compositeObservedProperty%' order by title;";
	/**
	 * The vocabulary queries from here on select whole rows ordered by title. The readers below
	 * take id, title, shortlabel and definition from them, and for most tables the parent column
	 * as well.
	 */
	private final static String 	GET_PHENOMENONS 									= "select * from phenomenon order by title;";
	private final static String 	GET_MEASURANDS 										= "select * from measurand order by title;";
	private final static String 	GET_QUALIFIERS 										= "select * from qualifier order by title;";
	private final static String 	GET_COMPONENTS 										= "select * from component order by title;";
	private final static String 	GET_PROPAGATION_MODES 								= "select * from propagationmode order by title;";
	private final static String 	GET_INTERACTIONS 									= "select * from interaction order by title;";
	private final static String 	GET_COMPRESSED_REPRESENTATIONS 						= "select * from compressedrepresentation order by title;";
	private final static String 	GET_COMPUTATION_TYPES 								= "select * from computationtype order by title;";
	private final static String 	GET_CRSES									 		= "select * from crs order by title;";
	private final static String 	GET_DIMENSIONALITY_INSTANCES 						= "select * from dimensionality_instance order by title;";
	private final static String 	GET_DIMENSIONALITY_TIMELINES 						= "select * from dimensionality_timeline order by title;";
	/**
	 * The feature of interest vocabulary is stored in the regionofspace table, even though the
	 * rows read from it are typed featureOfInterest.
	 */
	private final static String 	GET_FEATURE_OF_INTERESTS 							= "select * from regionofspace order by title;";
	private final static String 	GET_INSTRUMENT_TYPES 								= "select * from instrumenttype order by title;";
	private final static String 	GET_LICENCES 										= "select * from licence order by title;";
	private final static String 	GET_PLATFORM_TYPES 									= "select * from platformtype order by title;";
	private final static String 	GET_PROJECTIONS 									= "select * from projection order by title;";
	private final static String 	GET_RELATED_OBSERVATION_ROLES 						= "select * from relatedobservationrole order by title;";
	private final static String 	GET_RELATED_PARTY_ROLES 							= "select * from relatedpartyrole order by title;";
	private final static String 	GET_RESULT_ACCUMULATIONS 							= "select * from resultaccumulation order by title;";
	private final static String 	GET_RESULT_DATA_FORMATS 							= "select * from resultdataformat order by title;";
	private final static String 	GET_SERVICE_FUNCTIONS 								= "select * from servicefunction order by title;";
	private final static String 	GET_STATUSES 										= "select * from status order by title;";
	private final static String 	GET_UNITS 											= "select * from unit order by title;";
	
	/**
	 * One shared logger for every method. It is protected and static, so subclasses log under this
	 * class's category.
	 */
	protected static Logger logger = Logger.getLogger(FormDataSourceServiceCore.class);
		
	/**
	 * Returns all organizations which participate in ESPAS.
	 */
	public List<FormRow> getParticipatingOrganizations()
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			// DataSourceUtils hands back the connection bound to the current Spring transaction
			// when there is one, and releaseConnection below only closes connections it does not
			// bind. A failure to get a connection is reported as Spring's unchecked
			// CannotGetJdbcConnectionException, not SQLException, so it passes the catch below.
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(GET_PARTICIPATING_ORGANIZATIONS);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{
				// Each organization becomes a row with its database id, the party name, "-1" in
				// the slot where records elsewhere name their parent category, and the type key
				// organization.
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "-1", true, "organization"));
			}	
			// Cleanup runs only after the loop ends normally: the result set, then the statement,
			// then the connection, which is handed back through DataSourceUtils.
			rs.close();	stmt.close();DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			// The error is both logged and printed to standard error. The method still returns the
			// list, which holds any rows read before the failure and may be empty, but is never
			// null.
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all collections which participate in ESPAS.
	 */
	public List<FormRow> getParticipatingCollections()
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(GET_PARTICIPATING_COLLECTIONS);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{
				// The type key observationCollection is the same key that getAllEntries and
				// getAllDataProviderEntries use for collection rows.
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "-1", true, "observationCollection"));
			}	
			rs.close();	stmt.close();DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all projects which participate in ESPAS.
	 */
	public List<FormRow> getParticipatingProjects()
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(GET_PARTICIPATING_PROJECTS);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{
				// Projects get "-1" and the type key project, like the participating organizations
				// and collections above.
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "-1", true, "project"));
			}	
			rs.close();	stmt.close();DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all entries from ESPAS Database.
	 */
	public List<FormRow> getAllEntries()
	{
		// All categories share this list and one connection. Each category adds a header row
		// followed by its records, in a fixed order: data providers, individuals, organizations,
		// platforms, projects, instruments, operations, computations, acquisitions, composite
		// processes and observation collections.
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			FormRow row = null;
			// Collecting data provider data
			row = new FormRow("dataProvider", "Data Providers", "-1", true, true);
			// Header rows carry the category key as their id and as their type, "-1" in the parent
			// slot, and a fixed English description shown with the category.
			row.setType("dataProvider");
			row.setDescription("Corresponds to an authorized Institution, Organisation or Individual that provides, at minimum metadata information and at several cases access to data.");
			rows.add(row);
			PreparedStatement stmt = con.prepareStatement(GET_DATA_PROVIDERS);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Data providers are identified by their namespace column, not an id column. The
				// namespace therefore serves as the row id and as the source of the local id.
				row = new FormRow(rs.getString("namespace"), rs.getString("name"), "dataProvider", false, "dataProvider");
				String[] idParts = rs.getString("namespace").split("/");
				// The local id is the last slash-separated part of the namespace. For example,
				// "a/b/prov" gives "prov". String.split drops trailing empty strings, so
				// "a/b/prov/" also gives "prov". This differs from getLocalId, which takes the
				// second-to-last part.
				row.setLocalId(idParts[idParts.length-1]);
				rows.add(row);
			}
			// Each statement is closed before the next one is prepared, so the shared connection
			// never has more than one open statement and result set.
			rs.close();	stmt.close();
			// Collecting individuals data
			row = new FormRow("individual", "Individuals", "-1", true, true);
			row.setType("individual");
			row.setDescription("An individual having a particular role associated with a real world object.");
			rows.add(row);
			stmt = con.prepareStatement(GET_INDIVIDUALS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "individual", false, "individual");
				// getLocalId keeps the second-to-last part of the id. For example,
				// "base/individual/abc/1" splits into [base, individual, abc, 1] and yields "abc".
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();	stmt.close();
			// Collecting organizations data
			row = new FormRow("organization", "Organisations", "-1", true, true);
			row.setType("organization");
			row.setDescription("Corresponds to a body/organization having a particular role associated with a real world object.");
			rows.add(row);
			stmt = con.prepareStatement(GET_ORGANIZATIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "organization", false, "organization");
				// Organizations are filed under the organization header through the third
				// constructor argument, which matches that header's id.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting platforms data	
			row = new FormRow("platform", "Platforms", "-1", true, true);
			row.setType("platform");
			row.setDescription("Corresponds to an identifiable object which brings the acquisition instrument(s) to the appropriate environment (e.g satellite, ground-based station) in order data to be acquired according to the observation objectives.");
			rows.add(row);
			stmt = con.prepareStatement(GET_PLATFORMS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "platform", false, "platform");
				// Platform rows follow the same id, name, category and local id pattern as the
				// individual rows above.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting projects data	
			row = new FormRow("project", "Projects", "-1", true, true);
			row.setType("project");
			row.setDescription("An identifiable activity/project designed to accomplish a set of objectives in order to produce datasets.");
			rows.add(row);
			stmt = con.prepareStatement(GET_PROJECTS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "project", false, "project");
				// Projects are filed under the project header with a local id from getLocalId.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting instruments data	
			row = new FormRow("instrument", "Instruments", "-1", true, true);
			row.setType("instrument");
			row.setDescription("Designations for the measuring instruments/sensors which interact with the feature of interest in order to obtain an estimate of the observed property in an Observation.");
			rows.add(row);
			stmt = con.prepareStatement(GET_INSTRUMENTS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "instrument", false, "instrument");
				// Instrument rows use the id column for both the row id and the local id.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting operations data	
			row = new FormRow("operation", "Operations", "-1", true, true);
			row.setType("operation");
			row.setDescription("Provides information about a platform operation - e.g. orbit of a satellite - which needed for the data acquisition during an observation.");
			rows.add(row);
			stmt = con.prepareStatement(GET_OPERATIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "operation", false, "operation");
				// Operation rows are built the same way and hang under the operation header.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting computations data	
			row = new FormRow("computation", "Computations", "-1", true, true);
			row.setType("computation");
			row.setDescription("Corresponds to the process component that involves only numerical computation (no Instrument is involved), as in the case of Models (e.g. EDAM, SIRMUP) or specific softwares (e.g. ARTIST for the autoscaling of the ionograms).");
			rows.add(row);
			stmt = con.prepareStatement(GET_COMPUTATIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Computations have no id column read here. Their process column is the row id and
				// the input to getLocalId.
				row = new FormRow(rs.getString("process"), rs.getString("name"), "computation", false, "computation");
				row.setLocalId(getLocalId(rs.getString("process")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting acquisitions data	
			row = new FormRow("acquisition", "Acquisitions", "-1", true, true);
			row.setType("acquisition");
			row.setDescription("Corresponds to the process component that interacts with the feature of interest / sampling feature to provide a result. It involves the use of an Instrument which is mounted on a Platform that may have an Operation (for satellites, aircrafts).");
			rows.add(row);
			stmt = con.prepareStatement(GET_ACQUISITIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{
				// Acquisitions get no local id. Their display name is instead cut from the process
				// id below.
				String acquisitionID = rs.getString("process");
				String[] acquisitionIDParts = acquisitionID.split("/");
				// The name joins the third-to-last and second-to-last slash parts. For example,
				// "base/acq/x/y/v1" splits into five parts and gives "x/y". The id needs at least
				// three parts; fewer raises ArrayIndexOutOfBoundsException, which the SQLException
				// handler does not catch.
				String acquisitionName = acquisitionIDParts[acquisitionIDParts.length-3]+"/"+acquisitionIDParts[acquisitionIDParts.length-2];
				row = new FormRow(acquisitionID, acquisitionName, "acquisition", false, "acquisition");
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting composite processes data	
			row = new FormRow("compositeProcess", "Composite Processes", "-1", true, true);
			row.setType("compositeProcess");
			row.setDescription("Represents the process that consists of more than one components of type Acquisition or Computation.");
			rows.add(row);
			stmt = con.prepareStatement(GET_COMPOSITE_PROCESSES);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				String compositeProcessID = rs.getString("process");
				String[] compositeProcessIDParts = compositeProcessID.split("/");
				// Composite process names are derived exactly like acquisition names, so they also
				// need at least three slash-separated parts in the process id.
				String compositeProcessName = compositeProcessIDParts[compositeProcessIDParts.length-3]+"/"+compositeProcessIDParts[compositeProcessIDParts.length-2];
				row = new FormRow(compositeProcessID, compositeProcessName, "compositeProcess", false, "compositeProcess");
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting observation collections data	
			row = new FormRow("observationCollection", "Observation Collections", "-1", true, true);
			row.setType("observationCollection");
			row.setDescription("Corresponds to any set of existing observations. The organisation of observations into collections is based on specific criteria, e.g. common observed property, common instrument, common process. An observation may be aggregated in more than one observation collections.");
			rows.add(row);
			stmt = con.prepareStatement(GET_OBSERVATION_COLLECTIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "observationCollection", false, "observationCollection");
				// Collections get a local id from getLocalId, like the other entity rows, and the
				// type key observationCollection.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// The connection is released only once, after every category has been read. An error
			// part way through therefore returns the categories already collected.
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			// The returned list can end after any header, because a failed query leaves later
			// categories out entirely.
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all entries from Observed Property Ontology in ESPAS Database.
	 */
	public List<FormRow> getAllOntologyEntries()
	{
		// Uses the same header-then-records layout as getAllEntries, but over controlled
		// vocabulary tables whose rows carry shortlabel, definition and a parent column that may
		// be NULL.
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			FormRow row = null;
			// The observed property header comes first, so the plain observed properties read next
			// sit directly beneath it in the list.
			row = new FormRow("observedProperty", "Observed Property", "-1", true, true);
			row.setType("observedProperty");
			row.setDescription("Corresponds to a phenomenon associated with the feature of interest for which the observation result provides an estimate of its value. It is the object of the observation (e.g. Temperature, Electron Density). It takes values from the Observed Property controlled vocabulary.");
			rows.add(row);
			// Collecting Observed Properties for ontology
			PreparedStatement stmt = con.prepareStatement(GET_OBSERVED_PROPERTIES);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// wasNull reports on the last column read, which is parent, so the getString call
				// must stay directly before this test. A non-null parent becomes the row's parent.
				// Otherwise the entry is filed under the category key observedProperty.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "observedProperty"));
				}
				else
				{
					// With a NULL parent, the category key is passed in the parent slot, so root
					// entries of the vocabulary hang under the header row added above.
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "observedProperty", false, "observedProperty"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Phenomenons for ontology
			row = new FormRow("phenomenon", "Phenomenon", "-1", true, true);
			row.setType("phenomenon");
			row.setDescription("Corresponds to the underlying phenomenon for which the Observation provides an estimate of its value (e.g. Particle.Charged.Electron, Field.Electric, Field.Magnetic). It takes values from the Phenomenon controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_PHENOMENONS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the phenomenon has no parent
				String parentID = rs.getString("parent");
				// Phenomenon entries use the same wasNull rule: a stored parent is kept, and roots
				// are filed under phenomenon.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "phenomenon"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "phenomenon", false, "phenomenon"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Measurands for ontology
			row = new FormRow("measurand", "Measurand", "-1", true, true);
			row.setType("measurand");
			row.setDescription("Describes the measurable quantity of the Observed Property, whose value is estimated in the course of an observation. It takes values from the Measurand controlled vocabulary. ");
			rows.add(row);
			stmt = con.prepareStatement(GET_MEASURANDS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Measurands follow the same parent-or-category rule, with the category key
				// measurand.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "measurand"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "measurand", false, "measurand"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Qualifiers for ontology
			row = new FormRow("qualifier", "Qualifier", "-1", true, true);
			row.setType("qualifier");
			row.setDescription("A common, cross-class attribute that refines the Measurand definition. Typical Qualifier examples include Maximum, Vector, Average, Approximation. It takes values from the Qualifier controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_QUALIFIERS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Qualifiers follow the same rule, with the category key qualifier.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "qualifier"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "qualifier", false, "qualifier"));
				}
			}
			rs.close();	stmt.close();	
			// Collecting Feature of Interests for ontology
			row = new FormRow("featureOfInterest", "Feature Of Interest", "-1", true, true);
			row.setType("featureOfInterest");
			row.setDescription("A real-world object, carrying the properties which are under observation. It is the subject of the observation. In ESPAS corresponds to the region of space (e.g. Ionosphere, Magnetosphere) of the observed property of the observation. It takes values from the Feature of Interest controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_FEATURE_OF_INTERESTS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Feature of interest rows come from the regionofspace table but are typed and
				// grouped as featureOfInterest. getFeatureOfInterests, by contrast, types rows
				// from that view as regionOfSpace.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "featureOfInterest"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "featureOfInterest", false, "featureOfInterest"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Propagation Modes for ontology
			row = new FormRow("propagationMode", "Propagation Mode", "-1", true, true);
			row.setType("propagationMode");
			row.setDescription("Description of the mechanism by which the oscillating physical quantity (agent) travels in medium (only for wave pheonomena). It takes values from the Propagation Mode controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_PROPAGATION_MODES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Propagation modes keep their stored parent when there is one and otherwise hang
				// under propagationMode.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "propagationMode"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "propagationMode", false, "propagationMode"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Interactions for ontology
			row = new FormRow("interaction", "Interaction", "-1", true, true);
			row.setType("interaction");
			row.setDescription("Describes the interaction between the wave and propagation medium that defines the Observed Property (it applies only to wave phenomena). It takes values from the Interaction controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_INTERACTIONS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Interaction rows do not read the parent column at all. Every interaction hangs
				// directly under the interaction header, whatever the table stores.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "interaction", false, "interaction"));
			}
			rs.close();	stmt.close();
			// Collecting Instrument Types for ontology
			row = new FormRow("instrumentType", "Instrument Type", "-1", true, true);
			row.setType("instrumentType");
			row.setDescription("Describes the type of an Instrument (e.g. Radar, Digisonde). It takes values from the Instrument Type controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_INSTRUMENT_TYPES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Instrument types keep a stored parent, and root types go under instrumentType.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "instrumentType"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "instrumentType", false, "instrumentType"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Computation Type for ontology
			row = new FormRow("computationType", "Computation Type", "-1", true, true);
			row.setType("computationType");
			row.setDescription("Describes the type of the Computation process (e.g. Mathematical model, software). It takes values from the Computation Type controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_COMPUTATION_TYPES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Computation types use the same rule, with the category key computationType.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "computationType"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "computationType", false, "computationType"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Composite Observed Properties for ontology
			row = new FormRow("compositeObservedProperty", "Composite Observed Property", "-1", true, true);
			row.setType("compositeObservedProperty");
			row.setDescription("Describes the group of simple observed properties whose values are estimated in the course of an observation. It takes values from the Composite Observed Property controlled vocabulary.");
			rows.add(row);
			// Uses the LIKE-filtered query, so these composite ids never also appear in the
			// observed property section at the start of this list.
			stmt = con.prepareStatement(GET_COMPOSITE_OBSERVED_PROPERTIES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// A composite entry with a parent keeps it; roots hang under
				// compositeObservedProperty.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "compositeObservedProperty"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "compositeObservedProperty", false, "compositeObservedProperty"));
				}
			}
			rs.close();	stmt.close();
			// The connection is given back only after all eleven vocabulary sections have been
			// read.
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all entries from Supporting Vocabularies Ontology in ESPAS Database.
	 */
	public List<FormRow> getAllSupportingVocabulariesEntries()
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			// Reads the supporting vocabularies on one connection, again as a header row followed
			// by that vocabulary's entries.
			Connection con  = DataSourceUtils.getConnection(datasource);
			FormRow row = null;
			// Collecting Components for ontology
			row = new FormRow("component", "Component", "-1", true, true);
			row.setType("component");
			row.setDescription("For vector properties, it describes which of the three components is provided in the data only in those cases when observation does not specify the vector property in full. Typical components are X, Y, Z. The Component has to be accompanied by a suitable description of the Coordinate Reference System (Crs). It takes values from the Component controlled vocabulary.");
			rows.add(row);
			PreparedStatement stmt = con.prepareStatement(GET_COMPONENTS);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Components keep a stored parent, and roots go under the component header,
				// following the same wasNull rule as the ontology entries.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "component"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "component", false, "component"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Compressed Representations for ontology
			row = new FormRow("compressedRepresentation", "Compressed Representation", "-1", true, true);
			row.setType("compressedRepresentation");
			row.setDescription("Describes the formalism of compressed representation of voluminous or complex 3D, 2D, and 1D data. Typical examples are spherical harmonics for 2D maps on the sphere, truncated Fourier transforms (harmonics) for diurnal time series, Empirical Orthogonal Functions (EOF). It takes values from the Compressed Representation controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_COMPRESSED_REPRESENTATIONS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Compressed representations use the same parent test, with the category key
				// compressedRepresentation.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "compressedRepresentation"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "compressedRepresentation", false, "compressedRepresentation"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Crs for ontology
			row = new FormRow("crs", "Coordinate Reference System (CRS)", "-1", true, true);
			row.setType("crs");
			row.setDescription("Corresponds to the Coordinate Reference Systems (e.g. GSE, GSM, ..) used to describe a vector Component (observed property definition), the location of a Platform and the geographic extent of an Observation. It takes values from the Crs controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_CRSES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// CRS rows skip the parent column and are all filed directly under crs.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "crs", false, "crs"));
			}
			rs.close();	stmt.close();
			// Collecting Dimensionality Instances for ontology
			row = new FormRow("dimensionalityInstance", "Dimensionality Instance", "-1", true, true);
			row.setType("dimensionalityInstance");
			// The description embeds HTML tags (<br>, <i>) and escaped double quotes within one
			// Java string built by concatenation.
			row.setDescription("Dimensionality is a compact description of the domain X spanned by the independent (input) variables x1, x2, x3 ... of the Observation result (output dependent variable Y):<br>" 
							 + "Y = <i>f</i>(x1, x2, x3 ...)<br>The independent variables x1, x2, x3 ... are tested in the course of the Observation to acquire values of the dependent variable Y. For example, an Observed Property " 
							 + "\"NeutralWindVelocity\" is a vector field variable with a natural presentation as a Vector (magnitude and direction) defined in 3D space (latitude, longitude, altitude).<br>The Dimensionality Instance describes " 
							 + "the Single instance of the acquired Y values of the observed property in time (time is not included in the list of independent variables) (e.g. 1D.point, 1D.Profile, 2D.Map, 2D.image). " 
							 + "It takes values from the Dimensionality Instance controlled vocabulary. ");
			rows.add(row);
			stmt = con.prepareStatement(GET_DIMENSIONALITY_INSTANCES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Dimensionality instances keep a stored parent, otherwise they hang under
				// dimensionalityInstance.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "dimensionalityInstance"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "dimensionalityInstance", false, "dimensionalityInstance"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Dimensionality Timeline for ontology
			row = new FormRow("dimensionalityTimeline", "Dimensionality Timeline", "-1", true, true);
			row.setType("dimensionalityTimeline");
			row.setDescription("Dimensionality is a compact description of the domain X spanned by the independent (input) variables x1, x2, x3 ... of the Observation result (output dependent variable Y):<br>" 
							 + "Y = <i>f</i>(x1, x2, x3 ...)<br>The independent variables x1, x2, x3 ... are tested in the course of the Observation to acquire values of the dependent variable Y. For example, an Observed Property " 
							 + "\"NeutralWindVelocity\" is a vector field variable with a natural presentation as a Vector (magnitude and direction) defined in 3D space (latitude, longitude, altitude).<br>The Dimensionality Timeline describes " 
							 + "the timeline of the acquired Y values of the observed property (time is one of the independent variables) (e.g. Timeseries, Animation). " 
							 + "It takes values from the Dimensionality Timeline controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_DIMENSIONALITY_TIMELINES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Dimensionality timelines use the same rule, with the category key
				// dimensionalityTimeline.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "dimensionalityTimeline"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "dimensionalityTimeline", false, "dimensionalityTimeline"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Licences for ontology
			row = new FormRow("licence", "Licence", "-1", true, true);
			row.setType("licence");
			row.setDescription("It is the element of an agreement describing the terms under which data registered in ESPAS can be used. It takes values from the Licence controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_LICENCES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Licence rows ignore any parent column and always hang under the licence header.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "licence", false, "licence"));
			}
			rs.close();	stmt.close();
			// Collecting Platform Types for ontology
			row = new FormRow("platformType", "Platform Type", "-1", true, true);
			row.setType("platformType");
			row.setDescription("Describes the type of a Platform (e.g. ground-based station, satellite). It takes values from the Platform Type controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_PLATFORM_TYPES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Platform types are read flat here, each directly under platformType, unlike
				// getPlatforms, which turns every type into its own header row.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "platformType", false, "platformType"));
			}
			rs.close();	stmt.close();
			// Collecting Projection for ontology
			row = new FormRow("projection", "Projection", "-1", true, true);
			row.setType("projection");
			row.setDescription("For vector properties, it describes a plane or a line on which the vector projection is observed by the Instrument. " 
							 + "The Projection is provided in the data only in those cases when Observation does not specify the vector property in full. " 
							 + "Typical projections are horizontal, line of sight, orbital, perpendicular. The Projection has to be accompanied by a suitable description " 
							 + "of the Coordinate Reference System (crs). It takes values from the Projection controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_PROJECTIONS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Projections keep a stored parent, and roots go under projection.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "projection"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "projection", false, "projection"));
				}
			}
			rs.close();	stmt.close();
			// Collecting Related Observation Role for ontology
			row = new FormRow("relatedObservationRole", "Related Observation Role", "-1", true, true);
			row.setType("relatedObservationRole");
			row.setDescription("Describes the role of the related Observation (e.g. location information,...). It takes values from the Related Observation Role controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_RELATED_OBSERVATION_ROLES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Related observation roles are filed flat under their header without reading
				// parent.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "relatedObservationRole", false, "relatedObservationRole"));
			}
			rs.close();	stmt.close();
			// Collecting Related Party Role for ontology
			row = new FormRow("relatedPartyRole", "Related Party Role", "-1", true, true);
			row.setType("relatedPartyRole");
			row.setDescription("Describes the role (owner, principal investigator, researcher, etc) of a related party for an object (Project, Observation Collection, Instrument etc). It takes values from the Related Party Role controlled vocabulary. ");
			rows.add(row);
			stmt = con.prepareStatement(GET_RELATED_PARTY_ROLES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Related party roles are likewise flat under relatedPartyRole.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "relatedPartyRole", false, "relatedPartyRole"));
			}
			rs.close();	stmt.close();
			// Collecting Result Accumulation for ontology
			row = new FormRow("resultAccumulation", "Result Accumulation", "-1", true, true);
			row.setType("resultAccumulation");
			row.setDescription("Describes the frequency with which additions are/were made to the Observation's result (e.g. daily, monthly, hourly, ..). It takes values from the Result Accumulation controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_RESULT_ACCUMULATIONS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Result accumulations are flat under resultAccumulation.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "resultAccumulation", false, "resultAccumulation"));
			}
			rs.close();	stmt.close();
			// Collecting Result Data Format for ontology
			row = new FormRow("resultDataFormat", "Result Data Format", "-1", true, true);
			row.setType("resultDataFormat");
			row.setDescription("Describes the data format of a resulting file of an Observation. It takes values from the Result Data Format controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_RESULT_DATA_FORMATS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Result data formats are flat under resultDataFormat.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "resultDataFormat", false, "resultDataFormat"));
			}
			rs.close();	stmt.close();
			// Collecting Service Function for ontology
			row = new FormRow("serviceFunction", "Service Function", "-1", true, true);
			row.setType("serviceFunction");
			row.setDescription("Describes the function of a service offered by a Data Provider at the Observation Result level. So, it specifies whether the Observation Result " 
							 + "files (data files) are available for download or for view only from the end user. " 
							 + "It takes values from the Service Function controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_SERVICE_FUNCTIONS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Checking for null values in case the entry has no parent
				String parentID = rs.getString("parent");
				// Service functions do read parent, so a hierarchy stored in the table is kept,
				// with roots under serviceFunction.
				if (!rs.wasNull())
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), parentID, false, "serviceFunction"));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "serviceFunction", false, "serviceFunction"));
				}
				
			}
			rs.close();	stmt.close();
			// Collecting Status for ontology
			row = new FormRow("status", "Status", "-1", true, true);
			row.setType("status");
			row.setDescription("Describes the status of a Project, an Observation, an Operation of a Platform (e.g. historical, ongoing,..). " 
							 + "It takes values from the Status controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_STATUSES);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Status entries are flat under the status header.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "status", false, "status"));
			}
			rs.close();	stmt.close();
			// Collecting Unit for ontology
			row = new FormRow("unit", "Unit", "-1", true, true);
			row.setType("unit");
			row.setDescription("Describes the unit of the Observed Property as measured in a specific process (e.g. Km, MHz). " 
							 + "It takes values from the Unit controlled vocabulary.");
			rows.add(row);
			stmt = con.prepareStatement(GET_UNITS);
			rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Unit entries are flat under the unit header, the last section in the list.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), "unit", false, "unit"));
			}
			rs.close();	stmt.close();
			// The connection is released after the unit section. Any SQLException before this
			// point skips the release and goes to the handler.
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns a fixed list of sample ground stations.
	 */
	public List<FormRow> getGroundStations()
	{
		// Builds ten hard-coded rows without touching the database. Each row has its own map of x,
		// y and z values, stored as strings.
		List<FormRow> rows = new ArrayList<FormRow>();
		// Participant 1
		Map<String, String> coordinates1 = new HashMap<String, String>();
			coordinates1.put("x", "198");coordinates1.put("y", "245");coordinates1.put("z", "378");
		// Maps and rows are created anew on every call, so changing one returned list does not
		// affect the next call's result.
		rows.add(new FormRow("groundStation1", "groundStation1", "gS1", "ground station 1", "-1", false, coordinates1));
		// Participant 2
		Map<String, String> coordinates2 = new HashMap<String, String>();
			coordinates2.put("x", "456");coordinates2.put("y", "254");coordinates2.put("z", "123");
		rows.add(new FormRow("groundStation2", "groundStation2", "gS2", "ground station 2", "-1", false, coordinates2));
		// Participant 3
		Map<String, String> coordinates3 = new HashMap<String, String>();
			coordinates3.put("x", "789");coordinates3.put("y", "89");coordinates3.put("z", "129");
		rows.add(new FormRow("groundStation3", "groundStation3", "gS3", "ground station 3", "-1", false, coordinates3));
		// Participant 4
		Map<String, String> coordinates4 = new HashMap<String, String>();
			coordinates4.put("x", "45");coordinates4.put("y", "203");coordinates4.put("z", "987");
		rows.add(new FormRow("groundStation4", "groundStation4", "gS4", "ground station 4", "-1", false, coordinates4));
		// Participant 5
		Map<String, String> coordinates5 = new HashMap<String, String>();
			coordinates5.put("x", "563");coordinates5.put("y", "125");coordinates5.put("z", "785");
		rows.add(new FormRow("groundStation5", "groundStation5", "gS5", "ground station 5", "-1", false, coordinates5));
		// Participant 6
		Map<String, String> coordinates6 = new HashMap<String, String>();
			coordinates6.put("x", "125");coordinates6.put("y", "36");coordinates6.put("z", "89");
		rows.add(new FormRow("groundStation6", "groundStation6", "gS6", "ground station 6", "-1", false, coordinates6));
		// Participant 7
		Map<String, String> coordinates7 = new HashMap<String, String>();
			coordinates7.put("x", "456");coordinates7.put("y", "259");coordinates7.put("z", "102");
		rows.add(new FormRow("groundStation7", "groundStation7", "gS7", "ground station 7", "-1", false, coordinates7));
		// Participant 8
		Map<String, String> coordinates8 = new HashMap<String, String>();
			coordinates8.put("x", "24");coordinates8.put("y", "69");coordinates8.put("z", "359");
		rows.add(new FormRow("groundStation8", "groundStation8", "gS8", "ground station 8", "-1", false, coordinates8));
		// Participant 9
		Map<String, String> coordinates9 = new HashMap<String, String>();
			coordinates9.put("x", "25");coordinates9.put("y", "63");coordinates9.put("z", "87");
		rows.add(new FormRow("groundStation9", "groundStation9", "gS9", "ground station 9", "-1", false, coordinates9));
		// Participant 10
		Map<String, String> coordinates10 = new HashMap<String, String>();
			coordinates10.put("x", "120");coordinates10.put("y", "368");coordinates10.put("z", "256");
		rows.add(new FormRow("groundStation10", "groundStation10", "gS10", "ground station 10", "-1", false, coordinates10));
		// The ten rows always come back in the same order, with ids groundStation1 to
		// groundStation10.
		return rows;
	}
	
	/**
	 * Returns all phenomenons which are related to the given assets, collections and time periods.
	 */
	public List<FormRow> getPhenomenons(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		// Uses phenomenon as both the view name and the type key, so the query reads
		// views.phenomenon and every row is typed phenomenon.
		return getObservedPropertyFilter("phenomenon", "phenomenon", instrumentIds, computationIds, observationCollectionIds, timePeriods);
	}
	
	/**
	 * Returns all measurands which are related to the given assets, collections and time periods.
	 */
	public List<FormRow> getMeasurands(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		// Uses measurand for the view and type in the shared observed property filter.
		return getObservedPropertyFilter("measurand", "measurand", instrumentIds, computationIds, observationCollectionIds, timePeriods);
	}
	
	/**
	 * Returns all qualifiers which are related to the given assets, collections and time periods.
	 */
	public List<FormRow> getQualifiers(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		// Uses qualifier for the view and type in the shared observed property filter.
		return getObservedPropertyFilter("qualifier", "qualifier", instrumentIds, computationIds, observationCollectionIds, timePeriods);
	}
	
	/** 
	 * Handles the filtering on Observed Property data.
	 */
	private List<FormRow> getObservedPropertyFilter(String tableName, String type, String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		// Starts with a bare WHERE. Every fragment appended below is either empty or ends in AND,
		// and the trimming after the last fragment relies on that.
		String queryString = "SELECT * from views."+tableName+" WHERE";
		if (instrumentIds == null) 
		{
			// Null arrays are replaced with empty ones because the fragment builders read .length
			// without checking for null.
			instrumentIds = new String[0];
		}
		if (computationIds == null) 
		{
			computationIds = new String[0];
		}
		// Instruments and computations are combined with OR inside one fragment, so an item
		// matching either list passes.
		queryString += getAssetsQueryPart(instrumentIds, computationIds);
		
		if (observationCollectionIds == null) 
		{
			observationCollectionIds = new String[0];
		}
		queryString += getObservationCollectionsQueryPart(observationCollectionIds);
		
		// timePeriods is passed on without a null check, and getTimePeriodsQueryPart calls isEmpty
		// on it, so callers need to pass a list, empty when there is no time filter.
		queryString += getTimePeriodsQueryPart(timePeriods);
		
		// The last AND is trimmed first. With one instrument the text ends in "ARRAY[E'i1'] )
		// AND", and only those three characters are removed.
		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		// With no filters at all the text is "SELECT * from views.phenomenon WHERE". Five
		// characters are cut, leaving an unfiltered select before the order clause.
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			// The filter values are already written into the SQL text by the fragment builders, so
			// this prepared statement binds no parameters.
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// The parent is taken straight from the view's parent column, with none of the
				// NULL or "-1" handling used elsewhere, and the row type is the one passed in.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), rs.getString("parent"), false, type));
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all observed properties which are related to the given assets, collections, time periods and property parts.
	 */
	public List<FormRow> getObservedProperties(String[] instrumentIds, String[] computationIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, 
												String[] phenomenonIds, String[] measurandIds, String[] qualifierIds)
	{
		// Adds phenomenon, measurand and qualifier filters to the asset, collection and time
		// filters. Different filter kinds are joined by AND, so a row must meet every kind that
		// was given. Within one kind, the && array overlap matches any of the listed ids.
		List<FormRow> rows = new ArrayList<FormRow>();
		String queryString = "SELECT * from views.observedproperty WHERE";
		if (instrumentIds == null) 
		{
			instrumentIds = new String[0];
		}
		if (computationIds == null) 
		{
			computationIds = new String[0];
		}
		queryString += getAssetsQueryPart(instrumentIds, computationIds);

		if (observationCollectionIds == null) 
		{
			observationCollectionIds = new String[0];
		}
		queryString += getObservationCollectionsQueryPart(observationCollectionIds);
	
		if (phenomenonIds == null) 
		{
			phenomenonIds = new String[0];
		}
		// A phenomenon filter keeps observed properties whose phenomenonids array shares at least
		// one element with the given ids.
		queryString += getPhenomenonsQueryPart(phenomenonIds);
		
		if (measurandIds == null) 
		{
			measurandIds = new String[0];
		}
		queryString += getMeasurandsQueryPart(measurandIds);
		
		if (qualifierIds == null) 
		{
			qualifierIds = new String[0];
		}
		// The qualifier fragment comes last before the time fragment, so the trailing AND trimmed
		// below may belong to any of these parts.
		queryString += getQualifiersQueryPart(qualifierIds);
		
		queryString += getTimePeriodsQueryPart(timePeriods);

		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			// Logs the statement object. What its text shows depends on the JDBC driver.
			logger.debug("GET_OBSERVED_PROPERTIES ==> "+stmt);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Every row is typed observedProperty, and its parent comes unchanged from the
				// view.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), rs.getString("parent"), false, "observedProperty"));
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all asset types which are related to the given observed properties, collections and time periods.
	 */
	public List<FormRow> getAssetTypes(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		// Collects instrument types and then computation types, each block with its own header
		// row. Parents that do not resolve are repointed to that header.
		List<FormRow> rows = new ArrayList<FormRow>();
		// Adding instrument types
		Map<String, FormRow> map = new HashMap<String, FormRow>(); // This map helps us in checking the parents
		String instrumentTypeId = "instrumentType";
		String computationTypeId = "computationType";
		List<FormRow> instrumentTypes = new ArrayList<FormRow>();
		// hasTopHierarchy is true, so types whose parent is "-1" come back already filed under
		// instrumentType.
		instrumentTypes = getAssetFilter("instrumenttype", instrumentTypeId, true, observedPropertyIds, observationCollectionIds, timePeriods);
		if (!instrumentTypes.isEmpty())
		{
			// The header is added only when at least one type matched, and always ahead of its
			// entries.
			rows.add(new FormRow(instrumentTypeId, "Instrument types", "-1", true, true));
			rows.addAll(instrumentTypes);
			for (FormRow fr : instrumentTypes) 
			{
				map.put(fr.getId(), fr);
			}
			// This second pass runs only after every id has been registered, so it does not depend
			// on the order of the rows. For example, for rows A(parent instrumentType) and
			// B(parent X), X is not a key, so B is moved under instrumentType. If B's parent were
			// A, it would stay.
			for (FormRow fr : instrumentTypes) 
			{
				FormRow parent = map.get(fr.getParent());
				if (parent == null) 
				{
					// The row objects are the same ones already added to rows, so this change
					// shows up in the returned list.
					fr.setParent(instrumentTypeId); // Entries whose parent is not listed hang under the top node
				}
			}
		}
		// Adding computation types
		List<FormRow> computationTypes = new ArrayList<FormRow>();
		// Computation types go through the same filter with the view computationtype and the key
		// computationType.
		computationTypes = getAssetFilter("computationtype", computationTypeId, true, observedPropertyIds, observationCollectionIds, timePeriods);
		if (!computationTypes.isEmpty())
		{
			// Computation types are shown under the label Model types.
			rows.add(new FormRow(computationTypeId, "Model types", "-1", true, true));
			rows.addAll(computationTypes);
			for (FormRow fr : computationTypes) 
			{
				map.put(fr.getId(), fr);
			}
			for (FormRow fr : computationTypes) 
			{
				FormRow parent = map.get(fr.getParent());
				if (parent == null) 
				{
					fr.setParent(computationTypeId); // Entries whose parent is not listed hang under the top node
				}
			}
		}
		return rows;
	}
	
	/**
	 * Returns all platform types and the platforms which are related to the given observed properties, collections and time periods.
	 */
	public List<FormRow> getPlatforms(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
	   	List<FormRow> rows = new ArrayList<FormRow>();
		// No user input enters this query, so a plain Statement is used.
		String query = "SELECT p.id, p.title, p.shortlabel from views.platformtype as p order by p.title";
    	Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        try 
        {
            connection = DataSourceUtils.getConnection(datasource);
            stmt = connection.createStatement();
            rs = stmt.executeQuery(query);
            // For each platform type we can add the parent and any objects as children of parent with the same id
	        while (rs.next())
	        {
	        	// Each platform type becomes a header row with "-1" as its parent. Platforms
	        	// appended below name their type as their parent and so sit under these headers.
	        	rows.add(new FormRow(rs.getString("id"), rs.getString("title"), "-1", true, true));
	        }
	       	rs.close();	stmt.close();
	        DataSourceUtils.releaseConnection(connection, datasource);
        } 
        catch (SQLException e) 
        {
            // Unlike the other methods, this one only logs the error. The platforms are still
            // fetched and appended even if the type query failed.
            logger.error("SQL exception.", e);
        }
        // Called with the type platform, so getAssetFilter uses each platform's type column as its
        // parent.
        rows.addAll(getAssetFilter("platform", "platform", false, observedPropertyIds, observationCollectionIds, timePeriods));
		return rows;
	}
	
	/**
	 * Returns all projects which are related to the given observed properties, collections and time periods.
	 */
	public List<FormRow> getProjects(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		// hasTopHierarchy is false, so projects keep the parent value from the view, including
		// "-1" for top-level ones.
		return getAssetFilter("project", "project", false, observedPropertyIds, observationCollectionIds, timePeriods);
	}
	
	/**
	 * Handles the filtering of the Assets data
	 */
	private List<FormRow> getAssetFilter(String tableName, String type, boolean hasTopHierarchy, String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods)
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		// Filters by observed properties, collections and time periods only. The trimming of AND
		// and WHERE follows the same scheme as the other filter builders.
		String queryString = "SELECT * from views."+tableName+" WHERE";		
		
		if (observedPropertyIds == null) 
		{
			observedPropertyIds = new String[0];
		}
		queryString += getObservedPropertiesQueryPart(observedPropertyIds);
		
		if (observationCollectionIds == null) 
		{
			observationCollectionIds = new String[0];
		}
		queryString += getObservationCollectionsQueryPart(observationCollectionIds);
		
		queryString += getTimePeriodsQueryPart(timePeriods);
		
		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			String description = "description";
			// Instrument and computation type views provide their text in a definition column; the
			// other views read here are queried for description.
			if (type.equals("instrumentType") || type.equals("computationType"))
			{
				description = "definition";
			}
			while (rs.next()) 
			{ 
				// Platforms use their type column as the parent and skip the hierarchy handling,
				// so they nest under the type headers built in getPlatforms.
				if (type.equals("platform"))
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString(description), rs.getString("type"), false, type));
				}
				else
				{
					// Here we have reduced the hierarchy so that we can add the objects in one or two levels.
					if (hasTopHierarchy && rs.getString("parent").equals("-1"))
					{
						// Top-level entries (parent "-1") are filed under the category key only
						// when hasTopHierarchy is set. Otherwise the "-1" is kept as the parent.
						rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString(description), type, false, type));
					}
					else
					{
						rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString(description), rs.getString("parent"), false, type));	
					}	
				}
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all assets which are related to the given filters.
	 */
	public List<FormRow> getAssets(String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, 
								   String[] instrumentTypeIds, String[] computationTypeIds, String[] platformIds,  String[] projectIds)
	{
		// Lists instruments, computations, or both, each under its own header, and repoints
		// parents that do not resolve to that header.
		List<FormRow> rows = new ArrayList<FormRow>();	
		// We need the parent here so we can add any objects not in the instrumentType or computationType dataset 
		Map<String, FormRow> map = new HashMap<String, FormRow>(); // This map helps us in checking the parents
		String instrumentId = "instrument";
		String computationId = "computation";
		// When exactly one of the type arrays is non-empty, only that kind of asset is queried;
		// when both or neither are given, both kinds are. For example, ({"t1"}, {}) lists
		// instruments only, and ({}, {}) lists both. These two arrays are read directly, so they
		// must not be null here.
		if (instrumentTypeIds.length != 0 && computationTypeIds.length == 0)
		{
			List<FormRow> instruments = new ArrayList<FormRow>();
			// getInstruments files top-level instruments under the instrument key passed in, which
			// is also the id of the header added below.
			instruments = getInstruments(instrumentId, observedPropertyIds, observationCollectionIds, timePeriods, instrumentTypeIds, platformIds, projectIds);
			if (!instruments.isEmpty())
			{
				rows.add(new FormRow(instrumentId, "Instruments", "-1", true, true));
				rows.addAll(instruments);
				for (FormRow fr : instruments) 
				{
					map.put(fr.getId(), fr);
				}
				for (FormRow fr : instruments) 
				{
					// A parent that is missing from the returned instruments is replaced with the
					// header id. This keeps every row attached to something that exists in the
					// list.
					FormRow parent = map.get(fr.getParent());
					if (parent == null) 
					{
						fr.setParent(instrumentId); // Entries whose parent is not listed hang under the top node
					}
				}
			}
		}
		else if (computationTypeIds.length != 0 && instrumentTypeIds.length == 0) 
		{
			List<FormRow> computations = new ArrayList<FormRow>();
			computations = getComputations(computationId, observedPropertyIds, observationCollectionIds, timePeriods, computationTypeIds, platformIds, projectIds);
			if (!computations.isEmpty())
			{
				// Computations are shown under the label Models, with the header id computation.
				rows.add(new FormRow(computationId, "Models", "-1", true, true));
				rows.addAll(computations);
				for (FormRow fr : computations) 
				{
					map.put(fr.getId(), fr);
				}
				for (FormRow fr : computations) 
				{
					FormRow parent = map.get(fr.getParent());
					if (parent == null) 
					{
						fr.setParent(computationId); // Entries whose parent is not listed hang under the top node
					}
				}
			}
		}
		else
		{
			List<FormRow> instruments = new ArrayList<FormRow>();
			// In this branch both queries run. The instrument type filter may be empty and then
			// adds no clause.
			instruments = getInstruments(instrumentId, observedPropertyIds, observationCollectionIds, timePeriods, instrumentTypeIds, platformIds, projectIds);
			if (!instruments.isEmpty())
			{
				rows.add(new FormRow(instrumentId, "Instruments", "-1", true, true));
				rows.addAll(instruments);
				for (FormRow fr : instruments) 
				{
					map.put(fr.getId(), fr);
				}
				for (FormRow fr : instruments) 
				{
					FormRow parent = map.get(fr.getParent());
					if (parent == null) 
					{
						fr.setParent(instrumentId); // Entries whose parent is not listed hang under the top node
					}
				}
			}
			// The map already holds the instrument ids, so a computation whose parent is one of
			// those ids keeps that parent.
			List<FormRow> computations = new ArrayList<FormRow>();
			computations = getComputations(computationId, observedPropertyIds, observationCollectionIds, timePeriods, computationTypeIds, platformIds, projectIds);
			if (!computations.isEmpty())
			{
				rows.add(new FormRow(computationId, "Models", "-1", true, true));
				rows.addAll(computations);
				for (FormRow fr : computations) 
				{
					map.put(fr.getId(), fr);
				}
				for (FormRow fr : computations) 
				{
					FormRow parent = map.get(fr.getParent());
					if (parent == null) 
					{
						fr.setParent(computationId); // Entries whose parent is not listed hang under the top node
					}
				}
			}
		}
		return rows;
	}
	
	/**
	 * Returns all instruments which are related to the given filters.
	 */
	private List<FormRow> getInstruments(String type, String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, 
			   						String[] instrumentTypeIds, String[] platformIds, String[] projectIds)
	{
		List<FormRow> rows = new ArrayList<FormRow>();	
		// Filters instruments by observed properties, collections, instrument types, platforms,
		// projects and time periods, all joined by AND.
		String queryString = "SELECT * from views.instrument WHERE";
		
		if (observedPropertyIds == null) 
		{
			observedPropertyIds = new String[0];
		}
		queryString += getObservedPropertiesQueryPart(observedPropertyIds);
		
		if (observationCollectionIds == null) 
		{
			observationCollectionIds = new String[0];
		}
		queryString += getObservationCollectionsQueryPart(observationCollectionIds);
		
		if (instrumentTypeIds == null) 
		{
			instrumentTypeIds = new String[0];
		}
		// An empty computation type array is passed so that getAssetTypesQueryPart emits only the
		// instrumenttypeids clause.
		queryString += getAssetTypesQueryPart(instrumentTypeIds, new String[0]);
		
		if (platformIds == null) 
		{
			platformIds = new String[0];
		}
		queryString += getPlatformsQueryPart(platformIds);
		
		if (projectIds == null) 
		{
			projectIds = new String[0];
		}
		// A project filter keeps instruments whose projectids array overlaps the given ids.
		queryString += getProjectsQueryPart(projectIds);
		
		queryString += getTimePeriodsQueryPart(timePeriods);
		
		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Here we have reduced the hierarchy so that we can add the objects in one or two levels.
				if (rs.getString("parent").equals("-1"))
				{
					// Top-level instruments (parent "-1") are always filed under the type passed
					// in; there is no hasTopHierarchy flag here. The text comes from the
					// description column.
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("description"), type, false, type));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("description"), rs.getString("parent"), false, type));	
				}	
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all computations which are related to the given filters.
	 */
	private List<FormRow> getComputations(String type, String[] observedPropertyIds, String[] observationCollectionIds, List<Tuple<Date, Date>> timePeriods, 
			   						 	  String[] computationTypeIds, String[] platformIds, String[] projectIds)
	{
		List<FormRow> rows = new ArrayList<FormRow>();	
		// Mirrors getInstruments over views.computation, with the computation type filter in place
		// of the instrument one.
		String queryString = "SELECT * from views.computation WHERE";	
		
		if (observedPropertyIds == null) 
		{
			observedPropertyIds = new String[0];
		}
		queryString += getObservedPropertiesQueryPart(observedPropertyIds);
		
		if (observationCollectionIds == null) 
		{
			observationCollectionIds = new String[0];
		}
		queryString += getObservationCollectionsQueryPart(observationCollectionIds);
		
		if (computationTypeIds == null) 
		{
			computationTypeIds = new String[0];
		}
		// An empty instrument type array makes getAssetTypesQueryPart emit only the
		// computationtypeids clause.
		queryString += getAssetTypesQueryPart(new String[0], computationTypeIds);
		
		if (platformIds == null) 
		{
			platformIds = new String[0];
		}
		queryString += getPlatformsQueryPart(platformIds);
		
		if (projectIds == null) 
		{
			projectIds = new String[0];
		}
		queryString += getProjectsQueryPart(projectIds);
		
		queryString += getTimePeriodsQueryPart(timePeriods);
		
		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Here we have reduced the hierarchy so that we can add the objects in one or two levels.
				if (rs.getString("parent").equals("-1"))
				{
					// Top-level computations go under the computation key, and all others keep
					// their stored parent.
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("description"), type, false, type));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("description"), rs.getString("parent"), false, type));	
				}	
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all feature of interests which are related to the given assets, observed properties and time periods.
	 */
	public List<FormRow> getFeatureOfInterests(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods)
	{
		// hasTopHierarchy is false, so rows keep their stored parent. The type key is
		// regionOfSpace, not the featureOfInterest used by getAllOntologyEntries.
		return getObservationCollectionFilters("regionofspace", "regionOfSpace", false,  instrumentIds, computationIds, observedPropertyIds, timePeriods);
	}
	
	/**
	 * Returns all dimentionalities which are related to the given assets, observed properties and time periods.
	 */
	public List<FormRow> getDimentionalities(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods)
	{
		// Builds a timeline block and then an instance block, each with a header. This uses the
		// same two-pass parent check as getAssetTypes, with one shared map.
		List<FormRow> rows = new ArrayList<FormRow>();	
		// We need the parent here so we can add any objects not in the timeline or instance dataset
		Map<String, FormRow> map = new HashMap<String, FormRow>(); // This map helps us in checking the parents
		String dimentionalityTimelineId = "dimensionalityTimeline";
		String dimentionalityInstanceId = "dimensionalityInstance";
		List<FormRow> dimensionalityTimelines = new ArrayList<FormRow>();
		// hasTopHierarchy is true, so root timelines come back already parented to
		// dimensionalityTimeline.
		dimensionalityTimelines = getObservationCollectionFilters("dimensionalitytimeline", dimentionalityTimelineId, true, instrumentIds, computationIds, observedPropertyIds, timePeriods);
		if (!dimensionalityTimelines.isEmpty())
		{
			rows.add(new FormRow(dimentionalityTimelineId, "Timeline", "-1", true, true));
			rows.addAll(dimensionalityTimelines);
			for (FormRow fr : dimensionalityTimelines) 
			{
				map.put(fr.getId(), fr);
			}
			for (FormRow fr : dimensionalityTimelines) 
			{
				FormRow parent = map.get(fr.getParent());
				if (parent == null) 
				{
					// A timeline whose parent is not among the returned rows is moved under the
					// Timeline header.
					fr.setParent(dimentionalityTimelineId);
				}
			}
		}
		List<FormRow> dimensionalityInstances = new ArrayList<FormRow>();
		// The map still contains the timeline ids at this point, so an instance whose parent is a
		// timeline id keeps it.
		dimensionalityInstances = getObservationCollectionFilters("dimensionalityinstance", dimentionalityInstanceId, true, instrumentIds, computationIds, observedPropertyIds, timePeriods);
		if (!dimensionalityInstances.isEmpty())
		{
			rows.add(new FormRow(dimentionalityInstanceId, "Instance", "-1", true, true));
			rows.addAll(dimensionalityInstances);
			for (FormRow fr : dimensionalityInstances) 
			{
				map.put(fr.getId(), fr);
			}
			for (FormRow fr : dimensionalityInstances) 
			{
				FormRow parent = map.get(fr.getParent());
				if (parent == null) 
				{
					// An instance whose parent cannot be found among the returned rows is attached
					// to the Instance header.
					fr.setParent(dimentionalityInstanceId);
				}
			}
		}
		return rows;
	}
	

	/**
	 * Handles the filtering of FormRow type objects and returns a List of them.
	 */
	private List<FormRow> getObservationCollectionFilters(String tableName, String type, boolean hasTopHierarchy, String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods)
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		// Filters by instruments or computations, observed properties and time periods. Unlike the
		// asset filters, there is no collection filter here.
		String queryString = "SELECT * from views."+tableName+" WHERE";
		if (instrumentIds == null) 
		{
			instrumentIds = new String[0];
		}
		if (computationIds == null) 
		{
			computationIds = new String[0];
		}
		queryString += getAssetsQueryPart(instrumentIds, computationIds);
		
		if (observedPropertyIds == null) 
		{
			observedPropertyIds = new String[0];
		}
		queryString += getObservedPropertiesQueryPart(observedPropertyIds);
		
		queryString += getTimePeriodsQueryPart(timePeriods);
		
		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		// Logs the full SQL text, with every literal written into it.
		logger.debug("ObservationCollection Filter query = "+queryString);
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Here we have reduced the hierarchy so that we can add the objects in one or two levels.
				if (hasTopHierarchy && rs.getString("parent").equals("-1"))
				{
					// The definition column supplies the text. Roots go under the type key only
					// when hasTopHierarchy is set.
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), type, false, type));
				}
				else
				{
					rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("definition"), rs.getString("parent"), false, type));	
				}	
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all observation collection according to the given parameters.
	 */
	public List<FormRow> getObservationCollections(String[] instrumentIds, String[] computationIds,  String[] observedPropertyIds, List<Tuple<Date, Date>> timePeriods, 
												   String[] featureOfInterestIds, String[] dimentionalityTimelineIds, String[] dimentionalityInstanceIds)
	{
		List<FormRow> rows = new ArrayList<FormRow>();
		// Combines asset, observed property, region, dimensionality and time filters. Each present
		// kind must match, and the && overlap matches any id within one kind.
		String queryString = "SELECT * from views.observationcollection WHERE";
		
		if (instrumentIds == null) 
		{
			instrumentIds = new String[0];
		}
		if (computationIds == null) 
		{
			computationIds = new String[0];
		}
		queryString += getAssetsQueryPart(instrumentIds, computationIds);
	
		if (observedPropertyIds == null) 
		{
			observedPropertyIds = new String[0];
		}
		queryString += getObservedPropertiesQueryPart(observedPropertyIds);
		
		if (featureOfInterestIds == null) 
		{
			featureOfInterestIds = new String[0];
		}
		queryString += getRegionsOfSpaceQueryPart(featureOfInterestIds);
		
		if (dimentionalityInstanceIds == null) 
		{
			dimentionalityInstanceIds = new String[0];
		}
		if (dimentionalityTimelineIds == null) 
		{
			dimentionalityTimelineIds = new String[0];
		}
		// The instance ids are passed first. When both kinds are given they are joined with OR, so
		// a collection matching either passes.
		queryString += getDimensionalitiesQueryPart(dimentionalityInstanceIds, dimentionalityTimelineIds);
		
		queryString += getTimePeriodsQueryPart(timePeriods);
		
		if (queryString.endsWith("AND")) 
		{
			queryString = queryString.substring(0, queryString.length()-3);
		}
		if (queryString.endsWith("WHERE")) 
		{
			queryString = queryString.substring(0, queryString.length()-5);
		}
		queryString += " order by title";
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			// The statement is logged after it has run, so the log line appears only when the
			// query succeeds.
			logger.debug("FormDataSource Collection QUERY ====> "+stmt.toString());
			while (rs.next()) 
			{ 
				// Collections keep their parent from the view and read description rather than
				// definition.
				rows.add(new FormRow(rs.getString("id"), rs.getString("title"), rs.getString("shortlabel"), rs.getString("description"), rs.getString("parent"), false, "observationCollection"));
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns the common time period of the given instruments, computations, observed properties and collections,
	 * or null when none are given.
	 */
	public Tuple<Date, Date> getTimePeriod(String[] instrumentIds, String[] computationIds, String[] observedPropertyIds, String[] observationCollectionIds)
	{
		// Returns null only when all four arrays are null or empty. Otherwise it returns a Tuple
		// whose fields may stay unset.
		Tuple<Date, Date> timePeriod = new Tuple<Date, Date>();	
		if (instrumentIds == null) 
		{
			instrumentIds = new String[0];
		}
		if (computationIds == null) 
		{
			computationIds = new String[0];
		}
		if (observedPropertyIds == null) 
		{
			observedPropertyIds = new String[0];
		}
		if (observationCollectionIds == null) 
		{
			observationCollectionIds = new String[0];
		}
		if (instrumentIds.length == 0 && computationIds.length == 0 && observedPropertyIds.length == 0 && observationCollectionIds.length == 0) 
		{
			return null;
		}
		// The outer query takes the latest start (the max of min_date) and the earliest end (the
		// min of max_date) over one subquery per non-empty kind. For example, ranges [10, 50] and
		// [30, 90] give [30, 50].
		String queryString = "select max(min_date) as mindate , min(max_date) as maxdate from (";
		if (instrumentIds.length > 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : instrumentIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			// Drops the trailing comma left by the loop before closing the array. For example, ids
			// a and b give ARRAY[E'a',E'b'].
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// ARRAY[...] @> ARRAY[i.id] keeps instruments whose id is in the list. Each subquery
			// is followed by UNION, and the last UNION is cut later.
			queryString += " select min(startdate) as min_date, max(enddate) as max_date from views.instrument i where "+valuesToArray+" @> ARRAY[i.id] UNION";
		}
		if (computationIds.length > 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : computationIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Computations use the same containment test on c.id.
			queryString += " select min(startdate) as min_date, max(enddate) as max_date from views.computation c where "+valuesToArray+" @> ARRAY[c.id] UNION";
		}
		if (observedPropertyIds.length > 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : observedPropertyIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Observed properties use the same containment test on op.id.
			queryString += " select min(startdate) as min_date, max(enddate) as max_date from views.observedproperty op where "+valuesToArray+" @> ARRAY[op.id] UNION";
		}
		if (observationCollectionIds.length > 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : observationCollectionIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Collections use the same containment test on oc.id.
			queryString += " select min(startdate) as min_date, max(enddate) as max_date from views.observationcollection oc where "+valuesToArray+" @> ARRAY[oc.id] UNION";
		}
		if (queryString.endsWith("UNION")) 
		{
			// Removes the final UNION. UNION also drops identical (min, max) pairs, which cannot
			// change the max and min taken outside.
			queryString = queryString.substring(0, queryString.length()-5);
		}
		// PostgreSQL requires an alias on a subquery in FROM, and foo provides it.
		queryString += ") as foo";
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement(queryString);
			ResultSet rs 	= stmt.executeQuery();
			logger.debug("Time Period QUERY ====> "+stmt.toString());
			// An aggregate without GROUP BY returns exactly one row, but its values are NULL when
			// no matching row had dates.
			if (rs.next()) 
			{	
				// Seconds and milliseconds are dropped from the returned dates. A null aggregate leaves its field unset
				Date minDate = rs.getTimestamp("mindate");
				if (minDate != null)
				{
					// The Calendar uses the default time zone and zeroes only the seconds and
					// milliseconds. For example, 12:34:56.789 becomes 12:34:00.000.
					Calendar fromCalendar = Calendar.getInstance();
					fromCalendar.setTime(minDate);
					fromCalendar.set(Calendar.MILLISECOND, 0);
					fromCalendar.set(Calendar.SECOND, 0);
					timePeriod.setFirst(fromCalendar.getTime());
				}
				// Same Here
				Date maxDate = rs.getTimestamp("maxdate");
				// A NULL maxdate leaves the second field unset, so the result can carry only a
				// start.
				if (maxDate != null)
				{
					Calendar toCalendar = Calendar.getInstance();
					toCalendar.setTime(maxDate);
					toCalendar.set(Calendar.MILLISECOND, 0);
					toCalendar.set(Calendar.SECOND, 0);
					timePeriod.setSecond(toCalendar.getTime());
				}
			}
			rs.close();	stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		// After an SQLException, the returned Tuple has whatever fields were set before the
		// failure, possibly none.
		return timePeriod;
	}
	
	
	/**
	 * Returns the data provider entries administered by the given user.
	 */
	public List<FormRow> getDataProviderEntries(String adminId)
	{
		// Lists the entities visible to one provider admin. Headers are built without setType and
		// take their descriptions from ModelDocumentation.documentationMap. No local ids are set.
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			FormRow row = null;
			// Collecting Individuals
			row = new FormRow("individual", "Individuals", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("individual"));
			rows.add(row);
			PreparedStatement stmt = con.prepareStatement(GET_DATAPROVIDER_INDIVIDUALS);
			// The admin id is bound as a parameter, so it never becomes part of the SQL text.
			stmt.setString(1, adminId);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Individuals are filed under the individual header by passing that key in the
				// parent slot.
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "individual", false, "individual"));
			}
			rs.close();	stmt.close();
			// Collecting Organisations
			row = new FormRow("organization", "Organisations", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("organization"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_ORGANIZATIONS);
			stmt.setString(1, adminId);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "organization", false, "organization"));
			}
			rs.close();	stmt.close();
			// Collecting Platforms	
			row = new FormRow("platform", "Platforms", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("platform"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_PLATFORMS);
			stmt.setString(1, adminId);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Platforms come from the identifier and dataprovider_espasuser join, filtered by
				// the same admin id.
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "platform", false, "platform"));
			}
			rs.close();stmt.close();
			// Collecting Projects
			row = new FormRow("project", "Projects", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("project"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_PROJECTS);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "project", false, "project"));
			}
			rs.close();stmt.close();
			// Collecting Instruments
			row = new FormRow("instrument", "Instruments", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("instrument"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_INSTRUMENTS);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "instrument", false, "instrument"));
			}
			rs.close();stmt.close();
			// Collecting Operations	
			row = new FormRow("operation", "Operations", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("operation"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_OPERATIONS);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "operation", false, "operation"));
			}
			rs.close();stmt.close();
			// Collecting Computations
			row = new FormRow("computation", "Computations", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("computation"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_COMPUTATIONS);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Computations use their process column as their id here too.
				rows.add(new FormRow(rs.getString("process"), rs.getString("name"), "computation", false, "computation"));
			}
			rs.close();stmt.close();
			// Collecting Acquisitions
			row = new FormRow("acquisition", "Acquisitions", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("acquisition"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_ACQUISITIONS);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Acquisitions show their full process id as the label. getAllEntries instead
				// shortens it to two path parts.
				rows.add(new FormRow(rs.getString("process"), rs.getString("process"), "acquisition", false, "acquisition"));
			}
			rs.close();stmt.close();
			// Collecting Composite Processes	
			row = new FormRow("compositeProcess", "Composite Processes", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("compositeProcess"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_COMPOSITE_PROCESSES);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				// Composite processes also use the unshortened process id as their label.
				rows.add(new FormRow(rs.getString("process"), rs.getString("process"), "compositeProcess", false, "compositeProcess"));
			}
			rs.close();stmt.close();
			// Collecting Observation Collections
			row = new FormRow("observationCollection", "Observation Collections", "-1", true, true);
			row.setDescription(ModelDocumentation.documentationMap.get("observationCollection"));
			rows.add(row);
			stmt = con.prepareStatement(GET_DATAPROVIDER_OBSERVATION_COLLECTIONS);
			stmt.setString(1, adminId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{ 
				rows.add(new FormRow(rs.getString("id"), rs.getString("name"), "observationCollection", false, "observationCollection"));
			}
			rs.close();stmt.close();
			// One connection serves all nine sections, and it is released after the collections
			// have been read.
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns all data provider entries from ESPAS Database.
	 */
	public List<FormRow> getAllDataProviderEntries()
	{
		// Repeats the entity sections of getAllEntries without the data provider section.
		// Descriptions come from documentationMap instead of inline text.
		List<FormRow> rows = new ArrayList<FormRow>();
		try 
		{
			Connection con  = DataSourceUtils.getConnection(datasource);
			FormRow row = null;
			// Collecting Individuals
			row = new FormRow("individual", "Individuals", "-1", true, true);
			row.setType("individual");
			row.setDescription(ModelDocumentation.documentationMap.get("individual"));
			rows.add(row);
			PreparedStatement stmt = con.prepareStatement(GET_INDIVIDUALS);
			ResultSet rs 	= stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "individual", false, "individual");
				// Sets a local id with getLocalId, as getAllEntries does, so these ids need at
				// least two slash-separated parts.
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();	stmt.close();
			// Collecting Organisations
			row = new FormRow("organization", "Organisations", "-1", true, true);
			row.setType("organization");
			row.setDescription(ModelDocumentation.documentationMap.get("organization"));
			rows.add(row);
			stmt = con.prepareStatement(GET_ORGANIZATIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "organization", false, "organization");
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting Platforms	
			row = new FormRow("platform", "Platforms", "-1", true, true);
			row.setType("platform");
			row.setDescription(ModelDocumentation.documentationMap.get("platform"));
			rows.add(row);
			stmt = con.prepareStatement(GET_PLATFORMS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "platform", false, "platform");
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting Projects	
			row = new FormRow("project", "Projects", "-1", true, true);
			row.setType("project");
			row.setDescription(ModelDocumentation.documentationMap.get("project"));
			rows.add(row);
			stmt = con.prepareStatement(GET_PROJECTS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "project", false, "project");
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting Instruments	
			row = new FormRow("instrument", "Instruments", "-1", true, true);
			row.setType("instrument");
			row.setDescription(ModelDocumentation.documentationMap.get("instrument"));
			rows.add(row);
			stmt = con.prepareStatement(GET_INSTRUMENTS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "instrument", false, "instrument");
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting operations data	
			row = new FormRow("operation", "Operations", "-1", true, true);
			row.setType("operation");
			row.setDescription(ModelDocumentation.documentationMap.get("operation"));
			rows.add(row);
			stmt = con.prepareStatement(GET_OPERATIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "operation", false, "operation");
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting computation data	
			row = new FormRow("computation", "Computations", "-1", true, true);
			row.setType("computation");
			row.setDescription(ModelDocumentation.documentationMap.get("computation"));
			rows.add(row);
			stmt = con.prepareStatement(GET_COMPUTATIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("process"), rs.getString("name"), "computation", false, "computation");
				row.setLocalId(getLocalId(rs.getString("process")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting acquisitions data	
			row = new FormRow("acquisition", "Acquisitions", "-1", true, true);
			row.setType("acquisition");
			row.setDescription(ModelDocumentation.documentationMap.get("acquisition"));
			rows.add(row);
			stmt = con.prepareStatement(GET_ACQUISITIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{
				String acquisitionID = rs.getString("process");
				String[] acquisitionIDParts = acquisitionID.split("/");
				// Same two-part name derivation as in getAllEntries. It needs at least three
				// slash-separated parts in the process id.
				String acquisitionName = acquisitionIDParts[acquisitionIDParts.length-3]+"/"+acquisitionIDParts[acquisitionIDParts.length-2];
				row = new FormRow(acquisitionID, acquisitionName, "acquisition", false, "acquisition");
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting composite processes data	
			row = new FormRow("compositeProcess", "Composite Processes", "-1", true, true);
			row.setType("compositeProcess");
			row.setDescription(ModelDocumentation.documentationMap.get("compositeProcess"));
			rows.add(row);
			stmt = con.prepareStatement(GET_COMPOSITE_PROCESSES);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				String compositeProcessID = rs.getString("process");
				String[] compositeProcessIDParts = compositeProcessID.split("/");
				String compositeProcessName = compositeProcessIDParts[compositeProcessIDParts.length-3]+"/"+compositeProcessIDParts[compositeProcessIDParts.length-2];
				row = new FormRow(compositeProcessID, compositeProcessName, "compositeProcess", false, "compositeProcess");
				rows.add(row);
			}
			rs.close();stmt.close();
			// Collecting observation collections data	
			row = new FormRow("observationCollection", "Observation Collections", "-1", true, true);
			row.setType("observationCollection");
			row.setDescription(ModelDocumentation.documentationMap.get("observationCollection"));
			rows.add(row);
			stmt = con.prepareStatement(GET_OBSERVATION_COLLECTIONS);
			rs 	 = stmt.executeQuery();
			while (rs.next()) 
			{ 
				row = new FormRow(rs.getString("id"), rs.getString("name"), "observationCollection", false, "observationCollection");
				row.setLocalId(getLocalId(rs.getString("id")));
				rows.add(row);
			}
			rs.close();stmt.close();
			// The connection is released only after the collection section; an error earlier
			// leaves the later categories out.
			DataSourceUtils.releaseConnection(con, datasource);
		}
		catch(SQLException e) 
		{
			logger.error("Error executing query", e);e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Handles the filter asset type query part.
	 */
	private String getAssetTypesQueryPart(String[] instrumentTypeIds, String[] computationTypeIds)
	{
		// Returns an empty string when both arrays are empty. Otherwise it returns one clause
		// ending in AND, which the callers trim as needed.
		String queryPart = "";
		if (instrumentTypeIds.length > 0 && computationTypeIds.length > 0)
		{
			String instrumentValuesToArray = "ARRAY[";
			for (String value : instrumentTypeIds) 
			{
				// Every id passes through escapeSqlValue and is written as an E'...' literal. A
				// null element becomes the text null inside the quotes through string
				// concatenation.
				instrumentValuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			instrumentValuesToArray = instrumentValuesToArray.substring(0, instrumentValuesToArray.length()-1);
			instrumentValuesToArray += "]";

			String computationValuesToArray = "ARRAY[";
			for (String value : computationTypeIds) 
			{
				computationValuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			computationValuesToArray = computationValuesToArray.substring(0, computationValuesToArray.length()-1);
			computationValuesToArray += "]";
			// Both lists are joined with OR. For example, {t1} and {c1} give " ( (
			// instrumenttypeids && ARRAY[E't1'] ) OR  ( computationtypeids && ARRAY[E'c1'] ) )
			// AND".
			queryPart = " ( ( instrumenttypeids && "+instrumentValuesToArray+" ) OR  ( computationtypeids && "+computationValuesToArray+" ) ) AND";
		}
		else if (instrumentTypeIds.length > 0 && computationTypeIds.length == 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : instrumentTypeIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Only instrumenttypeids is tested when no computation types are given.
			queryPart = " ( instrumenttypeids && "+valuesToArray+" ) AND";
		}
		else if (instrumentTypeIds.length == 0 && computationTypeIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : computationTypeIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Only computationtypeids is tested when no instrument types are given.
			queryPart = " ( computationtypeids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter platform query part.
	 */
	private String getPlatformsQueryPart(String[] platformIds)
	{
		String queryPart = "";
		if (platformIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : platformIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose platformids array shares at least one id with the given list.
			queryPart = " ( platformids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter project query part.
	 */
	private String getProjectsQueryPart(String[] projectIds)
	{
		String queryPart = "";
		if (projectIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : projectIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose projectids array overlaps the given project ids.
			queryPart = " ( projectids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter phenomenon query part.
	 */
	private String getPhenomenonsQueryPart(String[] phenomenonIds)
	{
		String queryPart = "";
		if (phenomenonIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : phenomenonIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose phenomenonids array overlaps the given ids.
			queryPart = " ( phenomenonids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter measurand query part.
	 */
	private String getMeasurandsQueryPart(String[] measurandIds)
	{
		String queryPart = "";
		if (measurandIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : measurandIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose measurandids array overlaps the given ids.
			queryPart = " ( measurandids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter qualifier query part.
	 */
	private String getQualifiersQueryPart(String[] qualifierIds)
	{
		String queryPart = "";
		if (qualifierIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : qualifierIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose qualifierids array overlaps the given ids.
			queryPart = " ( qualifierids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter region of space query part.
	 */
	private String getRegionsOfSpaceQueryPart(String[] featureOfInterestIds)
	{
		String queryPart = "";
		if (featureOfInterestIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : featureOfInterestIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Feature of interest ids are matched against the regionofspaceids column.
			queryPart = " ( regionofspaceids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter dimensionality query part.
	 */
	private String getDimensionalitiesQueryPart(String[] dimentionalityInstanceIds, String[] dimentionalityTimelineIds)
	{
		String queryPart = "";
		if (dimentionalityInstanceIds.length > 0 && dimentionalityTimelineIds.length > 0)
		{
			// Despite its name, instrumentValuesToArray holds the dimensionality instance ids
			// here, and computationValuesToArray holds the timeline ids.
			String instrumentValuesToArray = "ARRAY[";
			for (String value : dimentionalityInstanceIds) 
			{
				instrumentValuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			instrumentValuesToArray = instrumentValuesToArray.substring(0, instrumentValuesToArray.length()-1);
			instrumentValuesToArray += "]";

			String computationValuesToArray = "ARRAY[";
			for (String value : dimentionalityTimelineIds) 
			{
				computationValuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			computationValuesToArray = computationValuesToArray.substring(0, computationValuesToArray.length()-1);
			computationValuesToArray += "]";
			// When both kinds are given, a collection passes if either its instance ids or its
			// timeline ids overlap.
			queryPart = " ( ( dimensionalityinstanceids && "+instrumentValuesToArray+" ) OR  ( dimensionalitytimelineids && "+computationValuesToArray+" ) ) AND";
		}
		else if (dimentionalityInstanceIds.length > 0 && dimentionalityTimelineIds.length == 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : dimentionalityInstanceIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Only the instance column is tested when no timeline ids are given.
			queryPart = " ( dimensionalityinstanceids && "+valuesToArray+" ) AND";
		}
		else if (dimentionalityInstanceIds.length == 0 && dimentionalityTimelineIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : dimentionalityTimelineIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Only the timeline column is tested when no instance ids are given.
			queryPart = " ( dimensionalitytimelineids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter asset query part.
	 */
	private String getAssetsQueryPart(String[] instrumentIds, String[] computationIds)
	{
		String queryPart = "";
		if (instrumentIds.length > 0 && computationIds.length > 0)
		{
			String instrumentValuesToArray = "ARRAY[";
			for (String value : instrumentIds) 
			{
				instrumentValuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			instrumentValuesToArray = instrumentValuesToArray.substring(0, instrumentValuesToArray.length()-1);
			instrumentValuesToArray += "]";

			String computationValuesToArray = "ARRAY[";
			for (String value : computationIds) 
			{
				computationValuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			computationValuesToArray = computationValuesToArray.substring(0, computationValuesToArray.length()-1);
			computationValuesToArray += "]";
			// Instrument and computation ids are joined with OR, so one clause covers both kinds
			// of asset.
			queryPart = " ( ( instrumentids && "+instrumentValuesToArray+" ) OR  ( computationids && "+computationValuesToArray+" ) ) AND";
		}
		else if (instrumentIds.length > 0 && computationIds.length == 0) 
		{
			String valuesToArray = "ARRAY[";
			for (String value : instrumentIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// With only instrument ids, the clause tests instrumentids alone.
			queryPart = " ( instrumentids && "+valuesToArray+" ) AND";
		}
		else if (instrumentIds.length == 0 && computationIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : computationIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// With only computation ids, the clause tests computationids alone.
			queryPart = " ( computationids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter observed property query part.
	 */
	private String getObservedPropertiesQueryPart(String[] observedPropertyIds)
	{
		String queryPart = "";
		if (observedPropertyIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : observedPropertyIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose observedpropertyids array overlaps the given ids.
			queryPart = " ( observedpropertyids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter observation collection query part.
	 */
	private String getObservationCollectionsQueryPart(String[] observationCollectionIds)
	{
		String queryPart = "";
		if (observationCollectionIds.length > 0)
		{
			String valuesToArray = "ARRAY[";
			for (String value : observationCollectionIds) 
			{
				valuesToArray += "E'"+escapeSqlValue(value)+"',";
			}
			valuesToArray = valuesToArray.substring(0, valuesToArray.length()-1);
			valuesToArray += "]";
			// Keeps rows whose observationcollectionids array overlaps the given ids.
			queryPart = " ( observationcollectionids && "+valuesToArray+" ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Handles the filter time period query part.
	 */
	private String getTimePeriodsQueryPart(List<Tuple<Date, Date>> timePeriods)
	{
		// Dates are formatted in the JVM default time zone without milliseconds, and to_timestamp
		// parses them back with the matching pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String queryPart = "";
		if (!timePeriods.isEmpty()) 
		{
			queryPart += " (";
			for (int i=0;i<timePeriods.size();i++) 
			{
				if (i!=0) 
				{
					// Periods are joined with OR inside one pair of parentheses, so a row
					// overlapping any period passes. For example, two periods give " (
					// (..overlaps..) OR (..overlaps..) ) AND".
					queryPart += " OR";
				}
				queryPart += " (";
				queryPart +=  "(to_timestamp('"+sdf.format(timePeriods.get(i).getFirst())+"' , 'YYYY-MM-DD HH24:MI:SS') , to_timestamp('"
							+sdf.format(timePeriods.get(i).getSecond())+"' , 'YYYY-MM-DD HH24:MI:SS'))";
				// OVERLAPS compares the given start and end with the row's startdate and enddate,
				// so rows partly inside a period also match.
				queryPart +=  " overlaps (startdate, enddate)";
				queryPart += ")";
			}
			queryPart += " ) AND";
		}
		return queryPart;
	}
	
	/**
	 * Doubles backslashes and single quotes so the value can be placed inside an SQL escape string literal (E'...').
	 */
	private String escapeSqlValue(String value)
	{
		// Null passes through unchanged. For example, a'b\c becomes a''b\\c.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Returns the DataSource currently in use, which is null until setDataSource has run.
	 */
	public DataSource getDataSource() {
		return datasource;
	}

	/**
	 * Sets the DataSource used by every query method; it has to be called before any of them.
	 */
	public void setDataSource(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Returns the local part of each id 
	 */
	private String getLocalId(String id)
	{
		// Needs at least two slash-separated parts. For example, "x/y/z" gives "y", while an id
		// with no slash makes the index negative and throws ArrayIndexOutOfBoundsException.
		String[] idParts = id.split("/");
		return idParts[idParts.length - 2];
	}
}
