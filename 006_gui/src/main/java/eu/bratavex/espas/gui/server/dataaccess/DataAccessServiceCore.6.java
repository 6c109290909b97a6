package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Algorithm;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Source;
import eu.bratavex.espas.gui.shared.TimeExtent;
import eu.bratavex.espas.gui.shared.VectorRepresentation;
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
 * Every public method runs in a read-only transaction when the class is reached through a Spring
 * transactional proxy.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {
	
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

    /**
     * Must be set before getComputation is called; every query goes through it.
     */
    private DataSource datasource = null;

	
	/**
	 * Loads one computation and everything attached to it, keyed by the given id. The id is
	 * matched against process columns (computation.process, process_citation,
	 * process_responsibleparty, process_processcapability) and against computation columns
	 * (computation_inputoutput, computation_algorithm, computation_software), so both keys must
	 * hold the same value. The result is never null. When no row matches, the Computation comes
	 * back with every field unset. After a SQLException it holds whatever was filled before the
	 * failure, and the caller gets no signal.
	 */
	public Computation getComputation(String computationId) {
    	Computation computation = new Computation();
    	
		try {
			PreparedStatement stmt;
	    	// Through DataSourceUtils this is the connection bound to the current Spring
	    	// transaction when one is active, so all queries below share it.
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
			
			// Only the first row is used. Identifier and computationtype are inner joins, so a
			// computation lacking either row matches nothing and the method returns an empty
			// Computation. If several identifier rows match, the rest are ignored.
			if (rs.next()) {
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
				
				// Unlike the capability vocabularies below, the licence is always attached, with
				// null id and name when the process has no licence row.
				Vocabulary licence = new Vocabulary();
				licence.setId(rs.getString("licenceid"));
				licence.setName(rs.getString("licencename"));
				computation.setLicence(licence);
				
				// The output, its source and its citation are left-joined, so they are always
				// built, with null fields when the computation has no output.
				Source output = new Source();
				output.setId(rs.getString("outputid"));
				output.setName(rs.getString("outputname"));
				output.setDescription(rs.getString("outputdescription"));
				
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
				
				// Closed here because the same variables are reused for the online resource query
				// that follows.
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
				// When the output has no citation this id is null. Comparing a column with a NULL
				// parameter is never true in SQL, so the list stays empty instead of failing.
				stmt.setString(1, outputCitation.getId());
				rs = stmt.executeQuery();
				
				while (rs.next()) {
					OnlineResource onlineResource = new OnlineResource();
					
					onlineResource.setId(rs.getString("onlineresourceid"));
					onlineResource.setLinkage(rs.getString("linkage"));
					onlineResource.setName(rs.getString("name"));
					onlineResource.setDescription(rs.getString("description"));
					
					// wasNull reports on the last column read, so it must come straight after the
					// getString of dataformatid. Reading dataformatname first would make the check
					// test the name instead. A resource with no matching data format gets no data
					// format object rather than one with null fields.
					String dataFormatId = rs.getString("dataformatid");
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
				
				computation.setOutput(output);
				
				rs.close();
				stmt.close();
			
			
			
				// ------------ documentation ------------
				List<Citation> citations = new ArrayList<Citation>();
				// Each documentation citation gets its online resources from a second query run
				// per row.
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
					
					// This statement is prepared and run while the outer result set is still open
					// on the same connection, so the driver must allow several open statements per
					// connection.
					PreparedStatement statement = con.prepareStatement("select " +
							"o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, " +
							"sf.id as servicefunctionid, sf.title as servicefunctionname, " +
							"rdf.id as dataformatid, rdf.title as dataformatname " +
						"from citation_onlineresource as cor " +
							"join onlineresource as o on cor.onlineresource=o.id " +
							"left join servicefunction as sf on o.function=sf.id " +
							"left join resultdataformat as rdf on o.applicationprofile=rdf.id " +
						"where cor.citation = ? ;");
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
				
				computation.setDocumentations(citations);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ related parties ------------
				List<RelatedParty> relatedParties = new ArrayList<RelatedParty>();
				
				// The inner joins on responsibleparty, party and relatedpartyrole drop related
				// parties that lack any of them.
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
					// Taken from the outer row, which stays current while the extents query runs.
					statement.setString(1, rs.getString("relatedpartyid"));
					
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));
						
						TimeExtent timeExtent = new TimeExtent(); 
						
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal non-null start and end values mark a time instant, and only the
						// start date is kept. Otherwise both dates are stored as read. Either may
						// be null when the left-joined time extent is missing.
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
				
				// The inner join on observedproperty drops capabilities without one. crs is
				// reached through the vector representation, so it is null whenever that is.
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
					// getBoolean returns false for SQL NULL, so an unset flag reads as false.
					capability.setExtractedParameter(rs.getBoolean("extractedparameter"));
					
					Vocabulary observedProperty = new Vocabulary();
					observedProperty.setId(rs.getString("observedpropertyid"));
					observedProperty.setName(rs.getString("observedpropertyname"));
					capability.setObservedProperty(observedProperty);
					
					Vocabulary dimensionalityInstance = new Vocabulary();
					dimensionalityInstance.setId(rs.getString("dimensionalityinstanceid"));
					dimensionalityInstance.setName(rs.getString("dimensionalityinstancename"));
					// A left join with no matching row yields null id and name. The vocabulary is
					// attached only if one of them is set, so the caller sees null rather than an
					// empty vocabulary.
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
					
					vectorRepresentation.setId(rs.getString("vectorrepresentationid"));
					
					Vocabulary crs = new Vocabulary();
					crs.setId(rs.getString("crsid"));
					crs.setName(rs.getString("crsname"));
					if (crs.getId() != null || crs.getName() != null) {
						vectorRepresentation.setCrs(crs);
					}
					
					List<Vocabulary> components = new ArrayList<Vocabulary>();
					PreparedStatement statement = con.prepareStatement("select " +
							"c.id as componentid, c.title as componentname " +
						"from vectorrepresentation_component as vrc " +
							"join component as c on vrc.component=c.id " +
							"where vrc.vectorrepresentation = ? ;");
					// A null id matches no rows, so components stay empty when the capability has
					// no vector representation.
					statement.setString(1, vectorRepresentation.getId());
					ResultSet resultSet = statement.executeQuery();
					
					while (resultSet.next()) {
						Vocabulary component = new Vocabulary();
						component.setId(resultSet.getString("componentid"));
						component.setName(resultSet.getString("componentname"));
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
					
					
					// Without a vector representation row the id is null. The component and
					// projection queries above then find no rows, and the whole object is left off
					// the capability.
					if (vectorRepresentation.getId() != null) {
						capability.setVectorRepresentation(vectorRepresentation);
					}
					
					
					List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
					statement = con.prepareStatement("select " +
							"q.id as qualifierid, q.title as qualifiername " +
						"from processcapability_qualifier as pcq " +
							"join qualifier as q on pcq.qualifier=q.id " +
							"where pcq.processcapability = ? ;");
					// Qualifiers are looked up per capability, using the id read from the current
					// outer row.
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
					
					
					capabilities.add(capability);
				}
				
				computation.setCapabilities(capabilities);
				
				rs.close();
				stmt.close();
				
				
				
				// ------------ inputs ------------
				List<Source> inputs = new ArrayList<Source>();
				
				// Inputs are matched on the computation key. A missing source or citation still
				// leaves a Citation with null fields, whose online resource list then stays empty.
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
				
				// Algorithms are matched on the computation key. The citation is left-joined, so
				// an algorithm without one still gets a Citation with null fields and no online
				// resources.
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
				// Software citations are read by column name from the joined citation row. Each
				// one gets its online resources from a second query per row.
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
			
			// On the found path these close the software result set and statement, which are not
			// closed inside the block. On the not-found path they close the first query's objects.
			// JDBC treats closing an already closed ResultSet or Statement as a no-op, so both
			// paths are covered.
			rs.close();
			stmt.close();
			
			// Hands the connection back through Spring, which closes it or leaves it bound to the
			// current transaction.
			DataSourceUtils.releaseConnection(con, datasource);
			
		} catch (SQLException e) {
			// The exception is logged and not rethrown, so the method still returns the object
			// built so far.
			logger.error("Error executing query getting operation", e);
			e.printStackTrace();
			
		}
    	
		return computation;
	}



}
