/*
 * Rewrites point coordinates between coordinate reference systems for GML output. The JTS
 * GeometryEditor hooks swap axes and fill a missing height on Point geometries in place. The
 * DirectPosition and Coordinates methods build new GML objects instead: each picks a CRSMapping,
 * optionally calls transformCRS to convert from the source to defaultDestinationMapping, may swap
 * axes, and sets or scales a Z value. The create...Copies and transformPositionTo methods run a
 * list editor once per destination by temporarily overwriting defaultDestinationMapping, so that
 * field is shared state the editors read. The external transformation proxy is one static instance
 * shared by all editors; without it, coordinates pass through unconverted.
 */
package eu.bratavex.espas.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.GeometryEditor;

import eu.bratavex.espas.cxform.CRSTransformProxy;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.geotoolkit.gml.xml.Coordinates;
import org.geotoolkit.gml.xml.DirectPosition;
import org.geotoolkit.gml.xml.v321.CoordinatesType;
import org.geotoolkit.gml.xml.v321.DirectPositionType;

/**
 * Instances hold their own origin mapping, 2D/3D mode and destination but share the static proxy;
 * the list methods read defaultDestinationMapping at each call, so it must be set before them.
 */
public class PointCoordinateEditor implements GeometryEditor.GeometryEditorOperation {
	/**
	 * Height written when a 3D output lacks one. editDirectPosition and the Date-taking
	 * editCordinates multiply it by the mapping's zScaleFactor, while the JTS edit path and
	 * transformCordinates use it as is.
	 */
	static final double MEAN_EARTH_RADIUS = 6371; // in km

	private static final Logger _logger = Logger
			.getLogger(PointCoordinateEditor.class);
	/**
	 * Created by the first constructor that succeeds and reused by every instance afterwards;
	 * while it stays null, each new constructor tries again.
	 */
	private static CRSTransformProxy transformationProxy = null;

	public enum SUPPORTED_GEOMETRY {
		_2D, _3D
	};

	/**
	 * Compared with equals in the edit methods, so a null mode makes those 3D checks throw
	 * NullPointerException.
	 */
	SUPPORTED_GEOMETRY geometry;
	private CRSMapping originMapping;
	/**
	 * When null, positions stay in their source CRS and only axis handling and Z filling happen.
	 */
	private CRSMapping defaultDestinationMapping;

	public PointCoordinateEditor(CRSMapping origMapping, SUPPORTED_GEOMETRY sGeometry) {

		geometry = sGeometry;
		this.originMapping = origMapping;

		// The Throwable catch also covers Errors, which the Exception catch does not; the finally
		// block logs whenever the proxy is still null, whichever path was taken.
		try {
			if (transformationProxy == null)
				transformationProxy = new CRSTransformProxy();
		} catch (Exception e) {
			_logger.error("Failed to load external library", e);  
		}catch(Throwable e) {
			// a missing proxy is reported in the finally block
		}	
		finally{
			if (transformationProxy == null)
				_logger.error("Failed to load external library. Proceeding without external CRS transformation code");
		}
	}

	public void setDefaultDestinationMapping(CRSMapping destMapping) {
		this.defaultDestinationMapping = destMapping;
	}

	/**
	 * Builds a new Point from the first coordinate after the array version has edited the
	 * geometry's coordinates; when the editor passes no factory, the geometry's own factory is
	 * used.
	 */
	public Geometry edit(final Geometry geometry, GeometryFactory factory) {
		_logger.debug("AddPointCoordinateEditorOperation: editing ::"
				+ geometry.toText());
		if (factory == null) {
			factory = geometry.getFactory();
		}
		return factory.createPoint(this.edit(geometry.getCoordinates(),
				geometry)[0]);
	}

	/**
	 * Changes the given Coordinate objects in place and returns the same array; non-Point
	 * geometries are returned untouched. Example: origin inverted, 3D mode, (10, 20, NaN) becomes
	 * (20, 10, 6371).
	 */
	public Coordinate[] edit(final Coordinate[] crdnts, final Geometry gmtr) {

		if (gmtr instanceof Point) {

			for (Coordinate cord : crdnts) {
				if (this.originMapping.isInvertedXY()) {
					_logger.debug("AddPointCoordinateEditorOperation: inverting x-y axis for::"
							+ gmtr.toText());
					double hY = cord.x;
					cord.x = cord.y;
					cord.y = hY;
				}
				if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)
						&& Double.isNaN(cord.z)) {
					cord.z = MEAN_EARTH_RADIUS;
				}
			}
		}

		return crdnts;
	}

	/**
	 * Produces one edited copy of the positions per destination, keyed by its cxform CRS name; two
	 * destinations with the same name leave only the later list. The finally block restores the
	 * caller's default destination even if an edit throws.
	 */
	public Map<String, List<DirectPositionType>> transformPositionTo(
			final Date phenomenonTime,
			final List<DirectPosition> directPositions,
			final List<CRSMapping> destinationMappings) {

		Map<String, List<DirectPositionType>> result = new HashMap<String, List<DirectPositionType>>();
		CRSMapping originalDefaultMapping = this.defaultDestinationMapping;
		
		try {
			for (CRSMapping defaultMapping : destinationMappings) {
				this.setDefaultDestinationMapping(defaultMapping);
				
				List<DirectPositionType> positionsCopy = editDirectPositionList(phenomenonTime,directPositions);
				result.put(defaultMapping.getCxformCRS(), positionsCopy);
			}
		} finally {
			this.setDefaultDestinationMapping(originalDefaultMapping); 
		}

		return result;
	}
	
	public Map<String, List<DirectPositionType>> createPositionCopies(
			final Date phenomenonTime,
			final List<DirectPosition> directPositions,
			final List<CRSMapping> destinationMappings) {

		return transformPositionTo(phenomenonTime, directPositions, destinationMappings);
	}
	
	/**
	 * 
	 * Handle any CRS translation issues for the list of {@link DirectPosition}s
	 * 
	 * @param phenomenonTime time used for the CRS transformation
	 * @param directPositions list of {@link DirectPosition}s that require revision
	 * @return a list of {@link DirectPositionType}s
	 * 
	 */
	
	public List<DirectPositionType> tranformDirectPositionList(
			final Date phenomenonTime,
			final List<DirectPosition> directPositions) {

		// Keeps the input order; each element goes through transformDirectPosition, so one
		// position with fewer than two ordinates aborts the whole list with an exception.
		List<DirectPositionType> updatedPositionList = new LinkedList<DirectPositionType>();

		for (final DirectPosition cord : directPositions) {
			DirectPositionType positionType = transformDirectPosition(phenomenonTime,cord);
			updatedPositionList.add(positionType);
		}

		return updatedPositionList;
	}
	
	/**
	 * 
	 * Handle any CRS translation issues for the {@link DirectPosition}
	 * 
	 * @param phenomenonTime time used for the CRS transformation
	 * @param cord {@link DirectPosition} that requires revision
	 * @return a {@link DirectPositionType}
	 * 
	 */
	
	public DirectPositionType transformDirectPosition(
			final Date phenomenonTime,
			final DirectPosition cord) throws IndexOutOfBoundsException {

		// Working copy of every ordinate, so the output is built in a new list and ordinates past
		// the first two carry over.
		List<Double> posCords = new LinkedList<Double>();
		posCords.addAll(cord.getValue());
		
		// The mapping comes from the position's own srsName, not from originMapping; it decides
		// both the source CRS and the axis swap below.
		CRSMapping m_mapping = MetadataHandler.getSupportedCRSMapping(cord.getSrsName());
		if (m_mapping == null) {
			// force transformation CRS to originalMapping to avoid ending at CRS
			// that we cannot handle
			m_mapping = this.originMapping;
		}

		// Ordinates are read in reverse order, second first. With no transformation and no
		// inverted axes, (10, 20) is written out as (20, 10); with inverted axes the later swap
		// gives back (10, 20).
		double[] fcoordinates = new double[] { cord.getOrdinate(1),cord.getOrdinate(0) };
		
		// checking if default mapping is set for the instance of this class and if the CRS is not already the desired one!
		if ((this.defaultDestinationMapping != null) && 
			(!this.defaultDestinationMapping.getCxformCRS().equals(m_mapping.getCxformCRS()))) {
			// transformCRS may return a new array or the same one; either way, the returned array
			// is read from here on.
			fcoordinates = transformCRS(phenomenonTime,fcoordinates, 
							m_mapping,this.defaultDestinationMapping);
		}
		
		// invert x,y axis
		if (m_mapping.isInvertedXY()) {
			_logger.debug("AddPointCoordinateEditorOperation: inverting x-y axis ");
			double hcordinate = fcoordinates[0];
			fcoordinates[0] = fcoordinates[1];
			fcoordinates[1] = hcordinate;
		}

		posCords.set(0, fcoordinates[0]);
		posCords.set(1, fcoordinates[1]);

		// A missing Z becomes 0 here, unlike in editDirectPosition. With exactly three ordinates
		// the third is copied unchanged, and with more than three neither branch runs. In 2D mode
		// any Z in the input is kept as is.
		if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)
				&& (cord.getValue().size() < 3)) {

			// adding possible missing Z coordinate!
			posCords.add(2, 0D);
		}else if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)
				&& (cord.getValue().size() == 3)) {
			posCords.set(2, cord.getOrdinate(2));
		}

		// Dimension is given as 3 in both modes; the SRS code is taken from the mapping chosen
		// above.
		DirectPositionType positionType = new DirectPositionType(
				m_mapping.getSridCode(), 3, posCords);

		
		
		return positionType;
	}
	
	/**
	 * Same loop as tranformDirectPositionList but through editDirectPosition, which scales Z; this
	 * is the list editor that transformPositionTo uses.
	 */
	public List<DirectPositionType> editDirectPositionList(final Date phenomenonTime,
			final List<DirectPosition> directPositions) {

		List<DirectPositionType> updatedPositionList = new LinkedList<DirectPositionType>();

		for (final DirectPosition cord : directPositions) {
			DirectPositionType positionType = editDirectPosition(phenomenonTime,cord);
			updatedPositionList.add(positionType);
		}

		return updatedPositionList;
	}
	
	/**
	 * Follows transformDirectPosition step for step except for the Z handling below.
	 */
	public DirectPositionType editDirectPosition(final Date phenomenonTime,
			final DirectPosition cord) throws IndexOutOfBoundsException {

		List<Double> posCords = new LinkedList<Double>();
		posCords.addAll(cord.getValue());
		
		CRSMapping m_mapping = MetadataHandler.getSupportedCRSMapping(cord.getSrsName());
		if (m_mapping == null) {
			// force transformation CRS to originalMapping to avoid ending at CRS
			// that we cannot handle
			m_mapping = this.originMapping;
		}

		double[] fcoordinates = new double[] { cord.getOrdinate(1),cord.getOrdinate(0) };
		
		// checking if default mapping is set for the instance of this class and if the CRS is not already the desired one!
		if ((this.defaultDestinationMapping != null) && 
			(!this.defaultDestinationMapping.getCxformCRS().equals(m_mapping.getCxformCRS()))) {
			fcoordinates = transformCRS(phenomenonTime,fcoordinates, 
							m_mapping,this.defaultDestinationMapping);
		}
		
		// invert x,y axis
		if (m_mapping.isInvertedXY()) {
			_logger.debug("AddPointCoordinateEditorOperation: inverting x-y axis ");
			double hcordinate = fcoordinates[0];
			fcoordinates[0] = fcoordinates[1];
			fcoordinates[1] = hcordinate;
		}

		posCords.set(0, fcoordinates[0]);
		posCords.set(1, fcoordinates[1]);

		// Z is multiplied by the mapping's zScaleFactor. With a factor of 1000, a missing Z
		// becomes 6371000.0 and a given 2.5 becomes 2500.0.
		if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)
				&& (cord.getValue().size() < 3)) {

			// adding possible missing Z coordinate!
			posCords.add(2, MEAN_EARTH_RADIUS * m_mapping.getzScaleFactor());
		}else if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)
				&& (cord.getValue().size() == 3)) {
			posCords.set(2, cord.getOrdinate(2) * m_mapping.getzScaleFactor());
		}

		DirectPositionType positionType = new DirectPositionType(
				m_mapping.getSridCode(), 3, posCords);

		
		
		return positionType;
	}

	/**
	 * Same per-destination pattern as transformPositionTo, over Coordinates. Without a finally, an
	 * exception from editCordinates leaves defaultDestinationMapping at the destination being
	 * processed.
	 */
	public Map<String, List<CoordinatesType>> createCoordinateCopies(
			final Date phenomenonTime, final List<Coordinates> coordinates,
			final List<CRSMapping> destinationMappings) {
		
		Map<String, List<CoordinatesType>> result = new HashMap<String, List<CoordinatesType>>();
		CRSMapping originalDefaultMapping = this.defaultDestinationMapping;
		
		for (CRSMapping defaultMapping : destinationMappings) {
			this.setDefaultDestinationMapping(defaultMapping);
			
			List<CoordinatesType> positionsCopy = editCordinates(phenomenonTime,coordinates);
			result.put(defaultMapping.getCxformCRS(), positionsCopy);
		}

		this.setDefaultDestinationMapping(originalDefaultMapping); 

		return result;
		
	}
	
	/**
	 * Unlike editCordinates, this parses the raw string when the parsed list is too short, passes
	 * a third value through the transformation and performs no axis swap. Output is "x,y" or, in
	 * 3D, "x,y,z"; fewer than two values make get throw.
	 */
	public List<CoordinatesType> transformCordinates(final Date transformationTime,
			final List<Coordinates> coordinates) {

		List<CoordinatesType> updatedPositionList = new LinkedList<CoordinatesType>();

		for (final Coordinates cord : coordinates) {
			
			String valueStr ="";
			
			List<Double> values = getCoordinateValues(cord);
			double[] fcoordinates = values.size() > 2?
					new double[] { values.get(0),values.get(1),values.get(2) }:
					new double[] { values.get(0),values.get(1) };
			
			// The source CRS is always originMapping here; any srsName on the Coordinates is not
			// consulted.
			if (this.defaultDestinationMapping != null &&
					!this.originMapping.getCxformCRS().equals(this.defaultDestinationMapping.getCxformCRS())) {

				fcoordinates = this.transformCRS(transformationTime, fcoordinates, 
								this.originMapping, 
								this.defaultDestinationMapping);
			}
			
			valueStr+=fcoordinates[0] + "," + fcoordinates[1];
			
			if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)) {
				// The filled Z is the unscaled radius, so "5,6" in 3D mode with no transformation
				// becomes "5.0,6.0,6371.0".
				if (values.size() < 3) {
					//enhancing missing values
					valueStr +=","+MEAN_EARTH_RADIUS;
				} else {
					valueStr += ","
							+ fcoordinates[2];
				}

			}

			_logger.info("Original coordinates were [" + cord.getValue() + "] in CRS:"
					+ this.originMapping.getEspasCRS() + " for transformation time :"+transformationTime+
					" have been transformed to :[" + valueStr + "] in CRS:"
					+ (this.defaultDestinationMapping != null
							? this.defaultDestinationMapping.getEspasCRS()
							: this.originMapping.getEspasCRS()));
			
			CoordinatesType cordinatesType = new CoordinatesType();
			cordinatesType.setValue(valueStr);
			updatedPositionList.add(cordinatesType);
		}

		return updatedPositionList;
	}

	/**
	 * Reads only the first two values and transforms them from originMapping. It then swaps them
	 * when originMapping has inverted axes; a 3D output with fewer than three input values gets
	 * the scaled radius as its third value.
	 */
	public List<CoordinatesType> editCordinates(final Date phenomenontime,
			final List<Coordinates> coordinates) {

		List<CoordinatesType> updatedPositionList = new LinkedList<CoordinatesType>();

		for (final Coordinates cord : coordinates) {
			String valueStr ="";
			
			List<Double> values = cord.getValues();
			double[] fcoordinates = new double[] { 
					values.get(0), 
					values.get(1) };
			
			if (this.defaultDestinationMapping != null &&
					!this.originMapping.getCxformCRS().equals(this.defaultDestinationMapping.getCxformCRS())) {

				fcoordinates = this.transformCRS(phenomenontime, fcoordinates, 
								this.originMapping, 
								this.defaultDestinationMapping);
			}

			if (this.originMapping.isInvertedXY()) {
				_logger.debug("AddPointCoordinateEditorOperation: inverting x-y axis ");
				double hcordinate = fcoordinates[0];
				fcoordinates[0] = fcoordinates[1];
				fcoordinates[1] = hcordinate;
			}

			valueStr+=fcoordinates[0] + "," + fcoordinates[1];
			
			if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)) {
				
				if (cord.getValues().size() < 3) {
					valueStr += "," + MEAN_EARTH_RADIUS
							* this.originMapping.getzScaleFactor();
				}
	
			}
			
			CoordinatesType cordinatesType = new CoordinatesType();
			cordinatesType.setValue(valueStr);
			updatedPositionList.add(cordinatesType);
		}

		return updatedPositionList;
	}
	
	/**
	 * 
	 * Handle any CRS translation issues for a given coordinates list
	 * 
	 * @param coordinates list of coordinates that require revision
	 * @return a list of {@link CoordinatesType}s
	 * 
	 */
	@Deprecated
	public List<CoordinatesType> editCordinates(final List<Coordinates> coordinates) {

		// Same as the Date-taking editCordinates without any CRS transformation: only the axis
		// swap and the scaled Z filling apply.
		List<CoordinatesType> updatedPositionList = new LinkedList<CoordinatesType>();

		for (final Coordinates cord : coordinates) {
			String valueStr ="";
			
			List<Double> values = cord.getValues();
			double[] fcoordinates = new double[] { 
					values.get(0), 
					values.get(1) };

			if (this.originMapping.isInvertedXY()) {
				_logger.debug("AddPointCoordinateEditorOperation: inverting x-y axis ");
				double hcordinate = fcoordinates[0];
				fcoordinates[0] = fcoordinates[1];
				fcoordinates[1] = hcordinate;
			}

			valueStr+=fcoordinates[0] + "," + fcoordinates[1];
			
			if (this.geometry.equals(SUPPORTED_GEOMETRY._3D)) {
				
				if (cord.getValues().size() < 3) {
					valueStr += "," + MEAN_EARTH_RADIUS
							* this.originMapping.getzScaleFactor();
				}
	
			}
			
			CoordinatesType cordinatesType = new CoordinatesType();
			cordinatesType.setValue(valueStr);
			updatedPositionList.add(cordinatesType);
		}

		return updatedPositionList;
	}

	private double[] fixCoordinateRange(double[] coordinatesFixedOrder,CRSMapping crs) {
		if (crs.getEspasCRS().equalsIgnoreCase("http://ontology.espas-fp7.eu/crs/WGS84spherical")) {
			// lon bounds fixing
			if ((coordinatesFixedOrder[0] > 90) || (coordinatesFixedOrder[0] < -90)) {
				_logger.debug("lon value surpasses the given range [-90,90] :"+ coordinatesFixedOrder[0]);
				if (Math.abs(coordinatesFixedOrder[0]) > 180)
					coordinatesFixedOrder[0] = coordinatesFixedOrder[0] % 180;
				
				if (Math.abs(coordinatesFixedOrder[0]) > 90) 
					if (coordinatesFixedOrder[0] > 0)
						coordinatesFixedOrder[0] -= 90;
					else
						coordinatesFixedOrder[0] += 90;
				else
					if (coordinatesFixedOrder[0] == 0) 
						coordinatesFixedOrder[0] = coordinatesFixedOrder[1] - 90;
				_logger.debug("updated lon value is :"+ coordinatesFixedOrder[0]);				
			}
			// lat bounds fixing
			if ((coordinatesFixedOrder[1] > 180) || (coordinatesFixedOrder[1] < -180)) {
				_logger.debug("lat value surpasses the given range [-180,180] :"+ coordinatesFixedOrder[1]);
				if (Math.abs(coordinatesFixedOrder[1]) > 360)
					coordinatesFixedOrder[1] = coordinatesFixedOrder[1] % 360;
				
				if (Math.abs(coordinatesFixedOrder[1]) > 180) 				
					if (coordinatesFixedOrder[1] > 0)
						coordinatesFixedOrder[1] -= 180;
					else
						coordinatesFixedOrder[1] += 180;

				else
					if (coordinatesFixedOrder[1] == 0)
						coordinatesFixedOrder[1] -= 180;

			}
			_logger.debug("updated lat value is :"+ coordinatesFixedOrder[1]);
		}

		return coordinatesFixedOrder;

	}

	/**
	 * Returns the caller's array itself when the proxy is null, when source and destination CRS
	 * are equal, or when any exception is caught. A cxform CRS name unknown to S_CRS lands in that
	 * catch as well. An unsupported source or destination CRS (null) also returns the input.
	 */
	public double[] transformCRS(Date transformationTime,double[]originalCoords, 
			CRSMapping originalCRS, CRSMapping toCRS) {
		if (originalCRS == null || toCRS == null) return originalCoords;
		_logger.trace("Request for transformation received on ["
				+ originalCoords[0] 
				+ ","
				+ originalCoords[1] 
				+ (originalCoords.length > 2 ? ","+ originalCoords[2] + "]" : "]")
				+ ". From CRS :"
				+ originalCRS.getEspasCRS() + " to :" + toCRS.getEspasCRS());

		// Starts as the caller's array, so every early return or caught exception hands back the
		// unconverted input, even after the Cartesian step below has run.
		double[] result = originalCoords;
		if(transformationProxy==null) return result;
		
		// Both clocks are sampled only for the elapsed-time debug log.
		long transStartNanoTime = System.nanoTime();
		long transStartMiliTime = System.currentTimeMillis();
		_logger.trace("Transformation starting mili sec:"+transStartMiliTime);
		
		// The calendar date and time are taken in UTC, the month counting from one. A null time
		// fails here, before the try, even when no transformation would be needed.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTime(transformationTime);
		// Julian date built from the UTC calendar fields; milliseconds are not passed, so the time
		// counts in whole seconds.
		double jcDate = transformationProxy.gregorianCalendar2JD(utc.get(Calendar.YEAR),
			utc.get(Calendar.MONTH) + 1,utc.get(Calendar.DAY_OF_MONTH),
			utc.get(Calendar.HOUR_OF_DAY),utc.get(Calendar.MINUTE),utc.get(Calendar.SECOND));
				
		try {
			// Cartesian sources are first turned into spherical values, and cxform receives those;
			// when source and destination names match, the spherical array itself is returned.
			if (originalCRS.isCartesian()) {
				double[] updatedCoords = transformationProxy
						.cart2spher(originalCoords);
				// flip the sign of the first spherical component
				updatedCoords[0] = -updatedCoords[0];
				_logger.debug("Cartesian coordinates transformed to spherical : "
						+ "\n Original coords ["
						+ originalCoords[0]
						+ ","
						+ originalCoords[1]
						+ (originalCoords.length > 2 ? originalCoords[2] + "]"
								: "]")
						+ "\n Updated coords ["
						+ updatedCoords[0]
						+ ","
						+ updatedCoords[1]
						+ (updatedCoords.length > 2 ? updatedCoords[2] + "]"
								: "]"));
				originalCoords = updatedCoords;
			}			
			
			CRSTransformProxy.S_CRS sourceCRS = CRSTransformProxy.S_CRS.valueOf(originalCRS.getCxformCRS());
			CRSTransformProxy.S_CRS destCRS = CRSTransformProxy.S_CRS.valueOf(toCRS.getCxformCRS());
			// Callers already skip equal cxform names, so this branch matters for direct calls;
			// equal enums skip cxform.
			if (sourceCRS != destCRS) {
				result =  transformationProxy.cxform(sourceCRS.name(),destCRS.name(),jcDate,originalCoords);
			} else {
				result = originalCoords;
			}
			
			long transEndNanoTime = System.nanoTime();
			long transEndMiliTime = System.currentTimeMillis();
			_logger.debug("Transformed coordinates are ["
					+ result[0]
					+ ","
					+ result[1]
					+ (result.length > 2 ? "," + result[2] + "]"
							: "].")
					+ " Transformation time in mili :"+(transEndMiliTime - transStartMiliTime) +
					" in nano :"+(transEndNanoTime-transStartNanoTime));
			
			

		} catch (Exception e) {
			_logger.error("Unsupported transformation exception raised while trying to convert "
					+ originalCRS.getEspasCRS()
					+ " to "
					+ toCRS.getEspasCRS(), e);

		}

		return result;
	}

	/**
	 * Parses the raw text when the parsed list has fewer than two values and the text is not
	 * empty; the tuple separator splits first, then the coordinate separator. String.split takes
	 * both as regular expressions. Example: value "1,2 3,4" with ts " " and cs "," yields [1.0,
	 * 2.0, 3.0, 4.0]; tokens that fail to parse are logged and skipped, shortening the list.
	 */
	private List<Double> getCoordinateValues(Coordinates cord) {
		
		List<Double> values = cord.getValues();
		
		if(!cord.getValue().isEmpty() && (values.isEmpty() || values.size() <= 1)){
			
			values = new LinkedList<Double>();
			String []cordinateValues = cord.getValue().split(cord.getTs());
			for (String string : cordinateValues) {
				String[] strLon = string.split(cord.getCs());
				for (String valuesStr : strLon) {
					try {
						values.add(Double.parseDouble(valuesStr));
					} catch (NumberFormatException e) {
						_logger.error("Failed to parse coordinate reference :" + cord.getValue(), e);
					}
				}
			}
		} 
		
		return values;
	}


}
