package eu.bratavex.espas.gui.server.dataaccess;

import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.Capability;
import eu.bratavex.espas.gui.shared.Citation;
import eu.bratavex.espas.gui.shared.Extent;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.OnlineResource;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.OperationalMode;
import eu.bratavex.espas.gui.shared.Party;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.RelatedParty;
import eu.bratavex.espas.gui.shared.Source;
import eu.bratavex.espas.gui.shared.TimeExtent;
import eu.bratavex.espas.gui.shared.Tuple;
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
 * Every public method runs in a read-only Spring transaction. When one is active,
 * DataSourceUtils.getConnection hands back the connection bound to it, so all queries below share
 * one connection and one snapshot.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);

	private DataSource datasource = null;

	/**
	 * Loads an acquisition with its documentation, parties, capabilities, instruments, platforms,
	 * operations and link pairs. The argument is matched against acquisition.process. Never
	 * returns null: with no matching row, or after an SQLException, the result is a bare
	 * Acquisition, possibly partly filled.
	 */
	public Acquisition getAcquisition(String acquisitionId) {
		Acquisition acquisition = new Acquisition();
		try {
			Connection con = DataSourceUtils.getConnection( datasource );

			// The inner joins on process and identifier drop acquisitions lacking either. The
			// output, its source, citation and licence are left joins, so their columns can come
			// back NULL.
			PreparedStatement stmt = con.prepareStatement( "select p.id as id, p.description as description, ident.localid as localid, ident.namespace as namespace, ident.version as version, ident.creationdate as creationdate, ident.lastmodificationdate as lastmodificationdate, io.id outputid, io.name as outputname, s.description as outputdescription, cit.id as outputcitationid, cit.title as title, cit.date as date, cit.edition as edition, cit.editiondate as editiondate, cit.identifier as identifier, cit.series as series, cit.otherdetails as otherdetails, cit.collectivetitle as collectivetitle, cit.isbn as isbn, cit.issn as issn, cit.alternatetitle as alternatetitle, l.id as licenceid, l.title as licencename from acquisition as a join process as p on a.process=p.id join identifier as ident on p.id=ident.espasid left join inputoutput as io on a.output=io.id left join source as s on io.description=s.id left join citation as cit on s.citation=cit.id left join licence as l on p.licence=l.id where a.process = ? ;" );
			stmt.setString( 1, acquisitionId );

			ResultSet rs = stmt.executeQuery();

			// Only the first row is read. If several identifier rows share one process id, the
			// rest are ignored. With no row, every child list below stays unset rather than empty.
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

				// The licence Vocabulary is attached even when the left join found no licence, so
				// callers get an object whose id and name are null, not a null licence.
				Vocabulary licence = new Vocabulary();
				licence.setId( rs.getString("licenceid") );
				licence.setName( rs.getString("licencename") );
				acquisition.setLicence( licence );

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

				// These must be closed before rs and stmt are reassigned to the next query, or the
				// first statement stays open until the connection goes back.
				rs.close();
				stmt.close();

				List<OnlineResource> outputOnlineResources = new ArrayList<OnlineResource>();
				stmt = con.prepareStatement( "select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where cor.citation = ? ;" );
				// If the output has no citation this binds NULL. "cor.citation = NULL" matches no
				// row in SQL, so the list comes back empty rather than failing.
				stmt.setString( 1, outputCitation.getId() );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					OnlineResource onlineResource = new OnlineResource();
					onlineResource.setId( rs.getString("onlineresourceid") );
					onlineResource.setLinkage( rs.getString("linkage") );
					onlineResource.setName( rs.getString("name") );
					onlineResource.setDescription( rs.getString("description") );
					// wasNull reports on the column read last. Check it right after reading
					// dataformatid and before reading dataformatname, or the test applies to the
					// wrong column.
					String dataFormatId = rs.getString("dataformatid");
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
				// With select * over a join, getString("id") returns the first column named id in
				// result order. A new id column on process_citation would silently replace the
				// citation id.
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
					// A second statement is opened while the outer result set is still being
					// iterated. This relies on the driver allowing several open result sets on one
					// connection. Each inner statement is closed before the next outer row.
					PreparedStatement statement = con.prepareStatement( "select o.id as onlineresourceid, o.linkage as linkage, o.name as name, o.description as description, o.applicationprofile as applicationprofile, sf.id as servicefunctionid, sf.title as servicefunctionname, rdf.id as dataformatid, rdf.title as dataformatname from citation_onlineresource as cor join onlineresource as o on cor.onlineresource=o.id left join servicefunction as sf on o.function=sf.id left join resultdataformat as rdf on o.applicationprofile=rdf.id where cor.citation = ? ;" );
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
					// relatedpartyid is read from the outer row while it is current; it identifies
					// the responsibleparty row whose extents are loaded.
					statement.setString( 1, rs.getString("relatedpartyid") );

					ResultSet resultSet = statement.executeQuery();

					while ( resultSet.next() ) {
						Extent extent = new Extent();
						extent.setDescription( resultSet.getString("description") );
						TimeExtent timeExtent = new TimeExtent();
						Date startDate = resultSet.getDate("starttime");
						Date endDate = resultSet.getDate("endtime");
						// Equal start and end make a time instant that carries only the start
						// date. Any other case, including one or both NULL, is stored as a period
						// with both ends as read, nulls included.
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
					// getBoolean yields false for SQL NULL, so a missing flag reads as not
					// extracted.
					capability.setExtractedParameter( rs.getBoolean("extractedparameter") );
					// observedproperty is an inner join, so this Vocabulary is always set. The
					// ones below come from left joins and are attached only when the id or name is
					// non-null; otherwise the field stays null.
					Vocabulary observedProperty = new Vocabulary();
					observedProperty.setId( rs.getString("observedpropertyid") );
					observedProperty.setName( rs.getString("observedpropertyname") );
					capability.setObservedProperty( observedProperty );
					Vocabulary dimensionalityInstance = new Vocabulary();
					dimensionalityInstance.setId( rs.getString("dimensionalityinstanceid") );
					dimensionalityInstance.setName( rs.getString( "dimensionalityinstancename" ) );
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
					// With no vector representation the id is NULL; this and the projection query
					// then match nothing, and the object is dropped below.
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

					// The representation is attached only when the left join found one, even
					// though components and projections were already queried.
					if ( vectorRepresentation.getId() != null ) {
						capability.setVectorRepresentation( vectorRepresentation );
					}


					List<Vocabulary> qualifiers = new ArrayList<Vocabulary>();
					statement = con.prepareStatement( "select q.id as qualifierid, q.title as qualifiername from processcapability_qualifier as pcq join qualifier as q on pcq.qualifier=q.id where pcq.processcapability = ? ;" );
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
				// As with citations, "id" and "name" resolve to the first such column of
				// acquisition_instrument joined with instrument. The same holds for the platform
				// and operation queries.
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


				// One pair per link row, with fresh Platform and Instrument objects each time.
				// They are not the instances in the platform and instrument lists, and duplicate
				// link rows give duplicate pairs.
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
					Tuple<Platform, Instrument> platformInstrumentPair = new Tuple<Platform, Instrument>( platform, instrument );

					platformInstrumentPairs.add( platformInstrumentPair );
				}

				acquisition.setPlatformInstrumentPairs( platformInstrumentPairs );

				rs.close();
				stmt.close();


				List<Tuple<Instrument, OperationalMode>> instrumentOperationModePairs = new ArrayList<Tuple<Instrument,OperationalMode>>();
				stmt = con.prepareStatement( "select i.id as instrumentid, i.name as instrumentname, om.id as modeid, om.name as modename, om.description as modedescription from acquisition_instrument_instrumentoperationmode as aio join instrument as i on aio.instrument=i.id join instrumentoperationalmode as om on aio.mode=om.id where aio.acquisition = ? ;" );
				stmt.setString( 1, acquisitionId );

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					Instrument instrument = new Instrument();
					instrument.setId( rs.getString("instrumentid") );
					instrument.setName( rs.getString("instrumentname") );
					OperationalMode operationalMode = new OperationalMode();
					operationalMode.setId( rs.getString("modeid") );
					operationalMode.setName( rs.getString("modename") );
					operationalMode.setDescription( rs.getString("modedescription") );
					Tuple<Instrument, OperationalMode> instrumentOperationModePair = new Tuple<Instrument, OperationalMode>( instrument, operationalMode );

					instrumentOperationModePairs.add( instrumentOperationModePair );
				}

				acquisition.setInstrumentOperationalModePairs( instrumentOperationModePairs );
			}

			// When a row was found, these are the last statement opened above (the
			// operational-mode query); otherwise they are the main query's.
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection( con, datasource );
		} catch ( SQLException e ) {
			logger.error( "Error executing query getting acquisition", e );
			e.printStackTrace();
		}

		// Always a non-null object, filled only as far as the queries got.
		return acquisition;
	}

}
