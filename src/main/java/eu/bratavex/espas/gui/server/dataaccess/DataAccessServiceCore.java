/*
 * Reads metadata records from a relational database through JDBC and turns them into the shared
 * model objects that the GUI shows. These cover parties, projects, platforms, instruments,
 * operations, processes (computations, acquisitions, composite processes), observation
 * collections, controlled vocabularies and entry counts. Each public method borrows a connection
 * from the injected DataSource through Spring's DataSourceUtils and runs one main prepared query.
 * Detail lookups then run further queries on the same connection, one per parent row, to fill
 * nested lists such as citations, online resources, related parties with their extents, and
 * process capabilities. The DataSource is the only shared state, so setDatasource has to run
 * before any query. An SQLException is logged and the method returns whatever it had built by
 * then, so callers get empty lists or blank objects rather than exceptions, and getStoreData
 * bundles many of the list methods into one object.
 */
package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Algorithm;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.CompositeObservedProperty;
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderPolicies;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.KeywordSet;
import eu.bratavex.espas.gui.shared.Location;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.ObservedProperty;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Source;
import eu.bratavex.espas.gui.shared.StoreData;
import eu.bratavex.espas.gui.shared.TimeExtent;
import eu.bratavex.espas.gui.shared.Tuple;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.VectorRepresentation;
import eu.bratavex.espas.gui.shared.Vocabulary;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * When the public methods are invoked through a Spring proxy, each call runs in a read-only
 * transaction. Inside such a transaction DataSourceUtils hands every statement the connection
 * bound to that transaction, and releaseConnection leaves it open until the transaction ends.
 * Calls from one method of this class to another, such as those made by getStoreData, go through
 * this rather than the proxy, so they join whatever transaction the outer call already has instead
 * of starting their own.
 */
@Transactional(readOnly=true)
public class DataAccessServiceCore {

	/**
	 * Class-wide log4j logger. Every catch block reports its SQLException here, and most also
	 * print the stack trace to standard error, before returning the partially built result.
	 */
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

	/**
	 * The only instance state. It is injected through setDatasource and read by every query method
	 * to obtain connections, so it must be set before the first call; it stays null until then.
	 */
	private DataSource datasource = null;
	
	/**
	 * Selects every column of the views.resource row whose id equals the single bound parameter.
	 * An unknown id yields an empty result, not an error.
	 */
	private static final String GET_PROCEDURE = "select * from views.resource where id=?";
	/**
	 * Inner-joins organization to party on the party reference, so only organizations whose party
	 * row exists are listed. Rows are ordered by the party's name rather than by any organization
	 * column.
	 */
	private static final String GET_ORGANIZATIONS = "select * from organization as o join party as p on o.party=p.id order by p.name;";
	
	/**
	 * One individual with its party name, position and identifier metadata. The identifier join is
	 * inner, so an individual without an identifier row is not found. Organization columns come
	 * through two left joins, so an individual with no organization still returns a row, with
	 * organizationid and organizationname null.
	 */
	private static final String GET_INDIVIDUAL = "select p.id as individualid, p.name as individualname, i.position as positionname, ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, orgparty.id as organizationid, orgparty.name as organizationname " +
			"from individual as i join party as p on i.party=p.id join identifier as ident on p.id=ident.espasid left join organization as o on i.organization=o.party left join party orgparty on o.party=orgparty.id where i.party = ? ;";
		
		
	/**
	 * One row per contact info that party_contactinfo links to the bound party. The contact's
	 * online resource, that resource's service function and its result data format are flattened
	 * into the same row. The data format is matched through the online resource's
	 * applicationprofile column, and each left join leaves its columns null when the link is
	 * absent.
	 */
	private static final String GET_PARTY_CONTACT_INFOS = "select ci.addressfirstline as addressfirstline, ci.addresssecondline as addresssecondline, ci.city as city, ci.administrativearea as administrativearea, " +
			"ci.postalcode as postalcode, ci.country as country, ci.email as email, ci.telephone as telephone, ci.fax as fax, ci.hoursofservice as hoursofservice, ci.contactinstructions as contactinstructions, " +
			"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
			"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
			"rdf.id as dataformatid, rdf.title as dataformatname " +
			"from contactinfo as ci left join party_contactinfo as pci on ci.id=pci.contactinfo " +
			"left join onlineresource as o on ci.onlineresource=o.id left join servicefunction as sf on o.function=sf.id " +
			"left join resultdataformat as rdf on o.applicationprofile=rdf.id where pci.party = ? ;";
	
	/**
	 * Every party row, ordered by name; readers take only id and name.
	 */
	private static final String GET_PARTIES = "select * from party order by name ;";
	
	/**
	 * Related-party roles ordered by title. The title column serves as the display name of each
	 * role vocabulary entry.
	 */
	private static final String GET_ROLES = "select * from relatedpartyrole order by title ;";
	
	/**
	 * Horizontal coordinate reference systems from the crs table, ordered by title.
	 */
	private static final String GET_SRS = "select * from crs order by title ;";
	/**
	 * Vertical reference systems, which are kept in their own verticalcrs table apart from crs.
	 */
	private static final String GET_VSRS = "select * from verticalcrs order by title ;";

	
	
	/**
	 * One organization's own description and short name, plus its party id and name and its
	 * identifier metadata. All three joins are inner, so an organization missing its party or
	 * identifier row returns no row at all.
	 */
	private static final String GET_ORGANIZATION = "select p.id as organizationid, p.name as organizationname, o.description as description, o.shortname as shortname, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate " +
			"from organization as o join party as p on o.party=p.id join identifier as ident on p.id=ident.espasid where o.party = ? ;";
	
	/**
	 * Responsible parties attached to one organization, each with the party it names and the title
	 * of its role. relatedpartyid is the responsibleparty row's id, which keys the follow-up
	 * extent query, while partyid is the party itself.
	 */
	private static final String GET_ORGANIZATION_RESPONSIBLEPARTIES = "select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename " +
			"from organization_responsibleparty as orp join responsibleparty as rp on orp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where orp.organization = ? ;";
	
	/**
	 * Extents of one responsible party: a description, a time span, and a geometry text with its
	 * CRS. Because timeextent, geovertextent and crs are all left-joined, a purely spatial or
	 * purely temporal extent still returns a row, with the other side's columns null.
	 */
	private static final String GET_EXTENTS = "select rpe.description as description, t.starttime as starttime, t.endtime as endtime, g.wktextgeometryextent as geometryextent, crs.id as srsid, crs.title as srsname from responsibleparty_extent as rpe " +
			"left join timeextent t on rpe.timeextent=t.id left join geovertextent g on rpe.geovertextent=g.id left join crs on g.srsname=crs.id " +
			"where rpe.responsibleparty = ? ;";
	
	
	/**
	 * Project and operation status vocabulary, ordered by title.
	 */
	private static final String GET_STATUSES = "select * from status order by title ;"; 
	

	
	/**
	 * Every project ordered by name. Listing readers fill only id and name from it.
	 */
	private static final String GET_PROJECTS = "select * from project order by name ;"; 
	/**
	 * One project with status, parent project and licence resolved through left joins, so a
	 * project lacking any of them still returns a row with those columns null. The project table
	 * is joined to itself under the alias pp to read the parent's id and name. The identifier join
	 * is inner and so is required.
	 */
	private static final String GET_PROJECT = "select p.id as projectid, p.abstract as abstract, p.description as description, p.name as projectname, p.shortname as shortname, p.url as url, s.id as statusid, s.title as statusname, " +
			"pp.id as parentprojectid, pp.name as parentprojectname, " +
			"l.id as licenceid, l.title as licencename,  " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate from project as p " +
			"join identifier as ident on p.id=ident.espasid " +
			"left join status as s on p.status=s.id left join project as pp on p.parent=pp.id " +
			"left join licence as l on p.licence=l.id " +
			"where p.id = ? ;";
	/**
	 * Citations documenting one project. The link table's documentation column points at the
	 * citation's id.
	 */
	private static final String GET_PROJECT_CITATIONS = "select * from project_citation as pc join citation as c on pc.documentation=c.id where pc.project = ? ;";
	/**
	 * Online resources of one citation, with service function and data format reduced to id and
	 * title. Only the link to onlineresource is inner, so a resource missing a function or format
	 * is still returned with those columns null.
	 */
	private static final String GET_CITATION_ONLINERESOURCES = "select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor " +
			"join onlineresource as o on cor.onlineresource=o.id " +
			"left join servicefunction as sf on o.function=sf.id " +
			"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
			"where cor.citation = ? ;";
	/**
	 * Responsible parties of one project, in the same column shape as the organization variant.
	 * Each row is later expanded with its extents.
	 */
	private static final String GET_PROJECT_RESPONSIBLEPARTIES = "select prp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from project_responsibleparty as prp " +
			"join responsibleparty as rp on prp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.project = ? ;";
	/**
	 * Groups one project's keywords by (type, thesaurus) and gathers each group's keyword texts
	 * into a single array with PostgreSQL's array_agg. For example, two keywords of type
	 * place_region and one of type theme under the same thesaurus give two rows, the first holding
	 * a two-element array.
	 */
	private static final String GET_PROJECT_KEYWORDS = "select array_agg(k.keyword) as keywords, k.type as type, k.thesaurus as thesaurus from project_keyword as pk " +
			"join keyword as k on pk.keyword=k.id where pk.project = ? group by type, thesaurus ;";
	
	/**
	 * All platform types. The query has no order by, so rows arrive in whatever order the database
	 * returns them.
	 */
	private static final String GET_PLATFORMTYPES = "select * from platformtype ;"; 
	/**
	 * One platform with its type and optional location. The platformtype join is inner, so a
	 * platform without a type is not found; the location left join leaves the location columns
	 * null when there is none.
	 */
	private static final String GET_PLATFORM = "select p.id as platformid, p.name as platformname, p.shortname as platformshortname, p.description as platformdescription, p.url as platformurl, " +
			"pt.id as platformtypeid, pt.title as platformtypename, " +
			"l.id as locationid, l.originalgml as locationgml, l.code as locationname, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate from platform as p " +
			"join identifier as ident on p.id=ident.espasid " +
			"join platformtype as pt on p.type=pt.id " +
			"left join location as l on p.location=l.id " +
			"where p.id = ? ;";
	/**
	 * Citations documenting one platform, joined through platform_citation.documentation.
	 */
	private static final String GET_PLATFORM_CITATIONS = "select * from platform_citation as pc join citation as c on pc.documentation=c.id where pc.platform = ? ;";
	/**
	 * The platform link table names its column responsibleparty rather than relatedparty. It is
	 * still aliased to relatedpartyid so that the reading code matches the other entity kinds.
	 */
	private static final String GET_PLATFORM_RESPONSIBLEPARTIES = "select prp.responsibleparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from platform_responsibleparty as prp " +
			"join responsibleparty as rp on prp.responsibleparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.platform = ? ;";

	
	
	/**
	 * Instrument type vocabulary, ordered by title.
	 */
	private static final String GET_INSTRUMENTTYPES = "select * from instrumenttype order by title ;";
	/**
	 * Every instrument ordered by name; readers take id and name.
	 */
	private static final String GET_INSTRUMENTS = "select * from instrument order by name ;";
	/**
	 * One instrument with identifier and type. Both joins are inner, so the instrument needs both
	 * rows to be found.
	 */
	private static final String GET_INSTRUMENT = "select i.id as instrumentid, i.name as instrumentname, i.version as instrumentversion, i.description as instrumentdescription, " +
			"i.url as instrumenturl, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"it.id as instrumenttypeid, it.title as instrumenttypename " +
			"from instrument as i join identifier as ident on i.id=ident.espasid join instrumenttype as it on i.type=it.id where i.id = ? ;";
	/**
	 * Citations documenting one instrument.
	 */
	private static final String GET_INSTRUMENT_CITATIONS = "select * from instrument_citation as ic join citation as c on ic.documentation=c.id where ic.instrument = ? ;";
	/**
	 * Responsible parties of one instrument, keyed by the link table's responsibleparty column.
	 */
	private static final String GET_INSTRUMENT_RESPONSIBLEPARTIES = "select irp.responsibleparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from instrument_responsibleparty as irp " +
			"join responsibleparty as rp on irp.responsibleparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where irp.instrument = ? ;";
	/**
	 * Operational modes of one instrument. Every column of the link table and the mode table is
	 * selected, and readers take id, name and description by label.
	 */
	private static final String GET_INSTRUMENT_OPERATIONALMODES = "select * from instrument_instrumentoperationalmode as iiom " +
			"join instrumentoperationalmode as iom on iiom.operationmode=iom.id where iiom.instrument = ? ;";
	
	/**
	 * Every platform ordered by name; listing readers take id and name.
	 */
	private static final String GET_PLATFORMS = "select * from platform order by name ;"; 
	/**
	 * Every operation ordered by name.
	 */
	private static final String GET_OPERATIONS = "select * from operation order by name ;";
	/**
	 * One operation with its identifier (inner join, so required), plus status and location
	 * through left joins that leave their columns null when unset.
	 */
	private static final String GET_OPERATION = "select o.id as operationid, o.name as operationname, o.description as operationdescription, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"s.id as statusid, s.title as statusname, " +
			"l.id as locationid, l.originalgml as locationgml, l.code as locationname " +
			"from operation as o join identifier as ident on o.id=ident.espasid " +
			"left join status as s on o.status=s.id " +
			"left join location as l on o.location=l.id " +
			"where o.id = ? ;";
	/**
	 * Citations documenting one operation.
	 */
	private static final String GET_OPERATION_CITATIONS = "select * from operation_citation as oc join citation as c on oc.documentation=c.id where oc.operation = ? ;";
	/**
	 * Responsible parties of one operation, keyed by operation_responsibleparty.relatedparty.
	 */
	private static final String GET_OPERATION_RESPONSIBLEPARTIES = "select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from operation_responsibleparty as orp " +
			"join responsibleparty as rp on orp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
            "join relatedpartyrole as rpr on rp.partyfunction=rpr.id where orp.operation = ? ;";
	/**
	 * Platforms involved in one operation, reduced to id and name.
	 */
	private static final String GET_OPERATION_PLATFORMS = "select p.id as platformid, p.name as platformname from operation_platform as op " +
			"join platform as p on op.platform=p.id where op.operation = ? ;";

	/**
	 * Computation type vocabulary, ordered by title.
	 */
	private static final String GET_COMPUTATIONTYPES = "select * from computationtype order by title ;";
	/**
	 * Observed property vocabulary, ordered by title.
	 */
	private static final String GET_OBSERVED_PROPERTIES = "select * from observedproperty order by title ;";
	/**
	 * Dimensionality-instance vocabulary, ordered by title.
	 */
	private static final String GET_DIMENSIONALITY_INSTANCES = "select * from dimensionality_instance order by title ;";
	/**
	 * Dimensionality-timeline vocabulary, ordered by title.
	 */
	private static final String GET_DIMENSIONALITY_TIMELINES = "select * from dimensionality_timeline order by title ;";
	/**
	 * Unit vocabulary, ordered by title.
	 */
	private static final String GET_UNITS = "select * from unit order by title ;";
	/**
	 * One computation's process fields, identifier, type and licence, plus its single output with
	 * that output's source description and citation, all in one row. The output chain inputoutput,
	 * source, citation is left-joined, so a computation without an output yields nulls there. The
	 * type join is inner and therefore required.
	 */
	private static final String GET_COMPUTATION = "select p.id as computationid, p.description as computationdescription, " +
			"c.name as computationname, c.version as computationversion, c.computationkind as computationkind, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"ct.id as computationtypeid, ct.title as computationtypename, " +
			"io.id outputid, io.name as outputname, s.description as outputdescription, " +
			"cit.id as outputcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, " +
			"cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, " +
			"cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle, " +
			"l.id as licenceid, l.title as licencename from computation as c join process p on c.process=p.id join identifier as ident on p.id=ident.espasid " +
			"join computationtype as ct on c.type=ct.id " +
			"left join inputoutput as io on c.output=io.id left join source as s on io.description=s.id left join citation as cit on s.citation=cit.id " +
			"left join licence as l on p.licence=l.id " +
			"where c.process = ? ;";
	/**
	 * Citations linked to any process. Computations, acquisitions and composite processes share
	 * their process row's id, so one query serves all three.
	 */
	private static final String GET_PROCESS_CITATIONS = "select * from process_citation as pc join citation as c on pc.documentation=c.id where pc.process = ? ;";
	/**
	 * Responsible parties of any process, keyed by process id in the same way as the citations
	 * above.
	 */
	private static final String GET_PROCESS_RESPONSIBLEPARTIES = "select prp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from process_responsibleparty as prp " +
			"join responsibleparty as rp on prp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.process = ? ;";
	/**
	 * One row per capability of a process. The observed property is required through an inner
	 * join. Dimensionality instance and timeline, unit, vector and compressed representation, and
	 * the vector representation's CRS are left-joined, so absent facets come back as null columns.
	 * The CRS join goes through vr, so it is null whenever there is no vector representation.
	 */
	private static final String GET_PROCESS_CAPABILITIES = "select pc.id as capabilityid, pc.name as capabilityname, op.id as observedpropertyid, op.title as observedpropertyname, " +
			"di.id as dimensionalityinstanceid, di.title as dimensionalityinstancename, dt.id as dimensionalitytimelineid, dt.title as dimensionalitytimelinename, " +
			"u.id as unitid, u.title as unitname, pc.validmin as validmin, pc.validmax as validmax, pc.fillvalue as fillvalue, pc.extractedparameter as extractedparameter, " +
			"vr.id as vectorrepresentationid, cr.id as compressedrepresentationid, cr.title as compressedrepresentationname, crs.id as crsid, crs.title as crsname from process_processcapability as ppc join processcapability as pc on ppc.capability=pc.id " +
			"join observedproperty as op on pc.observedproperty=op.id " +
			"left join dimensionality_instance as di on pc.dimensionalityinstance=di.id " +
			"left join dimensionality_timeline as dt on pc.dimensionalitytimeline=dt.id " +
			"left join unit as u on pc.units=u.id " +
			"left join vectorrepresentation as vr on pc.vectorrepresentation=vr.id " +
			"left join compressedrepresentation as cr on pc.compressedrepresentation=cr.id " +
			"left join crs as crs on vr.crs=crs.id " +
			"where ppc.process = ? ;";
	
	/**
	 * Qualifiers attached to one process capability, as id and title.
	 */
	private static final String GET_PROCESSCAPABILITY_QUALIFIERS = "select q.id as qualifierid, q.title as qualifiername from processcapability_qualifier as pcq " +
			"join qualifier as q on pcq.qualifier=q.id where pcq.processcapability = ? ;"; 
	/**
	 * Components listed for one vector representation.
	 */
	private static final String GET_VECTORREPRESENTATION_COMPONENTS = "select c.id as componentid, c.title as componentname from vectorrepresentation_component as vrc " +
			"join component as c on vrc.component=c.id " +
			"where vrc.vectorrepresentation = ? ;"; 
	/**
	 * Projections listed for one vector representation.
	 */
	private static final String GET_VECTORREPRESENTATION_PROJECTIONS = "select p.id as projectionid, p.title as projectionname from vectorrepresentation_projection as vrp " +
			"join projection as p on vrp.projection=p.id " +
			"where vrp.vectorrepresentation = ? ;"; 
	
	
	/**
	 * Inputs of one computation: each inputoutput row linked through computation_inputoutput, with
	 * its source description and citation flattened into the row. The source and citation joins
	 * are left, so an input without them still appears.
	 */
	private static final String GET_COMPUTATION_INPUTS = "select io.id as inputid, io.name as inputname, s.description as inputdescription, " +
			"cit.id as inputcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, " +
			"cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, " +
			"cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle " +
			"from computation_inputoutput as cio " +
			"join inputoutput as io on cio.input=io.id " +
			"left join source as s on io.description=s.id left join citation as cit on s.citation=cit.id " +
			"where cio.computation = ? ;";
	/**
	 * Algorithms of one computation, each with an optional citation through a left join.
	 */
	private static final String GET_COMPUTATION_ALGORITHMS = "select a.id as algorithmid, a.description as algorithmdescription, " +
			"cit.id as algorithmcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, " +
			"cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, " +
			"cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle " +
			"from computation_algorithm as ca join algorithm as a on ca.algorithm=a.id " +
			"left join citation as cit on a.citation=cit.id where ca.computation = ? ;";
	/**
	 * Software used by a computation is stored as plain citation rows linked through
	 * computation_software.
	 */
	private static final String GET_COMPUTATION_SOFTWARES = "select * from computation_software as cs join citation as cit on cs.software=cit.id where cs.computation = ? ;"; 
	
	
	/**
	 * Every observation collection ordered by name.
	 */
	private static final String GET_OBSERVATION_COLLECTIONS = "select * from observationcollection order by name ;";
	/**
	 * One observation collection with its query text, identifier and optional licence.
	 */
	private static final String GET_OBSERVATION_COLLECTION = "select oc.id as id, oc.name as name, oc.description as description, oc.query as query, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"l.id as licenceid, l.title as licencename from observationcollection as oc join identifier as ident on oc.id=ident.espasid " +
			"left join licence as l on oc.licence=l.id where oc.id = ? ;";
	/**
	 * Responsible parties of one observation collection.
	 */
	private static final String GET_OBSERVATION_COLLECTION_RESPONSIBLEPARTIES = "select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from observationcollection_responsibleparty as orp " +
			"join responsibleparty as rp on orp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where orp.observationcollection = ? ;";
	/**
	 * Every computation ordered by name. A computation's id is its process column, since the table
	 * has no separate id.
	 */
	private static final String GET_COMPUTATIONS = "select * from computation order by name ;";
	/**
	 * Every acquisition ordered by process id, which is also its identity.
	 */
	private static final String GET_ACQUISITIONS = "select * from acquisition order by process ;";
	/**
	 * One composite process's description, identifier and optional licence, taken from its process
	 * row.
	 */
	private static final String GET_COMPOSITE_PROCESS = "select p.id as id, p.description as description, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"l.id as licenceid, l.title as licencename from compositeprocess as cp join process as p on cp.process=p.id join identifier as ident on p.id=ident.espasid " +
			"left join licence as l on p.licence=l.id where cp.process = ? ;";
	/**
	 * Computations grouped under one composite process, as process id and name.
	 */
	private static final String GET_COMPOSITE_PROCESS_COMPUTATIONS = "select c.process as id, c.name as name from compositeprocess_computation as cpc " +
			"join computation as c on cpc.computation=c.process where cpc.compositeprocess = ? ;";
	/**
	 * Acquisitions grouped under one composite process, as process id only.
	 */
	private static final String GET_COMPOSITE_PROCESS_ACQUISITIONS = "select a.process as id from compositeprocess_acquisition as cpa " +
			"join acquisition as a on cpa.acquisition=a.process where cpa.compositeprocess = ? ;";
	/**
	 * One acquisition's process fields, identifier, licence and single output with its source and
	 * citation. This has the same shape as the computation query, without type, name or version.
	 */
	private static final String GET_ACQUISITION = "select p.id as id, p.description as description, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"io.id outputid, io.name as outputname, s.description as outputdescription, " +
			"cit.id as outputcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, " +
			"cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, " +
			"cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle, " +
			"l.id as licenceid, l.title as licencename from acquisition as a join process as p on a.process=p.id join identifier as ident on p.id=ident.espasid " +
			"left join inputoutput as io on a.output=io.id left join source as s on io.description=s.id left join citation as cit on s.citation=cit.id " +
			"left join licence as l on p.licence=l.id where a.process = ? ;";
	
	/**
	 * Instruments linked to one acquisition; readers take id and name by label.
	 */
	private static final String GET_ACQUISITION_INSTRUMENTS = "select * from acquisition_instrument as ai join instrument as i on ai.instrument=i.id where ai.acquisition = ? ;";
	/**
	 * Platforms linked to one acquisition.
	 */
	private static final String GET_ACQUISITION_PLATFORMS = "select * from acquisition_platform as ap join platform as p on ap.platform=p.id where ap.acquisition = ? ;";
	/**
	 * Operations linked to one acquisition. The where clause names acquisition without a table
	 * alias.
	 */
	private static final String GET_ACQUISITION_OPERATIONS = "select * from acquisition_operation as ao " +
			"join operation as o on ao.operation=o.id where acquisition = ? ;";
	/**
	 * Platform and instrument pairs recorded for one acquisition, one row per pair.
	 */
	private static final String GET_ACQUISITION_PLATFORMS_INSTRUMENTS = "select p.id as platformid, p.name as platformname, i.id as instrumentid, i.name as instrumentname " +
			"from acquisition_platform_instrument as api join platform as p on api.platform=p.id " +
			"join instrument as i on api.instrument=i.id where api.acquisition = ? ;";
	/**
	 * Instrument and operational-mode pairs recorded for one acquisition, with the mode's
	 * description.
	 */
	private static final String GET_ACQUISITION_INSTRUMENT_OPERATIONMODE = "select i.id as instrumentid, i.name as instrumentname, om.id as modeid, om.name as modename, om.description as modedescription from acquisition_instrument_instrumentoperationmode as aio " +
 			"join instrument as i on aio.instrument=i.id " +
 			"join instrumentoperationalmode as om on aio.mode=om.id where aio.acquisition = ? ;";

	/**
	 * Namespaces of the data providers that list the bound user as provider admin, sorted by full
	 * namespace.
	 */
	private static final String GET_DATAPROVIDER_NAMESPACES = "select namespace from dataprovider as dp join dataprovider_espasuser as dpe on dpe.dataprovider=dp.namespace where dpe.provideradmin = ? order by namespace;";
	/**
	 * Every data provider namespace, sorted.
	 */
	private static final String GET_NAMESPACES = "select namespace from dataprovider order by namespace;";
	/**
	 * Every process ordered by id. Process rows are the shared base that computations,
	 * acquisitions and composite processes join on.
	 */
	private static final String GET_PROCEDURES = "select * from process order by id ;";
	/**
	 * Features of interest are read from the regionofspace table, ordered by title.
	 */
	private static final String GET_FEATURE_OF_INTERESTS = "select * from regionofspace order by title ;";
	/**
	 * Result accumulation vocabulary, ordered by title.
	 */
	private static final String GET_RESULT_ACCUMULATION = "select * from resultaccumulation order by title ;";
	/**
	 * Related observation role vocabulary, ordered by title.
	 */
	private static final String GET_RELATED_OBSERVATION_ROLES = "select * from relatedobservationrole order by title ;";
	/**
	 * Service function vocabulary, ordered by title.
	 */
	private static final String GET_SERVICE_FUNCTIONS = "select * from servicefunction order by title ;";
	/**
	 * Result data format vocabulary, ordered by title.
	 */
	private static final String GET_RESULT_DATA_FORMATS = "select * from resultdataformat order by title ;";
	/**
	 * Every process capability ordered by id; readers take id and name.
	 */
	private static final String GET_USED_PROCESS_CAPABILITIES = "select * from processcapability order by id ;"; 
	/**
	 * Users holding the dataprovider role. espasuser is joined to espasuser_role on email, and the
	 * role table's column is double-quoted as "user" because user is a reserved word in SQL.
	 */
	private static final String GET_DATAPROVIDER_USERS = "select * from espasuser eu join espasuser_role eur on eu.email=eur.\"user\" where eur.role='dataprovider' order by eu.name ;";
	/**
	 * Licence vocabulary, ordered by title.
	 */
	private static final String GET_LICENCES = "select * from licence order by title ;";
	/**
	 * Component vocabulary, ordered by title.
	 */
	private static final String GET_COMPONENTS = "select * from component order by title ;";
	/**
	 * Projection vocabulary, ordered by title.
	 */
	private static final String GET_PROJECTIONS = "select * from projection order by title ;";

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
    	
    	// Collects only the last path segment of each namespace the given admin manages. Rows
    	// arrive sorted by full namespace, and the list keeps that order. The list stays empty
    	// when the admin manages none or when the query fails before the first row.
    	List<String> namespaces = new ArrayList<String>();
    	
    	try {
			 // Inside a Spring transaction this returns the transaction's connection; otherwise a
			 // fresh one is taken from the DataSource and released at the end.
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select namespace from dataprovider as dp join dataprovider_espasuser as dpe on dpe.dataprovider=dp.namespace where dpe.provideradmin = ? order by namespace;");
    		 // The admin id is matched against dataprovider_espasuser.provideradmin, and only the
    		 // namespace column is read back.
    		 stmt.setString(1, adminId);
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while (rs.next()) {
				
				String fullNamespace = rs.getString("namespace");
				
				// Splitting on '/' and taking the last element turns 'org/space/prov' into 'prov'.
				// A namespace without a slash is kept whole. One ending in a slash, such as
				// 'org/prov/', also gives 'prov', because split drops trailing empty strings.
				String[] namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length-1]);				
			}
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 // Reached only after every step succeeded. Hands the connection back to Spring, which
			 // closes it unless a transaction owns it.
			 DataSourceUtils.releaseConnection(con, datasource);
			 
		 } catch (SQLException e) {
			 logger.error("Error executing query getting procedure", e);
		 }
		    	
		 // An empty list is a normal answer here; it cannot tell the caller whether the admin has
		 // no providers or the query failed.
		 return namespaces;
    }
    
    public List<String> getAllNamespaces() {
    	// Same last-segment reduction as getDataProviderNamespaces, but over every data provider
    	// with no user filter. Short names from different full namespaces are all kept, even when
    	// equal.
    	List<String> namespaces = new ArrayList<>();
    	
    	try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select namespace from dataprovider order by namespace;");
    		 			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while (rs.next()) {
				
				String fullNamespace = rs.getString("namespace");
				
				// Sorting happens on the full namespace, so the short names need not come out
				// alphabetical. For example, 'a/zeta' then 'b/alpha' gives ['zeta', 'alpha'].
				String[] namespaceParts = fullNamespace.split("/");
				namespaces.add(namespaceParts[namespaceParts.length-1]);				
			}
			 
			 rs.close();
    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);
			 
		 } catch (SQLException e) {
			 logger.error("Error executing query getting procedure", e);
		 }
		    	
		 // The result may be partial if an SQLException interrupted the loop, since rows read
		 // before the failure stay in the list.
		 return namespaces;
    }	
	   
    public eu.bratavex.espas.gui.shared.Process getProcedure (String procedureId) {
    	
    	// Fully qualified because an unqualified Process would resolve to java.lang.Process, which
    	// is imported into every Java file.
    	eu.bratavex.espas.gui.shared.Process procedure = new eu.bratavex.espas.gui.shared.Process ();
    	    	 
		 try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select * from views.resource where id=?");
    		 stmt.setString(1, procedureId);
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 // Only the first matching row is read. An unknown id is logged as a warning and
			 // returns a Process whose id and description were never set.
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
		
		// The same new Process object is returned on success, on a missing row and on an
		// SQLException, so callers must check its id to tell the cases apart.
		return procedure;
    }
    
    public List<Organization> getOrganizations () {    	
    	// Builds the organization list from the organization–party join, ordered by party name,
    	// filling only id and name on each entry.
    	List<Organization> organizationsList = new ArrayList<Organization>();
    	
		 try {
			 // create a database connection;
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select * from organization as o join party as p on o.party=p.id order by p.name;");			 
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while(rs.next()) {					
				Organization organization = new Organization();
				// Columns are read by label from a select * over two tables. When both tables
				// carry the same label, JDBC returns the first matching column.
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

    public Individual getIndividual (String individualId) {    	
        	// Loads one individual in two steps: the core row (identifier, name, position,
        	// organization) and then, only if that row exists, every linked contact info. An
        	// unknown id returns an Individual with nothing set, not even its id.
        	Individual individual = new Individual();    	    	
    	 
		 try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select p.id as individualid, p.name as individualname, i.position as positionname, ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, orgparty.id as organizationid, orgparty.name as organizationname from individual as i join party as p on i.party=p.id join identifier as ident on p.id=ident.espasid left join organization as o on i.organization=o.party left join party orgparty on o.party=orgparty.id where i.party = ? ;");			 
        	stmt.setString(1, individualId);
			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 if(rs.next()) {				
				// The id comes from the argument, which equals i.party because of the where
				// clause.
				individual.setId(individualId);
				
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				// getDate returns a java.sql.Date, or null when the column is SQL NULL.
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				
				individual.setIdentifier(identifier);

				individual.setName(rs.getString("individualname"));
				individual.setPositionName(rs.getString("positionname"));

				// The Organization is attached even when the individual has none; the left joins
				// then leave its id and name null.
				Organization organization = new Organization();
				organization.setId(rs.getString("organizationid"));
				organization.setName(rs.getString("organizationname"));
				individual.setOrganization(organization);	
					
				// The core result set and statement are closed before the variables are reused for
				// the contact query, so only one statement is open at this level.
				rs.close();
				
				stmt.close();				
			
				// Built as a new list so that an individual with no contact rows ends up with an
				// empty list rather than null.
				List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
				
				stmt = con.prepareStatement("select ci.addressfirstline as addressfirstline, ci.addresssecondline as addresssecondline, ci.city as city, ci.administrativearea as administrativearea, ci.postalcode as postalcode, ci.country as country, ci.email as email, ci.telephone as telephone, ci.fax as fax, ci.hoursofservice as hoursofservice, ci.contactinstructions as contactinstructions, o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from contactinfo as ci left join party_contactinfo as pci on ci.id=pci.contactinfo left join onlineresource as o on ci.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where pci.party = ? ;");				
				// The contact query is keyed by the same party id, because an individual is a
				// party.
				stmt.setString(1, individualId);			
				
				rs = stmt.executeQuery();
					
				while(rs.next()) {					
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setAddressFirstLine(rs.getString("addressfirstline"));
					contactInfo.setCity(rs.getString("city"));
					contactInfo.setAdministrativeArea(rs.getString("administrativearea"));
					contactInfo.setPostalCode(rs.getString("postalcode"));	
					
					String countryName = rs.getString("country");
					// wasNull reports on the last column read, so it must follow the country
					// getString directly. A non-null country becomes a Vocabulary whose id and
					// name are both the stored text; for example 'Norway' gives id 'Norway' and
					// name 'Norway'.
					if (!rs.wasNull()) {
						Vocabulary country = new Vocabulary();
						country.setId(countryName);
						country.setName(countryName);
						contactInfo.setCountry(country);						
					}

					contactInfo.setEmail(rs.getString("email"));
					contactInfo.setTelephone(rs.getString("telephone"));
					contactInfo.setFax(rs.getString("fax"));					

					// The OnlineResource is always created and attached, even when the left join
					// found none, in which case all of its fields are null.
					OnlineResource onlineResource = new OnlineResource();
					onlineResource.setId(rs.getString("onlineresourceid"));
					onlineResource.setLinkage(rs.getString("linkage"));
					onlineResource.setName(rs.getString("name"));
					onlineResource.setDescription(rs.getString("description"));
					
					String dataFormatId = rs.getString("dataformatid");
					// The data format is attached only when its id column is not SQL NULL. Its
					// name is read after the check, so the wasNull call still refers to the id.
					if (!rs.wasNull()) {
						Vocabulary dataFormat = new Vocabulary ();
						dataFormat.setId(dataFormatId);
						dataFormat.setName(rs.getString("dataformatname"));
						
						onlineResource.setDataFormat(dataFormat);
					}	
					
					String serviceFunctionId = rs.getString("servicefunctionid");
					// Same null check for the service function. A resource can therefore carry a
					// format without a function, or the other way round.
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
					
				// Assigned only on the found path; a missing individual keeps whatever default
				// contact list its class has.
				individual.setContactInfos(contactInfos);					

			 }
        		 
			 // On the found path these close the contact-info query; when the individual was not
			 // found they close the still-open core query.
			 rs.close();
	    		   		 
			 stmt.close();
			 
			 DataSourceUtils.releaseConnection(con, datasource);			 			
				
		 } catch (SQLException e) {
			logger.error("Error executing query getting individual", e);
			e.printStackTrace();
		 }			
	 
		 return individual;	   }
	    
	public List<Party> getParties () {    	
	    	// Lists every party ordered by name, with only id and name filled. Both individuals
	    	// and organizations appear, since each is a party.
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

	public List<Vocabulary> getRoles () {    	
		// Lists related-party roles as vocabulary entries, taking the title column as the display
		// name.
		List<Vocabulary> roles = new ArrayList<Vocabulary>();
			    	
		try {
			 Connection con = DataSourceUtils.getConnection(datasource);
    		   		 
    		 PreparedStatement stmt = con.prepareStatement("select * from relatedpartyrole order by title ;");
			 			 			 			 
			 ResultSet rs = stmt.executeQuery();
			 		 
			 while(rs.next()) {					
				Vocabulary role = new Vocabulary();
				role.setId(rs.getString("id"));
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

	public Organization getOrganization(String organizationId) {

		Organization organization = new Organization();
		
		try {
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
			if (rs.next()) {
				organization.setId(rs.getString("organizationid"));
				organization.setName(rs.getString("organizationname"));
				// The shortname and description columns come from the organization table itself;
				// id and name come from its party row.
				organization.setShortname(rs.getString("shortname"));
				organization.setDescription(rs.getString("description"));

				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				organization.setIdentifier(identifier);
		
				// Closed here so that the contact query can reuse the same statement variables.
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
				// Each row is one contact info. The optional country, data format and service
				// function become Vocabulary objects only when their columns are not NULL.
				while (rs.next()) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setAddressFirstLine(rs.getString("addressfirstline"));
					contactInfo.setCity(rs.getString("city"));
					contactInfo.setAdministrativeArea(rs.getString("administrativearea"));
					contactInfo.setPostalCode(rs.getString("postalcode"));
					String countryName = rs.getString("country");
					// wasNull must be checked immediately after reading country and before any
					// other column is read.
					if (!rs.wasNull()) {
						Vocabulary country = new Vocabulary();
						country.setId(countryName);
						country.setName(countryName);
						contactInfo.setCountry(country);		
					} 
					contactInfo.setEmail(rs.getString("email"));
					contactInfo.setTelephone(rs.getString("telephone"));
					contactInfo.setFax(rs.getString("fax"));
					
					OnlineResource onlineResource = new OnlineResource();
					onlineResource.setId(rs.getString("onlineresourceid"));
					onlineResource.setLinkage(rs.getString("linkage"));
					onlineResource.setName(rs.getString("name"));
					onlineResource.setDescription(rs.getString("description"));
					
					String dataFormatId = rs.getString("dataformatid");
					// The data format check must come right after its getString, before
					// dataformatname is read.
					if (!rs.wasNull()) {
						Vocabulary dataFormat = new Vocabulary();
						dataFormat.setId(dataFormatId);
						dataFormat.setName(rs.getString("dataformatname"));
						onlineResource.setDataFormat(dataFormat);
					}
					
					String serviceFunctionId = rs.getString("servicefunctionid");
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

				// Responsible parties are read while their statement stays open, and each one
				// prepares a second statement for its extents on the same connection, so N parties
				// cost N+1 queries.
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
					// The Party object holds the named party; the Vocabulary holds the role, read
					// from relatedpartyrole's id and title.
					party.setId(rs.getString("partyid"));
					party.setName(rs.getString("partyname"));
					role.setId(rs.getString("roleid"));
					role.setName(rs.getString("rolename"));
					relatedParty.setParty(party);
					relatedParty.setRole(role);

					List<Extent> extents = new ArrayList<Extent>();
					// This is a nested statement with its own result set, so the outer rs is not
					// disturbed while extents are read.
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
					// relatedpartyid is the responsibleparty row id, not the party id, so extents
					// belong to the party-in-role link rather than to the party.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
											
						TimeExtent timeExtent = new TimeExtent();
						// Either date can be null when the extent has no time part, since
						// timeextent is left-joined.
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// An extent counts as an interval unless both ends are present and equal.
						// Start 2010-03-01 with end 2010-03-01 gives a time instant that holds
						// only the start. Start 2010-03-01 with end null gives an interval whose
						// end is null.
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
						// Only the WKT geometry text is stored in the GeovertExtent, through
						// setGmd.
						geovertExtent.setGmd(resultSet.getString("geometryextent"));
						extent.setGeovertExtent(geovertExtent);
						
						extents.add(extent);
					}
					// Nested resources are closed per party so that statements do not pile up
					// across iterations.
					resultSet.close();
					statement.close();
					relatedParty.setExtents(extents);
					
					relatedParties.add(relatedParty);
				}
				// Assigned only when the organization exists.
				organization.setRelatedParties(relatedParties);
	
			}
			// On the found path these close the related-party query, which is still open;
			// otherwise they close the core query.
			rs.close();
			stmt.close();	

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query", e);
			e.printStackTrace();
		}
		
		return organization;
				
	}
	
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

			if (rs.next()) {
				project.setId(rs.getString("projectid"));
				project.setName(rs.getString("projectname"));
				project.setShortName(rs.getString("shortname"));
				// The abstract column is read by its own label; the query aliases it unchanged.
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
				
				// Status, parent project and licence are always attached. When their left joins
				// find nothing, the objects carry null id and name rather than being absent.
				Vocabulary status = new Vocabulary();
				status.setId(rs.getString("statusid"));
				status.setName(rs.getString("statusname"));
				project.setStatus(status);
				
				// A top-level project therefore has a parent Project object whose id is null.
				Project parentProject = new Project();
				parentProject.setId(rs.getString("parentprojectid"));
				parentProject.setName(rs.getString("parentprojectname"));
				project.setParentProject(parentProject);

				Vocabulary licence = new Vocabulary();
				licence.setId(rs.getString("licenceid"));
				licence.setName(rs.getString("licencename"));
				project.setLicence(licence);
					
				// Created before the core statement is closed; it is filled by the citation loop
				// below.
				List<Citation> citations = new ArrayList<Citation>();

				rs.close();
				stmt.close();
					
				// Reads every column of the link and citation tables; the citation fields are then
				// read by label.
				stmt = con.prepareStatement("select * from project_citation as pc join citation as c on pc.documentation=c.id where pc.project = ? ;");
				stmt.setString(1, projectId);
				rs = stmt.executeQuery();

				while (rs.next()) {
					Citation citation = new Citation();
					citation.setId(rs.getString("id"));
					citation.setTitle(rs.getString("title"));
					// date and editiondate go through getDate, so each time part is dropped and
					// SQL NULL gives null.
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
					// Prepared once per citation. For K citations this runs K extra queries on the
					// same connection.
					PreparedStatement statement = con.prepareStatement(
						"select o.id as onlineresourceid, o.linkage as linkage, o.name as name, "+
							"o.description as description, o.applicationprofile as applicationprofile, "+
							"sf.id as servicefunctionid, sf.title as servicefunctionname, "+
							"rdf.id as dataformatid, rdf.title as dataformatname "+
						"from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id "+
							"left join servicefunction as sf on o.function=sf.id "+
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id "+
						"where cor.citation = ? ;");
					// citation.getId() was read from the outer row just above, so the nested query
					// targets that citation.
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						OnlineResource onlineResource = new OnlineResource();
						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));
							
						String dataFormatId = resultSet.getString("dataformatid");						
						// resultSet.wasNull refers to dataformatid, the column read immediately
						// before.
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
					// Each citation carries its own list, empty when it has no online resources.
					citation.setOnlineResources(onlineResources);
					
					citations.add(citation);
				}
				project.setCitations(citations);

				rs.close();
				stmt.close();

				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				// The project's responsible parties, keyed by the project id.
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
					// The nested extent query is keyed by the responsibleparty link id, not by the
					// party id.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
											
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// An extent is an interval unless both ends exist and are equal. With
						// start 2012-05-01 and end 2012-05-01 only the start is stored, with the
						// instant flag set.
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
						// Only the WKT geometry text is copied onto the extent.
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
				// One row per (type, thesaurus) group, so a KeywordSet covers all of a project's
				// keywords that share both values.
				stmt = con.prepareStatement(
					"select array_agg(k.keyword) as keywords, k.type as type, k.thesaurus as thesaurus "+
					"from project_keyword as pk join keyword as k on pk.keyword=k.id "+
					"where pk.project = ? "+
					"group by type, thesaurus ;");
				stmt.setString(1, projectId);
				rs = stmt.executeQuery();
				while (rs.next()) {
					KeywordSet keywordSet = new KeywordSet();
					// array_agg arrives as a java.sql.Array. The cast to String[] relies on the
					// driver mapping a text array to String[], as the PostgreSQL driver does.
					Array keywords = rs.getArray("keywords");
					String[] keywordsArray = (String[]) keywords.getArray();
					List<String> keywordsList = new ArrayList<String>();
					// Copies the array into a mutable list. The order is whatever array_agg
					// produced, since the aggregate has no order by of its own.
					for (int i=0; i<keywordsArray.length; i++) {
						keywordsList.add(keywordsArray[i]);
					}
					keywordSet.setKeywords(keywordsList);
					// A null thesaurus forms its own group under group by, so keywords without a
					// thesaurus still get a set.
					keywordSet.setThesaurus(rs.getString("thesaurus"));
					
					String type = rs.getString("type");
					keywordSet.setType(type);
					// A type that is null or has no non-empty part after an underscore leaves the
					// list and list value unset. Otherwise "place_region" gives list "place" and
					// value "region", and any part after the second underscore is ignored.
					if (type!=null && type.split("_").length > 1) {
						// Re-reads type from the result set rather than reusing the local
						// variable; both give the same parts.
						String[] typeParts = rs.getString("type").split("_");
						keywordSet.setTypeList(typeParts[0]);
						keywordSet.setTypeListValue(typeParts[1]);
					}
		
					keywordSets.add(keywordSet);
				}			
				project.setKeywordSets(keywordSets);						
			}
		
			// On the found path these close the keyword query; when the project is missing they
			// close the core query.
			rs.close();
			stmt.close();

			DataSourceUtils.releaseConnection(con, datasource);

		} catch (SQLException e) {
			logger.error("Error executing query getting project", e);
			e.printStackTrace();
		}
		
		return project;
				
	}

	public List<Vocabulary> getPlatformTypes() {
		// Reads every platform type, id and title. The query has no ordering, so the list follows
		// the database's row order.
		List<Vocabulary> platformTypes = new ArrayList<Vocabulary>();
		
		try {
			
			// this.datasource is the same field the other methods reach without the this prefix.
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
			logger.error("Error executing query getting platformtypes", e);
			e.printStackTrace();
		}
		
		return platformTypes;
	}
	
	public Platform getPlatform(String platformId) {
		// Builds a full Platform: the core row with identifier, type and location, then citations
		// with online resources, then responsible parties with extents. An unknown id, or a
		// platform whose type row is missing, returns an empty Platform.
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
				// The type is always present here, because its join is inner.
				platformType.setId(rs.getString("platformtypeid"));
				platformType.setName(rs.getString("platformtypename"));
				platform.setPlatformType(platformType);
				
				// get location
				Location location = new Location();
				// A platform without a location still gets a Location object, with null id, GML
				// and name.
				location.setId(rs.getString("locationid"));
				location.setLocationGml(rs.getString("locationgml"));
				location.setLocationName(rs.getString("locationname"));
				platform.setLocation(location);
			
				// Closed before the citation query reuses the variables.
				rs.close();
				stmt.close();
				
				// get platform's documentations
				List<Citation> citations = new ArrayList<Citation>();
				
				// select * over the link and citation tables; the citation fields are read by
				// label below.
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
					
					// One nested statement per citation, each closed after its online resources
					// are copied.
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
						
						// resultSet.wasNull checks the data format id, not the earlier description
						// column.
						if (!resultSet.wasNull()) {
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(resultSet.getString("dataformatname"));
						
							onlineResource.setDataFormat(dataFormat);
						}
						
						String serviceFunctionId = resultSet.getString("servicefunctionid");
						
						// Same check for the service function id, made right after that column is
						// read.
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
				
				// The platform link table's column is responsibleparty, aliased to relatedpartyid
				// to match the reading code.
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
					// Extents are keyed by the responsibleparty link id read from the outer row.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						
						// The instant test is written positively here, but the result matches the
						// other methods: both ends set and equal gives an instant holding only the
						// start date.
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
						// Only the WKT geometry text is stored.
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
		
			// On the found path these close the related-party query; otherwise they close the core
			// query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting platform", e);
			e.printStackTrace();
		}
		
		return platform;
	}
	
	public List<Vocabulary> getInstrumentTypes() {
		// Reads the instrument type vocabulary, ordered by title.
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
	
	public List<Instrument> getInstruments() {
		// Lists every instrument ordered by name, with only id and name filled.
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

	public Instrument getInstrument(String instrumentId) {
		// Builds a full Instrument: the core row with identifier and type, citations with online
		// resources, responsible parties with extents, and operational modes. Stages run in that
		// order on one connection, and an unknown id returns an empty Instrument.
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
				// The instrument's own version column is aliased to instrumentversion so that it
				// does not clash with the identifier's version.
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
				
				// Type is always set, because the type join is inner.
				Vocabulary instrumentType = new Vocabulary();
				instrumentType.setId(rs.getString("instrumenttypeid"));
				instrumentType.setName(rs.getString("instrumenttypename"));
				instrument.setInstrumentType(instrumentType);
			
				rs.close();
				stmt.close();
				
				// get instrument's documentations
				List<Citation> citations = new ArrayList<Citation>();
				
				// Citations of this instrument; each then gets a nested online-resource query.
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
					
					// Prepared per citation and closed before the next citation row is read.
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
						
						// wasNull refers to dataformatid, the column read just before.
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
				
				// The instrument link table also uses responsibleparty, aliased to relatedpartyid.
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
					// Extents hang off the responsibleparty link id, not the party id.
					statement.setString(1, rs.getString("relatedpartyid"));
					
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						
						// Both ends set and equal gives an instant with only the start date;
						// anything else gives an interval, possibly with a null end.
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
			
				// Closes the related-party query before the operational-mode query reuses the
				// variables.
				rs.close();
				stmt.close();
				
				// get instrument's operational modes
				List<OperationalMode> operationalModes = new ArrayList<OperationalMode>();
				
				// Reads all columns of the link and mode tables; id, name and description are
				// taken by label.
				stmt = con.prepareStatement("select * from instrument_instrumentoperationalmode as iiom join instrumentoperationalmode as iom on iiom.operationmode=iom.id where iiom.instrument = ? ;");
				stmt.setString(1, instrumentId);
				
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					OperationalMode operationalMode = new OperationalMode();

					String id = rs.getString("id");
					// The stored mode id is expected to contain '#'. The part right after the
					// first '#' becomes the model id, so 'modes#burst' gives 'burst', and any text
					// after a second '#' is dropped. getOperationalModesForInstrument, by
					// contrast, returns the full stored id.
					String[] idParts = id.split("#");
					
					operationalMode.setId(idParts[1]);
					operationalMode.setName(rs.getString("name"));
					operationalMode.setDescription(rs.getString("description"));
					
					operationalModes.add(operationalMode);
				}
				
				instrument.setOperationalModes(operationalModes);
			}
			
			// On the found path these close the operational-mode query; otherwise they close the
			// core query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting instrument", e);
			e.printStackTrace();
		}
		
		return instrument;
	}
	
	public List<Platform> getPlatforms() {
		// Lists every platform ordered by name, with id and name only.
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

	public List<Operation> getOperations() {
		// Lists every operation ordered by name, with id and name only.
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

	public Operation getOperation(String operationId) {
		// Builds a full Operation: the core row with identifier, status and location, then
		// citations, responsible parties with extents, and finally the platforms involved. An
		// unknown id returns an empty Operation.
		Operation operation = new Operation();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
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

				// Status is attached even when unset; the left join then gives null id and name.
				Vocabulary status = new Vocabulary();
				status.setId(rs.getString("statusid"));
				status.setName(rs.getString("statusname"));
				
				operation.setStatus(status);
				
				// Location is likewise always attached, possibly with all fields null.
				Location location = new Location();
				location.setId(rs.getString("locationid"));
				location.setLocationGml(rs.getString("locationgml"));
				location.setLocationName(rs.getString("locationname"));

				operation.setLocation(location);
				
				rs.close();
				stmt.close();

				List<Citation> citations = new ArrayList<Citation>();
				// Citations of this operation; each gets its own online-resource query.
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
					// Keyed by the citation id read from the current outer row.
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();

					while (resultSet.next()) {
						OnlineResource onlineResource = new OnlineResource();

						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));

						String dataFormatId = resultSet.getString("dataformatid");
						// The wasNull check must directly follow the dataformatid read.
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
				
				operation.setCitations(citations);

				rs.close();
				stmt.close();

				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				// Responsible parties of this operation; each is expanded with its extents in a
				// nested query.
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
					// The nested query takes the responsibleparty link id from the outer row.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();

					while (resultSet.next()) {
						Extent extent = new Extent();

						extent.setDescription(resultSet.getString("description"));

						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal, non-null start and end mean a time instant; otherwise an interval
						// that may have null ends.
						if (startDate != null && endDate != null && startDate.equals(endDate)) {
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
						} else {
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

				operation.setRelatedParties(relatedParties);

				rs.close();
				stmt.close();

				List<Platform> platforms = new ArrayList<Platform>();
				// Platforms linked through operation_platform, reduced to id and name.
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

			// On the found path these close the platform query; otherwise they close the core
			// query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting operation", e);
			e.printStackTrace();
		}

		return operation;
	}

	public List<Vocabulary> getComputationTypes() {
		// Reads the computation type vocabulary, id and title, ordered by title.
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
		// Reads the observed property vocabulary. Only id and title are mapped here;
		// getObservedPropertyById loads the full detail.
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
		// Reads the dimensionality-instance vocabulary.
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
		// Reads the dimensionality-timeline vocabulary.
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
		// Reads the unit vocabulary.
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

	public Computation getComputation(String computationId) {
    	// Builds a full Computation in seven stages on one connection: the core row with its
    	// output, the output citation's online resources, documentation citations, responsible
    	// parties, capabilities, inputs, algorithms and software. Each stage closes the previous
    	// statement before opening the next. An unknown id, or a computation whose type or
    	// identifier row is missing, returns an empty Computation.
    	Computation computation = new Computation();
    	
		try {
			// Declared before the connection so that the same variable can hold each stage's
			// statement in turn.
			PreparedStatement stmt;
	    	Connection con = DataSourceUtils.getConnection(datasource);
			
			
			// ------------ process and computation resources ------------
			stmt = con.prepareStatement("select " +
					"p.id as computationid, p.description as computationdescription, " +
					"c.name as computationname, c.version as computationversion, c.computationkind as computationkind, " +
					
					"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
					"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
					
					"ct.id as computationtypeid, " +
					"ct.title as computationtypename, " +
					
					"io.id outputid, " +
					"io.name as outputname, " +
					"s.description as outputdescription, " +
					
					"cit.id as outputcitationid, " +
					"cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, cit.identifier as identifier, cit.series as series, " +
					"cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle, " +
					
					"l.id as licenceid, " +
					"l.title as licencename " +
				"from computation as c " +
					"join process p on c.process=p.id " +
					"join identifier as ident on p.id=ident.espasid " +
					"join computationtype as ct on c.type=ct.id " +
					"left join inputoutput as io on c.output=io.id " +
					"left join source as s on io.description=s.id " +
					"left join citation as cit on s.citation=cit.id " +
					"left join licence as l on p.licence=l.id " +
				"where c.process = ? ;");
			stmt.setString(1, computationId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				// The id and description come from the process row; name, version and kind come
				// from the computation row.
				computation.setId(rs.getString("computationid"));
				computation.setName(rs.getString("computationname"));
				computation.setDescription(rs.getString("computationdescription"));
				computation.setComputationVersion(rs.getString("computationversion"));
				computation.setComputationKind(rs.getString("computationkind"));
				
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				computation.setIdentifier(identifier);
				
				Vocabulary computationType = new Vocabulary();
				computationType.setId(rs.getString("computationtypeid"));
				computationType.setName(rs.getString("computationtypename"));
				computation.setComputationType(computationType);
				
				// The licence is always attached; a computation without one gets null id and name.
				Vocabulary licence = new Vocabulary();
				licence.setId(rs.getString("licenceid"));
				licence.setName(rs.getString("licencename"));
				computation.setLicence(licence);
				
				// The output Source is always created. When the computation has no output, the
				// left joins leave its id, name and description null.
				Source output = new Source();
				output.setId(rs.getString("outputid"));
				output.setName(rs.getString("outputname"));
				output.setDescription(rs.getString("outputdescription"));
				
				// The output citation's fields come from the same core row, aliased to their bare
				// names such as title and date.
				Citation outputCitation = new Citation();
				
				outputCitation.setId(rs.getString("outputcitationid"));
				outputCitation.setTitle(rs.getString("title"));
				outputCitation.setDate(rs.getDate("date"));
				outputCitation.setEdition(rs.getString("edition"));
				outputCitation.setEditionDate(rs.getDate("editiondate"));
				outputCitation.setIdentifier(rs.getString("identifier"));
				outputCitation.setSeries(rs.getString("series"));
				outputCitation.setOtherDetails(rs.getString("otherdetails"));
				outputCitation.setCollectiveTitle(rs.getString("collectivetitle"));
				outputCitation.setIsbn(rs.getString("isbn"));
				outputCitation.setIssn(rs.getString("issn"));
				outputCitation.setAlternativeTitle(rs.getString("alternatetitle"));
				
				// The core row is fully read before closing, because the next query needs only
				// outputCitation's id.
				rs.close();
				stmt.close();
				
				List<OnlineResource> outputOnlineResources = new ArrayList<OnlineResource>();
				
				stmt = con.prepareStatement("select " +
						"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
						"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
						"rdf.id as dataformatid, rdf.title as dataformatname " +
					"from citation_onlineresource as cor " +
						"join onlineresource as o on cor.onlineresource=o.id " +
						"left join servicefunction as sf on o.function=sf.id " +
						"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
					"where cor.citation = ? ;");
				// When there is no output citation the id is null. It binds as SQL NULL, and "=
				// NULL" matches no row, so the online-resource list stays empty.
				stmt.setString(1, outputCitation.getId());
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					OnlineResource onlineResource = new OnlineResource();
					
					onlineResource.setId(rs.getString("onlineresourceid"));
					onlineResource.setLinkage(rs.getString("linkage"));
					onlineResource.setName(rs.getString("name"));
					onlineResource.setDescription(rs.getString("description"));
					
					String dataFormatId = rs.getString("dataformatid");
					// wasNull refers to dataformatid, read just above.
					if (!rs.wasNull()) {
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(rs.getString("dataformatname"));
							onlineResource.setDataFormat(dataFormat);
					}
							
					String serviceFunctionId = rs.getString("servicefunctionid");
					if (!rs.wasNull()) {
						Vocabulary serviceFunction = new Vocabulary();
						serviceFunction.setId(serviceFunctionId);
						serviceFunction.setName(rs.getString("servicefunctionname"));
						onlineResource.setFunction(serviceFunction);
					}
					
					outputOnlineResources.add(onlineResource);
				}
				
				outputCitation.setOnlineResources(outputOnlineResources);
				
				output.setCitation(outputCitation);
				
				// Attached only after its citation's online resources are filled.
				computation.setOutput(output);
				
				rs.close();
				stmt.close();
			
			
			
				// ------------ documentation ------------
				List<Citation> citations = new ArrayList<Citation>();
				// Documentation citations are keyed by process id, which the computation shares.
				stmt = con.prepareStatement("select * from process_citation as pc " +
						"join citation as c on pc.documentation=c.id where pc.process = ? ;");
				stmt.setString(1, computationId);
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
					
					PreparedStatement statement = con.prepareStatement("select " +
							"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
							"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
							"rdf.id as dataformatid, rdf.title as dataformatname " +
						"from citation_onlineresource as cor " +
							"join onlineresource as o on cor.onlineresource=o.id " +
							"left join servicefunction as sf on o.function=sf.id " +
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
						"where cor.citation = ? ;");
					// One nested query per documentation citation.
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
				
				// Stored as documentations on the computation, unlike the citations field that
				// other entities use.
				computation.setDocumentations(citations);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ related parties ------------
				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				
				// Responsible parties of the process underlying this computation.
				stmt = con.prepareStatement("select prp.relatedparty as relatedpartyid, " +
						"p.id as partyid, p.name as partyname, " +
						"rpr.id as roleid, rpr.title as rolename " +
					"from process_responsibleparty as prp " +
						"join responsibleparty as rp on prp.relatedparty=rp.id " +
						"join party as p on rp.party=p.id " +
						"join relatedpartyrole as rpr on rp.partyfunction=rpr.id " +
					"where prp.process = ? ;");
				stmt.setString(1, computationId);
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
					PreparedStatement statement = con.prepareStatement("select " +
							"rpe.description as description, " +
							"t.starttime as starttime, t.endtime as endtime, " +
							"g.wktextgeometryextent as geometryextent, " +
							"crs.id as srsid, crs.title as srsname " +
						"from responsibleparty_extent as rpe " +
							"left join timeextent t on rpe.timeextent=t.id " +
							"left join geovertextent g on rpe.geovertextent=g.id " +
							"left join crs on g.srsname=crs.id " +
							"where rpe.responsibleparty = ? ;");
					// Extents are keyed by the responsibleparty link id.
					statement.setString(1, rs.getString("relatedpartyid"));
					
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						TimeExtent timeExtent = new TimeExtent(); 
						
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal, non-null start and end make a time instant; otherwise an interval
						// is stored with both ends as read.
						if (startDate != null && endDate != null && startDate.equals(endDate)) {
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
						} else {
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
				
				computation.setRelatedParties(relatedParties);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ capabilities ------------
				List<Capability> capabilities = new ArrayList<Capability>();
				
				// One row per capability. Optional facets arrive as null columns because of the
				// left joins.
				stmt = con.prepareStatement("select " +
						"pc.id as capabilityid, pc.name as capabilityname, " +
						"op.id as observedpropertyid, op.title as observedpropertyname, " +
						"di.id as dimensionalityinstanceid, di.title as dimensionalityinstancename, " +
						"dt.id as dimensionalitytimelineid, dt.title as dimensionalitytimelinename, " +
						"u.id as unitid, u.title as unitname, pc.validmin as validmin, pc.validmax as validmax, " +
						"pc.fillvalue as fillvalue, pc.extractedparameter as extractedparameter, " +
						"vr.id as vectorrepresentationid, " +
						"cr.id as compressedrepresentationid, cr.title as compressedrepresentationname, " +
						"crs.id as crsid, crs.title as crsname " +
					"from process_processcapability as ppc " +
						"join processcapability as pc on ppc.capability=pc.id " +
						"join observedproperty as op on pc.observedproperty=op.id " +
						"left join dimensionality_instance as di on pc.dimensionalityinstance=di.id " +
						"left join dimensionality_timeline as dt on pc.dimensionalitytimeline=dt.id " +
						"left join unit as u on pc.units=u.id " +
						"left join vectorrepresentation as vr on pc.vectorrepresentation=vr.id " +
						"left join compressedrepresentation as cr on pc.compressedrepresentation=cr.id " +
						"left join crs as crs on vr.crs=crs.id " +
					"where ppc.process = ? ;");
				stmt.setString(1, computationId);
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					Capability capability = new Capability();
					
					capability.setId(rs.getString("capabilityid"));
					capability.setName(rs.getString("capabilityname"));
					capability.setValidMin(rs.getString("validmin"));
					capability.setValidMax(rs.getString("validmax"));
					capability.setFillValue(rs.getString("fillvalue"));
					// getBoolean maps SQL NULL to false, so a capability with no
					// extractedparameter value reads as false.
					capability.setExtractedParameter(rs.getBoolean("extractedparameter"));
					
					Vocabulary observedProperty = new Vocabulary();
					// The observed property is always set, because its join is inner.
					observedProperty.setId(rs.getString("observedpropertyid"));
					observedProperty.setName(rs.getString("observedpropertyname"));
					capability.setObservedProperty(observedProperty);
					
					Vocabulary dimensionalityInstance = new Vocabulary();
					dimensionalityInstance.setId(rs.getString("dimensionalityinstanceid"));
					dimensionalityInstance.setName(rs.getString("dimensionalityinstancename"));
					// A facet is attached only if its id or name is non-null, so missing
					// left-joined facets leave the capability's field unset rather than holding an
					// empty Vocabulary.
					if (dimensionalityInstance.getId() != null || dimensionalityInstance.getName() != null) {
						capability.setDimensionalityInstance(dimensionalityInstance);
					}
					
					Vocabulary dimensionalityTimeline = new Vocabulary();
					dimensionalityTimeline.setId(rs.getString("dimensionalitytimelineid"));
					dimensionalityTimeline.setName(rs.getString("dimensionalitytimelinename"));
					if (dimensionalityTimeline.getId() != null || dimensionalityTimeline.getName() != null) {
						capability.setDimensionalityTimeline(dimensionalityTimeline);
					}
					
					Vocabulary unit = new Vocabulary();
					unit.setId(rs.getString("unitid"));
					unit.setName(rs.getString("unitname"));
					if (unit.getId() != null || unit.getName() != null) {
						capability.setUnit(unit);
					}
					
					Vocabulary compressedRepresentation = new Vocabulary();
					compressedRepresentation.setId(rs.getString("compressedrepresentationid"));
					compressedRepresentation.setName(rs.getString("compressedrepresentationname"));
					if (compressedRepresentation.getId() != null || compressedRepresentation.getName() != null) {
						capability.setCompressedRepresentation(compressedRepresentation);
					}
					
					
					
					VectorRepresentation vectorRepresentation = new VectorRepresentation();
					
					// The id may be null when the capability has no vector representation.
					vectorRepresentation.setId(rs.getString("vectorrepresentationid"));
					
					Vocabulary crs = new Vocabulary();
					crs.setId(rs.getString("crsid"));
					crs.setName(rs.getString("crsname"));
					// The CRS comes through the vector representation, so it can only be present
					// when that representation exists.
					if (crs.getId() != null || crs.getName() != null) {
						vectorRepresentation.setCrs(crs);
					}
					
					List<Vocabulary> components = new ArrayList<Vocabulary>();
					PreparedStatement statement = con.prepareStatement("select " +
							"c.id as componentid, c.title as componentname " +
						"from vectorrepresentation_component as vrc " +
							"join component as c on vrc.component=c.id " +
							"where vrc.vectorrepresentation = ? ;");
					// A null vector representation id binds as SQL NULL and matches no component,
					// so the list stays empty. The query still runs once for every capability.
					statement.setString(1, vectorRepresentation.getId());
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Vocabulary component = new Vocabulary();
						component.setId(resultSet.getString("componentid"));
						component.setName(resultSet.getString("componentname"));
						// Drops rows whose component id and title are both null. With the inner
						// join on component, this mainly guards against NULL column values.
						if (component.getId() != null || component.getName() != null) {
							components.add(component);
						}
					}
					
					vectorRepresentation.setComponents(components);
					
					resultSet.close();
					statement.close();
					
					List<Vocabulary> projections = new ArrayList<Vocabulary>();
					statement = con.prepareStatement("select " +
							"p.id as projectionid, p.title as projectionname " +
						"from vectorrepresentation_projection as vrp " +
							"join projection as p on vrp.projection=p.id " +
							"where vrp.vectorrepresentation = ? ;");
					// Same binding as for components; no projections are found when the id is
					// null.
					statement.setString(1, vectorRepresentation.getId());
					resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Vocabulary projection = new Vocabulary();
						projection.setId(resultSet.getString("projectionid"));
						projection.setName(resultSet.getString("projectionname"));
						if (projection.getId() != null || projection.getName() != null) {
							projections.add(projection);
						}
					}
					
					vectorRepresentation.setProjections(projections);
					
					resultSet.close();
					statement.close();
					
					
					// The representation, already carrying its CRS, components and projections, is
					// attached only when it actually exists.
					if (vectorRepresentation.getId() != null) {
						capability.setVectorRepresentation(vectorRepresentation);
					}
					
					
					List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
					statement = con.prepareStatement("select " +
							"q.id as qualifierid, q.title as qualifiername " +
						"from processcapability_qualifier as pcq " +
							"join qualifier as q on pcq.qualifier=q.id " +
							"where pcq.processcapability = ? ;");
					// Qualifiers are looked up by the capability id, independent of any vector
					// representation.
					statement.setString(1, capability.getId());
					resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Vocabulary qualifier = new Vocabulary();
						qualifier.setId(resultSet.getString("qualifierid"));
						qualifier.setName(resultSet.getString("qualifiername"));
						if (qualifier.getId() != null || qualifier.getName() != null) {
							qualifiers.add(qualifier);
						}
					}
					
					capability.setQualifiers(qualifiers);
					
					resultSet.close();
					statement.close();
					
					
					// Each capability is added after its three nested queries are closed.
					capabilities.add(capability);
				}
				
				computation.setCapabilities(capabilities);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ inputs ------------
				List<Source> inputs = new ArrayList<Source>();
				
				// Inputs linked through computation_inputoutput; each row brings the input's
				// source description and citation fields.
				stmt = con.prepareStatement("select " +
						"io.id as inputid, io.name as inputname, " +
						"s.description as inputdescription, " +
						"cit.id as inputcitationid, " +
						"cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, cit.identifier as identifier, cit.series as series, " +
						"cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle " +
					"from computation_inputoutput as cio " +
						"join inputoutput as io on cio.input=io.id " +
						"left join source as s on io.description=s.id " +
						"left join citation as cit on s.citation=cit.id " +
					"where cio.computation = ? ;");
				stmt.setString(1, computationId);
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					Source input = new Source();
					
					input.setId(rs.getString("inputid"));
					input.setName(rs.getString("inputname"));
					input.setDescription(rs.getString("inputdescription"));

					Citation citation = new Citation();
					// An input without a source citation still gets a Citation whose fields are
					// all null.
					citation.setId(rs.getString("inputcitationid"));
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
					
					PreparedStatement statement = con.prepareStatement("select " +
							"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
							"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
							"rdf.id as dataformatid, rdf.title as dataformatname " +
						"from citation_onlineresource as cor " +
							"join onlineresource as o on cor.onlineresource=o.id " +
							"left join servicefunction as sf on o.function=sf.id " +
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
						"where cor.citation = ? ;");
					// A null citation id binds as SQL NULL and yields no online resources.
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
					input.setCitation(citation);
					
					inputs.add(input);
				}
				
				computation.setInputs(inputs);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ algorithms ------------
				List<Algorithm> algorithms = new ArrayList<Algorithm>();
				
				// Algorithms with optional citations; the citation fields share the bare aliases
				// used above.
				stmt = con.prepareStatement("select a.id as algorithmid, a.description as algorithmdescription, " +
						"cit.id as algorithmcitationid, " +
						"cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, cit.identifier as identifier, cit.series as series, " +
						"cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle " +
					"from computation_algorithm as ca " +
						"join algorithm as a on ca.algorithm=a.id " +
						"left join citation as cit on a.citation=cit.id " +
					"where ca.computation = ? ;");
				stmt.setString(1, computationId);
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					Algorithm algorithm = new Algorithm();
					
					algorithm.setId(rs.getString("algorithmid"));
					algorithm.setDescription(rs.getString("algorithmdescription"));

					Citation citation = new Citation();
					citation.setId(rs.getString("algorithmcitationid"));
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
					
					PreparedStatement statement = con.prepareStatement("select " +
							"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
							"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
							"rdf.id as dataformatid, rdf.title as dataformatname " +
						"from citation_onlineresource as cor " +
							"join onlineresource as o on cor.onlineresource=o.id " +
							"left join servicefunction as sf on o.function=sf.id " +
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
						"where cor.citation = ? ;");
					// One nested online-resource query per algorithm citation.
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
					algorithm.setCitation(citation);
					
					algorithms.add(algorithm);
				}
				
				computation.setAlgorithms(algorithms);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ softwares ------------
				List<Citation> softwares = new ArrayList<Citation>();
				// Software is stored as plain citations, so every citation column is selected and
				// read by label.
				stmt = con.prepareStatement("select * from computation_software as cs " +
						"join citation as cit on cs.software=cit.id where cs.computation = ? ;");
				stmt.setString(1, computationId);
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
					
					PreparedStatement statement = con.prepareStatement("select " +
							"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
							"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
							"rdf.id as dataformatid, rdf.title as dataformatname " +
						"from citation_onlineresource as cor " +
							"join onlineresource as o on cor.onlineresource=o.id " +
							"left join servicefunction as sf on o.function=sf.id " +
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
						"where cor.citation = ? ;");
					// Each software citation gets its own online-resource list.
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
					
					softwares.add(citation);
				}
				
				computation.setSoftwares(softwares);
				
			}
			
			// On the found path these close the software query; otherwise they close the core
			// query.
			rs.close();
			stmt.close();
			
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			logger.error("Error executing query getting operation", e);
			e.printStackTrace();
			
		}
    	
		return computation;
	}

	// /////////////////////////////////////////////////////////////
	// SHARED ITEMS
	// /////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////
	// OBSERVATION COLLECTION
	// ////////////////////////////////////////////////
	// get observation collections
	public List<ObservationCollection> getObservationCollections() {
		// A single variable is reassigned for each row; every list entry is still a distinct
		// object.
		ObservationCollection observationCollection = null;
		List<ObservationCollection> observationCollections = new ArrayList<ObservationCollection>();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			// Lists observation collections ordered by name, with id and name filled.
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
			logger.error("Error executing query getting observation collections", e);
			e.printStackTrace();
		}

		return observationCollections;
	}

	// get observation collection
	public ObservationCollection getObservationCollection(String observationCollectionId) {
		// Loads one observation collection with its query text, identifier, optional licence and
		// responsible parties with extents. An unknown id returns an empty object.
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
			if (rs.next()) {
				observationCollection.setId(rs.getString("id"));
				observationCollection.setName(rs.getString("name"));
				observationCollection.setDescription(rs.getString("description"));
				// The collection's query column is copied as a plain string.
				observationCollection.setQuery(rs.getString("query"));
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				observationCollection.setIdentifier(identifier);
				String licenceId = rs.getString("licenceid");
				// Unlike most detail loaders, the licence is attached only when its id is not SQL
				// NULL, so a collection without a licence keeps its default licence value.
				if (!rs.wasNull()) {
					Vocabulary licence = new Vocabulary();
					licence.setId(licenceId);
					licence.setName(rs.getString("licencename"));
					observationCollection.setLicence(licence);
				}
				// Closed before the responsible-party query reuses the variables.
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
				// One row per responsible party of this collection.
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
					// Nested extent query keyed by the responsibleparty link id.
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						// get time extent data
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Both ends present and equal give a time instant with only the start
						// date; otherwise an interval is stored.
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

			// On the found path these close the related-party query; otherwise they close the core
			// query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, this.datasource);
		} catch (SQLException e) {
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
		// Reused for each row; every added entry is a new Computation.
		Computation computation = null;
		List<Computation> computations = new ArrayList<Computation>();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement("select * from computation order by name ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				computation = new Computation();
				// The computation's identity is its process column.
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
		// Acquisitions carry only an id here, the process column, ordered by that id.
		Acquisition acquisition = null;
		List<Acquisition> acquisitions = new ArrayList<Acquisition>();
		try {
			Connection con = DataSourceUtils.getConnection(this.datasource);
			PreparedStatement stmt = con.prepareStatement("select * from acquisition order by process ;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				acquisition = new Acquisition();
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

	public CompositeProcess getCompositeProcess(String compositeProcessId){

		CompositeProcess compositeProcess = new CompositeProcess();

		try{

			Connection con = DataSourceUtils.getConnection(datasource);

			// Basic data, identifier and licence of the composite process
			PreparedStatement stmt = con.prepareStatement("select p.id as id, p.description as description, ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
					"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
					"l.id as licenceid, l.title as licencename " +
					"from compositeprocess as cp join process as p on cp.process=p.id " +
					"join identifier as ident on p.id=ident.espasid " +
					"left join licence as l on p.licence=l.id " +
					"where cp.process = ? ;");
			stmt.setString(1, compositeProcessId);
			ResultSet rs = stmt.executeQuery();

			if(rs.next()){

				compositeProcess.setId(rs.getString("id"));
				compositeProcess.setDescription(rs.getString("description"));

				// Assign Identifier object
				Identifier identifier = new Identifier();
				identifier.setLocalId(rs.getString("localid"));
				identifier.setNamespace(rs.getString("namespace"));
				identifier.setVersion(rs.getString("version"));
				identifier.setCreationDate(rs.getDate("creationdate"));
				identifier.setLastModificationDate(rs.getDate("lastmodificationdate"));
				compositeProcess.setIdentifier(identifier);

				// Assign Licence object
				Vocabulary licence = new Vocabulary();
				// The licence is attached even when absent, with null id and name.
				licence.setId(rs.getString("licenceid"));
				licence.setName(rs.getString("licencename"));
				compositeProcess.setLicence(licence);

				rs.close();
				stmt.close();

				// Retrieve list of citations
				List<Citation> citations = new ArrayList<Citation>();
				// Citations are keyed by the composite process id, which is its process row id.
				stmt = con.prepareStatement("select * from process_citation as pc join citation as c on pc.documentation=c.id where pc.process = ? ;");
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();
				while(rs.next()){

					// Store data about Citation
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


					// Retrieve online resources of the citation
					List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
					PreparedStatement statement = con.prepareStatement("select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, "
							+ "o.applicationprofile as applicationprofile, "
							+ "sf.id as servicefunctionid, sf.title as servicefunctionname, " // service function
							+ "rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor "
							+ "join onlineresource as o on cor.onlineresource=o.id "
							+ "left join servicefunction as sf on o.function=sf.id "
							+ "left join resultdataformat as rdf on o.applicationprofile=rdf.id "
							+ "where cor.citation = ? ;");
					// Keyed by the citation id of the current outer row.
					statement.setString(1, citation.getId());
					ResultSet resultSet = statement.executeQuery();
					while(resultSet.next()){

						// Store data about online resource
						OnlineResource onlineResource = new OnlineResource();
						onlineResource.setId(resultSet.getString("onlineresourceid"));
						onlineResource.setLinkage(resultSet.getString("linkage"));
						onlineResource.setName(resultSet.getString("name"));
						onlineResource.setDescription(resultSet.getString("description"));

						// Retrieve result data format of the online resource
						String dataFormatId = resultSet.getString("dataformatid");
						if(!resultSet.wasNull()){
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(resultSet.getString("dataformatname"));
							onlineResource.setDataFormat(dataFormat);
						}

						// Retrieve service function of the online resource
						String serviceFunctionId = resultSet.getString("servicefunctionid");
						if(!resultSet.wasNull()){
							Vocabulary serviceFunction = new Vocabulary();
							serviceFunction.setId(serviceFunctionId);
							serviceFunction.setName(resultSet.getString("servicefunctionname"));
							onlineResource.setFunction(serviceFunction);
						}

						// Add online resource to list of online resources
						onlineResources.add(onlineResource);

					}
					resultSet.close();
					statement.close();
					citation.setOnlineResources(onlineResources);

					// Add citation to list of citations
					citations.add(citation);
				}
				compositeProcess.setCitations(citations);
				rs.close();
				stmt.close();



				// Get related party
				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				stmt = con.prepareStatement("select prp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename " + 
						"from process_responsibleparty as prp join responsibleparty as rp on prp.relatedparty=rp.id " + 
						"join party as p on rp.party=p.id " + 
						"join relatedpartyrole as rpr on rp.partyfunction=rpr.id " + 
						"where prp.process = ? ;");
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();
				while(rs.next()){

					// Data about party that has a relationship with the composite process 
					RelatedParty relatedParty = new RelatedParty();
					Party party = new Party();
					Vocabulary role = new Vocabulary();
					party.setId(rs.getString("partyid"));
					party.setName(rs.getString("partyname"));
					role.setId(rs.getString("roleid"));
					role.setName(rs.getString("rolename"));

					// Link these data to the related party object
					relatedParty.setParty(party);
					relatedParty.setRole(role);

					// Prepare list of extents
					List<Extent> extents = new ArrayList<Extent>();

					// Get extents of the relation between the current related party and the composite process
					PreparedStatement statement = con.prepareStatement("select rpe.description as description, t.starttime as starttime, t.endtime as endtime, g.wktextgeometryextent as geometryextent, crs.id as srsid, crs.title as srsname " +
							"from responsibleparty_extent as rpe " +
							"left join timeextent t on rpe.timeextent=t.id " +
							"left join geovertextent g on rpe.geovertextent=g.id " +
							"left join crs on g.srsname=crs.id " +
							"where rpe.responsibleparty = ? ;");
					// Extents are keyed by the responsibleparty link id, not by the party id.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					while(resultSet.next()){

						// Prepare extent for data
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));

						// Get time coverage extent
						TimeExtent timeExtent = new TimeExtent();

						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");

						// If start date is equal to end date then we create a time instant
						if(startDate != null && endDate != null && startDate.equals(endDate)){
							timeExtent.setTimeInstant(true);
							timeExtent.setStartDate(startDate);
						}else{
							timeExtent.setTimeInstant(false);
							timeExtent.setStartDate(startDate);
							timeExtent.setEndDate(endDate);
						}
						extent.setTimeExtent(timeExtent);


						// Get geographic coverage extent (geo-vert)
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
				compositeProcess.setRelatedParties(relatedParties);
				rs.close();
				stmt.close();








				// Prepare list of capabilities
				List<Capability> capabilities = new ArrayList<Capability>();

				// Get capabilities of the composite process
				stmt = con.prepareStatement("select pc.id as capabilityid, pc.name as capabilityname, op.id as observedpropertyid, op.title as observedpropertyname, "
						+ "di.id as dimensionalityinstanceid, di.title as dimensionalityinstancename, "
						+ "dt.id as dimensionalitytimelineid, dt.title as dimensionalitytimelinename, "
						+ "u.id as unitid, u.title as unitname, "
						+ "pc.validmin as validmin, pc.validmax as validmax, pc.fillvalue as fillvalue, "
						+ "pc.extractedparameter as extractedparameter, "
						+ "vr.id as vectorrepresentationid, "
						+ "cr.id as compressedrepresentationid, cr.title as compressedrepresentationname, "
						+ "crs.id as crsid, crs.title as crsname "
						+ "from process_processcapability as ppc join processcapability as pc on ppc.capability=pc.id "
						+ "join observedproperty as op on pc.observedproperty=op.id "
						+ "left join dimensionality_instance as di on pc.dimensionalityinstance=di.id "
						+ "left join dimensionality_timeline as dt on pc.dimensionalitytimeline=dt.id "
						+ "left join unit as u on pc.units=u.id "
						+ "left join vectorrepresentation as vr on pc.vectorrepresentation=vr.id "
						+ "left join compressedrepresentation as cr on pc.compressedrepresentation=cr.id "
						+ "left join crs as crs on vr.crs=crs.id "
						+ "where ppc.process = ? ;");
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();
				while(rs.next()){
					// Prepare element for each retrieved capability
					Capability capability = new Capability();

					capability.setId(rs.getString("capabilityid"));
					capability.setName(rs.getString("capabilityname"));
					capability.setValidMin(rs.getString("validmin"));
					capability.setValidMax(rs.getString("validmax"));
					capability.setFillValue(rs.getString("fillvalue"));
					// SQL NULL in extractedparameter reads as false.
					capability.setExtractedParameter(rs.getBoolean("extractedparameter"));

					// Assign observed property to the capability
					Vocabulary observedProperty = new Vocabulary();
					observedProperty.setId(rs.getString("observedpropertyid"));
					observedProperty.setName(rs.getString("observedpropertyname"));
					capability.setObservedProperty(observedProperty);

					// If dimensionality instance is not null add it to capability
					Vocabulary dimensionalityInstance = new Vocabulary();
					dimensionalityInstance.setId(rs.getString("dimensionalityinstanceid"));
					dimensionalityInstance.setName(rs.getString("dimensionalityinstancename"));
					// Facets from left joins are attached only when at least one of id or name is
					// non-null.
					if(dimensionalityInstance.getId()!=null || dimensionalityInstance.getName()!=null){
						capability.setDimensionalityInstance(dimensionalityInstance);
					}

					// If dimensionality timeline is not null add it to capability
					Vocabulary dimensionalityTimeline = new Vocabulary();
					dimensionalityTimeline.setId(rs.getString("dimensionalitytimelineid"));
					dimensionalityTimeline.setName(rs.getString("dimensionalitytimelinename"));
					if(dimensionalityTimeline.getId()!=null || dimensionalityTimeline.getName()!=null){
						capability.setDimensionalityTimeline(dimensionalityTimeline);
					}

					// If unit is not null add it to capability
					Vocabulary unit = new Vocabulary();
					unit.setId(rs.getString("unitid"));
					unit.setName(rs.getString("unitname"));
					if(unit.getId()!=null || unit.getName()!=null){
						capability.setUnit(unit);
					}


					// If compressed representation is not null add it to capability
					Vocabulary compressedRepresentation = new Vocabulary();
					compressedRepresentation.setId(rs.getString("compressedrepresentationid"));
					compressedRepresentation.setName(rs.getString("compressedrepresentationname"));
					if(compressedRepresentation.getId()!=null || compressedRepresentation.getName()!=null){
						capability.setCompressedRepresentation(compressedRepresentation);
					}

					// Vector representation, added to capability below if its id is not null
					VectorRepresentation vectorRepresentation = new VectorRepresentation();
					vectorRepresentation.setId(rs.getString("vectorrepresentationid"));

					// If crs is not null add it to vector representation
					Vocabulary crs = new Vocabulary();
					crs.setId(rs.getString("crsid"));
					crs.setName(rs.getString("crsname"));
					if(crs.getId()!=null || crs.getName()!=null){
						vectorRepresentation.setCrs(crs);
					}

					List<Vocabulary> components = new ArrayList<Vocabulary>();
					PreparedStatement statement = con.prepareStatement("select c.id as componentid, c.title as componentname "
							+ "from vectorrepresentation_component as vrc "
							+ "join component as c on vrc.component=c.id "
							+ "where vrc.vectorrepresentation = ? ;");

					// With no vector representation the id is null, binds as SQL NULL and finds no
					// components.
					statement.setString(1, vectorRepresentation.getId());
					ResultSet resultSet = statement.executeQuery();
					while(resultSet.next()){
						Vocabulary component = new Vocabulary();
						component.setId(resultSet.getString("componentid"));
						component.setName(resultSet.getString("componentname"));
						if(component.getId() != null || component.getName() != null){
							components.add(component);
						}
					}
					vectorRepresentation.setComponents(components);
					resultSet.close();
					statement.close();

					List<Vocabulary> projections = new ArrayList<Vocabulary>();
					statement = con.prepareStatement("select p.id as projectionid, p.title as projectionname "
							+ "from vectorrepresentation_projection as vrp "
							+ "join projection as p on vrp.projection=p.id "
							+ "where vrp.vectorrepresentation = ? ;");

					statement.setString(1, vectorRepresentation.getId());
					resultSet = statement.executeQuery();
					while(resultSet.next()){
						Vocabulary projection = new Vocabulary();
						projection.setId(resultSet.getString("projectionid"));
						projection.setName(resultSet.getString("projectionname"));
						if(projection.getId() != null || projection.getName() != null){
							projections.add(projection);
						}
					}
					vectorRepresentation.setProjections(projections);
					resultSet.close();
					statement.close();

					// The representation is attached only if its id exists, even though components
					// and projections were queried either way.
					if(vectorRepresentation.getId() !=null){
						capability.setVectorRepresentation(vectorRepresentation);
					}


					// Get qualifiers of a processing capability
					List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
					statement = con.prepareStatement("select q.id as qualifierid, q.title as qualifiername "
							+ "from processcapability_qualifier as pcq "
							+ "join qualifier as q on pcq.qualifier=q.id "
							+ "where pcq.processcapability = ? ;");

					// Qualifiers depend only on the capability id.
					statement.setString(1, capability.getId());
					resultSet = statement.executeQuery();
					while(resultSet.next()){
						Vocabulary qualifier = new Vocabulary();
						qualifier.setId(resultSet.getString("qualifierid"));
						qualifier.setName(resultSet.getString("qualifiername"));
						if(qualifier.getId() != null || qualifier.getName() != null){
							qualifiers.add(qualifier);
						}
					}
					capability.setQualifiers(qualifiers);
					resultSet.close();
					statement.close();


					capabilities.add(capability);
				}
				compositeProcess.setCapabilities(capabilities);
				rs.close();
				stmt.close();















				// Retrieve list of computations
				List<Computation> computations = new ArrayList<Computation>();
				// Member computations of this composite, as process id and name.
				stmt = con.prepareStatement("select c.process as id, c.name as name from compositeprocess_computation as cpc join computation as c on cpc.computation=c.process where cpc.compositeprocess = ? ;");				
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();

				while(rs.next()){
					Computation computation = new Computation();
					computation.setId(rs.getString("id"));
					computation.setName(rs.getString("name"));
					// Entries with both id and name null are skipped.
					if(computation.getId()!=null || computation.getName()!=null){
						computations.add(computation);
					}
				}
				compositeProcess.setComputations(computations);
				rs.close();
				stmt.close();

				// Retrieve list of acquisitions
				List<Acquisition> acquisitions = new ArrayList<Acquisition>();
				// Member acquisitions of this composite, by process id only.
				stmt = con.prepareStatement("select a.process as id from compositeprocess_acquisition as cpa join acquisition as a on cpa.acquisition=a.process where cpa.compositeprocess = ? ;");				
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();

				while(rs.next()){
					Acquisition acquisition = new Acquisition();
					acquisition.setId(rs.getString("id"));
					// Skips a row whose id is null.
					if(acquisition.getId()!=null){
						acquisitions.add(acquisition);
					}
				}
				compositeProcess.setAcquisitions(acquisitions);


			}

			// On the found path these close the acquisition query, which was left open; otherwise
			// they close the core query.
			rs.close();
			stmt.close();

			DataSourceUtils.releaseConnection(con, datasource);

		}catch (SQLException e) {
			logger.error("Error executing query getting composite process", e);
			e.printStackTrace();
		}

		return compositeProcess;
	}

	public Acquisition getAcquisition(String acquisitionId) {
		// Builds a full Acquisition: the core row with output, the output citation's online
		// resources, documentation citations, responsible parties with extents, capabilities, then
		// linked instruments, platforms, operations, platform–instrument pairs and instrument–mode
		// pairs. An unknown id returns an empty Acquisition.
		Acquisition acquisition = new Acquisition();
		try {
			Connection con = DataSourceUtils.getConnection( datasource );

			PreparedStatement stmt = con.prepareStatement( "select p.id as id, p.description as description, ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, io.id outputid, io.name as outputname, s.description as outputdescription, cit.id as outputcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle, l.id as licenceid, l.title as licencename from acquisition as a join process as p on a.process=p.id join identifier as ident on p.id=ident.espasid left join inputoutput as io on a.output=io.id left join source as s on io.description=s.id left join citation as cit on s.citation=cit.id left join licence as l on p.licence=l.id where a.process = ? ;" );
			stmt.setString( 1, acquisitionId );

			ResultSet rs = stmt.executeQuery();

			if ( rs.next() ) {
				acquisition.setId( rs.getString("id") );
				acquisition.setDescription( rs.getString("description") );

				Identifier identifier = new Identifier();
				identifier.setLocalId( rs.getString("localid") );
				identifier.setNamespace( rs.getString("namespace") );
				identifier.setVersion( rs.getString("version") );
				identifier.setCreationDate( rs.getDate("creationdate") );
				identifier.setLastModificationDate( rs.getDate("lastmodificationdate") );
				acquisition.setIdentifier( identifier );

				// The licence is always attached, with null fields when the acquisition has none.
				Vocabulary licence = new Vocabulary();
				licence.setId( rs.getString("licenceid") );
				licence.setName( rs.getString("licencename") );
				acquisition.setLicence( licence );

				// The output Source is always built; with no output its fields are null.
				Source output = new Source();
				output.setId( rs.getString("outputid") );
				output.setName( rs.getString("outputname") );
				output.setDescription( rs.getString("outputdescription") );
				Citation outputCitation = new Citation();
				outputCitation.setId( rs.getString("outputcitationid") );
				outputCitation.setTitle( rs.getString("title") );
				outputCitation.setDate( rs.getDate("date") );
				outputCitation.setEdition( rs.getString("edition") );
				outputCitation.setEditionDate( rs.getDate("editiondate") );
				outputCitation.setIdentifier( rs.getString("identifier") );
				outputCitation.setSeries( rs.getString("series") );
				outputCitation.setOtherDetails( rs.getString("otherdetails") );
				outputCitation.setCollectiveTitle( rs.getString("collectivetitle") );
				outputCitation.setIsbn( rs.getString("isbn") );
				outputCitation.setIssn( rs.getString("issn") );
				outputCitation.setAlternativeTitle( rs.getString("alternatetitle") );

				// The core row is done before these are closed; only outputCitation's id is needed
				// next.
				rs.close();
				stmt.close();

				List<OnlineResource> outputOnlineResources = new ArrayList<OnlineResource>();
				stmt = con.prepareStatement( "select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where cor.citation = ? ;" );
				// A null output citation id binds as SQL NULL and matches no online resource.
				stmt.setString( 1, outputCitation.getId() );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					OnlineResource onlineResource = new OnlineResource();
					onlineResource.setId( rs.getString("onlineresourceid") );
					onlineResource.setLinkage( rs.getString("linkage") );
					onlineResource.setName( rs.getString("name") );
					onlineResource.setDescription( rs.getString("description") );
					String dataFormatId = rs.getString("dataformatid");
					// wasNull refers to dataformatid, the column just read.
					if ( !rs.wasNull() ) {
						Vocabulary dataFormat = new Vocabulary();
						dataFormat.setId( dataFormatId );
						dataFormat.setName( rs.getString("dataformatname") );
						onlineResource.setDataFormat( dataFormat );
					}
					String serviceFunctionId = rs.getString("servicefunctionid");
					if ( !rs.wasNull() ) {
						Vocabulary serviceFunction = new Vocabulary();
						serviceFunction.setId( serviceFunctionId );
						serviceFunction.setName( rs.getString("servicefunctionname") );
						onlineResource.setFunction( serviceFunction );
					}

					outputOnlineResources.add( onlineResource );
				}

				outputCitation.setOnlineResources( outputOnlineResources );
				output.setCitation( outputCitation );
				acquisition.setOutput( output );

				rs.close();
				stmt.close();


				List<Citation> citations = new ArrayList<Citation>();
				// Documentation citations keyed by the acquisition's process id.
				stmt = con.prepareStatement( "select * from process_citation as pc join citation as c on pc.documentation=c.id where pc.process = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Citation citation = new Citation();
					citation.setId( rs.getString("id") );
					citation.setTitle( rs.getString("title") );
					citation.setDate( rs.getDate("date") );
					citation.setEdition( rs.getString("edition") );
					citation.setEditionDate( rs.getDate("editiondate") );
					citation.setIdentifier( rs.getString("identifier") );
					citation.setSeries( rs.getString("series") );
					citation.setOtherDetails( rs.getString("otherdetails") );
					citation.setCollectiveTitle( rs.getString("collectivetitle") );
					citation.setIsbn( rs.getString("isbn") );
					citation.setIssn( rs.getString("issn") );
					citation.setAlternativeTitle( rs.getString("alternatetitle") );

					List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
					PreparedStatement statement = con.prepareStatement( "select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where cor.citation = ? ;" );
					// Nested query per citation, closed before the next outer row.
					statement.setString( 1, citation.getId() );

					ResultSet resultSet = statement.executeQuery();

					while ( resultSet.next() ) {
						OnlineResource onlineResource = new OnlineResource();
						onlineResource.setId( resultSet.getString("onlineresourceid") );
						onlineResource.setLinkage( resultSet.getString("linkage") );
						onlineResource.setName( resultSet.getString("name") );
						onlineResource.setDescription( resultSet.getString("description") );
						String dataFormatId = resultSet.getString("dataformatid");
						if ( !resultSet.wasNull() ) {
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId( dataFormatId );
							dataFormat.setName( resultSet.getString("dataformatname") );
							onlineResource.setDataFormat( dataFormat );
						}
						String serviceFunctionId = resultSet.getString("servicefunctionid");
						if ( !resultSet.wasNull() ) {
							Vocabulary serviceFunction = new Vocabulary();
							serviceFunction.setId( serviceFunctionId );
							serviceFunction.setName( resultSet.getString("servicefunctionname") );
							onlineResource.setFunction( serviceFunction );
						}

						onlineResources.add( onlineResource );
					}

					resultSet.close();
					statement.close();

					citation.setOnlineResources( onlineResources );
					citations.add( citation );
				}

				acquisition.setDocumentations( citations );

				rs.close();
				stmt.close();


				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				// Responsible parties of the acquisition's process.
				stmt = con.prepareStatement( "select prp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from process_responsibleparty as prp join responsibleparty as rp on prp.relatedparty=rp.id join party as p on rp.party=p.id join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.process = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					RelatedParty relatedParty = new RelatedParty();
					Party party = new Party();
					Vocabulary role = new Vocabulary();
					party.setId( rs.getString("partyid") );
					party.setName( rs.getString("partyname") );
					role.setId( rs.getString("roleid") );
					role.setName( rs.getString("rolename") );
					relatedParty.setParty( party );
					relatedParty.setRole( role );

					List<Extent> extents = new ArrayList<Extent>();
					PreparedStatement statement = con.prepareStatement( "select rpe.description as description, t.starttime as starttime, t.endtime as endtime, g.wktextgeometryextent as geometryextent, crs.id as srsid, crs.title as srsname from responsibleparty_extent as rpe left join timeextent t on rpe.timeextent=t.id left join geovertextent g on rpe.geovertextent=g.id left join crs on g.srsname=crs.id where rpe.responsibleparty = ? ;" );
					// Extents are keyed by the responsibleparty link id.
					statement.setString( 1, rs.getString("relatedpartyid") );

					ResultSet resultSet = statement.executeQuery();

					while ( resultSet.next() ) {
						Extent extent = new Extent();
						extent.setDescription( resultSet.getString("description") );
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal, non-null dates form an instant; otherwise an interval with both
						// ends as read.
						if ( startDate != null && endDate != null && startDate.equals( endDate ) ) {
							timeExtent.setTimeInstant( true );
							timeExtent.setStartDate( startDate );
						} else {
							timeExtent.setTimeInstant( false );
							timeExtent.setStartDate( startDate );
							timeExtent.setEndDate( endDate );
						}
						extent.setTimeExtent( timeExtent );
						GeovertExtent geovertExtent = new GeovertExtent();
						geovertExtent.setGmd( resultSet.getString("geometryextent") );
						extent.setGeovertExtent( geovertExtent );

						extents.add( extent );
					}

					resultSet.close();
					statement.close();

					relatedParty.setExtents( extents );

					relatedParties.add( relatedParty );
				}

				acquisition.setRelatedParties( relatedParties );

				rs.close();
				stmt.close();


				List<Capability> capabilities = new ArrayList<Capability>();
				// Same capability query as for computations, keyed by the acquisition's process
				// id.
				stmt = con.prepareStatement( "select pc.id as capabilityid, pc.name as capabilityname, op.id as observedpropertyid, op.title as observedpropertyname, di.id as dimensionalityinstanceid, di.title as dimensionalityinstancename, dt.id as dimensionalitytimelineid, dt.title as dimensionalitytimelinename, u.id as unitid, u.title as unitname, pc.validmin as validmin, pc.validmax as validmax, pc.fillvalue as fillvalue, pc.extractedparameter as extractedparameter, vr.id as vectorrepresentationid, cr.id as compressedrepresentationid, cr.title as compressedrepresentationname, crs.id as crsid, crs.title as crsname from process_processcapability as ppc join processcapability as pc on ppc.capability=pc.id join observedproperty as op on pc.observedproperty=op.id left join dimensionality_instance as di on pc.dimensionalityinstance=di.id left join dimensionality_timeline as dt on pc.dimensionalitytimeline=dt.id left join unit as u on pc.units=u.id left join vectorrepresentation as vr on pc.vectorrepresentation=vr.id left join compressedrepresentation as cr on pc.compressedrepresentation=cr.id left join crs as crs on vr.crs=crs.id where ppc.process = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Capability capability = new Capability();
					capability.setId( rs.getString("capabilityid") );
					capability.setName( rs.getString("capabilityname") );
					capability.setValidMin( rs.getString("validmin") );
					capability.setValidMax( rs.getString("validmax") );
					capability.setFillValue( rs.getString("fillvalue") );
					// A NULL extractedparameter reads as false.
					capability.setExtractedParameter( rs.getBoolean("extractedparameter") );
					Vocabulary observedProperty = new Vocabulary();
					observedProperty.setId( rs.getString("observedpropertyid") );
					observedProperty.setName( rs.getString("observedpropertyname") );
					capability.setObservedProperty( observedProperty );
					Vocabulary dimensionalityInstance = new Vocabulary();
					dimensionalityInstance.setId( rs.getString("dimensionalityinstanceid") );
					dimensionalityInstance.setName( rs.getString( "dimensionalityinstancename" ) );
					// Each optional facet is attached only if its id or name is non-null.
					if ( dimensionalityInstance.getId() != null || dimensionalityInstance.getName() != null ) {
						capability.setDimensionalityInstance( dimensionalityInstance );
					}
					Vocabulary dimensionalityTimeline = new Vocabulary();
					dimensionalityTimeline.setId( rs.getString("dimensionalitytimelineid") );
					dimensionalityTimeline.setName( rs.getString( "dimensionalitytimelinename" ) );
					if ( dimensionalityTimeline.getId() != null || dimensionalityTimeline.getName() != null ) {
						capability.setDimensionalityTimeline( dimensionalityTimeline );
					}
					Vocabulary unit = new Vocabulary();
					unit.setId( rs.getString("unitid") );
					unit.setName( rs.getString( "unitname" ) );
					if ( unit.getId() != null || unit.getName() != null ) {
						capability.setUnit( unit );
					}
					Vocabulary compressedRepresentation = new Vocabulary();
					compressedRepresentation.setId( rs.getString("compressedrepresentationid") );
					compressedRepresentation.setName( rs.getString( "compressedrepresentationname" ) );
					if ( compressedRepresentation.getId() != null || compressedRepresentation.getName() != null ) {
						capability.setCompressedRepresentation( compressedRepresentation );
					}
					VectorRepresentation vectorRepresentation = new VectorRepresentation();
					vectorRepresentation.setId( rs.getString("vectorrepresentationid") );
					Vocabulary crs = new Vocabulary();
					crs.setId( rs.getString("crsid") );
					crs.setName( rs.getString( "crsname" ) );
					if ( crs.getId() != null || crs.getName() != null ) {
						vectorRepresentation.setCrs( crs );
					}

					List<Vocabulary> components = new ArrayList<Vocabulary>();
					PreparedStatement statement = con.prepareStatement( "select c.id as componentid, c.title as componentname from vectorrepresentation_component as vrc join component as c on vrc.component=c.id where vrc.vectorrepresentation = ? ;" );
					// No vector representation means a null id and therefore no components.
					statement.setString( 1, vectorRepresentation.getId() );

					ResultSet resultSet = statement.executeQuery();

					while ( resultSet.next() ) {
						Vocabulary component = new Vocabulary();
						component.setId( resultSet.getString("componentid") );
						component.setName( resultSet.getString( "componentname" ) );
						if ( component.getId() != null || component.getName() != null ) {
							components.add( component );
						}
					}

					vectorRepresentation.setComponents( components );

					resultSet.close();
					statement.close();


					List<Vocabulary> projections = new ArrayList<Vocabulary>();
					statement = con.prepareStatement( "select p.id as projectionid, p.title as projectionname from vectorrepresentation_projection as vrp join projection as p on vrp.projection=p.id where vrp.vectorrepresentation = ? ;" );
					statement.setString( 1, vectorRepresentation.getId() );

					resultSet = statement.executeQuery();

					while ( resultSet.next() ) {
						Vocabulary projection = new Vocabulary();
						projection.setId( resultSet.getString("projectionid") );
						projection.setName( resultSet.getString( "projectionname" ) );
						if ( projection.getId() != null || projection.getName() != null ) {
							projections.add( projection );
						}
					}

					vectorRepresentation.setProjections( projections );

					resultSet.close();
					statement.close();

					// Attach the representation only when it exists.
					if ( vectorRepresentation.getId() != null ) {
						capability.setVectorRepresentation( vectorRepresentation );
					}


					List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
					statement = con.prepareStatement( "select q.id as qualifierid, q.title as qualifiername from processcapability_qualifier as pcq join qualifier as q on pcq.qualifier=q.id where pcq.processcapability = ? ;" );
					// Qualifiers are keyed by capability id.
					statement.setString( 1, capability.getId() );

					resultSet = statement.executeQuery();

					while ( resultSet.next() ) {
						Vocabulary qualifier = new Vocabulary();
						qualifier.setId( resultSet.getString("qualifierid") );
						qualifier.setName( resultSet.getString( "qualifiername" ) );
						if ( qualifier.getId() != null || qualifier.getName() != null ) {
							qualifiers.add( qualifier );
						}
					}

					capability.setQualifiers( qualifiers );

					resultSet.close();
					statement.close();

					capabilities.add( capability );
				}

				acquisition.setCapabilities( capabilities );

				rs.close();
				stmt.close();


				List<Instrument> instruments = new ArrayList<Instrument>();
				// Instruments linked to this acquisition; id and name are read by label from
				// select *.
				stmt = con.prepareStatement( "select * from acquisition_instrument as ai join instrument as i on ai.instrument=i.id where ai.acquisition = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Instrument instrument = new Instrument();
					instrument.setId( rs.getString("id") );
					instrument.setName( rs.getString("name") );
					instruments.add( instrument );
				}

				acquisition.setInstruments( instruments );

				rs.close();
				stmt.close();


				List<Platform> platforms = new ArrayList<Platform>();
				// Platforms linked to this acquisition.
				stmt = con.prepareStatement( "select * from acquisition_platform as ap join platform as p on ap.platform=p.id where ap.acquisition = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Platform platform = new Platform();
					platform.setId( rs.getString("id") );
					platform.setName( rs.getString("name") );
					platforms.add( platform );
				}

				acquisition.setPlatforms( platforms );

				rs.close();
				stmt.close();


				List<Operation> operations = new ArrayList<Operation>();
				// Operations linked to this acquisition; each row becomes an Operation with id and
				// name.
				stmt = con.prepareStatement( "select * from acquisition_operation as ao join operation as o on ao.operation=o.id where acquisition = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Operation instrument = new Operation();
					instrument.setId( rs.getString("id") );
					instrument.setName( rs.getString("name") );
					operations.add( instrument );
				}

				acquisition.setOperations( operations );

				rs.close();
				stmt.close();


				// Each pair is a new Tuple holding freshly built Platform and Instrument objects,
				// so one platform appearing in two pairs gives two separate Platform objects.
				List<Tuple<Platform, Instrument>> platformInstrumentPairs = new ArrayList<Tuple<Platform,Instrument>>();
				stmt = con.prepareStatement( "select p.id as platformid, p.name as platformname, i.id as instrumentid, i.name as instrumentname from acquisition_platform_instrument as api join platform as p on api.platform=p.id join instrument as i on api.instrument=i.id where api.acquisition = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Platform platform = new Platform();
					platform.setId( rs.getString("platformid") );
					platform.setName( rs.getString("platformname") );
					Instrument instrument = new Instrument();
					instrument.setId( rs.getString("instrumentid") );
					instrument.setName( rs.getString("instrumentname") );
					// The platform goes in the first slot of the tuple and the instrument in the
					// second.
					Tuple<Platform, Instrument> platformInstrumentPair = new Tuple<Platform, Instrument>( platform, instrument );

					platformInstrumentPairs.add( platformInstrumentPair );
				}

				acquisition.setPlatformInstrumentPairs( platformInstrumentPairs );

				rs.close();
				stmt.close();


				// One tuple per recorded instrument and mode combination, with the instrument
				// first.
				List<Tuple<Instrument, OperationalMode>> instrumentOperationModePairs = new ArrayList<Tuple<Instrument,OperationalMode>>();
				stmt = con.prepareStatement( "select i.id as instrumentid, i.name as instrumentname, om.id as modeid, om.name as modename, om.description as modedescription from acquisition_instrument_instrumentoperationmode as aio join instrument as i on aio.instrument=i.id join instrumentoperationalmode as om on aio.mode=om.id where aio.acquisition = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Instrument instrument = new Instrument();
					instrument.setId( rs.getString("instrumentid") );
					instrument.setName( rs.getString("instrumentname") );
					OperationalMode operationalMode = new OperationalMode();
					// The mode id is stored as read, without the '#' split that getInstrument
					// applies.
					operationalMode.setId( rs.getString("modeid") );
					operationalMode.setName( rs.getString("modename") );
					operationalMode.setDescription( rs.getString("modedescription") );
					Tuple<Instrument, OperationalMode> instrumentOperationModePair = new Tuple<Instrument, OperationalMode>( instrument, operationalMode );

					instrumentOperationModePairs.add( instrumentOperationModePair );
				}

				acquisition.setInstrumentOperationalModePairs( instrumentOperationModePairs );
			}

			// On the found path these close the instrument–mode query; otherwise they close the
			// core query.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection( con, datasource );
		} catch ( SQLException e ) {
			logger.error( "Error executing query getting acquisition", e );
			e.printStackTrace();
		}

		return acquisition;
	}

	public List<Vocabulary> getProcedures() {
		// Lists every process as a vocabulary entry ordered by id. Processes have no title read
		// here, so the id also serves as the name.
		List<Vocabulary> procedures = new ArrayList<Vocabulary>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from process order by id ;");
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				Vocabulary procedure = new Vocabulary();
				procedure.setId(rs.getString("id"));
				procedure.setName(rs.getString("id")); 
				procedures.add(procedure);
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting procedures", e);
			e.printStackTrace();
		}
		return procedures;
	}
	
	
	
	
	
	public List<Vocabulary> getFeatureOfInterests() {
		// Reads features of interest from regionofspace, using title as the name.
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
		// Reads the result accumulation vocabulary.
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
		// Reads the related observation role vocabulary.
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
		// Reads the service function vocabulary; the same ids appear as the function of online
		// resources.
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
		// Reads the result data format vocabulary; online resources link to it through
		// applicationprofile.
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

	
	public List<Vocabulary> getProcessCapabilities() {
		// Lists every process capability ordered by id, naming each entry from the capability's
		// name column rather than a title.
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

	public List<User> getDataProviderUsers() {
		// Lists users holding the dataprovider role, ordered by name, with email and name filled.
		// A user with that role twice would appear twice, because the join is not made distinct.
		List<User> users = new ArrayList<User>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			// The column named user is quoted because user is a reserved word in SQL.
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
		// Reads the licence vocabulary, id and title.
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
		// Reads the component vocabulary.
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
		// Reads the projection vocabulary.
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
		// Reads the compressed representation vocabulary.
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
		// Reads the qualifier vocabulary.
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
	
	
	public Map<String, Integer> getSummaryOfEntries() {
		// Counts rows for twelve entity kinds on one connection and stores each under a fixed key,
		// such as individuals or dataProviders. Counts run in a fixed order. An SQLException stops
		// the remaining counts, so the map then holds only the keys counted before the failure.
		Map<String, Integer> summaryOfEntries = new HashMap<String, Integer>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			// count(party) counts non-null party values, which here is one per individual row.
			PreparedStatement stmt = con.prepareStatement("select count(party) as count from individual ;");
			ResultSet rs = stmt.executeQuery();
			if(rs.next()) {
				// count returns a bigint; getInt narrows it to int, which holds counts up to
				// 2147483647.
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
			
			// Acquisitions are counted before computations, though the order has no effect on the
			// map's contents.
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
			
			// Counts observation rows, which no other method in this class reads.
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
			
			// Released only after all twelve counts succeed.
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing summary of entries", e);
			e.printStackTrace();
		}
		return summaryOfEntries;
	}
	
	
	public List<OperationalMode> getOperationalModesForInstrument(String instrumentId)
	{
		// Lists an instrument's operational modes with their full stored id and name. Unlike
		// getInstrument it does not split the id on '#' and does not read descriptions.
		List<OperationalMode> operationalModes = new ArrayList<OperationalMode>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource); 
			PreparedStatement stmt = con.prepareStatement(
					"select iom.id as id, iom.name as name from instrumentoperationalmode as iom join instrument_instrumentoperationalmode as iiom"
					+ " on iom.id=iiom.operationmode where iiom.instrument = ? ; ");
			// Instrument id bound into the link table filter.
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
	
	public StoreData getStoreData()
	{
		// Gathers the lists needed by the GUI into one StoreData by calling the list methods one
		// after another. Each call gets and releases its own connection, or shares the
		// transaction's connection when one is active. A failure in one call only leaves that list
		// empty or partial; the others still run.
		StoreData storeData = new StoreData();
		
		// Admin users are the data provider role users from getDataProviderUsers.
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

		// Procedures are plain vocabulary entries whose name equals their id.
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

		// Licence lists keyed by provider namespace, filled in row order.
		Map<String, List<Vocabulary>> licencesListMap = new HashMap<String, List<Vocabulary>>();
		// Provider per namespace. Each row replaces the entry with a new DataProvider carrying the
		// same namespace and name.
		Map<String, DataProvider> dataProviderMap = new HashMap<String, DataProvider>();
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			// distinct removes repeated (namespace, name, licence title, definition) rows, so a
			// provider with 500 observations under one licence yields one row.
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
				dataProviderMap.put(rs.getString("namespace"), dataProvider);
				Vocabulary licence = new Vocabulary();
				licence.setName(rs.getString("licencetitle"));
				licence.setDefinition(rs.getString("licencedefinition"));
				// The first row seen for a namespace creates its licence list, and each following
				// row appends. Licences carry only a name and definition, no id.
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


		// Built from the maps after the try block, so rows read before an SQLException still
		// produce entries. The list order follows HashMap iteration, not the SQL ordering by
		// namespace.
		for (String namespace: dataProviderMap.keySet()) {
			DataProviderPolicies dataProviderPolicies = new DataProviderPolicies();
			dataProviderPolicies.setDataProvider(dataProviderMap.get(namespace));
			dataProviderPolicies.setLicences(licencesListMap.get(namespace));
			dataProviderPoliciesList.add(dataProviderPolicies);
		}

		return dataProviderPoliciesList;
	}

	public ObservedProperty getObservedPropertyById(String observedPropertyId) {
		
		ObservedProperty observedProperty = new ObservedProperty();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from observedproperty where id = ?");
			stmt.setString(1, observedPropertyId);
			
			ResultSet rs = stmt.executeQuery();
			
			if(rs.next()){
				// The core vocabulary entry carries id, title as name, shortlabel and definition.
				Vocabulary obsProp = new Vocabulary();
				obsProp.setId(rs.getString("id"));
				obsProp.setName(rs.getString("title"));
				obsProp.setShortname(rs.getString("shortlabel"));
				obsProp.setDefinition(rs.getString("definition"));
				observedProperty.setObservedProperty(obsProp);
				
				// Reads the column only so that wasNull can tell whether a propagation mode is
				// set; the value itself is discarded.
				rs.getString("propagationMode");
				if(!rs.wasNull()){
					// A second query re-reads the property joined to its propagation mode.
					// propagationmode's columns come first, so the repeated labels id, title and
					// shortlabel resolve to the mode's values, as JDBC returns the first matching
					// column.
					PreparedStatement statement = con.prepareStatement("select * from propagationmode as pm join observedproperty as op " 
							+ "on pm.id=op.propagationmode where op.id = ?;");
					statement.setString(1, observedPropertyId);
					ResultSet resultSet = statement.executeQuery();
					// The mode is attached only if the join found its row.
					if(resultSet.next()){
						Vocabulary propagationMode = new Vocabulary();
						propagationMode.setId(resultSet.getString("id"));
						propagationMode.setName(resultSet.getString("title"));
						propagationMode.setShortname(resultSet.getString("shortlabel"));
						observedProperty.setPropagationMode(propagationMode);
					}
					resultSet.close();
					statement.close();
				}

				List<Vocabulary> phenomenons = new ArrayList<Vocabulary>();
				// Phenomena are listed through the observedproperty_phenomenon link, with the
				// phenomenon's columns first in select *.
				PreparedStatement statement = con.prepareStatement("select * from phenomenon as p join observedproperty_phenomenon as opp " 
						+ "on p.id=opp.phenomenon where opp.observedproperty = ?;");
				statement.setString(1, observedPropertyId);
				ResultSet resultSet = statement.executeQuery();
				while(resultSet.next()){
					Vocabulary phenomenon = new Vocabulary();
					phenomenon.setId(resultSet.getString("id"));
					phenomenon.setName(resultSet.getString("title"));
					phenomenon.setShortname(resultSet.getString("shortlabel"));
					phenomenons.add(phenomenon);
				}
				observedProperty.setPhenomenons(phenomenons);
				resultSet.close();
				statement.close();
					
				// The same statement variable is reused for each list, after closing the previous
				// one.
				List<Vocabulary> measurands = new ArrayList<Vocabulary>();
				statement = con.prepareStatement("select * from measurand as m join observedproperty_measurand as opm " 
						+ "on m.id=opm.measurand where opm.observedproperty = ?;");
				statement.setString(1, observedPropertyId);
				resultSet = statement.executeQuery();
				while(resultSet.next()){
					Vocabulary measurand = new Vocabulary();
					measurand.setId(resultSet.getString("id"));
					measurand.setName(resultSet.getString("title"));
					measurand.setShortname(resultSet.getString("shortlabel"));
					measurands.add(measurand);
				}
				observedProperty.setMeasurands(measurands);
				resultSet.close();
				statement.close();
				
				List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
				// Qualifiers use the same id, title and shortlabel mapping as the other lists.
				statement = con.prepareStatement("select * from qualifier as q join observedproperty_qualifier as opq " 
						+ "on q.id=opq.qualifier where opq.observedproperty = ?;");
				statement.setString(1, observedPropertyId);
				resultSet = statement.executeQuery();
				while(resultSet.next()){
					Vocabulary qualifier = new Vocabulary();
					qualifier.setId(resultSet.getString("id"));
					qualifier.setName(resultSet.getString("title"));
					qualifier.setShortname(resultSet.getString("shortlabel"));
					qualifiers.add(qualifier);
				}
				observedProperty.setQualifiers(qualifiers);
				resultSet.close();
				statement.close();
				
				List<Vocabulary> interactions = new ArrayList<Vocabulary>();
				// Interactions are read through observedproperty_interaction.
				statement = con.prepareStatement("select * from interaction as i join observedproperty_interaction as opi " 
						+ "on i.id=opi.interaction where opi.observedproperty = ?;");
				statement.setString(1, observedPropertyId);
				resultSet = statement.executeQuery();
				while(resultSet.next()){
					Vocabulary interaction = new Vocabulary();
					interaction.setId(resultSet.getString("id"));
					interaction.setName(resultSet.getString("title"));
					interaction.setShortname(resultSet.getString("shortlabel"));
					interactions.add(interaction);
				}
				observedProperty.setInteractions(interactions);
				resultSet.close();
				statement.close();
			}
			// Closes the core query, which stays open on both paths.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting observed property", e);
			e.printStackTrace();
		}
		return observedProperty;
	}

	public CompositeObservedProperty getCompositeObservedPropertyById(String compositeObservedPropertyId) {
		
		CompositeObservedProperty compositeObservedProperty = new CompositeObservedProperty();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from observedproperty where id = ?;");
			
			stmt.setString(1, compositeObservedPropertyId);
			
			ResultSet rs = stmt.executeQuery();
			
			if(rs.next()){
				Vocabulary compositeObsProp = new Vocabulary();
				compositeObsProp.setId(rs.getString("id"));
				compositeObsProp.setName(rs.getString("title"));
				compositeObsProp.setShortname(rs.getString("shortlabel"));
				compositeObsProp.setDefinition(rs.getString("definition"));
				compositeObservedProperty.setCompositeObservedProperty(compositeObsProp);
				
				List<Vocabulary> simpleObservedProperties = new ArrayList<Vocabulary>();
				// observedproperty is listed first, so the repeated labels resolve to the
				// sub-property's own columns.
				PreparedStatement statement = con.prepareStatement("select * from observedproperty op join compositeproperty_subproperties cps " +
						"on op.id=cps.simpleproperty where cps.composite = ?");
				statement.setString(1, compositeObservedPropertyId);
				ResultSet resultSet = statement.executeQuery();
				// Each sub-property keeps id, title and shortlabel, without its definition.
				while(resultSet.next()){
					Vocabulary simpleObservedProperty = new Vocabulary();
					simpleObservedProperty.setId(resultSet.getString("id"));
					simpleObservedProperty.setName(resultSet.getString("title"));
					simpleObservedProperty.setShortname(resultSet.getString("shortlabel"));
					simpleObservedProperties.add(simpleObservedProperty);
				}
				compositeObservedProperty.setSimpleObservedProperties(simpleObservedProperties);
				resultSet.close();
				statement.close();
				
			}
			// Closes the core query on both paths.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting composite observed property", e);
			e.printStackTrace();
		}
		return compositeObservedProperty;
	}

	public Vocabulary getPhenomenonById(String phenomenonId) {
		
		Vocabulary phenomenon = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from phenomenon where id = ?;");
			
			stmt.setString(1, phenomenonId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				phenomenon.setId(rs.getString("id"));
				phenomenon.setName(rs.getString("title"));
				phenomenon.setShortname(rs.getString("shortlabel"));
				phenomenon.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting phenomenon", e);
			e.printStackTrace();
		}
		return phenomenon;
	}
	
	public Vocabulary getMeasurandById(String measurandId) {
		
		Vocabulary measurand = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from measurand where id = ?;");
			
			stmt.setString(1, measurandId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				measurand.setId(rs.getString("id"));
				measurand.setName(rs.getString("title"));
				measurand.setShortname(rs.getString("shortlabel"));
				measurand.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting measurand", e);
			e.printStackTrace();
		}
		return measurand;
	}
	
	public Vocabulary getQualifierById(String qualifierId) {
		
		Vocabulary qualifier = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from qualifier where id = ?;");
			
			stmt.setString(1, qualifierId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				qualifier.setId(rs.getString("id"));
				qualifier.setName(rs.getString("title"));
				qualifier.setShortname(rs.getString("shortlabel"));
				qualifier.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting qualifier", e);
			e.printStackTrace();
		}
		return qualifier;
	}
	
	public Vocabulary getInteractionById(String interactionId) {
		
		Vocabulary interaction = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from interaction where id = ?;");
			
			stmt.setString(1, interactionId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				interaction.setId(rs.getString("id"));
				interaction.setName(rs.getString("title"));
				interaction.setShortname(rs.getString("shortlabel"));
				interaction.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting interaction", e);
			e.printStackTrace();
		}
		return interaction;
	}
	
	public Vocabulary getPropagationModeById(String propagationModeId) {
		
		Vocabulary propagationMode = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from propagationmode where id = ?;");
			
			stmt.setString(1, propagationModeId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				propagationMode.setId(rs.getString("id"));
				propagationMode.setName(rs.getString("title"));
				propagationMode.setShortname(rs.getString("shortlabel"));
				propagationMode.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting propagation mode", e);
			e.printStackTrace();
		}
		return propagationMode;
	}
	
	public Vocabulary getComponentById(String componentId) {
		
		Vocabulary component = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from component where id = ?;");
			
			stmt.setString(1, componentId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				component.setId(rs.getString("id"));
				component.setName(rs.getString("title"));
				component.setShortname(rs.getString("shortlabel"));
				component.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting component", e);
			e.printStackTrace();
		}
		return component;
	}
	
	public Vocabulary getCompressedRepresentationById(String compressedRepresentationId) {
		
		Vocabulary compressedRepresentation = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from compressedrepresentation where id = ?;;");
			
			stmt.setString(1, compressedRepresentationId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				compressedRepresentation.setId(rs.getString("id"));
				compressedRepresentation.setName(rs.getString("title"));
				compressedRepresentation.setShortname(rs.getString("shortlabel"));
				compressedRepresentation.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting compressed representation", e);
			e.printStackTrace();
		}
		return compressedRepresentation;
	}
	
	public Vocabulary getComputationTypeById(String computationTypeId) {
		
		Vocabulary computationType = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from computationtype where id = ?;");
			
			stmt.setString(1, computationTypeId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				computationType.setId(rs.getString("id"));
				computationType.setName(rs.getString("title"));
				computationType.setShortname(rs.getString("shortlabel"));
				computationType.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting computation type", e);
			e.printStackTrace();
		}
		return computationType;
	}
	
	public Vocabulary getCrsById(String crsId) {
		
		Vocabulary crs = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from crs where id = ?;");
			
			stmt.setString(1, crsId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				crs.setId(rs.getString("id"));
				crs.setName(rs.getString("title"));
				crs.setShortname(rs.getString("shortlabel"));
				crs.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting crs", e);
			e.printStackTrace();
		}
		return crs;
	}

	public Vocabulary getDimensionalityInstanceById(String dimensionalityInstanceId) {
		
		Vocabulary dimensionalityInstance = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from dimensionality_instance where id = ?;");
			
			stmt.setString(1, dimensionalityInstanceId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				dimensionalityInstance.setId(rs.getString("id"));
				dimensionalityInstance.setName(rs.getString("title"));
				dimensionalityInstance.setShortname(rs.getString("shortlabel"));
				dimensionalityInstance.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting dimensionality instance", e);
			e.printStackTrace();
		}
		return dimensionalityInstance;
	}

	public Vocabulary getDimensionalityTimelineById(String dimensionalityTimelineId) {
		
		Vocabulary dimensionalityTimeline = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from dimensionality_timeline where id = ?;");
			
			stmt.setString(1, dimensionalityTimelineId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				dimensionalityTimeline.setId(rs.getString("id"));
				dimensionalityTimeline.setName(rs.getString("title"));
				dimensionalityTimeline.setShortname(rs.getString("shortlabel"));
				dimensionalityTimeline.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting dimensionality timeline", e);
			e.printStackTrace();
		}
		return dimensionalityTimeline;
	}

	public Vocabulary getLicenceById(String licenceId) {
		
		Vocabulary licence = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from licence where id = ?;");
			
			stmt.setString(1, licenceId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				licence.setId(rs.getString("id"));
				licence.setName(rs.getString("title"));
				licence.setShortname(rs.getString("shortlabel"));
				licence.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting licence", e);
			e.printStackTrace();
		}
		return licence;
	}

	public Vocabulary getFeatureOfInterestById(String featureOfInterestId) {
		
		Vocabulary featureOfInterest = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from regionofspace where id = ?;");
			
			stmt.setString(1, featureOfInterestId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				featureOfInterest.setId(rs.getString("id"));
				featureOfInterest.setName(rs.getString("title"));
				featureOfInterest.setShortname(rs.getString("shortlabel"));
				featureOfInterest.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting feature of interest", e);
			e.printStackTrace();
		}
		return featureOfInterest;
	}

	public Vocabulary getInstrumentTypeById(String instrumentTypeId) {
		
		Vocabulary instrumentType = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from instrumenttype where id = ?;");
			
			stmt.setString(1, instrumentTypeId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				instrumentType.setId(rs.getString("id"));
				instrumentType.setName(rs.getString("title"));
				instrumentType.setShortname(rs.getString("shortlabel"));
				instrumentType.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting instrument type", e);
			e.printStackTrace();
		}
		return instrumentType;
	}

	public Vocabulary getPlatformTypeById(String platformTypeId) {
		
		Vocabulary platformType = new Vocabulary();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from platformtype where id = ?;");
			
			stmt.setString(1, platformTypeId);
			
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				platformType.setId(rs.getString("id"));
				platformType.setName(rs.getString("title"));
				platformType.setShortname(rs.getString("shortlabel"));
				platformType.setDefinition(rs.getString("definition"));
			}
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting platform type", e);
			e.printStackTrace();
		}
		return platformType;
	}

	public Vocabulary getProjectionById(String projectionId) {
		
		Vocabulary projection = new Vocabulary();

		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			
			PreparedStatement stmt = con
				.prepareStatement("select * from projection where id = ?;");
			stmt.setString(1, projectionId);
				
			ResultSet rs = stmt.executeQuery();
				
			while (rs.next()) {
				projection.setId(rs.getString("id"));
				projection.setName(rs.getString("title"));
				projection.setShortname(rs.getString("shortlabel"));
				projection.setDefinition(rs.getString("definition"));
				// Stops after the first row, so any duplicate rows with the same id are ignored.
				break;
			}
			
			rs.close();
			stmt.close();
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
	
	public void setDatasource(DataSource datasource) {
		// Replaces the DataSource used by every later query; calls already running keep the
		// connection they obtained.
		this.datasource = datasource;
	}

	public DataSource getDatasource() {
		// Returns the injected DataSource, or null if none was set.
		return datasource;
	}
}
