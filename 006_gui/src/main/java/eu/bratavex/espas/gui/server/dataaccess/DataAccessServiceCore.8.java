package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.RelatedParty;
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
 * Every public method runs in a read-only Spring transaction when called through a Spring proxy,
 * so DataSourceUtils below hands back the connection bound to that transaction.
 */
@Transactional(readOnly=true)
public class DataAccessServiceCore{

	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

	/**
	 * Must be set to a real DataSource before getCompositeProcess is called, or getting a
	 * connection fails.
	 */
	private DataSource datasource = null;

	/**
	 * Loads a composite process and its citations, related parties, capabilities, computations and
	 * acquisitions. Never returns null: with no matching id the object comes back empty, and after
	 * an SQLException it holds whatever had been filled so far.
	 */
	public CompositeProcess getCompositeProcess(String compositeProcessId){

		CompositeProcess compositeProcess = new CompositeProcess();

		try{

			// Paired with releaseConnection rather than con.close(), so a connection owned by the
			// surrounding transaction stays open for it.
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

			// Only the first row is used, and the child lists are loaded only when the process
			// exists. Because of the inner join on identifier, a process with no identifier row
			// counts as not found.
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
				licence.setId(rs.getString("licenceid"));
				licence.setName(rs.getString("licencename"));
				compositeProcess.setLicence(licence);

				// The statement and result set variables are reused for each query below, so each
				// must be closed before it is reassigned, or its cursor is never closed.
				rs.close();
				stmt.close();

				// Retrieve list of citations
				List<Citation> citations = new ArrayList<Citation>();
				stmt = con.prepareStatement("select * from process_citation as pc join citation as c on pc.documentation=c.id where pc.process = ? ;");
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();
				// The outer result set stays open while per-citation statements run on the same
				// connection. The inner query therefore uses its own statement and resultSet
				// variables so this cursor is not overwritten.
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
					// Service function and data format are left joins, so either may be missing
					// for a given online resource.
					PreparedStatement statement = con.prepareStatement("select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, "
							+ "o.applicationprofile as applicationprofile, "
							+ "sf.id as servicefunctionid, sf.title as servicefunctionname, " // service function
							+ "rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor "
							+ "join onlineresource as o on cor.onlineresource=o.id "
							+ "left join servicefunction as sf on o.function=sf.id "
							+ "left join resultdataformat as rdf on o.applicationprofile=rdf.id "
							+ "where cor.citation = ? ;");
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
						// wasNull reports on the column read last, so it has to come straight
						// after reading dataformatid. Reading dataformatname first would make it
						// test that column instead.
						if(!resultSet.wasNull()){
							Vocabulary dataFormat = new Vocabulary();
							dataFormat.setId(dataFormatId);
							dataFormat.setName(resultSet.getString("dataformatname"));
							onlineResource.setDataFormat(dataFormat);
						}

						// Retrieve service function of the online resource
						String serviceFunctionId = resultSet.getString("servicefunctionid");
						// Same rule as above: the check must directly follow reading
						// servicefunctionid.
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
				// Inner joins on party and role drop any responsible party lacking either one.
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
					// The responsible party id from the outer row keys its extents; the outer
					// cursor is still open here.
					statement.setString(1, rs.getString("relatedpartyid"));
					ResultSet resultSet = statement.executeQuery();
					while(resultSet.next()){

						// Prepare extent for data
						Extent extent = new Extent();
						extent.setDescription(resultSet.getString("description"));

						// Get time coverage extent
						TimeExtent timeExtent = new TimeExtent();

						// getDate drops the time of day. For example, a start of 10:00 and an end
						// of 18:00 on the same day compare equal and are treated as one time
						// instant.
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
						// Only the geometry text is kept from the geo-vertical extent.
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
					// getBoolean yields false for SQL NULL, so a missing flag reads as not
					// extracted.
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
					// Id and name both null means the left join found no row, so nothing is
					// attached in that case.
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

					// With no vector representation the id is null. SQL equality with NULL never
					// holds, so the component and projection lists come back empty.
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
					// Components and projections are filled even when the representation is
					// discarded further down.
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

					// The representation is attached only when the left join found one.
					if(vectorRepresentation.getId() !=null){
						capability.setVectorRepresentation(vectorRepresentation);
					}


					// Get qualifiers of a processing capability
					List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
					statement = con.prepareStatement("select q.id as qualifierid, q.title as qualifiername "
							+ "from processcapability_qualifier as pcq "
							+ "join qualifier as q on pcq.qualifier=q.id "
							+ "where pcq.processcapability = ? ;");

					// Qualifiers are keyed by the processing capability id, not by the process id.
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
				// A computation is identified by its process column, which is also the join key
				// from the composite process.
				stmt = con.prepareStatement("select c.process as id, c.name as name from compositeprocess_computation as cpc join computation as c on cpc.computation=c.process where cpc.compositeprocess = ? ;");				
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();

				while(rs.next()){
					Computation computation = new Computation();
					computation.setId(rs.getString("id"));
					computation.setName(rs.getString("name"));
					if(computation.getId()!=null || computation.getName()!=null){
						computations.add(computation);
					}
				}
				compositeProcess.setComputations(computations);
				rs.close();
				stmt.close();

				// Retrieve list of acquisitions
				List<Acquisition> acquisitions = new ArrayList<Acquisition>();
				stmt = con.prepareStatement("select a.process as id from compositeprocess_acquisition as cpa join acquisition as a on cpa.acquisition=a.process where cpa.compositeprocess = ? ;");				
				stmt.setString(1, compositeProcessId);
				rs = stmt.executeQuery();

				while(rs.next()){
					Acquisition acquisition = new Acquisition();
					acquisition.setId(rs.getString("id"));
					if(acquisition.getId()!=null){
						acquisitions.add(acquisition);
					}
				}
				compositeProcess.setAcquisitions(acquisitions);


			}

			// These close whichever statement was opened last. That is the acquisitions query when
			// the process was found, and the first query when it was not.
			rs.close();
			stmt.close();

			DataSourceUtils.releaseConnection(con, datasource);

		}catch (SQLException e) {
			logger.error("Error executing query getting composite process", e);
			e.printStackTrace();
		}

		return compositeProcess;
	}

}
