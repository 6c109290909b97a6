/*
 * GWT RPC servlet that answers coordinate conversion calls between geocentric coordinates and
 * several other systems, in both directions, plus one generic transform. Every method returns the
 * very list it was given, so the output equals the input element for element, no new list is made,
 * and a null list comes back as null. None of the methods reads the year, the Kp string, the form
 * flags or the params map, and no state is kept between calls.
 */
package eu.bratavex.espas.gui.server.coordinates;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.CoordinatesService;
import eu.bratavex.espas.gui.shared.Coordinates;

import java.util.List;
import java.util.Map;

public class CoordinatesServiceImpl extends RemoteServiceServlet implements
		CoordinatesService {

	/**
	 * The returned list is the caller's own instance, so later changes to either one show in both.
	 */
	@Override
	public List<Coordinates> aacgmToGeocentric(List<Coordinates> gmCoordinates,
			boolean isSphericalOutput, float year) {
		return gmCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToAacgm(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput,
			float year) {
		return geocentricCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> igrfToGeocentric(List<Coordinates> gmCoordinates,
			boolean isSphericalOutput, float year) {
		return gmCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToIgrf(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput,
			float year) {
		return geocentricCoordinates; // Dummy
	}

	/**
	 * kpValues stays an unparsed String, so a malformed or null value raises no error here.
	 */
	@Override
	public List<Coordinates> tsyganenko87ToGeocentric(
			List<Coordinates> gmCoordinates, boolean isSphericalOutput,
			String kpValues) {
		return gmCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToTsyganenko87(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput,
			String kpValues) {
		return geocentricCoordinates; // Dummy
	}

	/**
	 * The GEI and geodetic pairs take both an input and an output form flag, while the others take
	 * one; neither flag changes the result.
	 */
	@Override
	public List<Coordinates> geiToGeocentric(List<Coordinates> geiCoordinates,
			boolean isSphericalInput, boolean isSphericalOutput) {
		return geiCoordinates;  // Dummy
	}

	@Override
	public List<Coordinates> geocentricToGei(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput,
			boolean isSphericalOutput) {
		return geocentricCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geodeticToGeocentric(
			List<Coordinates> geodeticCoordinates, boolean isSphericalInput,
			boolean isSphericalOutput) {
		return geodeticCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToGeodetic(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput,
			boolean isSphericalOutput) {
		return geocentricCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> gseToGeocentric(List<Coordinates> gseCoordinates,
			boolean isSphericalOutput) {
		return gseCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToGse(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput) {
		return geocentricCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> gsmToGeocentric(List<Coordinates> gsmCoordinates,
			boolean isSphericalOutput) {
		return gsmCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToGsm(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput) {
		return geocentricCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> smToGeocentric(List<Coordinates> smCoordinates,
			boolean isSphericalOutput) {
		return smCoordinates; // Dummy
	}

	@Override
	public List<Coordinates> geocentricToSm(
			List<Coordinates> geocentricCoordinates, boolean isSphericalInput) {
		return geocentricCoordinates; // Dummy
	}

	/**
	 * Neither the from/to systems, their cartesian flags nor params are read, so even a call with
	 * from equal to to gives back coordinates unchanged.
	 */
	@Override
	public List<Coordinates> transform(List<Coordinates> coordinates,
			CoordinateSystem from, boolean cartesianFrom,
			CoordinateSystem to, boolean cartesianTo,
			Map<String, String> params) {
		return coordinates;
	}

}
