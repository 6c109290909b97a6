package eu.bratavex.espas.gui.server.dataaccess;
import eu.bratavex.espas.gui.shared.CompositeObservedProperty;
import eu.bratavex.espas.gui.shared.ObservedProperty;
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
 * Every public method only reads, so the transaction is marked read-only. This takes effect when
 * the class is called through Spring's transactional proxy.
 */
@Transactional(readOnly = true)
public class DataAccessServiceCore {
	
	private DataSource datasource = null;
	
	private static Logger logger = Logger.getLogger(DataAccessServiceCore.class);
	
	/**
	 * Builds an observed property and its related vocabularies over one connection. If no row
	 * matches the id, a fresh ObservedProperty with nothing set is returned rather than null, and
	 * none of the related lists are set. On SQLException the error is logged and whatever was
	 * filled in so far is returned, so callers cannot tell a failure from a partial record.
	 */
	public ObservedProperty getObservedPropertyById(String observedPropertyId) {
		
		ObservedProperty observedProperty = new ObservedProperty();
		
		try {
			// DataSourceUtils returns the connection bound to the current Spring transaction if
			// there is one, so all the queries below share it. releaseConnection closes it only
			// when it is not bound to a transaction.
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from observedproperty where id = ?");
			stmt.setString(1, observedPropertyId);
			
			ResultSet rs = stmt.executeQuery();
			
			// Only the first row is read; the id is expected to identify a single observed
			// property.
			if(rs.next()){
				Vocabulary obsProp = new Vocabulary();
				obsProp.setId(rs.getString("id"));
				obsProp.setName(rs.getString("title"));
				obsProp.setShortname(rs.getString("shortlabel"));
				obsProp.setDefinition(rs.getString("definition"));
				observedProperty.setObservedProperty(obsProp);
				
				// The returned value is discarded on purpose. The column is read only so that
				// wasNull() can report whether propagationMode is SQL NULL, because wasNull()
				// always refers to the last column read. Without this read the check below means
				// nothing.
				rs.getString("propagationMode");
				if(!rs.wasNull()){
					// This rejoins observedproperty by id instead of reusing the value read above.
					// With select * over a join, JDBC getters by label return the first column
					// with that name. Listing propagationmode first makes id, title and shortlabel
					// come from it rather than from observedproperty.
					PreparedStatement statement = con.prepareStatement("select * from propagationmode as pm join observedproperty as op " 
							+ "on pm.id=op.propagationmode where op.id = ?;");
					statement.setString(1, observedPropertyId);
					ResultSet resultSet = statement.executeQuery();
					if(resultSet.next()){
						// Related items get only id, name and shortname; definition is left unset
						// here and in all the lists below.
						Vocabulary propagationMode = new Vocabulary();
						propagationMode.setId(resultSet.getString("id"));
						propagationMode.setName(resultSet.getString("title"));
						propagationMode.setShortname(resultSet.getString("shortlabel"));
						observedProperty.setPropagationMode(propagationMode);
					}
					resultSet.close();
					statement.close();
				}

				// Once the main row is found, each related list is always set, and it is empty
				// rather than null when no links exist.
				List<Vocabulary> phenomenons = new ArrayList<Vocabulary>();
				// The vocabulary table is joined first so its id, title and shortlabel win over
				// same-named columns of the link table. The same ordering is needed in every join
				// below.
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
				// The list is attached only after the loop completes, so an exception mid-loop
				// leaves phenomenons unset.
				observedProperty.setPhenomenons(phenomenons);
				resultSet.close();
				statement.close();
					
				List<Vocabulary> measurands = new ArrayList<Vocabulary>();
				// statement and resultSet are reused for each list; the previous ones are closed
				// just above before being reassigned.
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
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting observed property", e);
			e.printStackTrace();
		}
		return observedProperty;
	}

	/**
	 * Composite properties live in the observedproperty table and are looked up by the same id
	 * column. Their sub-properties come through compositeproperty_subproperties, keyed by
	 * composite. Missing rows and SQL errors are handled as in getObservedPropertyById.
	 */
	public CompositeObservedProperty getCompositeObservedPropertyById(String compositeObservedPropertyId) {
		
		CompositeObservedProperty compositeObservedProperty = new CompositeObservedProperty();
		
		try {
			Connection con = DataSourceUtils.getConnection(datasource);
			PreparedStatement stmt = con.prepareStatement("select * from observedproperty where id = ?;");
			
			stmt.setString(1, compositeObservedPropertyId);
			
			ResultSet rs = stmt.executeQuery();
			
			if(rs.next()){
				// Only the composite itself gets a definition; its sub-properties carry id, name
				// and shortname.
				Vocabulary compositeObsProp = new Vocabulary();
				compositeObsProp.setId(rs.getString("id"));
				compositeObsProp.setName(rs.getString("title"));
				compositeObsProp.setShortname(rs.getString("shortlabel"));
				compositeObsProp.setDefinition(rs.getString("definition"));
				compositeObservedProperty.setCompositeObservedProperty(compositeObsProp);
				
				List<Vocabulary> simpleObservedProperties = new ArrayList<Vocabulary>();
				// observedproperty is listed first so that id, title and shortlabel are read from
				// it, not from the link table. When the composite has no sub-properties, the list
				// is set but empty.
				PreparedStatement statement = con.prepareStatement("select * from observedproperty op join compositeproperty_subproperties cps " +
						"on op.id=cps.simpleproperty where cps.composite = ?");
				statement.setString(1, compositeObservedPropertyId);
				ResultSet resultSet = statement.executeQuery();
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
			rs.close();
			stmt.close();
			DataSourceUtils.releaseConnection(con, datasource);
		} catch (SQLException e) {
			logger.error("Error executing query getting composite observed property", e);
			e.printStackTrace();
		}
		return compositeObservedProperty;
	}

	/**
	 * Each single-table lookup from here on follows one pattern. It fetches one row by id and maps
	 * title to name, shortlabel to shortname, and definition as is. An unknown id yields an empty
	 * Vocabulary rather than null. An SQLException is logged and the same empty or partly filled
	 * object is returned, so callers must check the id to know whether anything was found.
	 */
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
	
	/**
	 * This standalone lookup includes the definition, which the copy attached by
	 * getObservedPropertyById does not.
	 */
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
	
	/**
	 * Same lookup pattern, against the compressedrepresentation table.
	 */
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
	
	/**
	 * Same lookup pattern, against the crs table; the id is passed through as given.
	 */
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

	/**
	 * Same lookup pattern, against the dimensionality_instance table.
	 */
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

	/**
	 * Same lookup pattern, against the dimensionality_timeline table.
	 */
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

	/**
	 * Features of interest are read from the regionofspace table, so its rows supply the id,
	 * title, shortlabel and definition returned here.
	 */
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

	/**
	 * Same lookup pattern, against the instrumenttype table.
	 */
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

	/**
	 * Same lookup pattern, against the platformtype table.
	 */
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
	
}
