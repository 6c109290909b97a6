/*
 * Declares the synchronous GWT RPC contract for coordinate conversions, served at the
 * "coordinates" path relative to the module base. Each paired method converts a list of points
 * between one named system and the geocentric one. The transform method picks the source and
 * target through CoordinateSystem values and carries any extra inputs in a string map.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.Coordinates;

import java.util.List;
import java.util.Map;

/**
 * The client side stub for the coordinate transformation RPC service.
 */
@RemoteServiceRelativePath("coordinates")
public interface CoordinatesService extends RemoteService {

	/**
	 * Implements IsSerializable so its values can travel as RPC arguments to transform.
	 */
	public enum CoordinateSystem implements IsSerializable {

		GEO, GEODETIC, GEI, GSE, GSM, SM, AACGM, IGRF, TSYGANENKO87
	}

	/**
	 * The AACGM and IGRF pairs take a float year, the Tsyganenko87 pair takes a kpValues string
	 * instead, and the other pairs take no time input.
	 */
	List<Coordinates> aacgmToGeocentric(List<Coordinates> gmCoordinates, boolean isSphericalOutput, float year);
	List<Coordinates> geocentricToAacgm(List<Coordinates> geocentricCoordinates, boolean isSphericalInput, float year);
	List<Coordinates> igrfToGeocentric(List<Coordinates> gmCoordinates, boolean isSphericalOutput, float year);
	List<Coordinates> geocentricToIgrf(List<Coordinates> geocentricCoordinates, boolean isSphericalInput, float year);
	List<Coordinates> tsyganenko87ToGeocentric(List<Coordinates> gmCoordinates, boolean isSphericalOutput, String kpValues);
	List<Coordinates> geocentricToTsyganenko87(List<Coordinates> geocentricCoordinates, boolean isSphericalInput, String kpValues);
	/**
	 * The GEI and geodetic pairs take one flag for each side, so input and output forms can
	 * differ.
	 */
	List<Coordinates> geiToGeocentric(List<Coordinates> geiCoordinates, boolean isSphericalInput, boolean isSphericalOutput);
	List<Coordinates> geocentricToGei(List<Coordinates> geocentricCoordinates, boolean isSphericalInput, boolean isSphericalOutput);
	List<Coordinates> geodeticToGeocentric(List<Coordinates> geodeticCoordinates, boolean isSphericalInput, boolean isSphericalOutput);
	List<Coordinates> geocentricToGeodetic(List<Coordinates> geocentricCoordinates, boolean isSphericalInput, boolean isSphericalOutput);
	/**
	 * Where a pair has a single spherical flag, it describes the geocentric side: the output in
	 * the ...ToGeocentric methods and the input in the geocentricTo... methods.
	 */
	List<Coordinates> gseToGeocentric(List<Coordinates> gseCoordinates, boolean isSphericalOutput);
	List<Coordinates> geocentricToGse(List<Coordinates> geocentricCoordinates, boolean isSphericalInput);
	List<Coordinates> gsmToGeocentric(List<Coordinates> gsmCoordinates, boolean isSphericalOutput);
	List<Coordinates> geocentricToGsm(List<Coordinates> geocentricCoordinates, boolean isSphericalInput);
	List<Coordinates> smToGeocentric(List<Coordinates> smCoordinates, boolean isSphericalOutput);
	List<Coordinates> geocentricToSm(List<Coordinates> geocentricCoordinates, boolean isSphericalInput);
	/**
	 * These flags say cartesian, the opposite sense of the isSpherical flags in the paired
	 * methods, so true here asks for cartesian values.
	 */
	List<Coordinates> transform(List<Coordinates> coordinates, CoordinateSystem from, boolean cartesianFrom, CoordinateSystem to, boolean cartesianTo, Map<String, String> params);
}
