package eu.bratavex.espas.gui.server.dataaccess;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level read-only transaction setting covering the public methods of this bean. It takes
 * effect only when Spring creates the instance and routes calls through its transaction proxy.
 */
@Transactional(readOnly=true)
public class DataAccessServiceCore {

	/**
	 * One logger shared by all instances.
	 */
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

	/**
	 * Null until a DataSource is assigned.
	 */
	private DataSource datasource = null;
	
	/**
	 * Each query takes exactly one positional parameter, the key of the parent row. Queries with
	 * no "?" take none.
	 */
	private static final String GET_PROCEDURE = "select * from views.resource where id=?";
	/**
	 * select * over the join returns the organization columns followed by the party columns. Rows
	 * are ordered by the party name.
	 */
	private static final String GET_ORGANIZATIONS = "select * from organization as o join party as p on o.party=p.id order by p.name;";
	
	/**
	 * The inner join to identifier drops any individual without an identifier row, so the query
	 * then returns no row. An individual without an organization still returns a row, with
	 * organizationid and organizationname null. The column aliases are the names results are read
	 * by, so renaming one changes the result shape.
	 */
	private static final String GET_INDIVIDUAL = "select p.id as individualid, p.name as individualname, i.position as positionname, ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, orgparty.id as organizationid, orgparty.name as organizationname " +
			"from individual as i join party as p on i.party=p.id join identifier as ident on p.id=ident.espasid left join organization as o on i.organization=o.party left join party orgparty on o.party=orgparty.id where i.party = ? ;";
		
		
	/**
	 * The filter on pci.party discards rows where the left join to party_contactinfo found no
	 * match. In practice only contact infos linked to the given party come back. Online resource,
	 * service function and data format columns are null when absent. applicationprofile is
	 * returned raw and also resolved against resultdataformat into dataformatid and
	 * dataformatname.
	 */
	private static final String GET_PARTY_CONTACT_INFOS = "select ci.addressfirstline as addressfirstline, ci.addresssecondline as addresssecondline, ci.city as city, ci.administrativearea as administrativearea, " +
			"ci.postalcode as postalcode, ci.country as country, ci.email as email, ci.telephone as telephone, ci.fax as fax, ci.hoursofservice as hoursofservice, ci.contactinstructions as contactinstructions, " +
			"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
			"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
			"rdf.id as dataformatid, rdf.title as dataformatname " +
			"from contactinfo as ci left join party_contactinfo as pci on ci.id=pci.contactinfo " +
			"left join onlineresource as o on ci.onlineresource=o.id left join servicefunction as sf on o.function=sf.id " +
			"left join resultdataformat as rdf on o.applicationprofile=rdf.id where pci.party = ? ;";
	
	private static final String GET_PARTIES = "select * from party order by name ;";
	
	private static final String GET_ROLES = "select * from relatedpartyrole order by title ;";
	
	/**
	 * The horizontal reference systems come from the crs table, the same table the extent and
	 * capability queries join for srs names.
	 */
	private static final String GET_SRS = "select * from crs order by title ;";
	private static final String GET_VSRS = "select * from verticalcrs order by title ;";

	
	
	/**
	 * The inner join to identifier means an organization without an identifier row returns no row.
	 */
	private static final String GET_ORGANIZATION = "select p.id as organizationid, p.name as organizationname, o.description as description, o.shortname as shortname, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate " +
			"from organization as o join party as p on o.party=p.id join identifier as ident on p.id=ident.espasid where o.party = ? ;";
	
	/**
	 * relatedpartyid is the responsibleparty row, while partyid is the party behind it. All joins
	 * are inner, so a responsible party without a party or a role is left out.
	 */
	private static final String GET_ORGANIZATION_RESPONSIBLEPARTIES = "select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename " +
			"from organization_responsibleparty as orp join responsibleparty as rp on orp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where orp.organization = ? ;";
	
	/**
	 * Every part of an extent is optional. Time columns are null without a timeextent, and
	 * geometry and srs columns are null without a geovertextent. The srs is reached only through
	 * the geometry row.
	 */
	private static final String GET_EXTENTS = "select rpe.description as description, t.starttime as starttime, t.endtime as endtime, g.wktextgeometryextent as geometryextent, crs.id as srsid, crs.title as srsname from responsibleparty_extent as rpe " +
			"left join timeextent t on rpe.timeextent=t.id left join geovertextent g on rpe.geovertextent=g.id left join crs on g.srsname=crs.id " +
			"where rpe.responsibleparty = ? ;";
	
	
	private static final String GET_STATUSES = "select * from status order by title ;"; 
	

	
	private static final String GET_PROJECTS = "select * from project order by name ;"; 
	/**
	 * The identifier join is inner, so a project without an identifier row returns nothing. The
	 * parent project is a self-join on project and is null for a project without a parent. Status
	 * and licence columns are also null when missing.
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
	 * Returns the link-table columns together with all citation columns.
	 */
	private static final String GET_PROJECT_CITATIONS = "select * from project_citation as pc join citation as c on pc.documentation=c.id where pc.project = ? ;";
	private static final String GET_CITATION_ONLINERESOURCES = "select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor " +
			"join onlineresource as o on cor.onlineresource=o.id " +
			"left join servicefunction as sf on o.function=sf.id " +
			"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
			"where cor.citation = ? ;";
	private static final String GET_PROJECT_RESPONSIBLEPARTIES = "select prp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from project_responsibleparty as prp " +
			"join responsibleparty as rp on prp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.project = ? ;";
	/**
	 * PostgreSQL array_agg returns one row per distinct (type, thesaurus) pair, with that pair's
	 * keywords collected into one array. Example: keywords a and b under (T, X) plus c under (T,
	 * Y) give two rows, {a,b} and {c}. Without an ORDER BY, the order inside each array and of the
	 * rows is unspecified.
	 */
	private static final String GET_PROJECT_KEYWORDS = "select array_agg(k.keyword) as keywords, k.type as type, k.thesaurus as thesaurus from project_keyword as pk " +
			"join keyword as k on pk.keyword=k.id where pk.project = ? group by type, thesaurus ;";
	
	/**
	 * Unlike the other lookup lists, this query has no ORDER BY, so row order is not defined.
	 */
	private static final String GET_PLATFORMTYPES = "select * from platformtype ;"; 
	/**
	 * Platform type is an inner join, so a platform without a type returns no row. Location is
	 * optional.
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
	private static final String GET_PLATFORM_CITATIONS = "select * from platform_citation as pc join citation as c on pc.documentation=c.id where pc.platform = ? ;";
	/**
	 * The link column here is named responsibleparty rather than relatedparty. It is aliased to
	 * relatedpartyid so the result columns match the other responsible-party queries.
	 */
	private static final String GET_PLATFORM_RESPONSIBLEPARTIES = "select prp.responsibleparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from platform_responsibleparty as prp " +
			"join responsibleparty as rp on prp.responsibleparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.platform = ? ;";

	
	
	private static final String GET_INSTRUMENTTYPES = "select * from instrumenttype order by title ;";
	private static final String GET_INSTRUMENTS = "select * from instrument order by name ;";
	/**
	 * Both identifier and instrument type are inner joins, and a missing one gives an empty
	 * result.
	 */
	private static final String GET_INSTRUMENT = "select i.id as instrumentid, i.name as instrumentname, i.version as instrumentversion, i.description as instrumentdescription, " +
			"i.url as instrumenturl, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"it.id as instrumenttypeid, it.title as instrumenttypename " +
			"from instrument as i join identifier as ident on i.id=ident.espasid join instrumenttype as it on i.type=it.id where i.id = ? ;";
	private static final String GET_INSTRUMENT_CITATIONS = "select * from instrument_citation as ic join citation as c on ic.documentation=c.id where ic.instrument = ? ;";
	/**
	 * Same aliasing as the platform query: irp.responsibleparty is exposed as relatedpartyid.
	 */
	private static final String GET_INSTRUMENT_RESPONSIBLEPARTIES = "select irp.responsibleparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from instrument_responsibleparty as irp " +
			"join responsibleparty as rp on irp.responsibleparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where irp.instrument = ? ;";
	/**
	 * Returns the link-table columns together with all operational-mode columns.
	 */
	private static final String GET_INSTRUMENT_OPERATIONALMODES = "select * from instrument_instrumentoperationalmode as iiom " +
			"join instrumentoperationalmode as iom on iiom.operationmode=iom.id where iiom.instrument = ? ;";
	
	private static final String GET_PLATFORMS = "select * from platform order by name ;"; 
	private static final String GET_OPERATIONS = "select * from operation order by name ;";
	/**
	 * Status and location are optional. Only the identifier must exist.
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
	private static final String GET_OPERATION_CITATIONS = "select * from operation_citation as oc join citation as c on oc.documentation=c.id where oc.operation = ? ;";
	private static final String GET_OPERATION_RESPONSIBLEPARTIES = "select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from operation_responsibleparty as orp " +
			"join responsibleparty as rp on orp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
            "join relatedpartyrole as rpr on rp.partyfunction=rpr.id where orp.operation = ? ;";
	private static final String GET_OPERATION_PLATFORMS = "select p.id as platformid, p.name as platformname from operation_platform as op " +
			"join platform as p on op.platform=p.id where op.operation = ? ;";

	private static final String GET_COMPUTATIONTYPES = "select * from computationtype order by title ;";
	private static final String GET_OBSERVED_PROPERTIES = "select * from observedproperty order by title ;";
	private static final String GET_DIMENSIONALITY_INSTANCES = "select * from dimensionality_instance order by title ;";
	private static final String GET_DIMENSIONALITY_TIMELINES = "select * from dimensionality_timeline order by title ;";
	private static final String GET_UNITS = "select * from unit order by title ;";
	/**
	 * A computation is keyed by its process id, so computationid is the process id and the
	 * parameter is that id. The output citation columns use bare aliases such as title and date,
	 * the same as the acquisition, input and algorithm queries. Only the id alias differs between
	 * them. The output, source, citation and licence columns are null when absent.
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
	private static final String GET_PROCESS_CITATIONS = "select * from process_citation as pc join citation as c on pc.documentation=c.id where pc.process = ? ;";
	private static final String GET_PROCESS_RESPONSIBLEPARTIES = "select prp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from process_responsibleparty as prp " +
			"join responsibleparty as rp on prp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where prp.process = ? ;";
	/**
	 * The crs is joined through the vector representation, so crsid and crsname are null whenever
	 * a capability has no vector representation. The inner join to observedproperty leaves out
	 * capabilities without one.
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
	
	private static final String GET_PROCESSCAPABILITY_QUALIFIERS = "select q.id as qualifierid, q.title as qualifiername from processcapability_qualifier as pcq " +
			"join qualifier as q on pcq.qualifier=q.id where pcq.processcapability = ? ;"; 
	private static final String GET_VECTORREPRESENTATION_COMPONENTS = "select c.id as componentid, c.title as componentname from vectorrepresentation_component as vrc " +
			"join component as c on vrc.component=c.id " +
			"where vrc.vectorrepresentation = ? ;"; 
	private static final String GET_VECTORREPRESENTATION_PROJECTIONS = "select p.id as projectionid, p.title as projectionname from vectorrepresentation_projection as vrp " +
			"join projection as p on vrp.projection=p.id " +
			"where vrp.vectorrepresentation = ? ;"; 
	
	
	private static final String GET_COMPUTATION_INPUTS = "select io.id as inputid, io.name as inputname, s.description as inputdescription, " +
			"cit.id as inputcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, " +
			"cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, " +
			"cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle " +
			"from computation_inputoutput as cio " +
			"join inputoutput as io on cio.input=io.id " +
			"left join source as s on io.description=s.id left join citation as cit on s.citation=cit.id " +
			"where cio.computation = ? ;";
	private static final String GET_COMPUTATION_ALGORITHMS = "select a.id as algorithmid, a.description as algorithmdescription, " +
			"cit.id as algorithmcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, " +
			"cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, " +
			"cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle " +
			"from computation_algorithm as ca join algorithm as a on ca.algorithm=a.id " +
			"left join citation as cit on a.citation=cit.id where ca.computation = ? ;";
	/**
	 * A software entry is a citation row, joined directly on cs.software.
	 */
	private static final String GET_COMPUTATION_SOFTWARES = "select * from computation_software as cs join citation as cit on cs.software=cit.id where cs.computation = ? ;"; 
	
	
	private static final String GET_OBSERVATION_COLLECTIONS = "select * from observationcollection order by name ;";
	private static final String GET_OBSERVATION_COLLECTION = "select oc.id as id, oc.name as name, oc.description as description, oc.query as query, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"l.id as licenceid, l.title as licencename from observationcollection as oc join identifier as ident on oc.id=ident.espasid " +
			"left join licence as l on oc.licence=l.id where oc.id = ? ;";
	private static final String GET_OBSERVATION_COLLECTION_RESPONSIBLEPARTIES = "select orp.relatedparty as relatedpartyid, p.id as partyid, p.name as partyname, rpr.id as roleid, rpr.title as rolename from observationcollection_responsibleparty as orp " +
			"join responsibleparty as rp on orp.relatedparty=rp.id " +
			"join party as p on rp.party=p.id " +
			"join relatedpartyrole as rpr on rp.partyfunction=rpr.id where orp.observationcollection = ? ;";
	private static final String GET_COMPUTATIONS = "select * from computation order by name ;";
	/**
	 * Acquisitions are keyed by process, so they are ordered by that column.
	 */
	private static final String GET_ACQUISITIONS = "select * from acquisition order by process ;";
	private static final String GET_COMPOSITE_PROCESS = "select p.id as id, p.description as description, " +
			"ident.localid as localid, ident.namespace as namespace, ident.version as version, " +
			"ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, " +
			"l.id as licenceid, l.title as licencename from compositeprocess as cp join process as p on cp.process=p.id join identifier as ident on p.id=ident.espasid " +
			"left join licence as l on p.licence=l.id where cp.process = ? ;";
	/**
	 * Computations are keyed by process, so the id returned is c.process.
	 */
	private static final String GET_COMPOSITE_PROCESS_COMPUTATIONS = "select c.process as id, c.name as name from compositeprocess_computation as cpc " +
			"join computation as c on cpc.computation=c.process where cpc.compositeprocess = ? ;";
	private static final String GET_COMPOSITE_PROCESS_ACQUISITIONS = "select a.process as id from compositeprocess_acquisition as cpa " +
			"join acquisition as a on cpa.acquisition=a.process where cpa.compositeprocess = ? ;";
	/**
	 * The output and citation aliases match those in the computation query, so the same column
	 * names apply to both.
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
	
	private static final String GET_ACQUISITION_INSTRUMENTS = "select * from acquisition_instrument as ai join instrument as i on ai.instrument=i.id where ai.acquisition = ? ;";
	private static final String GET_ACQUISITION_PLATFORMS = "select * from acquisition_platform as ap join platform as p on ap.platform=p.id where ap.acquisition = ? ;";
	private static final String GET_ACQUISITION_OPERATIONS = "select * from acquisition_operation as ao " +
			"join operation as o on ao.operation=o.id where acquisition = ? ;";
	/**
	 * Returns one row per platform–instrument pair recorded for the acquisition.
	 */
	private static final String GET_ACQUISITION_PLATFORMS_INSTRUMENTS = "select p.id as platformid, p.name as platformname, i.id as instrumentid, i.name as instrumentname " +
			"from acquisition_platform_instrument as api join platform as p on api.platform=p.id " +
			"join instrument as i on api.instrument=i.id where api.acquisition = ? ;";
	private static final String GET_ACQUISITION_INSTRUMENT_OPERATIONMODE = "select i.id as instrumentid, i.name as instrumentname, om.id as modeid, om.name as modename, om.description as modedescription from acquisition_instrument_instrumentoperationmode as aio " +
 			"join instrument as i on aio.instrument=i.id " +
 			"join instrumentoperationalmode as om on aio.mode=om.id where aio.acquisition = ? ;";

	/**
	 * A data provider is identified by its namespace. The parameter is the provideradmin value,
	 * and only namespaces linked to it are returned.
	 */
	private static final String GET_DATAPROVIDER_NAMESPACES = "select namespace from dataprovider as dp join dataprovider_espasuser as dpe on dpe.dataprovider=dp.namespace where dpe.provideradmin = ? order by namespace;";
	private static final String GET_NAMESPACES = "select namespace from dataprovider order by namespace;";
	/**
	 * Processes are ordered by id.
	 */
	private static final String GET_PROCEDURES = "select * from process order by id ;";
	private static final String GET_FEATURE_OF_INTERESTS = "select * from regionofspace order by title ;";
	private static final String GET_RESULT_ACCUMULATION = "select * from resultaccumulation order by title ;";
	private static final String GET_RELATED_OBSERVATION_ROLES = "select * from relatedobservationrole order by title ;";
	private static final String GET_SERVICE_FUNCTIONS = "select * from servicefunction order by title ;";
	private static final String GET_RESULT_DATA_FORMATS = "select * from resultdataformat order by title ;";
	/**
	 * Ordered by id.
	 */
	private static final String GET_USED_PROCESS_CAPABILITIES = "select * from processcapability order by id ;"; 
	/**
	 * "user" is quoted because USER is a reserved word in PostgreSQL, and unquoted it would not
	 * name the column. Users are matched to roles by email, and only the 'dataprovider' role is
	 * kept.
	 */
	private static final String GET_DATAPROVIDER_USERS = "select * from espasuser eu join espasuser_role eur on eu.email=eur.\"user\" where eur.role='dataprovider' order by eu.name ;";
	private static final String GET_LICENCES = "select * from licence order by title ;";
	private static final String GET_COMPONENTS = "select * from component order by title ;";
	private static final String GET_PROJECTIONS = "select * from projection order by title ;";


	
	
}
